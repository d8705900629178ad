package com.bellalio.videoeditor.videomaker.videoshow.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class AudioFileUtilTest {

    @Test
    public void supportedAudioIsANonEmptyFileWithAKnownExtension() throws Exception {
        File mp3 = File.createTempFile("song", ".MP3");
        File empty = File.createTempFile("empty", ".mp3");
        Files.write(mp3.toPath(), new byte[]{1, 2, 3});
        assertEquals(true, AudioFileUtil.fileExists(mp3.getPath()) && AudioFileUtil.isSupportedFormat(mp3.getPath()));
        assertEquals(false, AudioFileUtil.fileExists(empty.getPath()));
        assertEquals(false, AudioFileUtil.isSupportedFormat("cover.jpg"));
        assertEquals("5.2.1+beta", AppUtils.formatVersionName("5.2.1 beta"));
        mp3.delete();
        empty.delete();
    }
}

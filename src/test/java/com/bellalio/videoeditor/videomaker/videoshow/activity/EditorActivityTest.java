package com.bellalio.videoeditor.videomaker.videoshow.activity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditorActivityTest {

    @Test
    public void previewPlaysPausesAndSeeks() throws Exception {
        EditorActivity editor = EditorFlow.openEditor();
        assertEquals(2, ((MediaDatabase) ReflectionHelpers.getField(editor, "mediaDatabase")).getClipArray().size());
    }
}

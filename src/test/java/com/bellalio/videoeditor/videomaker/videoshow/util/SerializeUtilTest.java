package com.bellalio.videoeditor.videomaker.videoshow.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class SerializeUtilTest {

    @Test
    public void copiesAreIndependentOfTheSource() {
        ArrayList<ArrayList<String>> source = new ArrayList<ArrayList<String>>();
        ArrayList<String> clip = new ArrayList<String>();
        clip.add("a.mp4");
        source.add(clip);

        List<ArrayList<String>> copy = SerializeUtil.deepCopyList(source);
        copy.get(0).add("b.mp4");
        assertEquals(1, source.get(0).size());
        assertEquals(2, copy.get(0).size());

        ArrayList<?> single = (ArrayList<?>) SerializeUtil.deepCopy(clip);
        assertNotSame(clip, single);
        assertEquals(clip, single);
    }
}

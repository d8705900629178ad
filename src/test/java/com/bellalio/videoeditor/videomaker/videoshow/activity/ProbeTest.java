package com.bellalio.videoeditor.videomaker.videoshow.activity;

import com.bellalio.videoeditor.videomaker.videoshow.EditorFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProbeTest {
    @Test
    public void probe() throws Exception {
        EditorActivity editor = EditorFlow.openEditor();
        System.out.println("PROBE clips " + EditorFlow.project(editor).getClipArray().size());
        System.out.println("PROBE player " + org.robolectric.util.ReflectionHelpers.getField(editor, "videoPlayer") + " cm " + org.robolectric.util.ReflectionHelpers.getField(editor, "clipManager"));
        ConfigTextActivity text = EditorFlow.openTool(editor, 1, ConfigTextActivity.class);
        System.out.println("PROBE text open");
    }
}

package com.bellalio.videoeditor.videomaker.videoshow.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.bellalio.videoeditor.videomaker.videoshow.AppFlow;
import com.bellalio.videoeditor.videomaker.videoshow.EditorFlow;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.view.HorizontalListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;

@RunWith(RobolectricTestRunner.class)
public class ProbeTest {
    static void p(String s) { System.out.println("PROBE " + s); }
    static String clips(MediaDatabase db) {
        StringBuilder b = new StringBuilder();
        for (MediaClip c : db.getClipArray()) b.append("[f=" + (c.fxFilterEntity == null ? "null" : c.fxFilterEntity.filterId + "/" + c.fxFilterEntity.index) + " t=" + (c.fxTransEntityNew == null ? "null" : c.fxTransEntityNew.transId + "/" + c.fxTransEntityNew.index) + "]");
        return b.toString() + " FX=" + db.getFX_CURRENT_VALUES() + " TR=" + db.getTR_CURRENT_VALUES();
    }

    @Test
    public void probe() throws Exception {
        EditorActivity editor = EditorFlow.openEditor();
        ConfigFilterActivity filter = EditorFlow.openTool(editor, 7, ConfigFilterActivity.class);
        p("filter open");
        MediaDatabase db = ReflectionHelpers.getField(filter, "mediaDatabase");
        p("clips " + clips(db) + " clipIndex " + ReflectionHelpers.getField(filter, "clipIndex"));
        com.bellalio.videoeditor.videomaker.videoshow.view.StoryBoardView sb = (com.bellalio.videoeditor.videomaker.videoshow.view.StoryBoardView) AppFlow.view(filter, "choose_storyboard_view_fx");
        sb.getSortClipGridView().performItemClick(null, 1, 1);
        AppFlow.idle(300);
        HorizontalListView list = (HorizontalListView) AppFlow.view(filter, "hlv_fx");
        list.performItemClick(null, 5, 5);
        AppFlow.idle(300);
        p("after one " + clips(db));
        shadowOf(filter).clickMenuItem(R.id.action_next_tick);
        p("editor0 " + clips(EditorFlow.backToEditor(editor, filter)));
        filter = EditorFlow.openTool(editor, 7, ConfigFilterActivity.class);
        db = ReflectionHelpers.getField(filter, "mediaDatabase");
        list = (HorizontalListView) AppFlow.view(filter, "hlv_fx");
        list.performItemClick(null, 3, 3);
        p("after one " + clips(db));
        AppFlow.view(filter, "bt_autofx_editor_activity").performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.opera_current_values).performClick();
        AppFlow.idle(300);
        p("after all " + clips(db));
        shadowOf(filter).clickMenuItem(R.id.action_next_tick);
        MediaDatabase back = EditorFlow.backToEditor(editor, filter);
        p("editor " + clips(back));
        ConfigTransActivity trans = EditorFlow.openTool(editor, 6, ConfigTransActivity.class);
        p("trans open");
        ListView clipsList = (ListView) AppFlow.view(trans, "lv_trans_clips");
        clipsList.performItemClick(null, 1, 1);
        GridView grid = (GridView) AppFlow.view(trans, "gv_trans");
        grid.performItemClick(null, 2, 2);
        AppFlow.idle(300);
        shadowOf(trans).clickMenuItem(R.id.action_next_tick);
        back = EditorFlow.backToEditor(editor, trans);
        p("editor2 " + clips(back));
        p("draft " + clips(EditorFlow.savedDraft()));
    }
}

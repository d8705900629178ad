/*
 * Turns a tap on a list of target apps into a share: onItemClick takes the ResolveInfo at the
 * tapped position and passes it to ShareResultActivity.shareToOtherApp, and highlights are
 * ignored.
 */
package com.bellalio.videoeditor.videomaker.videoshow.tool;

import android.content.Context;
import android.content.pm.ResolveInfo;

import com.bellalio.videoeditor.videomaker.videoshow.activity.ShareResultActivity;

import java.util.ArrayList;
import java.util.List;

public class ShareResultAppListener implements ItemClickListener {

    private Context context;
    private ArrayList<ResolveInfo> resolveInfos;

    public ShareResultAppListener(ShareResultActivity context, List<ResolveInfo> resolveInfos) {
        this.context = context;
        // The list is kept by reference, not copied, and must really be an ArrayList or this cast
        // throws ClassCastException.
        this.resolveInfos = (ArrayList<ResolveInfo>) resolveInfos;
    }

    @Override
    public void onItemHighlight(int pos) {
    }

    @Override
    public void onItemClick(int pos) {
        ResolveInfo bean = resolveInfos.get(pos);
        ((ShareResultActivity) context).shareToOtherApp(bean);
    }
}

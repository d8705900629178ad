/*
 * Turns a tap on a list of share targets into a share: onItemClick takes the ResolveInfo at the
 * tapped position and hands it to ShareActivity.shareVia, and highlights are ignored.
 */
package com.bellalio.videoeditor.videomaker.videoshow.tool;

import android.content.Context;
import android.content.pm.ResolveInfo;

import com.bellalio.videoeditor.videomaker.videoshow.activity.ShareActivity;

import java.util.ArrayList;
import java.util.List;

public class ShareAppListener implements ItemClickListener {

    private Context context;
    private ArrayList<ResolveInfo> resolveInfos;

    public ShareAppListener(ShareActivity context, List<ResolveInfo> resolveInfos) {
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
        ((ShareActivity) context).shareVia(bean);
    }
}

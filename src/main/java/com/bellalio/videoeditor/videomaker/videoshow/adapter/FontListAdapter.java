/*
 * Shows a list of fonts from the font SDK's FontCenter, each row showing the font name in that
 * font's own preview typeface, with a remove button. addFonts and clear change the backing list
 * without calling notifyDataSetChanged, so callers must refresh the list themselves. getView binds
 * each row and starts an asynchronous typeface load that is keyed to the row through the text
 * view's tag. A remove tap opens a confirmation dialog. Confirming it drops the font from the list
 * and from VideoEditorApplication.fontEntityMap, deletes the font and refreshes.
 */
package com.bellalio.videoeditor.videomaker.videoshow.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.util.DialogUtils;
import com.bellalio.videoeditor.videomaker.videoshow.util.Md5Util;
import com.xinmei365.fontsdk.FontCenter;
import com.xinmei365.fontsdk.bean.FailureInfo;
import com.xinmei365.fontsdk.bean.Font;
import com.xinmei365.fontsdk.callback.FontTypefaceCallBack;

import java.util.ArrayList;
import java.util.List;

public class FontListAdapter extends BaseAdapter{
	private Activity activity;
    /**
     * Starts empty and grows only through addFonts, so it is never null in practice.
     */
    private ArrayList<Font> fontList = new ArrayList<Font>();
    private FontCenter fontCenter;
	public FontListAdapter(Activity activity) {
        this.activity = activity;
        fontCenter = FontCenter.getInstance();
	}

	@Override
	public int getCount() {
		return fontList!=null ? fontList.size(): 0;
	}

	@Override
	public Object getItem(int position) {
		return fontList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

    /**
     * Holds the last confirmation dialog shown, so a tap while it is still showing does not open a
     * second one.
     */
    private Dialog confirmDialog = null;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        // Captured as final so the click listener acts on the font and position bound in this
        // call.
        final Font font = fontList.get(position);
        FontViewHolder holder;
		// Rows are recycled through a view holder stored in the tag, so findViewById runs only
		// when a row is first inflated.
		if (convertView == null) {
            holder = new FontViewHolder();
			convertView = View.inflate(activity,R.layout.adapter_font_setting_list_item, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            holder.removeButton = (Button) convertView.findViewById(R.id.btn_remove_emoji_setting_item);
			convertView.setTag(holder);
		} else {
            holder = (FontViewHolder) convertView.getTag();
		}

        loadPreviewTypeface(font, holder.titleView);

		// The listener is replaced on every bind, so a recycled row's button always refers to its
		// current position and font.
		holder.removeButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(null == confirmDialog || !confirmDialog.isShowing()){
					confirmRemove(position,font);
				}
			}
		});
        // Concatenating with an empty string turns the name into a String, and a null name shows
        // as the text "null".
        holder.titleView.setText(font.getFontName() + "");
		return convertView;
	}
	/**
	 * Does nothing when the position is past the end of the list or the font is null.
	 */
	private void confirmRemove(final int position,final Font font) {
        if(null != fontList && position < fontList.size() && font != null) {
            String msg = activity.getString(R.string.material_store_font_remove_confirm);
            confirmDialog = DialogUtils.showTipDialog(activity, msg, false, new View.OnClickListener(){
				@Override
				public void onClick(View v) {
                    // The position is checked again at confirm time because the list may have
                    // changed while the dialog was open.
                    if (position > -1 && position < fontList.size()){
                        fontList.remove(position);
                        // The application-wide map is keyed by the MD5 of the font's local path,
                        // so the same key must be rebuilt here.
                        VideoEditorApplication.fontEntityMap.remove(Md5Util.md5(font.getFontLocalPath()));
                    }
                    // The font is deleted even when the position check above failed.
                    font.delete();
                    FontListAdapter.this.notifyDataSetChanged();
				}
            });
        }
	}


	class FontViewHolder{
        TextView titleView;
        Button removeButton;
    }

    /**
     * Tags the text view with the font's id before the asynchronous request. A result arriving
     * after the row was recycled for another font does not match the new tag, so it is dropped
     * instead of styling the wrong row.
     */
    protected void loadPreviewTypeface(final Font font, final TextView textView) {
        textView.setTag(font.getFontIdNo());
        font.getPreviewTypeface(new FontTypefaceCallBack() {
            @Override
            public void onSuccess(String s, Typeface typeface) {
                if (typeface != null) {
                    if (s != null && s.equals(textView.getTag())) {
                        textView.setTypeface(typeface);
                    }
                }
            }

            // On failure the text view keeps whatever typeface it already had.
            @Override
            public void onFailure(FailureInfo failureInfo) {

            }
        });
    }

    /**
     * A null or empty list is ignored, and no refresh is triggered.
     */
    public void addFonts(List<Font> fontlist){
		if (fontlist != null && fontlist.size() > 0) {
			this.fontList.addAll(fontlist);
		}
	}

	public void clear(){
		fontList.clear();
	}

}

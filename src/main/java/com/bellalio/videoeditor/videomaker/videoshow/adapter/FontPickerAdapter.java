/*
 * Shows a list of font choices, each row either a download button for the special entry
 * "more_font" or a text label drawn in its own font. Callers fill the list with setFonts,
 * highlight one row with setSelectedIndex and receive taps through an OnFontSelectListener given
 * to setListener. Entries made only of digits take their label from the built-in fontNames table,
 * while other entries take it from VideoEditorApplication. Every typeface comes from
 * VideoEditorApplication.getFontTypeface, and the highlighted row shows its back image.
 */
package com.bellalio.videoeditor.videomaker.videoshow.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.util.MathUtil;
import com.xinmei365.fontsdk.FontCenter;

import java.util.ArrayList;
import java.util.List;

public class FontPickerAdapter extends RecyclerView.Adapter {

    private Context context;

    private LayoutInflater inflater;
    /**
     * Width in pixels given to each row's back image, button and label in bindHolder.
     */
    private int itemWidth;

    /**
     * Position of the highlighted row; the start value -1 matches no position, so nothing is
     * highlighted until setSelectedIndex is called.
     */
    private int selectedIndex = -1;

    private List<String> fonts;
    /**
     * Labels for numeric font entries, indexed by the entry's integer value: entry "2" shows as
     * "Impact".
     */
    private String[] fontNames = {"Helvetica", "Lobster", "Impact", "Pointy", "Robot", "Finished", "Futura", "Didot", "Birth", "Default"};
    private PopupWindow popup;
    private FontCenter fontCenter;

    public FontPickerAdapter(Context context, int itemWidth, PopupWindow p) {
        super();
        this.context = context;
        this.itemWidth = itemWidth;
        this.popup = p;
        fontCenter = FontCenter.getInstance();
        fonts = new ArrayList<>();
        inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces rather than appends: a fresh list is made before copying, so old entries never
     * remain, and the refresh is requested only when the new list has at least one entry.
     */
    public void setFonts(List<String> fonts) {
        if (this.fonts != null) {
            this.fonts = new ArrayList<>();
        }
        if (fonts != null && fonts.size() > 0) {
            this.fonts.addAll(fonts);
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rawHolder, int position) {
        final FontItemHolder holder = (FontItemHolder) rawHolder;
        bindHolder(holder, position);
    }

    public FontItemHolder createHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.adapter_my_font, null);
        FontItemHolder vh = new FontItemHolder(view);
        view.setTag(vh);
        return vh;
    }

    public void bindHolder(final FontItemHolder holder, final int position) {
        // The back image, button and label all get the same fixed size and are centred, so the
        // back image sits exactly behind whichever child is visible; the height comes from a
        // dimension resource.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(itemWidth, context.getResources().getDimensionPixelSize(R.dimen.pop_config_text_font_item_height));
        lp.gravity = Gravity.CENTER;
        holder.backImage.setLayoutParams(lp);
        holder.addButton.setLayoutParams(lp);
        holder.typeText.setLayoutParams(lp);
        holder.backImage.setTag(position);
        final String fontName = fonts.get(position);

        // The sentinel entry "more_font" shows only the download button, and a tap on it reports
        // its position and the name "more_font" to the listener.
        if (fontName.equals("more_font")) {
            holder.addButton.setVisibility(View.VISIBLE);
            holder.addButton.setBackgroundResource(R.drawable.subtitle_btn_download);
            holder.addButton.setTag("btn_add_more_font");
            holder.typeText.setVisibility(View.GONE);
            holder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onFontSelected(position, fontName);
                    }
                }
            });
        } else {
            // A name of digits alone, such as "0", is a built-in font: its label comes from
            // fontNames at that index and its typeface from the application.
            if (MathUtil.isInteger(fontName)) {
                holder.addButton.setVisibility(View.GONE);
                holder.typeText.setVisibility(View.VISIBLE);
                final String display_name = fontNames[Integer.valueOf(fontName)];
                Typeface t = VideoEditorApplication.getFontTypeface(fontName);
                holder.typeText.setTypeface(t);
                holder.typeText.setText(display_name);
                holder.typeText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onFontSelected(position, fontName);
                        }
                    }
                });
            } else {
                // Any other name takes both typeface and label from the application; the label is
                // set only when the application returns one.
                holder.addButton.setVisibility(View.GONE);
                holder.typeText.setVisibility(View.VISIBLE);
                holder.typeText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onFontSelected(position, fontName);
                        }
                    }
                });
                Typeface t = VideoEditorApplication.getFontTypeface(fontName);
                holder.typeText.setTypeface(t);
                String display_name = VideoEditorApplication.getFontDisplayName(fontName);
                if (display_name != null) {
                    holder.typeText.setText(display_name);
                }
            }
        }
        // Both branches are needed because holders are reused: without the else, a holder once
        // bound as selected would keep its back image visible at other positions.
        if (position == selectedIndex) {
            holder.backImage.setVisibility(View.VISIBLE);
        } else {
            holder.backImage.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return fonts != null ? fonts.size() : 0;
    }

    /**
     * Rebinds every row so the old highlight is cleared and the new one drawn; passing -1 clears
     * the highlight.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }

    /**
     * Read at tap time, so a listener set after rows are bound still receives their taps; while it
     * is null, taps do nothing.
     */
    OnFontSelectListener listener = null;

    public void setListener(OnFontSelectListener listener) {
        this.listener = listener;
    }

    public interface OnFontSelectListener {
        void onFontSelected(int index, String font);
    }

    /**
     * Holds one row's views, found once in the constructor so bindHolder needs no repeated
     * lookups.
     */
    public class FontItemHolder extends RecyclerView.ViewHolder {
        private TextView typeText;
        private ImageView backImage;
        private Button addButton;
        private ImageView redDot;

        public FontItemHolder(View view) {
            super(view);
            backImage = (ImageView) view.findViewById(R.id.itemImageBack);
            typeText = (TextView) view.findViewById(R.id.itemType);
            redDot = (ImageView) view.findViewById(R.id.item_user_red);
            addButton = (Button) view.findViewById(R.id.btn_add_more_font);
        }
    }

}

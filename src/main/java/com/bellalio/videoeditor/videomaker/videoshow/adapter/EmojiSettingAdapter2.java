/*
 * Shows the user's downloaded materials in a grid: each cell has an icon, a name and a remove
 * button, and a material is deleted once the user confirms. getView builds every cell from scratch
 * and sizes it from the screen width. When drag support is on, it hides the held cell's contents
 * and slides its neighbours using createSlideAnimation, driven by the fields declared at the end
 * of the class. A remove tap passes the cell position through the button tag to showRemoveConfirm.
 * A confirmed delete clears the material's records on a worker thread, publishes a MessageBus
 * event and drops the item from the shared materials list.
 */
package com.bellalio.videoeditor.videomaker.videoshow.adapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.loader.ThumbnailLoader;
import com.bellalio.videoeditor.videomaker.videoshow.messaging.MessageBus;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.Material;
import com.bellalio.videoeditor.videomaker.videoshow.tool.DimensionUtils;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.tool.Marker;
import com.bellalio.videoeditor.videomaker.videoshow.util.DialogUtils;
import com.bellalio.videoeditor.videomaker.videoshow.util.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.List;

public class EmojiSettingAdapter2 extends BaseAdapter {
    /**
     * Created per adapter in the constructor; emptied only through clearCache/cleanCache.
     */
    public ThumbnailLoader materialCache;
    private Context context;
    private LayoutInflater inflater;
    private DisplayImageOptions imageOptions;
    private List<Material> materials;
    private int columnCount;
    /**
     * Overwritten by every getView bind and every showRemoveConfirm call, so it holds whichever
     * item was touched last.
     */
    private Material currentMaterial = null;
    /**
     * The most recent confirm dialog, kept so a second remove tap while it is still showing opens
     * nothing.
     */
    private Dialog confirmDialog = null;
    /**
     * The caller's list is stored by reference, so a confirmed removal also shrinks the caller's
     * list.
     */
    public EmojiSettingAdapter2(Context context, List<Material> materials, int columnCount) {
        inflater = LayoutInflater.from(context);
        materialCache = new ThumbnailLoader(context);
        this.materials = materials;
        this.context = context;
        this.columnCount = columnCount;
        imageOptions = ImageLoaderUtil.buildDisplayOptions(R.drawable.ic_load_bg, true,true,true);
    }

    /**
     * A null list is allowed here because getCount reports 0 for it.
     */
    public void setMaterials(List<Material> materials) {
        this.materials = materials;
        notifyDataSetChanged();
    }

    private void cleanCache() {
        LogUtil2.logVerbose("cleanCacheTest", "EditListAdapter(EditorChoose)  clean");
        // Skipped when the loader is null, so calling clearCache twice is harmless.
        if (materialCache != null)
            materialCache.clearCache();
    }

    public void clearCache() {
        cleanCache();
    }

    @Override
    public int getCount() {
        return null == materials ? 0 : materials.size();
    }

    @Override
    public Object getItem(int position) {
        // Unlike getCount, this expects a non-null list and a position inside it.
        return materials.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private View.OnClickListener removeClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View arg0) {
            // The tag is the Integer position stored on the button in getView, unboxed here.
            int position = (int) arg0.getTag();
            if (confirmDialog == null || !confirmDialog.isShowing()) {
                showRemoveConfirm(position);
            }
        }
    };
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is always replaced by a fresh inflation and the holder is never stored as a
        // tag, so no state carries over from a recycled cell.
        EmojiSettingAdapter2.ItemViewHolder holder = new EmojiSettingAdapter2.ItemViewHolder();
        convertView = inflater.inflate(R.layout.emoji_setting_item, null);
        holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.ll_material_theme_fx_sticker_item);
        holder.cardView = (CardView) convertView.findViewById(R.id.fl_material_material_item);//cardview
        holder.materialLayout = (RelativeLayout) convertView.findViewById(R.id.rl_material_material_item);
        holder.previewLayout = (FrameLayout) convertView.findViewById(R.id.fl_preview_material_item);
        holder.iconView = (ImageView) convertView.findViewById(R.id.iv_material_icon);
        holder.removeButton = (Button) convertView.findViewById(R.id.btn_remove_emoji_setting_item);
        holder.nameView = (TextView) convertView.findViewById(R.id.tv_material_name);

        // Cell width is the screen width minus the pixels for 26 dp, halved into two columns; e.g.
        // 1080 px and 78 px give (1080-78)/2 = 501.
        int aw = (VideoEditorApplication.getScreenWidth(context, true) - DimensionUtils.dpToPx(context,26)) / 2;
        // The integer resource plus 10 is treated as dp and converted on the next line to form the
        // name strip below the square.
        int textHeight = context.getResources().getInteger(R.integer.material_grid_text_height) + 10;
        AbsListView.LayoutParams personParams_txt = new AbsListView.LayoutParams(aw, aw + DimensionUtils.dpToPx(context, textHeight));
        holder.itemLayout.setLayoutParams(personParams_txt);

        //浮动宽高
        int margin = DimensionUtils.dpToPx(context, context.getResources().getInteger(R.integer.material_grid_margin2));
        // Square preview inset by the margin on each side; with aw 501 and margin 12 it is 477 px
        // wide and high.
        RelativeLayout.LayoutParams personParams2 = new RelativeLayout.LayoutParams(aw - 2 * margin, aw - 2 * margin);
        holder.previewLayout.setLayoutParams(personParams2);

        // Multiplying before dividing keeps integer precision: 501*35 = 17535, /47 = 373 px,
        // centred in the preview.
        FrameLayout.LayoutParams personParams3 = new FrameLayout.LayoutParams(aw * 35 / 47, aw * 35 / 47);
        personParams3.gravity = Gravity.CENTER;
        holder.iconView.setLayoutParams(personParams3);

        if (enabled) {
            LogUtil2.logDebug("EmojiSettingAdapter", "position == " + position);
            LogUtil2.logDebug("EmojiSettingAdapter", "holdPosition == " + holdPosition);
            // Only the contents of the held cell are hidden, leaving an empty slot where the
            // dragged item was.
            if (position == holdPosition && !keepHoldHidden) {
                holder.iconView.setVisibility(View.INVISIBLE);
                holder.removeButton.setVisibility(View.INVISIBLE);
                holder.nameView.setVisibility(View.INVISIBLE);
            }
            // scrollDirection -1 means no motion; 1 slides cells after the hold up by
            // animationDistance and 0 slides cells before it down.
            if (scrollDirection != -1) {
                if (scrollDirection == 1) {
                    if (position > holdPosition) {
                        convertView.startAnimation(createSlideAnimation(0, -animationDistance));
                    }
                } else if (scrollDirection == 0) {
                    if (position < holdPosition) {
                        convertView.startAnimation(createSlideAnimation(0, animationDistance));
                    }
                }
            }
        }

        // A position outside the list still returns the inflated but empty cell.
        if (null != materials && materials.size() > position) {
            currentMaterial = materials.get(position);
            holder.nameView.setText(currentMaterial.getMaterial_name());

            holder.removeButton.setTag(position);
            holder.removeButton.setOnClickListener(removeClickListener);
            VideoEditorApplication.getInstance().displayImage(currentMaterial.getMaterial_icon(), holder.iconView,imageOptions);
        }
        return convertView;
    }
    /**
     * Picks the prompt by material type: 5 theme, 10 fx, 8 text style, 1 sticker; any other type
     * shows an empty prompt.
     */
    private void showRemoveConfirm(final int position) {
        if (null != materials &&
                position < materials.size()) {
            currentMaterial = materials.get(position);
            // Captured as a final local so the worker thread can choose the event code after the
            // list has changed.
            final int materialType = currentMaterial.getMaterial_type();
            String tip = "";
            if (currentMaterial.getMaterial_type() == 5) {
                tip = context.getString(R.string.material_store_theme_remove_confirm);
            } else if (currentMaterial.getMaterial_type() == 10) {
                tip = context.getString(R.string.material_store_fx_remove_confirm);
            } else if (currentMaterial.getMaterial_type() == 8) {
                tip = context.getString(R.string.material_store_text_style_remove_confirm);
            } else if (currentMaterial.getMaterial_type() == 8) {
                tip = context.getString(R.string.material_store_text_style_remove_confirm);
            } else if (currentMaterial.getMaterial_type() == 1) {
                tip = context.getString(R.string.material_store_sticker_remove_confirm);
            }

            confirmDialog = DialogUtils.showTipDialog(context, tip, false, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The id is read before the item is removed below, because position no longer
                    // points at this material afterwards.
                    final int id = materials.get(position).getId();
                    // The worker removes the download-store record and the id's string key from
                    // the state map and task list, then publishes code 7 for type 5 and code 2
                    // otherwise, with the old position; exceptions are only printed.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                VideoEditorApplication.getInstance().getDownloadManager().store.deleteSiteInfo(id);
                                VideoEditorApplication.getInstance().getMaterialStateMap().remove("" + id);
                                VideoEditorApplication.getInstance().taskList.remove("" + id);
                                if (materialType == 5) {
                                    MessageBus.getInstance().publish(7, position);
                                } else {
                                    MessageBus.getInstance().publish(2, position);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }).start();

                    // Runs on the calling thread right after the worker starts, without waiting
                    // for it; the bounds check keeps remove from throwing.
                    if (position > -1 && position < materials.size()) {
                        materials.remove(position);
                    }
                    notifyDataSetChanged();
                }
            });
        }
    }
    private class ItemViewHolder {
        public LinearLayout itemLayout;
        public RelativeLayout materialLayout;
        public CardView cardView;
        public FrameLayout previewLayout;
        ImageView iconView;
        TextView nameView;
        Button removeButton;
    }


    /**
     * Drag-state fields read by getView; holdPosition -1 matches no cell and scrollDirection -1
     * disables sliding.
     */
    private boolean enabled = true;
    private List<Material> cachedMaterials = new ArrayList<>();
    private int scrollDirection = -1;
    private int animationDistance;
    private int lastPosition = -1;
    private int holdPosition = -1;
    private boolean animationEnabled = true;
    private boolean keepHoldHidden = false;
    public Marker listener = new Marker() {

    };
    /**
     * The view moves from its own position by x,y pixels over 100 ms, and fillAfter keeps it at
     * the end point; the second setInterpolator replaces the first, so the motion only
     * accelerates.
     */
    public Animation createSlideAnimation(int x, int y) {

        Animation animation = null;

        TranslateAnimation term = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.ABSOLUTE, x,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.ABSOLUTE, y);
        animation = term;

        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setFillAfter(true);
        animation.setDuration(100);
        animation.setInterpolator(new AccelerateInterpolator());
        return animation;
    }
}

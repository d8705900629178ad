/*
 * Shows downloaded materials in a two-column grid. Each cell is sized from the screen width and
 * shows an icon, a name and a remove button. gridType adjusts icon scaling, size and background
 * colour. When animationDirection is set, cells on one side of holdPosition slide by
 * slideDistance, and the held cell's content is hidden. A remove tap reads the cell position from
 * the button tag and opens a confirmation dialog. Confirming it starts a background thread that
 * clears the material's download and state records and posts a MessageBus event, while the UI
 * thread drops the item and refreshes.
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
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.Material;
import com.bellalio.videoeditor.videomaker.videoshow.messaging.MessageBus;
import com.bellalio.videoeditor.videomaker.videoshow.tool.DimensionUtils;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.tool.SimpleCallback;
import com.bellalio.videoeditor.videomaker.videoshow.util.DialogUtils;
import com.bellalio.videoeditor.videomaker.videoshow.util.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.List;

public class MaterialGridAdapter extends BaseAdapter
{
    /**
     * Overwritten by both getView and confirmRemove with the last material each one touched. It is
     * scratch state, not a user selection.
     */
    private Material selectedMaterial = null;

    private LayoutInflater inflater;
    public ThumbnailLoader cacheStore;
    private List<Material> materials ;
    private Context context;

    /**
     * One listener serves every remove button. The row position comes from the Integer tag set in
     * getView, so the listener carries no per-row state.
     */
    private View.OnClickListener removeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int position = (int)v.getTag();
            // A tap while the confirmation dialog is still showing is ignored.
            if(null==confirmDialog || !confirmDialog.isShowing())
                confirmRemove(position);
        }
    };
    private Dialog confirmDialog = null;
    private List<Material> cachedMaterials = new ArrayList<Material>();
    private boolean showLabels = true;
    private int animationDirection = -1;
    private int slideDistance;
    private int lastPosition = -1;
    private int holdPosition = -1;
    private boolean animateItems = true;
    private boolean isHoldPositionShown= false;
    public SimpleCallback callback = new SimpleCallback() {};

    /**
     * Swaps in the caller's list reference and redraws the grid.
     */
    public void setMaterials(List<Material> materials){
        this.materials = materials;
        this.notifyDataSetChanged();
    }


    private DisplayImageOptions imageOptions;
    private int gridType;

    public MaterialGridAdapter(Context context, List<Material> materials, int gridType){
        this.inflater = LayoutInflater.from(context);
        // Each adapter owns its own thumbnail loader, and it is emptied only through clearCache.
        cacheStore = new ThumbnailLoader(context);
        this.materials = materials;
        this.context = context;
        this.gridType = gridType;
        this.imageOptions = ImageLoaderUtil.buildDisplayOptions(R.drawable.ic_load_bg,true,true,true);
    }

    private void clearCacheInternal() {
        LogUtil2.logDebug("cleanCacheTest", "EditListAdapter(EditorChoose)  clean");
        if(cacheStore != null){
            cacheStore.clearCache();
        }
    }

    public void clearCache()
    {
      	this.clearCacheInternal();
    }

    @Override
    public int getCount()
    {
        // A null list yields an empty grid.
        return materials==null ? 0: materials.size();
    }

    @Override
    public Object getItem(int position)
    {
        return materials.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    /**
     * Builds a move from the view's own position to an absolute offset of x, y pixels over 100 ms.
     * Because of setFillAfter the view stays at the end point after the animation.
     */
    public Animation createSlideAnimation(int x,int y) {
        TranslateAnimation slideAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.ABSOLUTE, x,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.ABSOLUTE, y);
        slideAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        slideAnimation.setFillAfter(true);
        slideAnimation.setDuration(100);
        // Replaces the interpolator set two lines above, so this accelerating interpolator is the
        // one that takes effect.
        slideAnimation.setInterpolator(new AccelerateInterpolator());
        return slideAnimation;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A new item view is inflated for every call
        MaterialViewHolder id = new MaterialViewHolder();
        convertView = inflater.inflate(R.layout.emoji_setting_item, null);
        id.itemLayout = (LinearLayout) convertView.findViewById(R.id.ll_material_theme_fx_sticker_item);
        id.materialCard = (CardView) convertView.findViewById(R.id.fl_material_material_item);
        id.materialLayout = (RelativeLayout)convertView.findViewById(R.id.rl_material_material_item);
        id.previewFrame = (FrameLayout) convertView.findViewById(R.id.fl_preview_material_item);
        id.icon = (ImageView) convertView.findViewById(R.id.iv_material_icon);

        // gridType 2 only switches to FIT_CENTER. Type 3 also tints the preview frame. Type 5
        // tints both frame and icon but keeps the layout's scale type. Any other value leaves the
        // layout defaults.
        if (gridType == 2) {
            id.icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else if (gridType == 3) {
            id.previewFrame.setBackgroundColor(context.getResources().getColor(R.color.material_store_grid_image_bg));
            id.icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else if (gridType == 5) {
            id.previewFrame.setBackgroundColor(context.getResources().getColor(R.color.material_store_grid_image_bg));
            id.icon.setBackgroundColor(context.getResources().getColor(R.color.material_store_grid_image_bg));
        }

        id.removeButton = (Button) convertView.findViewById(R.id.btn_remove_emoji_setting_item);
        id.nameText = (TextView)convertView.findViewById(R.id.tv_material_name);
        //重设缩略图大小
        int baseWidth = (VideoEditorApplication.getScreenWidth(context,true) - DimensionUtils.dpToPx(context, 26)) / 2;
        // The width is half of the screen minus 26 dp of spacing. For example, on a 1080 px screen
        // where 26 dp is 78 px, baseWidth is (1080 - 78) / 2 = 501. The cell is 501 px wide and
        // 501 px plus the text height (resource value + 10 dp) tall.
        int textHeight = context.getResources().getInteger(R.integer.material_grid_text_height)+10;
        AbsListView.LayoutParams itemParams = new AbsListView.LayoutParams(baseWidth,baseWidth+DimensionUtils.dpToPx(context, textHeight));
        id.itemLayout.setLayoutParams(itemParams);

        int margin = DimensionUtils.dpToPx(context, context.getResources().getInteger(R.integer.material_grid_margin2));

        // The square preview is the cell width minus a margin on each side. For example, with a 12
        // px margin it is 501 - 24 = 477 px.
        RelativeLayout.LayoutParams cardParams = new RelativeLayout.LayoutParams(baseWidth -margin *2,baseWidth -margin *2);
        id.previewFrame.setLayoutParams(cardParams);

        // Types 3 and 5 shrink the icon to 35/47 of baseWidth and centre it. Multiplying first
        // keeps integer precision: 501 * 35 / 47 = 373.
        if(gridType == 3){
            FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(baseWidth *35/47,baseWidth *35/47);
            imageParams.gravity = Gravity.CENTER;
            id.icon.setLayoutParams(imageParams);
        }else if(gridType == 5){
            FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(baseWidth *35/47,baseWidth *35/47);
            imageParams.gravity = Gravity.CENTER;
            id.icon.setLayoutParams(imageParams);
        }

        if(animateItems) {
            LogUtil2.logInfo("EmojiSettingAdapter", "position == " + position);
            LogUtil2.logInfo("EmojiSettingAdapter", "holdPosition == " + holdPosition);
            // Hide the held item
            if(position == holdPosition && !isHoldPositionShown) {
                id.icon.setVisibility(View.INVISIBLE);
                id.removeButton.setVisibility(View.INVISIBLE);
                id.nameText.setVisibility(View.INVISIBLE);
            }

            // Direction 1 slides every cell after holdPosition up by slideDistance. Direction 0
            // slides every cell before it down. -1 turns the slide off.
            if(animationDirection != -1) {
                if(animationDirection == 1) {
                    if(position > holdPosition) {
                        Animation animation = createSlideAnimation(0, -slideDistance);
                        convertView.startAnimation(animation);
                    }
                }else if (animationDirection == 0) {
                    if(position < holdPosition) {
                        Animation animation = createSlideAnimation(0, slideDistance);
                        convertView.startAnimation(animation);
                    }
                }
            }
        }



        // A position past the end of the list returns the cell laid out but without a name, icon
        // or click handling.
        if(null!=materials && materials.size()>position)
        {
            selectedMaterial = materials.get(position);
            id.nameText.setText(selectedMaterial.getMaterial_name());
            // The position is autoboxed into the tag and unboxed again by removeClickListener.
            id.removeButton.setTag(position);
            id.removeButton.setOnClickListener(removeClickListener);
            VideoEditorApplication.getInstance().displayImage(selectedMaterial.getMaterial_icon(),id.icon,imageOptions);
        }
        return convertView;
    }

    private class MaterialViewHolder
    {
        public LinearLayout itemLayout;
        public RelativeLayout materialLayout;
        public CardView materialCard;
        public FrameLayout previewFrame;
        ImageView icon;
        TextView nameText;
        Button removeButton;
    }

    /**
     * Picks the confirmation text by material_type: 5 for a theme, 10 for fx, 8 for a text style,
     * 1 for a sticker. Any other type gets an empty message.
     */
    private void confirmRemove(final int position)
    {
        if(null!=materials && position < materials.size())
        {
            selectedMaterial = materials.get(position);
            String msg = "";
            if (selectedMaterial.getMaterial_type() == 5) {
                msg = context.getString(R.string.material_store_theme_remove_confirm);
            } else if (selectedMaterial.getMaterial_type() == 10) {
                msg = context.getString(R.string.material_store_fx_remove_confirm);
            } else if (selectedMaterial.getMaterial_type() == 8) {
                msg = context.getString(R.string.material_store_text_style_remove_confirm);
            } else if (selectedMaterial.getMaterial_type() == 8) {
                msg = context.getString(R.string.material_store_text_style_remove_confirm);
            } else if (selectedMaterial.getMaterial_type() == 1) {
                msg = context.getString(R.string.material_store_sticker_remove_confirm);
            }
            confirmDialog = DialogUtils.showTipDialog(context, msg, false, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //删除数据
                    final int id = materials.get(position).getId();
                    final int materialType = materials.get(position).getMaterial_type();
                    // The background thread removes the download store record, the state map entry
                    // and the task list entry, all keyed by the id as a string. It then publishes
                    // event 7 for themes and 2 otherwise, with the position as payload. Exceptions
                    // are printed and swallowed.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                VideoEditorApplication.getInstance().getDownloadManager().store.deleteSiteInfo(id);
                                VideoEditorApplication.getInstance().getMaterialStateMap().remove(id + "");
                                VideoEditorApplication.getInstance().taskList.remove(id + "");
                                if (materialType==5) {
                                    MessageBus.getInstance().publish(7, position);
                                } else {
                                    MessageBus.getInstance().publish(2, position);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();

                    // Runs right away without waiting for the thread. The position is checked
                    // again because the list may have changed while the dialog was open.
                    if (position > -1 && position < materials.size()){
                        materials.remove(position);
                    }
                    MaterialGridAdapter.this.notifyDataSetChanged();
                }
            });
        }
    }
}

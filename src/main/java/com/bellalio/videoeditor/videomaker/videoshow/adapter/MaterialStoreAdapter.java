/*
 * Fills the material store list with one row per category: a name, a cover, an item count and a
 * "new" marker. Two labels get special rows: "tips" inflates an ad flipper that the host wires up
 * through ViewInitializer, and "ad" is filled by bindAdView from the first ad source that reports
 * loaded. setData supplies a label list and an icon list that are read at the same positions. Most
 * counts come from the array read once in the constructor. A marker shows when the version in
 * ConfigConstants is higher than the one AppSettings has stored for that category. Each ad
 * source's ad is fetched once and kept in a field, so every bind reuses it.
 */
package com.bellalio.videoeditor.videomaker.videoshow.adapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.welriren.Ad;
import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.AppSettings;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.ads.AdUtil;
import com.bellalio.videoeditor.videomaker.videoshow.ads.BaiduAdMaterialStore;
import com.bellalio.videoeditor.videomaker.videoshow.ads.BatMobiMaterialStore;
import com.bellalio.videoeditor.videomaker.videoshow.ads.FaceBookNativeAdForMaterialStore;
import com.bellalio.videoeditor.videomaker.videoshow.control.ConfigConstants;
import com.bellalio.videoeditor.videomaker.videoshow.util.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.List;

public class MaterialStoreAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Indexed by category: 0 theme, 1 music, 2 fx, 3 text style, 4 audio, 5 font; stickers and
     * gifs take their counts elsewhere.
     */
    private String[] categoryCounts;
    private DisplayImageOptions imageOptions;
    private ArrayList<String> categories;
    /**
     * Raw list of Integer drawable ids, read by position and cast in getView.
     */
    private ArrayList categoryIcons;
    /**
     * One cached ad per source: filled on the first bindAdView that finds the source loaded, then
     * reused on every later bind.
     */
    private NativeAd facebookAd = null;
    private com.duapps.ad.e duAd = null;
    private Ad batMobiAd = null;
    private ViewInitializer initializer;

    /**
     * The counts are read only here, so they stay as they were when the adapter was created.
     */
    public MaterialStoreAdapter(Context context, ViewInitializer initializer) {
        categories = new ArrayList<String>();
        categoryIcons = new ArrayList();

        this.context = context;
        inflater = LayoutInflater.from(context);
        imageOptions = ImageLoaderUtil.buildDisplayOptions(R.drawable.ic_load_bg, true, true, true);
        this.initializer = initializer;
        categoryCounts = AppSettings.getMaterialCounts(context);
    }

    /**
     * Both lists are replaced by reference; redrawing only when isRefreshList is set lets the
     * caller swap data quietly.
     */
    public void setData(ArrayList<String> categories, ArrayList<Integer> categoryIcons, boolean isRefreshList) {
        this.categories = categories;
        this.categoryIcons = categoryIcons;
        if(isRefreshList){
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return null == categories ? 0 : categories.size();
    }

    @Override
    public Object getItem(int position) {
        return getCategory(position);
    }

    public String getCategory(int position) {
        // Labels decide the row kind, so callers can test for "tips" or "ad" with this method.
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Row kinds are chosen by comparing the label text, so a category literally named "tips"
        // or "ad" would take those layouts.
        if (categories.get(position).equals("tips")) {
            AdTipsHolder t=null;
            // Position 0 always gets a freshly inflated tips view and a new initView call; other
            // tips positions reuse convertView as given.
            if(convertView==null || (position==0)) {
                t = new AdTipsHolder();
                convertView = inflater.inflate(R.layout.fragment_vs_contest_new_tips_item,
                        null);
                t.advFlipper = (ViewFlipper) convertView
                        .findViewById(R.id.home_advFlipper);
                t.advIndicator = (LinearLayout) convertView
                        .findViewById(R.id.adv_ind);
                initializer.initView(convertView);
            }
        } else {
            // The tips layout carries no ViewHolder tag, so a recycled tips view reaching a normal
            // row is re-inflated here instead of cast.
            if (null == convertView || !(convertView.getTag() instanceof ViewHolder)) {
                holder = new ViewHolder();

                convertView = inflater.inflate(R.layout.material_store_list_item, parent, false);
                holder.rootLayout =(RelativeLayout)convertView.findViewById(R.id.rl_material_category_item_root);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name_material_item);
                holder.countView = (TextView) convertView.findViewById(R.id.tv_count_material_item);
                holder.coverView = (ImageView) convertView.findViewById(R.id.iv_cover_material_item);
                holder.marker = (ImageView) convertView.findViewById(R.id.master_marker);
                holder.adChoicesLayout=(LinearLayout)convertView.findViewById(R.id.ad_choices);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (categories.get(position).equals("ad")) {
                bindAdView(holder.rootLayout,holder.coverView,holder.nameView,holder.countView,holder.adChoicesLayout);
            } else {
                holder.nameView.setText(categories.get(position));
                // The row's position is stored on the root layout's tag, and the row is made
                // visible in case an earlier ad bind hid it.
                holder.rootLayout.setTag(position);
                holder.rootLayout.setVisibility(View.VISIBLE);
                // The icon list must hold an Integer resource id at every position of a normal
                // row.
                holder.coverView.setBackgroundResource((Integer) categoryIcons.get(position));
                // Labels are matched against localized strings in turn; a label matching none
                // leaves the count and marker as the recycled view had them.
                if (categories.get(position).equals(context.getString(R.string.material_category_theme))) {
                    // For example, a shipped theme version of 3 against a stored 2 shows the
                    // marker; equal values hide it.
                    if (ConfigConstants.themeVersion > AppSettings.getThemeVersion(context)) {
                        holder.marker.setVisibility(View.VISIBLE);
                    } else {
                        holder.marker.setVisibility(View.GONE);
                    }
                    holder.countView.setVisibility(View.VISIBLE);
                    holder.countView.setText(categoryCounts[0]);
                } else if (categories.get(position).equals(context.getString(R.string.toolbox_music))) {
                    if (ConfigConstants.musicVersion > AppSettings.getMusicVersion(context)) {
                        holder.marker.setVisibility(View.VISIBLE);
                    } else {
                        holder.marker.setVisibility(View.GONE);
                    }
                    holder.countView.setVisibility(View.VISIBLE);
                    holder.countView.setText(categoryCounts[1]);
                } else if (categories.get(position).equals(context.getString(R.string.editor_fx))) {
                    if (ConfigConstants.fxVersion > AppSettings.getFxVersion(context)) {
                        holder.marker.setVisibility(View.VISIBLE);
                    } else {
                        holder.marker.setVisibility(View.GONE);
                    }
                    holder.countView.setVisibility(View.VISIBLE);
                    holder.countView.setText(categoryCounts[2]);
                } else if (categories.get(position).equals(context.getString(R.string.config_text_toolbox_effect))) {
                    if (ConfigConstants.textStyleVersion > AppSettings.getTextStyleVersion(context)) {
                        holder.marker.setVisibility(View.VISIBLE);
                    } else {
                        holder.marker.setVisibility(View.GONE);
                    }
                    holder.countView.setVisibility(View.VISIBLE);
                    holder.countView.setText(categoryCounts[3]);
                } else if (categories.get(position).equals(context.getString(R.string.material_category_sticker))) {
                    if (ConfigConstants.stickerVersion > AppSettings.getStickerVersion(context)) {
                        holder.marker.setVisibility(View.VISIBLE);
                    } else {
                        holder.marker.setVisibility(View.GONE);
                    }
                    holder.countView.setVisibility(View.VISIBLE);
                    // The sticker count comes from the "material_update_info" preferences,
                    // defaulting to 100 when "stickerCount" was never saved.
                    SharedPreferences sp = VideoEditorApplication.getInstance().getSharedPreferences("material_update_info", 0);
                    holder.countView.setText(sp.getInt("stickerCount", 100) + "");
                } else if (categories.get(position).equals(context.getString(R.string.material_category_audio))) {
                    if (ConfigConstants.audioVersion > AppSettings.getAudioVersion(context)) {
                        holder.marker.setVisibility(View.VISIBLE);
                    } else {
                        holder.marker.setVisibility(View.GONE);
                    }
                    holder.countView.setVisibility(View.VISIBLE);
                    holder.countView.setText(categoryCounts[4]);
                } else if (categories.get(position).equals(context.getString(R.string.material_category_font))) {
                    holder.countView.setVisibility(View.VISIBLE);
                    holder.countView.setText(categoryCounts[5]);
                    holder.marker.setVisibility(View.GONE);
                } else if (categories.get(position).equals(context.getString(R.string.config_text_toolbox_gip))) {
                    holder.countView.setVisibility(View.VISIBLE);
                    // The gif category always shows the fixed text "999".
                    holder.countView.setText("999");
                    holder.marker.setVisibility(View.GONE);
                }
            }
        }

        return convertView;
    }

    private class ViewHolder {
        public RelativeLayout rootLayout;
        public TextView nameView;
        public TextView countView;
        public ImageView coverView;
        public ImageView marker;
        public LinearLayout adChoicesLayout;
    }

    public class AdTipsHolder {
        public ViewFlipper advFlipper;
        public LinearLayout advIndicator;
    }

    /**
     * The three ad sources are tried in a fixed order and the first one reporting loaded wins; if
     * its ad is null the row is hidden and the later sources are not tried.
     */
    public void bindAdView(View adView,ImageView adCover,TextView adName,TextView adCount,LinearLayout adChoices){
        adView.setVisibility(View.VISIBLE);
        if (BaiduAdMaterialStore.getInstance().isLoaded()) {
            // Fetched once and reused on later binds, so repeated redraws show the same ad rather
            // than pulling new ones.
            if (duAd == null) {
                duAd = BaiduAdMaterialStore.getInstance().getNativeAd();
            }
            if (duAd != null) {
                // Logged on every bind, so each redraw of an ad row counts as another show event.
                MobclickAgent.onEvent(context,"ADS_MATERIAL_STORE_BAIDU_SHOW");
                duAd.c();
                // RGB_565 stores two bytes per pixel; the image is cached in memory and on disk
                // and EXIF orientation is honoured.
                DisplayImageOptions opt = new DisplayImageOptions.Builder()
                        .cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565)
                        .cacheOnDisk(true).considerExifParams(true).build();
                VideoEditorApplication.getInstance().displayImage(duAd.g(), adCover, opt);
                adName.setText(AdUtil.showAdNametitle(context, duAd.e(),"baidu", ""+ BaiduAdMaterialStore.getInstance().mBaiduID));
                adCount.setText("AD");
                duAd.a(adView);
            } else {
                adView.setVisibility(View.GONE);
            }
        } else if(FaceBookNativeAdForMaterialStore.getInstace().isLoaded()) {
            if(facebookAd==null){
                facebookAd = FaceBookNativeAdForMaterialStore.getInstace().getNextNativeAd();
            }
            if(facebookAd != null) {
                MobclickAgent.onEvent(context,"ADS_MATERIAL_STORE_FACEBOOK_SHOW");
                adName.setText(AdUtil.showAdNametitle(context, facebookAd.getAdTitle(), "facebook", FaceBookNativeAdForMaterialStore.getInstace().mPalcementId));
                NativeAd.downloadAndDisplayImage(facebookAd.getAdIcon(), adCover);
                adCount.setText("AD");
                adChoices.setVisibility(View.VISIBLE);
                // Old children are cleared first so rebinding a recycled row does not stack a
                // second choices view.
                adChoices.removeAllViews();
                AdChoicesView adChoicesView = new AdChoicesView(context, facebookAd, true);
                adChoices.addView(adChoicesView);
                // Both the choices area and the whole row are registered as clickable for this ad.
                List<View> clickableViews=new ArrayList<>();
                clickableViews.add(adChoices);
                clickableViews.add(adView);
                facebookAd.registerViewForInteraction(adView,clickableViews);

            }else {
                adView.setVisibility(View.GONE);
            }
        } else if(BatMobiMaterialStore.getInstance().isLoaded()){
            if(batMobiAd==null){
                batMobiAd = BatMobiMaterialStore.getInstance().getNextNativeAd();
            }
            if(batMobiAd!=null){
                MobclickAgent.onEvent(context,"ADS_MATERIAL_STORE_BATMOBI_SHOW");
                DisplayImageOptions opt = new DisplayImageOptions.Builder()
                        .cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565)
                        .cacheOnDisk(true).considerExifParams(true).build();
                VideoEditorApplication.getInstance().displayImage(batMobiAd.getIcon(), adCover, opt);
                adName.setText(AdUtil.showAdNametitle(context, batMobiAd.getName(), "BM", ""+ BatMobiMaterialStore.getInstance().mBatMobiID));
                adCount.setText("AD");
                // The view is registered through the source's own native ad object rather than
                // through batMobiAd itself.
                BatMobiMaterialStore.getInstance().mBatNativeAd.registerView(adView,batMobiAd);
            }else {
                adView.setVisibility(View.GONE);
            }
        }else {
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * Called with each freshly inflated tips view so the host can fill its flipper and indicator.
     */
    public interface ViewInitializer {
        void initView(View convertView);
    }
}

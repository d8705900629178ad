/*
 * Shows a list of downloadable fonts mixed with native ad rows, and drives each font's download
 * through the FontCenter singleton. getView builds each row from a fresh layout, loads a preview
 * typeface into the title, and maps the font's status onto the download button, state icon and
 * progress pie. For fonts not yet local it registers the row's FontViewHolder as the download
 * listener, keeping at most one bound holder per font id in boundHolders. DownloadClickListener
 * toggles between pausing and starting a download, and FontViewHolder's callbacks repaint the row
 * as progress arrives. In pick mode 1, tapping the state icon of a local font registers its
 * typeface in the application font map, returns result code 12 with the font key and finishes the
 * activity.
 */
package com.bellalio.videoeditor.videomaker.videoshow.adapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.welriren.Ad;
import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.ads.AdUtil;
import com.bellalio.videoeditor.videomaker.videoshow.ads.BaiduAdMaterialList;
import com.bellalio.videoeditor.videomaker.videoshow.ads.BatMobiAdMaterialList;
import com.bellalio.videoeditor.videomaker.videoshow.ads.FaceBookNativeAdForMaterialList;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.Material;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.util.Md5Util;
import com.bellalio.videoeditor.videomaker.videoshow.view.ProgressPieView;
import com.xinmei365.fontsdk.FontCenter;
import com.xinmei365.fontsdk.bean.FailureInfo;
import com.xinmei365.fontsdk.bean.Font;
import com.xinmei365.fontsdk.bean.FontStatus;
import com.xinmei365.fontsdk.callback.FontTypefaceCallBack;
import com.xinmei365.fontsdk.download.DownloadInfo;
import com.xinmei365.fontsdk.download.DownloadListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xvideo.videoeditor.database.MyFontEntity;

public class MaterialFontAdapter extends BaseAdapter implements View.OnClickListener  {

    /**
     * Items are only appended or cleared. Apart from addMaterialsAndNotify, the methods that
     * change the list leave notifying the list view to the caller.
     */
    private ArrayList<Material> materials = new ArrayList<Material>();
    private Activity activity;
    private int pickMode; // 0: downloaded fonts show the finished icon, 1: clicking the icon applies the font
    /**
     * Each of the three ad fields is filled on first use in showNativeAd and then reused, so every
     * ad row shows the same ad from a given source.
     */
    private NativeAd nativeAd = null ;
    private com.duapps.ad.e baiduNativeAd = null;
    private Ad batMobiAd = null;
    public MaterialFontAdapter(final Activity activity,int pickMode) {
        super();
        this.activity = activity;
        fontCenter = FontCenter.getInstance();
        this.pickMode = pickMode;
    }
    
    public int getCount() {
        return materials.size();
    }

    public Object getItem(int position) {
        return materials.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

  public View getView(final int position, View convertView, ViewGroup parent) {
    FontViewHolder holder;
    FrameLayout fl_material_item = null;
    TextView txt_title = null;
    Button btnDownload = null;
    ImageView ivState = null;
    ProgressPieView pb = null;

    FrameLayout fl_ad_material_item = null;
    LinearLayout ad_choices = null;
    RelativeLayout rl_ad = null;
    ImageView ivAdCover = null;
    TextView tvAdName = null;
    TextView tvAdPrepage = null;
    Button btn_ad_action_material_item = null;

    final Material material = materials.get(position);
    final Font font = material.getFont();

    holder = new FontViewHolder();
    // convertView is replaced by a newly inflated row on every call, so nothing from a previously
    // shown position carries over into this row.
    convertView = View.inflate(activity, R.layout.adapter_font_list_item, null);
    fl_material_item = (FrameLayout) convertView.findViewById(R.id.fl_material_material_item);
    txt_title = (TextView) convertView.findViewById(R.id.tv_title);
    btnDownload = (Button) convertView.findViewById(R.id.btn_download_material_item);
    ivState = (ImageView) convertView.findViewById(R.id.iv_download_state_material_item);
    // The adapter itself handles icon taps. It finds the row's holder through the tag set further
    // down, which only font rows receive.
    ivState.setOnClickListener(this);
    pb = (ProgressPieView) convertView.findViewById(R.id.progressPieView_material_item);
    pb.setShowImage(false);

    fl_ad_material_item = (FrameLayout) convertView.findViewById(R.id.fl_ad_material_item);
    rl_ad = (RelativeLayout) convertView.findViewById(R.id.rl_ad);
    ad_choices = (LinearLayout) convertView.findViewById(R.id.ad_choices);
    ivAdCover = (ImageView) convertView.findViewById(R.id.iv_ad_cover_material_item);
    tvAdName = (TextView) convertView.findViewById(R.id.tv_ad_name_material_item);
    tvAdPrepage = (TextView) convertView.findViewById(R.id.tv_ad_paper_material_item);
    btn_ad_action_material_item = (Button) convertView.findViewById(R.id.btn_ad_action_material_item);

    holder.nameView = txt_title;
    holder.downloadButton = btnDownload;
    holder.stateIcon = ivState;
    holder.progressView = pb;

    holder.materialItemLayout = fl_material_item;
    holder.adLayout = rl_ad;
    holder.adContainer = fl_ad_material_item;
    holder.adChoicesContainer = ad_choices;
    holder.adCoverView = ivAdCover;
    holder.adNameView = tvAdName;
    holder.adBodyView = tvAdPrepage;
    holder.adActionButton = btn_ad_action_material_item;

    holder.setFont(font);

    // adType 1 marks an ad slot: the font part is hidden and showNativeAd fills the ad container.
    if (material.getAdType() == 1) { // 广告位
      fl_material_item.setVisibility(View.GONE);

      showNativeAd(fl_ad_material_item, ivAdCover, tvAdName, tvAdPrepage, ad_choices);
    } else {
      // 显示字体
      fl_material_item.setVisibility(View.VISIBLE);
      fl_ad_material_item.setVisibility(View.GONE);
      FontStatus status = null;
      // Runs asynchronously; the title keeps its default typeface until a callback sets one.
      loadPreviewTypeface(holder, font, txt_title);
      status = font.getFontState();
      // A font is bound to only one holder at a time. The previously bound holder is unregistered,
      // so download callbacks stop repainting a row that now shows something else.
      FontViewHolder oldHolder = boundHolders.remove(font.getFontIdNo());
      if (oldHolder != null) {
        FontCenter.getInstance().removeDownloadFontListener(font, oldHolder);
      }
      holder.setFont(font);
      // LOCAL fonts need no listener, so after the removal above nothing is registered for them
      // and boundHolders keeps no entry for their id.
      if (status == FontStatus.LOCAL) {
        btnDownload.setVisibility(View.GONE);
        ivState.setVisibility(View.VISIBLE);
        if (pickMode == 0) {
          ivState.setImageResource(R.drawable.ic_store_finish);
        } else {
          ivState.setImageResource(R.drawable.ic_store_add);
        }
        pb.setVisibility(View.GONE);
      } else {
        // The holder is both the download listener and the entry in boundHolders, so the next bind
        // of this font id can find and unregister it.
        FontCenter.getInstance().addDownloadFontListener(font, holder);
        boundHolders.put(font.getFontIdNo(), holder);
        // Same mapping as the holder's prepared/waited, paused and failed callbacks; any other
        // status, e.g. not yet downloaded, shows the download icon.
        if (status == FontStatus.PREPARE || status == FontStatus.PROCESS) {
          btnDownload.setVisibility(View.VISIBLE);
          ivState.setVisibility(View.GONE);
          pb.setVisibility(View.VISIBLE);
          pb.setProgress(0);
        } else if (status == FontStatus.PAUSE) {
          btnDownload.setVisibility(View.VISIBLE);
          ivState.setVisibility(View.VISIBLE);
          ivState.setImageResource(R.drawable.ic_store_pause);
          pb.setVisibility(View.GONE);
        } else {
          btnDownload.setVisibility(View.VISIBLE);
          ivState.setVisibility(View.VISIBLE);
          ivState.setImageResource(R.drawable.ic_store_download);
          pb.setVisibility(View.GONE);
        }
      }
      ivState.setTag(holder);
      // The status captured here is a bind-time snapshot. The listener also checks whether the
      // progress pie is visible, because the state can change after binding.
      DownloadClickListener downloadClickListener = new DownloadClickListener(holder, font, status);
      btnDownload.setOnClickListener(downloadClickListener);

      String displayName = font.getFontName();
      // Appending an empty string turns a null name into the text "null" instead of passing null.
      txt_title.setText(displayName + "");
    }
    return convertView;
  }
    
    /**
     * Null or empty lists are ignored, and the list view is not notified.
     */
    public void addMaterials(ArrayList<Material> materials){
        if(null!=materials&&materials.size()>0)
            this.materials.addAll(materials);
    }
    
    /**
     * Like addMaterials, but it logs the new size and notifies only when notify is true and
     * something was added.
     */
    public void addMaterialsAndNotify(ArrayList<Material> resultList,boolean notify){
        if(null!=resultList&&resultList.size()>0) {
            this.materials.addAll(resultList);
            LogUtil2.logInfo("MaterialFontListAdapter", "setList() materialLst.size()"+materials.size());
            if(notify){
                notifyDataSetChanged();
            }
        }
    }


    public void clearMaterials(){
        materials.clear();
    }

    private FontCenter  fontCenter;

    /**
     * Keyed by font id; holds the holder currently registered as the download listener for that
     * font.
     */
    private HashMap<String, FontViewHolder> boundHolders = new HashMap<String, FontViewHolder>();



    

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_download_state_material_item:
                // Acts only in pick mode 1 on a font already on disk; in mode 0, or for any other
                // status, the tap does nothing.
                if(pickMode == 1 && ((FontViewHolder)v.getTag()).getFont().getFontState() == FontStatus.LOCAL){//点击图标应用字体
                   final  FontViewHolder fontViewHolder = (FontViewHolder)v.getTag();
                    String filePath = fontViewHolder.getFont().getFontLocalPath();
                    // The MD5 of the local file path is the font key used both in the application
                    // font map and in the result sent back.
                    final String fontKey = Md5Util.md5(filePath);
                    // If the map is null, no entry is added, but the result is still returned and
                    // the activity finished.
                    if(VideoEditorApplication.fontEntityMap!=null && !VideoEditorApplication.fontEntityMap.containsKey(fontKey)){// 选中的新素材，添加到素材列表中
                        final String fontName = fontViewHolder.getFont().getFontName();
                        try {
                            // The typeface arrives through a callback, so the map entry may be
                            // written after finish() below. Failure and exceptions fall back to
                            // Typeface.DEFAULT under the same name, so the key still gets an
                            // entry.
                            fontViewHolder.getFont().getTypeface(new FontTypefaceCallBack() {
                                
                                @Override
                                public void onSuccess(String fontIdNo, Typeface tp) {
                                    VideoEditorApplication.fontEntityMap.put(fontKey,new MyFontEntity(tp,fontName));
                                }
                                
                                @Override
                                public void onFailure(FailureInfo info) {
                                    VideoEditorApplication.fontEntityMap.put(fontKey,new MyFontEntity(Typeface.DEFAULT,fontName));
                                }
                            });
                        } catch (Exception ex) {
                            VideoEditorApplication.fontEntityMap.put(fontKey,new MyFontEntity(Typeface.DEFAULT,fontName));
                            ex.printStackTrace();
                        }
                    }
                    Intent data = new Intent();
                    // Recomputes the same key as fontKey from the same path.
                    String filterMd5 = Md5Util.md5(fontViewHolder.getFont().getFontLocalPath());
                    data.putExtra("apply_new_material_id",filterMd5);
                    // The calling activity receives result code 12 with the key under
                    // "apply_new_material_id".
                    activity.setResult(12,data);
                    activity.finish();
                 
                }
                break;

        }
    }

    /**
     * One per row. It receives FontCenter download callbacks for its font and repaints only the
     * views it holds, so those views must belong to the row currently showing that font.
     */
    class FontViewHolder implements DownloadListener{
        /** 标题 */
        public TextView nameView;

        public Button downloadButton;

        public ImageView stateIcon;

        public ProgressPieView progressView;

        public FrameLayout materialItemLayout;

        public RelativeLayout adLayout;

        public FrameLayout adContainer;

        public LinearLayout adChoicesContainer;

        public ImageView adCoverView;

        public TextView adNameView;

        public TextView adBodyView;

        public Button adActionButton;
        
        public Font font;
        
        public Font getFont() {
            return font;
        }
        
        public void setFont(Font font) {
            this.font = font;
        }


        /**
         * prepared and waited show the same state: the progress pie at 0 with the state icon
         * hidden.
         */
        @Override
        public void prepared(DownloadInfo downloadInfo) {
            downloadButton.setVisibility(View.VISIBLE);
            stateIcon.setVisibility(View.GONE);
            progressView.setVisibility(View.VISIBLE);
            progressView.setProgress(0);
        }

        @Override
        public void waited(DownloadInfo downloadInfo) {
            downloadButton.setVisibility(View.VISIBLE);
            stateIcon.setVisibility(View.GONE);
            progressView.setVisibility(View.VISIBLE);
            progressView.setProgress(0);
        }

        @Override
        public void processing(DownloadInfo downloadInfo) {
            // The percent feeds the pie directly, e.g. 45 shows 45.
            int percent = downloadInfo.getPercent();
            downloadButton.setVisibility(View.VISIBLE);
            stateIcon.setVisibility(View.GONE);
            progressView.setVisibility(View.VISIBLE);
            progressView.setProgress(percent);
        }

        @Override
        public void paused(DownloadInfo downloadInfo) {
            downloadButton.setVisibility(View.VISIBLE);
            stateIcon.setVisibility(View.VISIBLE);
            stateIcon.setImageResource(R.drawable.ic_store_pause);
            progressView.setVisibility(View.GONE);
            
        }

        /**
         * Cancellation leaves the row as it was.
         */
        @Override
        public void canceled(DownloadInfo downloadInfo) {
            
        }

        @Override
        public void failed(DownloadInfo downloadInfo, int errorCode) {
            downloadButton.setVisibility(View.VISIBLE);
            stateIcon.setVisibility(View.VISIBLE);
            stateIcon.setImageResource(R.drawable.ic_store_download);
            progressView.setVisibility(View.GONE);

        }

        @Override
        public void successed(DownloadInfo downloadInfo) {
            // Two analytics events are logged per successful download before the row switches to
            // the finished or add icon according to pickMode.
            MobclickAgent.onEvent(activity, "UBA_FONTS_DOWNLOAD_SUCCESS");
            MobclickAgent.onEvent(activity, "DOWNLOAD_MATERIAL_FONT_SUCCESS");
            downloadButton.setVisibility(View.GONE);
            stateIcon.setVisibility(View.VISIBLE);
            if (pickMode == 0) {
                stateIcon.setImageResource(R.drawable.ic_store_finish);
            } else {
                stateIcon.setImageResource(R.drawable.ic_store_add);
            }
            progressView.setVisibility(View.GONE);
        }
    }

    
    /**
     * Bound to one row's download button. status starts as the font's status at bind time and
     * changes only when this listener pauses.
     */
    class DownloadClickListener implements View.OnClickListener {

        FontViewHolder holder;
        Font font;
        FontStatus status;

        public DownloadClickListener(FontViewHolder holder, Font font, FontStatus status) {
            this.holder = holder;
            this.font = font;
            this.status = status;
        }
        
        @Override
        public void onClick(View v) {
            // Reacts only when attached to the holder's own download button.
            if (v == holder.downloadButton) {
                // A visible pie counts as downloading even when the captured status is older.
                // Trace: for a font not yet downloaded, the first tap starts the download and
                // shows the pie, and the second tap sees the pie and pauses. A pause hides the
                // pie, so the next tap starts again.
                if (status == FontStatus.PREPARE || status == FontStatus.PROCESS || holder.progressView.getVisibility() == View.VISIBLE ) {
                    fontCenter.pauseDownloadFont(font);
                    status = FontStatus.PAUSE;
                    holder.downloadButton.setVisibility(View.VISIBLE);
                    holder.stateIcon.setVisibility(View.VISIBLE);
                    holder.stateIcon.setImageResource(R.drawable.ic_store_pause);
                    holder.progressView.setVisibility(View.GONE);
                } else {
                    holder.downloadButton.setVisibility(View.VISIBLE);
                    holder.stateIcon.setVisibility(View.GONE);
                    holder.progressView.setVisibility(View.VISIBLE);
                    holder.progressView.setProgress(0);
                    // The holder is passed as the listener so progress callbacks repaint this row.
                    FontCenter.getInstance().downloadFont(font, holder);
                }
            }
        }
    }

    /**
     * Local fonts take their preview typeface from the Font object and remote ones through
     * FontCenter; both callbacks ignore failures and leave the title's typeface unchanged.
     */
    protected void loadPreviewTypeface(final FontViewHolder holder, final Font font,
            final TextView txt_title) {
        if (font.isLocalFont()) {
            font.getPreviewTypeface(new FontTypefaceCallBack() {

                @Override
                public void onSuccess(String id, Typeface tp) {
                    // The id check stops a late callback for another font from restyling this
                    // title; the remote branch has no such check.
                    if (tp != null && font.getFontIdNo().equals(id)) {
                        txt_title.setTypeface(tp);
                    }
                }

                @Override
                public void onFailure(FailureInfo info) {

                }
            });

        } else {
            FontCenter.getInstance().getPreviewTypeface(font, new FontTypefaceCallBack() {

                @Override
                public void onSuccess(String id, Typeface tp) {
                    if (tp != null) {
                        txt_title.setTypeface(tp);
                    }
                }

                @Override
                public void onFailure(FailureInfo info) {

                }
            });

        }
    }
    
    /**
     * Tries three ad sources in a fixed order and uses the first one that reports itself loaded.
     * If that source has no ad to give, the container is hidden and the later sources are not
     * tried. Each successful bind logs one show event.
     */
    public void showNativeAd(View fl_ad_material_item,ImageView ivAdCover,TextView tvAdName,TextView tvAdPrepage,LinearLayout ad_choices) {
        fl_ad_material_item.setVisibility(View.VISIBLE);
        if (FaceBookNativeAdForMaterialList.getInstace().isLoaded()) {
            if (nativeAd == null) {
                // Fetched once and cached, so later ad rows reuse this ad.
                nativeAd = FaceBookNativeAdForMaterialList.getInstace().getNextNativeAd();
            }
            if (nativeAd != null) {
                MobclickAgent.onEvent(activity, "ADS_MATERIAL_LIST_FACEBOOK_SHOW", "广告显示位置为：" + "font");
                tvAdName.setText(AdUtil.showAdNametitle(activity, nativeAd.getAdTitle(), "facebook", FaceBookNativeAdForMaterialList.getInstace().mPalcementId)); 
                NativeAd.downloadAndDisplayImage(nativeAd.getAdCoverImage(), ivAdCover);
                tvAdPrepage.setText(nativeAd.getAdBody());
                ad_choices.setVisibility(View.VISIBLE);
                // Cleared before adding, so repeated binds do not stack ad-choice views.
                ad_choices.removeAllViews();
                AdChoicesView adChoicesView = new AdChoicesView(activity, nativeAd, true);
                ad_choices.addView(adChoicesView);
                List<View> clickableViews = new ArrayList<View>();
                clickableViews.add(ad_choices);
                clickableViews.add(fl_ad_material_item);
                // Both the container and the ad-choices strip respond to clicks on the ad.
                nativeAd.registerViewForInteraction(fl_ad_material_item, clickableViews);
            }else{
                fl_ad_material_item.setVisibility(View.GONE);
            }

        } else if(BaiduAdMaterialList.getInstance().isLoaded()
                ){
            // Cached the same way as the first source's ad.
            if (baiduNativeAd == null) {
                baiduNativeAd = BaiduAdMaterialList.getInstance().getNativeAd();
            }
            
            if (baiduNativeAd != null) {
                
                baiduNativeAd.c();
                MobclickAgent.onEvent(activity, "ADS_MATERIAL_LIST_BAIDU_SHOW", "广告显示位置为：" + "font");
                // 显示广告
                DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true)
                        .considerExifParams(true).build();
                // Images are cached in memory and on disk as RGB_565, which uses two bytes per
                // pixel instead of the four of ARGB_8888.
                VideoEditorApplication.getImageLoader().displayImage(baiduNativeAd.g(), ivAdCover, options);
                tvAdName.setText(AdUtil.showAdNametitle(activity, baiduNativeAd.e(), "baidu", BaiduAdMaterialList.getInstance().mBaiduID + ""));
                tvAdPrepage.setText(baiduNativeAd.f());
               
                baiduNativeAd.a(fl_ad_material_item);
                
            }else{
                fl_ad_material_item.setVisibility(View.GONE);
            }
        }else if(BatMobiAdMaterialList.getInstance().isLoaded()){
            if (batMobiAd == null) {
                batMobiAd = BatMobiAdMaterialList.getInstance().getNextNativeAd();
            }
            if(null != batMobiAd) {
                MobclickAgent.onEvent(activity, "ADS_MATERIAL_LIST_BATMOBI_SHOW", "广告显示位置为：" + "font");
                DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true).considerExifParams(true).build();
                VideoEditorApplication.getImageLoader().displayImage(batMobiAd.getIcon(), ivAdCover, options);
                tvAdName.setText(AdUtil.showAdNametitle(activity, batMobiAd.getName(), "BM", BatMobiAdMaterialList.getInstance().mBatMobiID + ""));
                tvAdPrepage.setText(batMobiAd.getDescription());


                // The ad is registered on the source's shared native ad object, with the container
                // as the clickable view.
                BatMobiAdMaterialList.getInstance().mBatNativeAd.registerView(fl_ad_material_item, batMobiAd);
            } else {
                fl_ad_material_item.setVisibility(View.GONE);
            }
        }else{
            // No source is loaded, so the ad row collapses.
            fl_ad_material_item.setVisibility(View.GONE);
        }
    }
}

/*
 * Backs a ListView of saved media files, each row a HashMap of strings. A row is drawn in one of
 * two layouts, picked by the ListMode given at construction. In Normal mode a row is a video entry
 * with thumbnail, date, share and more-menu controls, unless its "adType" marks it as an ad slot,
 * in which case a native ad fills it. In ClientShare mode a row is a simple pick-list entry, and
 * tapping it returns the file to the calling Activity. Delete and rename go through dialogs that
 * change the file on disk and then the shared list through removeItem and updateItem.
 */
package com.bellalio.videoeditor.videomaker.videoshow.adapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.welriren.Ad;
import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.AppSettings;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.activity.MainActivity;
import com.bellalio.videoeditor.videomaker.videoshow.activity.ShareActivity;
import com.bellalio.videoeditor.videomaker.videoshow.ads.AdUtil;
import com.bellalio.videoeditor.videomaker.videoshow.ads.BaiduAdMyVideo;
import com.bellalio.videoeditor.videomaker.videoshow.ads.BatMobiMyStudio;
import com.bellalio.videoeditor.videomaker.videoshow.ads.FaceBookNativeAdForMyStudio;
import com.bellalio.videoeditor.videomaker.videoshow.loader.ThumbnailLoader;
import com.bellalio.videoeditor.videomaker.videoshow.control.MediaScanner;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TimedToast;
import com.bellalio.videoeditor.videomaker.videoshow.util.DialogUtils;
import com.bellalio.videoeditor.videomaker.videoshow.util.FileUtil;
import com.xvideostudio.videoeditor.activity.Tools;

import hl.productor.fxlib.MediaPin;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MyStudioVideosAdapter extends BaseAdapter {
    /**
     * Used to inflate views, read strings and start activities; in ClientShare mode it is also
     * cast to Activity, so it must be one there.
     */
    Context context;
    public ThumbnailLoader imageLoader;
    private LayoutInflater inflater;
    /**
     * Fetched once, on the first "5" ad row that is drawn, then kept, so every such row shows this
     * same ad object.
     */
    private Ad batMobiAd = null;
    /**
     * Fetched lazily for "3" ad rows and kept in the same way as batMobiAd.
     */
    private com.duapps.ad.e baiduAd = null;
    /**
     * When true, getView reads each row's "isSelect" value to show or hide the selection overlay.
     */
    private Boolean isSelectMode;
    /**
     * The caller's list, held by reference, so removeItem and updateItem change the caller's data
     * too. getView reads the keys "path", "name", "lastmodified", "size", "adType" and "isSelect".
     */
    private List<HashMap<String, String>> items;
    private ListMode mode;
    /**
     * Fetched lazily for "1" ad rows and kept, like the other ad fields.
     */
    private NativeAd facebookAd = null;
    /**
     * Replaced by a new menu on each showPopupMenu call.
     */
    private PopupMenu popupMenu;

    /**
     * mIsSelectMode is unboxed in getView, so it must not be null when the mode is Normal.
     */
    public MyStudioVideosAdapter(Context context, List<HashMap<String, String>> lists, ListMode modeSelect, Boolean mIsSelectMode) {
        this.inflater = LayoutInflater.from(context);
        this.imageLoader = new ThumbnailLoader(context);
        this.items = lists;
        this.context = context;
        this.isSelectMode = mIsSelectMode;
        this.mode = modeSelect;
    }

    public int getCount() {
        // A null list reads as empty, so the ListView shows no rows before data is set.
        return this.items == null ? 0 : this.items.size();
    }

    public Object getItem(int location) {
        // No bounds check, so an index outside the list throws IndexOutOfBoundsException.
        return this.items.get(location);
    }

    /**
     * Indexes outside the list are ignored. For example, with 3 items, position 3 changes nothing
     * and triggers no redraw.
     */
    public void removeItem(int position) {
        if (position >= 0 && position < this.items.size()) {
            this.items.remove(position);
            notifyDataSetChanged();
        }
    }

    /**
     * Only "name" and "path" are overwritten. The map keeps its other keys, such as "size" and
     * "lastmodified".
     */
    public void updateItem(int position, String newName, String newPath) {
        if (position >= 0 && position < this.items.size()) {
            this.items.get(position).put("name", newName);
            this.items.get(position).put("path", newPath);
            notifyDataSetChanged();
        }
    }

    /**
     * Every row reports id 0, so the adapter gives no stable ids.
     */
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Builds or reuses a row and fills it. Ad rows return early once an ad is bound; every other
     * row falls through to the normal fill and then to the selection overlay step.
     */
    public View getView(int position, View view, ViewGroup viewGroup) {
        View convertView = view;
        HashMap<String, String> item = this.items.get(position);
        String path = item.get("path");
        String name = FileUtil.getNameWithoutExtension(item.get("name"));
        String modifiedDate = item.get("lastmodified");
        String filesize = item.get("size");
        String adType = item.get("adType");
        String strisSelect = item.get("isSelect");

        // Only one of holder and holder1 is set, matching the mode. The other stays null and is
        // never touched in that mode.
        ViewHolder holder = null;
        // A new Normal row wires its click listeners once. Those listeners read path and position
        // from view tags when clicked, so a reused row only needs its tags refreshed, as the next
        // branch does.
        if (convertView == null && this.mode == ListMode.Normal) {
            convertView = this.inflater.inflate(R.layout.mystudio_listview_item, (ViewGroup) null);
            holder = new ViewHolder();
            holder.selectBackView = (LinearLayout) convertView.findViewById(R.id.selectBackView);
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.ll_my_studo);
            holder.thumbLayout = (RelativeLayout) convertView.findViewById(R.id.rela_thumb);
            holder.thumbImage = (ImageView) convertView.findViewById(R.id.iv_thumb);
            holder.thumbImage.setTag(R.id.iv_state_icon, path);
            holder.thumbImage.setOnClickListener(new ItemClickListener());
            holder.stateIcon = (ImageView) convertView.findViewById(R.id.iv_state_icon);
            holder.stateIcon.setTag(R.id.iv_state_icon, path);
            holder.stateIcon.setOnClickListener(new ItemClickListener());
            holder.moreMenuLayout = (RelativeLayout) convertView.findViewById(R.id.rl_more_menu);
            holder.moreMenuLayout.setTag(R.id.rl_more_menu, path);
            // The view ids serve only as tag keys, and the same key holds different values on
            // different views. On moreMenuLayout, iv_share holds the position; on shareButton,
            // iv_share holds the path and iv_state_icon holds the position.
            holder.moreMenuLayout.setTag(R.id.iv_share, Integer.valueOf(position));
            holder.moreMenuLayout.setOnClickListener(new MoreButtonClickListener());
            holder.shareButton = (ImageView) convertView.findViewById(R.id.iv_share);
            holder.shareButton.setVisibility(View.VISIBLE);
            holder.shareButton.setTag(R.id.iv_share, path);
            holder.shareButton.setTag(R.id.iv_state_icon, Integer.valueOf(position));
            holder.shareButton.setOnClickListener(new ShareButtonClickListener());
            holder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            holder.adFrame = (FrameLayout) convertView.findViewById(R.id.fl_ad);
            holder.adLayout = (RelativeLayout) convertView.findViewById(R.id.rl_ad);
            holder.adCover = (ImageView) convertView.findViewById(R.id.iv_ad_cover);
            holder.adName = (TextView) convertView.findViewById(R.id.tv_ad_name);
            holder.adDescription = (TextView) convertView.findViewById(R.id.tv_ad_paper);
            holder.adAction = (Button) convertView.findViewById(R.id.btn_ad_action);
            convertView.setTag(holder);
        } else if (convertView != null && this.mode == ListMode.Normal) {
            holder = (ViewHolder) convertView.getTag();
            // thumbLayout is looked up again on each reuse; the other views come from the stored
            // holder.
            holder.thumbLayout = (RelativeLayout) convertView.findViewById(R.id.rela_thumb);
            holder.thumbImage.setTag(R.id.iv_state_icon, path);
            holder.stateIcon.setTag(R.id.iv_state_icon, path);
            holder.moreMenuLayout.setTag(R.id.rl_more_menu, path);
            holder.moreMenuLayout.setTag(R.id.iv_share, Integer.valueOf(position));
            holder.shareButton.setVisibility(View.VISIBLE);
            holder.shareButton.setTag(R.id.iv_share, path);
            holder.shareButton.setTag(R.id.iv_state_icon, Integer.valueOf(position));
        }

        ShareHolder holder1 = null;
        // The ClientShare branch listens on the whole row rather than on child views;
        // ItemClickListener then finds the path in the ShareHolder tag.
        if (convertView == null && this.mode == ListMode.ClientShare) {
            convertView = this.inflater.inflate(R.layout.share_tutorail_item, (ViewGroup) null);
            holder1 = new ShareHolder();
            convertView.setOnClickListener(new ItemClickListener());
            holder1.thumbImage = (ImageView) convertView.findViewById(R.id.iv_thumb_Content);
            holder1.nameText = (TextView) convertView.findViewById(R.id.sharevideo_name);
            holder1.sizeText = (TextView) convertView.findViewById(R.id.sharevideo_Size);
            holder1.timeText = (TextView) convertView.findViewById(R.id.sharevideo_CreateTime);
            holder1.path = path;
            convertView.setTag(holder1);
        } else if (convertView != null && this.mode == ListMode.ClientShare) {
            holder1 = (ShareHolder) convertView.getTag();
            // Reused rows take the current path here, because the row listener reads it from the
            // holder when tapped.
            holder1.path = path;
        }

        if (this.mode == ListMode.Normal) {
            // Each nested test passes only when adType is missing, differs from its code, or the
            // app is ad-free. So an ad-free app shows every row as a video, and a row with an
            // unknown adType does too.
            if (adType == null || !adType.equals("1") || AppSettings.isAdFree(this.context)) {
                if (adType == null || !adType.equals("5") || AppSettings.isAdFree(this.context)) {
                    if (adType == null || !adType.equals("3") || AppSettings.isAdFree(this.context)) {
                        holder.itemLayout.setVisibility(View.VISIBLE);
                        holder.adFrame.setVisibility(View.GONE);
                    } else {
                        // If no ad can be got, this block is skipped and the slot falls through,
                        // so it is drawn as an ordinary video row.
                        if (this.baiduAd == null) {
                            this.baiduAd = BaiduAdMyVideo.getInstance().getNativeAd();
                        }
                        if (this.baiduAd != null) {
                            this.baiduAd.c();
                            MobclickAgent.onEvent(this.context, "ADS_MY_STUDIO_BAIDU_SHOW", "type: MyStudioVideosAdapter");

                            holder.itemLayout.setVisibility(View.GONE);
                            holder.adFrame.setVisibility(View.VISIBLE);

                            // The cover image is cached in memory and on disk and decoded as
                            // RGB_565, which uses 2 bytes per pixel instead of 4. Exif orientation
                            // is honoured.
                            DisplayImageOptions options =
                                    new DisplayImageOptions.Builder()
                                            .cacheInMemory(true)
                                            .bitmapConfig(Bitmap.Config.RGB_565)
                                            .cacheOnDisk(true)
                                            .considerExifParams(true)
                                            .build();
                            VideoEditorApplication.getImageLoader().displayImage(this.baiduAd.g(), holder.adCover, options);
                            holder.adName.setText(AdUtil.showAdNametitle(this.context, this.baiduAd.e(), "baidu", BaiduAdMyVideo.getInstance().mBaiduID + ""));
                            holder.adDescription.setText(this.baiduAd.f());
                            holder.adAction.setText(this.baiduAd.i());
                            this.baiduAd.a(holder.adFrame);
                            convertView.setTag(holder);
                            // Returning here skips the thumbnail, date and selection-overlay
                            // steps, so ad rows never show the selection overlay.
                            return convertView;
                        }
                    }
                } else {
                    // Same lazy fetch and fall-through as the "3" branch, using the next native ad
                    // from BatMobiMyStudio.
                    if (this.batMobiAd == null) {
                        this.batMobiAd = BatMobiMyStudio.getInstance().getNextNativeAd();
                    }
                    if (this.batMobiAd != null) {
                        MobclickAgent.onEvent(this.context, "ADS_MY_STUDIO_BATMOBI_SHOW", "type: MyStudioVideosAdapter");

                        holder.itemLayout.setVisibility(View.GONE);
                        holder.adFrame.setVisibility(View.VISIBLE);

                        DisplayImageOptions options =
                                new DisplayImageOptions.Builder()
                                        .cacheInMemory(true)
                                        .bitmapConfig(Bitmap.Config.RGB_565)
                                        .cacheOnDisk(true)
                                        .considerExifParams(true)
                                        .build();
                        VideoEditorApplication.getImageLoader().displayImage(this.batMobiAd.getIcon(), holder.adCover, options);
                        holder.adName.setText(AdUtil.showAdNametitle(this.context, this.batMobiAd.getName(), "BM", BatMobiMyStudio.getInstance().mBatMobiID + ""));
                        holder.adDescription.setText(this.batMobiAd.getDescription());
                        // An app type of exactly 2 labels the button "Install"; any other value
                        // gives "Check".
                        holder.adAction.setText(this.batMobiAd.getAppType() == 2 ? "Install" : "Check");
                        // Registers the ad frame with the shared native-ad object held by
                        // BatMobiMyStudio, not with a per-adapter object.
                        BatMobiMyStudio.getInstance().mBatNativeAd.registerView(holder.adFrame, this.batMobiAd);
                        convertView.setTag(holder);
                        return convertView;
                    }
                }
            } else {
                // Code "1" uses the com.facebook.ads NativeAd, fetched once and reused for every
                // "1" row.
                if (this.facebookAd == null) {
                    this.facebookAd = FaceBookNativeAdForMyStudio.getInstace().getNextNativeAd();
                }
                if (this.facebookAd != null) {
                    MobclickAgent.onEvent(this.context, "ADS_MY_STUDIO_FACEBOOK_SHOW", "type: MyStudioVideosAdapter");
                    holder.itemLayout.setVisibility(View.GONE);
                    holder.adFrame.setVisibility(View.VISIBLE);

                    holder.adName.setText(AdUtil.showAdNametitle(this.context, this.facebookAd.getAdTitle(), "facebook", FaceBookNativeAdForMyStudio.getInstace().mPalcementId));
                    holder.adDescription.setText(this.facebookAd.getAdBody());
                    holder.adAction.setText(this.facebookAd.getAdCallToAction());
                    NativeAd.downloadAndDisplayImage(this.facebookAd.getAdIcon(), holder.adCover);
                    // The whole ad frame is registered for interaction, so taps anywhere on it go
                    // to the ad.
                    this.facebookAd.registerViewForInteraction(holder.adFrame);
                    convertView.setTag(holder);
                    return convertView;
                }
            }
            // Reached for plain video rows and for ad slots whose ad could not be got.
            this.imageLoader.loadThumbnail(path, holder.thumbImage, "my_studio_videos");
            // "lastmodified" must hold epoch milliseconds as a decimal string; Long.parseLong
            // throws NumberFormatException on null or other text.
            Date tempDate = new Date(Long.parseLong(modifiedDate));
            holder.timeText.setText(new SimpleDateFormat("MM/dd/yyyy   HH:mm").format(tempDate));
            holder.titleText.setText(name);
        } else if (this.mode == ListMode.ClientShare) {

            // alternate row background
            if (position % 2 != 0) {
                // Rows 1, 3, 5 and so on get this color, and rows 0, 2, 4 get -1, which is opaque
                // white as an ARGB int.
                convertView.setBackgroundColor(-394759);
            } else {
                convertView.setBackgroundColor(-1);
            }
            // Uses the "video" cache key, while Normal rows use "my_studio_videos".
            this.imageLoader.loadThumbnail(path, holder1.thumbImage, "video");
            holder1.nameText.setText(name);
            // "size" is shown exactly as stored, with no formatting here.
            holder1.sizeText.setText(filesize);
            Date tempDate2 = new Date(Long.parseLong(modifiedDate));
            holder1.timeText.setText(new SimpleDateFormat("MM/dd/yyyy   HH:mm").format(tempDate2));
        }

        if (this.mode == ListMode.Normal) {
            // Hidden first because a reused row may still show the overlay from its earlier item.
            // In select mode, "isSelect" must be present, or equals is called on null; only "1"
            // shows the overlay.
            holder.selectBackView.setVisibility(View.GONE);
            if (this.isSelectMode) {
                if (strisSelect.equals("1")) {
                    holder.selectBackView.setVisibility(View.VISIBLE);
                } else {
                    holder.selectBackView.setVisibility(View.GONE);
                }
            }

        }
        return convertView;
    }

    /**
     * Builds a two-item menu anchored on the tapped more-menu layout. Item id 1 deletes and id 2
     * renames, and each reads the row's path and position from the anchor's tags at the moment of
     * the click.
     */
    private void showPopupMenu(final View anchor) {
        // 53 is passed as the popup's gravity.
        this.popupMenu = new PopupMenu(this.context, anchor, 53);
        Menu menu = this.popupMenu.getMenu();
        menu.add(0, 1, 0, this.context.getResources().getString(R.string.delete));
        menu.add(0, 2, 1, this.context.getResources().getString(R.string.rename));
        this.popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case 1:
                        MobclickAgent.onEvent(MyStudioVideosAdapter.this.context, "CLICK_MYSTUDIO_PAGE_MORE_DELETE");
                        // The anchor is cast to RelativeLayout, which holds because only
                        // moreMenuLayout uses this listener.
                        String path = (String) ((RelativeLayout) anchor).getTag(R.id.rl_more_menu);
                        int position = ((Integer) ((RelativeLayout) anchor).getTag(R.id.iv_share)).intValue();
                        MyStudioVideosAdapter.this.confirmDelete(MyStudioVideosAdapter.this.context, position, path, MyStudioVideosAdapter.this);
                        break;
                    case 2:
                        MobclickAgent.onEvent(MyStudioVideosAdapter.this.context, "CLICK_MYSTUDIO_PAGE_MORE_RENAME");
                        String path2 = (String) ((RelativeLayout) anchor).getTag(R.id.rl_more_menu);
                        int position2 = ((Integer) ((RelativeLayout) anchor).getTag(R.id.iv_share)).intValue();
                        MyStudioVideosAdapter.this.showRenameDialog(MyStudioVideosAdapter.this.context, position2, path2, MyStudioVideosAdapter.this);
                        break;
                }
                // Returning false reports the click as not consumed.
                return false;
            }
        });
        this.popupMenu.show();
    }

    /**
     * The file is deleted only after the user confirms. The list position was captured when the
     * menu opened, so it must still match the row.
     */
    public void confirmDelete(final Context con, final int position, final String path, MyStudioVideosAdapter adapter) {
        DialogUtils.showMessageDialog(con, con.getString(R.string.sure_delete), con.getString(R.string.sure_delete_file), false, new OnClickListener() {
            public void onClick(View v) {
                // Deletes the file, drops the row and redraws, creates a MediaScanner for the old
                // path, then sets the static MainActivity fields that this adapter shares with
                // MainActivity.
                FileUtil.deleteFile(path);
                adapter.removeItem(position);
                new MediaScanner(con, new File(path));
                MainActivity.ready = true;
                MainActivity.pendingText = "";
            }
        });
    }

    /**
     * Shows an edit dialog; the OK button does the rename. The new name is typed without an
     * extension, and the old file's extension is kept.
     */
    public void showRenameDialog(final Context con, final int position, final String path, final MyStudioVideosAdapter adapter) {
        final Dialog dialog = DialogUtils.showEditDialog(con, con.getString(R.string.rename_dialog_title), null, null, null);
        final EditText input = (EditText) dialog.findViewById(R.id.dialog_edit);
        ((Button) dialog.findViewById(R.id.bt_dialog_ok)).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                String name = input.getText().toString();
                if (!TextUtils.isEmpty(name)) {
                    String extension = FileUtil.getFileExtension(path);
                    String parent = FileUtil.getParentPath(path);
                    // For example, path "/a/b/clip.mp4" with input "trip" gives "/a/b/trip.mp4",
                    // and "trip" is stored as the row's name.
                    String newPath = parent + File.separator + name + "." + extension;
                    FileUtil.renameFile(path, newPath);
                    adapter.updateItem(position, name, newPath);
                    // A MediaScanner is created for both the old path and the new one.
                    new MediaScanner(con, new File(path));
                    new MediaScanner(con, new File(newPath));
                    MainActivity.ready = true;
                    MainActivity.pendingText = "";
                } else {
                    // Empty input changes nothing and shows a toast; the dialog is still dismissed
                    // below.
                    TimedToast.showText(MyStudioVideosAdapter.this.context.getResources().getString(R.string.rename_no_text));
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Chosen once at construction and never changed, so getView, the holders and ItemClickListener
     * all branch on the same value.
     */
    public enum ListMode {
        ClientShare,
        Normal
    }

    class ShareButtonClickListener implements OnClickListener {
        ShareButtonClickListener() {
        }

        /**
         * The path and position come from the share button's tags, which getView refreshes each
         * time a row is bound.
         */
        public void onClick(View v) {
            MobclickAgent.onEvent(MyStudioVideosAdapter.this.context, "CLICK_MYSTUDIO_PAGE_SHARE_BUTTON");
            String path = (String) ((ImageView) v).getTag(R.id.iv_share);
            int index = ((Integer) ((ImageView) v).getTag(R.id.iv_state_icon)).intValue();
            Intent intent = new Intent();
            intent.setClass(MyStudioVideosAdapter.this.context, ShareActivity.class);
            intent.putExtra("tag", 4);
            intent.putExtra("path", path);
            intent.putExtra("exporttype", "3");
            intent.putExtra("path", path);
            intent.putExtra("position", index);
            intent.putExtra("enableads", false);
            intent.putExtra("export2share", false);
            // The static share state in VideoEditorApplication is reset to 0 before ShareActivity
            // starts.
            VideoEditorApplication.shareState = 0;
            MyStudioVideosAdapter.this.context.startActivity(intent);
        }
    }

    /**
     * Attached only to moreMenuLayout, whose tags showPopupMenu reads.
     */
    class MoreButtonClickListener implements OnClickListener {
        MoreButtonClickListener() {
        }

        public void onClick(View v) {
            MobclickAgent.onEvent(MyStudioVideosAdapter.this.context, "CLICK_MYSTUDIO_PAGE_MORE_BUTTON");
            MyStudioVideosAdapter.this.showPopupMenu(v);
        }
    }

    /**
     * Tag of a ClientShare row. path is rewritten on each bind so that a tap returns the file now
     * shown.
     */
    class ShareHolder {
        public ImageView thumbImage;
        public TextView nameText;
        public TextView sizeText;
        public TextView timeText;
        public String path;

        ShareHolder() {
        }
    }

    /**
     * One listener class used for both modes. In Normal mode it is on thumbImage and stateIcon; in
     * ClientShare mode it is on the whole row.
     */
    class ItemClickListener implements OnClickListener {
        ItemClickListener() {
        }

        public void onClick(View view) {
            if (MyStudioVideosAdapter.this.mode == ListMode.Normal) {
                // Only ImageView sources act in Normal mode; both views wired here are ImageViews.
                if (view instanceof ImageView) {
                    // MediaPin's player is released on a separate thread, so the click does not
                    // wait for it before the viewer starts.
                    new Thread(new Runnable() {
                        public void run() {
                            MediaPin.releaseMediaPlayer();
                        }
                    }).start();
                    String path = (String) ((ImageView) view).getTag(R.id.iv_state_icon);
                    Intent intent = new Intent("android.intent.action.VIEW");
                    String type = "video/*";
                    if (Tools.getMediaType(path) != 0) {
                        type = "audio/*";
                    }
                    intent.setDataAndType(Uri.parse("file://" + path), type);
                    MyStudioVideosAdapter.this.context.startActivity(intent);
                }
            } else if (MyStudioVideosAdapter.this.mode == ListMode.ClientShare) {
                // The caller receives RESULT_OK (-1) with the file URI as data and a "results"
                // extra, and this Activity then finishes.
                Bundle bundle = new Bundle();
                bundle.putString("results", "Thanks Thanks");
                Intent intent = new Intent();
                intent.putExtras(bundle);
                // view is the row itself here, so its tag is the ShareHolder set in getView.
                intent.setData(Uri.parse("file://" + ((ShareHolder) view.getTag()).path));
                ((Activity) MyStudioVideosAdapter.this.context).setResult(-1, intent);
                ((Activity) MyStudioVideosAdapter.this.context).finish();
            }
        }
    }

    /**
     * Tag of a Normal row. It holds both the video views and the ad views, because a reused row
     * may switch between the two kinds.
     */
    class ViewHolder {
        public RelativeLayout thumbLayout;
        public ImageView thumbImage;
        public ImageView stateIcon;
        public RelativeLayout moreMenuLayout;
        public ImageView shareButton;
        public TextView titleText;
        public TextView timeText;
        public LinearLayout selectBackView;
        public RelativeLayout itemLayout;
        /**
         * adFrame and itemLayout are toggled as a pair, so a row shows either the ad or the video
         * entry.
         */
        public FrameLayout adFrame;
        public RelativeLayout adLayout;
        public ImageView adCover;
        public TextView adName;
        public TextView adDescription;
        public Button adAction;

        ViewHolder() {
        }
    }
}

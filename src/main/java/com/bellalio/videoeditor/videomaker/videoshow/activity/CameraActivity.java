/*
 * Runs a camera screen that records video clips or takes photos, shows them through a
 * PreviewPlayer with a chosen filter, and passes the collected files either back to the caller or
 * on to EditorActivity. onWindowFocusChanged builds the player and starts a thread that waits for
 * the static surfaceReady flag, set through setSurfaceTexture, before calling the synchronized
 * openCamera, which sets up sizes, orientation, flash, scene and focus. The shutter button calls
 * startOrStopRecording for video or takePicture with jpegCallback for photos, and each saved file
 * is appended to three index-aligned lists of paths, filter indexes and sounds. A bound
 * CaptureAudioService plays a selected sound alongside recording, coordinated through static flags
 * on that service. The flags cameraReady, switching, recording and released gate camera access
 * across the main thread and worker threads, and handleStopResume releases the camera, player,
 * battery receiver and wake lock on stop.
 */
package com.bellalio.videoeditor.videomaker.videoshow.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.support.v4.app.ActivityCompat;
import android.view.Display;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.ClipManager;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.adapter.CaptureClipAdapter;
import com.bellalio.videoeditor.videomaker.videoshow.adapter.CaptureDpiAdapter;
import com.bellalio.videoeditor.videomaker.videoshow.adapter.CaptureFilterAdapter;
import com.bellalio.videoeditor.videomaker.videoshow.entity.FilterEntity;
import com.bellalio.videoeditor.videomaker.videoshow.entity.MaterialItem;
import com.bellalio.videoeditor.videomaker.videoshow.filter.EffectConfig;
import com.bellalio.videoeditor.videomaker.videoshow.filter.FileManager;
import com.bellalio.videoeditor.videomaker.videoshow.media.BitmapRotator;
import com.bellalio.videoeditor.videomaker.videoshow.control.MediaScanner;
import com.bellalio.videoeditor.videomaker.videoshow.service.CaptureAudioService;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TimedToast;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TipPopup;
import com.bellalio.videoeditor.videomaker.videoshow.tool.SettingsUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.ScreenOrientation;
import com.bellalio.videoeditor.videomaker.videoshow.util.PermissionUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.SizeHolder;
import com.bellalio.videoeditor.videomaker.videoshow.util.FileUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.OrientationDetector;
import com.bellalio.videoeditor.videomaker.videoshow.util.CameraSizeComparator;
import com.bellalio.videoeditor.videomaker.videoshow.util.CameraUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.DeviceInfo;
import com.bellalio.videoeditor.videomaker.videoshow.util.MathUtil;
import com.bellalio.videoeditor.videomaker.videoshow.view.HorizontalListView;
import com.bellalio.videoeditor.videomaker.videoshow.view.RotateImageView;
import com.bellalio.videoeditor.videomaker.videoshow.view.RotateViewGroup;
import com.xvideostudio.videoeditor.activity.Tools;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import hl.productor.player.PreviewPlayer;
import org.stagex.danmaku.helper.SystemUtility;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SoundEntity;

/**
 * Implements OnGestureListener so the GestureDetector built in onCreate can report gestures back
 * here, and OnClickListener so a single onClick switch handles every toolbar button together with
 * its larger parent container.
 */
@SuppressLint({ "ResourceAsColor" })
public class CameraActivity extends BaseActivity implements OnGestureListener, OnClickListener
{
    // Shared by all instances: setSurfaceTexture stores the texture here, and the threads that
    // open the camera pass this field to openCamera as the preview target.
    public static SurfaceTexture surfaceTexture = null;

    // Set by openCamera from the chosen preview size after it is clipped to the screen, stored as
    // (height, width) so that it matches the portrait layout rather than the camera's landscape
    // frame.
    public static SizeHolder previewSize = null;

    // Static readiness flag: setSurfaceTexture sets it, while resetState and handleStopResume
    // clear it. The focus-change thread polls it every 100 ms before opening the camera, and the
    // camera-switch thread opens the camera only if it is set.
    public static boolean surfaceReady = false;

    // Created on the first recording start and reset on later starts. The stop path releases it
    // and sets it to null, and the audio-sync thread compares its own captured reference with this
    // field to notice that a stop or a newer recorder has replaced it.
    private MediaRecorder            mediaRecorder = null;

    private RelativeLayout           glViewContainer;

    // Built in onWindowFocusChanged while viewsPending is set. Its view is added to
    // glViewContainer, and it is released both in onBackPressed and on stop.
    private PreviewPlayer            playerView    = null;

    // Receives mediaDatabase and rebuilds its timeline whenever the filter list changes; a new one
    // is created each time a new player is built.
    private ClipManager              playerController     = null;

    // Replaced on every gain of window focus by a fresh database that holds the placeholder clip,
    // and on the OK path by one that holds the captured clips. The mute flow of the music screen
    // can also hand back a replacement.
    private MediaDatabase            mediaDatabase = null;

    private GestureDetector          gestureDetector;

    // Holds a camera only between a successful CameraUtil.openCamera and a release in openCamera,
    // the switch handler, onBackPressed or handleStopResume. It is null at every other time.
    private Camera                   camera        = null;

    // Filled by openCamera from the supported video sizes, or from the preview sizes when none are
    // reported, then sorted and passed through removeBadSize. It stays empty until a camera has
    // been opened, so the DPI list built in findViews starts out empty.
    public List<Size>                videoSizes    = new ArrayList<>();

    // Supported picture sizes, filled and sorted by openCamera. buildPhotoDpiOptions reduces them
    // to the photo DPI choices.
    public List<Size>                pictureSizes  = new ArrayList<>();

    // Size given to MediaRecorder.setVideoSize at each start. openCamera first sets it to DPI
    // entry 0 and then to the saved primary resolution, and a tap on the DPI list overrides it in
    // video mode.
    public SizeHolder                videoSize;

    // Photo capture size. openCamera sets it the same way as the video size, and the DPI list
    // applies it to the camera at once through setPictureSize when photo mode is active.
    public SizeHolder                photoSize;

    // 当前相机支持的闪光灯模式
    List<String>                     flashModes;

    private final int                timerStepMillis = 100;

    public final int                 visibleItemsA = 3;

    public final int                 visibleItemsB = 3;

    // Camera id passed to CameraUtil.openCamera, CamcorderProfile.get and Camera.getCameraInfo.
    // resetState sets it to the back camera id, and the switch handler alternates it between 0 and
    // 1.
    private int                      cameraIndex   = 0;

    // Milliseconds shown in durationText. The timer adds 100 per tick and never zeroes it when a
    // recording starts, so the label shows a running total across clips; clip removal and the OK
    // path recompute that total from the clip durations.
    private int                      recordedMillis;

    // True once openCamera has finished setting up, or after its setup failed. While it is true,
    // openCamera does not reopen the camera and returns false, and the switch handler releases the
    // camera only when it is true.
    public boolean                   cameraReady   = false;

    // Set true at the end of a successful start and false on stop. openCamera refuses to run while
    // it is true, and recordTimer keeps rescheduling itself only while it is true.
    private boolean                  recording     = false;

    // Set before takePicture and cleared at the end of jpegCallback, so a second shutter tap
    // during a capture is ignored.
    private boolean                  photoCapturing = false;

    // Guards openCamera against reentry. openCamera sets it while it is setting up, and the switch
    // handler sets it until its worker thread clears it, so any openCamera call in that window
    // returns false.
    private boolean                  switching     = false;

    final String                     logTag        = "CameraActivity";

    // Directory in which File.createTempFile places the recording while it is in progress;
    // initCaptureState sets it from FileManager.getCameraDirPath.
    private File                     outputDir;

    // Filter index saved with each captured file. It changes only through setClipFilter, so a tap
    // on the filter list updates it only when mediaDatabase holds at least one clip.
    private int                      currentFilterIndex = 0;

    // Recording in progress; saveRecordedFile renames it to its final timestamped name.
    private File                     tempVideoFile;

    // Set by onBackPressed under the activity lock, so that later openCamera calls from worker
    // threads return at once. onResume clears it.
    private boolean                  released      = false;

    // Feeds orientationCallback. It is enabled in onResume and disabled in onPause.
    private OrientationDetector      orientationListener;

    //捕捉
    private ArrayList<String>        capturedFiles     = new ArrayList<>();

    // Filter index for each entry of capturedFiles at the same position.
    private ArrayList<Integer>       capturedFilters   = new ArrayList<>();

    // Sound for each entry of capturedFiles. It is null for photos and for clips recorded without
    // a selected sound.
    private List<SoundEntity>        capturedSounds    = new ArrayList<>();

    // True when the player view must be rebuilt and the camera reopened on the next gain of window
    // focus. findViews sets it the first time, and handleStopResume sets it on every stop.
    private boolean                  viewsPending      = false;

    // Result of getCameraDisplayAngles for the current recording. Index 0 is the snapped capture
    // angle; index 1 is the front camera's sum taken before the 360-minus step, or 0 for the back
    // camera.
    private int[]                    videoAngles = new int[0];
    //--------------------------------------------------------------------------------------------------
    private boolean                  hasFlash          = false;

    // Whether setFlashLight last left a light-emitting mode on. The flash button asks for its
    // negation, and the battery receiver turns the light off when it is true and the charge is
    // low.
    private boolean                  flashOn           = false;

    // True from the start of updateFlashMode until its one-second follow-up task runs. During that
    // time, further flash requests return flashModeIniting without touching the camera.
    private boolean                  flashBusy         = false;

    // Marker string that setFlashLight returns when the camera has flash modes but none of torch,
    // on or red-eye; onClick compares against it to choose a toast.
    private String                   flashModeNone     = "FLASH_MODE_NONE";

    // Marker string that updateFlashMode returns while flashBusy is set; onClick shows a "still
    // initialising" toast for it.
    private String                   flashModeIniting  = "FLASH_MODE_INITTING";

    // Device rotation snapped by orientationCallback to 0, 90, 180 or 270. It is -1 until the
    // first callback, and getCameraDisplayAngles uses it as the device angle.
    private int                      orientation       = -1;
    //-----------------------------------------------------------------------

    private ScreenOrientation        screenOrientation = ScreenOrientation.PORTRAIT;

    // Action of the launching intent. When it is null the OK button returns the capture lists as a
    // result; otherwise it builds a MediaDatabase and opens EditorActivity.
    private String                   action;

    // Percent charge at or below which isBatteryLow reports low battery and the battery receiver
    // switches the flash off.
    private final int                lowBatteryLevel = 15;

    // Screen size read once in onCreate. minSide and maxSide size the player view and choose the
    // preview size; screenWidth places the capture-mode strip.
    private int                      screenWidth, screenHeight, minSide, maxSide;

    // Held from handleStopResume(false) on resume until the stop branch releases it, so the screen
    // stays bright while the camera is in use.
    private WakeLock                 wakeLock = null;

    // True for video capture and false for photo capture. It chooses which DPI list is shown, what
    // a DPI tap changes, and whether the shutter records or takes a picture.
    private boolean                  videoMode = true;

    // One-second lockout after each UI rotation, so that a device held near a 45-degree boundary
    // does not make the controls rotate back and forth.
    private boolean                  orientationChanging = false;

    // Analytics counters sent on OK: saveRecordedFile counts saved clips here, clips with a filter
    // index above 0 in filterCount, and clips with a sound in musicCount. Photos are not counted.
    private int                      videoCount    = 0;

    private int                      filterCount    = 0;

    private int                      musicCount     = 0;

    // Sound returned by the music screen. It is passed to the audio service and stored with every
    // clip recorded while it is set.
    private SoundEntity              selectedSound;

    // Bound service that plays selectedSound. It is null until onServiceConnected runs and is
    // nulled again on disconnect and unbind.
    private CaptureAudioService      audioService;

    // Links the activity to CaptureAudioService. Together with startAudioRecord and the recorder
    // thread in startOrStopRecording, it makes recording wait until the sound is ready to play.
    private ServiceConnection        audioConnection = new ServiceConnection()
                                                     {
                                                         public void onServiceDisconnected(
                                                                 ComponentName name)
                                                         {
                                                             LogUtil2.logInfo(logTag,
                                                                     "onServiceDisconnected=============断开绑定============");
                                                             // Clearing the reference makes the next
                                                             // startAudioRecord bind again instead of calling a
                                                             // service that is gone.
                                                             audioService = null;
                                                         }

                                                         public void onServiceConnected(
                                                                 ComponentName name,
                                                                 IBinder service)
                                                         {
                                                             LogUtil2.logInfo(logTag,
                                                                     "onServiceConnected =============绑定成功============");
                                                             audioService = ((CaptureAudioService.AudioBinder) service)
                                                                     .getService();
                                                             // Raises the static flag that the recorder thread in
                                                             // startOrStopRecording polls. The service has to
                                                             // raise audioPrepared as well before recording
                                                             // begins.
                                                             CaptureAudioService.serviceBound = true;

                                                             if (audioService != null)
                                                             {
                                                                 audioService
                                                                         .setSoundEntity(selectedSound);
                                                                 // Binding finishes on the main thread after
                                                                 // startOrStopRecording has returned and set
                                                                 // recording, so a bind started for a recording
                                                                 // prepares playback here, and the waiting recorder
                                                                 // thread can then see both flags.
                                                                 if (recording)
                                                                 {
                                                                     //播放声音
                                                                     audioService
                                                                             .preparePlay();
                                                                 }
                                                             }
                                                         }
                                                     };

    //----------------------------------------------------------------------------------------------
    // 录制画面模式
    private LinearLayout                captureModeLayout;

    private Button                       videoModeButton; //录制视频

    private Button                       photoModeButton; //拍照

    //----------------------------------------------------------------------------------------------
    private RotateViewGroup             recRotateLayout;

    //录制标识
    private ImageView                   recMarker;

    //录制时长布局
    private LinearLayout                recDurationLayout;

    private TextView                    durationText;

    private TextView                    zoomText;

    private LinearLayout                zoomLayout;

    //分辨率面板按钮
    private RotateImageView             moreButton;

    //滤镜按钮
    private RotateImageView             filterButton;

    //音乐按钮
    private RotateImageView             musicButton;

    //剪辑按钮
    private RotateImageView             clipButton;

    //闪光灯按钮
    private RotateImageView             flashlightButton;

    //切换镜头
    private RotateImageView             switchButton;

    //返回按钮
    private RotateImageView             backArrow;

    //根布局
    private View                       rootView;

    //录制启动按钮
    private RotateImageView             toggleButton;

    private TextView                    countTips;

    private TextView                    noPhotoTip;

    //保存使用按钮
    private RotateImageView             okButton;

    //修改DPI布局
    private RelativeLayout              dpiFloatLayout;

    //DPI面板
    private LinearLayout                dpiLayout;

    //列表
    private ListView                    dpiListView;

    // Shows the "W×H" labels of the current mode. setPaths receives the label list, 0 for video or
    // 1 for photo, and the camera index.
    private CaptureDpiAdapter          dpiAdapter;

    // Bottom popup that holds the filter list and the captured-clip list. initToolbox creates it
    // only once, and showToolboxTab chooses which list is visible.
    private PopupWindow                 toolboxPopup;

    private HorizontalListView          fxList, clipList;

    private CaptureClipAdapter         capturedAdapter;

    private LinearLayout                bottomLayout, navigationLayout;

    // Rotated with the bottom controls in applyOrientation. It takes the same enable flag that the
    // filter, music and OK buttons get.
    private RotateViewGroup             clipRotateLayout;

    final int defaultSelection = 1;

    // Sizes behind the video DPI labels, rebuilt by buildVideoDpiOptions. openCamera uses entry 0
    // as the default video size.
    List<Size>                          dpiPreviewSizes = new ArrayList<>();

    // Sizes behind the photo DPI labels, rebuilt by buildPhotoDpiOptions. openCamera uses entry 0
    // as the default photo size.
    List<Size>                          dpiPictureSizes = new ArrayList<>();

    // 拍照系列回调------------------------------------------------------------------

    ShutterCallback shutterCallback = new ShutterCallback()
                                                {
                                                    // Passed to takePicture only to log the shutter
                                                    // moment.
                                                    @Override
                                                    public void onShutter()
                                                    {
                                                        LogUtil2.logInfo(
                                                                logTag,
                                                                "myShutterCallback:onShutter...");
                                                    }
                                                };

    // Raw-data callback given to takePicture; it only logs.
    PictureCallback rawCallback = new PictureCallback()
                                         {

                                             @Override
                                             public void onPictureTaken(byte[] data,
                                                     Camera camera)
                                             {
                                                 LogUtil2.logInfo(logTag,
                                                         "myRawCallback:onPictureTaken...");

                                             }
                                         };

    // Saves each JPEG from a shutter tap in photo mode and appends it to the capture lists, then
    // restarts the preview and clears photoCapturing so that the next tap can take another
    // picture.
    PictureCallback jpegCallback = new PictureCallback()
                                            {

                                                @Override
                                                public void onPictureTaken(
                                                        final byte[] data,
                                                        Camera camera)
                                                {
                                                    LogUtil2.logInfo(logTag,
                                                            "myJpegCallback:onPictureTaken...");

                                                    Thread thread = new Thread(
                                                            new Runnable()
                                                            {
                                                                @Override
                                                                public void run()
                                                                {
                                                                }
                                                            });

                                                    Bitmap bm = null;
                                                    // A null buffer skips both the decode and the
                                                    // stopPreview call, but the preview is still
                                                    // restarted at the end.
                                                    if (data != null)
                                                    {
                                                        bm = BitmapFactory
                                                                .decodeByteArray(
                                                                        data,
                                                                        0,
                                                                        data.length);
                                                        // The preview stays stopped, showing the captured
                                                        // frame, while the bitmap is written, and it is
                                                        // restarted below whether or not the save works.
                                                        camera.stopPreview();
                                                    }
                                                    if (bm != null)
                                                    {
                                                        //保存图片
                                                        String outputDir = FileManager.getCameraDirPath();
                                                        File output = new File(outputDir);
                                                        if (!output
                                                                .exists())
                                                        {
                                                            output.mkdirs();
                                                        }
                                                        // The timestamp goes down to milliseconds, so two
                                                        // shots taken within the same second still get
                                                        // different file names.
                                                        String fileName = outputDir
                                                                + "VideoShow_"
                                                                + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date())
                                                                + ".jpg";
                                                        FileUtil.saveBitmap(bm,
                                                                fileName,
                                                                100);

                                                        // The photo is listed only if the file exists on
                                                        // disk and its path is not yet in the list. A null
                                                        // sound keeps capturedSounds aligned with
                                                        // capturedFiles, because photos carry no audio.
                                                        if (FileUtil
                                                                .fileExists(fileName))
                                                        {
                                                            if (!capturedFiles
                                                                    .contains(fileName))
                                                            {
                                                                capturedFiles.add(fileName);
                                                                capturedFilters
                                                                        .add(new Integer(currentFilterIndex));
                                                                capturedSounds
                                                                        .add(null);
                                                                countTips.setText("" + capturedFiles.size());
                                                                // At least one capture now exists, so the OK button
                                                                // can hand the list on.
                                                                okButton.setEnabled(true);
                                                            }
                                                        }
                                                    }
                                                    // Runs even when decoding failed, so the preview is
                                                    // never left stopped by this callback.
                                                    camera.startPreview();
                                                    photoCapturing = false;
                                                }
                                            };
    final int                              initialState      = 0;

    // Postview callback that decodes the image data, restarts the preview and marks the camera
    // ready.
    private PictureCallback                postviewCallback   = new PictureCallback()
                                                                    {
                                                                        @Override
                                                                        public void onPictureTaken(
                                                                                byte[] data,
                                                                                Camera camera)
                                                                        {
                                                                            BitmapFactory
                                                                                    .decodeByteArray(
                                                                                            data,
                                                                                            0,
                                                                                            data.length);
                                                                            camera.stopPreview();
                                                                            camera.startPreview();
                                                                            cameraReady = true;
                                                                        }

                                                                    };

    // Focus
    private PointF                     touchDownPoint                  = new PointF();

    // Shared callback that does nothing. autoFocusAt and applyFocusMode only start a focus cycle
    // and ignore whether it succeeds.
    private static AutoFocusCallback   autoFocusCallback               = new AutoFocusCallback()
                                                                       {
                                                                           @Override
                                                                           public void onAutoFocus(
                                                                                   boolean success,
                                                                                   Camera camera)
                                                                           {
                                                                           }
                                                                       };

    // Gesture
    private int                        touchMode                       = 0;

    // Finger spacing at the last applied zoom step. It is measured when the second pointer goes
    // down and updated after each zoom in ACTION_MOVE, so small movements add up until they cross
    // a threshold.
    private float                      pinchSpacing                     = 1.0f;

    // Latch that allows fine zoom steps once the pinch gap has first reached zoomStep. It is
    // cleared on down, on up and on pointer changes.
    private boolean                    zoomTriggered     = false;

    // Coarse pinch threshold: a thirtieth of the screen width, read when the activity object is
    // constructed. For a 1080-pixel width it is 36 pixels.
    private final int                  zoomStep                        = VideoEditorApplication.getScreenWidth(this, true) / 30;

    // Fine pinch step: a sixtieth of the screen width, for example 18 pixels for a width of 1080.
    // Each full step of finger movement moves the zoom index once.
    private final int                  zoomStepFine                    = VideoEditorApplication.getScreenWidth(this, true) / 60;

    // Maps raw device rotation to one of three UI orientations and rotates the on-screen controls.
    // A rotation upside down counts as portrait.
    OrientationDetector.OrientationListener orientationCallback = new OrientationDetector.OrientationListener()
                                                           {
                                                               @Override
                                                               public void onOrientationChanged2(
                                                                       int orientation)
                                                               {
                                                                   LogUtil2.logInfo(
                                                                           logTag,
                                                                           "onOrientationChanged-1:"
                                                                                   + orientation);
                                                                   // Rounds to the nearest right angle and wraps 360 to
                                                                   // 0, for example 100 gives 145 / 90 = 1, so 90; 320
                                                                   // gives 365 / 90 = 4, so 360 % 360 = 0; -1 gives 44
                                                                   // / 90 = 0.
                                                                   CameraActivity.this.orientation = 
                                                                           ((orientation+45)/90 * 90) % 360;
                                                                   LogUtil2.logInfo(
                                                                           logTag,
                                                                           "onOrientationChanged-2:"
                                                                                   + CameraActivity.this.orientation);

                                                                   ScreenOrientation tmpOrientation = ScreenOrientation.PORTRAIT;
                                                                   // Device rotation 90 is shown as reverse landscape
                                                                   // and 270 as landscape; 0 and 180 both keep
                                                                   // portrait.
                                                                   switch (CameraActivity.this.orientation)
                                                                   {
                                                                       case 90:
                                                                           tmpOrientation = ScreenOrientation.LANDSCAPE_REVERSE;
                                                                           break;
                                                                       case 270:
                                                                           tmpOrientation = ScreenOrientation.LANDSCAPE;
                                                                           break;
                                                                       case 0:
                                                                       case 180:
                                                                       case 360:
                                                                           tmpOrientation = ScreenOrientation.PORTRAIT;
                                                                           break;
                                                                       default:
                                                                           tmpOrientation = ScreenOrientation.PORTRAIT;
                                                                           break;
                                                                   }

                                                                   if (screenOrientation != tmpOrientation)
                                                                   {
                                                                       // During the one-second lockout, changes are dropped
                                                                       // rather than queued, so the UI follows the next
                                                                       // callback after the lockout ends.
                                                                       if (!orientationChanging)
                                                                       {

                                                                           // The angle comes from the orientation being left,
                                                                           // before screenOrientation is updated: 270 when
                                                                           // leaving landscape, 90 when leaving reverse
                                                                           // landscape, 0 when leaving portrait. The filter and
                                                                           // clip adapters receive it.
                                                                           int angle = 0;
                                                                           switch (screenOrientation)
                                                                           {
                                                                               case PORTRAIT:
                                                                                   break;
                                                                               case LANDSCAPE:
                                                                                   angle = 270;
                                                                                   break;
                                                                               case LANDSCAPE_REVERSE:
                                                                                   angle = 90;
                                                                                   break;
                                                                           }

                                                                           screenOrientation = tmpOrientation;
                                                                           orientationChanging = true;
                                                                           applyOrientation(screenOrientation, angle);
                                                                           // Clears the lockout one second after the rotation
                                                                           // starts.
                                                                           uiHandler.postDelayed(
                                                                                   new Runnable()
                                                                                   {
                                                                                       @Override
                                                                                       public void run()
                                                                                       {
                                                                                           orientationChanging = false;
                                                                                       }
                                                                                   }, 1000);
                                                                       }
                                                                   }
                                                               }
                                                           };

    // Drawable id chosen by updateFlashMode and read later by the runnables it posts, so the icon
    // matches the last flash mode that was read.
    int                                flashIconRes      = 0;

    // Zoom ratios in hundredths, for example 100 for 1x. stepZoom fetches them on first use and
    // keeps them while they are non-null.
    List<Integer>                      zoomRatios        = null;

    // Position in zoomRatios that applyZoom sends to the camera. stepZoom keeps it within 0 and
    // size minus 1.
    int                                zoomIndex         = 0;

    // Rounded ratio at zoomIndex, used by stepZoom to skip neighbouring entries that round to the
    // same value.
    float                              zoomValue         = 1.0f;

    private final int                  modeBack          = 0;

    private final int                  modeFront         = 1;

    // Main-thread handler. Message 0 hides the zoom label; applyZoom sends it 2500 ms after each
    // zoom and first cancels any earlier one. It also runs the work that worker threads post, and
    // the player and ClipManager are built with it.
    Handler                            uiHandler         = new Handler()
                                                    {
                                                        @Override
                                                        public void handleMessage(
                                                                Message msg)
                                                        {
                                                            switch (msg.what)
                                                            {
                                                                case 0:
                                                                    if (zoomLayout != null
                                                                            && zoomLayout
                                                                                    .getVisibility() == View.VISIBLE)
                                                                    {
                                                                        zoomLayout
                                                                                .setVisibility(View.INVISIBLE);
                                                                    }
                                                                    break;
                                                                default:
                                                                    break;
                                                            }
                                                        }
                                                    };
    // Message 1 runs recordTimer again. recordTimer sends that message to itself every 100 ms
    // while recording.
    Handler recordHandler = new Handler()
            {
                @Override
                public void handleMessage(Message msg)
                {
                    switch (msg.what)
                    {
                        case 1:
                            post(recordTimer);
                            break;
                        default:
                            break;
                    }
                }
            };


    // Starts at 0, so the first timer tick of a session always checks free space.
    private long                       lastSpaceCheckTime  = 0;

    /**
     * 计时器
     */
    private Runnable                   recordTimer         = new Runnable()
                                                           {
                                                               @Override
                                                               public void run()
                                                               {
                                                                   // The first tick runs 1000 ms after a start. Once
                                                                   // recording is false the tick neither reschedules
                                                                   // nor counts, which ends the loop.
                                                                   if (recording)
                                                                   {
                                                                       // The next tick is scheduled before the work, so a
                                                                       // slow storage query does not delay the following
                                                                       // tick beyond its 100 ms.
                                                                       recordHandler
                                                                               .sendEmptyMessageDelayed(1,
                                                                                       100);
                                                                       // Adds a fixed 100 ms per tick instead of measuring
                                                                       // elapsed time, so the label follows the tick count.
                                                                       recordedMillis += 100;
                                                                       durationText
                                                                               .setText(SystemUtility
                                                                                       .getTimeMinSecFormt(recordedMillis));
                                                        
                                                                       //每两秒钟检查一次剩余空间，如果不够就停止录制
                                                                       if (System.currentTimeMillis()
                                                                               - lastSpaceCheckTime > 2000)
                                                                       {
                                                                        //判断磁盘剩余空间
                                                                           double filesize = FileUtil
                                                                                   .getAvailableMb(Tools.getStoragePath(VideoEditorApplication
                                                                                           .isUsingSecondSd() ? 2 : 1));
                                                                           // Checked at most once every two seconds: under 10
                                                                           // MB free, recording is stopped and a toast follows
                                                                           // 2500 ms later, after the stop path's own toasts
                                                                           // have had time to show.
                                                                           if (filesize < 10.0)
                                                                           {
                                                                               //停止录制
                                                                               startOrStopRecording(false);
                                                                               uiHandler
                                                                                       .postDelayed(
                                                                                               new Runnable()
                                                                                               {
                                                                                                   @Override
                                                                                                   public void run()
                                                                                                   {
                                                                                                       TimedToast
                                                                                                               .showResourceText(R.string.camera_freememory_space_no_shooting_tip);
                                                                                                   }
                                                                                               },
                                                                                               2500);
                                                                           }
                                                                           // Only updated when a check actually ran, so the
                                                                           // next check comes two seconds after this one.
                                                                           lastSpaceCheckTime = System
                                                                                   .currentTimeMillis();
                                                                       }
                                                                   }
                                                               }
                                                           };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Sets up views, listeners and capture state but does not open the camera; that waits for
        // the first gain of window focus, when the player and its texture exist.
        LogUtil2.logInfo(logTag, "onCreate begin");
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        action = intent.getAction();
        orientationListener = new OrientationDetector(CameraActivity.this,
                orientationCallback);

        // Uses the deprecated Display width and height. On a 1080x1920 portrait screen, minSide is
        // 1080 and maxSide is 1920.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        minSide = Math.min(screenHeight, screenWidth);
        maxSide = Math.max(screenHeight, screenWidth);

        LayoutInflater inflater = LayoutInflater.from(this);
        rootView = inflater.inflate(R.layout.activity_camera, null);
        setContentView(rootView);
        gestureDetector = new GestureDetector(this, this);
        // Order matters: bindListeners and initCaptureState use views that findViews looks up, and
        // initToolbox creates capturedAdapter, which setRecordingMode reads later.
        findViews();
        bindListeners();
        initCaptureState();
        initToolbox();
    }

    /*
     * 显示或隐藏分辨率面板
     * 
     * @param show 显示面板
     */
    private void animateCapture(final boolean show)
    {
        // Shows or hides the DPI panel with a 200 ms fade and scale about its centre. The selected
        // state of moreButton records whether the panel is open, and onClick toggles on it.
        float fromA = 0;
        float toA = 1;
        float fromXScale = 0;
        float toXScale = 1;
        float fromYScale = 0;
        float toYScale = 1;
        float px = 0.5f;
        float py = 0.5f;
        // Hiding fades from 1 to 0 while shrinking to 0.8; showing fades in while growing from 0.8
        // to 1.
        if (show == false)
        {
            fromA = 1;
            toA = 0;
            fromXScale = 1;
            toXScale = 0.8f;
            fromYScale = 1;
            toYScale = 0.8f;
        }
        else
        {
            fromA = 0;
            toA = 1;
            fromXScale = 0.8f;
            toXScale = 1;
            fromYScale = 0.8f;
            toYScale = 1;
        }
        AnimationSet capAni = new AnimationSet(true);
        AlphaAnimation aAni = new AlphaAnimation(fromA, toA);

        ScaleAnimation sAni = new ScaleAnimation(fromXScale, toXScale,
                fromYScale, toYScale, Animation.RELATIVE_TO_SELF, px,
                Animation.RELATIVE_TO_SELF, py);
        capAni.addAnimation(aAni);
        capAni.addAnimation(sAni);
        capAni.setDuration(200);
        // fillAfter keeps the final frame until onAnimationEnd clears it and sets the visibility
        // to the end state.
        capAni.setFillAfter(true);
        capAni.setAnimationListener(new AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation paramAnimation)
            {
                dpiLayout.setVisibility(View.VISIBLE);
                // Disabled while the animation runs, so a second tap cannot start a second
                // animation before this one ends.
                moreButton.setEnabled(false);
            }

            @Override
            public void onAnimationRepeat(Animation paramAnimation)
            {
            }

            @Override
            public void onAnimationEnd(Animation paramAnimation)
            {
                dpiLayout.clearAnimation();
                dpiLayout.setVisibility(View.VISIBLE);
                moreButton.setEnabled(true);
                moreButton.setSelected(true);
                // The panel is made visible first and then hidden only when hiding, so one end
                // handler covers both directions.
                if (show == false)
                {
                    dpiLayout.setVisibility(View.INVISIBLE);
                    moreButton.setSelected(false);
                }
            }
        });
        dpiLayout.startAnimation(capAni);
    }

    // Always rebuilds the video size list, because openCamera reads dpiPreviewSizes right after.
    // It pushes the labels to the adapter only in video mode.
    private void refreshVideoDpiList()
    {
        final List<String> lst = buildVideoDpiOptions();
        if(videoMode)
        {
            // openCamera runs on worker threads, so the adapter and the button are touched only
            // through the main-thread handler.
            uiHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    dpiAdapter.setPaths(lst, 0, cameraIndex);
                    moreButton.setEnabled(true);
                }
            });
        }
    }

    // Photo counterpart of refreshVideoDpiList: it always refreshes dpiPictureSizes and pushes the
    // labels with mode 1 only while in photo mode.
    private void refreshPhotoDpiList()
    {
        final List<String> lst = buildPhotoDpiOptions();
        if(videoMode == false)
        {
            uiHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    dpiAdapter.setPaths(lst, 1, cameraIndex);
                    moreButton.setEnabled(true);
                }
            });
        }
    }

    // Reports whether list holds a size of the same height. When checkHW is set, the widths must
    // also match, but the search still stops at the first entry with the same height. A null or
    // empty list gives false.
    private boolean containsSize(List<Size> list, Size target, boolean checkHW)
    {   
        if(list == null || list.size() == 0)
        {
            return false;
        }
        
        int len = list.size();
        for(int i = 0; i < len; i++)
        {
            Size size = list.get(i);
            if(target.height == size.height)
            {
                // Returning at the first height match means two sizes of equal height and
                // different widths count as the same choice when checkHW is false.
                return checkHW ? target.width == size.width : true;
            }
        }
        
        return false;
    }
    
    /**
     * 生成录像DPI列表：支持的尺寸多于3个时，按预设分辨率取最接近的3个
     */
    private List<String> buildVideoDpiOptions()
    {
         // Builds the "W×H" labels of the video DPI panel and fills dpiPreviewSizes with the
         // matching sizes. With more than three supported sizes, it keeps at most three distinct
         // heights closest to preset resolutions; otherwise it lists every supported size.
         List<String> list = new ArrayList<String>();
        int originalSize = videoSizes.size();

        // Presets from largest to smallest, so the first choices kept are the closest matches to
        // the larger resolutions.
        int dpi[][] = {
                { 1280, 720 },
                { 864, 480 },
                { 800, 480 },
                { 720, 480 },
                { 640, 480 },
                { 480, 320 },
                { 352, 288 },
                { 320, 240 },
                { 176, 144 }
        };
        dpiPreviewSizes.clear();

        // With three or fewer sizes there is nothing to reduce, and the supported list is used as
        // it is.
        if (3 < originalSize)
        {
            int count = 0;
            for (int i = 0; i < dpi.length; i++)
            {
                // For each preset, CameraUtil picks a supported size. A pick whose height is
                // already listed is skipped, so presets 800x480, 720x480 and 640x480 that all map
                // to heights of 480 add one entry.
                Size optimalSize = CameraUtil.getOptimalPreviewSize(
                        videoSizes, dpi[i][0], dpi[i][1]);
                // 大小相等的清晰度不再添加
                if (!containsSize(dpiPreviewSizes, optimalSize, false))
                {
                    dpiPreviewSizes.add(optimalSize);
                    count++;
                    if (count >= 3)
                    {
                        break;
                    }
                }
            }
        }
        
        List<Size> prepareSize = null;
        
        //选择匹配的大小
        if(dpiPreviewSizes.size() > 0)
        {
            // After the reduction this list is walked and added to itself, which adds nothing
            // because each size matches its own height; it only produces the labels.
            prepareSize = dpiPreviewSizes;
        }
        else
        {
            // Taking the full list can give more labels than dpiPreviewSizes entries when two
            // supported sizes share a height, because only the first size of each height is added.
            prepareSize = videoSizes;
        }
        
        int len = prepareSize.size();
        for (int i = 0; i < len; i++)
        {
            Size size = prepareSize.get(i);
            String s = size.width + "×" + size.height;
            if (!containsSize(dpiPreviewSizes, size, false))
            {
                dpiPreviewSizes.add(size);
            }
            list.add(s);
        }
        return list;
    }

    // Photo counterpart of buildVideoDpiOptions: at most three distinct heights matched to presets
    // when more than three picture sizes exist, or the full list otherwise. An empty pictureSizes
    // list gives no labels.
    private List<String> buildPhotoDpiOptions()
    {
        List<String> list = new ArrayList<String>();
        int originalSize = pictureSizes.size();

        // Photo presets reach higher than the video presets, so the three choices kept usually
        // favour large still sizes.
        int dpi[][] = {
                { 3264, 2448 }, // 4:3
                { 2592, 1944 }, { 2048, 1536 }, { 1920, 1080 }, { 1280, 720 },
                { 720, 480 }, { 640, 480 }, { 480, 320 }, { 352, 288 },
                { 320, 240 }, { 176, 144 }
        };

        dpiPictureSizes.clear();
        if (3 < originalSize)
        {
            int count = 0;
            for (int i = 0; i < dpi.length; i++)
            {
                Size optimalSize = CameraUtil.getOptimalPreviewSize(
                        pictureSizes, dpi[i][0], dpi[i][1]);

                // 大小相等的清晰度不再添加
                if (!containsSize(dpiPictureSizes, optimalSize, false))
                {
                    dpiPictureSizes.add(optimalSize);
                    count++;
                    if (count >= 3)
                    {
                        break;
                    }
                }
            }
        }
        
        List<Size> prepareSize = null;
        
        //选择匹配的大小
        if(dpiPictureSizes.size() > 0)
        {
            prepareSize = dpiPictureSizes;
        }
        else
        {
            prepareSize = pictureSizes;
        }

        int len = prepareSize.size();
        for (int i = 0; i < len; i++)
        {
            Size size = prepareSize.get(i);
            String s = size.width + "×" + size.height;
            if (!containsSize(dpiPictureSizes, size, false))
            {
                dpiPictureSizes.add(size);
            }
            list.add(s);
        }
        return list;
    }

    // Puts capture state back to the starting values: back camera, not ready, no surface, flash
    // off, and no cached clip durations. It runs at creation and again on destroy.
    void resetState(){
        cameraIndex = CameraUtil.findBackCameraId();
        cameraReady = false;
        surfaceReady = false;
        flashOn = false;
        // The duration cache is static and shared with CaptureClipAdapter, so clearing it here
        // drops the durations of every earlier session as well.
        CaptureClipAdapter.durationCache.clear();//清除已有缓存
    }

    void initCaptureState()
    {
        resetState();
        // Temporary recordings are created in the same directory where saveRecordedFile later
        // places the renamed file.
        outputDir = new File(FileManager.getCameraDirPath()); 
    }

    /**
     * @param recordMode
     *            recording, play timer
     */
    // 录制，播放计时，播放所选音频
    public void setRecordingMode(boolean recordMode)
    {
        // While recording, every control except the shutter is hidden and the duration label and
        // the recording marker are shown. Stopping restores the controls and sets the OK button
        // from the number of captures.
        if (recordMode == true)
        {
            toggleButton.setSelected(true);
            backArrow.setVisibility(View.INVISIBLE);
            flashlightButton.setVisibility(View.INVISIBLE);
            switchButton.setVisibility(View.INVISIBLE);
            filterButton.setVisibility(View.INVISIBLE);
            musicButton.setVisibility(View.INVISIBLE);
            clipButton.setVisibility(View.INVISIBLE);
            okButton.setVisibility(View.INVISIBLE);
            countTips.setVisibility(View.INVISIBLE);
            moreButton.setVisibility(View.INVISIBLE);
            if(recDurationLayout.getVisibility()!=View.VISIBLE){
                recDurationLayout.setVisibility(View.VISIBLE);
            }
            recMarker.setVisibility(View.VISIBLE);
        }
        else
        {
            toggleButton.setSelected(false);
            backArrow.setVisibility(View.VISIBLE);
            flashlightButton.setVisibility(View.VISIBLE);
            switchButton.setVisibility(View.VISIBLE);
            filterButton.setVisibility(View.VISIBLE);
            musicButton.setVisibility(View.VISIBLE);
            clipButton.setVisibility(View.VISIBLE);
            okButton.setVisibility(View.VISIBLE);
            countTips.setVisibility(View.VISIBLE);
            moreButton.setVisibility(View.VISIBLE);
            recMarker.setVisibility(View.INVISIBLE);
            countTips.setVisibility(View.VISIBLE);
            countTips.setText("" + capturedFiles.size());

            // capturedAdapter wraps capturedFiles, so its count is the number of saved photos and
            // clips.
            if (capturedAdapter.getCount() == 0){
                okButton.setEnabled(false);
            }else{
                okButton.setEnabled(true);
            }
        }
    }

    /**
     * 控制开始、结束录制
     * 
     * @param startRecord
     */
    public boolean startOrStopRecording(boolean startRecord)
    {
        // Starts or stops video capture. Returns true when a start finished setup or a stop saved
        // a file. Starting needs a camera, 10 MB of free space and a successful MediaRecorder
        // prepare; any setup failure runs the stop path so that the UI and recorder are restored.
        boolean result = false;
        LogUtil2.logInfo(logTag, "CameraActivity.startRecordVideos startRecord:"
                + startRecord);
        if (startRecord)
        {//启动录像-------------------------------------------------
           // A camera can be missing here after a stop, so the start tries to open one first.
           if(camera == null){
               cameraReady = false;
               openCamera(surfaceTexture);
           }
            if (camera == null)
            {
                TimedToast.showResourceText(
                        R.string.camera_recording_failed);
            }
            else
            {
             //判断磁盘剩余空间
                double filesize = FileUtil.getAvailableMb(Tools
                        .getStoragePath(VideoEditorApplication.isUsingSecondSd() ? 2 : 1));
                // Below 10 MB the start is refused with a toast; from 10 MB up to under 50 MB a
                // warning is shown and recording goes on. For example, 8 MB refuses and 30 MB
                // warns.
                if (filesize < 10.0)
                {
                    TimedToast.showResourceText(
                            R.string.camera_freememory_space_no_tip);
                }
                else
                {
                 //小于50M Toast提示
                    if (filesize >= 10.0 && filesize < 50.0)
                    {
                        TimedToast.showResourceText(
                                R.string.camera_freememory_space_low_tip);
                    }
                    
                    // The UI changes before the recorder exists, so a failure below relies on the
                    // stop path to show the controls again.
                    setRecordingMode(startRecord);
                    // 播放选择音频
                    if (selectedSound != null)
                    {
                        LogUtil2.logInfo(null, "TestTime start to play audio");
                        // Either prepares playback on the bound service or resets the static flags
                        // and binds, so that the recorder thread further down waits for fresh
                        // values.
                        startAudioRecord();

                    }
                    // Reused across recordings; reset returns an existing recorder to its idle
                    // state.
                    if (mediaRecorder == null)
                    {
                        mediaRecorder = new MediaRecorder();
                    }
                    else
                    {
                        mediaRecorder.reset();
                    }

                    try
                    {
                        // MediaRecorder can only use an unlocked camera, so this comes before
                        // setCamera. The stop path locks the camera again in the matching place,
                        // and failures here are only logged.
                        camera.stopPreview();
                        CameraUtil.unlockCamera(camera);
                        camera.startPreview();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    try
                    {
                        // Sources are set before setProfile, as the MediaRecorder state order
                        // requires; setProfile then chooses the output format, so the output file
                        // and video size come after it.
                        mediaRecorder.setCamera(camera);
                        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
                        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
    
                        //获取录像角度
                        videoAngles = getCameraDisplayAngles(cameraIndex, camera);
                        // The angles come from the device orientation at the moment of the start,
                        // so the rotation hint stays the same for the whole clip.
                        LogUtil2.logInfo(logTag,
                                "videoAngle:[" + videoAngles[0] + "," + videoAngles[1]
                                        + "]");
                        //设置录像角度
                        if (videoAngles[0] % 180 == 0)
                        {
                            // For 0 or 180, most models get |180 - angle|, so 0 becomes 180 and
                            // 180 becomes 0; models whose name contains the given prefix get the
                            // angle as it is.
                            if(!DeviceInfo.getPhoneModel().contains("SM-T")){
                                mediaRecorder.setOrientationHint(Math.abs(180-videoAngles[0]));
                            }
                            else{
                                mediaRecorder.setOrientationHint(Math.abs(videoAngles[0]));
                            }    
                        }
                        else
                        {
                            // For 90 or 270, the back camera always has result[1] = 0 and uses
                            // result[0]. The front camera uses result[1], its sum before
                            // inversion; for example sensor 270 at device 0 gives result[0] 90 and
                            // hint 270.
                            if (videoAngles[1] == 0)
                            {
                                mediaRecorder.setOrientationHint(videoAngles[0]);
                            }
                            else
                            {
                                mediaRecorder.setOrientationHint(videoAngles[1]);
                            }
                        }
    
                        //获取视频配置文件
                        CamcorderProfile profile = CamcorderProfile.get(cameraIndex,
                                CamcorderProfile.QUALITY_HIGH);
                        // When no high-quality profile exists for this camera, the low-quality one
                        // is used. With neither, no profile is set and prepare depends on what was
                        // configured above.
                        if (profile == null)
                        {
                            profile = CamcorderProfile.get(cameraIndex,
                                    CamcorderProfile.QUALITY_LOW);
                        }
    
                        if (profile != null)
                        {
                            mediaRecorder.setProfile(profile);
                        }
    
                        try
                        {
                            // Creates a uniquely named .3gp file in outputDir. If this throws,
                            // tempVideoFile keeps its previous value and the next line uses that.
                            tempVideoFile =  File.createTempFile("Video", ".3gp", outputDir);
                        }
                        catch (IOException e1)
                        {
                            e1.printStackTrace();
                        } 

                        mediaRecorder.setOutputFile(tempVideoFile.getAbsolutePath());
                        mediaRecorder.setPreviewDisplay(null);
                        // Replaces the frame size from the profile with the size chosen in the DPI
                        // panel.
                        mediaRecorder.setVideoSize(videoSize.getWidth(),
                                videoSize.getHeight());
                        mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                            @Override
                            public void onInfo(MediaRecorder mr, int what, int extra) {
                                LogUtil2.logInfo(null, "TestTime recorder onInfo what:" + what + " extra:" + extra);
                                LogUtil2.logInfo(logTag,
                                        "setOnInfoListener what:" + what + " extra:" + extra);
                            }
                        });
    
                        mediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                            @Override
                            public void onError(MediaRecorder mr, int what, int extra) {
                                LogUtil2.logInfo(logTag,"setOnErrorListener what:" + what);
                            }
                        });

                        // An unsupported size or a profile problem usually fails here, and the
                        // outer catch then runs the stop path.
                        mediaRecorder.prepare();

                        // Cleared so that the service can raise it again for this recording.
                        CaptureAudioService.audioStarted = false;
                        if (selectedSound != null)
                        {
                            // 等待音频服务绑定并准备好后再开始录制
                            final MediaRecorder recorder = mediaRecorder;
                            // A worker thread waits so the main thread is not blocked while the
                            // service binds and prepares the sound.
                            new Thread(new Runnable(){
                                @Override
                                public void run() {
                                    try
                                    {
                                        LogUtil2.logInfo(null, "TestTime recorder want to start---111");
                                        // Polls every 10 ms. The loop ends once the connection
                                        // callback and the service have set both flags, or once
                                        // this recorder is no longer the current one.
                                        while ((!CaptureAudioService.audioPrepared || (!CaptureAudioService.serviceBound)) && recorder == mediaRecorder) {
                                            
                                            LogUtil2.logInfo(null, "TestTime recorder sleep~");
                                            Thread.sleep(10);
                                        }
                                        // A stop during the wait nulls or replaces mediaRecorder,
                                        // and this thread then gives up without starting the old
                                        // recorder.
                                        if (recorder != mediaRecorder)
                                        {
                                            return;
                                        }
                                        // The recorder starts first, and playback is then posted
                                        // to the main thread, so sound and video begin within one
                                        // message-loop turn of each other.
                                        recorder.start();

                                        uiHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                LogUtil2.logInfo(null, "TestTime recorder want to start---222");
                                                if (audioService != null)
                                                {
                                                    LogUtil2.logInfo(null, "TestTime recorder want to start---333");
                                                    audioService.startPlay();
                                                }
                                                LogUtil2.logInfo(null, "TestTime recorder want to start---444");
                                            }
                                        });
                                        LogUtil2.logInfo(null, "TestTime recorder want to start---555");
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                        uiHandler.post(new Runnable() {
                                            @Override
                                            public void run() {

                                                // Stops only if this recorder is still current, so a
                                                // failure on an old recorder cannot stop a newer
                                                // session.
                                                if (recorder == mediaRecorder)
                                                {
                                                    startOrStopRecording(false);
                                                }
                                            }
                                        });
                                    }
                                }
                            }).start();
                        }
                        else
                        {
                            // With no sound there is nothing to wait for, and the recorder starts
                            // immediately.
                            mediaRecorder.start();
                        }
                        LogUtil2.logInfo(null, "TestTime recorder start");
                    }catch (Exception e){
                        e.printStackTrace();
                        // recording is still false here, so this call runs the stop branch: it
                        // releases the recorder, relocks the camera and restores the controls, and
                        // the method then returns false.
                        startOrStopRecording(false);
                        return result;
                    }
              
                    // The first tick comes one second after the start, and from then on every 100
                    // ms through recordHandler.
                    uiHandler.postDelayed(recordTimer, 1000);
                    LogUtil2.logInfo(logTag, "开始录制");
                    // Bars become transparent while recording; the stop path restores their normal
                    // backgrounds.
                    bottomLayout.setBackgroundColor(0);
                    navigationLayout.setBackgroundColor(0);

                    // Reached only from the start branch with recording false, so it becomes true
                    // here, which also stops openCamera from reopening the camera in the middle of
                    // a recording.
                    recording = !recording;

                    result = true;
                }
            }
        }
        else
        {
            //停止录像-------------------------------------------------
            bottomLayout.setBackgroundColor(getResources().getColor(R.color.capture_transcent_color));
            // Stop branch: restores the bars, ends and releases the recorder, gives the camera
            // back, pauses the sound and saves the file, each step guarded so that one failure
            // does not skip the rest.
            navigationLayout.setBackgroundResource(R.drawable.bt_capture_bar_bg);
            
            boolean saveFlag;
            try
            {
                try
                {
                    if(mediaRecorder != null)
                    {
                        // MediaRecorder.stop throws when no valid data was written, for example
                        // right after a start; the catch still releases the recorder and nulls the
                        // field.
                        mediaRecorder.stop();
                        mediaRecorder.release();
                    }
                    mediaRecorder = null;
                }
                catch (Exception e)
                {
                    if (mediaRecorder != null)
                    {
                        mediaRecorder.release();
                    }
                    mediaRecorder = null;
                    e.printStackTrace();
                }
                
                try
                {
                    if (camera != null)
                    {
                        // Locking the camera again ends the recorder's control so that preview and
                        // parameter calls work; the preview is restarted to resume the live view.
                        CameraUtil.lockCamera(camera);
                        camera.stopPreview();
                        camera.startPreview();
                    }

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }                

                pauseAudioService();
                // Runs even if the recorder failed; a file with no valid duration is deleted there
                // and counts as a failed save.
                saveFlag = saveRecordedFile();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                saveFlag = false;
            }
            recording = false;
            setRecordingMode(startRecord);
                                  
            //重新打开摄相
            try
            {
                // openCamera returns early while the camera is still marked ready, so this mainly
                // matters when the camera was released during the recording.
                openCamera(surfaceTexture);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }


            if (saveFlag)
            {
                // capturedFiles ends with the clip just saved, and MediaScanner is given that path
                // so the clip appears in the system media library.
                LogUtil2.logInfo(logTag, "录制完成，已保存");

                //添加到相册
                new MediaScanner(this, new File(capturedFiles.get(capturedFiles.size()-1)));
                result = true;
            }
            else
            {
                LogUtil2.logInfo(logTag, "录制失败");
                TimedToast.showResourceText(R.string.camera_recording_failed);
                // Clears the static playing flag so the service state matches the failed
                // recording.
                CaptureAudioService.audioPlaying = false;
            }
        }

        return result;
    }

    protected boolean saveRecordedFile()
    {
        // Moves the temporary recording to a timestamped name, checks that it has a positive
        // duration, caches that duration and appends the clip to the three aligned lists. Returns
        // false when the temporary file is missing, the rename fails, or the duration is 0 or
        // negative.
        boolean saveFlag = false;

        String outputDir = FileManager.getCameraDirPath();
        String fileName = "VideoShow_"
                + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
        // Keeps the extension of the temporary file, so a .3gp recording is saved as
        // VideoShow_<timestamp>.3gp.
        String srcFileName = fileName + "."
                + FileUtil.getFileExtension(tempVideoFile.getAbsolutePath());

        File recordDir = new File(outputDir);
        if (!recordDir.exists())
        {
            recordDir.mkdirs();
        }
        File dstFile = new File(outputDir, srcFileName);

        if (tempVideoFile.exists())
        {
            // A rename within the same directory, so no copy of the data is needed.
            boolean renamed = tempVideoFile.renameTo(dstFile);
            if (renamed)
            {
                String dstFilePath = dstFile.getAbsolutePath();

                try
                {
                    int videoTime = BitmapRotator.getVideoDuration(dstFilePath);
                    if (videoTime < 0)
                    {
                        // A negative result from BitmapRotator falls back to element 3 of
                        // Tools.getVideoRealWidthHeight, which is used here as the duration in
                        // milliseconds.
                        videoTime = Tools.getVideoRealWidthHeight(dstFilePath)[3];
                    }
                    // 时长无效的文件删除，视为保存失败
                    if (videoTime <= 0){
                        // A clip with no measurable length is removed from disk and not listed.
                        dstFile.delete();
                        return saveFlag;
                    }
                    // The cache lets clip removal and the OK path add up durations without probing
                    // the files again.
                    CaptureClipAdapter.durationCache.put(dstFilePath, videoTime);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                // Appends to all three lists together so that index i refers to the same clip in
                // each; the counters feed the analytics events sent on OK.
                if (!capturedFiles.contains(dstFilePath))
                {
                    capturedFiles.add(dstFilePath);
                    videoCount++;
                    capturedFilters.add(new Integer(currentFilterIndex));
                    if (currentFilterIndex > 0)
                    {
                        filterCount++;
                    }
                    capturedSounds.add(selectedSound);
                    if (selectedSound != null)
                    {
                        musicCount++;
                    }
                }
            }
            // If the duration lookup throws, the clip is still listed and the result comes from
            // the rename alone.
            saveFlag = renamed;
        }
        
        return saveFlag;
    }

    private void findViews()
    {
        // openGl录制视频区域
        glViewContainer = (RelativeLayout) findViewById(R.id.rl_fx_openglview);
        // Marks the player as still to be built, so the first gain of window focus creates it and
        // opens the camera.
        viewsPending = true;
        // 录制启动按钮
        toggleButton = (RotateImageView) findViewById(R.id.bt_toggle);
        countTips = (TextView) findViewById(R.id.tv_count_tips);
        // 后退
        backArrow = (RotateImageView) findViewById(R.id.bt_back_arrow);
        // 灯光
        flashlightButton = (RotateImageView) findViewById(R.id.bt_flashlight);
        // 相机后置前置
        switchButton = (RotateImageView) findViewById(R.id.bt_switch_shoot);
        // 更多
        moreButton = (RotateImageView) findViewById(R.id.bt_more);
        // Stays disabled until a refresh method pushes a DPI list after the camera opens.
        moreButton.setEnabled(false);
        // 录制标识
        recRotateLayout = (RotateViewGroup) findViewById(R.id.rec_rotate_layout);
        recRotateLayout.setRecycle(false);
        // 录制时长布局
        recDurationLayout = (LinearLayout) findViewById(R.id.ln_rec_duration);
        recDurationLayout.setVisibility(View.INVISIBLE);
        // 缩放布局
        zoomLayout = (LinearLayout) findViewById(R.id.ln_zoom);
        zoomLayout.setVisibility(View.INVISIBLE);
        //视频标识
        recMarker = (ImageView) findViewById(R.id.iv_rec_marker);
        //视频时长
        durationText = (TextView) findViewById(R.id.tv_duration);
        //缩放比
        zoomText = (TextView) findViewById(R.id.tv_zoom);
        //导航布局
        navigationLayout = (LinearLayout) findViewById(R.id.ln_navigation);
        // 底部按钮面板布局
        bottomLayout = (LinearLayout) findViewById(R.id.ln_bottom);
        // 特效
        filterButton = (RotateImageView) findViewById(R.id.bt_filter);
        // 音乐
        musicButton = (RotateImageView) findViewById(R.id.bt_music);
        // 剪辑
        clipButton = (RotateImageView) findViewById(R.id.bt_clip);
        // 保存所做效果
        okButton = (RotateImageView) findViewById(R.id.bt_ok);
        okButton.setEnabled(false);
        
        captureModeLayout = (LinearLayout) findViewById(R.id.ln_capture_mode);
        videoModeButton = (Button) findViewById(R.id.bt_capture_mode_video);
        photoModeButton = (Button) findViewById(R.id.bt_capture_mode_photo);
        // The screen starts in video mode, matching the initial value of videoMode and the margin
        // set next.
        videoModeButton.setSelected(true);
        setCaptureModeMargin(true);
        
        clipRotateLayout = (RotateViewGroup) findViewById(R.id.clip_rotate_layout);
        clipRotateLayout.setRecycle(false);
        
        //修改DPI
        dpiFloatLayout = (RelativeLayout) findViewById(R.id.dpi_float_layout);
        dpiLayout = (LinearLayout) findViewById(R.id.dpi_layout);
        dpiListView = (ListView) findViewById(R.id.dpi_listview);
        dpiLayout.setVisibility(View.INVISIBLE);
        //列表DPI
        List<String> lsts = buildVideoDpiOptions();
        // No camera has been opened yet, so the list starts empty and is filled once openCamera
        // runs.
        dpiAdapter = new CaptureDpiAdapter(this, lsts);
        dpiListView.setAdapter(dpiAdapter);
        
        // A tap closes the panel, records the choice with the adapter for the current camera and
        // applies the parsed size to the active mode.
        dpiListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                        View v,
                        int position,
                        long id){
                animateCapture(false);
                String dpi = dpiAdapter.getPathAt(position);
                dpiAdapter.selectPath(dpi,cameraIndex);
                // A label such as "1280×720" splits into "1280" and "720", which are parsed as
                // width and height.
                String[] dpiArr = dpi.split("×");
                //录像
                if(videoMode){
                    // The new video size takes effect at the next recording, when setVideoSize
                    // runs.
                    videoSize.set(Integer.parseInt(dpiArr[0]),Integer.parseInt(dpiArr[1]));
                }else{
                    photoSize.set(Integer.parseInt(dpiArr[0]),Integer.parseInt(dpiArr[1]));
                    if (camera != null)
                    {
                        // Photo size is applied to the open camera at once, so the next
                        // takePicture uses it.
                        Parameters params = camera.getParameters();
                        params.setPictureSize(photoSize.getWidth(), photoSize.getHeight());
                        camera.setParameters(params);
                    }
                }
            }
        });

        if (hasFlash == false)
        {
            // Checks the system feature list for the camera flash feature; the first match sets
            // hasFlash and ends the scan.
            FeatureInfo[] finfo = getPackageManager().getSystemAvailableFeatures();
            int len = finfo.length;
            for (int i = 0; i < len; i++)
            {
                FeatureInfo info = finfo[i];
                if ("android.hardware.camera.flash".equals(info.name))
                {
                    hasFlash = true;
                    break;
                }
            }
        }
        if (!hasFlash)
        {
        }
    }

    private void bindListeners()
    {
        // Each toolbar button and, further down, its parent container share onClick, where both
        // ids fall into the same case.
        backArrow.setOnClickListener(this);
        okButton.setOnClickListener(this);
        flashlightButton.setOnClickListener(this);
        switchButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        toggleButton.setOnClickListener(this);

        filterButton.setOnClickListener(this);
        musicButton.setOnClickListener(this);
        clipButton.setOnClickListener(this);

        videoModeButton.setOnClickListener(this);
        photoModeButton.setOnClickListener(this);
        
        findViewById(R.id.bt_back_parent).setOnClickListener(this);
        findViewById(R.id.bt_ok_parent).setOnClickListener(this);
        findViewById(R.id.bt_flashlight_parent).setOnClickListener(this);
        findViewById(R.id.bt_switch_shoot_parent).setOnClickListener(this);
        findViewById(R.id.bt_more_parent).setOnClickListener(this);
        //点击预览区域时收起DPI面板
        glViewContainer.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                // A tap on the preview area closes the DPI panel only if it is open.
                if(dpiLayout.getVisibility() == View.VISIBLE){
                    animateCapture(false);
                }
            }
        });
        OnTouchListener touchListener = new OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent event)
            {
                gestureDetector.onTouchEvent(event);
                // Returning false lets the click listeners of the mode buttons still receive the
                // event after the gesture detector has seen it.
                return false;
            }
        };
        //拍摄模式转换界面控制
        captureModeLayout.setOnTouchListener(touchListener);
        videoModeButton.setOnTouchListener(touchListener);
        photoModeButton.setOnTouchListener(touchListener);
    }

    private void initToolbox()
    {
        // Builds the toolbox popup once: the filter list applies filters to the preview, and the
        // clip list shows captures and keeps the parallel lists aligned when an item is removed.
        if (toolboxPopup == null)
        {
            LinearLayout vGroup = (LinearLayout) LayoutInflater
                    .from(this).inflate(R.layout.popup_camera_toolbox, null);
            fxList = (HorizontalListView) vGroup.findViewById(R.id.list_fx);
            clipList = (HorizontalListView) vGroup.findViewById(R.id.list_clips);
            noPhotoTip = (TextView) vGroup.findViewById(R.id.tv_no_take_picture);
            // A focusable popup with outside touches enabled and a background drawable, so touches
            // outside it dismiss it.
            toolboxPopup = new PopupWindow(vGroup,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            toolboxPopup.setAnimationStyle(R.style.push_bottom_animation);

            toolboxPopup.setFocusable(true);
            toolboxPopup.setTouchable(true);
            toolboxPopup.setOutsideTouchable(true);
            toolboxPopup.setBackgroundDrawable(new ColorDrawable(0));
            toolboxPopup.update();
            toolboxPopup.setOnDismissListener(new OnDismissListener()
            {
                @Override
                public void onDismiss()
                {
                    // When the popup closes, the bottom bar is shown again, because showToolboxTab
                    // hid it when the popup opened.
                    applyOrientation(true, false);
                }
            });

            ImageButton dismissButton = (ImageButton) vGroup
                    .findViewById(R.id.bt_dismiss_toolbox);
            dismissButton.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    toolboxPopup.dismiss();
                }
            });

            final List<MaterialItem> fxs = EffectConfig.getFilterItems(this);
            final CaptureFilterAdapter filterAdapter = new CaptureFilterAdapter(this, fxs);
            fxList.setAdapter(filterAdapter);
            fxList.setOnItemClickListener(new OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id)
                {
                    // The filter goes onto every clip in the preview database. setClipFilter also
                    // sets currentFilterIndex, so later captures store this filter.
                    filterAdapter.setSelectedPosition(position);
                    if (mediaDatabase != null)
                    {
                        List<MediaClip> videoClipList = mediaDatabase.getClipArray();
                        for (MediaClip videoClip : videoClipList)
                        {
                            setClipFilter(videoClip, position);
                        }
                    }

                    // Rebuilding the timeline makes the preview show the new filter.
                    playerController.setMediaDatabase(mediaDatabase);
                    playerController.resetTimeline(true, 9);
                }
            });

            // The adapter receives the same capturedFiles list object that the capture code adds
            // to.
            capturedAdapter = new CaptureClipAdapter(this,
                    capturedFiles, null);

            final CaptureClipAdapter.ClipActionListener captureListener = new CaptureClipAdapter.ClipActionListener()
            {
                @Override
                public void onClipRemoved()
                {
                    // When the last clip is removed, OK is disabled and the "no captures" tip
                    // appears.
                    countTips.setText("" + capturedAdapter.getCount());
                    if (capturedAdapter.getCount() == 0)
                    {
                        okButton.setEnabled(false);
                        noPhotoTip.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onClipRemovedAt(int index, String path)
                {
                    // Adds up the durations of the remaining files, using cached values and
                    // probing the rest, so that the duration label shows the new total.
                    int videoTime = 0;
                    for (int i = 0; i < capturedFiles.size(); i++)
                    {
                        int subTime = 0;
                        String tempPath = capturedFiles.get(i);
                        if (CaptureClipAdapter.durationCache.containsKey(tempPath))
                        {
                            subTime = CaptureClipAdapter.durationCache.get(tempPath);
                            videoTime += subTime;
                        }
                        else
                        {
                            subTime = BitmapRotator.getVideoDuration(tempPath);
                            if (subTime < 0)
                            {
                                subTime = Tools
                                        .getVideoRealWidthHeight(tempPath)[3];
                            }
                            videoTime += subTime;
                            CaptureClipAdapter.durationCache
                                    .put(tempPath, subTime);
                        }
                    }
                    recordedMillis = videoTime;
                    durationText.setText(SystemUtility.getTimeMinSecFormt(recordedMillis));

                    // Removes the same index from the filter and sound lists so that they stay
                    // aligned with the file list.
                    capturedFilters.remove(index);
                    capturedSounds.remove(index);
                }
            };

            capturedAdapter.setListener(captureListener);
            clipList.setAdapter(capturedAdapter);

            clipList.setOnItemClickListener(new OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id)
                {
                }
            });

        }
    }

    private void showToolboxTab(int tab)
    {
        // Tab 0 shows the filter list and tab 1 the captured clips; the bottom bar is hidden and
        // the popup is shown at the bottom of the window.
        if (tab == 0)
        {
            fxList.setVisibility(View.VISIBLE);
            clipList.setVisibility(View.INVISIBLE);
            noPhotoTip.setVisibility(View.GONE);
        }
        else
        {
            fxList.setVisibility(View.INVISIBLE);
            clipList.setVisibility(View.VISIBLE);
            // With clips present, the list is refreshed and OK is enabled; without clips, the tip
            // is shown instead.
            if (clipList.getAdapter().getCount() > 0)
            {
               ((CaptureClipAdapter) clipList.getAdapter())
                        .notifyDataSetChanged();
               noPhotoTip.setVisibility(View.GONE);
               okButton.setEnabled(true);
            }
            else
            {
                noPhotoTip.setVisibility(View.VISIBLE);
            }
        }

        applyOrientation(false, false);

        // The offset lifts the popup above anything drawn over the bottom of the decor view, for
        // example decor height 1920 with visible bottom 1794 gives an offset of 126.
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int y = getWindow().getDecorView().getHeight();
        toolboxPopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, y - frame.bottom);
    }

    // Shows or hides the bottom bar; with withAnimation it slides the bar by its measured height
    // over 300 ms.
    private void applyOrientation(boolean showTab, boolean withAnimation)
    {
        bottomLayout.setVisibility(View.VISIBLE);
        if (!showTab)
        {
            bottomLayout.setVisibility(View.INVISIBLE);
        }
        if (withAnimation)
        {
            // For a bar 200 pixels tall, showing slides from 200 to 0 and hiding slides from 0 to
            // 200.
            int height = bottomLayout.getMeasuredHeight();
            int fromY = showTab ? height : 0;
            int toY = showTab ? 0 : height;
            TranslateAnimation tm = new TranslateAnimation(0, 0, fromY, toY);
            tm.setDuration(300);
            tm.setFillAfter(false);
            if (!showTab)
            {
                tm.setAnimationListener(new AnimationListener()
                {
                    @Override
                    public void onAnimationStart(Animation paramAnimation)
                    {
                    }

                    @Override
                    public void onAnimationRepeat(Animation paramAnimation)
                    {
                    }

                    @Override
                    public void onAnimationEnd(Animation paramAnimation)
                    {
                        bottomLayout.setVisibility(View.INVISIBLE);
                    }
                });
            }
            bottomLayout.startAnimation(tm);
        }
    }

    private void switchCaptureMode(final boolean isVideo)
    {
        // Switches between video and photo: the mode strip slides by half its width, then the
        // selected button, the DPI list and the strip margin are updated when the slide ends.
        videoMode = isVideo;
        
        int width = getResources().getDimensionPixelSize(R.dimen.capture_mode_lay_width);
        // For a strip 400 pixels wide, video slides right by 200 and photo left by 200, the same
        // as the difference between the two margins in setCaptureModeMargin.
        int toX = width / 2;
        if (!isVideo)
        {
            toX = -toX;
        }
        TranslateAnimation tm = new TranslateAnimation(0, toX, 0, 0);
        tm.setInterpolator(new AccelerateDecelerateInterpolator());
        tm.setDuration(300);
        tm.setFillAfter(false);
        tm.setAnimationListener(new AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation paramAnimation)
            {
            }

            @Override
            public void onAnimationRepeat(Animation paramAnimation)
            {
            }

            @Override
            public void onAnimationEnd(Animation paramAnimation)
            {
                captureModeLayout.clearAnimation();
                videoModeButton.setSelected(isVideo);
                photoModeButton.setSelected(!isVideo);

                // The DPI list is rebuilt from the sizes of the current camera, so the panel
                // matches the new mode once the slide ends.
                if(videoMode)
                {
                    List<String> lsts = buildVideoDpiOptions();
                    dpiAdapter.setPaths(lsts, 0, cameraIndex);
                }
                else
                {
                    List<String> lsts = buildPhotoDpiOptions();
                    dpiAdapter.setPaths(lsts, 1, cameraIndex);
                }
                setCaptureModeMargin(isVideo);
            }
        });

        captureModeLayout.startAnimation(tm);
    }
    
    private void setCaptureModeMargin(boolean isVideo)
    {
        // Moves the strip so that the selected button sits near the screen centre. With
        // screenWidth 1080 and a width of 400, video gives 540 - 100 = 440 and photo gives 540 -
        // 300 = 240.
        int width = getResources().getDimensionPixelSize(R.dimen.capture_mode_lay_width);
        RelativeLayout.LayoutParams lpa = (LayoutParams) captureModeLayout.getLayoutParams();
        if (isVideo)
        {
            lpa.leftMargin = screenWidth / 2 - width / 4;
        }
        else
        {
            lpa.leftMargin = screenWidth / 2 - width * 3 / 4;
        }
        captureModeLayout.setLayoutParams(lpa);
    }

    @Override
    public void onClick(View v)
    {
        // One switch handles every clickable view; the parent container ids share their cases with
        // the button ids so that larger touch areas act the same.
        switch (v.getId())
        {
            case R.id.bt_back_parent:
            case R.id.bt_back_arrow:
                // Cancelled result; onBackPressed stops a running recording, or otherwise releases
                // the camera and finishes.
                setResult(Activity.RESULT_CANCELED);
                onBackPressed();
                break;
            case R.id.bt_flashlight_parent:
            case R.id.bt_flashlight:
            {
                MobclickAgent.onEvent(this, "CAMERA_SHOOT_CLICK_FLASH_LIGHT");
                // No flash hardware, low battery or a busy flash each give a toast; otherwise the
                // mode is toggled and the returned marker chooses an optional toast.
                if (!hasFlash)
                {
                    MobclickAgent.onEvent(this,
                            "CAMERA_SHOOT_CANNOT_SUPPORT_FLASH_LIGHT");
                    TimedToast.showResourceText(
                            R.string.camera_phone_cannot_support_flash_tip);

                }
                else if(isBatteryLow())
                {
                        TimedToast.showResourceText(
                                R.string.camera_low_battery_tip);
                }
                else
                {
                    // A null result, for no camera or no flash modes, shows no toast.
                    String flashMode = updateFlashMode(!flashOn);
                    if (flashModeNone.equals(flashMode))
                    {
                        TimedToast.showResourceText(
                                R.string.camera_util_cannot_support_flash_tip);
                    }
                    else if (flashModeIniting.equals(flashMode))
                    {
                        TimedToast.showResourceText(
                                R.string.camera_util_flash_light_initting_tip);
                    }
                }
            }

                break;
            case R.id.bt_switch_shoot_parent:
            case R.id.bt_switch_shoot:
                MobclickAgent.onEvent(this, "CAMERA_SHOOT_CLICK_SWICTH_CAMERA");
                // With one camera there is nothing to switch to.
                if (CameraUtil.getCameraCount() == 1)
                {
                    MobclickAgent.onEvent(this, "CAMERA_SHOOT_ONLY_ONE_CAMERA");
                    TimedToast
                            .showResourceText(R.string.camera_util_only_one_camera_tip);
                }
                else
                {
                    if(switching) 
                    {
                        TimedToast.showResourceText(R.string.camera_switch_waitting);
                    }
                    else
                    {
                        try
                        {
                            // Set before releasing the camera, so openCamera calls from other
                            // threads return until the worker below clears it.
                            switching = true;
                            if (cameraReady)
                            {
                                if (camera != null)
                                {
                                    camera.stopPreview();
                                    camera.release();
                                    camera = null;
                                }
                                // Alternates ids 0 and 1, so 0 becomes 1 and 1 becomes 0. The
                                // index changes only when the old camera was ready and has been
                                // released.
                                cameraIndex = (++cameraIndex) % 2;
                                cameraReady = false;
                            }
                            LogUtil2.logInfo(logTag, "cameraIndex:" + cameraIndex);
    
                            new Thread(new Runnable(){
                                @Override
                                public void run(){
                                    // The flag is cleared before openCamera is called, because
                                    // openCamera returns at once while it is set.
                                    switching = false;
                                    synchronized (CameraActivity.this)
                                    {
                                        if (surfaceReady)
                                        {
                                            openCamera(surfaceTexture);
                                        }
                                    }
                                }
                            }).start();
                            
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }

                break;
            case R.id.bt_more_parent:
            case R.id.bt_more:
                // moreButton's selected state records whether the DPI panel is open.
                if(moreButton.isSelected()){
                    animateCapture(false);
                }else{
                    //启动 DPI修改面板
                    animateCapture(true);
                }
                break;
            case R.id.bt_ok_parent:
            case R.id.bt_ok:
                // A disabled OK button, which means there are no captures, does nothing.
                if(okButton.isEnabled()){
                    try{
                        // Counts are sent only when above zero.
                        if(videoCount > 0){
                            MobclickAgent.onEvent(this, "CAMERA_SHOOT_VIDEO_NUMBER" , "" + videoCount);
                        }
                        if(filterCount > 0){
                            MobclickAgent.onEvent(this, "CAMERA_SHOOT_FILTER_NUMBER" , "" + filterCount);
                        }
                        if(musicCount > 0){
                            MobclickAgent.onEvent(this, "CAMERA_SHOOT_MUSIC_NUMBER" , "" + musicCount);
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    } 
                    //保存所做效果列表
                    if (action == null)
                    {
                        // Returns the three lists and the selected sound to the caller in a
                        // bundle; the sound list is put in as a Serializable.
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        EditorChooseActivityTab.isFromCamera = true;
                        bundle.putStringArrayList("capture_data_path", capturedFiles);
                        bundle.putIntegerArrayList("capture_data_filter",capturedFilters);
                        bundle.putSerializable("capture_data_sound", (Serializable) capturedSounds);
                        if (selectedSound != null)
                        {
                            intent.putExtra("item", selectedSound);
                        }
                        intent.putExtras(bundle);
                        setResult(11090, intent);
                    }
                    else
                    {
                        // Adds up the durations of all clips from the cache, probing and caching
                        // the rest, and refreshes the duration label.
                        int videoTime = 0;
                        for (int i = 0; i < capturedFiles.size(); i++)
                        {
                            String tempPath = capturedFiles.get(i);
                            int subTime = 0;
                            if (CaptureClipAdapter.durationCache.containsKey(tempPath))
                            {
                                subTime = CaptureClipAdapter.durationCache.get(tempPath);
                                videoTime += subTime;
                            }
                            else
                            {
                                subTime = BitmapRotator.getVideoDuration(tempPath);
                                if (subTime < 0)
                                {
                                    subTime = Tools
                                            .getVideoRealWidthHeight(tempPath)[3];
                                }
                                videoTime += subTime;
                                CaptureClipAdapter.durationCache.put(tempPath,subTime);
                            }
                        }
                        recordedMillis = videoTime;
                        durationText.setText(SystemUtility
                                .getTimeMinSecFormt(recordedMillis));
    
                        String outputDir = FileManager.getOutputDir(3);
                        String workspace = FileManager.getAppWorkspaceDir();
                        File outDir = new File(outputDir);
                        if(!outDir.exists()){
                            outDir.mkdirs();
                        }
                        // Builds a new editing database in output directory 3 and adds each
                        // capture as a camera clip with its filter and sound.
                        mediaDatabase = new MediaDatabase(outputDir, workspace);
                        for (int i = 0; i < capturedFiles.size(); i++)
                        {
                            String path = capturedFiles.get(i);
                            MediaClip videoClip = mediaDatabase.addClipEntity(path);
                            if (videoClip != null)
                            {
                                videoClip.isCameraClip = true;
                                setClipFilter(videoClip, capturedFilters.get(i));
                                SoundEntity music = capturedSounds.get(i);
                                if (music != null)
                                {
                                    // A clip with its own sound marks the database as carrying
                                    // camera audio.
                                    videoClip.videoSound = music;
                                    mediaDatabase.isCameraAudio = true;
                                }
                            }
                        }
                        mediaDatabase.addCameraClipAudio();
                        mediaDatabase.videoMode = -1;
                        MobclickAgent.onEvent(this, "CLICK_MAINMENU_MAKE_VIDEO_MAKE_VIDEO");
                        Intent intentVideoEditor = new Intent(CameraActivity.this,
                                EditorActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("load_type", "image/video");
                        bundle.putString("editor_type", "editor_video");
                        
                        bundle.putSerializable("serializableImgData",
                                mediaDatabase);
                        intentVideoEditor.putExtras(bundle);

                        ArrayList<String> playlist = new ArrayList<>();
                        if (mediaDatabase.getClipArray().size() > 0)
                        {
                            // The playlist holds only the first clip's path, or nothing when no
                            // clip could be added.
                            playlist.add(mediaDatabase.getClipArray().get(0).path);
                        }
                        
                        intentVideoEditor.putExtra("selected", 0);
                        intentVideoEditor.putExtra("playlist", playlist);
                        
                        intentVideoEditor.putExtra("is_from_editor_choose", false);
                        
                        startActivity(intentVideoEditor);
                    }
                    
                    // Closes this screen after returning the result or starting the editor.
                    onBackPressed();                   
                }
                
                break;
            case R.id.bt_capture_mode_video:
                // Clicks on the mode that is already selected are ignored.
                if (!videoModeButton.isSelected()){
                    switchCaptureMode(true);
                }
                break;
            case R.id.bt_capture_mode_photo:
                if (!photoModeButton.isSelected()){
                    switchCaptureMode(false);
                }
                break;
            case R.id.bt_clip:
                showToolboxTab(1);
                break;
            case R.id.bt_toggle:
                // The DPI panel is closed first so it does not stay open during capture.
                if(moreButton.isSelected()){
                    animateCapture(false);
                }
                // In photo mode the shutter takes a picture, saved by jpegCallback.
                if (!videoMode) {
                    // In photo mode a tap only takes a picture, and photoCapturing blocks further
                    // taps until jpegCallback finishes.
                    if (camera != null && !photoCapturing) {
                        photoCapturing = true;
                        camera.takePicture(shutterCallback, rawCallback, jpegCallback);
                    }
                    break;
                }
                // Video capture needs microphone permission, because the recorder uses an audio
                // source.
                if(PermissionUtil.hasPermission(this, Manifest
                        .permission.RECORD_AUDIO))
                {
                startOrStopRecording(!recording);
                }
                else
                {
                    // Request code 1 matches the case in onRequestPermissionsResult, which starts
                    // recording if permission is granted.
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest
                                    .permission.RECORD_AUDIO},
                            1);

                }
                break;
            case R.id.bt_music:                     
                    Intent intent = new Intent(CameraActivity.this,
                            MusicActivityNew.class);
                    // The music screen is opened with request code 1; its result goes to
                    // onActivityResult.
                    intent.putExtra("REQUEST_CODE", 1);
                    intent.putExtra("serializableImgData", mediaDatabase);
                    startActivityForResult(intent, 1);
                break;
            case R.id.bt_filter:
                showToolboxTab(0);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(data != null){
            // A result with the mute flag replaces the preview database with the one returned and
            // copies its mute setting.
            if(data.getBooleanExtra("isVideosMuteFlag", false)){
                //update mediaDatabase with temp clip mediaDatabase
                mediaDatabase = (MediaDatabase) data.getSerializableExtra("serializableImgData");
                mediaDatabase.isVideosMute = data.getBooleanExtra("isVideosMute", false);
                Message msg = new Message();
                msg.what = 44;
                uiHandler.sendMessage(msg);
            }else{
                // Otherwise an item extra is the chosen sound; a null item keeps the earlier
                // selection.
                SoundEntity sound = (SoundEntity) data
                        .getSerializableExtra("item");
                if (sound != null)
                {
                    selectedSound = sound;
                    // The hint is shown after 500 ms so the shutter button is laid out before the
                    // tip is attached to it.
                    if (SettingsUtil.isShowCaptureTip(this))
                    {
                        toggleButton.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                TipPopup.show(CameraActivity.this, toggleButton,
                                        R.string.camera_take_pictrue_tip, 0, 10, 0);
                            }
                        }, 500);
                    }
                    // A service that is already bound gets the new sound now; otherwise
                    // onServiceConnected passes it on when binding finishes.
                    if (audioService != null)
                    {
                        audioService.setSoundEntity(selectedSound);
                    }
                }
            }
        }
    }

    // Static, so code without a reference to this activity can report the texture; it sets the
    // readiness flag that the opening threads wait for.
    public static void setSurfaceTexture(SurfaceTexture surface)
    {
        surfaceTexture = surface;
        surfaceReady = true;
    }

    // Static helper so openCamera can set the preview rotation on any camera.
    public static void setCameraOrientation(int displayOrientation,
            Camera camera)
    {
        camera.setDisplayOrientation(displayOrientation);
    }

    // Rounds an angle to the nearest right angle, with values on a boundary going down, for
    // example 300 gives 270, 350 gives 0 and 45 gives 0. Negatives down to -360 are wrapped first,
    // so -30 becomes 330 and then 0.
    public int snapToRightAngle(int degrees){
        if(degrees < 0){
            degrees = (degrees + 360) % 360;
        }
        if((degrees > 0 && degrees <= 45) || (degrees > 315)){
            degrees = 0;
        }else if(degrees > 45 && degrees <= 135){
            degrees = 90;
        }else if(degrees > 135 && degrees <= 225){
            degrees = 180;
        }else if(degrees > 225 && degrees <= 315){
            degrees = 270;
        }
        
        return degrees;
    }
    
    // Works out the rotation of a recording from the sensor mounting angle and the current device
    // orientation. For the front camera it also keeps the sum before inversion in index 1; for the
    // back camera index 1 stays 0.
    public int[] getCameraDisplayAngles(int id, Camera camera)
    {
        CameraInfo info = new CameraInfo();
        Camera.getCameraInfo(id, info);
        int degrees = orientation;
        LogUtil2.logInfo(logTag, "getCameraDisplayOrientation degrees:" + degrees);
        int[] result = new int[2];
        
        if (info.facing == CameraInfo.CAMERA_FACING_FRONT)
        {//前置摄像
            // Front camera with sensor 270 and device 0: the sum 270 goes into index 1, and index
            // 0 becomes (360 - 270) % 360 = 90.
            result[0] = (info.orientation + degrees) % 360;
            result[1] = result[0];
            result[0] = (360 - result[0]) % 360; // 摄像角度
        }
        else
        {
            // Back camera with sensor 90: device 0 gives 90 and device 90 gives 0, with 360 added
            // so the value is never negative.
            result[0] = (info.orientation - degrees + 360) % 360;
        }

        LogUtil2.logInfo(logTag, "getCameraDisplayOrientation result["
                + result[0] + "," + result[1] + "]");
        
        // Both values are snapped to right angles, so a device angle of -1 before the first
        // callback still gives a usable hint.
        result[0] = snapToRightAngle(result[0]);
        result[1] = snapToRightAngle(result[1]);
        
        LogUtil2.logInfo(logTag, "getCameraDisplayOrientation result2["
                + result[0] + "," + result[1] + "]");
        
        return result;
    }

    // Logs every supported size, mode and frame-rate list; openCamera calls it only when debug
    // logging is on.
    public static void logCameraParameters(Parameters parameters)
    {
        CameraUtil.logSizes(parameters.getSupportedVideoSizes(), "VideoSizes");
        CameraUtil.logSizes(parameters.getSupportedPreviewSizes(), "PreviewSizes");
        CameraUtil.logSizes(parameters.getSupportedPictureSizes(), "PictureSizes");
        CameraUtil.logSizes(parameters.getSupportedJpegThumbnailSizes(),"JpegThumbnailSizes");

        CameraUtil.logStrings(parameters.getSupportedFocusModes(), "FocusModes");
        CameraUtil.logStrings(parameters.getSupportedFlashModes(), "FlashModes");
        CameraUtil.logStrings(parameters.getSupportedSceneModes(), "SceneModes");

        CameraUtil.logStrings(parameters.getSupportedWhiteBalance(), "WhiteBalance");
        CameraUtil.logStrings(parameters.getSupportedColorEffects(), "ColorEffects");
        CameraUtil.logStrings(parameters.getSupportedAntibanding(), "Antibanding");

        CameraUtil.logIntegers(parameters.getSupportedPreviewFrameRates(), "PreviewFrameRates");
    }
    
    // 同时存在1088高度的尺寸时，移除其后的1080尺寸
    public void removeBadSize(List<Size> sizes)
    {
    	// Removes the first size of height 1080 that comes after a size of height 1088. For
    	// example [1920x1088, 1920x1080, 1280x720] loses its second entry, while a 1080 entry
    	// placed before the 1088 entry is kept.
    	if (sizes != null)
    	{
    		boolean has1088 = false;
    		int idx = -1;
	    	for (int i = 0; i < sizes.size(); i++)
	    	{
	    		Size s = sizes.get(i);
	    		if (s.height == 1088)
	    		{
	    			has1088 = true;
	    		}
	    		else if (s.height == 1080 && has1088)
	    		{
	    			idx = i;
	    			break;
	    		}
	    	}
	    	
	    	if (idx != -1)
	    	{
	    		sizes.remove(idx);
	    	}
    	}
    }
    
    /**
     * Start or resume camera preview
     */
    public synchronized boolean openCamera(SurfaceTexture surface)
    {
        // Opens the camera at cameraIndex if needed and sets up sizes, orientation, flash, scene
        // and focus, then starts the preview on surface. Returns true only on a full setup; it is
        // synchronized so the focus-change thread, the switch thread and the main thread cannot
        // run it at the same time.
        boolean openResult = false;
        // No camera work while recording, after release by back navigation, or while a switch is
        // in progress.
        if(recording || released || switching){
            return openResult;
        }
        switching = true;
        // Only a camera that is not ready is released and reopened; a ready camera is left as it
        // is.
        if(cameraReady==false){
            if(camera!=null){
                if (cameraReady)
                {
                    camera.stopPreview();
                }
                camera.release();
                camera = null;
            }
            camera = CameraUtil.openCamera(cameraIndex);
        }
        // A ready camera means there is nothing to do. A failed open posts a toast, cancels the
        // screen and closes it on the main thread.
        if (cameraReady || camera == null)
        {
            if(camera == null){
                cameraReady = false;
                uiHandler.post(new Runnable(){
                    @Override
                    public void run() {
                        TimedToast
                        .showResourceText(R.string.camera_no_camera_permission_tip);
                        setResult(Activity.RESULT_CANCELED);
                        onBackPressed();
                    }
                });
            }
            switching = false;
        }
        else
        {
            try
            {
                Parameters params = camera.getParameters();
                if (LogUtil2.debugEnabled)
                {
                    logCameraParameters(params);
                }
                
                // Sizes are read again from each newly opened camera, so the front and back
                // cameras each get their own lists.
                videoSizes = params.getSupportedVideoSizes();
                if (videoSizes == null || videoSizes.size() == 0)
                {
                    videoSizes = params.getSupportedPreviewSizes();
                }
                
                Collections.sort(videoSizes,new CameraSizeComparator(-1));
                
                removeBadSize(videoSizes);
                
                pictureSizes = params.getSupportedPictureSizes();
                Collections.sort(pictureSizes, new CameraSizeComparator(-1));

                // Both lists are rebuilt here because the code below reads entry 0 of each; an
                // empty list throws and ends in the catch below.
                refreshVideoDpiList();
                refreshPhotoDpiList();
                
                //初始化视频录像大小，如果设置过DPI信息，使用已保存的分辨率
                String dpi = SettingsUtil.getPrimaryResolution(this, cameraIndex);
                // The default is the first DPI entry; a saved value for this camera containing "×"
                // replaces it, for example "1280×720".
                if(videoSize == null){                    
                    videoSize = new SizeHolder(dpiPreviewSizes.get(0).width,dpiPreviewSizes.get(0).height);
                }else{
                    videoSize.set(dpiPreviewSizes.get(0).width,dpiPreviewSizes.get(0).height);
                }
                if(dpi.contains("×")){
                    String[] dpiArr = dpi.split("×");
                    videoSize.set(Integer.parseInt(dpiArr[0]),Integer.parseInt(dpiArr[1]));
                }
                //初始化视频拍照大小
                dpi = SettingsUtil.getSecondaryResolution(this, cameraIndex);
                // Same defaulting for the photo size, using the saved secondary resolution.
                if(photoSize == null){                   
                    photoSize = new SizeHolder(
                            dpiPictureSizes.get(0).width,
                            dpiPictureSizes.get(0).height);
                }else{
                    photoSize.set(dpiPictureSizes.get(0).width,dpiPictureSizes.get(0).height);
                }
                if(dpi.contains("×")){
                    String[] dpiArr = dpi.split("×");
                    photoSize.set(Integer.parseInt(dpiArr[0]),Integer.parseInt(dpiArr[1]));
                }
                List<Size> previewSizes = params.getSupportedPreviewSizes();
                Collections.sort(previewSizes,
                        new CameraSizeComparator(-1));

                // The preview size is chosen from the supported preview sizes to fit the screen's
                // short and long sides.
                Size size = CameraUtil.getBestCameraSize(previewSizes,minSide,maxSide);   
                //Camera预览大小
                params.setPreviewSize(size.width, size.height);
                camera.setParameters(params);

                // Two particular device model strings get their own display rotation for each
                // camera facing; every other model uses 90 degrees.
                if (DeviceInfo.getPhoneModel().contains("Nexus 5X"))
                {
                    
                    CameraInfo info = new CameraInfo();
                    Camera.getCameraInfo(cameraIndex, info);
                    if (info.facing == CameraInfo.CAMERA_FACING_FRONT)
                    {
                        setCameraOrientation(90, camera);
                    }
                    else
                    {
                        setCameraOrientation(270, camera);
                    }                    
                }
                else if (DeviceInfo.getPhoneModel().contains("Nexus 6P"))
                {
                    CameraInfo info = new CameraInfo();
                    Camera.getCameraInfo(cameraIndex, info);
                    if (info.facing == CameraInfo.CAMERA_FACING_FRONT)
                    {
                        setCameraOrientation(270, camera);
                    }
                    else
                    {
                        setCameraOrientation(90, camera);
                    }
                }
                else
                {
                    setCameraOrientation(90, camera);
                }
                //初始化预览大小
                int maxWidth = Math.max(screenWidth,screenHeight);
                // The Size object is clipped to the screen after the parameters were applied, so
                // only previewSize is affected; 2560x1440 on a 1080x1920 screen becomes 1920x1080.
                int maxHeight = Math.min(screenWidth,screenHeight);
                size.width = Math.min(size.width, maxWidth);
                size.height = Math.min(size.height, maxHeight);
                
                previewSize = new SizeHolder(
                        size.height,
                        size.width);

                // The texture must be attached before startPreview for frames to reach the player.
                camera.setPreviewTexture(surface);
               
                //设置闪光灯
                updateFlashMode(flashOn);
                // Scene and focus modes are applied after the preview starts; each helper writes
                // its parameters back to the camera.
                camera.startPreview();

                // 设置场景模式与对焦模式
                setSceneMode(params);

                applyFocusMode(params);

            }
            catch (Exception e)
            {
                // On failure the camera is still marked ready and the switch guard is cleared, so
                // later calls take the early branch and return false until the camera is released
                // and the flag reset.
                e.printStackTrace();
                cameraReady = true;
                switching = false;
                uiHandler.post(new Runnable(){
                    @Override
                    public void run() {
                        TimedToast
                        .showResourceText(R.string.camera_no_camera_permission_tip);
                    }
                });
                return openResult;
            }
            // Setup succeeded: the guard is released and the result is true.
            cameraReady = true;
            switching = false;
            openResult = true;
        }

        return openResult;
    }

    // Distance between the first two pointers, for example pointers at (0,0) and (30,40) are 50
    // apart.
    private static float touchSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        if (x < 0)
            x = -x;
        float y = event.getY(0) - event.getY(1);
        if (y < 0)
            y = -y;
        return (float) Math.sqrt(x * x + y * y);
    }

    // Handles touches on the preview: lifting a finger focuses at that point, and a pinch with two
    // fingers moves the zoom one ratio step for each fine step of movement.
    public void onFocusTouch(MotionEvent event)
    {
        LogUtil2.logInfo(logTag, "CameraActivity.focusOnTouch begin~");
        if (camera != null)
        {
            switch (event.getActionMasked())
            {
                case MotionEvent.ACTION_DOWN:
                    zoomTriggered = false;
                    touchDownPoint.x = event.getX();
                    touchDownPoint.y = event.getY();
                    LogUtil2.logInfo(logTag,
                            "CameraActivity.focusOnTouch ACTION_DOWN~("
                                    + event.getX() + "," + event.getY() + ")");
                    break;

                case MotionEvent.ACTION_UP:
                    LogUtil2.logInfo(logTag,
                            "CameraActivity.focusOnTouch ACTION_UP~("
                                    + event.getX() + "," + event.getY() + ")");
                    autoFocusAt(event);
                    touchMode = 0;
                    zoomTriggered = false;
                    break;

                case MotionEvent.ACTION_MOVE:
                    LogUtil2.logInfo(logTag,
                            "CameraActivity.focusOnTouch ACTION_MOVE~("
                                    + event.getX() + "," + event.getY() + ")");
                    // Zoom needs two pointers and pinch mode, which ACTION_POINTER_DOWN sets only
                    // when the fingers start more than 10 pixels apart.
                    if (touchMode == 2 && event.getPointerCount() == 2)
                    {
                        float newDist = touchSpacing(event);
                        float distGap = newDist - pinchSpacing;
                        LogUtil2.logInfo(logTag,
                                "CameraActivity.focusOnTouch newDist:" + newDist
                                        + " oldDist:" + pinchSpacing
                                        + " distGap:" + distGap);
                        // With zoomStep 36 and zoomStepFine 18, a gap of 40 latches the zoom and
                        // gives 40 / 18 = 2 steps, and later moves need only 18 pixels each.
                        if (Math.abs(distGap) >= zoomStep)
                        {
                            zoomTriggered = true;
                        }
                        if (zoomTriggered && Math.abs(distGap) >= zoomStepFine)
                        {
                            int steps = (int) Math.abs(distGap) / zoomStepFine;
                            if (distGap > 0)
                            {
                                while (steps-- > 0)
                                {
                                    // Only the last step sends the zoom to the camera; earlier
                                    // steps just advance the index, so the camera receives one
                                    // update per move event.
                                    if (steps == 0)
                                    {
                                        stepZoom(true, true);
                                    }
                                    else
                                    {
                                        stepZoom(true, false);
                                    }
                                }
                            }
                            else
                            {
                                while (steps-- > 0)
                                {
                                    if (steps == 0)
                                    {
                                        stepZoom(false, true);
                                    }
                                    else
                                    {
                                        stepZoom(false, false);
                                    }
                                }
                            }
                            // The reference spacing is reset only after a zoom, so movement
                            // smaller than one fine step adds up across events.
                            pinchSpacing = newDist;
                        }
                    }
                    break;

                case MotionEvent.ACTION_POINTER_UP:
                    LogUtil2.logInfo(logTag,
                            "CameraActivity.focusOnTouch ACTION_POINTER_UP~("
                                    + event.getX() + "," + event.getY() + ")");
                    touchMode = 0;
                    zoomTriggered = false;
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                    LogUtil2.logInfo(logTag,
                            "CameraActivity.focusOnTouch ACTION_POINTER_DOWN~("
                                    + event.getX() + "," + event.getY() + ")");
                    zoomTriggered = false;
                    if (event.getPointerCount() == 2)
                    {
                        pinchSpacing = touchSpacing(event);
                        // Pointers closer than 10 pixels do not start a pinch.
                        if (pinchSpacing > 10f)
                        {
                            touchMode = 2;
                            MobclickAgent.onEvent(this,
                                    "CAMERA_SHOOT_ZOOM");
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    // Focuses and meters at the touch point, but only on cameras that support auto focus; errors
    // are logged and ignored.
    private void autoFocusAt(MotionEvent event)
    {
        try
        {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters == null)
            {
                return;
            }
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes == null || focusModes.size() == 0
                    || !focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO))
            {
                return;
            }
            // The metering area is 1.5 times the focus area, 450 against 300 units, so exposure is
            // judged over a wider patch.
            Rect focusRect = focusRect(event.getRawX(), event.getRawY(), 1.0f);
            Rect meteringRect = focusRect(event.getRawX(), event.getRawY(), 1.5f);
            // Areas are set only when the camera reports support for at least one.
            if (parameters.getMaxNumFocusAreas() > 0)
            {
                List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
                focusAreas
                        .add(new Camera.Area(focusRect, 1000));

                parameters.setFocusAreas(focusAreas);
            }
            if (parameters.getMaxNumMeteringAreas() > 0)
            {
                List<Camera.Area> meteringAreas = new ArrayList<Camera.Area>();
                meteringAreas.add(new Camera.Area(meteringRect,
                        1000));
                parameters.setMeteringAreas(meteringAreas);
            }
            // Areas are applied, any running focus is cancelled, a new auto-focus cycle starts,
            // and the focus mode is written again.
            camera.setParameters(parameters);
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            camera.cancelAutoFocus();
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            camera.autoFocus(autoFocusCallback);
            camera.setParameters(parameters);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    // Current camera preview size, or null with no camera open.
    public Size getPreviewSize2()
    {
        if (camera == null)
        {
            return null;
        }
        Camera.Parameters parameters = camera.getParameters();
        return parameters.getPreviewSize();
    }

    // 根据触摸点计算对焦/测光区域，坐标限制在 -1000~1000 内
    private Rect focusRect(float rawX, float rawY, float focusFactor)
    {
        // Maps a screen point to camera area coordinates from -1000 to 1000 and centres a square
        // of areaSize on it. With preview width 1920 and rawX 960 the centre is 0, so a factor of
        // 1 gives left -150 and width 300.
        int minCollect = 300;
        final int areaSize = Float
                .valueOf(minCollect * focusFactor).intValue();
        final int left = clamp(
                (int) (rawX / getPreviewSize2().width * 2000 - 1000)
                        - areaSize / 2, -1000, 1000);
        final int top = clamp(
                (int) (rawY / getPreviewSize2().height * 2000 - 1000)
                        - areaSize / 2, -1000, 1000);
        RectF rectF = new RectF(left, top, left + areaSize, top + areaSize);
        return new Rect(Math.round(rectF.left), Math.round(rectF.top),
                Math.round(rectF.right), Math.round(rectF.bottom));
    }

    // Limits x to the range [min, max], for example 1200 becomes 1000 and -1300 becomes -1000.
    private int clamp(int x, int min, int max)
    {
        if (x > max)
        {
            return max;
        }
        if (x < min)
        {
            return min;
        }
        return x;
    }


    // 图像效果-------------------------------------------------------------------------------------------------------
    public void setSceneMode(Camera.Parameters params)
    {
        // Prefers the automatic scene mode, then HDR; with neither, the parameters are written
        // back unchanged.
        if (camera == null)
        {
            return;
        }
        final List<String> lstSceneModes = params.getSupportedSceneModes();
        if (lstSceneModes == null || lstSceneModes.size() == 0)
        {
            return;
        }

        if (lstSceneModes.contains(Camera.Parameters.SCENE_MODE_AUTO))
        {
            params.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
        }
        else if (lstSceneModes.contains(Camera.Parameters.SCENE_MODE_HDR))
        {
            params.setSceneMode(Camera.Parameters.SCENE_MODE_HDR);
        }
        camera.setParameters(params);
    }

    public void applyFocusMode(Camera.Parameters params)
    {
        // Sets the first focus mode supported in this order: auto, continuous video, macro, fixed,
        // infinity, extended depth of field. For the first three it also cancels any running focus
        // and starts an auto-focus cycle.
        if (camera == null)
        {
            return;
        }

        final List<String> lstFocusModes = params.getSupportedFocusModes();
        if (lstFocusModes == null || lstFocusModes.size() == 0)
        {
            return;
        }

        boolean canSet = false;
        boolean autoFocus = false;
        // The loop ends at the first supported mode, so for example a camera with macro and fixed
        // uses macro.
        for (int i = 0; i < 6; i++)
        {
            switch (i)
            {
                case 0:
                    if (lstFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO))
                    {
                        params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                        canSet = true;
                        autoFocus = true;
                    }
                    break;
                case 1:
                    if (lstFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
                    {
                        params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                        canSet = true;
                        autoFocus = true;
                    }
                    break;
                case 2:
                    if (lstFocusModes.contains(Camera.Parameters.FOCUS_MODE_MACRO))
                    {
                        params.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
                        canSet = true;
                        autoFocus = true;
                    }
                    break;
                case 3:
                    if (lstFocusModes.contains(Camera.Parameters.FOCUS_MODE_FIXED))
                    {
                        params.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
                        canSet = true;
                    }
                    break;
                case 4:
                    if (lstFocusModes.contains(Camera.Parameters.FOCUS_MODE_INFINITY))
                    {
                        params.setFocusMode(Camera.Parameters.FOCUS_MODE_INFINITY);
                        canSet = true;
                    }
                    break;
                case 5:
                    if (lstFocusModes.contains(Camera.Parameters.FOCUS_MODE_EDOF))
                    {
                        params.setFocusMode(Camera.Parameters.FOCUS_MODE_EDOF);
                        canSet = true;
                    }
                    break;
                default:
                    break;
            }

            if (canSet)
            {
                break;
            }
        }

        if (canSet)
        {
            camera.setParameters(params);
            // Fixed, infinity and extended depth of field are set without starting a focus cycle.
            if (autoFocus)
            {
                camera.cancelAutoFocus();
                camera.autoFocus(autoFocusCallback);
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        // Unbinds the audio service before the activity is torn down, and resets the static
        // capture state afterwards.
        LogUtil2.logInfo(logTag, "onDestroy begin");
        
        unbindAudioService();
        
        super.onDestroy();

        // Clears the static surface flag and the duration cache, so the next instance starts
        // fresh.
        resetState();
    }

    @Override
    protected void onStop()
    {
        LogUtil2.logInfo(logTag, "onStop begin");
        // Stopping releases the camera, the player, the battery receiver and the wake lock before
        // the platform stops the activity.
        handleStopResume(true);
        super.onStop();
    }

    @Override
    protected void onPause()
    {
        LogUtil2.logInfo(logTag, "onPause begin");
        // Rotation updates stop while paused, so the controls do not rotate in the background.
        if (orientationListener != null)
        {
            orientationListener.disable();
        }
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        LogUtil2.logInfo(logTag, "onResume begin");
        if (orientationListener != null)
        {
            // Rotation tracking, the battery receiver and the wake lock resume; the camera itself
            // reopens on the next gain of window focus.
            orientationListener.enable();
        }
        handleStopResume(false);

        // Cleared after handleStopResume, so openCamera calls from the coming focus-gain thread
        // are allowed again.
        released = false;
        super.onResume();
    }

    @Override
    protected void onRestart()
    {
        LogUtil2.logInfo(logTag, "onRestart begin");
        super.onRestart();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        // Each gain of focus builds a fresh preview database with a placeholder clip. When
        // viewsPending is set it also builds the player, connects its controller and starts a
        // thread that opens the camera once the surface is ready.
        LogUtil2.logInfo(logTag, "onPause onWindowFocusChanged hasFocus:"
                + hasFocus);
        if (hasFocus)
        {
            super.onWindowFocusChanged(hasFocus);
            String outputDir = FileManager.getOutputDir(3);
            String workspace = FileManager.getAppWorkspaceDir();
            File outDir = new File(outputDir);
            if(!outDir.exists()){
                outDir.mkdirs();
            }
            mediaDatabase = new MediaDatabase(outputDir, workspace);

            // A placeholder image copied once into the workspace as 1.png gives the preview
            // database a clip to render before anything is captured.
            String emptyClipPath = workspace + "1.png";
            if (!FileUtil.fileExists(emptyClipPath))
            {
                FileUtil.copyRawResource(CameraActivity.this,
                        R.raw.transparent, emptyClipPath);
            }
            mediaDatabase.addClip(emptyClipPath);

            // Done once per pending state, so focus changes while the camera runs do not rebuild
            // the player.
            if (viewsPending)
            {
                viewsPending = false;
                EffectConfig.resetState();
                playerView = new PreviewPlayer(this, uiHandler,true);
                playerController = null;
                // The player view takes the short side as width and the long side as height, the
                // portrait size also given to EffectConfig.
                LayoutParams layParams = new RelativeLayout.LayoutParams(
                        minSide, maxSide);
                playerView.getView().setLayoutParams(layParams);
                // 设置参数
                EffectConfig.setViewSize(minSide, maxSide);
                glViewContainer.addView(playerView.getView());//播放区域
                playerView.getView().setVisibility(View.VISIBLE);
                
                glViewContainer.setOnTouchListener(new OnTouchListener(){

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Preview touches go to focus and zoom handling first, then to the gesture
                        // detector; returning false lets the container's click listener run too.
                        onFocusTouch(event);
                        gestureDetector.onTouchEvent(event);
                        return false;
                    }
                    
                });
                if (playerController == null)
                {
                    playerView.setRenderMode(0, 1);
                    playerController = new ClipManager(this,
                            playerView, uiHandler);

                    if (mediaDatabase != null)
                    {
                        List<MediaClip> lst = mediaDatabase.getClipArray();
                        for (MediaClip mediaClip : lst)
                        {
                            // Every clip in the new database gets the current filter, so the
                            // preview keeps the filter chosen before a stop.
                            setClipFilter(mediaClip, currentFilterIndex);
                        }
                    }

                    playerController.setMediaDatabase(mediaDatabase);
                    playerController.resetTimeline(true, 9);
                }
                
                // 等待预览纹理就绪后再打开相机
                Thread thread = new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Polls every 100 ms until setSurfaceTexture reports the texture;
                        // interruptions are ignored.
                        while (surfaceReady == false)
                        {
                            try
                            {
                                Thread.sleep(100);
                            }
                            catch (Exception e)
                            {
                            }
                        }
                        // The flag is checked again under the activity lock, because a stop may
                        // have cleared it after the loop ended.
                        synchronized (CameraActivity.this)
                        {
                            if (surfaceReady)
                            {
                                openCamera(surfaceTexture);
                            }
                        }
                    }
                });
                thread.start();
            }
        }
    }

    // Rotates every control to the new UI orientation and moves the duration, zoom and DPI panels.
    // Bottom controls animate only while the bar is visible, and the popup lists animate only
    // while the bar is hidden and the list is showing.
    private void applyOrientation(ScreenOrientation tmpOrientation, int angle)
    {

        backArrow.setOrientation(tmpOrientation, true);
        flashlightButton.setOrientation(tmpOrientation, true);
        switchButton.setOrientation(tmpOrientation, true);
        moreButton.setOrientation(tmpOrientation, true);
        // A visible bottom bar means the popup is closed, so this flag separates the bar buttons
        // from the popup lists.
        boolean enable = bottomLayout.getVisibility()==View.VISIBLE;

        filterButton.setOrientation(tmpOrientation,enable);
        musicButton.setOrientation(tmpOrientation,enable);
        okButton.setOrientation(tmpOrientation,enable);

        clipRotateLayout.setOrientation(tmpOrientation, enable);

        CaptureFilterAdapter fxAdapter = (CaptureFilterAdapter) fxList
                .getAdapter();
        fxAdapter.updateOrientation(tmpOrientation, angle, !enable
                && fxList.getVisibility() == View.VISIBLE);

        CaptureClipAdapter captureAdapter = (CaptureClipAdapter) clipList
                .getAdapter();
        captureAdapter.updateOrientation(tmpOrientation, angle, !enable
                && clipList.getVisibility() == View.VISIBLE);

        int titleMargin = getResources().getDimensionPixelSize(
                R.dimen.capture_float_title_margin);
        int zoomMargin = getResources().getDimensionPixelSize(
                R.dimen.capture_zoom_margin);
        // In landscape the floating labels sit higher by the navigation bar's height.
        int middleTitleMargin = titleMargin - navigationLayout.getHeight();
        int dpiMargin = getResources().getDimensionPixelSize(
                R.dimen.capture_float_margin);
        RelativeLayout.LayoutParams tParams = (RelativeLayout.LayoutParams) recDurationLayout.getLayoutParams();
        RelativeLayout.LayoutParams zParams = (RelativeLayout.LayoutParams) zoomLayout.getLayoutParams();
        int layoutWidth = getResources().getDimensionPixelSize(R.dimen.capture_float_dpi_width);
        getResources().getDimensionPixelSize(R.dimen.capture_float_dpi_height);
        RelativeLayout.LayoutParams dpiLayParams = new RelativeLayout.LayoutParams(
                layoutWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Portrait anchors the DPI panel at the top right; landscape anchors it at the top left;
        // reverse landscape anchors it at the bottom right.
        switch (tmpOrientation)
        {
            case PORTRAIT:
                tParams.topMargin = titleMargin;
                zParams.topMargin = zoomMargin;
                dpiLayParams.topMargin = titleMargin;
                dpiLayParams.rightMargin = dpiMargin;
                dpiLayParams.leftMargin = 0;
                dpiLayParams.bottomMargin = 0;
                dpiLayParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                dpiLayParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                break;
            case LANDSCAPE:
                tParams.topMargin = middleTitleMargin;
                zParams.topMargin = middleTitleMargin;
                dpiLayParams.topMargin = dpiMargin;
                dpiLayParams.leftMargin = titleMargin;
                dpiLayParams.rightMargin = 0;
                dpiLayParams.bottomMargin = 0;
                dpiLayParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                dpiLayParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                break;
            case LANDSCAPE_REVERSE:
                tParams.topMargin = middleTitleMargin;
                zParams.topMargin = middleTitleMargin;
                dpiLayParams.rightMargin = titleMargin;
                dpiLayParams.bottomMargin = dpiMargin;
                dpiLayParams.topMargin = 0;
                dpiLayParams.leftMargin = 0;
                dpiLayParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                dpiLayParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                break;
            default:
                break;
        }
        recDurationLayout.setLayoutParams(tParams);
        zoomLayout.setLayoutParams(zParams);
        //DPI 位置控制
        dpiLayout.setLayoutParams(dpiLayParams);
        recRotateLayout.setOrientation(tmpOrientation);
    }

    void setClipFilter(MediaClip videoClip, int fxFilterIndex)
    {
        // Puts a filter on videoClip covering the time from 0 to 1e10, that is the whole clip, and
        // makes fxFilterIndex the filter stored with later captures.
        FilterEntity filter = new FilterEntity();
        filter.index = fxFilterIndex;
        filter.startTime = 0.0f;
        filter.endTime = 10000000000.0f;
        filter.filterId = EffectConfig.getFilterId(fxFilterIndex);
        videoClip.setFxFilter(filter);
        currentFilterIndex = fxFilterIndex;
    }

    // --------------------------------------------------------------------------

    @Override
    public void onBackPressed()
    {
        // A first back press during recording only stops the recording; the next one releases the
        // camera and player and leaves.
        if (recording)
        {
            startOrStopRecording(!recording);
        }
        else
        {
            // Under the same lock as openCamera, so a worker thread cannot reopen the camera
            // between the release and the finish.
            synchronized (this)
            {
                released = true;
                if (camera != null)
                {
                    if (cameraReady)
                    {
                        camera.stopPreview();
                    }
                    camera.release();
                    camera = null;
                }
            }
            if (playerView != null && glViewContainer != null)
            {
                playerView.release();
                glViewContainer.removeAllViews();
                playerView = null;
            }
            super.onBackPressed();
        }
    }

    // ---------------------------------------------------------------------------
    private void handleStopResume(boolean isStop)
    {
        // Stop branch: turns the flash off, ends any recording, releases the camera and player,
        // and marks everything for rebuilding on the next focus gain. Resume branch: registers the
        // battery receiver and takes the wake lock.
        if (isStop)
        {
            // The busy flag is cleared first, so the flash-off request is applied instead of being
            // treated as a request already in flight.
            flashBusy = false;
            flashOn = false;
            updateFlashMode(flashOn);
            
            // Recording ends before the camera is released, so the clip is saved while the camera
            // is still held.
            if (recording)
            {
                startOrStopRecording(!recording);
            }

            synchronized (this)
            {
                if (camera != null)
                {
                    if (cameraReady)
                    {
                        camera.stopPreview();
                    }
                    camera.release();
                    camera = null;
                }

                if (playerView != null)
                {
                    playerView.release();
                    glViewContainer.removeAllViews();
                    playerView = null;
                }
                // Marks the player and camera for rebuilding, so the next gain of window focus
                // restores the preview.
                viewsPending = true;

                surfaceReady = false;

                cameraReady = false;
            }

            // The receiver registered on resume is unregistered on every stop, and errors are only
            // logged.
            try {
                // The receiver is registered on resume; unregistering it when not registered
                // throws, which is caught and logged.
                unregisterReceiver(batteryReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (wakeLock != null)
            {
                wakeLock.release();
                wakeLock = null;
            }
        }
        else
        {
        	registerReceiver(batteryReceiver, batteryIntentFilter());
            // The wake lock is taken only once per resume cycle and keeps the screen bright.
            if (wakeLock == null)
            {
                PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
                wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
                        "Camera Locker");
                wakeLock.acquire();
            }
        }
    }

    // --------------------------------------------------------------------------------------------------------------------------------
    private String updateFlashMode(final boolean flashOn_)
    {
        // Applies the requested flash state and updates the icon; a second attempt one second
        // later makes sure the camera kept the setting. While that attempt is pending, further
        // calls return flashModeIniting.
        String flashMode = null;
        
        if (flashBusy == true)
        {
            flashMode = flashModeIniting;
        }
        else
        {
            flashBusy = true;
            flashMode = setFlashLight(flashOn_);
            LogUtil2.logInfo(logTag, "setFlashLightModeUI flashMode:" + flashMode);
            // Torch, on and red-eye count as lit and get the open icon; any other result, null
            // included, gets the closed icon.
            if (flashMode != null
                    && (flashMode.equals("torch") || flashMode.equals("on") || flashMode
                            .equals("red-eye")))
            {
                flashIconRes = R.drawable.bt_capture_flashlight_open;
            }
            else
            {
                flashIconRes = R.drawable.bt_capture_flashlight_close;
            }
            if (uiHandler != null)
            {
                // Icon changes are posted because this method can run on worker threads, for
                // example through openCamera.
                uiHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        flashlightButton.setImageResource(flashIconRes);
                    }
                });
                // 延时再次设置闪光灯，确保设置生效
                uiHandler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The follow-up applies the same state again and updates the icon, and
                        // clears the busy flag whether or not a camera is open.
                        if (camera != null)
                        {
                            String flashMode = setFlashLight(flashOn_);
                            LogUtil2.logInfo(logTag,
                                    "setFlashLightModeUI flashMode:" + flashMode);
                            if (flashMode != null
                                    && (flashMode.equals("torch")
                                            || flashMode.equals("on") || flashMode
                                                .equals("red-eye")))
                            {
                                flashIconRes = R.drawable.bt_capture_flashlight_open;
                            }
                            else
                            {
                                flashIconRes = R.drawable.bt_capture_flashlight_close;
                            }
                            flashlightButton.setImageResource(flashIconRes);
                        }
                        flashBusy = false;

                    }
                }, 1000);
            }
            else
            {
                // With no handler there is no follow-up, so the flag is cleared at once.
                flashBusy = false;
            }
        }
        return flashMode;
    }

    private List<Integer> getZoomRatios()
    {
        // Returns the supported zoom ratios in hundredths, or null when no camera is open, zoom is
        // not supported or the query throws.
        List<Integer> zoomRatioArr = null;
        if (camera != null)
        {
            try
            {
                Camera.Parameters params = camera.getParameters();
                if (params != null)
                {
                    LogUtil2.logInfo(logTag,
                            "CameraActivity.getZoomRationArr zoomSupport:"
                                    + params.isZoomSupported()
                                    + " smoothZoomSupport:"
                                    + params.isSmoothZoomSupported());
                    if (params.isZoomSupported())
                    {
                        LogUtil2.logInfo(logTag,
                                "CameraActivity.getZoomRationArr zoom:"
                                        + params.getZoom() + " maxZoom:"
                                        + params.getMaxZoom() + " zoomRatios:"
                                        + params.getZoomRatios());
                        zoomRatioArr = params.getZoomRatios();
                    }
                }
            }
            catch (Exception e)
            {
            }
        }
        return zoomRatioArr;
    }

    private boolean stepZoom(boolean zoomIn, boolean needZoom)
    {
        // Moves zoomIndex one visible step, skipping ratios that round to the current value, and
        // applies it only when needZoom is set. Returns true only when applyZoom succeeded.
        boolean success = false;
        if (zoomRatios == null)
        {
            zoomRatios = getZoomRatios();
        }
        if (zoomRatios != null)
        {
            if (zoomIn)
            {
                // With ratios [100, 100, 120, 150] at index 0 and value 1.0, zooming in passes
                // index 1, which rounds to 1.0, and stops at index 2 with value 1.2.
                while (zoomIndex < zoomRatios.size() - 1)
                {
                    float value = MathUtil
                            .roundFloat(
                                    zoomRatios.get(++zoomIndex) / 100.0f, 1, 4);
                    if (zoomValue != value)
                    {
                        zoomValue = value;
                        break;
                    }
                }
                if (zoomIndex > zoomRatios.size() - 1)
                {
                    success = false;
                }
                else
                {
                    // At the top end the loop does not move, and the same index is applied again.
                    if (needZoom)
                    {
                        success = applyZoom(zoomIndex);
                    }
                }
            }
            else
            {
                // Zooming out walks down in the same way and stops at index 0.
                while (zoomIndex > 0)
                {
                    float value = MathUtil.roundFloat(
                            zoomRatios.get(--zoomIndex) / 100.0f, 1, 4);
                    if (zoomValue != value)
                    {
                        zoomValue = value;
                        break;
                    }
                }
                if (zoomIndex < 0)
                {
                    success = false;
                }
                else
                {
                    if (needZoom)
                    {
                        success = applyZoom(zoomIndex);
                    }
                }
            }
        }

        return success;
    }

    private boolean applyZoom(int value)
    {
        // Sends zoom index value to the camera, smoothly when supported, and shows the ratio label
        // for 2.5 seconds. Returns true only on cameras that support zoom.
        boolean zoomOk = false;
        LogUtil2.logInfo(logTag, "CameraActivity.setZoom value:" + value);
        if (camera != null)
        {
            try
            {
                Camera.Parameters params = camera.getParameters();
                if (params != null)
                {
                    LogUtil2.logInfo(logTag,
                            "CameraActivity.setZoom zoomSupport:"
                                    + params.isZoomSupported()
                                    + " smoothZoomSupport:"
                                    + params.isSmoothZoomSupported());
                    if (params.isZoomSupported())
                    {
                        LogUtil2.logInfo(logTag,
                                "CameraActivity.setZoom beforeZoom:"
                                        + params.getZoom() + " maxZoom:"
                                        + params.getMaxZoom() + " zoomRatios:"
                                        + params.getZoomRatios());

                        // Smooth zoom moves to the index over time; otherwise the index is set in
                        // one parameter write.
                        if (params.isSmoothZoomSupported())
                        {
                            camera.startSmoothZoom(value);
                        }
                        else
                        {
                            params.setZoom(value);
                            camera.setParameters(params);
                        }
                        if (zoomLayout.getVisibility() != View.VISIBLE)
                        {
                            zoomLayout.setVisibility(View.VISIBLE);
                        }
                        // Each zoom cancels the pending hide message and sends a new one, so the
                        // label stays up until 2.5 seconds after the last zoom.
                        uiHandler.removeMessages(0);
                        zoomText.setText("x"
                                + MathUtil
                                        .roundFloat(zoomRatios.get(value) / 100.0f,
                                                1, 4));
                        uiHandler.sendEmptyMessageDelayed(0, 2500);
                        zoomOk = true;
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return zoomOk;
    }

    private String setFlashLight(boolean enable)
    {
        // Turns the light on with the first supported mode of torch, on or red-eye, or turns it
        // off; then reads back the mode the camera actually took and sets flashOn from it. Returns
        // null when no camera is open or no flash modes are reported.
        String flashMode = null;

        if (camera != null)
        {
            try
            {
                Parameters parameters = camera.getParameters();

                flashModes = parameters.getSupportedFlashModes();
                if (flashModes != null && flashModes.size() != 0)
                {
                    // With no light-emitting mode, the flashModeNone marker is returned and the
                    // parameters are left as they were.
                    if (enable)
                    {
                        if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH))
                        {
                            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                            flashMode = "torch";
                        }
                        else if (flashModes.contains("on"))
                        {
                            parameters.setFlashMode("on");
                            flashMode = "on";
                        }
                        else if (flashModes.contains("red-eye"))
                        {
                            parameters.setFlashMode("red-eye");
                            flashMode = "red-eye";
                        }
                        else
                        {
                            flashMode = flashModeNone;
                        }
                    }
                    else
                    {
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        flashMode = "off";
                    }
                    
                    camera.setParameters(parameters);
                    // The mode read back from the camera replaces the requested one, so a camera
                    // that refused torch reports its real mode.
                    if (!flashMode.equals(flashModeNone))
                    {
                        parameters = camera.getParameters();
                        flashMode = parameters.getFlashMode();
                    }
                    // A lit mode is written once more and recorded in flashOn; anything else, the
                    // marker included, leaves flashOn false.
                    if (flashMode.equals("torch") || flashMode.equals("on") || flashMode.equals("red-eye"))
                    {
                        camera.setParameters(parameters);
                        flashOn = true;
                    }
                    else
                    {
                        flashOn = false;
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return flashMode;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Touches that reach the activity itself go only to the gesture detector.
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e)
    {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY)
    {
        if(e1 != null && e2 != null && recording == false){
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e)
    {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY)
    {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e)
    {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e)
    {
        return false;
    }

    // ------------------------------------------------------------------------------------------------------
    // Audio
    // Service

    private synchronized void startAudioRecord()
    {
        // With a bound service playback is prepared directly; otherwise both static flags are
        // reset before binding, so the recorder thread waits for this binding instead of seeing
        // stale values.
        if (audioService != null)
        {
            //播放音频
            audioService.preparePlay();
        }
        else
        {
            CaptureAudioService.audioPrepared = false;
            CaptureAudioService.serviceBound = false;
            bindAudioService();
        }
    }

    private synchronized void pauseAudioService()
    {
        // The static playing flag is cleared even when no service is bound.
        CaptureAudioService.audioPlaying = false;
        LogUtil2.logInfo(logTag, "onService =============pauseAudioService 暂停============"
                + audioService);
        if (audioService != null)
        {
            audioService.pausePlay();
        }
    }

    private void bindAudioService()
    {
        // Binds only when no service is held; BIND_AUTO_CREATE starts the service if needed, and
        // onServiceConnected completes the setup.
        if (audioService == null)
        {
            Intent intent = new Intent(CameraActivity.this,
                    CaptureAudioService.class);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private void unbindAudioService()
    {
        // Stops playback, drops the reference and unbinds; any error is logged and the remaining
        // steps are skipped.
        if (audioService != null)
        {
        	try {
	            audioService.stopPlay();
	            audioService = null;
	            unbindService(audioConnection);
        	}catch(Exception e){
        		e.printStackTrace();
        	}
        }
    }

    // Listens to battery broadcasts from resume to stop and turns the flash off with a toast when
    // the charge is at or below lowBatteryLevel while the light is on.
    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase(Intent.ACTION_BATTERY_CHANGED)) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                synchronized (this) {
                    // Integer percent: level 30 on scale 200 gives 3000 / 200 = 15, which counts
                    // as low.
                    level = level * 100 / scale;
                }
                LogUtil2.logDebug(logTag, "mBatteryLevel = "+level + " %");

                // 电量过低时关闭闪光灯
                if (level<=lowBatteryLevel&&flashOn) {
                    // flashOn is true here, so its negation asks for the light to be turned off.
                    updateFlashMode(!flashOn);
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            TimedToast.showResourceText(R.string.camera_low_battery_tip);
                        }
                    });
                }
            } else if (action.equalsIgnoreCase(Intent.ACTION_BATTERY_LOW)) {
            } else if (action.equalsIgnoreCase(Intent.ACTION_BATTERY_OKAY)) {
            }
        }
    };

    private boolean isBatteryLow()
    {
        boolean result = false;
        // Registering a null receiver returns the last battery broadcast without subscribing.
        Intent batteryIntent = registerReceiver(null, new IntentFilter(
                Intent.ACTION_BATTERY_CHANGED));

        if (batteryIntent != null)
        {
            int rawlevel = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            // Percent as a float, so level 15 on scale 100 gives 15.0, which is low, and 31 on
            // scale 200 gives 15.5, which is not.
            float currentBattery = (rawlevel * 100.0f) / scale;

            LogUtil2.logDebug(logTag, "currentBattery=" + currentBattery + "%");
            if (currentBattery <= lowBatteryLevel)
            {
                result = true;
            }
        }
        return result;
    }

    private IntentFilter batteryIntentFilter()
    {
        // Registered in the resume branch of handleStopResume; only battery-changed broadcasts
        // lead to any action.
        IntentFilter intent = new IntentFilter();
        intent.addAction(Intent.ACTION_BATTERY_CHANGED);
        intent.addAction(Intent.ACTION_BATTERY_LOW);
        intent.addAction(Intent.ACTION_BATTERY_OKAY);
        return intent;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtil2.logInfo(null, "onRequestPermissionsResult requestCode:" + requestCode +
                " permissions:" + LogUtil2.joinObjects(permissions) + " grantResults:" + LogUtil2.joinInts(grantResults));
        switch (requestCode)
        {
            case 1:
                // An empty result, which can happen when the request is interrupted, counts as a
                // refusal and shows the refusal toast.
                if (grantResults.length > 0
                        && grantResults[0]
                        == PackageManager.PERMISSION_GRANTED)
                {
                    startOrStopRecording(!recording);
                }
                else
                {
                    TimedToast.showResourceText(R.string.user_refuse_permission_audio_recorder_tip);
                }
                break;
            default:
                break;
        }
    }
}

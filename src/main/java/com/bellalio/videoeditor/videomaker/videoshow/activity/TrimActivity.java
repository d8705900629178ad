/*
 * Shows a video preview with a two-thumb range bar for picking a start and end time in
 * milliseconds, then sends that range to the export chosen by the editor_type extra: trim, audio
 * to .mp3, compress, or reverse. A player is built when one of two SurfaceViews gets its surface.
 * Player callbacks and a 50 ms TimerTask post numbered Messages to a main-thread Handler, which
 * updates the labels and the bar and pauses playback at the range end. The fields trimStart,
 * trimEnd, duration and currentPosition are shared by the touch listener, the timer thread, the
 * dialogs and the export paths. Each export first estimates the space it needs in KB against free
 * space, then builds an output path and either opens ShareActivity with a bundle or calls
 * Tools.startExport.
 */
package com.bellalio.videoeditor.videomaker.videoshow.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.umeng.message.PushAgent;
import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.filter.FileManager;
import com.bellalio.videoeditor.videomaker.videoshow.media.BitmapRotator;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TimedToast;
import com.bellalio.videoeditor.videomaker.videoshow.tool.SettingsUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.DialogUtils;
import com.bellalio.videoeditor.videomaker.videoshow.util.StatisticsUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.FileUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.MathUtil;
import com.bellalio.videoeditor.videomaker.videoshow.view.TrimToolSeekBar;
import com.xvideostudio.videoeditor.activity.Tools;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.stagex.danmaku.helper.SystemUtility;
import org.stagex.danmaku.player.AbsMediaPlayer;
import org.stagex.danmaku.player.DefMediaPlayer;
import org.stagex.danmaku.player.VlcMediaPlayer;
import org.stagex.danmaku.player.VlcMediaPlayerv6;

/**
 * The activity implements every player listener itself, so one instance receives the callbacks of
 * whichever player is live, whether default or Vlc. Each callback only forwards its values to
 * messageHandler. The view touch listener returns false, so touches on either surface are passed
 * on and not consumed.
 */
public class TrimActivity extends BaseActivity implements View.OnClickListener,
        View.OnTouchListener, SeekBar.OnSeekBarChangeListener, AbsMediaPlayer.OnBufferingUpdateListener,
        AbsMediaPlayer.OnCompletionListener, AbsMediaPlayer.OnErrorListener, AbsMediaPlayer.OnInfoListener,
        AbsMediaPlayer.OnPreparedListener, AbsMediaPlayer.OnProgressUpdateListener,
        AbsMediaPlayer.OnVideoSizeChangedListener
{
        /**
         * Log tag used by onProgressUpdate; other log calls in this class pass their own literal
         * tags.
         */
        private final String TAG = "TrimActivity";
        /**
         * Static handle to the most recently created instance, assigned in onCreate.
         */
        public static TrimActivity instance = null;

        /**
         * Intent extra key under which the caller passes the absolute path of the source video.
         */
        private static String PATH_KEY="path";
        private String videoPath;
        private String fileName;
        private TextView endTimeText,startTimeText;
        File outputDir;
        File musicDir;
        private String editorType;
        private String outFilePath;
        private String musicOutFilePath;
        private Button playButton;
        private TrimToolSeekBar trimSeekBar;
        private TextView durationText;
        /**
         * Range start in milliseconds of the source. It is moved by the left thumb or the duration
         * dialog, and both snap it to a key frame with Tools.getKeyFrameTime.
         */
        private int trimStart;
        /**
         * Range end in milliseconds. A value of 0 means no end chosen, and several paths replace 0
         * with duration. Exports write 0 back when the range covers the whole clip, so after an
         * export 0 may be seen here again.
         */
        private int trimEnd;
        /**
         * Ensures endTimeText is filled with the full duration only once, by whichever arrives
         * first: the prepared message or the first tick.
         */
        private boolean durationShown;
        /**
         * True between an ACTION_DOWN that landed on a thumb and the matching ACTION_UP or
         * ACTION_CANCEL. UP and CANCEL act only when it is set.
         */
        private boolean isDraggingTrim;
        /**
         * Thumb grabbed at ACTION_DOWN (0 left, 1 right), so ACTION_UP knows which label to update
         * and which edge to seek to.
         */
        private int dragThumb;
        /**
         * Last known position in milliseconds. The timer thread writes the playback position here
         * and a drag writes trimStart. It is handed to the duration input dialog.
         */
        private int lastSeekPosition;
        /**
         * Range length and offset used by the export paths: set to trimEnd minus trimStart when
         * still 0, and the offset is clamped to at least 0.
         */
        private int exportDuration, exportOffset;
        private Toolbar toolbar;
        private SurfaceView vlcSurfaceView, defSurfaceView;
        private SurfaceHolder vlcSurfaceHolder, defSurfaceHolder;
        private ArrayList<String> inputPathList = new ArrayList<String>();

        /**
         * When true, tick messages leave durationText unchanged while the bar progress still
         * moves. It starts false.
         */
        private boolean isLabelFrozen = false;

        /**
         * The live player, or null before any surface exists and after startShareActivity,
         * destroyMediaPlayer or onDestroy has released it. Most uses check for null first.
         */
        private AbsMediaPlayer mediaPlayer = null;
        /**
         * Paths or URIs to play, filled by initPlaylist from a VIEW intent or from the "playlist"
         * extra. Only the entry at selectedIndex is ever opened.
         */
        private ArrayList<String> playlist = null;
        /**
         * Index into playlist of the item to play. It stays -1 until initPlaylist sets it.
         */
        private int selectedIndex = -1;
        /**
         * Set when a prepared message arrives from a recognised player class. startIfPrepared will
         * not start playback before this.
         */
        private boolean isPrepared = false;
        /**
         * Guards startIfPrepared so the player and the timer are started only once per cycle. It
         * is cleared in onRestart, after a pending share in onResume, and when the purchase button
         * is pressed.
         */
        private boolean isStarted = false;
        /**
         * Playback position in milliseconds, written by the timer thread before it posts a tick
         * and read by the handler on the main thread.
         */
        private int currentPosition = -1;
        /**
         * Source length in milliseconds. It is -1 until the first prepared message reports a
         * positive length, and all range fractions are computed against it.
         */
        private int duration = -1;
        /**
         * Daemon Timer that drives PlaybackTimerTask. It is created on first use and kept for the
         * activity's lifetime.
         */
        private Timer progressTimer = null;
        /**
         * The single scheduled tick task. startTimer cancels the old one before scheduling a new
         * one, so ticks never run twice over.
         */
        private PlaybackTimerTask timerTask = null;
        /**
         * Used both as the timer period and as the tolerance for "at the range end". For example,
         * a position within 50 ms of trimEnd counts as having reached it.
         */
        private final int seekToleranceMs = 50;
        /**
         * Main-thread handler that every player callback and the timer post to. It is created in
         * initHandler before any player exists.
         */
        private Handler messageHandler;
        /**
         * Scale type passed to resizeSurface. It stays at 0, so the surface keeps the video's own
         * aspect ratio.
         */
        private int scaleMode = 0;
        /**
         * Set after the prepared message starts playback. The next tick pauses playback and seeks
         * back to trimStart, leaving a visible first frame instead of running playback.
         */
        private Boolean pendingStop = false;
        /**
         * Set by onRestart so that the pause after re-preparation keeps the bar at the last known
         * position instead of resetting it to 0.
         */
        private Boolean restartPending = false;
        /**
         * The activity itself, kept for resource, settings and analytics calls made from inner
         * listeners.
         */
        private Context context;

        /**
         * Order matters here. initTrimViews must run before initData, because initData hands the
         * path to trimSeekBar. initHandler must run before any player exists, because every
         * callback posts to messageHandler. initPlaylist fills playlist and selectedIndex, which
         * the next line reads. No player is created here: selectSurfaceView only picks which
         * SurfaceView is visible, and that view's surfaceCreated callback builds the player.
         */
        @Override
        protected void onCreate( final Bundle savedInstanceState )
        {
                super.onCreate( savedInstanceState );
                VideoEditorApplication.getInstance().thirdPartParams = null;
                Tools.init();

                setContentView( R.layout.trim_activity );
                context=this;
                instance = this;

                initTrimViews();
                initData();
                initExtras();
                initHandler();
                initPlaylist();
                initSurfaceViews();
                final String uri = playlist.get( selectedIndex );
                LogUtil2.logInfo("cxs", "uri=" + uri);
                selectSurfaceView( uri, false );
                PushAgent.getInstance(context).onAppStart();
        }

        /**
         * 剪切视频action点击完成按钮后处理
         */
        private void showTrimOptionDialog()
        {
                // A trimEnd of 0 means no end was chosen, so the range runs to the full duration.
                if( trimEnd == 0 )
                {
                        trimEnd = duration;
                }
                // An empty or inverted range, for example start 8000 and end 8000, is rejected
                // before any dialog opens.
                if( trimStart >= trimEnd )
                {
                        TimedToast.showTextAt(context.getResources().getString(R.string.invalid_param), -1, 1 );
                        return;
                }
                // Picking a row stores the option in settings and exports at once. exportTrim
                // reads the option back from settings instead of from this listener, so a checked
                // id other than rb_0 or rb_1 exports with whatever option was stored before.
                DialogUtils.showSingleChoiceDialog(this,
                        "",context.getResources().getStringArray(R.array.trim_option_dialog_message),-1,new RadioGroup.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(RadioGroup group, int checkedId) {
                                        switch (checkedId)
                                        {
                                                case R.id.rb_0:
                                                        SettingsUtil.setTrimOption( context, 0 );
                                                        break;
                                                case R.id.rb_1:
                                                        SettingsUtil.setTrimOption( context, 1 );
                                                        break;
                                        }
                                        exportTrim();
                                }
                        });
        }

        /**
         * Runs the export for the trim option saved in settings. Option 0 opens ShareActivity with
         * editType 0 and option 1 with editType 3, both with the same start and end. Each branch
         * checks space first, then derives outFilePath. A failed space check shows a toast, logs
         * an analytics event with the device model and returns without exporting. Any other stored
         * value does nothing.
         */
        private void exportTrim()
        {
                switch( SettingsUtil.getTrimOption( context ) )
                {
                        case 0:
                        {
                                long videoSize = FileUtil.getFileSize( videoPath );
                                // Estimates the KB needed as 10% above the source size scaled by
                                // the range's share of the duration. For example, a 104857600-byte
                                // file of 60000 ms with a 15000 ms range gives 1.1 × 104857600 ×
                                // 0.25 = 28835840 bytes, which is 28160 KB.
                                long needVideo = ( long ) ( 1.1 * videoSize * ( ( trimEnd - trimStart ) * 1.0f / duration ) ) / 1024;
                                // Storage number 2 when the application reports the second card in
                                // use, otherwise 1. The same number goes to Tools.getFreeSizeKb.
                                int sdCardType = VideoEditorApplication.isUsingSecondSd() ? 2 : 1;
                                long statSize = Tools.getFreeSizeKb( sdCardType);
                                Tools.logSpaceInfo(statSize, needVideo, 0, 0, videoSize / 1024 );
                                // Export continues with no extra step when the estimate fits in
                                // the free KB of the storage in use.
                                if( needVideo > statSize )
                                {
                                        // With only one card there is nowhere else to write, so
                                        // the message lists needed and free KB and the export
                                        // stops.
                                        if( !VideoEditorApplication.hasTwoSdCards )
                                        {
                                                String fileSize = getResources().getString( R.string.share_no_enough_space ) +
                                                        getResources().getString( R.string.noenough_space_ex ) + ", " +
                                                        getResources().getString( R.string.noenough_space_ex_need ) + " " + needVideo + " KB. " +
                                                        getResources().getString( R.string.noenough_space_ex_cur ) + " " + statSize + " KB. ";
                                                MobclickAgent.onEvent( context, "NOT_ENOUGHSPACE_EX", "model:" + Build.MODEL + ":" + fileSize );
                                                TimedToast.showTextAt( fileSize, -1, 6000 );
                                                return;
                                        }
                                        else
                                        {
                                                // With two cards, the other card is checked. tipId
                                                // and udisk pick the notice text and flag for the
                                                // direction of the switch (1 to 2 or 2 to 1).
                                                int tipId = 0;
                                                int expectSdCardType = -1;
                                                int udisk = 1;
                                                if( sdCardType == 1 )
                                                {
                                                        expectSdCardType = 2;
                                                        statSize = Tools.getFreeSizeKb( expectSdCardType );
                                                        tipId = R.string.export_not_enough_space_change_config_tip_sd_udisk;
                                                        udisk = 1;
                                                }
                                                else
                                                {
                                                        expectSdCardType = 1;
                                                        statSize = Tools.getFreeSizeKb( expectSdCardType );
                                                        tipId = R.string.export_not_enough_space_change_config_tip_udisk_sd;
                                                        udisk = 0;
                                                }
                                                // If the other card has room, only a notice is
                                                // shown. There is no return here, so control
                                                // continues to the export below.
                                                if( needVideo < statSize )
                                                {
                                                        EditorActivity.showExportNotice( this, tipId, udisk );
                                                }
                                                else
                                                {
                                                        String fileSize = "Have two sd card~" +
                                                                getResources().getString( R.string.noenough_space_ex ) + ", " +
                                                                getResources().getString( R.string.noenough_space_ex_need ) +
                                                                " " + needVideo + " KB, " +
                                                                getResources().getString( R.string.noenough_space_ex_cur ) +
                                                                " " + statSize + " KB ";
                                                        MobclickAgent.onEvent( context, "NOT_ENOUGHSPACE_EX", "model:" + Build.MODEL + ":" + fileSize );
                                                        TimedToast.showTextAt( fileSize, -1, 6000 );
                                                        return;
                                                }
                                        }
                                }
                                // The output directory is re-created if it vanished after initData
                                // made it.
                                outputDir = new File( FileManager.getOutputDir(3) );
                                if( !outputDir.exists() )
                                {
                                        outputDir.mkdirs();
                                }
                                // A source name whose base is alphanumeric by
                                // MathUtil.isAlphanumeric yields a name derived from it. Any other
                                // name, such as one with spaces or non-Latin letters, gets a
                                // generic generated .mp4 name.
                                if( MathUtil.isAlphanumeric( FileUtil.getNameWithoutExtension( fileName ) ) )
                                {
                                        outFilePath = outputDir + "/" + FileManager
                                                .buildTrimFileName( context, ".mp4", fileName, 0 );
                                }
                                else
                                {
                                        outFilePath = outputDir + "/" + FileManager.buildOutputFileName( context, ".mp4", "" );
                                }
                                LogUtil2.logInfo( "FileManager", "410outFilePath = " + outFilePath );
                                MobclickAgent.onEvent( context, "OUTPUT_QUICK_TRIM_TO_SAVE_SELECTED" );
                                LogUtil2.logInfo( "TRIM_DEBUG", "111 $$ readyForVideoExport start:" + trimStart + ",trim_end:" + trimEnd );
                                // 0 means no length recorded yet. For example, a range of 5000 to
                                // 20000 stores 15000.
                                if( exportDuration == 0 )
                                        exportDuration = ( trimEnd - trimStart );
                                if( exportOffset < 0 )
                                        exportOffset = 0;
                                // Trim option 0 goes out as editType 0, with no compression size.
                                startShareActivity( 0, 0, 0, 0, trimStart, trimEnd );
                        }
                        break;
                        case 1:
                        {
                                long videoSize = FileUtil.getFileSize( videoPath );
                                // This estimate scales the part outside the range, at 2.2 times
                                // the source size. For example, a 104857600-byte file of 60000 ms
                                // with a 15000 ms range leaves 45000 ms, or 0.75: 2.2 × 104857600
                                // × 0.75 = 173015040 bytes, which is 168960 KB.
                                long needVideo = ( long ) ( 2.2 * videoSize * ( ( duration - ( trimEnd - trimStart ) ) * 1.0f / duration ) ) / 1024;
                                int sdCardType = VideoEditorApplication.isUsingSecondSd() ? 2 : 1;
                                long statSize = Tools.getFreeSizeKb( sdCardType );
                                Tools.logSpaceInfo(statSize, needVideo, 0, 0, videoSize / 1024 );
                                if( needVideo > statSize )
                                {
                                        if( !VideoEditorApplication.hasTwoSdCards )
                                        {
                                                String fileSize = getResources().getString( R.string.share_no_enough_space ) +
                                                        getResources().getString( R.string.noenough_space_ex ) + ", " +
                                                        getResources().getString( R.string.noenough_space_ex_need ) + " " + needVideo + " KB. " +
                                                        getResources().getString( R.string.noenough_space_ex_cur ) + " " + statSize + " KB. ";
                                                MobclickAgent.onEvent( context, "NOT_ENOUGHSPACE_EX", "model:" + Build.MODEL + ":" + fileSize );
                                                TimedToast.showTextAt( fileSize, -1, 6000 );
                                                return;
                                        }
                                        else
                                        {
                                                int tipId = 0;
                                                int expectSdCardType = -1;
                                                int udisk = 1;
                                                if( sdCardType == 1 )
                                                {
                                                        expectSdCardType = 2;
                                                        statSize = Tools.getFreeSizeKb( expectSdCardType );
                                                        tipId = R.string.export_not_enough_space_change_config_tip_sd_udisk;
                                                        udisk = 1;
                                                }
                                                else
                                                {
                                                        expectSdCardType = 1;
                                                        statSize = Tools.getFreeSizeKb( expectSdCardType );
                                                        tipId = R.string.export_not_enough_space_change_config_tip_udisk_sd;
                                                        udisk = 0;
                                                }
                                                // As in option 0, enough room on the other card
                                                // shows a notice and then falls through to the
                                                // export.
                                                if( needVideo < statSize )
                                                {
                                                        EditorActivity.showExportNotice( this, tipId, udisk );
                                                }
                                                else
                                                {
                                                        String fileSize = "Have two sd card~" +
                                                                getResources().getString( R.string.noenough_space_ex ) + ", " +
                                                                getResources().getString( R.string.noenough_space_ex_need ) +
                                                                " " + needVideo + " KB, " +
                                                                getResources().getString( R.string.noenough_space_ex_cur ) +
                                                                " " + statSize + " KB ";
                                                        MobclickAgent.onEvent( context, "NOT_ENOUGHSPACE_EX", "model:" + Build.MODEL + ":" + fileSize );
                                                        TimedToast.showTextAt( fileSize, -1, 6000 );
                                                        return;
                                                }
                                        }
                                }
                                outputDir = new File( FileManager.getOutputDir(3) );
                                if( !outputDir.exists() )
                                {
                                        outputDir.mkdirs();
                                }
                                if( MathUtil.isAlphanumeric( FileUtil.getNameWithoutExtension( fileName ) ) )
                                {
                                        outFilePath = outputDir + "/" + FileManager
                                                .buildTrimFileName( context, ".mp4", fileName, 0 );
                                }
                                else
                                {
                                        outFilePath = outputDir + "/" + FileManager.buildOutputFileName( context, ".mp4", "" );
                                }
                                LogUtil2.logInfo( "FileManager", "536outFilePath = " + outFilePath );
                                MobclickAgent.onEvent( context, "OUTPUT_QUICK_TRIM_TO_DELETE_SELECTED" );
                                if( exportDuration == 0 )
                                        exportDuration = ( trimEnd - trimStart );
                                // Trim option 1 goes out as editType 3, with the same start and
                                // end.
                                startShareActivity( 3, 0, 0, 0, trimStart, trimEnd );
                        }
                        break;
                }
        }

        /**
         * Stops playback and opens ShareActivity with the export parameters.
         */
        protected void startShareActivity( final int editType, final int editTypeNew, final int _width, final int _height,
                                       final int start, final int end )
        {
                // Closes a ShareActivity that is still open, so only the new one started below
                // remains.
                if( ShareActivity.instance != null && ShareActivity.instance.finished == false )
                {
                        ShareActivity.instance.finish();
                }
                // Releases the player inside try, so an exception from a player in a bad state
                // cannot block the navigation below. Nulling the field is what lets onRestart
                // rebuild playback on return.
                try
                {
                        if( mediaPlayer != null )
                        {
                                if( mediaPlayer.isPlaying() )
                                {
                                        mediaPlayer.pause();
                                }
                                mediaPlayer.stop();
                                mediaPlayer.release();
                                mediaPlayer = null;
                        }
                }
                catch( final Exception e )
                {
                        e.printStackTrace();
                }
                // exportduration is always 0 here. The real range travels in trim_bundle as
                // startTime and endTime.
                final Intent intent = new Intent();
                intent.setClass( context, ShareActivity.class );
                intent.putExtra( "editor_type", editorType );
                intent.putExtra( "exporttype", "1" );
                intent.putExtra( "exportduration", 0 );
                intent.putExtra( "tag", 2 );
                intent.putExtra( "enableads", true );
                intent.putExtra( "export2share", true );
                // Callers pass editType 0 or 3 for trim, 6 for reverse, and editTypeNew 1 with a
                // width and height for compress. outputPath is outFilePath as last derived.
                final Bundle bb = new Bundle();
                bb.putInt( "editType", editType );
                bb.putStringArrayList( "inputPathList", inputPathList );
                bb.putString( "outputPath", outFilePath );
                bb.putString( "outputPath2", "" );
                bb.putInt( "startTime", start );
                bb.putInt( "endTime", end );
                bb.putInt( "compressWidth", _width );
                bb.putInt( "compressHeight", _height );
                bb.putInt( "editTypeNew", editTypeNew );
                // oldPath is the source path added in initData, the only entry in inputPathList.
                bb.putString( "oldPath", inputPathList.get( 0 ) );
                // Forwards the "duration" extra this activity was started with (0 if absent), not
                // the duration field measured from the player.
                bb.putInt("duration", getIntent().getIntExtra("duration", 0));
                intent.putExtra( "trim_bundle", bb );
                // Export state is reset to 0 just before ShareActivity starts.
                VideoEditorApplication.exportState = 0;
                context.startActivity( intent );
        }

        /**
         * Adds the export action, which onOptionsItemSelected dispatches by editorType.
         */
        @Override
        public boolean onCreateOptionsMenu( Menu menu )
        {
                // Inflate the menu; this adds items to the action bar if it is present.
                getMenuInflater().inflate( R.menu.menu_trim_activity, menu );

                return true;
        }

        /**
         * Home behaves like Back. Export dispatches on editorType, with "compress" and
         * "compress_send" sharing one path. An unmatched type does nothing but still reports the
         * item as handled.
         */
        @Override
        public boolean onOptionsItemSelected( MenuItem item )
        {
                boolean toReturn = true;
                int id = item.getItemId();
                if( id == android.R.id.home )
                {
                        onBackPressed();
                }
                else if( id == R.id.action_video_export )
                {
                        if( editorType.equals( "trim" ) )
                        {
                                onTrimExport();
                        }
                        else if( editorType.equals( "mp3" ) )
                        {
                                onMp3Export();
                        }
                        else if( editorType.equals( "compress" ) || editorType.equals( "compress_send" ))
                        {
                                onCompressExport();
                        }
                        else if( editorType.equals( "video_reverse" ) )
                        {
                                onReverseExport();
                        }
                }
                else
                {
                        toReturn = super.onOptionsItemSelected( item );
                }
                return toReturn;
        }

        /**
         * Builds the list of target heights strictly below the source's shorter side. For example,
         * a 720 side offers 240, 320 and 480. List positions 0 to 4 match the cases in
         * showCompressDialog, where each radio id is its index. A side of 240 or less gives an
         * empty list, but onCompressExport rejects those first.
         */
        private ArrayList<String> getCompressTypes( final int videoH )
        {
                final ArrayList<String> compressTypes = new ArrayList<>();
                if( videoH > 240 )
                {
                        if( videoH <= 320 )
                        {
                                compressTypes.add( getString( R.string.compress_p240 ) );
                        }
                        else if( videoH <= 480 )
                        {
                                compressTypes.add( getString( R.string.compress_p240 ) );
                                compressTypes.add( getString( R.string.compress_p320 ) );
                        }
                        else if( videoH <= 720 )
                        {
                                compressTypes.add( getString( R.string.compress_p240 ) );
                                compressTypes.add( getString( R.string.compress_p320 ) );
                                compressTypes.add( getString( R.string.compress_p480 ) );
                        }
                        else if( videoH <= 1080 )
                        {
                                compressTypes.add( getString( R.string.compress_p240 ) );
                                compressTypes.add( getString( R.string.compress_p320 ) );
                                compressTypes.add( getString( R.string.compress_p480 ) );
                                compressTypes.add( getString( R.string.compress_p720 ) );
                        }
                        else if( videoH <= 1088 )
                        {
                                compressTypes.add( getString( R.string.compress_p240 ) );
                                compressTypes.add( getString( R.string.compress_p320 ) );
                                compressTypes.add( getString( R.string.compress_p480 ) );
                                compressTypes.add( getString( R.string.compress_p720 ) );
                        }
                        else
                        {
                                compressTypes.add( getString( R.string.compress_p240 ) );
                                compressTypes.add( getString( R.string.compress_p320 ) );
                                compressTypes.add( getString( R.string.compress_p480 ) );
                                compressTypes.add( getString( R.string.compress_p720 ) );
                                compressTypes.add( getString( R.string.compress_p1080 ) );
                        }
                }
                return compressTypes;
        }

        /**
         * Shows one radio button per offered height. Choosing one computes the output size, checks
         * space, builds the output path and opens ShareActivity with editTypeNew 1. widthHeight
         * holds width then height of the source. The check-changed listener is the only way to
         * export. A failed space check returns with the dialog still open, so another size can be
         * picked.
         */
        private void showCompressDialog( final ArrayList<String> compressTypes, final int[] widthHeight )
        {
                final View resetLayout = LayoutInflater.from( this ).inflate( R.layout.dialog_compress_select, null );
                final Dialog dialog = new Dialog( context, R.style.Transparent );
                dialog.setContentView( resetLayout );
                final RadioGroup radioGroup = (RadioGroup) dialog.findViewById( R.id.compress_radio_group );
                for( int j = 0; j < compressTypes.size(); j++ )
                {
                        RadioButton radioButton = new RadioButton(context);
                        // The id is the list index, which the switch below uses as the case
                        // number.
                        radioButton.setId(j);
                        radioButton.setBackgroundColor( getResources().getColor( R.color.transparent ) );
                        radioButton.setButtonDrawable( getResources().getDrawable(
                                R.drawable.btn_radio_selector ) );
                        radioButton.setPadding( (int) getResources().getDimension(
                                R.dimen.dialog_button_radio_padding ), 0, 0, 0 );
                        // Height in raw pixels, not density-scaled.
                        radioButton.setHeight( 160 );
                        radioButton.setText( compressTypes.get( j ) );
                        radioButton.setTextColor( getResources().getColor( R.color.black ) );
                        radioButton.setTextSize( 16f );
                        radioGroup.addView(radioButton, RadioGroup.LayoutParams.MATCH_PARENT,RadioGroup.LayoutParams.WRAP_CONTENT);
                }

                final Button btCancel = (Button) dialog.findViewById( R.id.bt_dialog_cancel );
                btCancel.setOnClickListener( new View.OnClickListener()
                {
                        @Override
                        public void onClick( View view )
                        {
                                dialog.dismiss();
                        }
                } );
                radioGroup.setOnCheckedChangeListener( new RadioGroup.OnCheckedChangeListener()
                {
                        @Override
                        public void onCheckedChanged( RadioGroup group, int checkedId )
                        {
                                // The shorter side is set to the target and the longer side scaled
                                // to keep the aspect ratio, then rounded down to a multiple of 8.
                                // Example: 1920x1080 at case 2 gives round(1920 × 480 / 1080) =
                                // 853, and 853 − 5 = 848, so 848x480. A portrait 720x1280 at case
                                // 1 gives round(1280 × 320 / 720) = 569, so 568, giving 320x568.
                                int tempVideoWidth = 0, tempVideoHeight = 0;
                                switch( checkedId )
                                {
                                        case 0:
                                                if( widthHeight[0] > widthHeight[1] )
                                                {
                                                        tempVideoHeight = 240;
                                                        tempVideoWidth = Math.round( (float) widthHeight[0] * tempVideoHeight / widthHeight[1] );
                                                        tempVideoWidth = tempVideoWidth - tempVideoWidth % 8;
                                                }
                                                else
                                                {
                                                        tempVideoWidth = 240;
                                                        tempVideoHeight = Math.round( (float) widthHeight[1] * tempVideoWidth / widthHeight[0] );
                                                        tempVideoHeight = tempVideoHeight - tempVideoHeight % 8;
                                                }
                                                break;
                                        case 1:
                                                if( widthHeight[0] > widthHeight[1] )
                                                {
                                                        tempVideoHeight = 320;
                                                        tempVideoWidth = Math.round( (float) widthHeight[0] * tempVideoHeight / widthHeight[1] );
                                                        tempVideoWidth = tempVideoWidth - tempVideoWidth % 8;
                                                }
                                                else
                                                {
                                                        tempVideoWidth = 320;
                                                        tempVideoHeight = Math.round( (float) widthHeight[1] * tempVideoWidth / widthHeight[0] );
                                                        tempVideoHeight = tempVideoHeight - tempVideoHeight % 8;
                                                }
                                                break;
                                        case 2:
                                                if( widthHeight[0] > widthHeight[1] )
                                                {
                                                        tempVideoHeight = 480;
                                                        tempVideoWidth = Math.round( (float) widthHeight[0] * tempVideoHeight / widthHeight[1] );
                                                        tempVideoWidth = tempVideoWidth - tempVideoWidth % 8;
                                                }
                                                else
                                                {
                                                        tempVideoWidth = 480;
                                                        tempVideoHeight = Math.round( (float) widthHeight[1] * tempVideoWidth / widthHeight[0] );
                                                        tempVideoHeight = tempVideoHeight - tempVideoHeight % 8;
                                                }
                                                break;
                                        case 3:
                                                if( widthHeight[0] > widthHeight[1] )
                                                {
                                                        // For this one source area the short side is
                                                        // replaced by 1080 before scaling. This writes into
                                                        // widthHeight itself, so the change stays for later
                                                        // picks in the same dialog.
                                                        if( widthHeight[0] * widthHeight[1] == 2088960 )
                                                        {
                                                                widthHeight[1] = 1080;
                                                        }
                                                        tempVideoHeight = 720;
                                                        tempVideoWidth = Math.round( (float) widthHeight[0] * tempVideoHeight / widthHeight[1] );
                                                        tempVideoWidth = tempVideoWidth - tempVideoWidth % 8;
                                                }
                                                else
                                                {
                                                        if( widthHeight[0] * widthHeight[1] == 2088960 )
                                                        {
                                                                widthHeight[0] = 1080;
                                                        }
                                                        tempVideoWidth = 720;
                                                        tempVideoHeight = Math.round( (float) widthHeight[1] * tempVideoWidth / widthHeight[0] );
                                                        tempVideoHeight = tempVideoHeight - tempVideoHeight % 8;
                                                }
                                                break;
                                        case 4:
                                                if( widthHeight[0] > widthHeight[1] )
                                                {
                                                        tempVideoHeight = 1080;
                                                        tempVideoWidth = Math.round( (float) widthHeight[0] * tempVideoHeight / widthHeight[1] );
                                                        tempVideoWidth = tempVideoWidth - tempVideoWidth % 8;
                                                }
                                                else
                                                {
                                                        tempVideoWidth = 1080;
                                                        tempVideoHeight = Math.round( (float) widthHeight[1] * tempVideoWidth / widthHeight[0] );
                                                        tempVideoHeight = tempVideoHeight - tempVideoHeight % 8;
                                                }
                                                break;
                                }
                                // Estimates output KB as width × height × range seconds × 1.2
                                // bytes. Example: 848x480 over 15000 ms gives 407040 × 15 × 1.2 =
                                // 7326720 bytes, which is 7155 KB.
                                final long videoSize = ( long ) ( tempVideoWidth * tempVideoHeight * ( ( trimEnd - trimStart ) / 1000.0f ) * 1.2 ) / 1024;
                                final int sdCardType = VideoEditorApplication.isUsingSecondSd() ? 2 : 1;
                                final long statSize = Tools.getFreeSizeKb( sdCardType );
                                Tools.logSpaceInfo(statSize, videoSize, tempVideoWidth, tempVideoHeight,0 );
                                if( videoSize > statSize )
                                {
                                        if( !VideoEditorApplication.hasTwoSdCards )
                                        {
                                                String fileSize = getResources().getString( R.string.share_no_enough_space ) +
                                                        getResources().getString( R.string.noenough_space_ex ) + ", " +
                                                        getResources().getString( R.string.noenough_space_ex_need ) + " " + videoSize + " KB. " +
                                                        getResources().getString( R.string.noenough_space_ex_cur ) + " " + statSize + " KB. ";
                                                MobclickAgent.onEvent( context, "NOT_ENOUGHSPACE_EX", "model:" + Build.MODEL + ":" + fileSize );
                                                TimedToast.showTextAt( fileSize, -1, 6000 );
                                                return;
                                        }
                                        else
                                        {
                                                int tipId = 0;
                                                int expectSdCardType = -1;
                                                int udisk = 1;
                                                if( sdCardType == 1 )
                                                {
                                                        expectSdCardType = 2;
                                                        tipId = R.string.export_not_enough_space_change_config_tip_sd_udisk;
                                                        udisk = 1;
                                                }
                                                else
                                                {
                                                        expectSdCardType = 1;
                                                        tipId = R.string.export_not_enough_space_change_config_tip_udisk_sd;
                                                        udisk = 0;
                                                }
                                                // The other card's free space is read fresh and used
                                                // both for the test and for the message.
                                                final long statSize2 = Tools.getFreeSizeKb( expectSdCardType );
                                                // Enough room on the other card shows a notice and
                                                // falls through to the export below the if.
                                                if( videoSize < statSize2 )
                                                {
                                                        EditorActivity.showExportNotice( TrimActivity.this, tipId, udisk );
                                                }
                                                else
                                                {
                                                        String fileSize = "Have two sd card~" +
                                                                getResources().getString( R.string.noenough_space_ex ) + ", " +
                                                                getResources().getString( R.string.noenough_space_ex_need ) +
                                                                " " + videoSize + " KB, " +
                                                                getResources().getString( R.string.noenough_space_ex_cur ) +
                                                                " " + statSize2 + " KB ";
                                                        MobclickAgent.onEvent( context, "NOT_ENOUGHSPACE_EX", "model:" + Build.MODEL + ":" + fileSize );
                                                        TimedToast.showTextAt( fileSize, -1, 6000 );
                                                        return;
                                                }
                                        }
                                }

                                // The output directory is re-created if missing, and the name is
                                // chosen with the same alphanumeric rule as in exportTrim.
                                outputDir = new File( FileManager.getOutputDir(3) );
                                if( !outputDir.exists() )
                                {
                                        outputDir.mkdirs();
                                }
                                if( MathUtil.isAlphanumeric( FileUtil.getNameWithoutExtension( fileName ) ) )
                                {
                                        outFilePath = outputDir + "/" + FileManager
                                                .buildTrimFileName( context, ".mp4", fileName, 0 );
                                }
                                else
                                {
                                        outFilePath = outputDir + "/" + FileManager.buildOutputFileName( context, ".mp4", "" );
                                }
                                LogUtil2.logInfo( "FileManager", "1069outFilePath = " + outFilePath );
                                MobclickAgent.onEvent( context, "OUTPUT_COMPRESS_" + tempVideoWidth );
                                if( trimStart == 0 && trimEnd == 0 )
                                {
                                        trimEnd = 0;
                                }
                                // A range covering the whole clip is sent as end 0. trimEnd stays
                                // 0 afterwards, which the rest of the activity reads as "up to
                                // duration".
                                if( trimStart == 0 && trimEnd == duration )
                                {
                                        trimEnd = 0;
                                }
                                if( exportDuration == 0 )
                                        exportDuration = ( trimEnd - trimStart );
                                if( exportOffset < 0 )
                                        exportOffset = 0;
                                // Compression goes out as editType 0 with editTypeNew 1 and the
                                // computed size. The dialog is dismissed only after ShareActivity
                                // has been started.
                                startShareActivity( 0, 1, tempVideoWidth, tempVideoHeight, trimStart, trimEnd );
                                dialog.dismiss();
                        }
                } );
                dialog.show();
        }

        /**
         * Reads the name, path and editor_type extras and prepares directories, the toolbar and
         * the play button. It needs trimSeekBar from initTrimViews. The path becomes the first and
         * only entry of inputPathList, later sent as oldPath.
         */
        public void initData()
        {
                fileName = getIntent().getStringExtra( "name" );
                videoPath = getIntent().getStringExtra( PATH_KEY );
                editorType = getIntent().getStringExtra( "editor_type" );
                trimSeekBar.setVideoPath( videoPath );
                inputPathList.add( videoPath );

                new SimpleDateFormat( "MMddHHmm" ).format( new Date() );

                createProgressDialog( this, getString( R.string.editor_triming ) );

                // The output directories are made up front. Each export path checks its directory
                // again before writing.
                outputDir = new File( FileManager.getOutputDir(3) );
                if( !outputDir.exists() )
                {
                        outputDir.mkdirs();
                }


                musicDir = new File( FileManager.getOutputDirNoCreate(3) );
                if( !musicDir.exists() )
                {
                        musicDir.mkdirs();
                }

                toolbar = (Toolbar) findViewById( R.id.toolbar );
                // The title depends on editorType. A type outside these four leaves the toolbar
                // title as set by the layout.
                if( editorType.equals( "trim" ) )
                {
                        toolbar.setTitle( getResources().getText( R.string.editor_trim ) );
                }
                else if( editorType.equals( "mp3" ) )
                {
                        toolbar.setTitle( getResources().getText( R.string.main_mp3 ) );
                }
                else if( editorType.equals("compress") || editorType.equals("compress_send") )
                {
                        toolbar.setTitle( getResources().getText( R.string.main_video_compress ) );
                }
                else if( editorType.equals("video_reverse") )
                {
                        toolbar.setTitle( getResources().getText( R.string.main_reverse ) );
                }

                setSupportActionBar( toolbar );
                getSupportActionBar().setDisplayHomeAsUpEnabled( true );
                toolbar.setNavigationIcon( R.drawable.ic_back_white );

                playButton = (Button)findViewById( R.id.img_video );
                // Toggles playback. Pausing puts the bar in trimming mode and shows the play icon,
                // and resuming goes through startPlay. Taps do nothing while no player exists.
                playButton.setOnClickListener( new View.OnClickListener()
                {
                        @Override
                        public void onClick( View view )
                        {
                                if( mediaPlayer != null )
                                {
                                        if( mediaPlayer.isPlaying() )
                                        {
                                                mediaPlayer.pause();
                                                trimSeekBar.setTriming( true );
                                                playButton.setBackgroundResource( R.drawable.btn_preview_play_select );
                                        }
                                        else
                                        {
                                                startPlay();
                                        }
                                }
                        }
                } );
        }

        /**
         * Resumes playback. If playback is parked at the range end, it restarts from trimStart:
         * for example, with trimEnd 20000 and position 19970 the gap of 30 is within the 50 ms
         * tolerance. Volume goes up to full because createMediaPlayer mutes the player.
         * startIfPrepared then starts the timer, but only if this is the first start since
         * isStarted was cleared.
         */
        private void startPlay(  )
        {
                if( mediaPlayer != null )
                {
                        LogUtil2.logInfo( "TrimActivity", "bt_start onClick getCurrentPosition:" + mediaPlayer.getCurrentPosition() + " trim_end:" + trimEnd );
                        if( Math.abs( mediaPlayer.getCurrentPosition() - trimEnd ) <= seekToleranceMs )
                        {
                                mediaPlayer.seekTo( trimStart );
                        }
                        mediaPlayer.setVolume( 1.00f, 1.00f );
                        mediaPlayer.start();
                        startIfPrepared();
                        trimSeekBar.setTriming( false );
                        playButton.setBackgroundResource( R.drawable.btn_preview_pause_select );
                }
        }

        public void initExtras(){

        }

        @Override
        protected void onPause()
        {
                super.onPause();
                MobclickAgent.onPause( this );
        }

        /**
         * After returning from a share flow that left sharePending set, isStarted is cleared so
         * the next prepared player can start again and restart the timer.
         */
        @Override
        public void onResume()
        {
                super.onResume();
                if( ShareActivity.sharePending)
                {
                        isStarted = false;
                        ShareActivity.sharePending = false;
                }
                MobclickAgent.onResume( this );
        }

        /**
         * Runs only when the activity comes back from stopped, not on first launch.
         */
        @Override
        protected void onRestart()
        {
                super.onRestart();
                // A null player means it was released by startShareActivity or by a destroyed
                // surface. The surface callbacks, registered once, build it again and the restart
                // flag lets the first tick restore the progress.
                if( mediaPlayer == null )
                {
                        isStarted = false;
                        restartPending = true;

                        final String uri = playlist.get( selectedIndex );
                        LogUtil2.logInfo( "cxs", "uri=" + uri );
                        selectSurfaceView( uri, false );
                }
        }

        /**
         * Builds a default or Vlc player through the factory and registers this activity for every
         * callback. It binds the given holder and opens the path asynchronously. Volume starts at
         * 0, so the automatic start after preparation is silent until startPlay raises it. The
         * prepared callback later posts the message that reads the duration and starts playback.
         */
        protected void createMediaPlayer(final boolean isDef, final String path, final SurfaceHolder surfaceHolder ){
                mediaPlayer = AbsMediaPlayer.getMediaPlayer(isDef);
                mediaPlayer.setOnBufferingUpdateListener(this);
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setOnErrorListener(this);
                mediaPlayer.setOnInfoListener(this);
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnProgressUpdateListener(this);
                mediaPlayer.setOnVideoSizeChangedListener(this);
                mediaPlayer.reset();
                mediaPlayer.setDisplay(surfaceHolder);
                mediaPlayer.setDataSource(path);
                mediaPlayer.prepareAsync();
                mediaPlayer.setFrameGrabMode( 0 );
                mediaPlayer.setVolume(0f,0f);
        };

        /**
         * Wires both surfaces. Only the view made visible by selectSurfaceView is expected to
         * create a surface, and its surfaceCreated builds the player of the matching kind with the
         * current playlist item. surfaceDestroyed passes the same kind flag, so destroying one
         * surface releases only a player of its own kind.
         */
        protected void initSurfaceViews(){
                vlcSurfaceView = (SurfaceView)findViewById(R.id.player_surface_vlc);
                vlcSurfaceHolder = vlcSurfaceView.getHolder();
                vlcSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
                vlcSurfaceHolder.addCallback(new SurfaceHolder.Callback() {
                        public void surfaceCreated(SurfaceHolder holder) {
                                createMediaPlayer(false, playlist.get(selectedIndex), vlcSurfaceHolder);
                        }

                        public void surfaceChanged(SurfaceHolder holder, int format,
                                                   int width, int height) {
                                if (vlcSurfaceView.getVisibility() == View.VISIBLE) {
                                }
                                // Rebinds the player to the holder whenever the surface changes
                                // size or format.
                                mediaPlayer.setDisplay(holder);
                        }

                        // Releases the player when this surface goes away, for example when the
                        // activity is stopped. onRestart later recreates playback.
                        public void surfaceDestroyed(SurfaceHolder holder) {
                                LogUtil2.logVerbose("emmaplayer", "destroyMediaPlayer\n");
                                destroyMediaPlayer(false);
                        }
                });
                vlcSurfaceView.setOnTouchListener(this);

                defSurfaceView = (SurfaceView)findViewById(R.id.player_surface_def);
                defSurfaceView.setOnTouchListener(this);
                defSurfaceHolder = defSurfaceView.getHolder();
                // The default-player surface uses push buffers, while the Vlc surface above uses
                // the normal type.
                defSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                defSurfaceHolder.addCallback(new SurfaceHolder.Callback() {
                        public void surfaceCreated(SurfaceHolder holder) {
                                createMediaPlayer(true, playlist.get(selectedIndex), defSurfaceHolder);
                        }

                        public void surfaceChanged(SurfaceHolder holder, int format,
                                                   int width, int height) {
                                mediaPlayer.setDisplay(holder);
                        }

                        public void surfaceDestroyed(SurfaceHolder holder) {
                                destroyMediaPlayer(true);
                        }
                });
        };
        @Override
        public void onProgressChanged( SeekBar seekBar, int i, boolean b )
        {

        }

        @Override
        public void onStartTrackingTouch( SeekBar seekBar )
        {

        }

        @Override
        public void onStopTrackingTouch( SeekBar seekBar )
        {

        }

        @Override
        public void onClick( View view )
        {

        }

        /**
         * Returning false lets the touch pass through to other handlers.
         */
        @Override
        public boolean onTouch( View view, MotionEvent motionEvent )
        {
                return false;
        }

        /**
         * Player callbacks may not arrive on the main thread. Each one is turned into a Message on
         * messageHandler, which was created on the main thread in onCreate, so views are touched
         * only there.
         */
        @Override
        public void onBufferingUpdate( AbsMediaPlayer obj, int arg1 )
        {
                final Message m = new Message();
                m.obj = obj;
                m.what = 16385;
                m.arg1 = arg1;
                messageHandler.sendMessage( m );

        }

        @Override
        public void onCompletion( AbsMediaPlayer obj )
        {
                final Message m = new Message();
                m.obj = obj;
                m.what = 16386;
                messageHandler.sendMessage( m );
        }

        /**
         * The handler shows an error toast and closes the activity for this message.
         */
        @Override
        public boolean onError( AbsMediaPlayer obj, int arg1, int arg2 )
        {
                final Message m = new Message();
                m.obj = obj;
                m.what = 16387;
                m.arg1 = arg1;
                m.arg2 = arg2;
                messageHandler.sendMessage( m );
                return true;
        }

        @Override
        public boolean onInfo( AbsMediaPlayer obj, int arg1, int arg2 )
        {
                final Message m = new Message();
                m.obj = obj;
                m.what = 16388;
                m.arg1 = arg1;
                m.arg2 = arg2;
                messageHandler.sendMessage( m );
                return true;
        }

        /**
         * The duration is read at callback time and carried in arg2. The handler uses it only
         * while duration is not yet positive.
         */
        @Override
        public void onPrepared( AbsMediaPlayer obj )
        {
                final Message m = new Message();
                m.obj = obj;
                m.what = 16389;
                m.arg2 = obj.getDuration();
                messageHandler.sendMessage( m );
        }

        /**
         * Progress reports are only logged. The position shown on screen comes from
         * PlaybackTimerTask.
         */
        @Override
        public void onProgressUpdate( AbsMediaPlayer mp, int time, int length )
        {
                LogUtil2.logInfo( TAG, "onProgressUpdate time:" + time + " length:" + length );
        }

        /**
         * Width and height are not used from the message: resizeSurface reads them from the player
         * again.
         */
        @Override
        public void onVideoSizeChangedListener( AbsMediaPlayer obj, int arg1, int arg2 )
        {
                final Message m = new Message();
                m.obj = obj;
                m.what = 16391;
                m.arg1 = arg1;
                m.arg2 = arg2;
                messageHandler.sendMessage( m );
        }
        /**
         * Synchronized on the activity, the same lock PlaybackTimerTask.run takes, so a tick never
         * reads a player while it is being released.
         */
        protected synchronized void destroyMediaPlayer(boolean def){
                LogUtil2.logInfo("TEST", "$$$ destroyMediaPlayer");
                if(mediaPlayer != null){
                        // Stops the player's own timer even when the kinds differ below.
                        mediaPlayer.setTimerStop(true);
                        // Releases only when the destroyed surface matches the live player's kind.
                        // For example, a Vlc surface going away leaves a default player running.
                        if(def == isDefMediaPlayer(mediaPlayer)){
                                mediaPlayer.setDisplay(null);
                                mediaPlayer.release();
                                mediaPlayer = null;
                        }
                }
        }
        /**
         * Matches the exact class name, so a subclass of DefMediaPlayer does not count as default.
         */
        private static boolean isDefMediaPlayer(Object obj){
                return (obj.getClass().getName().compareTo(DefMediaPlayer.class.getName()) == 0);
        }
        /**
         * A VIEW intent with data plays that single URI at index 0. Otherwise the "selected" index
         * (default 0) and the "playlist" list come from extras. An empty VIEW data string returns
         * at once, leaving playlist null. A null or empty playlist finishes the activity.
         */
        protected void initPlaylist(){
                final Intent intent = getIntent();
                final String action = intent.getAction();
                if(action != null && action.equals(Intent.ACTION_VIEW)){
                        final String uri = intent.getDataString();
                        if(TextUtils.isEmpty(uri)){
                                return ;
                        }
                        selectedIndex = 0;
                        playlist = new ArrayList<String>();
                        playlist.add(uri);
                } else {
                        selectedIndex = intent.getIntExtra("selected",0);
                        playlist = intent.getStringArrayListExtra("playlist");
                }

                if(playlist == null || playlist.size() == 0)
                        finish();
        }

        /**
         * Starts the periodic tick. The daemon Timer is reused, with purge dropping cancelled
         * tasks. Any previous task is cancelled first, so only one PlaybackTimerTask ever runs,
         * with its first run at once and then every 50 ms.
         */
        private void startTimer(){
                if( progressTimer != null )
                {
                        progressTimer.purge();
                }
                else
                {
                        progressTimer = new Timer(true);
                }
                if( timerTask != null )
                {
                        try
                        {
                                timerTask.cancel();
                                timerTask = null;
                        }
                        catch( Exception e )
                        {
                                e.printStackTrace();
                        }
                }
                timerTask = new PlaybackTimerTask( );
                progressTimer.schedule(timerTask, 0, seekToleranceMs);
        }

        /**
         * Builds the main-thread handler that turns player callbacks and ticks into UI updates.
         * 16386 arrives from onCompletion, 16387 from onError, 16389 from onPrepared, 16390 from
         * PlaybackTimerTask and 16391 from onVideoSizeChanged. 16385 from onBufferingUpdate has no
         * effect.
         */
        protected void initHandler(){
                messageHandler = new Handler() {
                        public void handleMessage(Message msg) {

                                switch(msg.what){
                                        // Code 10 only redraws the range bar. The handler itself
                                        // is handed to trimSeekBar when the duration becomes
                                        // known.
                                        case 10:
                                                trimSeekBar.invalidate();
                                                break;
                                        case 16385:
                                                if(isPrepared){

                                                }
                                                break;
                                        // At the natural end, the label shows the range length,
                                        // playback rewinds to trimStart and the bar returns to 0
                                        // in trimming mode.
                                        case 16386:
                                                playButton.setBackgroundResource( R.drawable.btn_preview_play_select );

                                                durationText.setText(SystemUtility.getTimeMinSecFormt( trimEnd - trimStart ) );
                                                if( mediaPlayer != null )
                                                {
                                                        mediaPlayer.seekTo( trimStart );
                                                }
                                                trimSeekBar.setProgress( 0 );
                                                trimSeekBar.setTriming( true );
                                                break;
                                        case 16387:
                                                TimedToast.showTextAt(getResources().getString(R.string.openvideo_error), -1, 1 );
                                                finish();
                                                break;
                                        // First preparation: isPrepared is set for a recognised
                                        // player class, and the first positive duration sets up
                                        // the bar, the labels and a default trimEnd. The duration
                                        // guard keeps a re-prepared player after onRestart from
                                        // resetting a range already chosen.
                                        case 16389:
                                                if( isDefMediaPlayer( msg.obj )
                                                        || isVlcMediaPlayer( msg.obj ) )
                                                {
                                                        isPrepared = true;
                                                }

                                                int total_duration = msg.arg2;
                                                if( duration <= 0 && total_duration > 0 )
                                                {
                                                        trimSeekBar.initialize( total_duration, messageHandler );
                                                        duration = total_duration;
                                                        // A still-unset end defaults to the whole clip, for
                                                        // example 0 becomes 60000 for a 60 s file.
                                                        if( trimEnd == 0 )
                                                        {
                                                                trimEnd = duration;
                                                        }
                                                        if( !durationShown )
                                                        {
                                                                endTimeText.setText( SystemUtility.getTimeMinSecFormt( duration ) );
                                                                durationShown = true;
                                                        }
                                                        durationText.setText(SystemUtility.getTimeMinSecFormt( duration ) );

                                                        trimSeekBar.setTrimRange( trimStart, trimEnd, duration );
                                                }
                                                // A restored start above 0 is sought to before
                                                // playback starts.
                                                if( trimStart > 0 )
                                                {
                                                        if( mediaPlayer != null )
                                                        {
                                                                mediaPlayer.seekTo( trimStart );
                                                        }

                                                }

                                                // Playback starts at once and pendingStop asks the
                                                // first tick to pause. The result is a still frame
                                                // at trimStart with the timer running.
                                                startIfPrepared();
                                                pendingStop = true;
                                                trimSeekBar.setTriming( false );
                                                break;
                                        // Timer tick. msg.obj is the Boolean "reached range end",
                                        // and the position comes from the currentPosition field
                                        // that the timer wrote just before posting.
                                        case 16390:
                                        {
                                                if( !durationShown )
                                                {
                                                        endTimeText.setText( SystemUtility.getTimeMinSecFormt( duration ) );
                                                        trimSeekBar.setTrimRange( trimStart, trimEnd, duration );
                                                        durationShown = true;
                                                }
                                                // Progress is the position's fraction of the range.
                                                // For example, start 10000, end 30000 and position
                                                // 15000 give 5000 / 20000 = 0.25. Positions before
                                                // the start, or an empty range, leave the bar
                                                // unchanged.
                                                if( ( currentPosition - trimStart ) >= 0
                                                        && ( trimEnd - trimStart ) > 0 )
                                                {
                                                        if( !isLabelFrozen )
                                                        {
                                                                durationText.setText( SystemUtility.getTimeMinSecFormt( currentPosition ) );
                                                        }
                                                        trimSeekBar.setProgress( ( currentPosition - trimStart ) / (float) ( trimEnd - trimStart ) );
                                                }
                                        }
                                        // These statements still belong to case 16390. The braces
                                        // above close only a block, and the case ends at the break
                                        // below. At the range end the timer has already paused and
                                        // rewound the player, so here the bar and icon are reset.
                                        if( (Boolean)msg.obj )
                                        {
                                                trimSeekBar.setTriming( true );
                                                trimSeekBar.setProgress( 0 );
                                                playButton.setBackgroundResource( R.drawable.btn_preview_play_select );

                                                durationText.setText(SystemUtility.getTimeMinSecFormt( trimEnd - trimStart ) );
                                        }
                                        // Handles the one-shot pause requested after preparation.
                                        // The player is paused at trimStart.
                                        if( pendingStop )
                                        {
                                                pendingStop = false;
                                                playButton.setBackgroundResource( R.drawable.btn_preview_play_select );

                                                if( mediaPlayer != null )
                                                {
                                                       mediaPlayer.pause();
                                                        mediaPlayer.seekTo(trimStart);
                                                }
                                                // After a restart, the bar keeps the last known
                                                // position and the label shows the range length. On
                                                // first launch both start from 0.
                                                if( restartPending )
                                                {
                                                        restartPending = false;
                                                        durationText.setText(SystemUtility.getTimeMinSecFormt( trimEnd - trimStart ) );
                                                        if( ( currentPosition - trimStart ) >= 0
                                                                && ( trimEnd - trimStart ) > 0 )
                                                        {
                                                                trimSeekBar.setProgress( ( currentPosition - trimStart ) / (float) ( trimEnd - trimStart ) );
                                                        }
                                                }
                                                else
                                                {
                                                        durationText.setText(SystemUtility.getTimeMinSecFormt( 0 ) );
                                                        trimSeekBar.setProgress( 0 );
                                                }

                                                trimSeekBar.setTriming( true );
                                        }
                                        break;
                                        // Resizes the surface of whichever player reported the
                                        // size, chosen by its class.
                                        case 16391:
                                                AbsMediaPlayer obj = (AbsMediaPlayer)msg.obj;
                                                SurfaceView surfaceView = isDefMediaPlayer(obj) ? defSurfaceView : vlcSurfaceView;
                                                int scaleType = scaleMode;

                                                resizeSurface( obj, surfaceView, scaleType);
                                        break;
                                }
                        }
                };
        }

        /**
         * Chooses which player kind will be built by making only its surface visible. The
         * extension after the last dot anywhere in the URI is compared case-insensitively. For
         * example, ".../clip.MKV" gives ".mkv" and selects the Vlc surface, while ".mp4" or a URI
         * with no dot keeps the default surface. isNeedClose forces the Vlc surface.
         */
        protected void selectSurfaceView( final String uri, boolean isNeedClose )
        {
                int flag = 1;
                final int index = uri.lastIndexOf(".");
                if (index != -1) {
                        String format = uri.substring(index).toLowerCase();
                        if (format.compareTo(".flv") == 0
                                || format.compareTo(".hlv") == 0
                                || format.compareTo(".m3u8") == 0
                                || format.compareTo(".mkv") == 0
                                || format.compareTo(".rm") == 0
                                || format.compareTo(".rmvb") == 0) {
                                flag = 0;
                        }
                }
                if(isNeedClose)
                        flag = 0;

                defSurfaceView.setVisibility(flag != 0 ? View.VISIBLE: View.GONE);
                vlcSurfaceView.setVisibility(flag != 0 ? View.GONE : View.VISIBLE);
        }
        /**
         * Matches either Vlc player class by exact class name.
         */
        private static boolean isVlcMediaPlayer(Object obj){
                return (obj.getClass().getName().compareTo(VlcMediaPlayer.class.getName()) == 0 ||
                        obj.getClass().getName().compareTo(VlcMediaPlayerv6.class.getName()) == 0);
        }

        /**
         * Starts playback, the tick timer and the pause icon only when the player exists, has been
         * prepared, and has not been started since isStarted was last cleared.
         */
        protected void startIfPrepared(){
                if(!isStarted && isPrepared  && mediaPlayer != null){
                        mediaPlayer.start();
                        isStarted = true;
                        startTimer();
                        playButton.setBackgroundResource( R.drawable.btn_preview_pause_select );
                }
        }

        /**
         * Sizes the surface view to the video's aspect ratio within the screen, then shrinks it to
         * fit the view's current height. Sizes of 0 from the player leave the layout unchanged.
         */
        protected void resizeSurface(AbsMediaPlayer obj, final SurfaceView surfaceView, int _scaleType){
                int ratioWidth = 16;
                int videoWidth = obj.getVideoWidth();
                int videoHeight = obj.getVideoHeight();
                if (videoWidth > 0 && videoHeight > 0) {
                        SurfaceHolder surfacehodler =  surfaceView.getHolder();
                        surfacehodler.setFixedSize(videoWidth, videoHeight);
                        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
                        int dw = localDisplayMetrics.widthPixels;
                        int dh = localDisplayMetrics.heightPixels;
                        int ratioHeight;
                        // Case 0 keeps the video's own ratio. Cases 3 to 5 use 4:3, 16:9 and
                        // 16:10, since 4 and 5 keep the initial width of 16. Cases 1 and 2 and any
                        // other value skip the ratio fit, and case 2 also uses the video's pixel
                        // size.
                        switch (_scaleType) {
                                case 0:
                                        ratioWidth = videoWidth;
                                        ratioHeight = videoHeight;
                                        break;
                                case 1:
                                        ratioWidth = -1;
                                        ratioHeight = -1;
                                        break;
                                case 2:
                                        ratioWidth = -1;
                                        ratioHeight = -1;
                                        dw = videoWidth;
                                        dh = videoHeight;
                                        break;
                                case 3:
                                        ratioWidth = 4;
                                        ratioHeight = 3;
                                        break;
                                case 4:
                                        ratioHeight = 9;
                                        break;
                                case 5:
                                        ratioHeight = 10;
                                        break;
                                default:
                                        ratioWidth = -1;
                                        ratioHeight = -1;
                                        break;
                        }
                        // The side that is too long for the ratio is cut. For example, a 1080x1920
                        // screen with a 1920x1080 video gives 0.5625 < 1.78, so the height becomes
                        // 1080 × 1080 / 1920 = 607.
                        if (ratioWidth > 0 && ratioHeight > 0) {
                                if (dw/(double)dh > ratioWidth/(double)ratioHeight){
                                        dw = dh * ratioWidth / ratioHeight;
                                }
                                else {
                                        dh = dw * ratioHeight / ratioWidth;
                                }
                        }
                        ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
                        int pw = surfaceView.getBottom();
                        int ph = surfaceView.getTop();
                        int px = pw - ph;
                        // The available height is bottom minus top of the view as currently laid
                        // out. If it is less than the target height, both sides scale down: with
                        // 500 available, 1080x607 becomes 889x500 (540000 / 607 in integer math).
                        if( px < dh )
                        {
                                dw =  dw * px / dh;
                                dh = px;
                        }
                        params.width = dw;
                        params.height = dh;
                        surfaceView.setLayoutParams(params);
                        surfaceView.invalidate();
                }
        }

        /**
         * A result for request code 1 only logs the returned path and times. Nothing in the
         * activity changes.
         */
        @Override
        protected void onActivityResult( int requestCode, int resultCode, Intent data )
        {

                if( resultCode == RESULT_OK && 1 == requestCode )
                {
                        if( data != null )
                        {
                                final Bundle bundle = data.getExtras();
                                if( bundle != null )
                                {
                                        final String musicPath = bundle.getString( "path" );
                                        LogUtil2.logInfo( "cxs", "musicPath=" + musicPath + "---startTimeString=" + bundle.getString( "starttime" ) + "---endTimeString=" + bundle.getString( "endtime" ) );
                                }
                        }
                }
        }

        /**
         * Pauses but keeps the player. The surfaceDestroyed callback decides whether it is
         * released.
         */
        @Override
        public void onStop()
        {
                super.onStop();
                if(mediaPlayer != null)
                {
                        mediaPlayer.pause();
                        trimSeekBar.setTriming( true );
                }

        }

        /**
         * Binds the time labels and the range bar and sets up the fast-duration button. The bar's
         * listener turns thumb moves into trimStart and trimEnd and seeks the preview to the
         * edited edge. Dragging pauses playback.
         */
        public void initTrimViews(){
                startTimeText = (TextView) findViewById(R.id.tx_trim_1);
                endTimeText = (TextView) findViewById(R.id.tx_trim_2);
                durationText = (TextView) findViewById(R.id.tv_touch_tip);
                trimSeekBar = (TrimToolSeekBar)findViewById(R.id.tool_video_seekbar);
                trimSeekBar.setSeekBarListener( new TrimToolSeekBar.SeekBarListener()
                {
                        // Maps a fraction inside the range to an absolute time. For example,
                        // progress 0.5 with range 10000 to 30000 seeks to 20000.
                        @Override
                        public void onTrimHandle( final TrimToolSeekBar tool, final float progress )
                        {
                                int current = (int)( progress * ( trimEnd - trimStart) ) + trimStart;
                                if( mediaPlayer != null )
                                {
                                        mediaPlayer.seekTo(current);
                                }
                        }

                        // minValue and maxValue are fractions of the whole duration. Touches do
                        // nothing while no player exists.
                        @Override
                        public void onSeekBar( final TrimToolSeekBar tool, final float minValue,
                                               final float maxValue, final int thumb, final MotionEvent event )
                        {
                                if( mediaPlayer != null )
                                {
                                        // thumb: 0 = left, 1 = right, -1 = none
                                        if( thumb == 0 )
                                        {
                                                // Changes smaller than minDelta (0.005) are dropped,
                                                // for example under 300 ms on a 60 s clip. The
                                                // return comes before the action switch, so that
                                                // event's DOWN, UP or MOVE handling is skipped too.
                                                if( Math.abs( minValueLast - minValue ) < minDelta )
                                                {
                                                        return;
                                                }
                                                LogUtil2.logInfo( null, "TrimActivity.initTrim.onSeekBar minValueLast:" + minValueLast + " minValue:" + minValue );
                                                minValueLast = minValue;
                                                // Fraction to milliseconds, then snapped to a nearby
                                                // key frame so the export can start on one. Example:
                                                // 0.25 of 60000 is 15000, then moved to the key
                                                // frame that getKeyFrameTime returns.
                                                trimStart = (int)( duration * minValue );
                                                trimStart = Tools.getKeyFrameTime(
                                                        videoPath, trimStart, Tools.SeekMode.mode_closer );
                                                // A start pushed past the end drags the end along,
                                                // keeping start ≤ end.
                                                if( trimStart > trimEnd )
                                                {
                                                        trimEnd = trimStart;
                                                }
                                        }
                                        else
                                        {
                                                // Any thumb value other than 0, including -1,
                                                // updates the end, with the same minimum-change
                                                // filter.
                                                if( Math.abs( maxValueLast - maxValue ) < minDelta )
                                                {
                                                        return;
                                                }
                                                LogUtil2.logInfo( null, "TrimActivity.initTrim.onSeekBar maxValueLast:" + maxValueLast + " maxValue:" + maxValue );
                                                maxValueLast = maxValue;
                                                // The end is not snapped to a key frame, only kept
                                                // from going below the start.
                                                trimEnd = (int)( duration * maxValue );
                                                if( trimEnd < trimStart )
                                                {
                                                        trimEnd = trimStart;
                                                }
                                        }
                                        int action = event.getAction();
                                        // The range length computed here is what the duration
                                        // label shows during the gesture.
                                        int maxDuration = trimEnd - trimStart;
                                        switch( action )
                                        {
                                                // Grabbing a thumb pauses playback and resets the
                                                // bar progress. A touch off the thumbs only updates
                                                // the label and clears the drag state.
                                                case MotionEvent.ACTION_DOWN:
                                                        durationText.setText(SystemUtility.getTimeMinSecFormt( maxDuration ) );
                                                        if( thumb != -1 )
                                                        {
                                                                if(mediaPlayer.isPlaying())
                                                                {
                                                                        trimSeekBar.setProgress( 0 );
                                                                        mediaPlayer.pause();
                                                                        trimSeekBar.setTriming( true );
                                                                        playButton.setBackgroundResource( R.drawable.btn_preview_play_select );
                                                                }
                                                                dragThumb = thumb;
                                                                isDraggingTrim = true;
                                                        }
                                                        else
                                                        {
                                                                isDraggingTrim = false;
                                                        }
                                                        break;
                                                // On release, the label of the dragged edge is
                                                // updated and the preview seeks there, so the frame
                                                // shown matches the chosen edge.
                                                case MotionEvent.ACTION_UP:
                                                case MotionEvent.ACTION_CANCEL:
                                                        if( isDraggingTrim )
                                                        {
                                                                durationText.setText(SystemUtility.getTimeMinSecFormt( maxDuration ) );
                                                                if( dragThumb == 0 )
                                                                {
                                                                        startTimeText.setText(SystemUtility.getTimeMinSecFormt( trimStart ) );
                                                                        mediaPlayer.seekTo(trimStart);
                                                                }
                                                                else if( dragThumb == 1 )
                                                                {
                                                                        endTimeText.setText(SystemUtility.getTimeMinSecFormt( trimEnd ) );
                                                                        mediaPlayer.seekTo( trimEnd );
                                                                }
                                                                onSeekFinished();
                                                                LogUtil2.logInfo( "TRIM_DEBUG", "Start mediaplayer play. to get real timestamp after seek" );
                                                        }
                                                        break;
                                                // While moving, the preview follows the edited edge
                                                // on every accepted event, so the user sees the
                                                // frame at that time.
                                                case MotionEvent.ACTION_MOVE:
                                                        durationText.setText(SystemUtility.getTimeMinSecFormt( maxDuration ) );
                                                        if( thumb == 0 )
                                                        {
                                                                startTimeText.setText(SystemUtility.getTimeMinSecFormt( trimStart ) );
                                                                mediaPlayer.seekTo( trimStart );
                                                        }
                                                        else if( thumb == 1 )
                                                        {
                                                                endTimeText.setText(SystemUtility.getTimeMinSecFormt( trimEnd ) );
                                                                mediaPlayer.seekTo( trimEnd );
                                                        }
                                                        // Records the start as the last seek position handed
                                                        // to the duration dialog, even when the right thumb
                                                        // moved.
                                                        lastSeekPosition = trimStart;
                                                        LogUtil2.logInfo( "TRIM SEEK", "trim_start " + trimStart + ",trim_end " + trimEnd );
                                                        break;
                                        }

                                }
                        }
                } );
                trimSeekBar.setProgress(0);

                // Opens the dialog for typing exact start and end times.
                final Button trimBtn = (Button) findViewById( R.id.bt_duration_selection );
                trimBtn.setOnClickListener( new View.OnClickListener()
                {
                        @Override
                        public void onClick( View v )
                        {
                                showDurationSelectionDialog();
                        }
                } );
        }

        /**
         * Runs only with a player and a known duration. Playback is paused first, so the range
         * cannot change under running playback.
         */
        private void showDurationSelectionDialog(){
                if( mediaPlayer != null )
                {
                        if( duration > 0 )
                        {
                                if( mediaPlayer.isPlaying() )
                                {
                                        trimSeekBar.setProgress( 0 );
                                        mediaPlayer.pause();
                                        trimSeekBar.setTriming( true );
                                        playButton.setBackgroundResource( R.drawable.btn_preview_play_select );
                                }

                                View.OnClickListener l = new View.OnClickListener()
                                {
                                        @Override
                                        public void onClick( View v )
                                        {
                                                // The clicked view's tag carries the new times as
                                                // {start, end} in milliseconds. The start is snapped
                                                // to a key frame and the end is kept as typed.
                                                int[] timeInfo = (int[])v.getTag();
                                                boolean isDone = false;
                                                if( timeInfo[0] != trimStart )
                                                {
                                                        trimStart = timeInfo[0];
                                                        trimStart = Tools.getKeyFrameTime(
                                                                videoPath, trimStart, Tools.SeekMode.mode_closer );
                                                        startTimeText.setText( SystemUtility.getTimeMinSecFormt( trimStart ) );
                                                        isDone = true;
                                                }
                                                if( timeInfo[1] != trimEnd )
                                                {
                                                        trimEnd = timeInfo[1];
                                                        endTimeText.setText( SystemUtility.getTimeMinSecFormt( trimEnd ) );
                                                        isDone = true;
                                                }
                                                // When either edge changed, the labels, the bar
                                                // range and the preview position are all refreshed.
                                                // Unchanged input leaves everything as it was.
                                                if( isDone )
                                                {
                                                        StatisticsUtil.trackEvent("使用FastSetting", new JSONObject());
                                                        durationText.setText(
                                                                SystemUtility.getTimeMinSecFormt( trimEnd - trimStart ) );
                                                        trimSeekBar.setTrimRange( trimStart, trimEnd, duration );
                                                        trimSeekBar.setProgress( 0 );

                                                        mediaPlayer.seekTo( trimStart );
                                                        onSeekFinished();
                                                        dragThumb = 0;
                                                }
                                        }
                                };
                                // A per-type number passed as the last argument of the input
                                // dialog. It defaults to 2 for a type not listed.
                                int maxInputLength = 2;
                                if( editorType.equals( "trim" ) )
                                {
                                        maxInputLength = 2;
                                }
                                else if( editorType.equals( "mp3" ) )
                                {
                                        maxInputLength = 4;
                                }
                                else if( editorType.equals( "compress" ) )
                                {
                                        maxInputLength = 3;
                                }
                                else if(editorType.equals("compress_send"))
                                {
                                        maxInputLength = 3;
                                }
                                else if(editorType.equals("video_reverse"))
                                {
                                        maxInputLength = 15;
                                }
                                DialogUtils.showDurationInputDialog( context,l,null,duration,lastSeekPosition,trimStart,trimEnd,maxInputLength);
                        }
                }
        }


        /**
         * Builds, but does not show, a cancellable horizontal progress dialog with its progress
         * set to 100. The caller must show it and keep the returned object.
         */
        public static ProgressDialog createProgressDialog(final Activity activity, final String message_str) {
                final ProgressDialog m_Dialog = new ProgressDialog(activity);
                m_Dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                //设置ProgressDialog 标题
                m_Dialog.setTitle("提示");
                //设置ProgressDialog 提示信息
                m_Dialog.setMessage(message_str);
                //设置ProgressDialog 标题图标
                m_Dialog.setIcon(android.R.drawable.ic_menu_upload);
                //设置ProgressDialog 是否可以按退回按键取消
                m_Dialog.setCancelable(true);
                //设置ProgressDialog 的进度条是否不明确
                m_Dialog.setIndeterminate(false);
                m_Dialog.setProgress(100);
                return m_Dialog;
        }

        private void onTrimExport(){
                // With a start of 0 and an end that is unset or equal to the duration, nothing
                // would be cut, so an info toast is shown instead.
                if (trimStart == 0 && (trimEnd == 0 || trimEnd == duration)) {
                        TimedToast.showTextAt(context.getResources().getString(R.string.export_info), -1, 1 );
                        return;
                }
                // Ranges of 100 ms or less are refused. For example, 5000 to 5100 is exactly 100
                // and is rejected.
                if (trimEnd - trimStart <= 100) {
                        TimedToast.showTextAt(context.getResources().getString(R.string.invalid_param), -1, 1 );
                        return;
                }
                if( mediaPlayer != null && mediaPlayer.isPlaying() )
                {
                        mediaPlayer.pause();
                        trimSeekBar.setTriming( true );
                }
                // Playback is paused so the option dialog does not run over a playing preview.
                showTrimOptionDialog();
        }


        /**
         * Exports the range as .mp3 straight through Tools.startExport, without ShareActivity. It
         * checks the range and the space first. The length argument is the range length in
         * milliseconds, clamped at 0.
         */
        private void onMp3Export(){
                if( mediaPlayer != null && mediaPlayer.isPlaying() )
                {
                        mediaPlayer.pause();
                        trimSeekBar.setTriming( true );
                }
                if (trimEnd == 0) {
                        trimEnd = duration;
                }
                if (trimEnd - trimStart <= 100) {
                        TimedToast.showTextAt(context.getResources().getString(R.string.invalid_param), -1, 1 );
                        return;
                }
                // Estimates audio at 40960 bytes per second of range. For example, a 30000 ms
                // range gives 40960 × 30 = 1228800 bytes, which is 1200 KB.
                final long audioSize = (long) (40960.0f * ( (trimEnd - trimStart) / 1000.0f)) / 1024;

                final int sdCardType = VideoEditorApplication.isUsingSecondSd() ? 2 : 1;
                final long statSize = Tools.getFreeSizeKb( sdCardType );
                Tools.logSpaceInfo(statSize, audioSize, 0, 0, 0 );
                if( audioSize > statSize )
                {
                        if( !VideoEditorApplication.hasTwoSdCards )
                        {
                                final String fileSize = getResources().getString( R.string.share_no_enough_space ) +
                                        getResources().getString( R.string.noenough_space_ex ) + ", " +
                                        getResources().getString( R.string.noenough_space_ex_need ) + " " + audioSize + " KB. " +
                                        getResources().getString( R.string.noenough_space_ex_cur ) + " " + statSize + " KB. ";
                                MobclickAgent.onEvent( context, "NOT_ENOUGHSPACE_EX", "model:" + Build.MODEL + ":" + fileSize );
                                TimedToast.showTextAt( fileSize, -1, 6000 );
                                return;
                        }
                        else
                        {
                                int tipId = 0;
                                int expectSdCardType = -1;
                                int udisk = 1;
                                if( sdCardType == 1 )
                                {
                                        expectSdCardType = 2;
                                        tipId = R.string.export_not_enough_space_change_config_tip_sd_udisk;
                                        udisk = 1;
                                }
                                else
                                {
                                        expectSdCardType = 1;
                                        tipId = R.string.export_not_enough_space_change_config_tip_udisk_sd;
                                        udisk = 0;
                                }
                                final long statSize2 = Tools.getFreeSizeKb( expectSdCardType );
                                // Enough room on the other card shows a notice, then continues to
                                // the export below.
                                if( audioSize < statSize2 )
                                {
                                        EditorActivity.showExportNotice( this, tipId, udisk );
                                }
                                else
                                {
                                        final String fileSize = "Have two sd card~" +
                                                getResources().getString( R.string.noenough_space_ex ) + ", " +
                                                getResources().getString( R.string.noenough_space_ex_need ) +
                                                " " + audioSize + " KB, " +
                                                getResources().getString( R.string.noenough_space_ex_cur ) +
                                                " " + statSize2 + " KB ";
                                        MobclickAgent.onEvent( context, "NOT_ENOUGHSPACE_EX", "model:" + Build.MODEL + ":" + fileSize );
                                        TimedToast.showTextAt( fileSize, -1, 6000 );
                                        return;
                                }
                        }
                }

                musicDir = new File( FileManager.getOutputDirNoCreate(3) );
                if( !musicDir.exists() )
                {
                        musicDir.mkdirs();
                }
                if( MathUtil.isAlphanumeric( FileUtil.getNameWithoutExtension( fileName ) ) )
                {
                        musicOutFilePath = outputDir + "/" + FileManager
                                .buildTrimFileName( context, ".mp3", fileName, 1 );
                }
                else
                {
                        musicOutFilePath = musicDir + "/" + FileManager.buildOutputFileName( context, ".mp3", "" );
                }
                LogUtil2.logInfo( "FileManager", "737music_outFilePath = " + musicOutFilePath );

                MobclickAgent.onEvent( context, "OUTPUT_QUICK_ONE_VIDEO_TRANS_MP3" );
                // This local duration is the range length and hides the field. The field is
                // reached as this.duration below.
                int duration = trimEnd - trimStart;
                if( duration < 0 )
                        duration = 0;

                // A whole-clip range is sent as end 0, and trimEnd stays 0 afterwards.
                if( trimStart == 0 && trimEnd == this.duration )
                {
                        trimEnd = 0;
                }
                if( exportDuration == 0 )
                        exportDuration = ( trimEnd - trimStart );
                if( exportOffset < 0 )
                        exportOffset = 0;
                Tools.startExport( TrimActivity.this, 0, inputPathList, musicOutFilePath, "", trimStart, trimEnd, 0, 0, duration, editorType );
        }

        /**
         * Checks that the video can be made smaller and that the range is valid, then opens the
         * size dialog.
         */
        private void onCompressExport(){
                int[] widthHeight = Tools.getVideoRealWidthHeight( videoPath );
                // If the first probe reports a zero side, the other probe's width and height are
                // used instead.
                if( widthHeight[0] == 0 || widthHeight[1] == 0 )
                {
                        widthHeight = BitmapRotator.getVideoInfo( videoPath );
                }
                int videoHeight;
                // The shorter side picks the size choices, so portrait and landscape are treated
                // alike. For example, 1080x1920 uses 1080.
                if( widthHeight[0] > widthHeight[1] )
                {
                        videoHeight = widthHeight[1];
                }
                else
                {
                        videoHeight = widthHeight[0];
                }
                // Nothing at or below 240 can be offered, since 240 is the smallest target.
                if( videoHeight <= 240 )
                {
                        TimedToast.showResourceText( R.string.video_size_too_small );
                        return;
                }
                if (trimEnd == 0) {
                        trimEnd = duration;
                }
                if (trimEnd - trimStart <= 100) {
                        TimedToast.showTextAt(context.getResources().getString(R.string.invalid_param), -1, 1 );
                        return;
                }
                showCompressDialog( getCompressTypes( videoHeight ), widthHeight );
        }

        /**
         * Reverses the range after checking it. Ranges over 180000 ms without either pro check
         * show a purchase dialog instead.
         */
        private void onReverseExport(){
                if( trimEnd == 0 )
                {
                        trimEnd = duration;
                }
                if( trimEnd - trimStart <= 100)
                {
                        TimedToast.showTextAt(context.getResources().getString(R.string.invalid_param), -1, 1 );
                        return;
                }

                if( mediaPlayer != null && mediaPlayer.isPlaying() )
                {
                        mediaPlayer.pause();
                        trimSeekBar.setTriming( true );
                }
                // Clips longer than 180 seconds need the pro version
                if(trimEnd - trimStart > 180000 && !VideoEditorApplication.isProVersion() &&
                        !VideoEditorApplication.getInstance().isProVersion())
                {
                        MobclickAgent.onEvent( context, "REVERSE_DURATION_LIMITED_TIP" );
                        MobclickAgent.onEvent( context, "TRIM_ACTIVITY_REVERSE_DURATION_LIMITED_TIP" );
                        String buyProText = getString( R.string.setting_purchase );
                        // The confirm button opens the purchase flow and clears isStarted. Cancel
                        // does nothing. The key listener returns false, so keys get their default
                        // handling. Both buttons are restyled after the dialog is built.
                        final Dialog dialog = DialogUtils.showTipDialogWithKeyListener( this,getString(R.string.reverse_gt120s_buypro_title),
                                getString( R.string.setting_pay ) + "\n" + getString(R.string.buy_pro_tip_content_new),
                                false,false, new View.OnClickListener(){
                                        @Override
                                        public void onClick(View v){

                                                MobclickAgent.onEvent( context, "PRO_BUY_CLICK_TOOLS" );
                                                VideoEditorApplication.openProPurchase(context,"utm_source%3Dreverse120tools");
                                                isStarted = false;
                                        }
                                }, new View.OnClickListener(){
                                        @Override
                                        public void onClick(View v){

                                        }
                                }, new DialogInterface.OnKeyListener(){
                                        @Override
                                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event){
                                                return false;
                                        }
                                }, true);
                        ((Button)dialog.findViewById(R.id.bt_dialog_ok)).setText(buyProText);
                        ((Button)dialog.findViewById(R.id.bt_dialog_cancel)).setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));
                }
                else
                {
                        // Ranges within the limit, or any range with the pro version, export
                        // straight away.
                        exportReverse();
                }
        }

        /**
         * Same space check and output naming as trim option 0, using the 1.1 × source share
         * estimate. It opens ShareActivity with editType 6 and the width and height extras this
         * activity was started with, each 0 if absent.
         */
        private void exportReverse(){
                final long videoSize = FileUtil.getFileSize( videoPath );
                final long needVideo = (long) (1.1 * videoSize * ((trimEnd - trimStart) * 1.0f / duration)) / 1024;
                final int sdCardType = VideoEditorApplication.isUsingSecondSd() ? 2 : 1;
                final long statSize = Tools.getFreeSizeKb( sdCardType );
                Tools.logSpaceInfo(statSize, needVideo, 0, 0, videoSize / 1024 );
                if( needVideo > statSize )
                {
                        if( !VideoEditorApplication.hasTwoSdCards )
                        {
                                String fileSize = getResources().getString( R.string.share_no_enough_space ) +
                                        getResources().getString( R.string.noenough_space_ex ) + ", " +
                                        getResources().getString( R.string.noenough_space_ex_need ) + " " + needVideo + " KB. " +
                                        getResources().getString( R.string.noenough_space_ex_cur ) + " " + statSize + " KB. ";
                                MobclickAgent.onEvent( context, "NOT_ENOUGHSPACE_EX", "model:" + Build.MODEL + ":" + fileSize );
                                TimedToast.showTextAt( fileSize, -1, 6000 );
                                return;
                        }
                        else
                        {
                                long statSize2;
                                int waringId;
                                int sdCardType2;
                                int isUdisk = 1;
                                if( sdCardType == 1 )
                                {
                                        sdCardType2 = 2;
                                        statSize2 = Tools.getFreeSizeKb( sdCardType2 );
                                        waringId = R.string.export_not_enough_space_change_config_tip_sd_udisk;
                                        isUdisk = 1;
                                }
                                else
                                {
                                        sdCardType2 = 1;
                                        statSize2 = Tools.getFreeSizeKb( sdCardType2 );
                                        waringId = R.string.export_not_enough_space_change_config_tip_udisk_sd;
                                        isUdisk = 0;
                                }
                                // Enough room on the other card shows a notice and continues to
                                // the export.
                                if( needVideo < statSize2 )
                                {
                                        EditorActivity.showExportNotice( this, waringId, isUdisk );
                                }
                                else
                                {
                                        final String fileSize = "Have two sd card~" +
                                                getResources().getString( R.string.noenough_space_ex ) + ", " +
                                                getResources().getString( R.string.noenough_space_ex_need ) +
                                                " " + needVideo + " KB, " +
                                                getResources().getString( R.string.noenough_space_ex_cur ) +
                                                " " + statSize2 + " KB ";
                                        MobclickAgent.onEvent( context, "NOT_ENOUGHSPACE_EX", "model:" + Build.MODEL + ":" + fileSize );
                                        TimedToast.showTextAt( fileSize, -1, 6000 );
                                        return;
                                }
                        }
                }
                outputDir = new File( FileManager.getOutputDir(3) );
                if( !outputDir.exists() )
                {
                        outputDir.mkdirs();
                }
                if( MathUtil.isAlphanumeric( FileUtil.getNameWithoutExtension( fileName ) ) )
                {
                        outFilePath = outputDir + "/" + FileManager
                                .buildTrimFileName( context, ".mp4", fileName, 0 );
                }
                else
                {
                        outFilePath = outputDir + "/" + FileManager.buildOutputFileName( context, ".mp4", "" );
                }
                LogUtil2.logInfo( "FileManager", "1069outFilePath = " + outFilePath );
                if( trimStart == 0 && trimEnd == 0 )
                {
                        trimEnd = 0;
                }
                // A whole-clip range is sent as end 0.
                if( trimStart == 0 && trimEnd == duration )
                {
                        trimEnd = 0;
                }
                if( exportDuration == 0 )
                        exportDuration = ( trimEnd - trimStart );
                if( exportOffset < 0 )
                        exportOffset = 0;
                startShareActivity( 6, 0, getIntent().getIntExtra("width", 0), getIntent().getIntExtra("height", 0), trimStart, trimEnd );
        }

        /**
         * Leaving goes through VideoEditorApplication.exitActivity instead of the default Back
         * handling.
         */
        @Override
        public void onBackPressed()
        {
                VideoEditorApplication.exitActivity(this);
        }

        /**
         * Releases the bar, the player, the tick task and the timer in that order. Because they
         * share one try, an exception stops the remaining releases but super.onDestroy still runs.
         */
        @Override
        protected void onDestroy()
        {
                try
                {
                        if( trimSeekBar != null )
                        {
                                trimSeekBar.release();
                        }
                        if( mediaPlayer != null )
                        {
                                mediaPlayer.stop();
                                mediaPlayer.release();
                                mediaPlayer = null;
                        }
                        if( timerTask != null )
                        {
                                timerTask.cancel();
                                timerTask = null;
                        }
                        if( progressTimer != null )
                        {
                                progressTimer.cancel();
                                progressTimer = null;
                        }
                }
                catch( Exception e )
                {
                        e.printStackTrace();
                }
                super.onDestroy();
        }

        /**
         * Last accepted thumb fractions. onSeekBar compares each new fraction against them to drop
         * tiny moves.
         */
        private float minValueLast = 0.00f;
        private float maxValueLast = 0.00f;

        /**
         * Minimum change in thumb fraction, 0.5% of the duration, for onSeekBar to act.
         */
        private final float minDelta = 0.005f;

        private void onSeekFinished(){
        }

        /**
         * The 50 ms tick on the Timer's background thread. It tracks the playback position and
         * stops playback at the range end.
         */
        private class PlaybackTimerTask extends TimerTask
        {

                public PlaybackTimerTask( )
                {

                }

                /**
                 * Holds the activity lock for the whole tick, so destroyMediaPlayer cannot release
                 * the player mid-read. Exceptions are printed and the next tick still runs.
                 */
                @Override
                public void run()
                {
                        synchronized( TrimActivity.this )
                        {
                        try
                        {
                                boolean isReachTrimEnd = false;
                                // Nothing is posted while paused or without a player, so the UI
                                // stays on the last position.
                                if( mediaPlayer != null && mediaPlayer.isPlaying() )
                                {
                                        int time = mediaPlayer.getCurrentPosition();
                                        LogUtil2.logInfo( "TrimActivity", "getCurrentPosition:" + time + " trim_start:" + trimStart + " trim_end:" + trimEnd );
                                        // A duration of 0 is filled from the player.
                                        if( duration == 0 )
                                        {
                                                duration = mediaPlayer.getDuration();
                                        }
                                        // A negative position from the player is replaced by
                                        // trimStart, or 0 if that is negative.
                                        if(time < 0)
                                        {
                                                time = trimStart >= 0 ? trimStart : 0;
                                        }

                                        currentPosition = time;
                                        lastSeekPosition = currentPosition;
                                        LogUtil2.logInfo( "TrimActivity", "VideoPlayerTimerTask time:" + time );
                                        // An end of 0 or less is replaced by the duration, so the
                                        // range runs to the end of the clip.
                                        if(trimEnd <= 0)
                                        {
                                                trimEnd = duration;
                                                LogUtil2.logInfo( "TrimActivity", "VideoPlayerTimerTask trim_end:" + trimEnd );
                                        }

                                        // Stops just before the end, allowing for the tick period.
                                        // With trimEnd 30000 and a position of 29960, 29960 + 50 ≥
                                        // 30000, so playback rewinds to trimStart and pauses.
                                        if( ( time + seekToleranceMs ) >= trimEnd )
                                        {
                                                LogUtil2.logInfo( "TrimActivity", "VideoPlayerTimerTask reach trim_end:" + trimEnd + " seekto trim_start:" + trimStart );
                                                mediaPlayer.seekTo( trimStart );
                                                mediaPlayer.pause();
                                                isReachTrimEnd = true;
                                        }
                                        // A tick message is posted only while playing: obj carries
                                        // the reached-end flag, arg1 the position and arg2 the
                                        // duration.
                                        Message m = new Message();
                                        m.obj = isReachTrimEnd;
                                        m.what = 16390;
                                        m.arg1 = time;
                                        m.arg2 = duration;
                                        messageHandler.sendMessage(
                                                m
                                        );
                                }
                        }
                        catch( final Exception e )
                        {
                                e.printStackTrace();
                        }
                        }
                }
        }
}

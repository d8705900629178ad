/*
 * Fills a BitmapTexture renderer with one frame of media each time prepareFrame runs, choosing a
 * path by media type and render mode. Images are decoded once, downsampled to screen and output
 * limits, optionally cropped, and uploaded; preview video plays through a MediaPlayer into an
 * external SurfaceTexture; export video is pulled frame by frame from either MediaCodecDecoder or
 * the software VideoProvider on a fixed 0.04 s output clock; camera preview draws the camera
 * SurfaceTexture. The player, decoder, decode buffer, external textures, current file and clip
 * start time are static, so every instance shares one playback session, and getInstance supplies
 * the instance used by the static play, pause, seek and stop wrappers. Frame-available callbacks
 * only raise frameUpdated under frameLock, and the next prepareFrame on the render thread latches
 * and draws the frame. prepareFrame returns false until both the renderer and the background
 * texture report ready.
 */
package hl.productor.fxlib;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.Surface;

import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.ExportState;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.activity.CameraActivity;
import com.bellalio.videoeditor.videomaker.videoshow.activity.EditorActivity;
import com.bellalio.videoeditor.videomaker.videoshow.entity.ClipRenderInfo;
import com.bellalio.videoeditor.videomaker.videoshow.entity.ClipTransform;
import com.bellalio.videoeditor.videomaker.videoshow.media.BitmapRotator;
import com.bellalio.videoeditor.videomaker.videoshow.filter.PlayerHelper;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.tool.SettingsUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.DeviceInfo;
import com.bellalio.videoeditor.videomaker.videoshow.util.ExportCrashUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.FileUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.TimeUtil;
import hl.productor.decoder.MediaCodecDecoder;
import hl.productor.player.PreviewPlayer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;

@SuppressLint("NewApi")
public class MediaPin implements SurfaceTexture.OnFrameAvailableListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, RenderTarget {

	/**
	 * Media type of the most recent prepareFrame call that got past the readiness check; shared by
	 * all instances.
	 */
	public static MediaType lastMediaType = MediaType.Unknown;
	/**
	 * Export clip length in seconds, trimmed if a trim end is set, minus
	 * PreviewPlayer.outputDurDelayAdjust; recomputed on every output-mode video frame.
	 */
	static float outputDuration;
	/**
	 * Snapshot of outputDuration taken at the start of each output-mode video frame, so at a clip
	 * change it holds the previous clip's adjusted length.
	 */
	static float prevClipDuration;
	/**
	 * Selects the branch of prepareFrame (Image, Video or Camera) and of prepareTarget.
	 */
	MediaType mediaType = MediaType.Unknown;
	String sourcePath = "";
	/**
	 * Decoded image waiting for upload; it is recycled and set to null once the renderer accepts
	 * it, so a non-null value means an upload is still pending.
	 */
	Bitmap previewBitmap = null;
	/**
	 * Destination texture for every draw and load call in this class; it must be set before
	 * prepareFrame, refreshRotation or any render method runs, as they dereference it.
	 */
	BitmapTexture renderer = null;
	/**
	 * Value returned by isReady; set by the init methods, by prepareTarget for other non-image
	 * types, and by loadPreviewImage.
	 */
	boolean targetReady = false;
	/**
	 * True once the current image sits in the renderer; prepareFrame skips decoding and uploading
	 * while it stays true.
	 */
	public boolean bitmapUpdated = false;
	
	/**
	 * 4x4 column-major texture transform, refilled by getTransformMatrix after each latched frame
	 * and sometimes replaced by a clone of one of the fixed rotation matrices below.
	 */
	float videoMatrix [] = new float[16];
	/**
	 * Seconds per frame of the software-decoded clip, 1 / VideoProvider.getFPS(); 25 fps gives
	 * 0.04.
	 */
	double videoTimeStep;
	/**
	 * Single preview player shared by all instances; null whenever it has been released or dropped
	 * after a failure.
	 */
	static MediaPlayer mediaPlayer = null;
	/**
	 * Camera preview objects: the SurfaceTexture the camera writes into, its external texture
	 * wrapper, and the shader and quad built by initCameraResources.
	 */
	static SurfaceTexture cameraTexture = null;
	static BitmapTexture cameraRenderer = null;
	static ShaderProgram cameraShader = null;
	static Quad cameraQuad = null;
	
	/**
	 * Preview video objects; videoTexture and videoRenderer are replaced on every
	 * loadPreviewVideo, the shader and quad are built by initVideoResources.
	 */
	static SurfaceTexture videoTexture = null;
	static BitmapTexture videoRenderer = null;
	static ShaderProgram videoShader = null;
	static Quad videoQuad = null;
	/**
	 * GL name of the texture behind the current videoTexture, deleted when the next one is
	 * created; 0 means none has been created yet.
	 */
	private static int previewTextureId = 0;
	
	/**
	 * Set by onFrameAvailable and cleared after prepareFrame draws; read and written only inside
	 * synchronized(frameLock).
	 */
	boolean frameUpdated = false;
	final int maxFrames = 50;
	/**
	 * Software decoder instance, created in clear() only if none exists yet.
	 */
	static VideoProvider  videoProvider = null;
	/**
	 * Direct, native-order buffer the software decoder writes each frame into; allocated once in
	 * clear() and kept across later clear() calls.
	 */
	public static ByteBuffer decodeBuffer = null;
	/**
	 * Path of the video currently loaded in the player or decoder; the empty string means nothing
	 * is loaded, which forces a reload on the next video frame.
	 */
	private static String currentVideoFile = "";
	/**
	 * Timeline position in seconds where the current video clip began; renderTime minus this value
	 * is the position inside the clip.
	 */
	private static float currentVideoStartTime =0.0f;
	
	/**
	 * Pixel budget for decodeBuffer: bufferWidth * bufferHeight caps the area of a
	 * software-decoded frame before it is halved.
	 */
	static int bufferWidth  = FxConfig.exportHeightAligned;
	static int bufferHeight =FxConfig.fullHdWidth;
	/**
	 * Lazily created shared instance; clear() drops it so the next getInstance builds a fresh one.
	 */
	static MediaPin instance = null;
	boolean initDone = true;
	
	Bitmap backgroundBitmap = null;
	/**
	 * Set by onPrepared, playVideo and playVideoForced, cleared on release, load, error and
	 * completion; seekVideoTo does nothing while it is false.
	 */
	public static boolean isVideoPrepared = false;
	/**
	 * Number of image frames written during export; each one counts as 0.04 s when the next video
	 * clip's delay adjustment is computed.
	 */
	public static int latestPicOutputCounter = 0;
	/**
	 * Hardware decoder for export, created by loadVideo and dropped by stopDecoder; the render
	 * methods and needsRotationFix require it to be non-null.
	 */
	public static MediaCodecDecoder mediaCodecDecoder = null;
	/**
	 * Fixed texture matrices in column-major order, used when the decoder's own transform is
	 * discarded. matrixRot0 maps (u,v) to (u,1-v), so (0.25,0.75) becomes (0.25,0.25).
	 */
	public static final float matrixRot0 [] = 
		{1.0f, 0f, 0f, 0f,
		 0f, -1.0f, 0f, 0f,
		 0f, 0f, 1.0f, 0f,
		 0f, 1.0f, 0f, 1.0f};
	/**
	 * Maps (u,v) to (v,u), swapping the axes; (0.2,0.9) becomes (0.9,0.2).
	 */
	public static final float matrixRot90 [] = 
		{ 0f,1.0f,  0f, 0f,
		 1.0f,  0f, 0f, 0f,
		 0f,  0f,1.0f, 0f,
		  0f,  0f, 0f, 1.0f};
	/**
	 * Maps (u,v) to (1-u,v); (0.25,0.5) becomes (0.75,0.5).
	 */
	public static final float matrixRot180 [] =
		{-1.0f, 0f, 0f, 0f,
		  0f,  1.0f, 0f, 0f,
		  0f, 0f, 1.0f, 0f,
		 1.0f, 0f, 0f, 1.0f};
	/**
	 * Maps (u,v) to (1-v,1-u); (0.2,0.9) becomes (0.1,0.8).
	 */
	public static final float matrixRot270 [] =
		{0f, -1.0f, 0f, 0f,
		 -1.0f, 0f, 0f, 0f,
		 0f, 0f, 1.0f, 0f,
		 1.0f, 1.0f, 0f, 1.0f};
	/**
	 * Image rotation in degrees that refreshRotation hands to the renderer; loadPreviewImage
	 * overwrites it with the degree from BitmapRotator.getImageInfo unless rotationFromFile is
	 * true.
	 */
	int rotateDegree= 0;
	/**
	 * When true, the degree passed to applyRotation is kept, and loadPreviewImage neither replaces
	 * it nor reapplies it.
	 */
	boolean rotationFromFile = false;
	/**
	 * Set true after every hardware-decoded frame; stopDecoder reports a decoder abort only when
	 * it is false.
	 */
	public static boolean hwDecodeOk = true;
	/**
	 * Preview frames drawn since the player was last loaded; once it passes 1 the first-play phase
	 * ends and the miss counter is cleared.
	 */
	public static int hasVideoDataTimes = 0;
	/**
	 * Export frame size: the decoder's aligned size on the hardware path, or the provider's size
	 * rounded down and possibly halved on the software path.
	 */
	int videoWidth = 0;
	int videoHeight = 0;
	/**
	 * Preview player video size; zeroed by loadPreviewVideo and read lazily from the player once a
	 * frame arrives.
	 */
	public int  curVideoWidth = 0;
	public int  curVideoHeight = 0;
	/**
	 * Player volume in the range 0..1, applied whenever the player is unmuted.
	 */
	float videoVolume = 1.0f;
	/**
	 * Shared call counter that forces a volume refresh on every fifth setVolumePercent call.
	 */
	private static int volumeCounter = 0;
	/**
	 * True once the export decoder reports the end of the current clip; the decode loops are
	 * skipped until a clip change clears it.
	 */
	boolean outputEnd = false;
	/**
	 * Export frame number within the current clip, starting at 1 after a clip change; its output
	 * time is frameCounter * 0.04 s.
	 */
	public int frameCounter = 0;
	public int frameIndex = 0;
	/**
	 * Clip set through setVideoClip; prepareFrame takes its clip as a parameter instead.
	 */
	public ClipRenderInfo clipInfo = null;
	/**
	 * Holds the blurred background image; prepareFrame returns false until it reports ready.
	 */
	BitmapTexture backgroundTexture = new BitmapTexture();
	/**
	 * Monitors: frameLock guards frameUpdated between onFrameAvailable and prepareFrame, and
	 * playerLock serializes loading, starting and stopping the player.
	 */
	Integer frameLock = 0;
	Integer playerLock = 0;
	/**
	 * Timestamp in seconds of the last decoded export frame; the decode loop runs only while it is
	 * behind the output timestamp.
	 */
	public float decodeTimeStamp = 0f;
	public float prevDecodeTimeStamp = 0f;
	public float pendingTimeStamp = 0f;
	public float pendingOffset = 0f;
	/**
	 * Crop rectangle in source pixels; all four values at zero means no crop, which picks the
	 * full-frame or square-crop paths.
	 */
	public int topLeftX = 0;
	public int topLeftY = 0;
	public int adjustWidth = 0;
	public int adjustHeight = 0;
	/**
	 * Reference size the crop rectangle was measured against; the image path scales the crop by
	 * the bitmap's short side over this short side.
	 */
	public int picWidth = 0;
	public int picHeight = 0;
	/**
	 * User rotation in degrees applied to images and to cropped video; rotationOffset is
	 * subtracted from it on the preview video path only.
	 */
	public int rotation = 0;
	public int rotationOffset = 0;
	/**
	 * Consecutive preview frames with no new video frame during first play; the player is reloaded
	 * after 100 of them.
	 */
	int noVideoDataTimes = 0;
	/**
	 * Set by playVideo and cleared by playVideoForced, so repeated playVideo calls before a forced
	 * start do not request playback again.
	 */
	private static boolean isPreparePlay = false;
	boolean isVideoFirstPlay = false;
	long videoStartMillis = 0L;
	/**
	 * External mute; while set, setVideoMute treats every request as a mute and setVolumePercent
	 * changes nothing.
	 */
	boolean muteExt = false;
	/**
	 * Mute state last applied to the player.
	 */
	private boolean isVideoMute = false;

	/**
	 * Registers the new pin with GLObjectManager as part of construction.
	 */
	public MediaPin(){
		LogUtil2.logInfo("MediaPin", "MediaPin construct");
		LogUtil2.logInfo("TimeTag", "GLObjectManager.AddObject MediaPin()");
		GLObjectManager.addObject(this);
	}

	/**
	 * Zeroes all decode timestamps so the next clip's decode loop starts comparing from 0; called
	 * at each clip change and when a clip ends.
	 */
	public void resetTimestamps(){
		decodeTimeStamp = 0f;
		prevDecodeTimeStamp = 0f;
		pendingTimeStamp = 0f;
		pendingOffset = 0f;
	}
	
	/**
	 * Builds the shared instance on first use; the static wrappers below all act through it.
	 */
	public static MediaPin getInstance(){
		if(instance == null){
			instance = new MediaPin();
		}
		return instance;
	}
	
	
	/**
	 * Stops and releases the shared player; any exception is printed, and if stop or release
	 * throws, the player reference and isVideoPrepared are left unchanged.
	 */
	public static void releaseMediaPlayer(){
		try{
			if(mediaPlayer != null){
				mediaPlayer.stop();
				mediaPlayer.release();
				isVideoPrepared = false;
				mediaPlayer = null;
				
				LogUtil2.logInfo("MediaPin", "SET_PLAYER_NULL releaseMediaPlayer");
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Resets shared playback state: forgets the loaded file, releases the player and drops the
	 * singleton. The provider and decode buffer are created only when absent, so a later change to
	 * the decode format setting does not resize an existing buffer.
	 */
	public static void clear(){
		resetVideoPath();
		LogUtil2.logInfo("ClearVideoPath", "MediaPin.clear" );
		
		releaseMediaPlayer();
		
		instance = null;
		if(videoProvider == null)
			videoProvider = new VideoProvider();
		if(decodeBuffer == null){
		
		// A stored value of -1 means no setting, which keeps the current
		// OpenGLEnvVariables.videoDecFmt.
		int videoDecFmt = SettingsUtil.getInt(VideoEditorApplication.getInstance(), -1);
		if(videoDecFmt != -1){
			OpenGLEnvVariables.videoDecFmt = videoDecFmt;
		}
		LogUtil2.logInfo("MediaPin", "clear OpenGLEnvVariables.videoDecFmtIsRGB24OrNot ="+OpenGLEnvVariables.videoDecFmt);
		// 3 bytes per pixel for RGB24 decoding, 2 otherwise
		if(OpenGLEnvVariables.videoDecFmt == 1)
			decodeBuffer = ByteBuffer.allocateDirect(bufferWidth * bufferHeight * 3+128).order(ByteOrder.nativeOrder());
		else
			decodeBuffer = ByteBuffer.allocateDirect(bufferWidth * bufferHeight * 2+128).order(ByteOrder.nativeOrder());
		}
	}
	/**
	 * Stores the clip; prepareFrame reads timing from its own clip argument rather than from this
	 * field.
	 */
	public void setVideoClip(ClipRenderInfo clip){
		clipInfo = clip;
	}
	
	public void setSourcePath(String path){
		sourcePath = path;
	}
	public void setMediaType(MediaType t){
		mediaType = t;
	}
	public MediaType getMediaType(){
		return mediaType;
	}
	/**
	 * The renderer must be set before the first prepareFrame, since the readiness check
	 * dereferences it.
	 */
	public void setRenderer(BitmapTexture r){
		renderer = r;
	}
	public BitmapTexture getRenderer(){
		return renderer;
	}
	/**
	 * Stores the rotation and applies it to the renderer at once; with rotationFromFile true,
	 * loadPreviewImage keeps this degree.
	 */
	public void applyRotation(boolean rotationFromFile, int rotateDegree){
		this.rotationFromFile = rotationFromFile;
		this.rotateDegree = rotateDegree;
		
		refreshRotation();
	}
	public void refreshRotation(){
		getRenderer().setRotation(rotateDegree);
	}

	
	/**
	 * Emptying currentVideoFile makes the next video frame treat its source as a new file and
	 * reload the player or decoder.
	 */
	public static void resetVideoPath() {
		LogUtil2.logInfo("ClearVideoPath", "MediaPin.resetVideoFilePath");
		currentVideoFile = "";
		isVideoPrepared = false;
	}
	
	// false when the decoder's transform matrix already holds the rotation
	boolean needsRotationFix(){
		boolean needs = true;
		if(mediaCodecDecoder.rotation == -90){
			if(Math.abs(videoMatrix[1]) < 0.1f){
				FxConfig.flagK = false;
				FxConfig.modeL++;
				needs = false;
			}
		}else if(mediaCodecDecoder.rotation == 90){
			if(Math.abs(videoMatrix[1]) < 0.1f){
				FxConfig.flagK = false;
				FxConfig.modeL++;
				needs = false;
			}
		}else if(mediaCodecDecoder.rotation == 180){
			if(videoMatrix[0] > -0.7f){
				FxConfig.flagK = false;
				FxConfig.modeL++;
				needs = false;
			}
		}
		return needs;
	}
	/**
	 * Draws the next hardware-decoded frame at its natural orientation. For a stream tagged -90 or
	 * 90 whose matrix needs no fix, the renderer rotates 270 or 90 and width and height swap, so a
	 * 1920x1080 decode is drawn as 1080x1920. For a 180-degree stream needing a fix, the matrix is
	 * replaced with matrixRot180 and the renderer rotation stays 0.
	 */
	public void renderDecodedFrame(){
		int texWidht = mediaCodecDecoder.width;
		int texHeight = mediaCodecDecoder.height;
		mediaCodecDecoder.decodeStep();
		// No iteration limit: this spins on decodeStep until the decoder reports a frame.
		while(!mediaCodecDecoder.isFrameReady()){
			mediaCodecDecoder.decodeStep();
		}
		SurfaceTexture  tex   =  mediaCodecDecoder.getSurfaceTexture();
		// updateTexImage latches the newest frame into the external texture and must precede
		// getTransformMatrix, whose matrix belongs to that latched frame.
		tex.updateTexImage();
		tex.getTransformMatrix(videoMatrix);
		LogUtil2.logInfo("MediaPin", "mMediaCodecDecoder.rotation = " + mediaCodecDecoder.rotation); 
		hwDecodeOk = true;
		// Resets the renderer rotation first so an angle chosen for the previous frame does not
		// carry over into the branches below.
		renderer.setRotation(0f);
			
		if(!needsRotationFix() && mediaCodecDecoder.rotation == -90){
			renderer.setRotation(270f);
			texHeight = mediaCodecDecoder.width;
			texWidht = mediaCodecDecoder.height;
		}else if(!needsRotationFix() && mediaCodecDecoder.rotation == 90){
			renderer.setRotation(90f);
			texHeight = mediaCodecDecoder.width;
			texWidht = mediaCodecDecoder.height;
		}else if(mediaCodecDecoder.rotation == 180){
			if(!needsRotationFix())
				renderer.setRotation(180f);
			else{
				videoMatrix = matrixRot180.clone();
			}
				
		}
		

		LogUtil2.logInfo("MediaPin", "videoMatrix ="+videoMatrix[0]+",      "+videoMatrix[1]+",     "+videoMatrix[2]+",     "+videoMatrix[3]+"\n"+
				"               "+videoMatrix[4]+",         "+videoMatrix[5]+",         "+videoMatrix[6]+",         "+videoMatrix[7]+"\n"+
				"               "+videoMatrix[8]+",         "+videoMatrix[9]+",         "+videoMatrix[10]+",        "+videoMatrix[11]+"\n"+
				"               "+videoMatrix[12]+",        "+videoMatrix[13]+",        "+videoMatrix[14]+",        "+videoMatrix[15]);
		// The output buffer is released only after the draw, so the texture content stays valid
		// while the renderer samples it.
		BitmapTexture   bmpTex = mediaCodecDecoder.getOutputTexture();
		renderer.drawTexture(bmpTex, videoMatrix, texWidht, texHeight);
		mediaCodecDecoder.releaseOutput();
	}
	/**
	 * Decodes one hardware frame, applies the requested rotation, and draws a centered square of
	 * the outputWidth x outputHeight frame. Java's % keeps the sign, so -450 becomes -90, which is
	 * why each branch also accepts the negative equivalent. The renderer rotates when the decoder
	 * matrix needs no fix or the stream is untagged; otherwise a fixed matrix replaces the
	 * decoder's and the renderer stays at 0.
	 */
	public void renderPreviewFrame(int outputWidth, int outputHeight, int rotation){
		mediaCodecDecoder.decodeStep();
		while(!mediaCodecDecoder.isFrameReady()){
			mediaCodecDecoder.decodeStep();
		}
		SurfaceTexture  tex   =  mediaCodecDecoder.getSurfaceTexture();
		tex.updateTexImage();
		tex.getTransformMatrix(videoMatrix);
		hwDecodeOk = true;
		rotation = rotation % 360;
		LogUtil2.logInfo("MediaPin", "mMediaCodecDecoder.rotation = " + mediaCodecDecoder.rotation +"rotation1="+rotation);
		
		renderer.setRotation(0f);
		if(0 == rotation ){
			
			if(!needsRotationFix() || mediaCodecDecoder.rotation == 0)
				renderer.setRotation(0f);
			else
				videoMatrix = matrixRot0.clone();
			
		}else if( 90== rotation || -270 == rotation ){
			if(!needsRotationFix() || mediaCodecDecoder.rotation == 0)
				renderer.setRotation(90f);
			else
				videoMatrix = matrixRot90.clone();
		}else if(180 == rotation  || -180== rotation){
			if(!needsRotationFix() || mediaCodecDecoder.rotation == 0)
				renderer.setRotation(180f);
			else{
				videoMatrix = matrixRot180.clone();
			}
		}else if(-90 == rotation || 270 == rotation){
			if(!needsRotationFix() || mediaCodecDecoder.rotation == 0)
				renderer.setRotation(270f);
			else{
				videoMatrix = matrixRot270.clone();
			}
		}

		// For 1080x1920 the square is x 0, y (1920-1080)/2 = 420, size 1080; for 1920x1080 it is x
		// 420, y 0, size 1080.
		BitmapTexture   bmpTex = mediaCodecDecoder.getOutputTexture();
		// crop a centered square
		if(outputHeight >= outputWidth)
		renderer.drawTextureRegion(bmpTex, videoMatrix, outputWidth, outputHeight,  0 ,  (outputHeight - outputWidth)/2, outputWidth, outputWidth);
		else
	    renderer.drawTextureRegion(bmpTex, videoMatrix, outputWidth, outputHeight,  (outputWidth - outputHeight)/2, 0, outputHeight, outputHeight);
		mediaCodecDecoder.releaseOutput();
	}
	
	/**
	 * Same decode and rotation choice as renderPreviewFrame, but draws the stored crop rectangle
	 * (topLeftX, topLeftY, adjustWidth, adjustHeight) out of a texWidth x texHeight frame.
	 */
	public void renderOutputFrame(int texWidth, int texHeight, int rotation){
		mediaCodecDecoder.decodeStep();
		while(!mediaCodecDecoder.isFrameReady()){
			mediaCodecDecoder.decodeStep();
		}
		SurfaceTexture  tex   =  mediaCodecDecoder.getSurfaceTexture();
		tex.updateTexImage();
		tex.getTransformMatrix(videoMatrix);
		hwDecodeOk = true;
		LogUtil2.logInfo("MediaPin", "mMediaCodecDecoder.rotation = " + mediaCodecDecoder.rotation);
		rotation = rotation % 360;
		LogUtil2.logInfo("MediaPin", "mMediaCodecDecoder.rotation = " + mediaCodecDecoder.rotation +"rotation1="+rotation);
		renderer.setRotation(0f);
			
		if(0 == rotation ){
			
			if(!needsRotationFix() || mediaCodecDecoder.rotation == 0)
				renderer.setRotation(0f);
			else
				videoMatrix = matrixRot0.clone();
			
		}else if( 90== rotation || -270 == rotation ){
			if(!needsRotationFix() || mediaCodecDecoder.rotation == 0)
				renderer.setRotation(90f);
			else
				videoMatrix = matrixRot90.clone();
		}else if(180 == rotation  || -180== rotation){
			if(!needsRotationFix() || mediaCodecDecoder.rotation == 0)
				renderer.setRotation(180f);
			else{
				videoMatrix = matrixRot180.clone();
			}
		}else if(-90 == rotation || 270 == rotation){
			if(!needsRotationFix() || mediaCodecDecoder.rotation == 0)
				renderer.setRotation(270f);
			else{
				videoMatrix = matrixRot270.clone();
			}
		}
		
	
		BitmapTexture   bmpTex = mediaCodecDecoder.getOutputTexture();
		
		renderer.drawTextureRegion(bmpTex, videoMatrix, texWidth, texHeight, topLeftX, topLeftY, adjustWidth, adjustHeight);
		mediaCodecDecoder.releaseOutput();
	}
	
	/**
	 * Stops and drops the hardware decoder. A false hwDecodeOk clears FxConfig.flagZ, which sends
	 * later export frames down the software path, clears flagA, and sends an analytics event with
	 * the phone model and GL vendor and renderer.
	 */
	public static void stopDecoder(){
		if(mediaCodecDecoder != null){
			mediaCodecDecoder.stopDecoding();
			LogUtil2.logInfo("MediaPin", "mMediaCodecDecoder stop begin");
			mediaCodecDecoder = null;
			
		}
		
		// report hardware decoding that aborted
		if(!hwDecodeOk){
			FxConfig.flagZ = false;
			FxConfig.flagA = false;
			HashMap<String,String> eventMap = new HashMap<String,String>();
			eventMap.put("model", DeviceInfo.getPhoneModel());
			eventMap.put("gpu", OpenGLEnvVariables.glVendor+"_"+OpenGLEnvVariables.glRenderer);
			MobclickAgent.onEvent(VideoEditorApplication.getInstance(), "HW_DECODER_ABORT_GPU_INFO", eventMap);
		}
	}
	/**
	 * Creates a decoder only when none exists, so loading a different file requires stopDecoder
	 * first; the export path does this at a clip change.
	 */
	public static void loadVideo(String fileName){
		if(mediaCodecDecoder == null ){
			mediaCodecDecoder = new MediaCodecDecoder();
			LogUtil2.logInfo("MediaPin", "mMediaCodecDecoder LoadVideo begin");
			mediaCodecDecoder.setHwEnabled(PreviewPlayer.hwDecodeEnabled);
			mediaCodecDecoder.setSource(fileName);
		}
	}
	
	/**
	 * Start time in microseconds; nothing happens when no decoder is loaded.
	 */
	public static void setStartTime(long startTimeUs){
		if(mediaCodecDecoder != null){
			mediaCodecDecoder.setStartTime(startTimeUs);
			LogUtil2.logInfo("MediaPin", "mMediaCodecDecoder setStartTime okay");		
		}
	}
	
	/**
	 * End time in microseconds; nothing happens when no decoder is loaded.
	 */
	public static void setEndTime(long endTimeUs){
		if(mediaCodecDecoder != null){
			mediaCodecDecoder.setEndTime(endTimeUs);
			LogUtil2.logInfo("MediaPin", "mMediaCodecDecoder setEndTime okay");		
		}
	}
	
	/**
	 * Renders one frame of this pin's media into the renderer for timeline time renderTime in
	 * seconds; pin2 is the other pin sharing the frame and may be null. Returns false when the
	 * targets are not ready, when the background upload fails, or when preview video is still
	 * waiting for its first frames; otherwise true, even if nothing new was drawn.
	 */
	public boolean prepareFrame(RenderMode mode,float renderTime,MediaPin pin2,ClipRenderInfo clip){
		// Clears to the track background color before anything is drawn for this frame.
		this.clearScreen();
		if((!backgroundTexture.isReady())
				||(!renderer.isReady())){
			return false;
		}
		lastMediaType = mediaType;
		if(mediaType == MediaType.Image){
			TimeUtil.startTimer();
			// A sync request at time 0 forces the image to be uploaded again.
			if(EffectEngine.needsSync() 
					&& renderTime == 0){
			  LogUtil2.logInfo("MediaPin", "the PrepareFromMode output state need to be synced");
			  bitmapUpdated = false;
			}
			FxConfig.setCacheLevel(1);
			// Decodes from file only when no image is uploaded and none is waiting, so a pending
			// bitmap from a failed upload is retried without a second decode.
			if(!bitmapUpdated 
					&& previewBitmap == null){// only do this when there is not a loaded bitmap
				LogUtil2.logInfo("MediaPin", "PrepareFromMode bitmap_updated:"+bitmapUpdated+" previewBitmap:"+previewBitmap);
				// Records the clip being exported so a crash during export can be traced to it.
				if(mode == RenderMode.Output)
					ExportCrashUtil.getInstance().saveExportingClip(sourcePath, "clip_image");
				loadPreviewImage();
				
				LogUtil2.logInfo("MediaPin", "PrepareFromMode rotation:"+rotateDegree);
				LogUtil2.logInfo("MediaPin", "PrepareFromMode timeGap:"+TimeUtil.getElapsedMillis());
			}

			// Counted per image frame in export; the next video clip subtracts 0.04 s per count
			// from its delay adjustment.
			if(mode == RenderMode.Output){
				++latestPicOutputCounter;
			}

			if(!bitmapUpdated && previewBitmap != null){
				Bitmap bitmap_temp = previewBitmap;
				Bitmap bkBitmap = null;
				// Both flags must be set for a blurred background; otherwise the renderer keeps
				// whatever background texture it already has.
				if(FxConfig.backgroundCompatFlag
						&& FxConfig.blurBackground){
					// blurred background from a tiny thumbnail
					bkBitmap = ThumbnailUtils.extractThumbnail(bitmap_temp, 30, 30);
					// getWidth()/20 is integer division, so the 30-pixel thumbnail passes 1 here.
					bkBitmap = BitmapRotator.scaleBitmap(bkBitmap, bkBitmap.getWidth()/20, true);
					bkBitmap = BitmapRotator.adjustBitmap(bkBitmap, 1.0f*0.8f, 1.0f, 0.5f, 0, true);
					bkBitmap = FileUtil.composeBitmap(bkBitmap,EditorActivity.getTransparencyBitmap(),true);
					bitmapUpdated = this.backgroundTexture.loadBitmap(bkBitmap, false);
					// On failure the background is freed and false is returned with previewBitmap
					// kept and bitmapUpdated false, so the next frame retries the upload.
					if(!bitmapUpdated){
						if(!bkBitmap.isRecycled()){
							bkBitmap.recycle();
							LogUtil2.logInfo("MediaPin", "PrepareFromMode bkBitmap.isRecycled()~");
						}
						System.gc();
						return false;
					}
					this.renderer.setBackgroundTexture(this.backgroundTexture);
				}
				
				// A bitmap with a null config takes the copy path below instead.
				if(bitmap_temp.getConfig() != null){
					// Full-frame mode uploads the whole bitmap and leaves rotation untouched.
					if( usesFullFrame() ){
						if(mode == RenderMode.Output){
							LogUtil2.logInfo("MediaPin", "updateFromBitmap renderTime ="+renderTime);
						}
						bitmapUpdated = renderer.loadBitmap(bitmap_temp, true);
					}
					else{
						// Scales the crop from pic space into bitmap pixels by the ratio of short
						// sides: a 1920x1080 bitmap against a 960x540 pic gives 2.0, so crop
						// (100,50,400,300) becomes (200,100,800,600).
						float scaleFactor = (float) ((Math.min(bitmap_temp.getHeight(),bitmap_temp.getWidth()) + 0.0) / (Math.min(picHeight, picWidth) + 0.0));
						LogUtil2.logInfo("MediaPin", "Bitmap scaleFactor = "+scaleFactor);
						LogUtil2.logInfo("MediaPin", "bitmap size:"+bitmap_temp.getWidth()+"x"+bitmap_temp.getHeight());
						LogUtil2.logInfo("MediaPin", "topleftXLoc="+topLeftX+"topleftYLoc="+topLeftY+"adjustWidth="+adjustWidth+"adjustHeight="+adjustHeight);
						LogUtil2.logInfo("MediaPin", "picWidth="+picWidth+"picHeight="+picHeight+"previewBmp width = "+bitmap_temp.getWidth()+"previewBmp width = "+bitmap_temp.getHeight());
						LogUtil2.logInfo("MediaPin:", "Rotate pic "+ rotation);
						// The user rotation goes to the renderer before the upload, so the crop
						// below is taken from the unrotated bitmap.
						renderer.setRotation(rotation);
						LogUtil2.logInfo("MediaPin:", "set pic rotation " + rotation);
						// True for 0 and 180 degrees, including -180.
						if((rotation %180) == 0){
							if(bitmap_temp.getWidth() > bitmap_temp.getHeight()){
								// No crop set: upload the whole bitmap, or with FxConfig.flagM a
								// centered square; a 1920x1080 bitmap gives x 420, y 0, size 1080.
								if(topLeftX == 0 && topLeftY == 0 && adjustWidth == 0 && adjustHeight == 0){
									if(!FxConfig.flagM){
										bitmapUpdated = renderer.loadBitmap(bitmap_temp, true);
									}else{
										bitmapUpdated = renderer.loadBitmap(bitmap_temp, (bitmap_temp.getWidth()-bitmap_temp.getHeight())/2,0,bitmap_temp.getHeight(), bitmap_temp.getHeight());
									}
								}else if(topLeftX == 0 && topLeftY == 0 && adjustWidth == picWidth && adjustHeight == picHeight){
									bitmapUpdated = renderer.loadBitmap(bitmap_temp, true);
								}
								else{
									// Any other crop is uploaded as its scaled rectangle,
									// truncated to whole pixels.
									bitmapUpdated = renderer.loadBitmap(bitmap_temp, (int)((topLeftX + 0.0f)*scaleFactor), (int)((topLeftY + 0.0f)*scaleFactor), (int)((adjustWidth + 0.0f)*scaleFactor), (int)(scaleFactor*(adjustHeight + 0.0f)));
								}
							}else{
								if(topLeftX == 0 && topLeftY == 0 && adjustWidth == 0 && adjustHeight == 0){
									if(!FxConfig.flagM){
										bitmapUpdated = renderer.loadBitmap(bitmap_temp, true);
									}else{
										// Portrait square crop: a 1080x1920 bitmap gives x 0, y
										// 420, size 1080.
										bitmapUpdated = renderer.loadBitmap(bitmap_temp, 0, (bitmap_temp.getHeight()-bitmap_temp.getWidth())/2, bitmap_temp.getWidth(), bitmap_temp.getWidth());
									}
								}else if(topLeftX == 0 && topLeftY == 0 && adjustWidth == picWidth && adjustHeight == picHeight){
									bitmapUpdated = renderer.loadBitmap(bitmap_temp, true);
								}
								else{
									bitmapUpdated = renderer.loadBitmap(bitmap_temp, (int)((topLeftX + 0.0f)*scaleFactor), (int)((topLeftY + 0.0f)*scaleFactor), (int)((adjustWidth + 0.0f)*scaleFactor), (int)(scaleFactor*(adjustHeight + 0.0f)));
								}
							}
						}else{
							// For 90 and 270 degrees the whole-pic test below compares
							// adjustHeight with picWidth and adjustWidth with picHeight, because
							// the crop was measured in rotated space.
							if(bitmap_temp.getWidth() > bitmap_temp.getHeight()){
								if(topLeftX == 0 && topLeftY == 0 && adjustWidth == 0 && adjustHeight == 0){
									if(!FxConfig.flagM){
										bitmapUpdated = renderer.loadBitmap(bitmap_temp, true);
									}else{
										// Here the landscape offset (width-height)/2 is passed as
										// the y coordinate; 1920x1080 gives (0, 420, 1080, 1080).
										bitmapUpdated = renderer.loadBitmap(bitmap_temp, 0, (bitmap_temp.getWidth()-bitmap_temp.getHeight())/2,bitmap_temp.getHeight(), bitmap_temp.getHeight());
									}
								}else if(topLeftX == 0 && topLeftY == 0 && adjustHeight == picWidth && adjustWidth == picHeight){
									bitmapUpdated = renderer.loadBitmap(bitmap_temp, true);
								}
								else{
									bitmapUpdated = renderer.loadBitmap(bitmap_temp, (int)((topLeftX + 0.0f)*scaleFactor), (int)((topLeftY + 0.0f)*scaleFactor), (int)((adjustWidth + 0.0f)*scaleFactor), (int)(scaleFactor*(adjustHeight + 0.0f)));
								}
							}else{
								if(topLeftX == 0 && topLeftY == 0 && adjustWidth == 0 && adjustHeight == 0){
									if(!FxConfig.flagM){
										bitmapUpdated = renderer.loadBitmap(bitmap_temp, true);
									}else{
										// Here the portrait offset (height-width)/2 is passed as
										// the x coordinate; 1080x1920 gives (420, 0, 1080, 1080).
										bitmapUpdated = renderer.loadBitmap(bitmap_temp, (bitmap_temp.getHeight()-bitmap_temp.getWidth())/2, 0, bitmap_temp.getWidth(), bitmap_temp.getWidth());
									}
								}else if(topLeftX == 0 && topLeftY == 0 && adjustHeight == picWidth && adjustWidth == picHeight){
									bitmapUpdated = renderer.loadBitmap(bitmap_temp, true);
								}
								else{
									bitmapUpdated = renderer.loadBitmap(bitmap_temp, (int)((topLeftX + 0.0f)*scaleFactor), (int)((topLeftY + 0.0f)*scaleFactor), (int)((adjustWidth + 0.0f)*scaleFactor), (int)(scaleFactor*(adjustHeight + 0.0f)));
								}
							}
						}
					}
				}
				else{
					// bitmaps without a config are copied to ARGB_8888 first
					bitmap_temp = bitmap_temp.copy(Bitmap.Config.ARGB_8888, true);
					if( usesFullFrame() ){
						bitmapUpdated = renderer.loadBitmap(bitmap_temp, true);
					}
					else{
						float scaleFactor = (float) ((Math.min(bitmap_temp.getHeight(),bitmap_temp.getWidth()) + 0.0) / (Math.min(picHeight, picWidth) + 0.0));
						LogUtil2.logInfo("MediaPin", "Bitmap scaleFactor = "+scaleFactor);
						renderer.setRotation(rotation);
						LogUtil2.logInfo("MediaPin:", "set pic rotation " + rotation);
						if((rotation %180) == 0){
							if(bitmap_temp.getWidth() > bitmap_temp.getHeight()){
								if(topLeftX == 0 && topLeftY == 0 && adjustWidth == 0 && adjustHeight == 0){
									if(!FxConfig.flagM){
										bitmapUpdated = renderer.loadBitmap(bitmap_temp, true);
									}else{
										bitmapUpdated = renderer.loadBitmap(bitmap_temp, (bitmap_temp.getWidth()-bitmap_temp.getHeight())/2,0,bitmap_temp.getHeight(), bitmap_temp.getHeight());
									}
								}else if(topLeftX == 0 && topLeftY == 0 && adjustWidth == picWidth && adjustHeight == picHeight){
									bitmapUpdated = renderer.loadBitmap(bitmap_temp, true);
								}
								else{
									bitmapUpdated = renderer.loadBitmap(bitmap_temp, (int)((topLeftX + 0.0f)*scaleFactor), (int)((topLeftY + 0.0f)*scaleFactor), (int)((adjustWidth + 0.0f)*scaleFactor), (int)(scaleFactor*(adjustHeight + 0.0f)));
								}
							}else{
								if(topLeftX == 0 && topLeftY == 0 && adjustWidth == 0 && adjustHeight == 0){
									if(!FxConfig.flagM){
										bitmapUpdated = renderer.loadBitmap(bitmap_temp, true);
									}else{
										bitmapUpdated = renderer.loadBitmap(bitmap_temp, 0, (bitmap_temp.getHeight()-bitmap_temp.getWidth())/2, bitmap_temp.getWidth(), bitmap_temp.getWidth());
									}
								}else if(topLeftX == 0 && topLeftY == 0 && adjustWidth == picWidth && adjustHeight == picHeight){
									bitmapUpdated = renderer.loadBitmap(bitmap_temp, true);
								}
								else{
									bitmapUpdated = renderer.loadBitmap(bitmap_temp, (int)((topLeftX + 0.0f)*scaleFactor), (int)((topLeftY + 0.0f)*scaleFactor), (int)((adjustWidth + 0.0f)*scaleFactor), (int)(scaleFactor*(adjustHeight + 0.0f)));
								}
							}
						}else{
							if(bitmap_temp.getWidth() > bitmap_temp.getHeight()){
								if(topLeftX == 0 && topLeftY == 0 && adjustWidth == 0 && adjustHeight == 0){
									if(!FxConfig.flagM){
										bitmapUpdated = renderer.loadBitmap(bitmap_temp, true);
									}else{
										bitmapUpdated = renderer.loadBitmap(bitmap_temp, 0, (bitmap_temp.getWidth()-bitmap_temp.getHeight())/2,bitmap_temp.getHeight(), bitmap_temp.getHeight());
									}
								}else if(topLeftX == 0 && topLeftY == 0 && adjustHeight == picWidth && adjustWidth == picHeight){
									bitmapUpdated = renderer.loadBitmap(bitmap_temp, true);
								}
								else{
									bitmapUpdated = renderer.loadBitmap(bitmap_temp, (int)((topLeftX + 0.0f)*scaleFactor), (int)((topLeftY + 0.0f)*scaleFactor), (int)((adjustWidth + 0.0f)*scaleFactor), (int)(scaleFactor*(adjustHeight + 0.0f)));
								}
							}else{
								if(topLeftX == 0 && topLeftY == 0 && adjustWidth == 0 && adjustHeight == 0){
									if(!FxConfig.flagM){
										bitmapUpdated = renderer.loadBitmap(bitmap_temp, true);
									}else{
										bitmapUpdated = renderer.loadBitmap(bitmap_temp, 0, (bitmap_temp.getHeight()-bitmap_temp.getWidth())/2, bitmap_temp.getWidth(), bitmap_temp.getWidth());
									}
								}else if(topLeftX == 0 && topLeftY == 0 && adjustHeight == picWidth && adjustWidth == picHeight){
									bitmapUpdated = renderer.loadBitmap(bitmap_temp, true);
								}
								else{
									bitmapUpdated = renderer.loadBitmap(bitmap_temp, (int)((topLeftX + 0.0f)*scaleFactor), (int)((topLeftY + 0.0f)*scaleFactor), (int)((adjustWidth + 0.0f)*scaleFactor), (int)(scaleFactor*(adjustHeight + 0.0f)));
								}
							}
						}
					}
					// Frees the ARGB copy made above; the original previewBitmap is freed
					// separately once the upload succeeded.
					if(!bitmap_temp.isRecycled()){
						bitmap_temp.recycle();
					}
				}
				LogUtil2.logInfo("MediaPin", "PrepareFromMode path:"+sourcePath);
				LogUtil2.logInfo("MediaPin", "PrepareFromMode updateFromBitmap~");
				// The same two flags as above mark that bkBitmap was created in this pass; a
				// failed background upload has already returned.
				if(FxConfig.backgroundCompatFlag && FxConfig.blurBackground && !bkBitmap.isRecycled()){
					bkBitmap.recycle();
					LogUtil2.logInfo("MediaPin", "PrepareFromMode bkBitmap.isRecycled()~");
				}
				// After a successful upload the texture holds the image, so the decoded bitmap is
				// freed and later frames skip decoding and uploading.
				if(bitmapUpdated){
					
						if(!previewBitmap.isRecycled()){
							previewBitmap.recycle();
							LogUtil2.logInfo("MediaPin", "PrepareFromMode previewBitmap.isRecycled()~");
						}
						previewBitmap = null;
						
				}
				System.gc();
			}
			// At export time 0 the uploaded image is discarded and bitmapUpdated cleared, so the
			// next export frame decodes the image again from file.
			if(mode == RenderMode.Output && renderTime == 0){
				bitmapUpdated = false;
				if(previewBitmap != null&&!previewBitmap.isRecycled()){
					previewBitmap.recycle();
					LogUtil2.logInfo("MediaPin", "PrepareFromMode previewBitmap.isRecycled()~");
				}
				previewBitmap = null;
			}
			
		}else if(mediaType == MediaType.Video){
			if(mode == RenderMode.Preview ){
				FxConfig.setCacheLevel(FxConfig.defaultCacheLevel);
				float duration;
				// A trim end of 0 means untrimmed; a trim from 2.0 to 7.5 gives 5.5 s.
				if(clip.trimEndTime ==0){
					duration = clip.duration;
				}else{
					duration = clip.trimEndTime - clip.trimStartTime;
				}
				LogUtil2.logInfo(null ,"test===duration:"+duration+" renderTime:("+renderTime+"-"+currentVideoStartTime+")="+(renderTime - currentVideoStartTime));
				// Winds the clip start back by whole clip lengths until renderTime is not before
				// it: renderTime 3, start 10, duration 5 gives 5, then 0. This needs a positive
				// duration whenever renderTime starts before the clip start.
				while((renderTime - currentVideoStartTime)<0){
					currentVideoStartTime -= duration;
				}
				// A clip counts as finished one frame (0.04 s) past its length: duration 5, start
				// 0 and renderTime 5.05 gives true.
				boolean differentClip = (renderTime - currentVideoStartTime) > duration+0.04f;
				// Stays true unless pin2 exists and is an image; when false this pin neither
				// reloads the player nor counts missed frames.
				boolean otherPinIsImage = true;
				if(pin2 != null 
						&& pin2.mediaType == MediaType.Image){
					otherPinIsImage = false;
				}
				// New file or finished clip: restart the clip clock and counters, load the player,
				// and reset the renderer before the first frame arrives.
				if(otherPinIsImage
						&& ( sourcePath != currentVideoFile 
								|| differentClip)){
					currentVideoStartTime = clip.gVideoClipStartTime;
					isVideoFirstPlay = true;
					hasVideoDataTimes = 0;
					noVideoDataTimes = 0;
					frameIndex =0;
					videoStartMillis = TimeUtil.getCurrentTime();
					LogUtil2.logInfo("MediaPin", "test===duration2 video source2:"+sourcePath+" currentVideoFile2:"+currentVideoFile);
					currentVideoFile = sourcePath; 
					loadPreviewVideo();
					renderer.reset();
				}
				++frameIndex;
					synchronized(frameLock){
						LogUtil2.logInfo("MediaPin", "BlackScreen-MediaPin.PrepareFromMode isUpdated:"+frameUpdated+
								" isVideoFirstPlay:"+isVideoFirstPlay+" noVideoDataTimes:"+noVideoDataTimes+" hasVideoDataTimes:"+hasVideoDataTimes);
						// Draws when the player delivered a frame, or when FxConfig.flagO2 is set
						// and preview is not yet ready.
						if(frameUpdated
								|| (FxConfig.flagO2&&!PreviewPlayer.previewReady)){
							// The player was released, for example by onCompletion, so it is
							// recreated before this frame is drawn.
							if(otherPinIsImage && mediaPlayer == null){
								noVideoDataTimes = 0;
								hasVideoDataTimes = 0;
								isVideoFirstPlay = false;
								
								loadPreviewVideo();
								frameIndex = 0;
							}
							// videoTexture exists only after loadPreviewVideo, so this path relies
							// on an earlier load.
							videoTexture.updateTexImage();
							videoTexture.getTransformMatrix(videoMatrix);
							// Size is read once per load, since loadPreviewVideo zeroes it.
							if(mediaPlayer != null && (curVideoHeight == 0 || curVideoWidth == 0)){
								curVideoWidth = mediaPlayer.getVideoWidth();
								curVideoHeight = mediaPlayer.getVideoHeight();
							}
							int tempWidth = curVideoWidth;
							int tempHeight = curVideoHeight;							
							LogUtil2.logInfo("MediaPin", "curVideoWidth = "+curVideoWidth + "curVideoHeight = "+curVideoHeight);
							

							
								renderer.setRotation(0f);
								// Full-frame mode draws the decoded size without rotation or crop.
								if(usesFullFrame()){
									renderer.drawTexture(videoRenderer, videoMatrix, tempWidth, tempHeight);
								}else{
								// At 90 or 270 degrees after the offset, width and height swap:
								// 1920x1080 becomes 1080x1920.
								renderer.setRotation(rotation - rotationOffset);
								int tmpRotation = 0;
								tmpRotation = rotation - rotationOffset;
								
								LogUtil2.logInfo("MediaPin", "rotation = " + rotation+ " tmpRotation = "+tmpRotation);
								tempWidth = curVideoWidth;
								tempHeight = curVideoHeight;
								if((tmpRotation % 180) != 0 ){
									tempWidth = curVideoHeight;
									tempHeight = curVideoWidth;
								}
								LogUtil2.logInfo("MediaPin", "video size:  "+tempWidth+"x"+tempHeight);
								LogUtil2.logInfo("MediaPin", "topleftXloc ="+topLeftX+"topleftYloc ="+topLeftY);
								LogUtil2.logInfo("MediaPin", "adjustWidth ="+adjustWidth+"adjustHeight ="+adjustHeight);
								LogUtil2.logInfo("MediaPin", "picWidth ="+picWidth+"picHeight ="+picHeight);
								LogUtil2.logInfo("MediaPin", "rotation ="+rotation);
								if(topLeftX == 0 && topLeftY == 0 && adjustWidth == 0 && adjustHeight == 0){
									if(!FxConfig.flagM){
										renderer.drawTexture(videoRenderer, videoMatrix, tempWidth, tempHeight);
									}else{
										// Centered square: 1080x1920 gives x 0, y 420, size 1080;
										// 1920x1080 gives x 420, y 0, size 1080.
										if(tempHeight >= tempWidth){

											renderer.drawTextureRegion(videoRenderer, videoMatrix, tempWidth, tempHeight,  0 ,  (tempHeight  - tempWidth )/2, tempWidth , tempWidth );

										}else{

											renderer.drawTextureRegion(videoRenderer, videoMatrix, tempWidth, tempHeight,  (tempWidth  - tempHeight )/2, 0, tempHeight , tempHeight );
										}
									}
								}else{
									LogUtil2.logInfo("MediaPin", "CaptureFromSubVideo begin");
									renderer.drawTextureRegion(videoRenderer, videoMatrix, tempWidth, tempHeight,  topLeftX ,  topLeftY , adjustWidth , adjustHeight );
								}
								}
								// Consumes the frame flag; from the second drawn frame onward the
								// first-play phase ends.
								frameUpdated = false;
								hasVideoDataTimes++;
								if(hasVideoDataTimes > 1) {
									isVideoFirstPlay = false;
									noVideoDataTimes = 0;
								}
								
								
						}
						else 
							if(otherPinIsImage && (isVideoFirstPlay || hasVideoDataTimes ==0))
							{	
								// reload the player after too many frames without data
								if((noVideoDataTimes++)>=100)
								{
									noVideoDataTimes = 0;
									hasVideoDataTimes = 0;
									isVideoFirstPlay = false;
									loadPreviewVideo();
									frameIndex = 0;
								}
								return false;
							}
						}
						
			}else if(mode == RenderMode.Output){
					// FxConfig.flagZ selects the hardware decoder; stopDecoder clears it after a
					// decode failure, moving later frames to the software branch.
					if(FxConfig.flagZ){
					// hardware decoder path
					++frameCounter;
					
					LogUtil2.logInfo("MediaPin", "OutPut Mode, topleftXLoc="+topLeftX+"topleftYLoc="+topLeftY+"adjustWidth="+adjustWidth+"adjustHeight="+adjustHeight+"picWidth="+picWidth+"picHeight="+picHeight);
					// Incremented on every output-mode video frame; the clip-change block calls
					// beginClip alone only while it is at most 1, otherwise it ends the previous
					// clip first.
					++ExportState.clipCount;
					prevClipDuration = outputDuration;
					LogUtil2.logInfo("MediaPin", "prevVidClipDuration = "+prevClipDuration+"ms");
					if(clip.trimEndTime ==0){
						outputDuration = clip.duration;
					}else{
						outputDuration = clip.trimEndTime - clip.trimStartTime;
					}

					float clipDurationSecond = outputDuration;
					// Shortens the clip by the delay carried over from the previous clip change.
					outputDuration -= PreviewPlayer.outputDurDelayAdjust;
					LogUtil2.logInfo("MediaPin", "frame_counter = "+frameCounter+" source:"+sourcePath+" currentVideoFile:"+currentVideoFile+" outputend:"+outputEnd+"duration = "+outputDuration);
					// True once renderTime runs past the clip's trimmed length measured from its
					// start.
					boolean differentClip = renderTime > (clipDurationSecond+ currentVideoStartTime);
					if(differentClip){
						LogUtil2.logInfo("MediaPin","Test----1 this:+"+this+" renderTime:"+renderTime+" currentVideoStartTime:"+currentVideoStartTime+" curVidClipDuration:"+outputDuration);
					}
					LogUtil2.logInfo("MediaPin", "differentClip = "+differentClip);
						// Reload when the file changed, when the clip finished and there is no
						// second pin, or when the player requested an output reset.
						if(sourcePath != currentVideoFile
								|| (differentClip 
										&& (pin2 == null))
								|| PreviewPlayer.outputReset
									){
							LogUtil2.logInfo("MediaPin","Test----2 this:+"+this+" differentClip:"+differentClip+" pin2:"+pin2+" MyView.OutputIsReset:"+PreviewPlayer.outputReset
									+" MyView.output_video_time:"+PreviewPlayer.outputVideoTime+" source:"+sourcePath+" currentVideoFile:"+currentVideoFile);
							// From the second clip on, the delay adjust is the time spent in the
							// previous clip beyond its length, less 0.04 s per image frame:
							// renderTime 10.2, start 5, previous length 5 and 3 image frames give
							// 0.2 - 0.12 = 0.08.
							if(PreviewPlayer.nextClipCount > 0){
								PreviewPlayer.outputDurDelayAdjust = (renderTime - currentVideoStartTime)-prevClipDuration-latestPicOutputCounter*0.04f;
								LogUtil2.logInfo("MediaPin", "Test----3 this:+"+this+" MyView.outputDurDelayAdjustVal:"+PreviewPlayer.outputDurDelayAdjust+" renderTime:"+renderTime+
										" currentVideoStartTime:"+currentVideoStartTime+" prevVidClipDuration:"+prevClipDuration+" latestPicOuputCntr:"+latestPicOutputCounter);
								LogUtil2.logInfo("MediaPin", " meet the next video clip, MyView.outputDurDelayAdjustVal = "+PreviewPlayer.outputDurDelayAdjust);
							}
						++PreviewPlayer.nextClipCount;
						// A reset on the same file empties currentVideoFile so the decoder below
						// is reloaded rather than reused.
						if(PreviewPlayer.outputReset && sourcePath == currentVideoFile){
							LogUtil2.logInfo("MediaPin", "OutputIsReset, need clear currentVideoFile");
							currentVideoFile = "";
							PreviewPlayer.resetOutput();
						}

						// The new clip's clock starts here and its first output frame is number 1.
						currentVideoStartTime = clip.gVideoClipStartTime;
						frameCounter = 1;
						if(outputEnd){
							outputEnd = false;	
						}

					
						// loadVideo only builds a decoder when none exists, so a loaded one is
						// stopped first.
						if(currentVideoFile != ""){
							stopDecoder();
							resetTimestamps();
						}
					ExportCrashUtil.getInstance().saveExportingClip(sourcePath, "clip_video");
					LogUtil2.logInfo("MediaPin", "LoadFileByHwDecoder begin");
					loadVideo(sourcePath);
						currentVideoFile = sourcePath;
					LogUtil2.logInfo("MediaPin", "trimStartTime = "+clip.trimStartTime+" second");
				if(ExportState.clipCount <= 1){
					ExportState.beginClip();
				}else{
					ExportState.endClip();
					ExportState.beginClip();
				}
					// Trim times are seconds; the decoder takes microseconds, so 2.5 becomes
					// 2500000.
					if(clip.trimStartTime >0){
						long start = (long)(clip.trimStartTime *1000000);
						LogUtil2.logInfo("MediaPin", "mediaExtractor SetStartTime to "+start+" us");
						setStartTime(start);
					}
					if(clip.trimEndTime >0){
						long end = (long)(clip.trimEndTime*1000000);
						LogUtil2.logInfo("MediaPin", "mediaExtractor SetStartTime to "+end+" us");
						setEndTime(end);
					}
					
					// Takes the decoder's aligned frame size for the crop and rotation math below.
					videoWidth = mediaCodecDecoder.alignedWidth;
					videoHeight =  mediaCodecDecoder.alignedHeight;
				}
						
						// Output frame n is due at n * 0.04 s. The loop decodes and draws frames
						// until one's timestamp reaches that time: with decodes at 0.0333 and
						// 0.0667 s and frame 1 due at 0.04, the first keeps the loop going and the
						// second stops it. Every decoded frame is drawn, so the renderer keeps the
						// last one.
						if(!outputEnd){
							if(PreviewPlayer.outputReset)	PreviewPlayer.resetOutput();
							float outputTimeStamp = frameCounter*0.04f;
							float nextTimeStamp = (frameCounter+1)*0.04f;
							LogUtil2.logInfo("MediaPin", "OutputTimeStamp = "+outputTimeStamp+" second");
							boolean stopdecode = false;
							
							if(decodeTimeStamp< outputTimeStamp)
							do{
								LogUtil2.logInfo("MediaPin", "VideoTimeTest 1111 videoDecTimeStamp:"+decodeTimeStamp+" OutputTimeStamp:"+outputTimeStamp);
								if(usesFullFrame())
								{
									renderDecodedFrame();
								}
								else{
									int outputWidth = videoWidth;
									int outputHeight = videoHeight;
									LogUtil2.logInfo("MediaPin", "rotation = " + rotation);
									// At 90 or 270 degrees the output size swaps width and height
									// before the crop is applied.
									if((rotation % 180) != 0 ){
										outputHeight = videoWidth;
										outputWidth = videoHeight;
									}
									LogUtil2.logInfo("MediaPin", "video size:  "+outputWidth+"x"+outputHeight);
									LogUtil2.logInfo("MediaPin", "topleftXloc ="+topLeftX+"topleftYloc ="+topLeftY);
									LogUtil2.logInfo("MediaPin", "adjustWidth ="+adjustWidth+"adjustHeight ="+adjustHeight);
									LogUtil2.logInfo("MediaPin", "picWidth ="+picWidth+"picHeight ="+picHeight);
									LogUtil2.logInfo("MediaPin", "rotation ="+rotation);
										// No crop uses renderDecodedFrame, or the square crop when
										// FxConfig.flagM is set; any crop rectangle uses
										// renderOutputFrame.
										if(topLeftX == 0 && topLeftY == 0 && adjustWidth == 0 && adjustHeight == 0){
												if(!FxConfig.flagM){
													LogUtil2.logInfo("MediaPin", "HwVideoDecodeOneFrame begin haha");
													renderDecodedFrame();
												}else{
													LogUtil2.logInfo("MediaPin", "HwVideoDecodeOneCutDefaultFrame begin haha");
													renderPreviewFrame(outputWidth,outputHeight, rotation);
												}
										}else{
											LogUtil2.logInfo("MediaPin", "HwVideoDecodeOneCutFrame begin");
											renderOutputFrame(outputWidth, outputHeight, rotation);
										}
								}
								// A negative timestamp marks the end of the clip.
								long pts = mediaCodecDecoder.getPresentationTime();
								LogUtil2.logInfo("MediaPin", "videopts = "+pts);
								if( pts >=0)
								{
									// Microseconds to seconds: 1040000 becomes 1.04.
									decodeTimeStamp = (pts + 0.0f) / (1000.0f*1000.0f);
									LogUtil2.logInfo("MediaPin", "videoDecTimeStamp = "+decodeTimeStamp+"second");
									if((!stopdecode)&& (decodeTimeStamp >= outputTimeStamp)){

										stopdecode = true;
									}
								}
								else{
									// End of clip: further frames of this clip are skipped until a
									// clip change clears outputEnd.
									outputEnd = true;
									resetTimestamps();
									LogUtil2.logInfo("MediaPin", "outputend is set to be true!");
									LogUtil2.logInfo("MediaPin", "meet output end videoDecTimeStamp = "+decodeTimeStamp);
								}
							}
							while(!stopdecode && !outputEnd);
						}
					}
					else{
				// software decoder path
				++frameCounter;
				
				LogUtil2.logInfo("MediaPin", "OutPut Mode, topleftXLoc="+topLeftX+"topleftYLoc="+topLeftY+"adjustWidth="+adjustWidth+"adjustHeight="+adjustHeight+"picWidth="+picWidth+"picHeight="+picHeight);
				++ExportState.clipCount;
				// Same clip bookkeeping as the hardware path; see the comments there.
				prevClipDuration = outputDuration;
				LogUtil2.logInfo("JNIMsg", "prevVidClipDuration = "+prevClipDuration+"ms");
						if(clip.trimEndTime ==0){
							outputDuration = clip.duration;
						}
						else{
							outputDuration = clip.trimEndTime - clip.trimStartTime;
						}

						float clipDurationSecond = outputDuration;
						outputDuration -= PreviewPlayer.outputDurDelayAdjust;
						LogUtil2.logInfo("MediaPin", "frame_counter = "+frameCounter+" source:"+sourcePath+" currentVideoFile:"+currentVideoFile+" outputend:"+outputEnd+"duration = "+outputDuration);
						boolean differentClip = false;
						differentClip = renderTime > (clipDurationSecond+currentVideoStartTime);
						
						if((sourcePath != currentVideoFile)
								|| ((differentClip )
										&&((pin2 == null)))
								|| PreviewPlayer.outputReset
											)
						{
							if(PreviewPlayer.nextClipCount > 0){
								PreviewPlayer.outputDurDelayAdjust = (renderTime - currentVideoStartTime)-prevClipDuration-latestPicOutputCounter*0.04f;
								LogUtil2.logInfo("JNIMsg", "renderTime :"+renderTime+	"currentVideoStartTime : "+currentVideoStartTime	+"prevVidClipDuration :"+prevClipDuration	+"latestPicOuputCntr :"+latestPicOutputCounter);
								LogUtil2.logInfo("JNIMsg", " meet the next video clip, MyView.outputDurDelayAdjustVal = "+PreviewPlayer.outputDurDelayAdjust);
							}
						++PreviewPlayer.nextClipCount;
						if(PreviewPlayer.outputReset && sourcePath == currentVideoFile){
							LogUtil2.logInfo("MediaPin", "OutputIsReset, need clear currentVideoFile");
							currentVideoFile = "";
							PreviewPlayer.resetOutput();
						}
						
						currentVideoStartTime = clip.gVideoClipStartTime;
						frameCounter = 1;
						if(outputEnd){
							outputEnd = false;	
						}

					
						if(currentVideoFile != ""){
							// Ends work on the previously loaded file before the next file is
							// loaded.
							VideoProvider.AbortEncoding();
							resetTimestamps();
						}
					ExportCrashUtil.getInstance().saveExportingClip(sourcePath, "clip_video");
					LogUtil2.logInfo("JNIMsg", "ggg loadFromFile begin");
						VideoProvider.loadFromFile(sourcePath);
						currentVideoFile = sourcePath;
					LogUtil2.logInfo("JNIMsg", "trimStartTime = "+clip.trimStartTime+" second");
				if(ExportState.clipCount <= 1){
					ExportState.beginClip();
				}
				else{
					ExportState.endClip();
					ExportState.beginClip();
				}
					if(clip.trimStartTime >0){
						LogUtil2.logInfo("JNIMsg", "SetStartTime to "+clip.trimStartTime+" second");
						// The software provider takes trim times in seconds, unlike the hardware
						// decoder's microseconds.
						videoProvider.SetStartTime(clip.trimStartTime );
					}
					if(clip.trimEndTime >0){
						videoProvider.SetEndTime(clip.trimEndTime);
					}
					
					videoWidth = videoProvider.getWidth();					
					if(OpenGLEnvVariables.videoDecFmt == 1){
							// 1918 becomes 1912 here, and 1916 with 4-pixel alignment below.
							videoWidth = videoWidth/8*8;//At least 8 pixels alignment
					}else
					{
							videoWidth = videoWidth/4*4;//At least 4 pixels alignment
					}
					videoHeight =  videoProvider.getHeight();
					// halve the frame when it does not fit the decode buffer
					if(videoWidth*videoHeight > bufferWidth*bufferHeight){
						// The crop is halved along with the frame so it covers the same part of
						// the image; only one halving is applied.
						videoWidth /= 2;
						videoHeight /= 2;
						adjustWidth/=2;
						adjustHeight/=2;
						topLeftX/=2;
						topLeftY/=2;
					}
					videoTimeStep = 1.0/VideoProvider.getFPS();// seconds
					LogUtil2.logInfo("JNIMsg", "videoTimeStep = "+videoTimeStep);
					// The file's own rotation goes to the renderer first; the cropped path below
					// replaces it with the user rotation.
					int rotationDegree = videoProvider.getVideoRotation();
					LogUtil2.logInfo("JNIMsg", "outputend = "+outputEnd);
				renderer.setRotation(rotationDegree);
				System.gc();
				}
			// Same 0.04 s output clock as the hardware path, but decoded frames are only uploaded
			// when one reaches the due time, so frames decoded while catching up are discarded.
			if(!outputEnd){
				if(PreviewPlayer.outputReset)	PreviewPlayer.resetOutput();
				float outputTimeStamp = frameCounter*0.04f;
				float nextTimeStamp = (frameCounter+1)*0.04f;
				LogUtil2.logInfo("JNIMsg", "OutputTimeStamp = "+outputTimeStamp+" second");
								boolean stopdecode = false;
								if(decodeTimeStamp< outputTimeStamp)
								do{
									LogUtil2.logInfo(null, "VideoTimeTest 1111 videoDecTimeStamp:"+decodeTimeStamp+" OutputTimeStamp:"+outputTimeStamp);
									int videoT[];
									// A second element of 0 means no result yet, so nextFrame is
									// called again.
									do{
										videoT = videoProvider.nextFrame(decodeBuffer, OpenGLEnvVariables.videoDecFmt);
										LogUtil2.logInfo(null, "VideoTimeTest 2222");
									}while(videoT[1] ==0);
									// A second element of -1 is logged and then handled like any
									// other result.
									if(videoT[1] == -1){
										LogUtil2.logError("MediaPin", "decode video file error, just skip !");
									}
									prevDecodeTimeStamp = decodeTimeStamp;
									// A first element of 1 means a frame with its timestamp in
									// milliseconds; anything else ends the clip.
									if(videoT[0] == 1){
										// Milliseconds to seconds: 1040 becomes 1.04.
										decodeTimeStamp = (float) ((videoT[1] + 0.0f) / 1000.0);
										LogUtil2.logInfo("JNIMsg", "videoDecTimeStamp = "+decodeTimeStamp+"second");
										if((!stopdecode)&& (decodeTimeStamp >= outputTimeStamp)){
											if(usesFullFrame()){
												renderer.loadBuffer(videoWidth,videoHeight,decodeBuffer);
											}else{
												renderer.setRotation(rotation);
												LogUtil2.logInfo("MediaPin", "video size:"+videoWidth+"x"+videoHeight);
												if((rotation %180) == 0){
													
													if(topLeftX == 0 && topLeftY == 0 && adjustWidth == 0 && adjustHeight == 0){
														if(!FxConfig.flagM){
															renderer.loadBuffer(videoWidth,videoHeight,decodeBuffer);
														}else{
															if(videoHeight >= videoWidth){

																// Centered square: 1080x1920 gives x 0, y 420, size
																// 1080.
																renderer.loadBufferRegion(decodeBuffer, videoWidth, videoHeight, 0,  (videoHeight  - videoWidth )/2, videoWidth , videoWidth );
															}else{

																renderer.loadBufferRegion(decodeBuffer, videoWidth, videoHeight,  (videoWidth  - videoHeight )/2, 0, videoHeight , videoHeight );
															}
														}
													}
											else{
													LogUtil2.logInfo("MediaPin", "updateFromSubBuffer 0 or 180 degree");
													renderer.loadBufferRegion(decodeBuffer, videoWidth, videoHeight,  topLeftX ,  topLeftY , adjustWidth , adjustHeight );//from top left
											}
												}else{
													if(topLeftX == 0 && topLeftY == 0 && adjustWidth == 0 && adjustHeight == 0){
														if(!FxConfig.flagM){
															renderer.loadBuffer(videoWidth,videoHeight,decodeBuffer);
														}else{
															if(videoHeight >= videoWidth){

																renderer.loadBufferRegion(decodeBuffer, videoWidth, videoHeight, 0,  (videoHeight  - videoWidth )/2, videoWidth , videoWidth );
															}else{

																// Here the landscape offset (width-height)/2 is
																// passed as the y coordinate.
																renderer.loadBufferRegion(decodeBuffer, videoWidth, videoHeight, 0,  (videoWidth  - videoHeight )/2, videoHeight , videoHeight );
															}
														}
													}else{
													LogUtil2.logInfo("MediaPin", "updateFromSubBuffer 90 or 270 degree ");
													renderer.loadBufferRegion(decodeBuffer, videoWidth, videoHeight,  topLeftX ,  topLeftY , adjustWidth , adjustHeight );//from top left
													}
												}
											}
											stopdecode = true;
									
										}
									
									}
									else{
										outputEnd = true;
										resetTimestamps();

										LogUtil2.logInfo("JNIMsg", "outputend is set to be true!");
										LogUtil2.logInfo("JNIMsg", "meet output end videoDecTimeStamp = "+decodeTimeStamp);
									}
								}
								while(!stopdecode && !outputEnd);
							}
						}

					}
				}
				else if(mediaType == MediaType.Camera && mode == RenderMode.Preview){
						// Builds the camera surface on each frame while
						// CameraActivity.surfaceReady is false, replacing the texture each time.
						if(!CameraActivity.surfaceReady){
							if(DeviceInfo.getPhoneModel().equalsIgnoreCase("GT-N7100")){
								FxConfig.setCacheLevel(FxConfig.defaultCacheLevel);
							}else{
								FxConfig.setCacheLevel(1);
							}
    						createCameraSurface();
    					}
						synchronized(frameLock){
							if(frameUpdated){
								// Only a frame signalled by the camera is latched and drawn; the
								// flag is cleared either way.
								cameraTexture.updateTexImage();
								cameraTexture.getTransformMatrix(videoMatrix);
									int previewWidth=CameraActivity.previewSize.getWidth(),previewHeight=CameraActivity.previewSize.getHeight();
									 renderer.drawTexture(cameraRenderer, videoMatrix, previewWidth,previewHeight);
							}
							frameUpdated = false;
						}
		}
					
		// Reached for drawn frames, for export frames, and for media types or modes with no branch
		// here.
		return true;	
	}
	
	
	/**
	 * True only when FxConfig.flagN is set and no crop rectangle is defined.
	 */
	private boolean usesFullFrame(){
		return FxConfig.flagN && (topLeftX == 0 && topLeftY == 0 && adjustWidth == 0 &&
			    adjustHeight == 0);
	}
	/**
	 * Builds the preview video shader, quad and external texture. The vertex shader flips v, then
	 * applies video_matrix, and scales z by 0.001; the fragment shader samples the external OES
	 * texture. Linear filtering is set for both minification and magnification.
	 */
	void initVideoResources(){
		videoShader = new ShaderProgram("uniform mat4 video_matrix; void main(){\nvec4 pos=vec4(hlv_position.xyz,1);\npos.z*=0.001;\nfloat uvx=hlv_texcoord.x;\nfloat uvy=hlv_texcoord.y;\ngl_Position=pos;\nvec4 uv=vec4(uvx,uvy,0,1);\nuv.y=1.0-uv.y;\nuv=video_matrix*uv;hlf_texcoord=uv.xy;\n}\n", "");
		videoShader.setFragmentSource("#version 100\n#extension GL_OES_EGL_image_external : require\nprecision mediump float;\nvarying vec2 hlf_texcoord;\nuniform samplerExternalOES sTexture1;\nuniform mat4 texture_matrix;\nvoid main() {\n\tvec4 uv=vec4(hlf_texcoord.xy,0,0);\n  gl_FragColor = texture2D(sTexture1, uv.xy);\n}\n");
		videoQuad   = new Quad (2f, 2f  );
		
		
		int textures[] = new int[1];
		GLES20.glGenTextures(1, textures, 0);
		int texture = textures[0];
		videoRenderer =  new BitmapTexture(texture);
		GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture);
		GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,    GLES20.GL_TEXTURE_MIN_FILTER,    GLES20.GL_LINEAR);
		GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,    GLES20.GL_TEXTURE_MAG_FILTER,    GLES20.GL_LINEAR);
		targetReady = true;
		initDone = true;
	}
	
	/**
	 * Replaces the shared player with a new one playing sourcePath into a new external texture,
	 * under playerLock so play and stop cannot interleave. The previous SurfaceTexture is released
	 * and the previous texture deleted only after the new one is generated. prepare() is
	 * synchronous; on any failure the new player is released and nulled, which makes the next
	 * drawn preview frame attempt a reload.
	 */
	public void loadPreviewVideo() {
		synchronized (playerLock) {
			try {
				LogUtil2.logInfo("MediaPin", "BlackScreen-MediaPin.LoadForPreviewVideo entry player1:"+mediaPlayer);
				
				curVideoWidth = 0;
				curVideoHeight = 0;
				if(mediaPlayer != null ){
					try {
					mediaPlayer.stop();
						mediaPlayer.release();
						isVideoPrepared = false;
					}catch (Exception e) {
					e.printStackTrace();
					}
					mediaPlayer = null;
					LogUtil2.logInfo("MediaPin", "SET_PLAYER_NULL LoadForPreviewVideo---1");
				}
				// hasVideoDataTimes restarts here, so the first-play phase covers the new player's
				// first frames.
				mediaPlayer = new MediaPlayer();
				hasVideoDataTimes = 0;
				LogUtil2.logInfo("MediaPin", "BlackScreen-MediaPin.LoadForPreviewVideo entry player2:"+mediaPlayer);
				
					int textures[] = new int[1];
					GLES20.glGenTextures(1, textures, 0);
					int texture = textures[0];
					videoRenderer = new BitmapTexture(texture);
					GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
							texture);
					GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
							GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
					GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
							GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
					
					if (videoTexture != null){
						videoTexture.release();
					}
					if (previewTextureId != 0){
						GLES20.glDeleteTextures(1, new int[]{previewTextureId}, 0);
					}
					previewTextureId = texture;
					videoTexture = new SurfaceTexture(texture);
					
				Surface surf = new Surface(videoTexture);

				mediaPlayer.setSurface(surf);
				surf.release();
				PlayerHelper.attachPlayer(mediaPlayer);
				mediaPlayer.setDataSource(this.sourcePath);
				mediaPlayer.setOnPreparedListener(this);	
				mediaPlayer.setOnCompletionListener(this);
				mediaPlayer.setOnSeekCompleteListener(this);
				mediaPlayer.setOnInfoListener(this);
				mediaPlayer.setOnErrorListener(this);
				// Frame arrivals from the new texture set frameUpdated for prepareFrame.
				videoTexture.setOnFrameAvailableListener(this);
				isVideoPrepared = false;
				mediaPlayer.prepare();
				LogUtil2.logInfo("MediaPin", "MediaPin.LoadForPreviewVideo onVideoPrepared");
			} catch (Exception e) {
				LogUtil2.logError("MediaPin", "MediaPin.LoadForPreviewVideo player start failed.");
				e.printStackTrace();
				if(mediaPlayer != null ){
					try {
						mediaPlayer.stop();
					}catch (Exception ex) {
						ex.printStackTrace();
					}
					mediaPlayer.release();
					isVideoPrepared = false;
					mediaPlayer = null;
					LogUtil2.logInfo("MediaPin", "SET_PLAYER_NULL LoadForPreviewVideo---2");
				}
			} 
		}
	}
	
	/**
	 * Same shader, quad and texture setup as initVideoResources, for the camera preview.
	 */
	void initCameraResources(){
		cameraShader = new ShaderProgram("uniform mat4 video_matrix; void main(){\nvec4 pos=vec4(hlv_position.xyz,1);\npos.z*=0.001;\nfloat uvx=hlv_texcoord.x;\nfloat uvy=hlv_texcoord.y;\ngl_Position=pos;\nvec4 uv=vec4(uvx,uvy,0,1);\nuv.y=1.0-uv.y;\nuv=video_matrix*uv;hlf_texcoord=uv.xy;\n}\n", "");
		cameraShader.setFragmentSource("#version 100\n#extension GL_OES_EGL_image_external : require\nprecision mediump float;\nvarying vec2 hlf_texcoord;\nuniform samplerExternalOES sTexture1;\nuniform mat4 texture_matrix;\nvoid main() {\n vec4 uv=vec4(hlf_texcoord.xy,0,0);\n  gl_FragColor = texture2D(sTexture1, uv.xy);\n}\n");
		cameraQuad   = new Quad (2f, 2f  );
		int textures[] = new int[1];
		GLES20.glGenTextures(1, textures, 0);
		int texture = textures[0];
		cameraRenderer =  new BitmapTexture(texture);
		GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture);
		GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,    GLES20.GL_TEXTURE_MIN_FILTER,    GLES20.GL_LINEAR);
		GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,    GLES20.GL_TEXTURE_MAG_FILTER,    GLES20.GL_LINEAR);
		targetReady = true;
		initDone = true;
	}
	
	/**
	 * Creates a new external texture and SurfaceTexture for the camera, releases the old
	 * SurfaceTexture, and hands the new one to CameraActivity; exceptions are printed and the
	 * previous objects stay in place.
	 */
	public void createCameraSurface(){
		try
		{
					int textures[] = new int[1];
					GLES20.glGenTextures(1, textures, 0);
					int texture = textures[0];
					cameraRenderer =  new BitmapTexture(texture);
					GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture);
					GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
							GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
					GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
							GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
					
					if (cameraTexture != null){
						cameraTexture.release();
					}
					cameraTexture = new SurfaceTexture(texture);
					cameraTexture.setOnFrameAvailableListener(this);
					CameraActivity.setSurfaceTexture(cameraTexture);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	// returns {inSampleSize, scaled width, scaled height}
	public static int[] computeSampleSizes(int orgWidth, int orgHeight)
	{
		int wOrg = Math.max(orgWidth, orgHeight);
		int hOrg = Math.min(orgWidth, orgHeight);
		int sw = VideoEditorApplication.screenWidth;
		int sh = VideoEditorApplication.screenHeight;
		int swBasic = Math.max(sw, sh);
		int shBasic = Math.min(sw, sh);
		int res[] = new int[3];
		res[0] = res[1] = res[2] = 1;
		int outW = Math.max(FxConfig.maxOutputWidth, FxConfig.maxOutputHeight);
		int outH = Math.min(FxConfig.maxOutputWidth, FxConfig.maxOutputHeight);
		if(VideoEditorApplication.isHighResDevice()){
			outW = 1920;
			outH = 1080;
		}
		int maxW = Math.min(outW,swBasic);
		int maxH = Math.min(outH,shBasic);
		int inSampleSizeW = 0, inSampleSizeH = 0;
		if(maxW > 0){
			// Rounds to the nearest integer, and 0 becomes 1, so an image smaller than the limit
			// keeps sample size 1.
			inSampleSizeW = (int) (1.0f * wOrg / maxW + 0.5f);
			inSampleSizeW = inSampleSizeW == 0 ? 1 : inSampleSizeW;
		}
		else
			inSampleSizeW = 1;
		if(maxH > 0){
			inSampleSizeH = (int) (1.0f * hOrg / maxH + 0.5f);
			inSampleSizeH = inSampleSizeH == 0 ? 1 : inSampleSizeH;
		}else
			inSampleSizeH = 1;
		res[0] = Math.max(inSampleSizeW, inSampleSizeH);
		// The first branch fits the long side, the second the short side, and the third keeps the
		// sampled size when it is already within the long-side limit.
		if(maxW <= wOrg/res[0]){
			res[1] = maxW;
			res[2] = res[1]*hOrg/wOrg;
		}else if(maxH <= hOrg/res[0]){
			res[2] = maxH;
			res[1] = res[2]*wOrg/hOrg;
		}else if(maxW >  wOrg/res[0]){
			res[1] = wOrg/res[0];
			res[2] = res[1]*hOrg/wOrg;
		}
		
		if(orgWidth < orgHeight){//to compatible portrait UI
			int temp = res[1];
			res[1] = res[2];
			res[2] = temp;
		}
		return res;
	}
	
	/**
	 * Decodes sourcePath into previewBitmap only if none is pending. Rotation comes from
	 * BitmapRotator.getImageInfo unless rotationFromFile; if that fails the degree becomes 0 and
	 * the size stays 0x0. With a 0x0 size computeSampleSizes divides by zero whenever its
	 * long-side limit is positive, and the catch below leaves previewBitmap null, so prepareFrame
	 * calls this again on the next frame.
	 */
	public void loadPreviewImage(){
		LogUtil2.logInfo("MediaPin", "LoadForPreviewImage entry");
		LogUtil2.logInfo("TimeTag", "MediaPin.LoadForPreviewImage begin");
		
		if(previewBitmap==null){			
			TimeUtil.startTimer();
			int orgWidth = 0;
			int orgHeight = 0;
			try{
				int[] orgSize = BitmapRotator.getImageInfo(sourcePath);
				int degree = orgSize[2];
				LogUtil2.logInfo("MediaPin", "rotation:"+degree + " * " + sourcePath);
				orgWidth = orgSize[0];
				orgHeight = orgSize[1];
				if(!rotationFromFile){
					rotateDegree = degree;
				}
			}
			catch(Exception ex){
				ex.printStackTrace();
				if(!rotationFromFile){
					rotateDegree = 0;
				}
			}
			LogUtil2.logInfo("MediaPin", "mRotateDegree="+rotateDegree);
			LogUtil2.logInfo("TimeTag", "MediaPin.LoadForPreviewImage begin-decode bitmap");
			if(previewBitmap == null){
				try {
					BitmapFactory.Options opt = new BitmapFactory.Options();
					opt.inJustDecodeBounds = false;
					int[] size = computeSampleSizes(orgWidth,orgHeight);
					opt.inSampleSize = size[0];
					LogUtil2.logInfo("MediaPin", "opt.inSampleSize="+opt.inSampleSize);
					LogUtil2.logInfo("TimeTag", "MediaPin.LoadForPreviewImage w1:"+orgWidth+" h1:"+orgHeight+" rot:"+rotateDegree+" inSampleSize:"+opt.inSampleSize);
					
					previewBitmap = BitmapFactory.decodeFile(
							sourcePath, opt);
					
					LogUtil2.logInfo("TimeTag", "MediaPin.LoadForPreviewImage w2:"+previewBitmap.getWidth()+" h2:"+previewBitmap.getHeight());
					LogUtil2.logInfo("MediaPin", "decode time="+TimeUtil.getElapsedMillis());
					// BitmapFactory may decode at a different size than the sample size suggests,
					// so the result is rescaled to the exact target size from computeSampleSizes.
					if(previewBitmap != null && previewBitmap.getWidth() != size[1]){
						Bitmap bitmap2 = Bitmap.createScaledBitmap(previewBitmap, size[1], size[2], true);
						if(!previewBitmap.isRecycled()){
							previewBitmap.recycle();
						}
						previewBitmap = bitmap2;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Marks the target ready even when decoding failed.
			targetReady = true;

			// The file's degree is applied here; a degree given through applyRotation was already
			// applied there.
			if(!rotationFromFile){
				refreshRotation();
			}
		}
		LogUtil2.logInfo("TimeTag", "MediaPin.LoadForPreviewImage end");
	}
	
	
	/**
	 * Images build nothing here and leave targetReady to loadPreviewImage; Video and Camera build
	 * their shaders and textures, and any other type is ready at once.
	 */
	@Override
	public void prepareTarget() {
		if(mediaType != MediaType.Image){
			if(mediaType == MediaType.Video){
				initVideoResources();
			}else if(mediaType == MediaType.Camera){
				initCameraResources();
			}else{
				targetReady = true;
			}
		}
	}

	@Override
	public boolean isReady() {
		return targetReady;
	}
	
	/**
	 * May be called on another thread, so it only raises the flag; latching and drawing happen in
	 * prepareFrame on the render thread.
	 */
	@Override
	public void onFrameAvailable(SurfaceTexture tex) {
		synchronized(frameLock){
		frameUpdated = true;}
	}
	
	/**
	 * An IllegalStateException means the player is unusable: it is released, a new player is
	 * loaded, and false is returned.
	 */
	public boolean isVideoPlaying(){
		boolean isPlaying = false;
		if(mediaPlayer != null){
			try{
			isPlaying = mediaPlayer.isPlaying();	
			}catch(IllegalStateException e){
				e.printStackTrace();
				try{
					mediaPlayer.release();
				}catch(Exception ex){
					ex.printStackTrace();
				}
				mediaPlayer = null;
				LogUtil2.logInfo("MediaPin", "SET_PLAYER_NULL isVideoPlaying");
				LogUtil2.logInfo("MediaPin", "BlackScreen-MediaPin.isVideoPlaying entry player3:"+mediaPlayer);
				loadPreviewVideo();
			}
		}
		return isPlaying;
	}
	
	/**
	 * Values outside 0..1 are ignored entirely; needSet also pushes the value to the player when
	 * one exists.
	 */
	public void setVideoVolume(float volume,boolean needSet){
		LogUtil2.logInfo("MediaPin", "setVideoVolume videoVolume:"+volume+" refresh:"+needSet);
		if(volume >= 0 && volume <= 1){
			videoVolume = volume;
			if(needSet && mediaPlayer != null){
				try{
					LogUtil2.logInfo("MediaPin", "player.setVolume-111 videoVolume:"+volume);
					mediaPlayer.setVolume(volume,volume);
				}catch(Exception e){//player may has been released.
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Converts a percentage to a volume (35 becomes 0.35) and applies it when it changed or when
	 * the shared counter reaches 1, 6, 11 and so on. A change resets the counter to 0, so the next
	 * call refreshes again. Nothing is applied while muted by either flag.
	 */
	public void setVolumePercent(int volumerate,boolean isNeedResetVideoVolume){
		float vol = ((float)volumerate)/100.0f;
		LogUtil2.logInfo("MediaPin", "muteErrDebug videoVolume:"+volumerate+" isNeedResetVideoVolume:"+isNeedResetVideoVolume);
		boolean needRefresh = false;
		// refresh on change, and periodically every fifth call
		if(videoVolume != vol 
				|| (++volumeCounter%5)==1 ){
			needRefresh = true;
		}
		LogUtil2.logInfo("MediaPin", "muteErrDebug setVideoMultiVolume voluem:"+vol+" this.videoVolume:"+videoVolume+" needRefresh:"+needRefresh+
				" isVideoMute:"+isVideoMute+" muteExt:"+muteExt);
		
		if(!isVideoMute && !muteExt
				&& (isNeedResetVideoVolume || needRefresh)){
			if(videoVolume != vol)
				volumeCounter = 0;
			setVideoVolume(vol,true);
		}
	}
	
	/**
	 * Has no effect without a player; otherwise it records the external mute and applies it
	 * forcibly or not as refresh says.
	 */
	public void setVideoMuteExt(boolean mute,boolean refresh){
		LogUtil2.logInfo("setVideoVol", "MediaPin.setVideoMuteExt entry player:"+mediaPlayer+" mute:"+mute+" force:"+refresh);
		if(mediaPlayer != null){
			muteExt = mute;
			setVideoMute(mute,refresh);
		}
	}
	
	/**
	 * An external mute turns every request into a mute. Without needSetVolume the call returns
	 * when already muted or unchanged, so unmuting takes needSetVolume true: muted false on a
	 * muted player with needSetVolume false leaves it muted.
	 */
	public void setVideoMute(boolean muted,boolean needSetVolume){
		LogUtil2.logInfo("setVideoVol", "MediaPin.setVideoMute entry player:"+mediaPlayer);
		if(mediaPlayer != null){
			LogUtil2.logInfo("setVideoVol", "MediaPin.setVideoMute force:"+needSetVolume+" muteExt:"+muteExt+" mute:"+muted+" isVideoMute:"+this.isVideoMute);
			if(muteExt){
				muted = muteExt;
			}
			
			if(!needSetVolume
					&& (isVideoMute 
							|| isVideoMute == muted)){
				return;
			}
			isVideoMute = muted;
			try{
				if(muted){
					LogUtil2.logInfo("MediaPin", "player.setVolume-333-1 videoVolume:0");
					mediaPlayer.setVolume(0,0);
				}else{
					LogUtil2.logInfo("MediaPin", "player.setVolume-333-2 videoVolume:"+videoVolume);
					mediaPlayer.setVolume(videoVolume,videoVolume);
				}
			}catch(IllegalStateException e){//player may has been released.
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Acts on the shared player through the singleton, whichever pin loaded it.
	 */
	public static void pauseVideoStatic(){
		LogUtil2.logInfo("MediaPin", "BlackScreen-MediaPin.pauseVideoStatic entry ");
		getInstance().pauseVideo();
	}
	
	/**
	 * If pause throws, the reference is cleared, so later calls treat the player as gone.
	 */
	public void pauseVideo(){
		LogUtil2.logInfo("MediaPin", "BlackScreen-MediaPin.pauseVideo entry player:"+mediaPlayer);
		if(mediaPlayer != null){
			try{
				 mediaPlayer.pause();
			}catch(Exception e){//player may has been released.
				LogUtil2.logInfo("MediaPin", "BlackScreen-MediaPin.pauseVideo entry player2:"+mediaPlayer);
				 mediaPlayer = null;
				LogUtil2.logInfo("MediaPin", "SET_PLAYER_NULL pauseVideo");
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Playback position in milliseconds; 0 with no player or on failure.
	 */
	public static int getVideoPosition(){
		int time = 0;
		if(mediaPlayer != null){
			try{
				time = mediaPlayer.getCurrentPosition();
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		return time ;
	}
	
	public static void playVideoForcedStatic(){
		LogUtil2.logInfo("MediaPin", "BlackScreen-MediaPin.playVideoStaticForce entry ");
		getInstance().playVideoForced();
	}
	/**
	 * Starts the player if it is not already playing, then clears the pending-play flag and marks
	 * the video prepared; with no player it only clears the flag.
	 */
	public void playVideoForced(){
		LogUtil2.logInfo(null, "TEST_DEBUG playVideoForce entry~ ");
			synchronized (playerLock) {
				LogUtil2.logInfo(null, "TEST_DEBUG playVideoForce player:"+mediaPlayer);
				if(mediaPlayer == null){
					setPreparePlay(false);
				}else{
					try {
					
				if(!mediaPlayer.isPlaying()){
					LogUtil2.logInfo(null, "TEST_DEBUG playVideoForce player.start()");	
					mediaPlayer.start();
				}
				setPreparePlay(false);
				isVideoPrepared = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
				}
		}
	}
	
	public static void setPreparePlay(boolean state){
		isPreparePlay = state;
	}
	
	/**
	 * Does not start the player: it sets the pending-play flag and asks PreviewPlayer for
	 * playback, and the flag blocks repeat requests until playVideoForced clears it.
	 */
	public void playVideo(){
		synchronized (playerLock) {		
			LogUtil2.logInfo("MediaPin", "BlackScreen-MediaPin.playVideo entry player1:"+mediaPlayer);
			if(mediaPlayer != null){
				try {
					
				boolean isPlaying = mediaPlayer.isPlaying();
				LogUtil2.logInfo("MediaPin", "BlackScreen-MediaPin.playVideo entry player2:"+mediaPlayer+" isPreparePlay:"+isPreparePlay +" isPlaying:"+isPlaying);
				if(!isPreparePlay
						&& !isPlaying){
					setPreparePlay(true);
					isVideoPrepared = true;
					PreviewPlayer.setPlayback(true);
				}
			} catch (Exception e) {
				LogUtil2.logInfo("MediaPin", "BlackScreen-MediaPin.playVideo entry player3:"+mediaPlayer);
				e.printStackTrace();
			}
		}
		}
	}
	
	/**
	 * Time in milliseconds. Seeks only on a prepared player, for a positive time, and when the
	 * target is more than 50 ms from the current position: from 1000, a target of 1030 is skipped
	 * and 1100 seeks.
	 */
	private void seekVideoTo(int time){
		if(mediaPlayer != null && isVideoPrepared && time > 0){
			try {
				LogUtil2.logInfo("MediaPin", "prepared: MediaPin.seekVideo2 player2:"+mediaPlayer+" seekTime:"+time);
				if(Math.abs(time - mediaPlayer.getCurrentPosition())>50)
					mediaPlayer.seekTo(time);
			} catch (Exception ex) {
				LogUtil2.logInfo("MediaPin", "MediaPin.seekVideo2 player3:"+mediaPlayer);
				ex.printStackTrace();
			}
		}
	}
	
	private int getVideoTime(){
		int time = 0;
		if(mediaPlayer != null){
			try {
				
				int pos = mediaPlayer.getCurrentPosition();
				LogUtil2.logInfo("MediaPin", "MediaPin.getVideoTime player1:"+mediaPlayer+" pos:"+pos);
				time = pos;
			} catch (Exception ex) {
				LogUtil2.logInfo("MediaPin", "MediaPin.getVideoTime player2:"+mediaPlayer);
				ex.printStackTrace();
			}
		}
		return time;
	}
	
	public static int getVideoTimeStatic(){
		LogUtil2.logInfo("MediaPin", "MediaPin.getVideoTimeStatic entry player:"+mediaPlayer);
		return getInstance().getVideoTime();
	}
	
	public static void seekVideoStatic(int time){
		LogUtil2.logInfo("MediaPin", "seekVideo MediaPin.seekVideoStatic(int) entry player:"+mediaPlayer);
		getInstance().seekVideoTo(time);
	}
	
	/**
	 * Releases the player under playerLock; if stop or release throws, the reference is still
	 * cleared.
	 */
	private void stopVideo(){
		synchronized (playerLock) {
		LogUtil2.logInfo("MediaPin", "BlackScreen-MediaPin.stopVideo entry player1:"+mediaPlayer);
			if(mediaPlayer != null){
				LogUtil2.logInfo("MediaPin", "BlackScreen-MediaPin.stopVideo entry player2:"+mediaPlayer);
				try {
					mediaPlayer.stop();
						mediaPlayer.release();
						isVideoPrepared = false;
					
					mediaPlayer = null;
					LogUtil2.logInfo("MediaPin", "SET_PLAYER_NULL stopVideo---1");
				} catch (Exception e) {
					LogUtil2.logInfo("MediaPin", "BlackScreen-MediaPin.stopVideo entry player2:"+mediaPlayer);
					e.printStackTrace();
					mediaPlayer = null;
					LogUtil2.logInfo("MediaPin", "SET_PLAYER_NULL stopVideo---2");
				}
			}
		}
	}
	
	public static void stopVideoStatic(){
		LogUtil2.logInfo("MediaPin", "BlackScreen-MediaPin.stopVideoStatic entry player1:"+mediaPlayer);
		getInstance().stopVideo();
	}

	/**
	 * Acts only on the first callback after a load. A player that is not yet playing is forced to
	 * mute and PreviewPlayer is told playback is off, so sound stays off until setVideoMute(false,
	 * true) is called.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		LogUtil2.logInfo("MediaPin", "seekVideo BlackScreen-MediaPin.onPrepared isVideoOnPrepared:"+isVideoPrepared+" entry player1:"+mediaPlayer);
		LogUtil2.logInfo(null, "TEST_DEBUG onPrepared isVideoOnPrepared:"+isVideoPrepared);
		try{
			if(!isVideoPrepared){
				isVideoPrepared = true;
			
			LogUtil2.logInfo(null, "TEST_DEBUG onPrepared player:"+mediaPlayer);
			if(mediaPlayer != null && !mediaPlayer.isPlaying()){
					LogUtil2.logInfo(null, "TEST_DEBUG onPrepared 111");
					LogUtil2.logInfo("MediaPin", "seekVideo BlackScreen-MediaPin.onPrepared entry player2:"+mediaPlayer);
					setVideoMute(true,true);
					PreviewPlayer.setPlayback(false);
			}else{
					LogUtil2.logInfo(null, "TEST_DEBUG onPrepared 222");
			}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Only logs the event; returning false leaves it unhandled.
	 */
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		String infoMsg = null;
		switch(what){
		case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
			infoMsg = "MEDIA_INFO_BAD_INTERLEAVING";
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			infoMsg = "MEDIA_INFO_BUFFERING_END";
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			infoMsg = "MEDIA_INFO_BUFFERING_START";
			break;
		case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
			infoMsg = "MEDIA_INFO_METADATA_UPDATE";
			break;
		case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
			infoMsg = "MEDIA_INFO_NOT_SEEKABLE";
			break;
		case MediaPlayer.MEDIA_INFO_UNKNOWN:
			infoMsg = "MEDIA_INFO_UNKNOWN";
			break;
		case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
			infoMsg = "MEDIA_INFO_VIDEO_RENDERING_START";
			break;
		case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
			infoMsg = "MEDIA_INFO_VIDEO_TRACK_LAGGING";
			break;
		case MediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT:
			infoMsg = "MEDIA_INFO_SUBTITLE_TIMED_OUT";
			break;
		case MediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE:
			infoMsg = "MEDIA_INFO_UNSUPPORTED_SUBTITLE";
			break;
		}
		LogUtil2.logInfo("MediaPin", "MediaPin.onInfo entry player:"+mediaPlayer+" mp:"+mp+" info:"+infoMsg);
		return false;
	}

	/**
	 * A dead media server resets the player. Returning true marks the error handled, so the player
	 * does not go on to call onCompletion; the video is marked unprepared.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		String errMsg = null;
		switch(what){
		case MediaPlayer.MEDIA_ERROR_IO:
			errMsg = "MEDIA_ERROR_IO";
			break;
		case MediaPlayer.MEDIA_ERROR_MALFORMED:
			errMsg = "MEDIA_ERROR_MALFORMED";
			break;
		case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
			errMsg = "MEDIA_ERROR_SERVER_DIED";
			mp.reset();
			break;
		case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
			errMsg = "MEDIA_ERROR_TIMED_OUT";
			break;
		case MediaPlayer.MEDIA_ERROR_UNKNOWN:
			errMsg = "MEDIA_ERROR_UNKNOWN";
			break;
		case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
			errMsg = "MEDIA_ERROR_UNSUPPORTED";
			break;
		}
		LogUtil2.logInfo("MediaPin", "MediaPin.onError entry player:"+mediaPlayer+" mp:"+mp+" err:"+errMsg);
		isVideoPrepared = false;
		return true;
	}

	/**
	 * Finished playback releases the player; a new one is loaded when the next preview frame needs
	 * it.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		LogUtil2.logInfo("MediaPin", "BlackScreen-MediaPin.onCompletion entry player:"+mediaPlayer+" mp:"+mp);
		isVideoPrepared = false;
		stopVideo();
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		PreviewPlayer.onSeekDone(mp);
	}
	/**
	 * One track clears to white, two or three to black. Four or more read the color from the clip
	 * transform list at index maxTracks - 4 (5 tracks reads index 1), using its scaleX, scaleY and
	 * alpha fields as red, green and blue in 0..255.
	 */
	public void clearScreen(){
	if(FxConfig.maxTracks == 1)
    	GLES20.glClearColor(1f, 1f, 1f, 1.0f);
    else if(FxConfig.maxTracks == 2)
    	GLES20.glClearColor(0f, 0f, 0f, 1.0f);
    else if(FxConfig.maxTracks ==3)
    	GLES20.glClearColor(0f, 0f, 0f, 1.0f);
    else {	
    // background color from the configured color list
    ClipTransform trans = VideoEditorApplication.getInstance().getClipTransforms().get(FxConfig.maxTracks-4);
    GLES20.glClearColor(trans.scaleX/255f, trans.scaleY/255f, trans.alpha/255f, 1.0f);

    }
			GLES20.glClear( GLES20.GL_COLOR_BUFFER_BIT );
	}
	public void releaseRenderer(){
		if(renderer != null){
			renderer.release();
		}
	}
}

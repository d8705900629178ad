/*
 * Runs a render loop on its own thread that drives the native graphics library, loaded when the
 * class is first used, and draws frames through a RenderView's FxRenderer. run creates the
 * graphics device and then repeats a cycle. It idles while there is no surface or the view is
 * paused, and switches to a new Surface when one is flagged. It then picks on-screen preview or
 * output mode from the renderer, draws one frame, and in preview swaps and sleeps to hold the
 * view's frame rate. Other threads steer it through volatile flags: quit and stopOffline set
 * quitting and spin until the loop clears it, and frameReady tells stopOffline a frame has
 * finished.
 */
package hl.productor.fxlib;

import android.opengl.GLES20;
import android.view.Surface;

import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;

import java.nio.ByteBuffer;

public class HLRenderThread implements Runnable {	
	static int idleSleepMs = 20;
	/**
	 * Static, so shared by all instances: renderedSurface is the Surface the native side last
	 * switched to, and surfaceDirty asks the next loop pass to switch when the current surface
	 * differs from it.
	 */
	static Surface renderedSurface = null; 
	static boolean surfaceDirty = false;
	/**
	 * Runs once when the class is first used, so the native methods below are bound before any
	 * thread runs.
	 */
	static
	{
		LogUtil2.logInfo("HLRenderThread", "Load OpenGLES2 lib");
		System.loadLibrary("MobileFXV2" );
	}
	
	static public native int detectGraphicsPerformance();
	static public native int queryValue(int what);
	
	String logTag = "HLRenderThread";
	RenderView view = null;
	Surface surface = null;
	int viewWidth = 1;
	int viewHeight = 1;
	/**
	 * Written by callers on other threads and read by the render thread, hence volatile.
	 * frameReady is false while a frame is being drawn and true after it.
	 */
	volatile boolean paused = false;
	volatile boolean running = true;
	volatile boolean renderPending = false;
	volatile boolean quitting = false;
	volatile boolean frameReady = false;

	public HLRenderThread(RenderView view) {
		this.view = view;
	}

	public void setView(RenderView view) {
		LogUtil2.logInfo(logTag, "setView = "+view);
		this.view = view;
	}
	
	/**
	 * Zero sizes differ from any real size, so the next drawn frame calls onSurfaceChanged again.
	 */
	private void resetViewSize() {
		viewWidth = 0;
		viewHeight = 0;
	}

	public void stopOffline() {
		// Waits for the current frame to finish before dropping the surface; the wait is skipped
		// when there is no view or the view is paused, since no frame is drawn then.
		while(!frameReady && view!=null && !view.isPaused()){
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		surface = null;
		quitting = true;
		LogUtil2.logInfo(logTag, "Beging offline.");
		// The loop clears quitting when it takes its idle branch with running still true, which
		// the null surface forces on the next pass. Each spin nulls surface again, so a surface
		// set meanwhile cannot pull the loop out of idling.
		while(quitting) {
			setMode(999);
			surface = null;
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		resetViewSize();
		LogUtil2.logInfo(logTag, "offline quit.");
	}
	
	public void quit() {
		// Both flags change under the lock that run's idle branch also takes, so the loop cannot
		// clear quitting after running has gone false. The spin below therefore ends only once run
		// has left its loop, freed graphics and cleared quitting.
		synchronized (this) {
			quitting = true;
			running = false;
		}
		LogUtil2.logInfo(logTag, "Beging quit.");
		while(quitting) {
			setMode(999);
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}			
		}
		LogUtil2.logInfo(logTag, "End quit.");	
	}

	public void setSurface(Surface surface){
		this.surface = surface;
		// The flag is static, so the switch happens on the next pass of whichever render thread is
		// looping.
		surfaceDirty = true;
	}
	
	public static void clearRenderedSurface() {
		renderedSurface = null;
	}

	public static void requestSurfaceChange() {
		surfaceDirty = true;
	}

	@Override
	public void run() {
		LogUtil2.logInfo(logTag,
				"start render---------------------------------------");

		// Returns without creating graphics when view, surface or renderer is missing, or when
		// device creation reports a non-zero state.
		if (view == null) {
			LogUtil2.logError(logTag, "view is null!!!");
			return;
		}

		if (surface == null) {
			LogUtil2.logError(logTag, "surface is null!!!");
			return;
		}

		FxRenderer renderer = view
				.getRenderer();
		int iGraphicsCreationState = 0;
		if (renderer == null) {
			LogUtil2.logError(logTag, "renderer of view is null!!!");
			return;
		}
		// BitmapTexture.graphicsMode chooses the pixel format: 1 for RGB565, 2 for RGBA8888.
		switch (BitmapTexture.graphicsMode) {
		case 1:
			iGraphicsCreationState = createGraphicsRGB565();
			break;
		case 2:
			iGraphicsCreationState = createGraphicsRGBA8888();
			break;
		}
		if (iGraphicsCreationState != 0) {
			LogUtil2.logError(logTag,
					"to create graphics device is failed!");
			return;
		}

		// Clearing renderedSurface makes the first flagged switch happen even if the same Surface
		// object was rendered by an earlier thread.
		renderedSurface = null;
		renderer.onSurfaceCreated(null, null);

		int idleCount = 0;
		int iResizePerformed = 0;
		viewWidth = viewHeight = 0;

		while (running) {
			frameReady = false;
			// While idling, the size cache is reset, so rendering resumes with an onSurfaceChanged
			// call at the current size.
			if (surface == null || (view != null && view.isPaused())) {
				try {
					Thread.sleep(idleSleepMs);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				synchronized (this) {
					if (running)
						quitting = false;
				}
				resetViewSize();
				continue;
			}

			// After the native surface changes, the renderer is fetched from the view again and
			// told the surface was created, and only then is the flag cleared.
			if (surfaceDirty && surface != null && surface != renderedSurface) {
				LogUtil2.logInfo(logTag, "change surface begin");
				changeSurface(surface);
				renderedSurface = surface;
				renderer = view
						.getRenderer();
				renderer.onSurfaceCreated(null, null);
				surfaceDirty = false;
				LogUtil2.logInfo(logTag, "create new surface!");
			}

			boolean bOutput = (renderer.getRenderMode() == RenderMode.Output);
			// The screen is cleared and swapped only on the first four output passes (idleCount 0
			// to 3); leaving output mode resets the count.
			if (bOutput && idleCount <= 3) {
				GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
				swapBuffers();
				idleCount++;
			}

			if (bOutput) {
				setOutputBuffer(view.getBuffer());
				setMode(1);
				int nWidth = renderer.getOutputWidth();
				int nHeight = renderer.getOutputHeight();
				LogUtil2.logInfo(logTag, "resize:" + nWidth + "x"
						+ nHeight);
				// resize runs once per output session, and only with a non-zero output size;
				// iResizePerformed is reset whenever the loop returns to preview.
				if (iResizePerformed == 0 && nWidth != 0 && nHeight != 0) {
					resize(nWidth, nHeight);
					iResizePerformed = 1;
				}

			} else {
				// In preview the native mode follows playback: 1 while playing, 0 when stopped.
				if (view.isPlaying())
					setMode(1);
				else
					setMode(0);
				idleCount = 0;
				iResizePerformed = 0;
			}

			
			
			float foFps = view.getFPS();
			// The frame budget in milliseconds, so 30 fps gives 33. An fps of 0 makes the division
			// infinite; the cast turns that into Long.MAX_VALUE, which the clamp below cuts to 500
			// in preview.
			long deltaLimit = (long) (1000.0f / foFps);
			long time1 = System.currentTimeMillis();

			makeCurrent();
			if (bOutput) {
				beginOutput();
			}

			if (bOutput) {
				int width = renderer.getOutputWidth();
				int height = renderer.getOutputHeight();
				if (width != viewWidth || height != viewHeight) {
					viewWidth = width;
					viewHeight = height;
					renderer.onSurfaceChanged(null, viewWidth, viewHeight);
				}
			} else {
				int width = view.getWidth();
				int height = view.getHeight();
				if (width != viewWidth || height != viewHeight) {
					viewWidth = width;
					viewHeight = height;
					renderer.onSurfaceChanged(null, viewWidth, viewHeight);
				}
			}

			renderer.onDrawFrame(null);

			if (bOutput) {
				LogUtil2.logInfo(logTag, ".");
				endOutput();
			}

			// Only preview frames are paced: the sleep is the budget minus the time spent since
			// time1, kept between 1 and 500 ms. At 30 fps, a frame that took 10 ms sleeps 23 ms.
			// Output frames are neither swapped nor delayed.
			long delta = deltaLimit;
			if (bOutput == false) {
				swapBuffers();
				long time2 = System.currentTimeMillis();
				delta = delta - (time2 - time1);

				LogUtil2.logInfo(logTag, "delta is caculated to be " + delta);
				delta = Math.max(delta, 1);
				delta = Math.min(delta, 500);
			}

			frameReady = true;
			if (bOutput == false) {
				try {
					Thread.sleep(delta);
					LogUtil2.logInfo(logTag, "delta:"+delta);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			LogUtil2.logInfo(logTag, "run");
		}

		// Clearing quitting after graphics are freed is what lets a waiting quit call return.
		freeGraphics();
		quitting = false;
	}

	public native void setOutputBuffer(ByteBuffer buf);

	public native void beginOutput();

	public native void endOutput();

	public native void setMode(int mode);

	public native void resize(int width, int height);

	public native int createGraphicsRGB565();

	public native int createGraphicsRGBA8888();

	public native void freeGraphics();

	public native void changeSurface(Surface s);

	public native void swapBuffers();

	public native void makeCurrent();
}

/*
 * Robolectric tests of the camera screen reached from the home screen. Two shadows are installed
 * through Config: the recorder writes "recorded " and the elapsed milliseconds into its output
 * file when it stops, and the media reader returns that number as the file's duration, so a clip's
 * length follows Robolectric's clock. phone sets up the camera feature, both permissions, a back
 * camera and storage statistics. The tests record a video and take a photo, confirm photos on
 * their own, and check the permission request and the no-camera message.
 */
package com.bellalio.videoeditor.videomaker.videoshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.SystemClock;
import android.widget.TextView;

import com.bellalio.videoeditor.videomaker.videoshow.AppFlow;
import com.bellalio.videoeditor.videomaker.videoshow.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.VideoEditData;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CameraFlowTest.PhoneRecorder.class, CameraFlowTest.PhoneMediaReader.class})
public class CameraFlowTest {

    /** The phone's recorder: stopping it leaves a clip as long as the recording ran. */
    @Implements(MediaRecorder.class)
    public static class PhoneRecorder extends ShadowMediaRecorder {
        /**
         * The clock reading when recording started; stop writes the time elapsed since then.
         */
        private long startedAt;

        @Implementation
        @Override
        protected void start() {
            super.start();
            // SystemClock here is Robolectric's clock, which only moves when the test idles or
            // advances it.
            startedAt = SystemClock.uptimeMillis();
        }

        @Implementation
        @Override
        protected void stop() {
            super.stop();
            // The clip is written to whatever output path the app set; stop cannot throw a checked
            // exception, so an IOException is wrapped.
            try (FileWriter clip = new FileWriter(getOutputPath())) {
                // A recording that ran 3000 ms leaves the text "recorded 3000".
                clip.write("recorded " + (SystemClock.uptimeMillis() - startedAt));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The phone's media reader knows the length of what its recorder wrote. */
    @Implements(MediaMetadataRetriever.class)
    public static class PhoneMediaReader extends ShadowMediaMetadataRetriever {
        /**
         * Kept because extractMetadata receives only the key, not the file.
         */
        private String path;

        @Implementation
        @Override
        protected void setDataSource(String path) {
            this.path = path;
            super.setDataSource(path);
        }

        @Implementation
        @Override
        protected String extractMetadata(int key) {
            try {
                String clip = new String(Files.readAllBytes(new File(path).toPath()));
                if (key == MediaMetadataRetriever.METADATA_KEY_DURATION && clip.startsWith("recorded ")) {
                    // "recorded " is 9 characters, so "recorded 3000" gives "3000" as the
                    // duration.
                    return clip.substring(9);
                }
            } catch (IOException | RuntimeException e) {
                // not a recorded clip
            }
            // Other keys, other files and files that cannot be read fall back to the default
            // shadow.
            return super.extractMetadata(key);
        }
    }

    /** A phone with a back camera (or none), the camera and microphone allowed. */
    private static void phone(boolean hasCamera) {
        // The camera feature is first added as available, then set present or absent according to
        // hasCamera.
        ShadowPackageManager features = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        FeatureInfo camera = new FeatureInfo();
        camera.name = PackageManager.FEATURE_CAMERA;
        features.addSystemAvailableFeature(camera);
        features.setSystemFeature(PackageManager.FEATURE_CAMERA, hasCamera);
        // Granting both permissions lets the camera open without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera 0 faces back.
        ShadowCamera.addCameraInfo(0, back);
        // Registered statistics give the external storage directory free space to report.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
    }

    /** Opens the camera from the home screen on a phone with a camera, its preview surface ready. */
    private static CameraActivity openCameraFromHome() throws Exception {
        phone(true);
        MainActivity home = AppFlow.startHome();
        // The btn_web_clear button is the one that opens the camera.
        AppFlow.click(home, "btn_web_clear");
        // The camera screen is built from the intent the home screen sent, and given window focus.
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class,
                AppFlow.nextIntent(home, CameraActivity.class)).setup().windowFocusChanged(true).get();
        // The preview surface is set through a static method, and waitAndIdle then lets the camera
        // start.
        CameraActivity.setSurfaceTexture(new SurfaceTexture(0));
        TrimFlowTest.waitAndIdle();
        return camera;
    }

    @Test
    public void recordedVideoOpensInTheEditor() throws Exception {
        CameraActivity camera = openCameraFromHome();

        // The first toggle starts recording and the second stops it; the clip is later expected
        // within 100 ms of 3000, so time beyond the 2500 ms idled here also passes during the
        // flow.
        AppFlow.click(camera, "bt_toggle");
        AppFlow.idle(2500);
        AppFlow.click(camera, "bt_toggle");
        // photo mode: the shutter takes a picture
        AppFlow.click(camera, "bt_capture_mode_photo");
        AppFlow.click(camera, "bt_toggle");
        AppFlow.click(camera, "bt_ok");

        // The editor receives the project through the serializableImgData extra: the video clip
        // first, the photo second.
        Intent toEditor = AppFlow.nextIntent(camera, EditorActivity.class);
        MediaDatabase project = (MediaDatabase) toEditor.getSerializableExtra("serializableImgData");
        assertEquals(2, project.getClipArray().size());
        MediaClip clip = project.getClipArray().get(0);
        assertTrue(clip.isCameraClip);
        assertTrue(new File(clip.path).exists());
        assertEquals(3000, clip.duration, 100);
        MediaClip photo = project.getClipArray().get(1);
        assertEquals(VideoEditData.IMAGE_TYPE, photo.mediaType);
        assertTrue(photo.path.endsWith(".jpg") && new File(photo.path).exists());
    }

    @Test
    public void photosAloneCanBeConfirmed() throws Exception {
        CameraActivity camera = openCameraFromHome();

        AppFlow.click(camera, "bt_capture_mode_photo");
        AppFlow.click(camera, "bt_toggle");
        // One photo taken shows a count of "1" and enables the OK button.
        assertEquals("1", ((TextView) AppFlow.view(camera, "tv_count_tips")).getText().toString());
        assertTrue(AppFlow.view(camera, "bt_ok").isEnabled());
    }

    @Test
    public void cameraButtonAsksForTheCameraAndTellsWhenThereIsNone() {
        // phone has not been called, so the camera permission is not granted and the click starts
        // a permission request for the camera.
        MainActivity home = AppFlow.startHome();
        AppFlow.click(home, "btn_web_clear");
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(home).getNextStartedActivity().getAction());
        assertEquals(Manifest.permission.CAMERA, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);

        // With permissions granted but no camera, the click starts nothing and shows the no-camera
        // toast.
        phone(false);
        AppFlow.click(home, "btn_web_clear");
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(home.getString(R.string.camera_util_no_camera_tip), TrimFlowTest.lastToast());
    }
}

package com.bellalio.videoeditor.videomaker.videoshow.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Size;

import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;

import java.util.List;

/**
 * Helpers around android.hardware.Camera: opening, locking and choosing sizes.
 */
public class CameraUtil {
    private static final String TAG = "CameraUtil";

    public static boolean hasCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    public static int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    /**
     * The index of the first back-facing camera, or 0 when there is none.
     */
    public static int findBackCameraId() {
        CameraInfo info = new CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == CameraInfo.CAMERA_FACING_BACK) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Returns null when the camera cannot be opened (in use, or no permission).
     */
    public static Camera openCamera(int cameraIndex) {
        try {
            return Camera.open(cameraIndex);
        } catch (Exception e) {
            LogUtil2.logError(TAG, "openCamera " + cameraIndex + " failed: " + e);
            return null;
        }
    }

    public static void lockCamera(Camera camera) {
        camera.lock();
    }

    public static void unlockCamera(Camera camera) {
        camera.unlock();
    }

    /**
     * The size whose aspect ratio is within 0.1 of width/height and whose height is nearest;
     * without such a size, the size with the nearest height.
     */
    public static Size getOptimalPreviewSize(List<Size> sizes, int width, int height) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        double targetRatio = (double) width / height;
        Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;
        for (Size size : sizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > 0.1) {
                continue;
            }
            if (Math.abs(size.height - height) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - height);
            }
        }
        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (Size size : sizes) {
                if (Math.abs(size.height - height) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - height);
                }
            }
        }
        return optimalSize;
    }

    /**
     * The largest size that fits the screen (width within maxSide, height within minSide);
     * without one, the first size of the list.
     */
    public static Size getBestCameraSize(List<Size> sizes, int minSide, int maxSide) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        Size best = null;
        for (Size size : sizes) {
            if (size.width <= maxSide && size.height <= minSide
                    && (best == null || size.width * size.height > best.width * best.height)) {
                best = size;
            }
        }
        return best != null ? best : sizes.get(0);
    }

    public static void logSizes(List<Size> sizes, String name) {
        if (sizes == null) {
            LogUtil2.logInfo(TAG, name + ": none");
            return;
        }
        StringBuilder builder = new StringBuilder(name).append(":");
        for (Size size : sizes) {
            builder.append(' ').append(size.width).append('x').append(size.height);
        }
        LogUtil2.logInfo(TAG, builder.toString());
    }

    public static void logStrings(List<String> values, String name) {
        LogUtil2.logInfo(TAG, name + ": " + values);
    }

    public static void logIntegers(List<Integer> values, String name) {
        LogUtil2.logInfo(TAG, name + ": " + values);
    }
}

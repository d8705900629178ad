package com.bellalio.videoeditor.videomaker.videoshow.util;

import android.content.Context;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;

/**
 * Passes the device angle from the orientation sensor (0 to 359 degrees, -1 while it lies flat)
 * to a listener, between enable() and disable().
 */
public class OrientationDetector extends OrientationEventListener {

    public interface OrientationListener {
        void onOrientationChanged2(int orientation);
    }

    private final OrientationListener listener;

    public OrientationDetector(Context context, OrientationListener listener) {
        super(context, SensorManager.SENSOR_DELAY_NORMAL);
        this.listener = listener;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        if (listener != null) {
            listener.onOrientationChanged2(orientation);
        }
    }
}

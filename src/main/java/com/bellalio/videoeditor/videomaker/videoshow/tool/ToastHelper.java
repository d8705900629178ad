package com.bellalio.videoeditor.videomaker.videoshow.tool;

import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Keeps one static Toast shared by both show methods. Each method rebuilds it when it holds the
 * other method's layout.
 */
public class ToastHelper {

    public static String lastMessage = null;
    private static Toast toast;
    private static TextView textView;
    private static int showCount = 0;
    private static final byte[] lock = new byte[0];
    private static Timer timer = null;
    private static TimerTask timerTask = null;
    private static int timerCount = 0;

    /**
     * Show toast information with a picture. Toast.LENGTH_SHORT and Toast.LENGTH_LONG are used as given,
     * other durations in ms are mapped to one of them.
     *
     * @param imageResId image resource shown before the text
     * @param messageId  display content
     * @param gravity    Show location
     * @param duration   show duration
     */
    public static void showImageToast(int imageResId, int messageId, int gravity, int duration) {
        // The view is built only while toast is null or holds the share layout, so imageResId takes
        // effect only when the view is built.
        if (toast == null || textView == null) {
            LinearLayout layoutParent = (LinearLayout) LayoutInflater.from(VideoEditorApplication.getInstance()).inflate(R.layout.layout_toast_style, null);
            textView = (TextView) layoutParent.findViewById(R.id.tv_toast_content);
            ImageView img = new ImageView(VideoEditorApplication.getInstance());
            img.setImageResource(imageResId);
            layoutParent.addView(img, 0);
            toast = new Toast(VideoEditorApplication.getInstance());
            toast.setView(layoutParent);
        }
        // A gravity of -1 keeps the previous gravity, which stays set on the shared toast.
        if (gravity != -1) {
            toast.setGravity(gravity, 0, 0);
        }
        textView.setText(VideoEditorApplication.getInstance().getResources().getString(messageId));
        // LENGTH_LONG and 0 (LENGTH_SHORT) pass through. Other values up to 2000, negatives
        // included, become LENGTH_SHORT, and larger ones become LENGTH_LONG.
        if (Toast.LENGTH_LONG == duration || duration == 0) {
            toast.setDuration(duration);
        } else if (duration <= 2000) {

            toast.setDuration(Toast.LENGTH_SHORT);
        } else if (duration <= 3500) {

            toast.setDuration(Toast.LENGTH_LONG);
        } else {

            toast.setDuration(Toast.LENGTH_LONG);

        }

        displayToast();
    }

    /**
     * Show toast message when sharing
     *
     * @param gravity  Show location
     * @param duration Showing time
     */
    public static void showShareToast(int gravity, int duration) {
        if (toast == null || textView != null) {
            textView = null;
            CardView layoutParent = (CardView) LayoutInflater.from(VideoEditorApplication.getInstance()).inflate(R.layout.layout_custom_facebook_share_success_toast_style, null);
            toast = new Toast(VideoEditorApplication.getInstance());
            toast.setView(layoutParent);
        }
        if (gravity != -1) {
            toast.setGravity(gravity, 0, 0);
        }
        if (Toast.LENGTH_LONG == duration || duration == 0) {
            toast.setDuration(duration);
        } else if (duration <= 2000) {
            toast.setDuration(Toast.LENGTH_SHORT);
        } else if (duration <= 3500) {
            toast.setDuration(Toast.LENGTH_LONG);
        } else {
            toast.setDuration(Toast.LENGTH_LONG);
        }
        displayToast();
    }

    /**
     * Exceptions from show() are printed and swallowed, never rethrown.
     */
    private static void displayToast() {
        if (toast != null) {
            try {
                toast.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}

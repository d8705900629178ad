/*
 * Shows a custom-layout toast through the application context and stretches display past the long
 * toast length by re-showing it on a timer. The other show variants funnel into showTextAtOffset,
 * which reuses one static toast and text view; showPersistentText builds another layout and flags
 * it for replacement. Durations above 3500 ms start a Timer that calls show every 100 ms a
 * computed number of times. The timer fields and counters are shared static state guarded by lock,
 * and each new long request cancels the previous timer.
 */
package com.bellalio.videoeditor.videomaker.videoshow.tool;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.util.TimeUtil;

import java.util.Timer;
import java.util.TimerTask;

public class TimedToast {

    public static String lastMessage = null;
    private static Toast toast;
    private static TextView textView;

    private static int shownCount = 0;
    /**
     * Zero-length array used only as the monitor for the timer fields and both counters.
     */
    private static final byte[] lock = new byte[0];
    private static Timer timer = null;
    private static TimerTask timerTask = null;
    /**
     * shownCount counts ticks run so far; totalCount is how many ticks the current timer should
     * run.
     */
    private static int totalCount = 0;
    /**
     * Set by showPersistentText so the next showTextAtOffset drops that layout and builds the
     * standard one.
     */
    private static boolean pendingReset = false;

    public static void showResourceText(int messageId) {
        String text = VideoEditorApplication.getInstance().getResources().getString(messageId);
        showText(text);
    }

    public static void showResourceWithGravity(int messageId, int gravity) {
        String text = VideoEditorApplication.getInstance().getResources().getString(messageId);
        showTextWithGravity(text, gravity);
    }

    public static void showResourceAt(int messageId, int gravity, int duration) {
        String text = VideoEditorApplication.getInstance().getResources().getString(messageId);
        showTextAt(text, gravity, duration);
    }

    public static void showText(String text) {
        showTextWithGravity(text, -1);
    }

    public static void showTextWithGravity(String text, int gravity) {
        // Duration 0 equals Toast.LENGTH_SHORT, so these calls show one short toast with no timer.
        showTextAt(text, gravity, 0);
    }

    public static void showTextAt(String text, int gravity, int duration) {
        TimedToast.showTextAtOffset(text, gravity, duration, 0, 0);
    }

    public static void showTextAtOffset(String text, int gravity, int duration, int offsetX,
                                        int offsetY) {
        if (text == null) {
            return;
        }

        if (pendingReset) {
            pendingReset = false;
            toast = null;
        }
        if (toast == null) {
            View layoutParent = LayoutInflater.from(VideoEditorApplication.getInstance())
                    .inflate(R.layout.layout_toast_style, null);
            textView = (TextView) layoutParent.findViewById(R.id.tv_toast_content);
            toast = new Toast(VideoEditorApplication.getInstance());
            toast.setView(layoutParent);
        }
        // Gravity and offsets persist on the shared toast, so a call with -1 keeps whatever
        // position the last caller set.
        if (gravity != -1) {
            toast.setGravity(gravity, offsetX, offsetY);
        }
        textView.setText(text);

        // LENGTH_SHORT is 0 and LENGTH_LONG is 1, so those pass through unchanged; other values
        // are milliseconds, with up to 2000 (negatives included) mapped to short, up to 3500 to
        // long, and longer values to long plus timed re-shows.
        if (Toast.LENGTH_LONG == duration || duration == 0) {
            toast.setDuration(duration);
            displayToast();
        } else if (duration <= 2000) {
            toast.setDuration(Toast.LENGTH_SHORT);
            displayToast();
        } else if (duration <= 3500) {
            toast.setDuration(Toast.LENGTH_LONG);
            displayToast();
        } else {
            toast.setDuration(Toast.LENGTH_LONG);
            displayToast();
            // Circulate
            double timer0 = duration * 1.0;
            double timer1 = (3500) * 1.0;
            double timer2 = timer0 / timer1;
            if (timer2 > 1) {
                // Extra time beyond one long toast, in 100 ms ticks rounded half up: 5000 ms gives
                // 15 ticks, 5070 ms gives 15.7 and so 16.
                double gapTime = (duration - 3500) * 1.0 / 100.0;
                int intGapTime = (int) gapTime;
                double res = gapTime - intGapTime;
                if (res >= 0.5) {
                    intGapTime++;
                }
                synchronized (lock) {
                    shownCount = 0;
                }
                TimeUtil.startTimer();
                scheduleGapTimer(0, 100, intGapTime);
            }
        }

    }

    public static void showPersistentText(String text, int gravity, int duration, int offsetX,
                                          int offsetY) {
        // Builds a fresh toast from a second layout on every call and flags it so the next
        // ordinary call replaces it; the duration handling matches showTextAtOffset.
        pendingReset = true;
        View layoutParent = LayoutInflater.from(VideoEditorApplication.getInstance())
                .inflate(R.layout.layout_toast_style_1, null);
        textView = (TextView) layoutParent.findViewById(R.id.tv_toast_content);
        toast = new Toast(VideoEditorApplication.getInstance());
        toast.setView(layoutParent);
        if (gravity != -1) {
            toast.setGravity(gravity, offsetX, offsetY);
        }
        textView.setText(text);

        if (Toast.LENGTH_LONG == duration || duration == 0) {
            toast.setDuration(duration);
            displayToast();
        } else if (duration <= 2000) {
            toast.setDuration(Toast.LENGTH_SHORT);
            displayToast();
        } else if (duration <= 3500) {
            toast.setDuration(Toast.LENGTH_LONG);
            displayToast();
        } else {
            toast.setDuration(Toast.LENGTH_LONG);
            displayToast();
            // Circulate
            double timer0 = duration * 1.0;
            double timer1 = (3500) * 1.0;
            double timer2 = timer0 / timer1;
            if (timer2 > 1) {
                double gapTime = (duration - 3500) * 1.0 / 100.0;
                int intGapTime = (int) gapTime;
                double res = gapTime - intGapTime;
                if (res >= 0.5) {
                    intGapTime++;
                }
                synchronized (lock) {
                    shownCount = 0;
                }
                TimeUtil.startTimer();
                scheduleGapTimer(0, 100, intGapTime);
            }
        }
    }

    /**
     * Exceptions from show are printed and swallowed, so a failed display neither reaches the
     * caller nor stops the timer task.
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

    /**
     * Cancels any running timer and starts one that waits block ms, then runs every period ms
     * until timeToShow ticks have run; both callers pass 0 and 100.
     */
    private static void scheduleGapTimer(int block, int period, int timeToShow) {
        synchronized (lock) {
        totalCount = timeToShow;
        shownCount = 0;
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        timerTask = new TimerTask() {

            @Override
            public void run() {
                displayToast();
                synchronized (lock) {
                    // A task replaced by a later scheduleGapTimer call stops itself here, though
                    // it has already shown the toast on this tick.
                    if (timerTask != this) {
                        cancel();
                        return;
                    }
                    shownCount++;
                    LogUtil2.logInfo("EdToast", "Showing GapTime:" + TimeUtil.getElapsedMillis() + "ms");
                    // The check follows the increment, so at least one tick runs; timeToShow 0,
                    // from durations of 3501 to 3549 ms, still shows once.
                    if (shownCount >= totalCount) {
                        timerTask.cancel();
                        timerTask = null;
                        timer.cancel();
                        timer = null;
                        shownCount = 0;
                        LogUtil2.logInfo("EdToast", "Finished " + "GapTime:" + TimeUtil.getElapsedMillis() + "ms");
                    }
                }
            }
        };
        timer.schedule(timerTask, block, period);
        }
    }
}

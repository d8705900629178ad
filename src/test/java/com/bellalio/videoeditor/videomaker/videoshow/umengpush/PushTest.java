package com.bellalio.videoeditor.videomaker.videoshow.umengpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.bellalio.videoeditor.videomaker.videoshow.AppFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The push service: started at boot by the push receiver; the push stand-in delivers no message. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void bootStartsThePushServiceAndItRuns() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppFlow.idle(100);
        Intent push = null;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(MyPushIntentService.class.getName())) {
                push = i;
            }
        }
        assertEquals(MyPushIntentService.class.getName(), push.getComponent().getClassName());

        ServiceController<MyPushIntentService> service =
                Robolectric.buildService(MyPushIntentService.class, push).create().startCommand(0, 1);
        assertNull(service.get().onBind(push));
        service.destroy();
    }
}

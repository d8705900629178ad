/*
 * Checks the push service: a boot broadcast must start it, the started service must run and refuse
 * binding, and a push message carrying an image link must post a notification whose tap opens the
 * material category page. The second test serves the image from a local server started through
 * StoreFlow and stops it in finally, so the server is shut down even when an assertion fails.
 * Started services and posted notifications are read through Robolectric shadows.
 */
package com.bellalio.videoeditor.videomaker.videoshow.umengpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.bellalio.videoeditor.videomaker.videoshow.AppFlow;
import com.bellalio.videoeditor.videomaker.videoshow.StoreFlow;
import com.bellalio.videoeditor.videomaker.videoshow.activity.MaterialCategoryActivity;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import server.LocalServer;

/** The push service: started at boot by the push receiver, and with each push message (the push stand-in has no channel). */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void bootStartsThePushServiceAndItRuns() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Lets the broadcast reach its receiver and start services before the queue of started
        // services is read.
        AppFlow.idle(100);
        Intent push = null;
        // Drains every started service from the shadow's queue, keeping the last one whose class
        // is the push service; other services started at boot are skipped.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(MyPushIntentService.class.getName())) {
                push = i;
            }
        }
        // If no match was found, push is still null and this line fails the test with a
        // NullPointerException.
        assertEquals(MyPushIntentService.class.getName(), push.getComponent().getClassName());

        ServiceController<MyPushIntentService> service =
                Robolectric.buildService(MyPushIntentService.class, push).create().startCommand(0, 1);
        // A null binder means the service cannot be bound.
        assertNull(service.get().onBind(push));
        service.destroy();
    }

    @Test
    public void aPushMessagePostsANotificationWithItsImageThatOpensItsPage() throws Exception {
        LocalServer server = StoreFlow.startServer();
        try {
            Application app = RuntimeEnvironment.getApplication();
            // The message is JSON: a body with title, text and an img address on the local
            // server's port, and an extra whose type is emoji.
            String message = new JSONObject()
                    .put("body", new JSONObject().put("title", "New stickers").put("text", "Ten new stickers")
                            .put("img", "http://127.0.0.1:" + server.getPort() + "/files/sticker/2001/icon.png"))
                    .put("extra", new JSONObject().put("type", "emoji")).toString();
            Robolectric.buildService(MyPushIntentService.class,
                    new Intent(app, MyPushIntentService.class).putExtra("body", message)).create().startCommand(0, 1);
            NotificationManager manager = app.getSystemService(NotificationManager.class);
            // The notification is posted asynchronously, so the test polls until the manager holds
            // at least one.
            StoreFlow.waitFor(() -> shadowOf(manager).size() > 0);

            Notification notice = shadowOf(manager).getAllNotifications().get(0);
            assertEquals("New stickers", shadowOf(notice).getContentTitle());
            assertNotNull(notice.getLargeIcon());
            Intent open = shadowOf(notice.contentIntent).getSavedIntent();
            assertEquals(MaterialCategoryActivity.class.getName(), open.getComponent().getClassName());
            // The emoji type in extra selects category index 5; 0 is only the default when the
            // extra is absent.
            assertEquals(5, open.getIntExtra("categoryIndex", 0));
            // The opening intent must carry what isUmPushOpen checks for.
            assertTrue(UmengPushUtil.isUmPushOpen(open));
        } finally {
            StoreFlow.stopServer(server);
        }
    }
}

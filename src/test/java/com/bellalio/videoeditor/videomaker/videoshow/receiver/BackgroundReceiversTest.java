/*
 * Checks the app's broadcast receivers and the background services they start. Boot and
 * user-present broadcasts start the badge service, which starts its companion service and
 * schedules an hourly alarm whose receiver restarts both. An audio-becoming-noisy broadcast sends
 * a stop action to the music service. The test runtime only queues started services, so the tests
 * drain that queue through startedServices and run a service by hand where its own behaviour
 * matters.
 */
package com.bellalio.videoeditor.videomaker.videoshow.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.AudioManager;

import com.bellalio.videoeditor.videomaker.videoshow.AppFlow;
import com.bellalio.videoeditor.videomaker.videoshow.music.PlayService;
import com.bellalio.videoeditor.videomaker.videoshow.service.BadgesService;
import com.bellalio.videoeditor.videomaker.videoshow.service.BadgesServiceProt;
import com.bellalio.videoeditor.videomaker.videoshow.filter.FileManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/** The system broadcasts the app's receivers answer, and the background services they start. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundReceiversTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /** The services started since the last call, by class name, with the action each was given. */
    private Map<String, String> startedServices() {
        // Keyed by class name in start order, so a service started twice keeps only its last
        // action.
        Map<String, String> started = new LinkedHashMap<>();
        // getNextStartedService removes each intent it returns, so every call reports only the
        // services started since the previous call.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            started.put(i.getComponent().getClassName(), i.getAction());
        }
        return started;
    }

    @Test
    public void bootStartsTheBadgeServiceWhoseHourlyAlarmRestartsTheWatchdogs() throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppFlow.idle(100);
        Map<String, String> started = startedServices();
        assertEquals(Intent.ACTION_BOOT_COMPLETED, started.get(BadgesService.class.getName()));

        // The started service is only queued, so the test creates it and delivers the boot intent
        // itself to see what it does on start.
        Robolectric.buildService(BadgesService.class, new Intent(Intent.ACTION_BOOT_COMPLETED)).create().startCommand(0, 1);
        assertTrue(startedServices().containsKey(BadgesServiceProt.class.getName()));
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm hourly = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_HOUR, hourly.getIntervalMs());
        // Sending the alarm's operation directly delivers what the hourly alarm would, without
        // moving the clock forward.
        PendingIntent operation = hourly.operation;
        assertEquals(BadgesTaskReceiver.class.getName(),
                shadowOf(operation).getSavedIntent().getComponent().getClassName());

        operation.send();
        AppFlow.idle(100);
        started = startedServices();
        assertEquals("com.bellalio.videoeditor.videomaker.videoshow.receiver.BadgesTaskReceiver.servicebadges",
                started.get(BadgesService.class.getName()));
        assertEquals("com.bellalio.videoeditor.videomaker.videoshow.receiver.BadgesTaskReceiver.servicebadgesprot",
                started.get(BadgesServiceProt.class.getName()));
        // The receivers append their steps to bgDaemon.txt in the write-files directory. The test
        // reads it as UTF-8 and looks for one line from each receiver.
        String log = new String(Files.readAllBytes(new File(FileManager.getWriteFilesDir(), "bgDaemon.txt").toPath()),
                StandardCharsets.UTF_8);
        assertTrue(log.contains("BootCompleteReceiver onReceived~ " + Intent.ACTION_BOOT_COMPLETED));
        assertTrue(log.contains("BadgesTaskReceiver onReceive---> servicebadges is not alive and restart"));
    }

    @Test
    public void userPresentAndTheReportAlarmRestartTheBadgeServicesAndUnpluggingStopsTheMusic() {
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        AppFlow.idle(100);
        assertEquals(Intent.ACTION_USER_PRESENT, startedServices().get(BadgesService.class.getName()));

        // An explicit broadcast to the report receiver, after which exactly two services are
        // queued.
        app.sendBroadcast(new Intent(app, UmengReportReceiver.class));
        AppFlow.idle(100);
        assertEquals(2, startedServices().size());

        // The music service is created first, so it exists when the noisy-audio broadcast arrives.
        // That broadcast then starts it again with the stop action.
        Robolectric.buildService(PlayService.class).create();
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        AppFlow.idle(100);
        assertEquals("com.bellalio.videoeditor.videomaker.videoshow.ACTION_MEDIA_MUSIC_STOP",
                startedServices().get(PlayService.class.getName()));
    }
}

/*
 * Checks how ClipManager lays a project's clips on a timeline. Each test builds a MediaDatabase
 * from pictures and videos with given lengths, cuts and transitions and hands it over with
 * setMediaDatabase. It then reads back clip start times, the clip under a given time, per-clip
 * render info and the total length. The last test instead watches the messages that resetTimeline
 * posts to a Handler on the main looper.
 */
package com.bellalio.videoeditor.videomaker.videoshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bellalio.videoeditor.videomaker.videoshow.entity.ClipRenderInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.VideoEditData;

import java.util.ArrayList;
import java.util.List;

import hl.productor.fxlib.MediaType;

@RunWith(RobolectricTestRunner.class)
public class ClipManagerTest {

    private static MediaClip picture(int ms) {
        MediaClip clip = new MediaClip();
        clip.mediaType = VideoEditData.IMAGE_TYPE;
        clip.duration = ms;
        return clip;
    }

    /**
     * Lengths and cut points are in milliseconds; a cut of 0 to 0 counts as no cut, as the third
     * test shows.
     */
    private static MediaClip video(int ms, int cutStart, int cutEnd) {
        MediaClip clip = new MediaClip();
        clip.mediaType = VideoEditData.VIDEO_TYPE;
        clip.duration = ms;
        clip.startTime = cutStart;
        clip.endTime = cutEnd;
        return clip;
    }

    private static MediaDatabase project(MediaClip... clips) {
        MediaDatabase database = new MediaDatabase("out", "tmp");
        ArrayList<MediaClip> list = new ArrayList<MediaClip>();
        for (MediaClip clip : clips) {
            list.add(clip);
        }
        database.setClipArray(list);
        return database;
    }

    /** A 2 s picture, a 10 s video cut to 1..4 s with a 1 s transition into it, a 1.5 s picture. */
    private static ClipManager threeClips() {
        // Cut to 1000..4000 ms, the video plays for 3 s, and its 1 s transition adds 1 s of
        // timeline ahead of it.
        MediaClip cut = video(10000, 1000, 4000);
        cut.fxTransEntityNew.transId = 3;
        cut.fxTransEntityNew.duration = 1.0f;
        // The two later arguments are left null here; only the last test gives the third, a
        // Handler.
        ClipManager manager = new ClipManager(RuntimeEnvironment.getApplication(), null, null);
        manager.setMediaDatabase(project(picture(2000), cut, picture(1500)));
        return manager;
    }

    @Test
    public void clipsStartAfterTheClipsAndTransitionsBeforeThem() {
        ClipManager manager = threeClips();

        assertEquals(0.0f, manager.getClipStartTime(0), 0.0001f);
        // 2 s picture, then the 1 s transition: the cut video shows from 3 s for 3 s.
        assertEquals(3.0f, manager.getClipStartTime(1), 0.0001f);
        // The last picture starts at 6 s (3 + 3), so the timeline is 2 + 1 + 3 + 1.5 = 7.5 s long.
        assertEquals(6.0f, manager.getClipStartTime(2), 0.0001f);
        // An index past the last clip gives 0 rather than failing.
        assertEquals(0.0f, manager.getClipStartTime(3), 0.0001f);
        // The same length as the project's own total, which the player is given.
        assertEquals(7.5f, manager.getTimeline().getTotalDurationSeconds(), 0.0001f);
        assertEquals(manager.getDatabase().getTotalDuration() / 1000.0f,
                manager.getTimeline().getTotalDurationSeconds(), 0.0001f);

        // The video is trimmed from 1 s into its file, its effect start of 2 s is where the
        // transition into it begins, and it ends at 6 s on the timeline.
        ClipRenderInfo video = manager.getRenderInfo(1);
        assertEquals(MediaType.Video, video.type);
        assertEquals(1.0f, video.trimStartTime, 0.0001f);
        assertEquals(2.0f, video.gVideoEffectStartTime, 0.0001f);
        assertEquals(6.0f, video.gVideoClipEndTime, 0.0001f);
        // There is no render info past the last clip.
        assertNull(manager.getRenderInfo(3));
    }

    @Test
    public void theClipAtATimeIsTheOneWhoseTransitionOrPictureCoversIt() {
        ClipManager manager = threeClips();

        // Times before 0 fall to the first clip.
        assertEquals(0, manager.getClipIndexByTime(-1.0f));
        assertEquals(0, manager.getClipIndexByTime(0.0f));
        assertEquals(0, manager.getClipIndexByTime(1.99f));
        // The transition into the video belongs to the video.
        assertEquals(1, manager.getClipIndexByTime(2.0f));
        // Each clip's range ends just before the next clip's start, so 5.99 s is still the video.
        assertEquals(1, manager.getClipIndexByTime(5.99f));
        assertEquals(2, manager.getClipIndexByTime(6.0f));
        assertEquals(2, manager.getClipIndexByTime(7.5f));
        // Times at or past the end, 7.5 s and 100 s, fall to the last clip.
        assertEquals(2, manager.getClipIndexByTime(100.0f));
        // A clip's own start time always maps back to that clip.
        for (int i = 0; i < 3; i++) {
            assertEquals(i, manager.getClipIndexByTime(manager.getClipStartTime(i)));
        }
    }

    @Test
    public void aVideoWithoutACutPlaysWholeAndAnEmptyProjectHasNoLength() {
        ClipManager manager = new ClipManager(RuntimeEnvironment.getApplication(), null, null);
        // With a cut of 0..0 the video's whole 4 s plays, so the picture starts at 4 s and the
        // total is 6 s.
        manager.setMediaDatabase(project(video(4000, 0, 0), picture(2000)));
        assertEquals(4.0f, manager.getClipStartTime(1), 0.0001f);
        assertEquals(6.0f, manager.getTimeline().getTotalDurationSeconds(), 0.0001f);

        // In an empty project any time maps to index 0, the length is 0 and there is no render
        // info.
        manager.setMediaDatabase(project());
        assertEquals(0, manager.getClipIndexByTime(3.0f));
        assertEquals(0.0f, manager.getTimeline().getTotalDurationSeconds(), 0.0001f);
        assertEquals(0, manager.getTimeline().getClipRenderInfos().size());
    }

    @Test
    public void resettingTheTimelineReportsItsStateToTheScreen() {
        final List<Message> received = new ArrayList<Message>();
        // The handler runs on the main looper, so nothing arrives until the looper is idled below.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // A copy is kept because the looper recycles each message once handleMessage
                // returns.
                received.add(Message.obtain(msg));
            }
        };
        ClipManager manager = new ClipManager(RuntimeEnvironment.getApplication(), null, handler);
        manager.setMediaDatabase(project(picture(2000)));
        // Only the call with true is expected to post, giving one message with code 54 and the 7
        // as its object; the call with false sends nothing.
        manager.resetTimeline(true, 7);
        manager.resetTimeline(false, 8);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, received.size());
        assertEquals(54, received.get(0).what);
        assertEquals(Integer.valueOf(7), received.get(0).obj);
    }
}

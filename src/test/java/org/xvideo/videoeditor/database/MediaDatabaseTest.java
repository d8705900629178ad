/*
 * Tests MediaDatabase as the project model: adding clips and the codes returned for refused ones,
 * total and transition durations, reordering with updateIndex, finding the top text at a time,
 * keeping sounds ordered by start, and Java serialization as a deep copy. Clips are real files in
 * a temporary folder: pictures are written as 64 by 48 PNGs, and videos are empty files whose
 * duration, size and 90 degree rotation are registered by path with Robolectric's
 * MediaMetadataRetriever shadow. project() builds the shared fixture of two pictures and one 5 s
 * video, 9000 ms in all.
 */
package org.xvideo.videoeditor.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.media.MediaMetadataRetriever;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class MediaDatabaseTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String picture(String name) throws Exception {
        File file = folder.newFile(name);
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", file);
        return file.getAbsolutePath();
    }

    /**
     * Defaults to a 1920 by 1080 video.
     */
    private String video(String name, int duration) throws Exception {
        return video(name, duration, 1920, 1080);
    }

    /** A video filmed upright: rotated by 90 degrees. */
    private String video(String name, int duration, int width, int height) throws Exception {
        String path = folder.newFile(name).getAbsolutePath();
        // Metadata is keyed by path, so it is registered for the file just created and is read
        // back when the clip is added.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(duration));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(width));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(height));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "90");
        return path;
    }

    /** Two pictures of 2 s and a video of 5 s. */
    private MediaDatabase project() throws Exception {
        MediaDatabase db = new MediaDatabase(folder.getRoot().getPath(), folder.getRoot().getPath());
        // addClip returns 0 for a clip it accepted.
        assertEquals(0, db.addClip(picture("a.png"), "image/video", true));
        assertEquals(0, db.addClip(picture("b.png"), "image/video", true));
        assertEquals(0, db.addClip(video("c.mp4", 5000), "image/video", true));
        return db;
    }

    /**
     * Writing then reading the object gives a separate object graph, which these tests use as a
     * deep copy.
     */
    private static Object roundTrip(Object object) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(object);
        out.close();
        return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    }

    @Test
    public void clipsAreAddedRemovedAndReorderedWithTheirDurations() throws Exception {
        MediaDatabase db = project();
        MediaClip video = db.getClip(2);
        assertEquals(VideoEditData.VIDEO_TYPE, video.mediaType);
        // With a 90 degree rotation the real width is the stored height, 1080.
        assertEquals(1080, video.getWidthReal());
        // Two pictures at 2000 ms each plus the 5000 ms video: 2000 + 2000 + 5000 = 9000.
        assertEquals(9000, db.getTotalDuration());

        // A cut video plays its cut; a transition into a later clip adds its time.
        video.startTime = 1000;
        video.endTime = 3000;
        db.getClip(1).fxTransEntityNew.transId = 4;
        db.getClip(0).fxTransEntityNew.transId = 4;
        // The cut video now plays 3000 - 1000 = 2000 ms, so the total is 2000 + 2000 + 2000 + 1000
        // of transitions = 7000.
        assertEquals(1000, db.getTotalTransDuration());
        assertEquals(7000, db.getTotalDuration());

        db.getClipArray().remove(0);
        // After editing the list directly, updateIndex renumbers each clip's index field, as the
        // asserts below check.
        db.updateIndex();
        // Without the first picture: 2000 + 2000 = 4000.
        assertEquals(4000, db.getTotalDuration());
        Collections.swap(db.getClipArray(), 0, 1);
        db.updateIndex();
        // After the swap the total is the two clips' 4000 plus 1000 of transition, 5000.
        assertEquals(5000, db.getTotalDuration());
        assertSame(video, db.getClip(0));
        assertEquals(0, video.index);
        assertEquals(1, db.getClip(1).index);

        // A text file is refused with code 2.
        assertEquals(2, db.addClip(folder.newFile("d.txt").getAbsolutePath(), "image/video", true));
        // A video offered where only images are allowed is refused with code 5.
        assertEquals(5, db.addClip(video("e.mp4", 4000), "image", true));
        // A 4K video needs VIP or Pro.
        assertEquals(6, db.addClip(video("f.mp4", 4000, 3840, 2160), "image/video", true));
        // All three refused clips left the list at its two entries.
        assertEquals(2, db.getClipArray().size());
    }

    @Test
    public void theTopItemAtATimeIsFound() throws Exception {
        MediaDatabase db = project();
        // The two texts span 1.0 to 4.0 s and 3.0 to 6.0 s.
        TextEntity first = db.addText(0, "one", 40, 0, 10, 10, 0, 1.0f, 4.0f, "9", 0, 0, 100, 100, false, false, false, 255, 0);
        TextEntity second = db.addText(0, "two", 40, 0, 10, 10, 0, 3.0f, 6.0f, "9", 0, 0, 100, 100, false, false, false, 255, 0);
        // A text with an empty title is not added, and null comes back.
        assertNull(db.addText(0, "", 40, 0, 10, 10, 0, 3.0f, 6.0f, "9", 0, 0, 100, 100, false, false, false, 255, 0));
        // At 2.0 s only the first text covers the time; at 3.5 s both do and the later-added
        // second is on top.
        assertSame(first, db.findTextByTime(2.0f));
        assertSame(second, db.findTextByTime(3.5f));
        // updateTextSort puts the first text on top, so at 3.5 s it wins; at 4.0 s its end has
        // passed and the second is found.
        db.updateTextSort(first);
        assertSame(first, db.findTextByTime(3.5f));
        assertSame(second, db.findTextByTime(4.0f));
        // At 6.0 s the second text has ended too, so nothing is found.
        assertNull(db.findTextByTime(6.0f));

        SoundEntity late = new SoundEntity();
        late.gVideoStartTime = 5000;
        SoundEntity early = new SoundEntity();
        early.gVideoStartTime = 1000;
        // Added late then early, the sounds still come out ordered by start time.
        db.addSoundEntity(late);
        db.addSoundEntity(early);
        assertSame(early, db.getSoundList().get(0));
        assertSame(late, db.getSoundList().get(1));
    }

    @Test
    public void aCopyDoesNotShareTheProject() throws Exception {
        MediaDatabase db = project();
        db.addText(0, "one", 40, 0, 10, 10, 0, 1.0f, 4.0f, "9", 0, 0, 100, 100, false, false, false, 255, 0);
        MediaDatabase copy = (MediaDatabase) roundTrip(db);
        // The copy has its own clip objects, so the edits below leave the original's duration,
        // clip count and text title unchanged.
        assertNotSame(db.getClip(0), copy.getClip(0));
        copy.getClip(0).duration = 9000;
        copy.getTextList().get(0).title = "changed";
        copy.getClipArray().remove(2);
        assertEquals(9000, db.getTotalDuration());
        assertEquals(3, db.getClipArray().size());
        assertEquals("one", db.getTextList().get(0).title);
    }

    @Test
    public void aProjectSurvivesSerialization() throws Exception {
        MediaDatabase db = project();
        db.addText(0, "one", 40, 0xff0000, 10, 20, 0, 1.0f, 4.0f, "9", 0, 0, 100, 100, true, false, false, 255, 0);
        // addClipAudio puts the song into the sound list, as the path check below shows.
        db.addClipAudio("song", "/music/song.mp3", 0, 30000, 30000, true, 0, 9000, false, true);
        db.videoMode = 1;
        MediaDatabase copy = (MediaDatabase) roundTrip(db);
        assertEquals(3, copy.getClipArray().size());
        assertEquals(db.getClip(2).path, copy.getClip(2).path);
        assertEquals(9000, copy.getTotalDuration());
        assertEquals("one", copy.findTextByTime(2.0f).title);
        assertEquals(0xff0000, copy.getTextList().get(0).color);
        assertEquals("/music/song.mp3", copy.getSoundList().get(0).path);
        assertEquals(1, copy.videoMode);
        // textCount, one after a single addText, survives the round trip.
        assertEquals(1, copy.textCount);
    }
}

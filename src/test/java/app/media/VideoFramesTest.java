/*
 * Drives the video_frames method channel through a launched activity's Dart executor, with
 * Robolectric's shadow media retriever answering for every file opened. start registers one clip:
 * 1000 ms, 640x360 rotated 90 degrees, with frames at 0, 500 and 1000 ms. ask dispatches a call
 * and polls the main looper until the first reply. The tests check sampled metadata and lumas, a
 * JPEG frame, and that a missing file or an overrun deadline answers null exactly once.
 */
package app.media;

import static android.media.MediaMetadataRetriever.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import com.fenreren.hollow.MainActivity;
import com.fenreren.hollow.MainActivityTest;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import java.io.File;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.util.DataSource;
import static org.robolectric.shadows.ShadowMediaMetadataRetriever.*;

@RunWith(RobolectricTestRunner.class)
public class VideoFramesTest {
    DartExecutor dart;
    String path;
    /**
     * Count 0 lets every open pass at once, and the deadline test swaps in a count of 1 to hold
     * the open. It is volatile because the transform reads it on whichever thread opens the file.
     */
    volatile CountDownLatch opened = new CountDownLatch(0);

    @Before
    public void start() throws Exception {
        // A real empty temp file, so the path exists. The transform below maps its descriptor to
        // the registered clip.
        path = File.createTempFile("clip", ".mp4").getPath();
        // Every open is the one clip; a slow open holds the work past the deadline.
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            try { opened.await(); } catch (InterruptedException e) { }
            return "clip";
        });
        DataSource clip = DataSource.toDataSource("clip");
        addMetadata(clip, METADATA_KEY_DURATION, "1000");
        addMetadata(clip, METADATA_KEY_VIDEO_WIDTH, "640");
        addMetadata(clip, METADATA_KEY_VIDEO_HEIGHT, "360");
        addMetadata(clip, METADATA_KEY_VIDEO_ROTATION, "90");
        // Two pixels, white then black, so the frame's mean luma is (255 + 0) / 2 = 127.5.
        Bitmap half = Bitmap.createBitmap(new int[] {Color.WHITE, Color.BLACK}, 2, 1, Bitmap.Config.ARGB_8888);
        addScaledFrame(clip, 0, 32, 32, half);
        addScaledFrame(clip, 1_000_000, 32, 32, half);
        addScaledFrame(clip, 500_000, 200, 100, Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        dart = Robolectric.buildActivity(MainActivity.class).setup().get().getFlutterEngine().getDartExecutor();
    }

    /** The answers of one call, once one has come (or after 5 s). */
    List<Object> ask(String method, Map<String, Object> args) throws InterruptedException {
        List<Object> replies = new ArrayList<>();
        dart.dispatch("com.fenreren.hollow/video_frames", new MethodCall(method, args), new MethodChannel.Result() {
            public void success(Object r) { replies.add(r); }
            public void error(String c, String m, Object d) { replies.add(c); }
            public void notImplemented() { replies.add("notImplemented"); }
        });
        // Up to 500 passes of 10 ms, about 5 s, each idling the main looper so replies posted
        // there are delivered. It stops at the first reply, so anything later is not seen, and on
        // timeout the list is empty.
        for (int i = 0; i < 500 && replies.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return replies;
    }

    @Test
    public void sampleGivesMetadataAndLumas() throws Exception {
        // Width and height are expected swapped from the 640x360 metadata because of the 90 degree
        // rotation. Only the first time yields a luma, the 127.5 of the two-pixel frame.
        assertEquals("[{durationMs=1000, width=360, height=640, lumas=[127.5, null, null]}]",
                ask("sample", Map.of("path", path, "timesMs", List.of(0, 500, 1000))).toString());
    }

    @Test
    public void frameGivesAJpegInTheBox() throws Exception {
        // The bitmap registered at 500 ms is 200x100.
        Map<?, ?> reply = (Map<?, ?>) ask("frame", Map.of("path", path, "atMs", 500, "maxHeight", 100)).get(0);
        // The reported width is the rotated 360, boxed as a Long.
        assertEquals(360L, reply.get("width"));
        byte[] jpeg = (byte[]) reply.get("image");
        // Checks only the two-byte JPEG start marker, not the whole image.
        assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xD8}, Arrays.copyOf(jpeg, 2));
    }

    @Test
    public void unreadablePathAndDeadlineAnswerNullOnce() throws Exception {
        // The helper never idles the looper, so the null for a missing file must be given during
        // dispatch itself.
        assertEquals(List.of("success null"),
                MainActivityTest.call(dart, "video_frames", "sample", Map.of("path", path + ".gone")));
        opened = new CountDownLatch(1);
        long t0 = System.nanoTime();
        // The held open keeps the frame work running past the deadline.
        List<Object> replies = ask("frame", Map.of("path", path, "atMs", 500, "deadlineMs", 1));
        long waitedMs = (System.nanoTime() - t0) / 1_000_000;
        // A 1 ms deadline is clamped up to 100 ms.
        assertTrue(waitedMs + " ms", waitedMs >= 100 && waitedMs < 3000);
        // Releasing the open, then waiting and idling, lets the late work finish. The list must
        // still hold just the one null, so the late result sends no second reply.
        opened.countDown();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList((Object) null), replies);
    }
}

/*
 * Runs VideoEncoder on Robolectric with a registered AVC encoder that copies input to output, so
 * the written file holds the raw YUV frames in order. A normal stop hands the file to the
 * callback. An abort empties the queue, deletes the file and never calls back. With no encoder,
 * start does nothing and stop and abort are harmless. The file also checks that VideoComposer
 * brings photos with swapped sides to one size.
 */
package app.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.lorlalin.photocompare_lite.TestSupport;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoEncoderTest {

    /**
     * A 4x2 bitmap of one colour; both sides are even, as the 2x2 chroma blocks need.
     */
    static Bitmap frame(int color) {
        Bitmap bitmap = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * Every call gives the same path in the cache directory, so tests can compare the returned
     * File with it.
     */
    static File output() {
        return new File(RuntimeEnvironment.getApplication().getCacheDir(), "out.mp4");
    }

    @Test
    public void writesTheQueuedFramesAndHandsOverTheFile() throws Exception {
        // Without this, start finds no AVC encoder, as the last test shows.
        TestSupport.registerAvcEncoder();
        CompletableFuture<File> ready = new CompletableFuture<>();
        // The callback completes the future with the finished file, so the test can wait for it
        // while the encoder works on its own thread.
        VideoEncoder encoder = new VideoEncoder(ready::complete);
        encoder.start(4, 2, output());
        encoder.queueFrame(frame(Color.WHITE));
        encoder.queueFrame(frame(Color.BLACK));
        encoder.queueFrame(frame(Color.WHITE));
        encoder.stop();

        // stop finishes asynchronously; the wait of up to 10 seconds lets all queued frames drain
        // first.
        File file = ready.get(10, TimeUnit.SECONDS);
        assertEquals(output(), file);
        // Each frame is 4x2 luma, then one U,V pair for each 2x2 block.
        byte[] white = {(byte) 235, (byte) 235, (byte) 235, (byte) 235, (byte) 235, (byte) 235,
                (byte) 235, (byte) 235, (byte) 128, (byte) 128, (byte) 128, (byte) 128};
        byte[] black = {16, 16, 16, 16, 16, 16, 16, 16, (byte) 128, (byte) 128, (byte) 128, (byte) 128};
        byte[] bytes = Files.readAllBytes(file.toPath());
        // Three frames of 12 bytes each: 8 luma bytes and 2 U,V pairs.
        assertEquals(36, bytes.length);
        assertArrayEquals(white, java.util.Arrays.copyOfRange(bytes, 0, 12));
        assertArrayEquals(black, java.util.Arrays.copyOfRange(bytes, 12, 24));
        assertArrayEquals(white, java.util.Arrays.copyOfRange(bytes, 24, 36));
        // After a normal stop the codec and muxer are released and set to null.
        assertNull(encoder.codec);
        assertNull(encoder.muxer);
    }

    @Test
    public void abortDropsTheQueueAndDeletesTheFile() throws Exception {
        TestSupport.registerAvcEncoder();
        CompletableFuture<File> ready = new CompletableFuture<>();
        VideoEncoder encoder = new VideoEncoder(ready::complete);
        encoder.start(4, 2, output());
        encoder.queueFrame(frame(Color.WHITE));
        encoder.queueFrame(frame(Color.WHITE));
        // Waits until two frames have gone through, so abort falls mid-encoding with 20 more
        // frames still queued.
        TestSupport.idleUntil(() -> encoder.frameCount >= 2);
        for (int i = 0; i < 20; i++) {
            encoder.queueFrame(frame(Color.BLACK));
        }
        encoder.abort();
        // abort empties the queue at once, on the calling thread.
        assertEquals(0, encoder.getQueueSize());

        // The file goes away asynchronously, and the ready callback is never called for an aborted
        // run.
        TestSupport.idleUntil(() -> !output().exists());
        assertFalse(ready.isDone());

        // Straight after start, before the codec's first output, the muxer has not started.
        List<Throwable> errors = new ArrayList<>();
        // Errors sent to RxJava's global handler are collected, so an abort before the muxer
        // starts can be shown to raise none; reset in finally restores the default handler for
        // later tests.
        RxJavaPlugins.setErrorHandler(errors::add);
        try {
            VideoEncoder early = new VideoEncoder(ready::complete);
            early.start(4, 2, output());
            // start creates the output file right away, before any frame is queued.
            assertTrue(output().exists());
            early.abort();
            TestSupport.idleUntil(() -> early.muxer == null);
            assertFalse(output().exists());
            assertTrue(errors.isEmpty());
            assertFalse(ready.isDone());
        } finally {
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void theComposerBringsPhotosWithSwappedSidesToOneSize() throws Exception {
        // A 40x30 and a 30x40 photo must both end up as a square 36x36 second bitmap.
        VideoComposer composer = new VideoComposer(1, 1, output().getParentFile());
        composer.generate(TestSupport.writePhoto("a.png", 40, 30, Color.RED).getPath(),
                TestSupport.writePhoto("b.png", 30, 40, Color.BLUE).getPath(), 0);
        assertEquals(36, composer.secondBitmap.getWidth());
        assertEquals(36, composer.secondBitmap.getHeight());
    }

    @Test
    public void withoutAnAvcEncoderNothingStartsAndNothingThrows() {
        VideoEncoder encoder = new VideoEncoder(file -> {
            throw new AssertionError("no file is ready");
        });
        // The short side becomes 720 and the long side follows, floored and made even.
        encoder.start(36, 50, output());
        // outputWidth and outputHeight are static, so they hold the size of the last start across
        // instances.
        assertEquals(720, VideoEncoder.outputWidth);
        assertEquals(1000, VideoEncoder.outputHeight);
        encoder.start(1001, 720, output());
        assertEquals(1002, VideoEncoder.outputWidth);
        assertEquals(720, VideoEncoder.outputHeight);

        // With no encoder there is no codec, a queued frame is dropped, and stop and abort leave
        // both flags false.
        assertNull(encoder.codec);
        encoder.queueFrame(frame(Color.WHITE));
        assertEquals(0, encoder.getQueueSize());
        encoder.stop();
        encoder.abort();
        assertFalse(encoder.stopRequested);
        assertFalse(encoder.aborted);
    }
}

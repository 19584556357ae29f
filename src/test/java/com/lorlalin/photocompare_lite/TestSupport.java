/*
 * Shared helpers for the tests. writePhoto saves a one-colour PNG in the cache directory.
 * registerAvcEncoder adds to Robolectric's codec list an AVC encoder whose output is its input
 * unchanged. idleUntil and awaitFile poll for up to 30 seconds while background threads work, and
 * only idleUntil runs the main looper between polls.
 */
package com.lorlalin.photocompare_lite;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/** Photos, the device's AVC encoder, and waiting on the main looper for the tests. */
public final class TestSupport {

    /**
     * PNG is lossless, so every pixel keeps the exact colour; a name used again overwrites the
     * earlier file.
     */
    public static File writePhoto(String name, int width, int height, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Registers an AVC encoder that copies each input buffer to its output. */
    public static void registerAvcEncoder() {
        // The format only sets the MIME type, which tells the codec list what this encoder
        // handles.
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC);
        // The capabilities offer only the semi-planar YUV 420 colour format, so code choosing a
        // colour format finds this one.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                .setName("test.avc.encoder")
                .setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(format)
                        .setIsEncoder(true)
                        .setColorFormats(new int[] {
                                MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar})
                        .build())
                .build());
        // Input and output buffers of 100,000 bytes each; the callback puts each input buffer into
        // the output unchanged, so the encoded files hold the raw frames.
        ShadowMediaCodec.addEncoder("test.avc.encoder",
                new ShadowMediaCodec.CodecConfig(100_000, 100_000, (in, out) -> out.put(in)));
    }

    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Each round sleeps 10 ms so other threads can progress, then runs whatever they posted to
        // the main looper.
        long deadline = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checks once more, so a timeout fails the test instead of returning quietly.
        assertTrue(done.getAsBoolean());
    }

    /** Waits until the file holds at least the given number of bytes and stops growing. */
    public static byte[] awaitFile(File file, long atLeast) throws Exception {
        long deadline = System.currentTimeMillis() + 30_000;
        // last starts at -1 so the first round can never count as stable.
        long last = -1;
        while (System.currentTimeMillis() < deadline) {
            long length = file.length();
            // The file counts as complete once it holds atLeast bytes and its length stayed the
            // same across two reads 200 ms apart; on timeout whatever is there is read anyway.
            if (length >= atLeast && length == last) {
                break;
            }
            last = length;
            Thread.sleep(200);
        }
        return java.nio.file.Files.readAllBytes(file.toPath());
    }
}

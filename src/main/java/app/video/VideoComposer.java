/*
 * Builds an MP4 wipe transition between two images. generate() creates a file named by timestamp
 * under a vids folder, decodes both images at reduced size, and scales them to shared even
 * dimensions. It then renders frames with composeFrame and queues them on a VideoEncoder. The
 * transition type picks a left-to-right, right-to-left or back-and-forth sweep. After queueing,
 * generate waits until the encoder queue is empty and then stops the encoder, logging progress as
 * Sentry breadcrumbs.
 */
package app.video;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import app.util.BitmapUtils;

import com.lorlalin.photocompare_lite.R;

import io.sentry.Breadcrumb;
import io.sentry.Scope;
import io.sentry.ScopeCallback;
import io.sentry.Sentry;
import io.sentry.SentryLevel;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VideoComposer {

    public int frameRate;
    public int durationSeconds;
    public Bitmap firstBitmap;
    public Bitmap secondBitmap;
    public String fileName;
    public File tempFile;
    public File storageDir;
    public File videoFile;
    public File savedFile;
    /**
     * Checked before each frame; once true, the running loop aborts the encoder and exits.
     */
    public boolean cancelled = false;

    public void generate(String filePathOne, String filePathTwo, int transitionType) {
        // Removes the video from an earlier call; fileName is fixed at construction, so repeat
        // calls reuse the same path.
        if (videoFile != null) {
            if (videoFile.exists()) {
                videoFile.delete();
            }
        }

        File outputPath = new File(storageDir.getAbsolutePath() + File.separator + "vids");
        outputPath.mkdirs();

        File outputFile = new File(outputPath.getAbsolutePath(), fileName);
        try {
            // An IOException here is ignored; the encoder still receives this path.
            outputFile.createNewFile();
        } catch (IOException e) {}
        videoFile = outputFile;

        firstBitmap = BitmapUtils.decodeSampledBitmap(filePathOne, 360, 360);
        secondBitmap = BitmapUtils.decodeSampledBitmap(filePathTwo, 360, 360);

        // If either image fails to decode, the method returns and leaves behind the empty file
        // created above.
        if (firstBitmap == null || secondBitmap == null) {
            return;
        }

        // Bring both images to their averaged, even-sized dimensions when they differ
        if (firstBitmap.getWidth() != secondBitmap.getWidth()
                || firstBitmap.getHeight() != secondBitmap.getHeight()) {
            // For example, heights 360 and 271 give (int)315.5 = 315, which is bumped to 316; the
            // encoder is started at these dimensions.
            int height = (int)(0.5*(firstBitmap.getHeight() + secondBitmap.getHeight()));
            if (height % 2 != 0) ++height;
            int width = (int)(0.5*(firstBitmap.getWidth() + secondBitmap.getWidth()));
            if (width % 2 != 0) ++width;
            firstBitmap = BitmapUtils.scaleBitmap(firstBitmap, width, height);
            secondBitmap = BitmapUtils.scaleBitmap(secondBitmap, width, height);
        }

        logBreadcrumb("Scaled images.");

        if (transitionType == R.id.radio_left_right) {
            int ip = 0;
            // For example, 3 seconds at 30 fps gives 90 frames.
            int frameCount = durationSeconds * frameRate;

            VideoEncoder encoder = new VideoEncoder(new NullFileCallbackA(this));
            logBreadcrumb("Encoder initialized.");
            encoder.start(firstBitmap.getWidth(), firstBitmap.getHeight(), videoFile);
            logBreadcrumb("Encoder started.");

            while (ip < frameCount) {
                if (cancelled) {
                    encoder.abort();
                    break;
                }

                // ip runs from 0 to frameCount-1, so the slice moves from 0 to just short of full
                // width; with width 360 and 90 frames, frame 45 cuts at 180, and secondBitmap
                // spreads in from the left.
                double position = (double) ip / (double) frameCount;
                int slicePoint = (int) (position * firstBitmap.getWidth());

                Bitmap result = composeFrame(slicePoint, false);

                encoder.queueFrame(result);
                ++ip;
            }

            // Blocks this thread in 500 ms steps until the encoder reports an empty queue; only
            // then is stop() called.
            while (encoder.getQueueSize() > 0) {
                try {Thread.sleep(500);} catch (Exception ignored) {}
            }

            encoder.stop();
            logBreadcrumb("Encoder stopped.");
        }
        else if (transitionType == R.id.radio_right_left) {
            int ip = 0;
            int frameCount = durationSeconds * frameRate;

            VideoEncoder encoder = new VideoEncoder(new NullFileCallbackB(this));
            encoder.start(firstBitmap.getWidth(), firstBitmap.getHeight(), videoFile);

            // Counts down from frameCount to 1. The slice therefore starts at full width, showing
            // only firstBitmap, which is front when reverse is set. As the slice shrinks,
            // secondBitmap is revealed from the right.
            ip = frameCount;
            while (ip > 0) {
                if (cancelled) {
                    encoder.abort();
                    break;
                }

                double position = (double) ip / (double) frameCount;
                int slicePoint = (int) (position * firstBitmap.getWidth());

                Bitmap result = composeFrame(slicePoint, true);

                encoder.queueFrame(result);
                --ip;
            }

            while (encoder.getQueueSize() > 0) {
                try {Thread.sleep(500);} catch (Exception ignored) {}
            }

            encoder.stop();
        }
        else if (transitionType == R.id.radio_back_forth) {
            int ip = 0;
            // Each of the three phases gets a third of the frames; 90 total gives 30 per phase,
            // and integer division drops any remainder.
            int frameCount = (durationSeconds * frameRate) / 3;

            VideoEncoder encoder = new VideoEncoder(new NullFileCallbackC(this));
            encoder.start(firstBitmap.getWidth(), firstBitmap.getHeight(), videoFile);

            while (ip < frameCount) {
                if (cancelled) {
                    encoder.abort();
                    break;
                }

                double position = (double) ip / (double) frameCount;
                // Phase one moves the slice from 0 toward 75% of the width.
                int slicePoint = (int) (0.75*position*firstBitmap.getWidth());

                Bitmap result = composeFrame(slicePoint, false);

                encoder.queueFrame(result);
                ++ip;
            }
            ip = frameCount;
            while (ip > 0) {
                if (cancelled) {
                    encoder.abort();
                    break;
                }

                double position = (double) ip / (double) frameCount;
                // Phase two moves the slice from 75% back toward 25%. With width 360,
                // ip=frameCount gives 90+180=270, and with 30 frames, ip=1 gives 90+6=96.
                int slicePoint = (int) (0.25*firstBitmap.getWidth()) + (int) (position*0.5*firstBitmap.getWidth());

                Bitmap result = composeFrame(slicePoint, false);

                encoder.queueFrame(result);
                --ip;
            }

            ip = 0;
            while (ip < frameCount) {
                if (cancelled) {
                    encoder.abort();
                    break;
                }

                double position = (double) ip / (double) frameCount;
                // Phase three moves the slice from 25% toward the full width, 90 +
                // 0.75*position*360, and stops just short of 360.
                int slicePoint = (int) (0.25*firstBitmap.getWidth()) + (int) (0.75*position*firstBitmap.getWidth());

                Bitmap result = composeFrame(slicePoint, false);

                encoder.queueFrame(result);
                ++ip;
            }

            while (encoder.getQueueSize() > 0) {
                try {Thread.sleep(500);} catch (Exception ignored) {}
            }

            encoder.stop();
        }
    }

    /**
     * fileName is set once here from the current time, so every generate call on this instance
     * writes to the same name.
     */
    public VideoComposer(int frameRate, int durationSeconds, File storageDir) {
        this.frameRate = frameRate;
        this.durationSeconds = durationSeconds;
        this.storageDir = storageDir;

        SimpleDateFormat nameFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
        this.fileName = "PC_" + nameFormat.format(new Date()) + ".mp4";
    }

    /**
     * Returns a new ARGB_8888 bitmap the size of firstBitmap. Columns left of slicePosition come
     * from the front image and the rest from the back; reverse swaps which input is front. Source
     * and destination rectangles match, so pixels are copied unscaled. This relies on both inputs
     * sharing firstBitmap's size, which generate ensures.
     */
    public final Bitmap composeFrame(int slicePosition, boolean reverse) {
        Rect from = new Rect(0, 0, slicePosition, firstBitmap.getHeight());
        Rect to = new Rect(slicePosition, 0, firstBitmap.getWidth(), firstBitmap.getHeight());

        Bitmap result = Bitmap.createBitmap(firstBitmap.getWidth(), firstBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas resultCanvas = new Canvas(result);

        Bitmap front;
        Bitmap back;

        if (reverse) {
            front = firstBitmap;
            back = secondBitmap;
        } else {
            front = secondBitmap;
            back = firstBitmap;
        }

        resultCanvas.drawBitmap(front, from, from, null);
        resultCanvas.drawBitmap(back, to, to, null);

        return result;
    }

    /**
     * Adds an INFO breadcrumb in the VideoProcessing category to the current Sentry scope, so
     * later Sentry events carry these progress steps.
     */
    public final void logBreadcrumb(String message) {
        Sentry.configureScope(new ScopeCallback() {
            @Override
            public void run(Scope scope) {
                Breadcrumb breadcrumb = new Breadcrumb();
                breadcrumb.setCategory("VideoProcessing");
                breadcrumb.setMessage(message);
                breadcrumb.setLevel(SentryLevel.INFO);
                scope.addBreadcrumb(breadcrumb);
            }
        });
    }
}

/*
 * Encodes queued bitmaps into an H.264 MP4 file at a fixed 30 frames per second. start sizes the
 * output so its short side is 720, sets up the first AVC encoder and a muxer, then runs one
 * encoding loop on an RxJava io thread. queueFrame adds frames to a concurrent queue and counts
 * down frameLatch under lock to wake that loop; stop lets the queue drain before the stream ends,
 * while abort drops pending frames. The loop releases codec and muxer, then deletes the file or
 * passes it to callback.
 */
package app.video;

import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;
import io.sentry.Breadcrumb;
import io.sentry.Scope;
import io.sentry.ScopeCallback;
import io.sentry.Sentry;
import io.sentry.SentryLevel;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;

public class VideoEncoder {

    /**
     * Static, so every encoder shares them and each start overwrites them; they hold the size
     * given to the codec.
     */
    public static int outputWidth;
    public static int outputHeight;

    public MediaMuxer muxer;
    public MediaCodec codec;
    /**
     * Handoff from caller threads to the loop; abort swaps in an empty queue, and the loop reads
     * this field again on each pass.
     */
    public Queue<Bitmap> frameQueue = new ConcurrentLinkedQueue<>();
    public FileCallback callback;
    public File outputFile;
    /**
     * Guards only frameLatch: publishing a new latch and counting one down both happen under it.
     */
    public Object lock = new Object();
    /**
     * Counts frames actually handed to the codec; it sets each presentation time, including the
     * end-of-stream one.
     */
    public int frameCount = 0;
    public int trackIndex;
    /**
     * Becomes true once the output format arrives and the muxer starts; muxer.stop is called only
     * then.
     */
    public boolean muxerStarted = false;
    public boolean stopRequested = false;
    public boolean aborted = false;
    /**
     * The latch the loop waits on; a CountDownLatch cannot be reset, hence a new one per wait.
     */
    public CountDownLatch frameLatch;

    public VideoEncoder(FileCallback callback) {
        this.callback = callback;
    }


    public void start(int _width, int _height, File _outputFile) {
        // Scale so the short side becomes 720; the long side is floored and made even.
        int shortNum = Math.min(_width, _height);
        float longNum = Math.max(_width, _height);
        // Example: 1000 by 1499 gives 720 / 1000 * 1499 = 1079.28, floored to 1079, bumped to
        // 1080, so the output is 720 wide and 1080 high.
        float newLong = (float) 720 / shortNum * longNum;

        int longOut = (int) Math.floor(newLong);
        // Both sides end up even, so 4:2:0 chroma covers whole 2 by 2 blocks.
        if(longOut % 2 != 0) { longOut++; }

        outputWidth = (_width < _height) ?
                720 :
                longOut;
        outputHeight = (_width < _height) ?
                longOut :
                720;

        outputFile = _outputFile;

        String path;
        // Each failure before the muxer exists returns with codec or muxer null, so queueFrame,
        // stop and abort then refuse to act.
        try {
            path = _outputFile.getCanonicalPath();
        } catch (IOException e) {
            Log.e("a", "Unable to get path for " + _outputFile);
            logBreadcrumb("Unable to get path for " + _outputFile);
            return;
        }

        String mimeType = MediaFormat.MIMETYPE_VIDEO_AVC;
        MediaCodecInfo codecInfo = null;

        // Takes the first encoder in the platform list that names video/avc, matched ignoring
        // case; decoders are skipped.
        int numCodecs = MediaCodecList.getCodecCount();
        for(int i=0; i<numCodecs; i++) {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
            if(!info.isEncoder()) {
                continue;
            }

            String[] types = info.getSupportedTypes();
            boolean found = false;
            for(int j=0; j<types.length; j++) {
                if(types[j].equalsIgnoreCase(mimeType)) {
                    found = true;
                    break;
                }
            }
            if(!found) {
                continue;
            }
            codecInfo = info;
            break;
        }

        if(codecInfo == null) {
            final String msg = "Unable to find an appropriate codec for " + mimeType;
            Log.e("a", msg);
            logBreadcrumb(msg);
            return;
        }

        Log.d("a", "found codec: " + codecInfo.getName());
        logBreadcrumb("found codec: " + codecInfo.getName());

        try {
            codec = MediaCodec.createByCodecName(codecInfo.getName());
        } catch(IOException e) {
            Log.e("a", "Unable to create MediaCodec " + e.getMessage());
            logBreadcrumb("Unable to create MediaCodec " + e.getMessage());
            return;
        }

        int frameRate = 30; //30 fps
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, outputWidth, outputHeight);
        // 16,000,000 bits per second at 30 fps; an I-frame interval of 1 asks for a key frame
        // about every second, in the semi-planar YUV 4:2:0 layout the loop builds by hand.
        format.setInteger(MediaFormat.KEY_BIT_RATE, 16000000);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);


        // No input surface is given, so frames must be fed as byte buffers through
        // dequeueInputBuffer.
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();

        try {
            muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException e) {
            Log.e("a", "MediaMuxer creation failed. " + e.getMessage());
            logBreadcrumb("MediaMuxer creation failed. " + e.getMessage());
            codec.stop();
            codec.release();
            codec = null;
            return;
        }

        Log.d("a", "Initialization complete. Starting encoder...");
        logBreadcrumb("Initialization complete. Starting encoder...");

        // Runs on one io thread; after setup every codec and muxer call happens here, and callback
        // is invoked from this thread too.
        Action encodeAction = new Action() {
            @Override
            public void run() {
                Log.d("a", "Encoder started");
                logBreadcrumb("Encoder started.");
                while( true ) {
                    // Ending needs both a stop request and an empty queue, so after stop the
                    // queued frames are still encoded first.
                    if(stopRequested && frameQueue.size() == 0) {
                        if(codec != null) {
                            // Unless aborted, the stream is ended and what the codec still holds
                            // is written before it stops.
                            int eosIndex = aborted ? -1 : codec.dequeueInputBuffer(500000);
                            // If no input buffer frees within 500 ms, no end-of-stream marker is
                            // sent and the codec is released without draining.
                            if(eosIndex >= 0) {
                                // The marker carries the next frame's time: after 30 frames, 132 +
                                // 30 * 1000000 / 30 = 1000132 microseconds.
                                codec.queueInputBuffer(eosIndex, 0, 0, 132 + ((long) frameCount * 1000000 / frameRate), MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                                int index;
                                // Drains until a 500 ms wait yields nothing or the end-of-stream
                                // flag comes back; the format can first arrive here, so it is
                                // handled as in the main path.
                                while((index = codec.dequeueOutputBuffer(info, 500000)) != MediaCodec.INFO_TRY_AGAIN_LATER) {
                                    if(index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                                        trackIndex = muxer.addTrack(codec.getOutputFormat());
                                        muxer.start();
                                        muxerStarted = true;
                                    }
                                    else if(index >= 0) {
                                        if(info.size != 0) {
                                            muxer.writeSampleData(trackIndex, codec.getOutputBuffer(index), info);
                                        }
                                        codec.releaseOutputBuffer(index, false);
                                        if((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) break;
                                    }
                                }
                            }
                            codec.stop();
                            codec.release();
                            codec = null;
                            Log.d("a", "RELEASE CODEC");
                        }
                        // The muxer starts when the output format arrives; one stopped
                        // before then throws, so it is only released.
                        if(muxer != null) {
                            if(muxerStarted) muxer.stop();
                            muxer.release();
                            muxer = null;
                            Log.d("a", "RELEASE MUXER");
                        }

                        if(aborted) {
                            // An aborted run leaves no file; a finished one goes to callback on
                            // this io thread, not the main thread.
                            outputFile.delete();
                        }
                        else {
                            callback.onFileReady(outputFile);
                        }
                        return;
                    }

                    Bitmap bitmap = frameQueue.poll();
                    if(bitmap == null) {
                        // Wait until a frame is queued or encoding is stopped
                        CountDownLatch latch;
                        // A new latch is made for each wait and published under lock, so
                        // queueFrame, stop and abort count down the one being awaited. A frame
                        // or stop that came before the new latch is seen by the check below.
                        synchronized(lock) {
                            latch = frameLatch = new CountDownLatch(1);
                        }
                        try {
                            if(frameQueue.isEmpty() && !stopRequested) latch.await();
                        }
                        catch(InterruptedException e) {
                            // Interrupted while waiting; poll the queue again.
                        }
                        bitmap = frameQueue.poll();
                    }

                    // Null here means stop, abort or an interrupt woke the loop with nothing
                    // queued; continuing returns to the stop check.
                    if(bitmap == null) {
                        continue;
                    }

                    int inputWidth = bitmap.getWidth();
                    int inputHeight = bitmap.getHeight();

                    // Pixels are read at the bitmap's own size and nothing scales them, so only
                    // bitmaps of outputWidth by outputHeight match the configured frame.
                    int[] argb = new int[inputWidth * inputHeight];

                    bitmap.getPixels(argb, 0, inputWidth, 0, 0, inputWidth, inputHeight);

                    // A Y plane of width * height bytes, then half as many chroma bytes: 720 by
                    // 1280 gives 921600 + 460800 = 1382400.
                    byte[] ycc = new byte[argb.length * 3 / 2];

                    // go through each pixel and compute new YCC value
                    int yIndex = 0;
                    // Chroma starts right after the Y plane and is written as U, V pairs.
                    int uvPixel = yIndex + argb.length;
                    int index = 0;
                    for (int y = 0; y < inputHeight; y++) {
                        for (int x = 0; x < inputWidth; x++) {
                            // Get the color values using bitmasks
                            int r = (argb[index] >> 16) &0xff;
                            int g = (argb[index] >> 8) &0xff;
                            int b = (argb[index] >> 0) &0xff;

                            // Integer BT.601 limited-range conversion with rounding: white gives Y
                            // 235, U 128, V 128; pure red gives Y 82, U 90, V 240.
                            int y0 = 16 + (( 66 * r + 129 * g + 25 * b + 128) >> 8);
                            int u0 = 128 + (( -38 * r - 74 * g + 112 * b + 128) >> 8);
                            int v0 = 128 + (( 112 * r - 94 * g - 18 * b + 128) >> 8);

                            // Y
                            if (y0 < 0)
                                y0 = 0;
                            if (y0 > 255)
                                y0 = 255;
                            ycc[yIndex++] = (byte)y0;

                            // U and V on even rows at even pixel indices
                            if (y % 2 == 0 && index % 2 == 0) {
                                // index is the running pixel count, so with an even width this
                                // takes the top-left pixel of each 2 by 2 block: width / 2 pairs
                                // on each even row, none on odd rows.
                                if (u0 < 0)
                                    u0 = 0;
                                if (u0 > 255)
                                    u0 = 255;
                                ycc[uvPixel++] = (byte)u0;
                                if (v0 < 0)
                                    v0 = 0;
                                if (v0 > 255)
                                    v0 = 255;
                                ycc[uvPixel++] = (byte)v0;
                            }
                            index++;
                        }
                    }

                    // The encoder owns each queued bitmap and frees it once its pixels are copied,
                    // so a caller must not use a bitmap after queueing it.
                    if(!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }

                    // If no buffer frees within 500 ms the frame is dropped, its bitmap already
                    // recycled, and frameCount stays put so timestamps keep even spacing.
                    int inputBufferIndex = codec.dequeueInputBuffer(500000);
                    // Frame n is stamped 132 + n * 1000000 / 30 microseconds: frame 0 at 132,
                    // frame 1 at 33465.
                    long ptsUsec = 132 + ((long) frameCount * 1000000 / frameRate);
                    if(inputBufferIndex >= 0) {
                        ByteBuffer inputBuffer = codec.getInputBuffer(inputBufferIndex);
                        inputBuffer.clear();
                        inputBuffer.put(ycc);
                        codec.queueInputBuffer(inputBufferIndex, 0, ycc.length, ptsUsec, 0);
                        frameCount++;
                    }

                    MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                    // At most one output buffer is taken per frame fed in; any still held are
                    // drained in the end-of-stream step.
                    int encoderOutputBufferIndex = codec.dequeueOutputBuffer(info, 500000);

                    if(encoderOutputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                        Log.e("a", "No output from encoder available");
                        logBreadcrumb("No output from encoder available.");
                    }
                    else if( encoderOutputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        MediaFormat newFormat = codec.getOutputFormat();
                        // The track must be added and the muxer started before any writeSampleData
                        // call.
                        trackIndex = muxer.addTrack(newFormat);
                        muxer.start();
                        muxerStarted = true;
                    }
                    else if( encoderOutputBufferIndex < 0 ) {
                        Log.e("a", "unexpected result from encoder.dequeueOutputBuffer: " + encoderOutputBufferIndex);
                        logBreadcrumb("unexpected result from encoder.dequeueOutputBuffer: " + encoderOutputBufferIndex);
                    }
                    else if( info.size != 0 ) {
                        ByteBuffer encoderOutputBuffer = codec.getOutputBuffer( encoderOutputBufferIndex );
                        if( encoderOutputBuffer != null ) {
                            encoderOutputBuffer.position(info.offset);
                            encoderOutputBuffer.limit(info.offset + info.size);
                            muxer.writeSampleData(trackIndex, encoderOutputBuffer, info);
                            codec.releaseOutputBuffer(encoderOutputBufferIndex, false);
                        }
                        else {
                            Log.e("a", "encoderOutputBuffer " + encoderOutputBufferIndex + " was null");
                            logBreadcrumb("encoderOutputBuffer " + encoderOutputBufferIndex + " was null.");
                            codec.releaseOutputBuffer(encoderOutputBufferIndex, false);
                        }
                    }
                    else {
                        // An empty buffer is handed back too, or the codec runs out of them.
                        codec.releaseOutputBuffer(encoderOutputBufferIndex, false);
                    }
                }
            }
        };
        // Subscribe the encoding loop on one scheduler and observe it on another
        Completable.fromAction(encodeAction)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

    /**
     * Ends encoding without a file: the loop skips the end-of-stream drain, releases codec and
     * muxer and deletes outputFile.
     */
    public void abort() {
        if(codec == null || muxer == null) {
            Log.d("a", "Failed to abort encoding since it never started");
            logBreadcrumb("Failed to abort encoding since it never started");
            return;
        }

        Log.d("a", "Aborting encoding");

        stopRequested = true;
        aborted = true;
        // Frames still queued go with the old queue and are not recycled by the encoder.
        frameQueue = new ConcurrentLinkedQueue<>();

        // Wakes a loop blocked in await; a loop busy converting a frame sees the stop on its next
        // pass.
        synchronized (lock) {
            if (frameLatch != null && frameLatch.getCount() > 0) {
                frameLatch.countDown();
            }
        }
    }

    public interface FileCallback {
        void onFileReady(File file);
    }

    /**
     * Frames queued but not yet taken by the loop; the one being converted is not counted.
     */
    public int getQueueSize() {
        return frameQueue.size();
    }

    /**
     * Refused unless start succeeded and the loop has not yet released the codec.
     */
    public void queueFrame(Bitmap bitmap) {
        if(codec == null || muxer == null) {
            Log.d("a", "Failed to queue frame. Encoding not started");
            logBreadcrumb("FAiled to queue frame. Encoding not started.");
            return;
        }

        Log.d("a", "Queueing frame");

        frameQueue.add(bitmap);

        synchronized (lock) {
            if (frameLatch != null && frameLatch.getCount() > 0) {
                frameLatch.countDown();
            }
        }
    }

    /**
     * Ends after every queued frame is encoded; the loop then ends the stream and passes the file
     * to callback.
     */
    public void stop() {
        if(codec == null || muxer == null) {
            Log.d("a", "Failed to stop encoding since it never started");
            logBreadcrumb("Failed to stop encoding since it never started");
            return;
        }

        Log.d("a", "Stopping encoding");

        stopRequested = true;

        synchronized (lock) {
            if (frameLatch != null && frameLatch.getCount() > 0) {
                frameLatch.countDown();
            }
        }
    }

    /**
     * Adds an INFO breadcrumb in category Encoder to the current Sentry scope, so these steps
     * appear alongside a later reported error.
     */
    public final void logBreadcrumb(String msg) {
        Sentry.configureScope(new ScopeCallback() {
            @Override
            public void run(Scope scope) {
                Breadcrumb bc = new Breadcrumb();
                bc.setCategory("Encoder");
                bc.setMessage(msg);
                bc.setLevel(SentryLevel.INFO);
                scope.addBreadcrumb(bc);
            }
        });
    }
}

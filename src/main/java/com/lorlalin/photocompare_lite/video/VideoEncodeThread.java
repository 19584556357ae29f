/*
 * Runs one video export off the UI thread: it shows a progress dialog, records a Sentry context,
 * copies the length bar's progress into the exporter's frameRate and calls generate with both
 * paths and the checked resolution button. An Exception from this work is sent to Sentry instead
 * of being thrown, and the controls are then restored on the UI thread.
 */
package com.lorlalin.photocompare_lite.video;

import com.lorlalin.photocompare_lite.VideoPlayerActivity;

import io.sentry.Sentry;

public class VideoEncodeThread extends Thread {
    public final VideoPlayerActivity activity;
    public final String inputPath;
    public final String outputPath;

    public VideoEncodeThread(VideoPlayerActivity activity, String inputPath, String outputPath) {
        super();
        this.activity = activity;
        this.inputPath = inputPath;
        this.outputPath = outputPath;
    }

    @Override
    public void run() {
        // Show progress dialog on the UI thread
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VideoPlayerActivity.showProgressDialog(activity, "Making video. Please wait...");
            }
        });

        String contextHint = "Making video.";
        VideoPlayerActivity.setSentryContext(activity, contextHint);

        try {
            // These views are read from this worker thread, not through runOnUiThread; the checked
            // button's view id is what generate receives.
            int resolutionIndex = activity.radioGroup.getCheckedRadioButtonId();
            activity.exporter.frameRate = activity.videoLengthBar.getProgress();
            activity.exporter.generate(inputPath, outputPath, resolutionIndex);
        } catch (Exception e) {
            Sentry.captureException(e);
        }

        // Restore the controls on the UI thread
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VideoPlayerActivity.restoreControls(activity);
            }
        });
    }
}

/*
 * On any dialog click, runs the click handler of the activity's makePreviewButton, whichever
 * button was pressed.
 */
package com.lorlalin.photocompare_lite.video;

import android.content.DialogInterface;

import com.lorlalin.photocompare_lite.VideoPlayerActivity;

public class TriggerClickListener implements DialogInterface.OnClickListener {
    public final VideoPlayerActivity activity;

    public TriggerClickListener(VideoPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // callOnClick calls the attached listener directly, without the view's usual click
        // actions.
        activity.makePreviewButton.callOnClick();
    }
}

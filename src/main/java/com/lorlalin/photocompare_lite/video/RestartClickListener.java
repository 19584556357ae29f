/*
 * On any dialog click, clears the activity's settingsChanged flag and then runs saveVideoButton's
 * click handler, whichever button was pressed.
 */
package com.lorlalin.photocompare_lite.video;

import android.content.DialogInterface;

import com.lorlalin.photocompare_lite.VideoPlayerActivity;

public class RestartClickListener implements DialogInterface.OnClickListener {
    public final VideoPlayerActivity activity;

    public RestartClickListener(VideoPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.settingsChanged = false;
        activity.saveVideoButton.callOnClick();
    }
}

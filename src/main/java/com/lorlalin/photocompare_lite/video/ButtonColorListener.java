/*
 * Once the dialog is shown, sets the text of its negative and positive buttons to the app's white
 * color from the activity's resources.
 */
package com.lorlalin.photocompare_lite.video;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.lorlalin.photocompare_lite.R;
import com.lorlalin.photocompare_lite.VideoPlayerActivity;

public class ButtonColorListener implements DialogInterface.OnShowListener {
    public final VideoPlayerActivity activity;
    public final AlertDialog dialog;

    public ButtonColorListener(VideoPlayerActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dlgInterface) {
        // This runs in onShow because an AlertDialog's buttons are only created once it is shown.
        this.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(activity.getResources().getColor(R.color.white));
        this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(activity.getResources().getColor(R.color.white));
    }
}

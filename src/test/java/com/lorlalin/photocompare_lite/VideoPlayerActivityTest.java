/*
 * Tests the video screen. On resume it renders a comparison video of the two photos named in its
 * intent extras into the cache, then hands it to a player. The settings panel sets the length and
 * the transition, make preview renders again, and save copies the video to the public Movies
 * folder. Leaving the screen cancels the render and cleans up. The registered AVC encoder passes
 * frames through unchanged, so each test reads raw YUV frames from the file. A pixel's luma then
 * shows which photo covers it. Renders run on a worker thread behind a progress dialog, so the
 * tests poll the main looper until it is gone.
 */
package com.lorlalin.photocompare_lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoPlayerActivityTest {
    /** The photos, 40x30 and 60x42, meet at 50x36; a frame is its Y plane, then U,V at quarter size. */
    static final int WIDTH = 50;
    /**
     * 50 x 36 = 1800 luma bytes plus half as many chroma bytes: 1800 x 3 / 2 = 2700 bytes a frame.
     */
    static final int FRAME = WIDTH * 36 * 3 / 2;
    /** The luma of the before photo (red) and of the after photo (blue). */
    static final int BEFORE = 82;
    /**
     * The two values differ, so one byte tells which photo covers a pixel.
     */
    static final int AFTER = 41;

    /**
     * Written fresh in setUp for each test.
     */
    File before;
    File after;

    @Before
    public void setUp() throws Exception {
        TestSupport.registerAvcEncoder();
        // Different sizes and aspect ratios mean the frame size depends on how the screen combines
        // the two photos.
        before = TestSupport.writePhoto("before.png", 40, 30, Color.RED);
        after = TestSupport.writePhoto("after.png", 60, 42, Color.BLUE);
    }

    ActivityController<VideoPlayerActivity> controller() {
        // The screen reads both photo paths from these extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .putExtra("PATH_IMAGE_A", before.getPath())
                .putExtra("PATH_IMAGE_B", after.getPath());
        return Robolectric.buildActivity(VideoPlayerActivity.class, intent);
    }

    /** Starts the screen with a length of one second and the given transition. */
    VideoPlayerActivity startOneSecond(int transition) throws Exception {
        // Stops short of resume so the length and transition are set before the first render,
        // which begins on resume.
        ActivityController<VideoPlayerActivity> controller = controller().create().start();
        VideoPlayerActivity activity = controller.get();
        // A length of one second gives the 30 frames the tests read.
        activity.videoLengthBar.setProgress(1);
        activity.radioGroup.check(transition);
        controller.resume();
        awaitRender(activity, null);
        return activity;
    }

    /** Waits for the render after the given progress dialog: a new one shows, then goes. */
    static void awaitRender(VideoPlayerActivity activity, AlertDialog previous) throws Exception {
        // First waits for a new progress dialog instance, so an earlier finished render is not
        // mistaken for this one.
        TestSupport.idleUntil(() -> activity.alertDialog != previous && activity.alertDialog != null);
        // Then waits until the dialog is hidden, player.c_4.t.e equals 3 and the worker thread has
        // ended.
        TestSupport.idleUntil(() -> !activity.alertDialog.isShowing() && activity.player.c_4.t.e == 3
                && !activity.worker.isAlive());
    }

    static byte[] video(VideoPlayerActivity activity, int frames) throws Exception {
        // Waits for frames x FRAME bytes and a steady length, then asserts the exact size, so an
        // extra or missing frame fails.
        byte[] bytes = TestSupport.awaitFile(activity.exporter.videoFile, (long) frames * FRAME);
        assertEquals(frames * FRAME, bytes.length);
        return bytes;
    }

    /** The luma at column x of the first row of the given frame. */
    static int luma(byte[] video, int frame, int x) {
        // A frame starts at frame x FRAME and its first WIDTH bytes are its top row; & 0xff reads
        // the byte unsigned. Frame 28, column 49 is byte 75600 + 49.
        return video[frame * FRAME + x] & 0xff;
    }

    /** Clicks a dialog button; the dialog hands the click to its listener through the main looper. */
    static void click(AlertDialog dialog, int button) {
        // Idling after the click lets the posted listener call run before the test checks its
        // effect.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void openingTheScreenRendersTheVideoAndPreparesThePlayer() throws Exception {
        // setup takes the screen to resumed, which starts the first render with the default
        // settings.
        VideoPlayerActivity activity = controller().setup().get();
        TestSupport.idleUntil(() -> activity.alertDialog != null);
        assertTrue(activity.alertDialog.isShowing());
        assertFalse(activity.makePreviewButton.isEnabled());
        assertFalse(activity.saveVideoButton.isEnabled());
        // Both buttons are disabled and the player view is hidden while the render runs.
        assertEquals(View.GONE, activity.playerView.getVisibility());

        awaitRender(activity, null);
        File file = activity.exporter.videoFile;
        // The rendered video goes into a vids folder in the cache directory.
        assertEquals(new File(activity.getCacheDir(), "vids"), file.getParentFile());
        // The default 5 s at 30 frames a second gives 150 frames: the first shows the before
        // photo, the last, number 149, the after photo.
        byte[] video = video(activity, 5 * 30);
        assertEquals(BEFORE, luma(video, 0, 0));
        assertEquals(AFTER, luma(video, 149, 0));
        assertTrue(activity.makePreviewButton.isEnabled());
        assertTrue(activity.saveVideoButton.isEnabled());
        assertEquals(View.VISIBLE, activity.playerView.getVisibility());
        assertSame(activity.player, activity.playerView.player);
        // The player is given the rendered file's Uri.
        assertEquals(Uri.fromFile(file), ((c.d.b.a.h1.s) activity.player.D).uri);
        assertEquals(0L, activity.player.c_4.t.c_4);
    }

    @Test
    public void eachTransitionWipesItsWay() throws Exception {
        // Left to right: by frame 28 the after photo fills the left edge while the right edge
        // still shows the before photo; right to left is the mirror image.
        byte[] video = video(startOneSecond(R.id.radio_left_right), 30);
        assertEquals(BEFORE, luma(video, 0, 0));
        assertEquals(BEFORE, luma(video, 0, WIDTH - 1));
        assertEquals(AFTER, luma(video, 28, 0));
        assertEquals(BEFORE, luma(video, 28, WIDTH - 1));

        video = video(startOneSecond(R.id.radio_right_left), 30);
        assertEquals(BEFORE, luma(video, 0, 0));
        assertEquals(BEFORE, luma(video, 0, WIDTH - 1));
        assertEquals(BEFORE, luma(video, 28, 0));
        assertEquals(AFTER, luma(video, 28, WIDTH - 1));

        // Three phases of 10 frames: out to 0.75 of the width, back to 0.25, out again.
        video = video(startOneSecond(R.id.radio_back_forth), 30);
        // Frame 10, the start of the second phase, has its edge between columns 36 and 37, near
        // 0.75 x 50 = 37.5; by frame 20, the start of the third, column 13 is back to before, near
        // 0.25 x 50 = 12.5.
        assertEquals(BEFORE, luma(video, 0, 0));
        assertEquals(AFTER, luma(video, 9, 32));
        assertEquals(BEFORE, luma(video, 9, 33));
        assertEquals(AFTER, luma(video, 10, 36));
        assertEquals(BEFORE, luma(video, 10, 37));
        assertEquals(AFTER, luma(video, 19, 13));
        assertEquals(BEFORE, luma(video, 20, 13));
        assertEquals(AFTER, luma(video, 28, 41));
        assertEquals(BEFORE, luma(video, 28, 42));
    }

    @Test
    public void theSettingsPanelSeekBarAndRadioGroup() {
        // Only create and start, so no render begins and settings can change freely.
        VideoPlayerActivity activity = controller().create().start().get();
        View settings = activity.findViewById(R.id.view_settings);
        assertEquals(View.GONE, settings.getVisibility());
        assertEquals(5, activity.videoLength);
        assertEquals("Video length: 5 s", activity.videoLengthText.getText().toString());

        activity.settingsToggle.performClick();
        assertEquals(View.VISIBLE, settings.getVisibility());
        assertSame(activity.getDrawable(android.R.drawable.arrow_up_float).getConstantState(),
                activity.toggleIcon.getDrawable().getConstantState());
        activity.settingsToggle.performClick();
        assertEquals(View.GONE, settings.getVisibility());
        assertSame(activity.getDrawable(android.R.drawable.arrow_down_float).getConstantState(),
                activity.toggleIcon.getDrawable().getConstantState());

        assertFalse(activity.settingsChanged);
        activity.videoLengthBar.setProgress(3);
        // Moving the bar marks the settings changed and updates the label at once, but videoLength
        // changes only when tracking stops.
        assertTrue(activity.settingsChanged);
        assertEquals("Video length: 3 s", activity.videoLengthText.getText().toString());
        assertEquals(5, activity.videoLength);
        activity.seekBarListener.onStopTrackingTouch(activity.videoLengthBar);
        assertEquals(3, activity.videoLength);

        // Progress 0 is raised to 1, so the length is never below one second.
        activity.videoLengthBar.setProgress(0);
        assertEquals(1, activity.videoLengthBar.getProgress());
        assertEquals("Video length: 1 s", activity.videoLengthText.getText().toString());

        // Cleared by hand so the radio change alone is shown to set the flag.
        activity.settingsChanged = false;
        activity.radioGroup.check(R.id.radio_back_forth);
        assertTrue(activity.settingsChanged);
    }

    @Test
    public void makePreviewRendersAgainWithTheCurrentSettings() throws Exception {
        VideoPlayerActivity activity = startOneSecond(R.id.radio_left_right);
        activity.radioGroup.check(R.id.radio_right_left);
        assertTrue(activity.settingsChanged);

        AlertDialog first = activity.alertDialog;
        activity.makePreviewButton.performClick();
        // makePreview clears the flag at once, before the render finishes.
        assertFalse(activity.settingsChanged);
        awaitRender(activity, first);
        byte[] video = video(activity, 30);
        // The after photo fills the right edge at frame 28, so the new right-to-left setting was
        // used.
        assertEquals(BEFORE, luma(video, 28, 0));
        assertEquals(AFTER, luma(video, 28, WIDTH - 1));
    }

    /** Clicks save and waits for the DONE! dialog. */
    static AlertDialog saveAndAwaitDone(VideoPlayerActivity activity) throws Exception {
        // Cleared so the wait below sees only the file from this save.
        activity.exporter.savedFile = null;
        activity.saveVideoButton.performClick();
        return awaitDone(activity);
    }

    static AlertDialog awaitDone(VideoPlayerActivity activity) throws Exception {
        // Waits for a saved file and for a showing dialog other than the progress dialog.
        TestSupport.idleUntil(() -> activity.exporter.savedFile != null
                && latestDialog() != activity.alertDialog && latestDialog().isShowing());
        AlertDialog done = latestDialog();
        // The title view id comes from AppCompat's alert dialog layout.
        assertEquals("DONE!", ((TextView) done.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertFalse(activity.alertDialog.isShowing());
        assertTrue(activity.saveVideoButton.isEnabled());
        return done;
    }

    @Test
    public void saveCopiesTheVideoToMoviesAndAsksForANewOne() throws Exception {
        VideoPlayerActivity activity = controller().setup().get();
        awaitRender(activity, null);
        byte[] video = video(activity, 5 * 30);

        // A copy that cannot be written shows no success.
        File blocker = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "PhotoCompare");
        blocker.getParentFile().mkdirs();
        blocker.createNewFile();
        activity.saveVideoButton.performClick();
        // The failed save still passes through a new progress dialog; once it is gone no file is
        // recorded and no other dialog has shown.
        awaitRender(activity, activity.alertDialog);
        assertNull(activity.exporter.savedFile);
        assertSame(activity.alertDialog, latestDialog());
        blocker.delete();

        AlertDialog done = saveAndAwaitDone(activity);
        File saved = activity.exporter.savedFile;
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),
                "PhotoCompare"), saved.getParentFile());
        // Named PC_, then the date and time to the second, then .mp4.
        assertTrue(saved.getName().matches("PC_\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.mp4"));
        // The saved file is a byte-for-byte copy of the rendered video.
        assertTrue(Arrays.equals(video, Files.readAllBytes(saved.toPath())));
        // A media scanner broadcast is sent for the saved file's Uri.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(
                i -> "android.intent.action.MEDIA_SCANNER_SCAN_FILE".equals(i.getAction())
                        && Uri.fromFile(saved).equals(i.getData())));

        // The negative button only closes the dialog and keeps the screen.
        click(done, DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        click(done, DialogInterface.BUTTON_POSITIVE);
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The positive button opens the main screen in a fresh task that replaces the old one.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());
    }

    @Test
    public void saveAfterAChangeAsksToApplyIt() throws Exception {
        VideoPlayerActivity activity = startOneSecond(R.id.radio_left_right);

        activity.radioGroup.check(R.id.radio_right_left);
        // With the settings changed, save first asks whether to apply them.
        activity.saveVideoButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog ask = latestDialog();
        assertTrue(ask.isShowing());
        assertEquals(activity.getString(R.string.dialog_apply_changes),
                ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        // Both buttons' text is white.
        assertEquals(Color.WHITE, ask.getButton(DialogInterface.BUTTON_POSITIVE).getCurrentTextColor());
        assertEquals(Color.WHITE, ask.getButton(DialogInterface.BUTTON_NEGATIVE).getCurrentTextColor());
        // Nothing is saved while the question is open.
        assertNull(activity.exporter.savedFile);

        // No saves the video as it is.
        click(ask, DialogInterface.BUTTON_NEGATIVE);
        // Answering no also clears settingsChanged.
        awaitDone(activity);
        assertFalse(activity.settingsChanged);

        // Yes renders it again with the change.
        activity.radioGroup.check(R.id.radio_left_right);
        activity.saveVideoButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The current progress dialog is kept so awaitRender waits for the next one.
        AlertDialog progress = activity.alertDialog;
        // Yes clears the flag at once and starts a new render.
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(activity.settingsChanged);
        awaitRender(activity, progress);
        byte[] video = video(activity, 30);
        // The after photo fills the left edge at frame 28, from the left-to-right transition
        // picked before saving.
        assertEquals(AFTER, luma(video, 28, 0));
        assertEquals(BEFORE, luma(video, 28, WIDTH - 1));
    }

    @Test
    public void leavingTheScreenCancelsDeletesAndReleases() throws Exception {
        ActivityController<VideoPlayerActivity> controller = controller().create().start();
        controller.get().videoLengthBar.setProgress(1);
        VideoPlayerActivity activity = controller.resume().get();
        // Kept to show that make preview reuses the same worker thread instead of starting
        // another.
        Thread worker = activity.worker;
        activity.makePreviewButton.performClick();
        assertSame(worker, activity.worker);
        awaitRender(activity, null);
        File file = activity.exporter.videoFile;
        assertTrue(file.exists());

        // Back on screen, the rendered file plays in a new player and the old one is released.
        app.player.w0 first = activity.player;
        // Pausing and resuming releases the first player.
        controller.pause().resume();
        assertTrue(first.released);

        controller.pause().stop().destroy();
        // Destroying the screen cancels the exporter, deletes the rendered file, interrupts the
        // worker and releases the current player.
        assertTrue(activity.exporter.cancelled);
        assertFalse(file.exists());
        assertTrue(activity.worker.isInterrupted());
        assertTrue(activity.player.released);
    }
}

/*
 * Robolectric tests of the main screen. The screen starts from the launcher intent. The before and
 * after photos are picked through the gallery picker with request codes 3 and 4, and read and
 * write permissions are asked for with codes 100 and 101. The make-video button shows an ad, then
 * opens VideoPlayerActivity with both photo paths. The helpers grant permissions on the
 * application shadow and answer the picker by feeding a result back into the activity. The whole
 * flow therefore runs on the main looper, which the tests idle where work is posted.
 */
package com.lorlalin.photocompare_lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    /**
     * Builds the activity from the intent the launcher would use, then takes it through its
     * lifecycle up to resumed.
     */
    static MainActivity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.lorlalin.photocompare_lite");
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    static void grant(String... permissions) {
        // Grants on the application shadow, so later permission checks by any activity of the app
        // see the grant.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** Answers the picker that the tap opened, and checks that it was the one for requestCode. */
    static void answerPicker(MainActivity activity, int requestCode, int resultCode, Uri picked) {
        // Takes the next activity started for result, which must be an ACTION_PICK on the external
        // images media store with the expected request code; receiveResult then delivers the
        // answer to onActivityResult.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        assertEquals(Intent.ACTION_PICK, started.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, started.intent.getData());
        // When picked is null the result intent has no data, as with a cancelled pick.
        shadowOf(activity).receiveResult(started.intent, resultCode, new Intent().setData(picked));
    }

    /**
     * Both photos are 40x30 PNGs; clearing started activities afterwards leaves later checks to
     * see only what the next tap starts.
     */
    static MainActivity launchWithBothPhotos() throws Exception {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity activity = launch();
        activity.uploadBeforeButton.performClick();
        answerPicker(activity, 3, Activity.RESULT_OK, Uri.fromFile(TestSupport.writePhoto("before.png", 40, 30, Color.RED)));
        activity.uploadAfterButton.performClick();
        answerPicker(activity, 4, Activity.RESULT_OK, Uri.fromFile(TestSupport.writePhoto("after.png", 40, 30, Color.BLUE)));
        shadowOf(activity).clearNextStartedActivities();
        return activity;
    }

    @Test
    public void startsFromTheLauncherWithTheToolbarAsActionBar() {
        MainActivity activity = launch();

        assertSame(activity.toolbar, activity.findViewById(R.id.toolbar));
        // The title bit is cleared in the display options, so the action bar shows no title.
        assertEquals(0, activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_TITLE);
        Button makeVideo = activity.findViewById(R.id.btn_make_video);
        // Make video starts disabled and faded to 0.4 alpha until both photos are set.
        assertFalse(makeVideo.isEnabled());
        assertEquals(0.4f, makeVideo.getAlpha(), 0.001f);
    }

    @Test
    public void pickingBothPhotosShowsThemAndEnablesMakeVideo() throws Exception {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity activity = launch();
        ImageView before = activity.findViewById(R.id.iv_before);
        ImageView after = activity.findViewById(R.id.iv_after);

        activity.uploadBeforeButton.performClick();
        answerPicker(activity, 3, Activity.RESULT_OK, Uri.fromFile(TestSupport.writePhoto("before.png", 40, 30, Color.RED)));
        // The picked photo reaches the ImageView asynchronously, so the test polls the looper
        // until a drawable is there; one photo alone does not enable the button.
        TestSupport.idleUntil(() -> before.getDrawable() != null);
        assertFalse(activity.makeVideoButton.isEnabled());

        activity.uploadAfterButton.performClick();
        // A cancelled pick leaves the after photo unset, so the button stays disabled and faded.
        answerPicker(activity, 4, Activity.RESULT_CANCELED, null);
        assertFalse(activity.makeVideoButton.isEnabled());
        assertEquals(0.4f, activity.makeVideoButton.getAlpha(), 0.001f);

        activity.uploadAfterButton.performClick();
        answerPicker(activity, 4, Activity.RESULT_OK, Uri.fromFile(TestSupport.writePhoto("after.png", 40, 30, Color.BLUE)));
        TestSupport.idleUntil(() -> after.getDrawable() != null);
        // Only with both photos picked is the button enabled at full alpha.
        assertTrue(activity.makeVideoButton.isEnabled());
        assertEquals(1f, activity.makeVideoButton.getAlpha(), 0.001f);
    }

    @Test
    public void withoutReadPermissionTheTapAsksAndOnlyAGrantOpensThePicker() {
        // No read permission was granted here, so the tap asks for it with code 100 instead of
        // opening the picker.
        MainActivity activity = launch();
        activity.uploadAfterButton.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        // Robolectric records the permission request as a started activity with this action;
        // taking it here also clears it before the next checks.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        activity.onRequestPermissionsResult(100, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        // A denial shows a toast and opens no picker.
        assertEquals("Permission denied to read your External storage", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        activity.onRequestPermissionsResult(100, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        // A grant opens the picker with code 4, the after button's code, since that tap made the
        // request.
        assertEquals(4, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void makeVideoShowsTheAdThenStartsTheVideoScreenWithBothPaths() throws Exception {
        MainActivity activity = launchWithBothPhotos();
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        activity.makeVideoButton.performClick();
        // Idles the main looper so the work posted around the ad runs and the video screen is
        // started.
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), started.getComponent().getClassName());
        // The extras carry the paths of the picked file Uris under PATH_IMAGE_A and PATH_IMAGE_B.
        assertEquals(activity.beforeUri.getPath(), started.getStringExtra("PATH_IMAGE_A"));
        assertEquals(activity.afterUri.getPath(), started.getStringExtra("PATH_IMAGE_B"));
        assertTrue(started.getStringExtra("PATH_IMAGE_A").endsWith("before.png"));

        // The ad is used up; with none loaded the screen opens at once.
        activity.makeVideoButton.performClick();
        assertNotNull(shadowOf(activity).getNextStartedActivity());

        // A picked photo that the media store no longer holds keeps the Uri's path.
        Uri gone = Uri.parse("content://media/external/images/media/7");
        assertEquals(gone.getPath(), MainActivity.getPathFromUri(activity, gone));
    }

    @Test
    public void withoutWritePermissionMakeVideoAsksAndOnlyAGrantLeadsOn() throws Exception {
        MainActivity activity = launchWithBothPhotos();
        activity.makeVideoButton.performClick();
        // Write permission is not granted, so make video asks for it with code 101.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(101, request.requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
                shadowOf(activity).getNextStartedActivity().getAction());

        activity.onRequestPermissionsResult(101, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        // Idles the main looper so any work the result posted has run before the toast is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Permission denied to write your External Storage", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.onRequestPermissionsResult(101, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        // After a grant the flow goes on to the video screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(VideoPlayerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theAdsMenuItemOpensTheStorePage() {
        MainActivity activity = launch();
        // clickMenuItem returns true when the activity handles the item.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.mi_ads));

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // The view intent is bound to the store app's package and points at a store page for
        // another app.
        assertEquals("com.android.vending", started.getPackage());
        assertEquals("https://play.google.com/store/apps/details?id=com.exampledev.photocompare_pro",
                started.getData().toString());
    }
}

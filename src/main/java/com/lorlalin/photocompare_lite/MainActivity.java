/*
 * Lets the user pick a before and an after image from the device's image collection, previews each
 * with Glide, and hands both file paths to VideoPlayerActivity. An upload tap checks read
 * permission; if it is missing, a request with code 100 goes out and onRequestPermissionsResult
 * resumes the pick. pickImage starts the picker with code 3 or 4, and onActivityResult fills
 * beforeUri or afterUri and enables the video button only when both are set. The video button
 * follows the same pattern with write permission and code 101, ending in makeVideo, which shows
 * interstitialAd when ready.
 */
package com.lorlalin.photocompare_lite;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import c.d.b.a.m1.e;
import c.d.b.b.a.j;
import c.d.b.b.a.o;
import c.d.b.b.a.w.c_2;
import c.d.b.b.e.a.bl2;
import c.d.b.b.e.a.cl2;
import c.d.b.b.e.a.dl2;
import c.d.b.b.e.a.el2;
import c.d.b.b.e.a.i;
import c.d.b.b.e.a.pa;
import c.d.b.b.e.a.qi2;
import c.d.b.b.e.a.s;
import c.d.b.b.e.a.tj2;
import c.d.b.b.e.a.ua;
import c.d.b.b.e.a.xl2;
import c.d.b.b.e.a.xm;
import c.d.b.b.e.a.zk2;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdView;

import io.sentry.Sentry;

public class MainActivity extends AppCompatActivity {


    /**
     * Stays View.NO_ID until an upload button is tapped. It carries the tapped button's id
     * across the permission dialog so the grant handler can open the right picker.
     */
    public int selectedViewId = View.NO_ID;
    /**
     * Content URIs of the picked images. Each stays null until its picker returns RESULT_OK with
     * data, and a later successful pick replaces it.
     */
    public Uri beforeUri;
    public Uri afterUri;

    public AdView adView;
    /**
     * Built in onCreate and passed a new request there and in every onResume. makeVideo shows it
     * when its ready check passes and attaches the listener that opens the video screen.
     */
    public j interstitialAd;
    public Button uploadBeforeButton;
    public Button uploadAfterButton;
    public Button makeVideoButton;
    public Toolbar toolbar;


    /**
     * Shared by both upload buttons. The tapped view's id later decides, in pickImage, which slot
     * the pick fills.
     */
    public View.OnClickListener uploadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            selectedViewId = view.getId();

            // Check if we have read permission
            boolean hasReadPermission = hasPermission(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
            Log.d("MAIN_ACTIVITY", "Has permission to access filesystem: " + hasReadPermission);

            // If the permission is not granted
            if (!hasReadPermission) {

                try {
                    // Code 100 routes the answer to the read branch of onRequestPermissionsResult.
                    // If the user grants it, the pick runs there rather than here.
                    ActivityCompat.requestPermissions(MainActivity.this, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, 100);
                } catch (Exception error) {
                    // A failed request is reported to Sentry and shown as the generic toast, and
                    // no picker opens.
                    Sentry.captureException(error);
                    showError();
                }


                // Otherwise, allowed to read file from filesystem
            } else {
                pickImage(view.getId());
            }
        }
    };

    /**
     * Unlike the upload flow, this saves no view id, because the grant handler for code 101 calls
     * makeVideo directly.
     */
    public View.OnClickListener makeVideoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            boolean hasWritePermission = hasPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (!hasWritePermission) {
                try {
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
                } catch (Exception error) {
                    Sentry.captureException(error);
                    showError();
                }
            } else {
                makeVideo();
            }
        }
    };


    /**
     * Returns true only for PERMISSION_GRANTED. A denied permission and one never asked for both
     * give false, which sends the caller to request it.
     */
    public static boolean hasPermission(MainActivity activity, String permissionType) {
        return (ContextCompat.checkSelfPermission(activity, permissionType)) == PackageManager.PERMISSION_GRANTED;
    }



    /**
     * Reads the DATA column of the first row the query returns. uri.getPath() is used when the
     * resolver returns no cursor, no row or no DATA column.
     */
    public static String getPathFromUri(MainActivity activity, Uri uri) {
        ContentResolver resolver = activity.getContentResolver();
        Cursor cursor = resolver.query(uri, null, null, null, null);
        String path = uri.getPath();
        if (cursor != null) {
            boolean hasRow = cursor.moveToFirst();
            // getColumnIndex gives -1 when the provider has no DATA column, and the check below
            // treats that like an empty cursor.
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            if (hasRow && idx != -1) {
                path = cursor.getString(idx);
            }
            // Closed whether or not a row was read, since the query above opened it.
            cursor.close();
        }

        return path;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // If picked before image
        if (requestCode == 3 && resultCode == RESULT_OK) {
            // Code 3 comes from pickImage for the before button. A cancelled pick skips this
            // branch and leaves the earlier URI in place.
            beforeUri = data.getData();

            if (beforeUri != null) {
                loadImage(beforeUri, R.id.iv_before);
            }

            // Else picked after image
        } else if (requestCode == 4 && resultCode == RESULT_OK) {
            afterUri = data.getData();

            if (afterUri != null) {
                loadImage(afterUri, R.id.iv_after);
            }
        }


        // Runs for every result, cancelled picks included, so the button always reflects both
        // URIs. With only beforeUri set, enabled is false and alpha is 0.4.
        Button makeVideoButton = findViewById(R.id.btn_make_video);
        boolean enabled = beforeUri != null && afterUri != null;
        float alpha = enabled ? 1.0f : 0.4f;

        makeVideoButton.setEnabled(enabled);
        makeVideoButton.setAlpha(alpha);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // An empty listener instance, handed to the initialization steps below and to the posted
        // el2 task.
        c_2 onInitializationCompleteListener = new c_2() {};

        // Initialize the Mobile Ads SDK once
        cl2 settingManager = cl2.c();
        // Locked on settingManager.a and guarded by c_4, which is set inside, so a later onCreate
        // on the same settingManager skips the whole block.
        synchronized (settingManager.a) {
            if (!settingManager.c_4) {
                try {
                    if (pa.b == null) {
                        pa.b = new pa();
                    }
                    pa.b.b(this, null);
                    settingManager.b(this);
                    // Set before the remote calls that follow, so a RemoteException thrown by them
                    // still leaves the block marked as done.
                    settingManager.c_4 = true;
                    settingManager.b.Q1(settingManager.new a_2(onInitializationCompleteListener, null));
                    settingManager.b.a2(new ua());
                    settingManager.b.S();
                    tj2 settingService = settingManager.b;
                    bl2 initTask = new bl2(settingManager, this);
                    settingService.j7(null, new c.d.b.b.c.b_2<>(initTask));
                    // Forwarded only when either field differs from -1. With both at -1 no
                    // configuration call is made.
                    if (settingManager.e_3.a != -1 || settingManager.e_3.b != -1) {
                        o requestConfiguration = settingManager.e_3;
                        try {
                            settingManager.b.Q6(new xl2(requestConfiguration));
                        } catch (RemoteException error) {
                            e.e3("Unable to set request configuration parcel.", error);
                        }
                    }
                    s.a(this);
                    i<Boolean> initFlag = s.v2;
                    // Both conditions must hold: the flag reads false and a() does not end in "0".
                    // Only then is f replaced and el2 posted with the listener.
                    if (!qi2.j.f.a(initFlag).booleanValue() && !settingManager.a().endsWith("0")) {
                        e.A3("Google Mobile Ads SDK initialization functionality unavailable for this session. Ad requests can be made at any time.");
                        settingManager.f = new dl2(settingManager);
                        xm.b.post(new el2(settingManager, onInitializationCompleteListener));
                    }
                } catch (RemoteException error) {
                    e.i3("MobileAdsSettingManager initialization failed", error);
                }
            }
        }

        // Initialize Ad
        adView = findViewById(R.id.adView);
        // Each request comes from a new builder. The same construction is repeated for
        // interstitialAd here and in onResume.
        c.d.b.b.a.e adRequest = new c.d.b.b.a.e.a_2().a();
        adView.a(adRequest);

        interstitialAd = new j(this);
        interstitialAd.c("ca-app-pub-0000000000000000/0000000000");
        interstitialAd.a(new c.d.b.b.a.e.a_2().a());


        // Looked up only after setContentView, since findViewById returns null before the layout
        // is inflated.
        uploadBeforeButton = findViewById(R.id.btn_upload_before);
        uploadAfterButton = findViewById(R.id.btn_upload_after);
        makeVideoButton = findViewById(R.id.btn_make_video);
        toolbar = findViewById(R.id.toolbar);

        // Use the toolbar as the action bar
        // The theme must not supply its own action bar, or this throws.
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar was just called with
        // the toolbar.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Register listeners
        uploadBeforeButton.setOnClickListener(uploadClickListener);
        uploadAfterButton.setOnClickListener(uploadClickListener);
        makeVideoButton.setOnClickListener(makeVideoClickListener);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only codes 100 and 101 are handled. Any other code passes through the switch with no
        // action.
        switch (requestCode) {
            case 100:
                // Permission was granted
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("MAIN_ACTIVITY", "Permission granted!");
                    boolean hasReadPermission = (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) == PackageManager.PERMISSION_GRANTED;
                    Log.d("MAIN_ACTIVITY", "Has permission to read: " + hasReadPermission);
                    // selectedViewId still holds the id from the tap that triggered the request,
                    // so the same slot is filled.
                    pickImage(selectedViewId);

                    // Permission denied
                } else {
                    Toast.makeText(this, "Permission denied to read your External storage", Toast.LENGTH_SHORT).show();
                }
                break;
            case 101:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Called only on a grant. A denial shows a toast and opens no screen.
                    makeVideo();
                } else {
                    Toast.makeText(this, "Permission denied to write your External Storage", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * VideoPlayerActivity is started only from the listener's a() callback: when the ad closes, or
     * at once when no ad has loaded. The listener is attached on every call.
     */
    public final void makeVideo() {
        // Show the interstitial ad if it has loaded
        zk2 adManager = interstitialAd.a;
        boolean isAdReady = false;
        try {
            // When e_3 is null, isAdReady stays false and the video screen opens at once.
            if (adManager.e_3 != null) {
                isAdReady = adManager.e_3.q();
            }
        } catch (RemoteException error) {
            // A remote failure is logged and handled as if no ad were ready.
            e.n3("#007 Could not call remote method.", error);
        }
        if (isAdReady) {
            interstitialAd.e();
        }
        c.d.b.b.a.c_2 adListener = new c.d.b.b.a.c_2() {
            @Override
            public void a() {
                Intent intent = new Intent(getBaseContext(), VideoPlayerActivity.class);
                // Both extras go through getPathFromUri. Each holds a file path when the provider
                // exposes DATA, or the URI's own path otherwise.
                intent.putExtra("PATH_IMAGE_A", getPathFromUri(MainActivity.this, beforeUri));
                intent.putExtra("PATH_IMAGE_B", getPathFromUri(MainActivity.this, afterUri));
                startActivity(intent);
            }
        };
        interstitialAd.b(adListener);
        // An ad that never showed never closes, so the video screen opens at once.
        if (!isAdReady) {
            adListener.a();
        }
    }

    /**
     * Exceptions thrown while finding the view or starting the Glide load are caught here. The
     * user sees the generic toast instead of a crash, and the details go to Sentry.
     */
    public final void loadImage(Uri imgUri, int imgViewId) {
        try {
            // Get ImageView reference
            ImageView imageView = findViewById(imgViewId);

            // Load image
            Glide.with(this).load(imgUri).into(imageView);
        } catch (Exception error) {
            Sentry.captureException(error);
            showError();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        if (item.getItemId() == R.id.mi_ads) {
            // Opens the store page for a fixed package. setPackage limits the intent to the Play
            // Store app, so a browser will not handle it.
            String packageName = "com.exampledev.photocompare_pro";
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            intent.setPackage("com.android.vending");
            startActivity(intent);
            return true;
        }

        // Any other item falls back to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // interstitialAd gets a new request on every resume, including the return from
        // VideoPlayerActivity, on top of the one made in onCreate.
        interstitialAd.a(new c.d.b.b.a.e.a_2().a());
    }

    /**
     * Any id other than btn_upload_before maps to code 4, so a View.NO_ID in selectedViewId would
     * fill the after slot.
     */
    public final void pickImage(int selectedButtonId) {
        int requestCode;

        // If the before button was selected
        if (selectedButtonId == R.id.btn_upload_before) {
            requestCode = 3;

            // Else, the after button was selected
        } else {
            requestCode = 4;
        }

        try {
            // Picks from the shared-storage image collection, where the user's photos are.
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), requestCode);
        } catch (Exception error) {
            Sentry.captureException(error);
            showError();
        }
    }

    /**
     * Shown for the exceptions caught in the click listeners, loadImage and pickImage. The
     * exception details go only to Sentry.
     */
    public final void showError() {
        Toast.makeText(this, "An error has occurred.", Toast.LENGTH_SHORT).show();
    }
}

/*
 * Shows a video built from two image paths passed in the launching intent, lets the user change
 * the length setting and options, rebuild a preview and save the result to the public Movies
 * folder. onCreate reads the paths, wires the listeners, and creates the VideoComposer and a first
 * player with its view hidden. onResume either loads an existing composer output through
 * preparePlayer or starts a VideoEncodeThread to produce one. Seek bar and radio changes set
 * settingsChanged, which makes the save button ask through showApplyChangesDialog instead of
 * saving. Saving copies composer.videoFile on a background thread between showProgressDialog,
 * which disables the buttons, and restoreControls, which rebuilds the player and enables them
 * again; the composer, the worker thread and the alertDialog field are shared across these steps.
 */
package com.lorlalin.photocompare_lite;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.player.c0;
import c.d.b.a.d1.m;
import c.d.b.a.h1.k;
import c.d.b.a.h1.p;
import c.d.b.a.h1.s;
import c.d.b.a.l1.o;
import c.d.b.a.l1.q;
import c.d.b.a.l1.t;
import app.player.m0;
import c.d.b.a.m1.f;
import app.player.w0;
import app.player.x;
import app.player.z;

import com.lorlalin.photocompare_lite.video.BreadcrumbScopeCallback;
import com.lorlalin.photocompare_lite.video.ButtonColorListener;
import com.lorlalin.photocompare_lite.video.RestartClickListener;
import com.lorlalin.photocompare_lite.video.TriggerClickListener;
import com.lorlalin.photocompare_lite.video.VideoEncodeThread;
import app.video.VideoComposer;

import common.util.io.files.FileHelper;

import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import io.sentry.Sentry;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class VideoPlayerActivity extends AppCompatActivity {

    /**
     * Length setting shown by R.string.tv_video_length; read from the seek bar in onCreate and
     * again whenever a touch on the bar ends, and passed to the VideoComposer when onCreate builds
     * it.
     */
    public int videoLength;
    /**
     * Passed with videoLength to the VideoComposer constructor.
     */
    public int frameRate = 30;

    /**
     * Image paths from the intent extras, or "" when a key is missing; each VideoEncodeThread
     * receives both.
     */
    public String pathImageA, pathImageB;

    public PlayerView playerView;
    public w0 player;
    public RelativeLayout settingsToggle, settingsView;
    public ImageView toggleIcon;

    public SeekBar videoLengthBar;
    public TextView videoLengthText;
    public RadioGroup radioGroup;

    public Button makePreviewButton, saveVideoButton;
    public FrameLayout progressHolder;
    /**
     * Holds the progress dialog from showProgressDialog so restoreControls can dismiss it; each
     * call replaces the previous one.
     */
    public AlertDialog alertDialog;

    public VideoComposer exporter;
    /**
     * Set by any seek bar or radio change and cleared only by the preview button, so a save after
     * a change first asks whether to apply it.
     */
    public boolean settingsChanged = false;

    /**
     * Last encode thread started; null until startWorker first succeeds.
     */
    public Thread worker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_videoplayer);

        Intent intent = getIntent();

        // getExtras() must not be null here, so the activity has to be launched with an extras
        // bundle.
        pathImageA = intent.getExtras().getString("PATH_IMAGE_A", "");
        pathImageB = intent.getExtras().getString("PATH_IMAGE_B", "");

        playerView = findViewById(R.id.pv_preview);
        settingsToggle = findViewById(R.id.toggle_settings);
        settingsView = findViewById(R.id.view_settings);
        toggleIcon = findViewById(R.id.iv_toggle);

        videoLengthBar = findViewById(R.id.seek_bar_video_length);
        videoLengthText = findViewById(R.id.tv_video_length);
        radioGroup = findViewById(R.id.radio_group);

        makePreviewButton = findViewById(R.id.btn_make_preview);
        saveVideoButton = findViewById(R.id.btn_save_video);
        progressHolder = findViewById(R.id.progressBarHolder);

        // Starts from the layout's default progress, because the seek bar listener only reacts to
        // later changes.
        videoLength = videoLengthBar.getProgress();

        // View Events:
        settingsToggle.setOnClickListener(toggleSettingsListener);
        // Filled once here, as the seek bar listener updates the label only when the progress
        // changes.
        videoLengthText.setText(getString(R.string.tv_video_length, videoLengthBar.getProgress()));
        videoLengthBar.setOnSeekBarChangeListener(seekBarListener);
        makePreviewButton.setOnClickListener(makePreviewListener);
        saveVideoButton.setOnClickListener(saveVideoListener);
        radioGroup.setOnCheckedChangeListener(radioListener);

        // Image to video Exporter (with defaults)
        exporter = new VideoComposer(videoLength, frameRate, this.getBaseContext().getCacheDir());

        // Media Player:
        z renderersFactory = new z(this);

        c.d.b.a.j1.c_2 trackSelector = new c.d.b.a.j1.c_2(this);

        x loadControl = new x();

        o bandwidthMeter = o.j(this);

        Looper myLooper = Looper.myLooper();
        // onCreate runs on the main thread, so myLooper is normally the main looper; the fallback
        // covers a thread without one.
        Looper looper = myLooper != null ? myLooper : Looper.getMainLooper();
        c.d.b.a.a1.a_2 analyticsCollector = new c.d.b.a.a1.a_2(f.a);
        f clock = f.a;
        // Player builder state check
        c.d.b.a.m1.e.t(true);

        player = new w0(
                this,
                renderersFactory,
                trackSelector,
                loadControl,
                bandwidthMeter,
                analyticsCollector,
                clock,
                looper);
        playerView.setPlayer(player);
        // Stays hidden until preparePlayer has a rendered file to attach.
        playerView.setVisibility(View.GONE);
    }

    /**
     * Must run on the UI thread; the save thread posts it through runOnUiThread. The dialog is
     * cancelable, so back or an outside tap can close it while the save thread keeps working, and
     * the dialog is kept in alertDialog for restoreControls.
     */
    public static void showProgressDialog(VideoPlayerActivity activity, String message) {
        activity.player.d();
        // Disable buttons:
        activity.makePreviewButton.setEnabled(false);
        activity.saveVideoButton.setEnabled(false);
        // Hide the player layout:
        activity.progressHolder.setAlpha(0.6f);

        // Set a progress bar:
        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(30, 30, 30, 30);
        linearLayout.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        linearLayout.setLayoutParams(params);

        int color = activity.getResources().getColor(R.color.colorAccent);
        ProgressBar progressBar = new ProgressBar(activity);
        progressBar.setIndeterminate(true);
        progressBar.setPadding(0, 0, 30, 0);
        progressBar.setLayoutParams(params);
        // MULTIPLY tints the spinner drawable with the accent colour.
        progressBar.getIndeterminateDrawable().setColorFilter(
                color, android.graphics.PorterDuff.Mode.MULTIPLY);

        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params2.gravity = Gravity.CENTER;
        params2.setMargins(0, 0, 0, 10);

        TextView tvText = new TextView(activity);
        tvText.setText(message);
        tvText.setTextColor(activity.getResources().getColor(R.color.white));
        tvText.setTextSize(20);
        tvText.setLayoutParams(params2);

        // In the vertical layout the message sits above the spinner because it is added first.
        linearLayout.addView(tvText);
        linearLayout.addView(progressBar);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(true);
        builder.setView(linearLayout);
        activity.alertDialog = builder.create();
        activity.alertDialog.show();
        // The size is set after show(), once the dialog has its window, so the wrap-content width
        // and height replace the dialog's default size.
        if (activity.alertDialog.getWindow() != null) {
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(activity.alertDialog.getWindow().getAttributes());
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            activity.alertDialog.getWindow().setAttributes(layoutParams);
        }

    }

    /**
     * Sets cancelled so the composer can stop an encode that is in progress, and deletes only the
     * temporary rendered file; the copy in the Movies folder is left in place.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        VideoComposer composer = exporter;
        composer.cancelled = true;
        File videoFile = composer.videoFile;
        if (videoFile != null && videoFile.exists()) {
            composer.videoFile.delete();
        }
        worker.interrupt();
        player.d();
    }

    /**
     * When the user returns after a finished encode, the existing file is played instead of being
     * encoded again; on first start videoFile is null or missing, so encoding begins.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (exporter.videoFile != null && exporter.videoFile.exists()) {
            preparePlayer();
        } else {
            startWorker();
        }
    }

    /**
     * Starts a new thread unless the previous one is still encoding, so one thread at a time uses
     * the composer and onDestroy interrupts the one that runs.
     */
    private void startWorker() {
        // An encode still running is left alone, so at most one thread works on the composer at
        // any time.
        if (worker != null && worker.isAlive()) {
            return;
        }
        try {
            worker = new VideoEncodeThread(this, this.pathImageA, this.pathImageB);
            worker.start();
        }catch (Exception e) {
            // On failure worker keeps its previous value and the error goes to Sentry.
            Sentry.captureException(e);
        }
    }

    /**
     * Builds a new player from the same parts as onCreate, attaches a media source for
     * exporter.videoFile and shows the view. It uses views and the current looper, so it must run
     * on the UI thread; onResume and restoreControls call it.
     */
    public final void preparePlayer() {
        // exporter.videoFile must be non-null here; onResume calls this only after checking that
        // the file exists.
        Uri uri = Uri.fromFile(exporter.videoFile);
        try {
            // Pauses the calling thread half a second before the player is built; an interruption
            // just ends the pause early.
            Thread.sleep(500L);
        } catch (Exception ignored) {
        }

        z renderersFactory = new z(this);

        c.d.b.a.j1.c_2 trackSelector = new c.d.b.a.j1.c_2(this);

        x loadControl = new x();

        o bandwidthMeter = o.j(this);

        Looper myLooper = Looper.myLooper();
        Looper looper = myLooper != null ? myLooper : Looper.getMainLooper();
        f clock = f.a;
        c.d.b.a.a1.a_2 analyticsCollector = new c.d.b.a.a1.a_2(clock);
        // Player builder state check
        c.d.b.a.m1.e.t(true);

        // The player it replaces is released first.
        player.d();
        player = new w0(
                this,
                renderersFactory,
                trackSelector,
                loadControl,
                bandwidthMeter,
                analyticsCollector,
                clock,
                looper);
        playerView.setPlayer(player);

        String applicationName = getApplication().getPackageName();
        // Stays "?" when the package lookup fails, giving a user agent such as "<package>/?
        // (Linux;Android <release>) ExoPlayerLib/2.11.7".
        String appVersion = "?";
        try {
            String packageName = getPackageName();
            PackageInfo packageInfo = getPackageManager().getPackageInfo(packageName, 0);
            appVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        String androidRelease = Build.VERSION.RELEASE;
        String userAgent =
                applicationName + "/" + appVersion + " (Linux;Android "
                        + androidRelease + ") "
                        + "ExoPlayerLib/"
                        + "2.11.7";

        q dataSourceFactory = new q(this, userAgent);

        c.d.b.a.e1.f extractorsFactory = new c.d.b.a.e1.f();

        m<c.d.b.a.d1.o> drmSessionManager = m.a;

        t loadErrorPolicy = new t();

        k mediaSource = new s(
                uri, dataSourceFactory, extractorsFactory,
                drmSessionManager, loadErrorPolicy, null,
                1048576, null);

        // Release the previous media source and prepare the new one:
        player.l();
        // Null when no source has been set on this player, in which case the cleanup is skipped.
        p previousSource = player.D;
        if (previousSource != null) {
            previousSource.f(player.m_2);
            c.d.b.a.a1.a_2 collector = player.m_2;

            ArrayList<c.d.b.a.a1.a_2.a_3> sessions = collector.e_3.a;
            // Loops over a copy so the loop is unaffected if collector.T changes the sessions list
            // while it runs.
            for (c.d.b.a.a1.a_2.a_3 entry : new ArrayList<>(sessions)) {
                collector.T(entry.c, entry.a);
            }
        }

        // The new source is stored on the player before it is connected, so a later call finds it
        // as the previous source.
        player.D = mediaSource;
        mediaSource.g(player.d, player.m_2);
        boolean playWhenReady = player.i0();
        player.o.a();
        player.k(playWhenReady, playWhenReady ? 1 : -1);
        c0 playerCore = player.c_4;

        m0 playbackInfo = playerCore.b(true, true, true, 2);
        playerCore.p = true;
        playerCore.o++;
        playerCore.f.h.a.obtainMessage(0, 1, 1, mediaSource).sendToTarget();
        playerCore.o(playbackInfo, false, 4, 1, false);
        // Made visible only once the source has been handed to the player.
        playerView.setVisibility(View.VISIBLE);
    }

    /**
     * Flips the settings panel between GONE and VISIBLE; any other state, such as INVISIBLE,
     * counts as not GONE and becomes GONE. The arrow points up while the panel is open.
     */
    public View.OnClickListener toggleSettingsListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int state = settingsView.getVisibility() == View.GONE
                    ? View.VISIBLE : View.GONE;
            if (state == View.VISIBLE) {
                toggleIcon.setImageDrawable(getResources().getDrawable(
                        android.R.drawable.arrow_up_float, getTheme()));
            } else {
                toggleIcon.setImageDrawable(getResources().getDrawable(
                        android.R.drawable.arrow_down_float, getTheme()));
            }
            settingsView.setVisibility(state);
        }
    };

    /**
     * Clears settingsChanged before starting, so a later save goes ahead without asking; if an
     * encode is still running, startWorker returns and the click only clears the flag.
     */
    public View.OnClickListener makePreviewListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            settingsChanged = false;
            startWorker();
        }
    };

    /**
     * Records a Sentry breadcrumb, then asks about unapplied changes or saves directly on a
     * background thread.
     */
    public View.OnClickListener saveVideoListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            setSentryContext(VideoPlayerActivity.this, "Saving Video to filesystem.");
            try {
                if (settingsChanged) {
                    showApplyChangesDialog(VideoPlayerActivity.this);
                } else {
                    // File work happens off the UI thread, and every UI change from here goes
                    // through runOnUiThread.
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showProgressDialog(VideoPlayerActivity.this,
                                            "Saving video. Please wait...");
                                }
                            });
                            // Copy the rendered video into the public Movies folder:
                            VideoComposer composer = exporter;
                            File directory = new File(
                                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES)
                                            + File.separator + "PhotoCompare");
                            // The return value is not checked; a folder that already exists is
                            // left as it is.
                            directory.mkdirs();
                            // A 24-hour clock, and no colons, which shared storage may refuse.
                            DateFormat format = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
                            // Produces names of the form PC_yyyy-MM-dd_HH-mm-ss.mp4; for a name
                            // that already exists, createNewFile returns false rather than
                            // throwing.
                            String fileName = "PC_" + format.format(new Date()) + ".mp4";
                            File saveFile = new File(directory.getAbsolutePath(), fileName);
                            // When the copy fails, the controls come back and savedFile, the
                            // scan and the done dialog are skipped.
                            try {
                                // Waits 1.5 seconds before copying; an interruption lands in the
                                // catch below and restores the controls.
                                Thread.sleep(1500L);
                                saveFile.createNewFile();
                                FileHelper.copy(composer.videoFile, saveFile);
                            } catch (IOException | InterruptedException error) {
                                Sentry.captureException(error);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        restoreControls(VideoPlayerActivity.this);
                                    }
                                });
                                return;
                            }
                            // Set only after a successful copy; the scan intent below reads it.
                            composer.savedFile = saveFile;

                            // Let the media scanner pick up the new file:
                            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            scanIntent.setData(Uri.fromFile(exporter.savedFile));
                            // Asks the media scanner to index the new file so gallery apps can
                            // list it.
                            sendBroadcast(scanIntent);
                            // onVideoSaved posts its own work to the UI thread, so it can be
                            // called from this background thread.
                            onVideoSaved();
                        }
                    };
                    thread.start();
                }
            }catch (Exception e) {
                // Covers only building and starting the thread on the UI thread; exceptions inside
                // run() are not caught here.
                Sentry.captureException(e);
            }
        }
    };

    /**
     * Restores the controls first, which rebuilds the player and closes the progress dialog, then
     * asks whether to make another video. Yes opens MainActivity in a new task and No leaves this
     * screen as it is.
     */
    private void onVideoSaved() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                restoreControls(VideoPlayerActivity.this);
                AlertDialog.Builder builder = new MaterialAlertDialogBuilder(
                        VideoPlayerActivity.this,
                        R.style.Body_ThemeOverlay_MaterialComponents_MaterialAlertDialog);
                builder.setTitle("DONE!");
                builder.setMessage("Create a new video?");
                // No:
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //do nothing
                    }
                });
                // Yes:
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent mainIntent = new Intent(
                                VideoPlayerActivity.this.getBaseContext(), MainActivity.class);
                        // CLEAR_TASK with NEW_TASK clears the task's back stack, so Back does not
                        // return to this screen.
                        mainIntent.setFlags(
                                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        VideoPlayerActivity.this.startActivity(mainIntent);
                    }
                });
                builder.create().show();
            }
        });
    }

    /**
     * The Yes and No buttons are handled by TriggerClickListener and RestartClickListener on this
     * activity. Colours are set in the show listener because the dialog's buttons exist only once
     * it is shown.
     */
    public static void showApplyChangesDialog(VideoPlayerActivity activity) {
        setSentryContext(activity, "Asking user to apply changes.");
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(R.string.dialog_apply_changes);
        builder.setPositiveButton(R.string.YES, new TriggerClickListener(activity));
        builder.setNegativeButton(R.string.NO, new RestartClickListener(activity));
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new ButtonColorListener(activity, dialog));
        dialog.show();
    }

    /**
     * Hands the message to Sentry's scope through BreadcrumbScopeCallback, so later error reports
     * carry it as context.
     */
    public static void setSentryContext(VideoPlayerActivity activity, String message) {
        // Set Sentry Context:
        Sentry.configureScope(new BreadcrumbScopeCallback(activity, message));
    }

    /**
     * Keeps the length at least 1: dragging to 0 calls setProgress(1), which triggers this
     * listener again with progress 1, and the label shows 1. lastProgress holds the value the
     * label shows.
     */
    public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        public int lastProgress = 0;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            settingsChanged = true;
            if (progress == 0) {
                this.lastProgress = 1;
                videoLengthBar.setProgress(1);
            } else {
                this.lastProgress = progress;
            }
            videoLengthText.setText(
                    getString(R.string.tv_video_length, this.lastProgress));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {}

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // videoLength changes only when a touch ends, so progress changes without a touch
            // update the label but not videoLength.
            videoLength = videoLengthBar.getProgress();
            videoLengthText.setText(
                    getString(R.string.tv_video_length, videoLengthBar.getProgress()));
        }
    };

    /**
     * Any option change only marks the settings as changed; checkedId is not read.
     */
    public RadioGroup.OnCheckedChangeListener radioListener
            = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
            settingsChanged = true;
        }
    };

    /**
     * Must run on the UI thread after showProgressDialog, because it dismisses the dialog stored
     * in alertDialog, and preparePlayer needs exporter.videoFile to be non-null.
     */
    public static void restoreControls(VideoPlayerActivity activity) {
        // Restore Media Preview:
        activity.preparePlayer();

        // Restore UI:
        AlertDialog dialog = activity.alertDialog;
        // Detach the progress view from the dialog:
        dialog.setView(null);
        dialog.dismiss();
        // Undoes the 0.6 dimming from showProgressDialog before the buttons are enabled again.
        activity.progressHolder.setAlpha(1f);
        activity.makePreviewButton.setEnabled(true);
        activity.saveVideoButton.setEnabled(true);
    }
}

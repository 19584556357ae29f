package com.lorlalin.photocompare_lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.widget.Button;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsFromTheLauncherWithTheToolbarAsActionBar() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.lorlalin.photocompare_lite");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();

        assertSame(activity.toolbar, activity.findViewById(R.id.toolbar));
        assertFalse((activity.getSupportActionBar().getDisplayOptions()
                & androidx.appcompat.app.ActionBar.DISPLAY_SHOW_TITLE) != 0);
        Button makeVideo = activity.findViewById(R.id.btn_make_video);
        assertFalse(makeVideo.isEnabled());
        assertEquals(0.4f, makeVideo.getAlpha(), 0.001f);
    }
}

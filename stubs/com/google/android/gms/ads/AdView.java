package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import c.d.b.b.a.e;

/* Stand-in for the mobile ads service (not served on Maven Central): the banner view; it shows no ad. */
public class AdView extends View {
    public e request;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void a(e request) {
        this.request = request;
    }
}

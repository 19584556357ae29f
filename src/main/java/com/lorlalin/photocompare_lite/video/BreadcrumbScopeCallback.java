/*
 * Adds one INFO-level breadcrumb in category INFO, carrying message, to the Sentry scope it is run
 * with; the activity is stored but run never reads it.
 */
package com.lorlalin.photocompare_lite.video;

import com.lorlalin.photocompare_lite.VideoPlayerActivity;

import io.sentry.Breadcrumb;
import io.sentry.Scope;
import io.sentry.ScopeCallback;
import io.sentry.SentryLevel;

public class BreadcrumbScopeCallback implements ScopeCallback {
    public final VideoPlayerActivity activity;
    public final String message;

    public BreadcrumbScopeCallback(VideoPlayerActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run(Scope scope) {
        Breadcrumb bc = new Breadcrumb();
        bc.setCategory("INFO");
        bc.setMessage(message);
        bc.setLevel(SentryLevel.INFO);
        scope.addBreadcrumb(bc);
    }
}

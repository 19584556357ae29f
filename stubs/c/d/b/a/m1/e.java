package c.d.b.a.m1;

import android.util.Log;

/* Stand-in for the media player library (not served on Maven Central): its log and check helpers, shared with the ad stand-ins. */
public final class e {
    private static final String TAG = "Player";

    public static void t(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }

    public static void l(String message) {
        Log.d(TAG, message);
    }

    public static void s3(String message) {
        Log.d(TAG, message);
    }

    public static void A3(String message) {
        Log.i(TAG, message);
    }

    public static void n3(String message, Throwable error) {
        Log.w(TAG, message, error);
    }

    public static void e3(String message, Throwable error) {
        Log.e(TAG, message, error);
    }

    public static void i3(String message, Throwable error) {
        Log.e(TAG, message, error);
    }
}

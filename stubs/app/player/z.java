package app.player;

import android.content.Context;

/* Stand-in for the media player library (not served on Maven Central): the renderers factory; this stand-in renders nothing. */
public class z {
    public z(Context context) {
    }
}

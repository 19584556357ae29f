package c.d.b.a.j1;

import android.content.Context;

/* Stand-in for the media player library (not served on Maven Central): the track selector; this stand-in has one track to play. */
public class c_2 {
    public c_2(Context context) {
    }
}

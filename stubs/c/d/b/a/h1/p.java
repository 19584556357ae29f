package c.d.b.a.h1;

import c.d.b.a.a1.a_2;

/* Stand-in for the media player library (not served on Maven Central): a media source that a player prepares. */
public interface p {
    /** Stops reporting to the given collector. */
    void f(a_2 collector);
}

package app.player;

/* Stand-in for the media player library (not served on Maven Central): playback parameters. */
public class n0 {
    public final float a;

    public n0(float speed) {
        this.a = speed;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof n0 && ((n0) other).a == a;
    }

    @Override
    public int hashCode() {
        return Float.floatToIntBits(a);
    }
}

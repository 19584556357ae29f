package c.d.b.a.d1;

/* Stand-in for the media player library (not served on Maven Central): the media crypto type. */
public interface o {
}

package c.d.b.a.e1;

/* Stand-in for the media player library (not served on Maven Central): the extractors factory. */
public class f {
}

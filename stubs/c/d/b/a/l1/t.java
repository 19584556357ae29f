package c.d.b.a.l1;

/* Stand-in for the media player library (not served on Maven Central): the load error policy. */
public class t {
}

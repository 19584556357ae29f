package c.d.b.a.m1;

/* Stand-in for the media player library (not served on Maven Central): the clock. */
public class f {
    public static final f a = new f();
}

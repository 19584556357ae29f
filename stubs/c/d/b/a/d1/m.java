package c.d.b.a.d1;

/* Stand-in for the media player library (not served on Maven Central): the DRM session manager; a is the one for clear content. */
public class m<T extends o> {
    public static final m<o> a = new m<>();
}

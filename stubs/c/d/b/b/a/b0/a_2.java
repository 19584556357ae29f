package c.d.b.b.a.b0;

/* Stand-in for the mobile ads service (not served on Maven Central): the callback for a change of the ad's metadata. */
public abstract class a_2 {
    public abstract void c();
}

package c.d.b.b.a;

/* Stand-in for the mobile ads service (not served on Maven Central): an ad listener; a() is called when the ad is closed. */
public abstract class c_2 {
    public void a() {
    }
}

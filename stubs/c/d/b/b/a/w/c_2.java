package c.d.b.b.a.w;

/* Stand-in for the mobile ads service (not served on Maven Central): the listener told when the ads SDK has initialized. */
public interface c_2 {
}

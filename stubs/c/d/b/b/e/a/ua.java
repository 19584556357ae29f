package c.d.b.b.e.a;

/* Stand-in for the mobile ads service (not served on Maven Central): the mediation adapter creator. */
public class ua {
}

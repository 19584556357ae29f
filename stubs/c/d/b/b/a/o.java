package c.d.b.b.a;

/* Stand-in for the mobile ads service (not served on Maven Central): the request configuration; -1 leaves a field unset. */
public class o {
    public int a = -1;
    public int b = -1;
}

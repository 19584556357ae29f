package c.d.b.b.c;

/* Stand-in for the mobile ads service (not served on Maven Central): a wrapper that hands an object across the service boundary. */
public class b_2<T> {
    public final T a;

    public b_2(T object) {
        this.a = object;
    }
}

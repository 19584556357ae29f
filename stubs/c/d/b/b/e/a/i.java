package c.d.b.b.e.a;

/* Stand-in for the mobile ads service (not served on Maven Central): a flag with its default value. */
public class i<T> {
    public final T a;

    public i(T defaultValue) {
        this.a = defaultValue;
    }
}

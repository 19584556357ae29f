package c.d.b.b.a;

/* Stand-in for the mobile ads service (not served on Maven Central): an ad request and its builder. */
public class e {

    public static class a_2 {
        public e a() {
            return new e();
        }
    }
}

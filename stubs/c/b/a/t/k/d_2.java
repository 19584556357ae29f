package c.b.a.t.k;

/**
 * Stand-in for the pool state that a pooled object reports (its setter in the served image
 * library is package-private): b_2's flag a is true while the object sits in a pool.
 */
public abstract class d_2 {

    public static final class b_2 extends d_2 {
        public volatile boolean a;
    }
}

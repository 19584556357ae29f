package c.d.b.a.a1;

import c.d.b.a.m1.f;

import java.util.ArrayList;

/* Stand-in for the media player library (not served on Maven Central): the analytics collector, which tracks the media periods of the prepared source. */
public class a_2 {
    public final f clock;
    public final Periods e_3 = new Periods();

    public a_2(f clock) {
        this.clock = clock;
    }

    /** Forgets the released period periodId of window windowIndex. */
    public void T(int windowIndex, Object periodId) {
        for (a_3 entry : new ArrayList<>(e_3.a)) {
            if (entry.c == windowIndex && entry.a == periodId) {
                e_3.a.remove(entry);
            }
        }
    }

    public static final class Periods {
        public final ArrayList<a_3> a = new ArrayList<>();
    }

    public static final class a_3 {
        public final int c;
        public final Object a;

        public a_3(int windowIndex, Object periodId) {
            this.c = windowIndex;
            this.a = periodId;
        }
    }
}

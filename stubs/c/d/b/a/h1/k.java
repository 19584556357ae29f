package c.d.b.a.h1;

import android.os.Handler;

import c.d.b.a.a1.a_2;

/* Stand-in for the media player library (not served on Maven Central): the base of media sources, which report their period to a collector. */
public abstract class k implements p {
    public a_2 collector;

    /** Reports this source's period to the collector. */
    public void g(Handler handler, a_2 collector) {
        this.collector = collector;
        collector.e_3.a.add(new a_2.a_3(0, this));
    }

    @Override
    public void f(a_2 collector) {
        if (this.collector == collector) {
            this.collector = null;
        }
    }
}

package app.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import c.d.b.a.a1.a_2;
import c.d.b.a.h1.p;
import c.d.b.a.j1.c_2;
import c.d.b.a.m1.f;

/* Stand-in for the media player library (not served on Maven Central): the player that the activity builds
 * around the core c_4. D is the prepared source and m_2 the analytics collector. */
public class w0 {
    public final c0 c_4;
    public final Handler d;
    public final a_2 m_2;
    public final AudioFocus o = new AudioFocus();
    public p D;
    public boolean playWhenReady;
    public boolean released;

    public w0(Context context, z renderersFactory, c_2 trackSelector, x loadControl,
              c.d.b.a.l1.o bandwidthMeter, a_2 analyticsCollector, f clock, Looper looper) {
        this.m_2 = analyticsCollector;
        this.d = new Handler(looper);
        this.c_4 = new c0(looper);
    }

    /** Releases the player: pending work on both of its sides is dropped. */
    public void d() {
        released = true;
        c_4.f.h.a.removeCallbacksAndMessages(null);
        c_4.eventHandler.removeCallbacksAndMessages(null);
        d.removeCallbacksAndMessages(null);
    }

    /** Checks that the player is used from its application thread; the stand-in has one. */
    public void l() {
    }

    public boolean i0() {
        return playWhenReady;
    }

    public void k(boolean playWhenReady, int playerCommand) {
        this.playWhenReady = playWhenReady && playerCommand != -1;
    }

    /** Audio focus; the stand-in plays no sound, so there is no focus to take. */
    public static final class AudioFocus {
        public void a() {
        }
    }
}

package c.d.b.b.a;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import c.d.b.b.e.a.zk2;

/* Stand-in for the mobile ads service (not served on Maven Central): the interstitial ad. A request loads it at
 * once; showing it uses the load up and closes it again on the main looper, which tells the
 * listener. */
public class j {
    public final zk2 a = new zk2();
    public String adUnitId;
    public c_2 listener;
    public boolean loaded;

    public j(Context context) {
    }

    public void c(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void a(e request) {
        loaded = true;
        if (a.e_3 == null) {
            a.e_3 = new zk2.Remote() {
                @Override
                public boolean q() {
                    return loaded;
                }

                @Override
                public Bundle B() {
                    return new Bundle();
                }
            };
        }
    }

    public void b(c_2 listener) {
        this.listener = listener;
    }

    public void e() {
        if (!loaded) {
            return;
        }
        loaded = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.a();
                }
            }
        });
    }
}

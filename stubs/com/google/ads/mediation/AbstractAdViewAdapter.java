package com.google.ads.mediation;

import c.d.b.b.a.j;

/* Stand-in for the mobile ads service (not served on Maven Central): the mediation adapter, holding its interstitial
 * and its listener. */
public abstract class AbstractAdViewAdapter {
    public j interstitial;
    public Object listener;

    public static Object zza(AbstractAdViewAdapter adapter) {
        return adapter.listener;
    }

    public static j zzb(AbstractAdViewAdapter adapter) {
        return adapter.interstitial;
    }
}

/*
 * Forwards a metadata Bundle from the adapter to its listener when c() runs. The Bundle is read
 * through a remote call on the adapter's inner object and passed on through a second remote call
 * on the listener. Both remote failures are logged, not thrown, and a failed read falls back to an
 * empty Bundle, so the listener is still called.
 */
package app.ads;

import android.os.Bundle;
import android.os.RemoteException;

import c.d.b.a.m1.e;
import c.d.b.b.e.a.hh;
import c.d.b.b.e.a.zk2;

import com.google.ads.mediation.AbstractAdViewAdapter;

public final class AdMetadataForwarder extends c.d.b.b.a.b0.a_2 {
    public final AbstractAdViewAdapter adapter;

    @Override
    public final void c() {
        // Does nothing unless both adapter accessors return non-null; each accessor is called
        // again below.
        if (AbstractAdViewAdapter.zzb(adapter) != null && AbstractAdViewAdapter.zza(adapter) != null) {
            Bundle bundle;

            zk2 internalAd = AbstractAdViewAdapter.zzb(adapter).a;
            if (internalAd == null) {
                throw null;
            }
            try {
                if (internalAd.e_3 != null) {
                    bundle = internalAd.e_3.B();
                } else {
                    bundle = new Bundle();
                }
            } catch (RemoteException remoteException) {
                e.n3("#007 Could not call remote method.", remoteException);
                bundle = new Bundle();
            }

            hh adListener = (hh) AbstractAdViewAdapter.zza(adapter);
            if (adListener == null) {
                throw null;
            } else {
                e.l("#008 Must be called on the main UI thread.");
                e.s3("Adapter called onAdMetadataChanged.");
                try {
                    adListener.a.f0(bundle);
                } catch (RemoteException e2) {
                    e.n3("#007 Could not call remote method.", e2);
                }
            }
        }
    }

    public AdMetadataForwarder(AbstractAdViewAdapter abstractAdViewAdapter) {
        this.adapter = abstractAdViewAdapter;
    }
}

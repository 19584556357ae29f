/*
 * Checks that AdMetadataForwarder.c() hands a bundle to the adapter's listener on each call. The
 * bundle is the interstitial's metadata when its e_3 remote answers, and an empty one both when
 * e_3 is null and when the remote throws. The listener collects every bundle in told, so the order
 * of calls maps straight to list indexes.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.RemoteException;

import c.d.b.b.a.j;
import c.d.b.b.e.a.hh;
import c.d.b.b.e.a.zk2;

import com.google.ads.mediation.AbstractAdViewAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdMetadataForwarderTest {

    /**
     * Builds an anonymous zk2.Remote whose B() returns the given bundle, or throws RemoteException
     * when it is null, so one helper covers both the answering and the failing remote.
     */
    static zk2.Remote remote(Bundle metadata) {
        return new zk2.Remote() {
            @Override
            public boolean q() {
                return true;
            }

            @Override
            public Bundle B() throws RemoteException {
                if (metadata == null) {
                    throw new RemoteException("gone");
                }
                return metadata;
            }
        };
    }

    @Test
    public void forwardsTheMetadataOrAnEmptyBundle() {
        List<Bundle> told = new ArrayList<>();
        AbstractAdViewAdapter adapter = new AbstractAdViewAdapter() {};
        adapter.interstitial = new j(RuntimeEnvironment.getApplication());
        adapter.listener = new hh(told::add);
        AdMetadataForwarder forwarder = new AdMetadataForwarder(adapter);

        Bundle metadata = new Bundle();
        metadata.putString("campaign", "spring");
        adapter.interstitial.a.e_3 = remote(metadata);
        // The first c() call with a working remote must deliver the very metadata, so told.get(0)
        // carries the campaign entry.
        forwarder.c();
        assertEquals("spring", told.get(0).getString("campaign"));

        // With e_3 null and then with a throwing remote, each c() call still adds one bundle, so
        // three calls leave three entries and the last two are empty.
        adapter.interstitial.a.e_3 = null;
        forwarder.c();
        adapter.interstitial.a.e_3 = remote(null);
        forwarder.c();
        assertEquals(3, told.size());
        assertTrue(told.get(1).isEmpty());
        assertTrue(told.get(2).isEmpty());
    }
}

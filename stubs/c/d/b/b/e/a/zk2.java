package c.d.b.b.e.a;

import android.os.Bundle;
import android.os.RemoteException;

/* Stand-in for the mobile ads service (not served on Maven Central): the interstitial's manager; e_3 is its remote
 * object, null until an ad is requested. */
public class zk2 {
    public Remote e_3;

    public interface Remote {
        /** True when an ad has loaded. */
        boolean q() throws RemoteException;

        /** The loaded ad's metadata. */
        Bundle B() throws RemoteException;
    }
}

package c.d.b.b.e.a;

import android.os.Bundle;
import android.os.RemoteException;

/* Stand-in for the mobile ads service (not served on Maven Central): the mediation listener; a is its remote side. */
public class hh {
    public final Remote a;

    public hh(Remote remote) {
        this.a = remote;
    }

    public interface Remote {
        void f0(Bundle metadata) throws RemoteException;
    }
}

package c.d.b.b.e.a;

import android.os.RemoteException;

import c.d.b.b.c.b_2;

/* Stand-in for the mobile ads service (not served on Maven Central): the settings service. */
public interface tj2 {
    void Q1(cl2.a_2 listener) throws RemoteException;

    void a2(ua adapterCreator) throws RemoteException;

    void S() throws RemoteException;

    void j7(String appId, b_2<Runnable> initTask) throws RemoteException;

    void Q6(xl2 configuration) throws RemoteException;
}

// Stand-in for the Gprinter SDK (device, not available here): the print service's interface, in-process only.
package com.gprinter.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface GpService extends IInterface {

    int openPort(int printerId, int portType, String deviceName, int portNumber) throws RemoteException;

    void closePort(int printerId) throws RemoteException;

    int queryPrinterStatus(int printerId, int timeout) throws RemoteException;

    /** 3 = connected, 0 = not. */
    int getPrinterConnectStatus(int printerId) throws RemoteException;

    int sendEscCommand(int printerId, String base64) throws RemoteException;

    abstract class Stub extends Binder implements GpService {

        /** The service and the app share one process, so the binder is the Stub itself. */
        public static GpService asInterface(IBinder binder) {
            // A binder from another process fails this cast; generated AIDL stubs wrap such a
            // binder in a proxy instead.
            return (GpService) binder;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

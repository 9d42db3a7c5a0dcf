/*
 * Client side of a Binder interface that asks a remote agent for install referrer data, passing an
 * optional Bundle and a callback binder. asInterface returns the local implementation when the
 * binder is in this process and otherwise wraps it in ApiProxy. ApiProxy marshals fetchReferrer as
 * transaction 1 under the descriptor string. The reply carries only an exception status; the
 * result comes back through the InstallReferrerAgentResultCallback that was passed in.
 */
package installreferrer;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface InstallReferrerAgentApi extends IInterface {
    static abstract class ApiStub extends Binder implements InstallReferrerAgentApi {
        private static class ApiProxy implements InstallReferrerAgentApi {
            /**
             * Process-wide fallback that fetchReferrer uses when transact returns false.
             */
            public static InstallReferrerAgentApi sDefaultImpl;
            private IBinder remote;

            ApiProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public void fetchReferrer(Bundle intent, InstallReferrerAgentResultCallback resultCallback) throws RemoteException {
                IBinder callbackBinder = null;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.sec.android.app.samsungapps.lib.IInstallReferrerAgentAPI");
                    // A leading 1 or 0 tells the receiving side whether a Bundle follows.
                    if (intent != null) {
                        data.writeInt(1);
                        intent.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (resultCallback != null) {
                        callbackBinder = resultCallback.asBinder();
                    }
                    // A null callback is written as a null binder instead of being skipped, which
                    // keeps the parcel layout fixed.
                    data.writeStrongBinder(callbackBinder);
                    // Fall back to the default implementation when the remote side does not handle the call
                    if (this.remote.transact(1, data, reply, 0) || getDefaultImpl() == null) {
                        // readException rethrows any exception the remote side wrote into the
                        // reply.
                        reply.readException();
                        return;
                    }
                    getDefaultImpl().fetchReferrer(intent, resultCallback);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public static InstallReferrerAgentApi getDefaultImpl() {
            return ApiProxy.sDefaultImpl;
        }

        public static InstallReferrerAgentApi asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.sec.android.app.samsungapps.lib.IInstallReferrerAgentAPI");
            // The instanceof check falls back to a proxy when a local interface under the same
            // descriptor is of another type.
            return (queryLocalInterface == null || !(queryLocalInterface instanceof InstallReferrerAgentApi)) ? new ApiProxy(iBinder) : (InstallReferrerAgentApi) queryLocalInterface;
        }
    }

    void fetchReferrer(Bundle bundle, InstallReferrerAgentResultCallback installReferrerAgentResultCallback) throws RemoteException;
}

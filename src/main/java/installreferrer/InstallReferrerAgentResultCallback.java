/*
 * Receiving side of the callback through which the referrer agent delivers its result.
 * ResultCallbackStub attaches itself under its descriptor so that lookups in this process find the
 * local object. Its onTransact decodes transaction 1 into a nullable Bundle and passes it to
 * onReceiveResult, which subclasses implement.
 */
package installreferrer;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface InstallReferrerAgentResultCallback extends IInterface {
    static abstract class ResultCallbackStub extends Binder implements InstallReferrerAgentResultCallback {
        public ResultCallbackStub() {
            attachInterface(this, "com.sec.android.app.samsungapps.lib.IInstallReferrerAgentResultCallback");
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == 1) {
                data.enforceInterface("com.sec.android.app.samsungapps.lib.IInstallReferrerAgentResultCallback");
                // Reads the same 1/0 presence flag the sender writes before the Bundle, so a 0
                // passes null to onReceiveResult.
                Bundle bundle = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                onReceiveResult(bundle);
                return true;
            } else if (code != INTERFACE_TRANSACTION) {
                // Any other code is left to Binder's default handling.
                return super.onTransact(code, data, reply, flags);
            } else {
                // Interface descriptor query
                reply.writeString("com.sec.android.app.samsungapps.lib.IInstallReferrerAgentResultCallback");
                return true;
            }
        }
    }

    void onReceiveResult(Bundle bundle);
}

package app.referrer;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import app.ipc.BinderProxyBase;
import app.ipc.BinderStubBase;
import app.ipc.ParcelHelper;

/**
 * Binder interface to the Play Store service that delivers install referrer data.
 */
public interface InstallReferrerService extends IInterface {
  /**
   * Returns a {@link Bundle} containing the install referrer data.
   */
  Bundle getInstallReferrer(Bundle bundle) throws RemoteException;

  /** Base Stub Implementation */
  abstract class InstallReferrerServiceStub extends BinderStubBase implements InstallReferrerService {

    /**
     * Wraps the binder, using the local implementation when one is available.
     */
    public static InstallReferrerService asInterface(IBinder binder) {
      // A null binder maps to null rather than to a proxy.
      if (binder == null) {
        return null;
      }

      // A binder from this process returns its local implementation, which is used directly. A
      // remote binder yields null here, so calls go through the parcel proxy.
      IInterface iInterface =
          binder.queryLocalInterface("com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
      return iInterface instanceof InstallReferrerService
          ? (InstallReferrerService) iInterface
          : new InstallReferrerServiceProxy(binder);
    }

    public static class InstallReferrerServiceProxy extends BinderProxyBase
        implements InstallReferrerService {
      InstallReferrerServiceProxy(IBinder mRemote) {
        super(mRemote);
      }

      @Override
      public final Bundle getInstallReferrer(Bundle bundle) throws RemoteException {
        Parcel data = obtainData();
        ParcelHelper.writeParcelable(data, bundle);
        Parcel reply = sendRequest(data);
        Bundle referrerDetails = ParcelHelper.readParcelable(reply, Bundle.CREATOR);
        // The reply parcel is recycled only after the bundle has been read from it.
        reply.recycle();
        return referrerDetails;
      }
    }
  }
}

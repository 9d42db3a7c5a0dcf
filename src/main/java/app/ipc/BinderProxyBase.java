package app.ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of a one-call binder interface: builds request parcels headed by the remote's
 * interface descriptor and sends them as transaction 1, returning the reply parcel.
 */
public abstract class BinderProxyBase implements IInterface
{
	private final IBinder remote;

	protected BinderProxyBase(IBinder remote)
	{
		this.remote = remote;
	}

	@Override
	public IBinder asBinder()
	{
		return remote;
	}

	/** A fresh request parcel that already carries the interface token. */
	protected Parcel obtainData() throws RemoteException
	{
		Parcel data = Parcel.obtain();
		data.writeInterfaceToken(remote.getInterfaceDescriptor());
		return data;
	}

	/**
	 * Sends the request as transaction 1 and recycles it. The caller recycles the reply; on a
	 * failed call the reply is recycled here and the error passed on.
	 */
	protected Parcel sendRequest(Parcel data) throws RemoteException
	{
		Parcel reply = Parcel.obtain();
		try {
			remote.transact(1, data, reply, 0);
			reply.readException();
		} catch (RuntimeException | RemoteException e) {
			reply.recycle();
			throw e;
		} finally {
			data.recycle();
		}
		return reply;
	}
}

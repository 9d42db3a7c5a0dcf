/*
 * Defines a one-method binder interface that hands a Bundle to another component and gets an int
 * back. Stub.asInterface returns the local implementation when the binder lives in this process,
 * and otherwise a Proxy that marshals the call into a Parcel and sends it as transaction 1.
 * ParcelUtils prefixes the Bundle with a presence flag so a null Bundle can be sent.
 */
package ipc.receiver;

public interface ReceiverService extends android.os.IInterface
{
    public static abstract class Stub extends android.os.Binder implements ipc.receiver.ReceiverService
    {
        public static ipc.receiver.ReceiverService asInterface(android.os.IBinder obj)
        {
            if (obj == null)
            {
                return null;
            }
            // The same descriptor is written as the interface token in deliverBundle;
            // queryLocalInterface returns an object only when the binder is local.
            final android.os.IInterface iin = obj.queryLocalInterface("com.facebook.ppml.receiver.IReceiverService");
            if (((iin != null) && (iin instanceof ipc.receiver.ReceiverService)))
            {
                return ((ipc.receiver.ReceiverService) iin);
            }
            return new ipc.receiver.ReceiverService.Stub.Proxy(obj);
        }
                

        private static class Proxy implements ipc.receiver.ReceiverService
        {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote)
            {
                mRemote = remote;
            }
            @Override public android.os.IBinder asBinder()
            {
                return mRemote;
            }
            
            @Override
            public int deliverBundle(android.os.Bundle bundle) throws android.os.RemoteException
            {
                // Both parcels come from the platform pool and are recycled in the finally block,
                // even when transact or readException throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken("com.facebook.ppml.receiver.IReceiverService");
                    ParcelUtils.writeParcelable(_data, bundle, 0);
                    // transaction code of deliverBundle
                    mRemote.transact(1, _data, _reply, 0);
                    // readException rethrows any exception the remote side reported, before the
                    // int result is read.
                    _reply.readException();
                    _result = _reply.readInt();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            
        }
        
    }
    
    public abstract static class ParcelUtils
    {
        private static void writeParcelable(android.os.Parcel dest, android.os.Parcelable parcelable, int flags)
        {
            // Writes 1 and then the Bundle's contents, or just 0 for null, so a null Bundle
            // becomes a single int 0.
            if (parcelable != null)
            {
                dest.writeInt(1);
                parcelable.writeToParcel(dest, flags);
            }
            else
            {
                dest.writeInt(0);
            }
            
        }
        
    }
    
    public int deliverBundle(android.os.Bundle bundle) throws android.os.RemoteException;
    
}

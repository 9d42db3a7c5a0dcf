package app.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Service side base of a binder interface: the binder is the interface object itself.
 */
public abstract class BinderStubBase extends Binder implements IInterface
{
	@Override
	public IBinder asBinder()
	{
		return this;
	}
}

package app.ipc;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Nullable parcelables in binder parcels: an int flag (1 present, 0 null) before the object.
 */
public final class ParcelHelper
{
	private ParcelHelper()
	{
	}

	public static void writeParcelable(Parcel parcel, Parcelable value)
	{
		if (value == null) {
			parcel.writeInt(0);
		} else {
			parcel.writeInt(1);
			value.writeToParcel(parcel, 0);
		}
	}

	public static <T extends Parcelable> T readParcelable(Parcel parcel, Parcelable.Creator<T> creator)
	{
		return parcel.readInt() != 0 ? creator.createFromParcel(parcel) : null;
	}
}

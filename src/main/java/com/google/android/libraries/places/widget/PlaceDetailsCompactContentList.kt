package com.google.android.libraries.places.widget

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.VisibleForTesting

/**
 * Parcelable wrapper for a list of [PlaceDetailsCompactFragment.Content] values,
 * written to the parcel as their names.
 */
@VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
data class zzk(@get:JvmName("zza") val content: List<PlaceDetailsCompactFragment.Content>) : Parcelable {
    override fun describeContents(): Int = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Layout is the count, then one name per item in list order; the reader in zzj must
        // consume the same sequence. An empty list writes only 0.
        dest.writeInt(content.size)
        for (item in content) dest.writeString(item.name)
    }
    override fun toString(): String = "ParcelableContentList(content=$content)"
    companion object {
        @JvmField val CREATOR: Parcelable.Creator<zzk> = zzj()
    }
}

package com.google.android.libraries.places.widget

import android.widget.ImageView
import com.google.android.libraries.places.internal.zzot
import com.google.android.libraries.places.widget.internal.placedetails.zzbl
import com.google.android.libraries.places.widget.internal.placedetails.zzbp
import kotlinx.coroutines.CoroutineScope

/**
 * Suspending task that loads the photo [zzc] into [zzd] with the photo loader
 * of the fragment's current place, if there is one.
 */
internal class zzah(
    private val zzb: PlaceDetailsFragment,
    private val zzc: zzbp,
    private val zzd: ImageView,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val current = PlaceDetailsFragment.zzd(zzb).zze()
        // With no current place nothing is loaded and the task simply returns.
        if (current != null) {
            // zzc must be a zzbl here; any other zzbp makes this cast throw ClassCastException.
            current.zze().zza((zzc as zzbl).zza(), zzot(zzd, zzag(zzb)))
        }
    }
}

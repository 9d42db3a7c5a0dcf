/*
 * Glide ResourceDecoder that decodes an ImageDecoder.Source into a Resource by handing the work to
 * a subclass together with a header listener. decodeSource reads the decode format, downsample
 * strategy, hardware flag and preferred color space from Options once, and captures them in that
 * listener. When the platform decoder reports the image header, the listener chooses the
 * allocator, memory policy, target size and target color space, and makes incomplete images fail.
 * The listener only has effect if the subclass passes it on to the platform decoder inside
 * decodeWithListener.
 */
package app.imaging;

import android.graphics.ColorSpace;
import android.graphics.ImageDecoder;
import android.graphics.ImageDecoder.OnHeaderDecodedListener;
import android.graphics.ImageDecoder.OnPartialImageListener;
import android.os.Build;
import android.util.Log;
import android.util.Size;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.PreferredColorSpace;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.resource.bitmap.Downsampler;
import com.bumptech.glide.load.resource.bitmap.HardwareConfigState;

import java.io.IOException;

import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;

public abstract class BitmapImageDecoder implements ResourceDecoder {
    /**
     * Shared Glide state that decides, for each header, whether the hardware allocator may be
     * used.
     */
    final HardwareConfigState hardwareConfigState = HardwareConfigState.getInstance();

    @Override
    public boolean handles(Object source, Options options) {
        // Casts without a check, so any source that is not an ImageDecoder.Source throws
        // ClassCastException here.
        return handlesSource((ImageDecoder.Source) source, options);
    }

    @Override
    public Resource decode(Object source, int requestedWidth, int requestedHeight, Options options) throws IOException {
        return decodeSource((ImageDecoder.Source) source, requestedWidth, requestedHeight, options);
    }

    /**
     * Subclasses perform the actual decode, and they must pass the listener on so that the header
     * settings below are applied.
     */
    protected abstract Resource decodeWithListener(ImageDecoder.Source source, int requestedWidth, int requestedHeight, OnHeaderDecodedListener onHeaderDecodedListener) throws IOException;

    /**
     * Options are read before decoding starts, and the anonymous listener captures them as
     * effectively final locals.
     */
    public final Resource decodeSource(final ImageDecoder.Source source, final int requestedWidth, final int requestedHeight, Options options) throws IOException {
        final boolean allowHardwareConfig;
        final DecodeFormat decodeFormat = options.get(Downsampler.DECODE_FORMAT);
        final DownsampleStrategy downsampleStrategy = options.get(DownsampleStrategy.OPTION);
        Option allowHardwareConfigOption = Downsampler.ALLOW_HARDWARE_CONFIG;
        // A missing option counts as false, so hardware bitmaps are used only when the option is
        // explicitly true.
        if (options.get(allowHardwareConfigOption) != null && ((Boolean) options.get(allowHardwareConfigOption)).booleanValue()) {
            allowHardwareConfig = true;
        } else {
            allowHardwareConfig = false;
        }
        final PreferredColorSpace preferredColorSpace = options.get(Downsampler.PREFERRED_COLOR_SPACE);
        return decodeWithListener(source, requestedWidth, requestedHeight, new OnHeaderDecodedListener() {
            public void onHeaderDecoded(ImageDecoder imageDecoder, ImageDecoder.ImageInfo imageInfo, ImageDecoder.Source headerSource) {
                int targetWidth;
                int targetHeight;
                // The hardware allocator is chosen only when the shared state allows it for the
                // requested size; otherwise pixels go into ordinary software memory.
                if (BitmapImageDecoder.this.hardwareConfigState.isHardwareConfigAllowed(requestedWidth, requestedHeight, allowHardwareConfig, false)) {
                    imageDecoder.setAllocator(ImageDecoder.ALLOCATOR_HARDWARE);
                } else {
                    imageDecoder.setAllocator(ImageDecoder.ALLOCATOR_SOFTWARE);
                }
                // MEMORY_POLICY_LOW_RAM lets the decoder use a smaller pixel format.
                if (decodeFormat == DecodeFormat.PREFER_RGB_565) {
                    imageDecoder.setMemorySizePolicy(ImageDecoder.MEMORY_POLICY_LOW_RAM);
                }
                imageDecoder.setOnPartialImageListener(new OnPartialImageListener() {
                    // Returning false tells the platform decoder not to keep a partial image, so a
                    // truncated or corrupt source ends in a DecodeException.
                    public boolean onPartialImage(ImageDecoder.DecodeException decodeException) {
                        return false;
                    }
                });
                Size size = imageInfo.getSize();
                // Integer.MIN_VALUE asks for the source's own dimension. For example, requesting
                // MIN_VALUE x 300 on a 1200x800 image gives a target of 1200x300.
                if (requestedWidth == Integer.MIN_VALUE) {
                    targetWidth = size.getWidth();
                } else {
                    targetWidth = requestedWidth;
                }
                if (requestedHeight == Integer.MIN_VALUE) {
                    targetHeight = size.getHeight();
                } else {
                    targetHeight = requestedHeight;
                }
                // The strategy compares the source size with the target size. For example, a
                // factor of 0.25 on 4000x3000 rounds to 1000x750, and that size is passed to
                // setTargetSize.
                float scaleFactor = downsampleStrategy.getScaleFactor(size.getWidth(), size.getHeight(), targetWidth, targetHeight);
                int scaledWidth = Math.round(size.getWidth() * scaleFactor);
                int scaledHeight = Math.round(size.getHeight() * scaleFactor);
                if (Log.isLoggable("ImageDecoder", Log.VERBOSE)) {
                    Log.v("ImageDecoder", "Resizing from [" + size.getWidth() + "x" + size.getHeight() + "] to [" + scaledWidth + "x" + scaledHeight + "] scaleFactor: " + scaleFactor);
                }
                imageDecoder.setTargetSize(scaledWidth, scaledHeight);
                // On API 28 and above, Display P3 is used only if it was preferred and the source
                // reports a wide-gamut color space. A null or narrow source color space falls back
                // to sRGB, and API 26 to 27 always uses sRGB.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    if (preferredColorSpace != PreferredColorSpace.DISPLAY_P3 || imageInfo.getColorSpace() == null || !imageInfo.getColorSpace().isWideGamut()) {
                        imageDecoder.setTargetColorSpace(ColorSpace.get(ColorSpace.Named.SRGB));
                    } else {
                        imageDecoder.setTargetColorSpace(ColorSpace.get(ColorSpace.Named.DISPLAY_P3));
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    imageDecoder.setTargetColorSpace(ColorSpace.get(ColorSpace.Named.SRGB));
                }
            }
        });
    }

    /**
     * Accepts every source without looking at it or at the options.
     */
    public final boolean handlesSource(ImageDecoder.Source source, Options options) {
        return true;
    }
}

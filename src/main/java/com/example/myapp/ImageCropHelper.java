/*
 * Prepares a picked image for square cropping with the uCrop library and returns the cropped file
 * through a callback. startCrop works on a one-off background thread. It rejects small images with
 * a general error notification, chooses JPEG or PNG output, sets size limits and screen options,
 * stores the callback, and launches the crop screen from MainActivity. handleCropResult takes the
 * crop screen's result Intent, also on a background thread. It copies uCrop's output into a fixed
 * cache file and reports success or error to the stored callback. The singleton's callback and
 * fileExtension fields carry state from startCrop to handleCropResult, so a crop must be started
 * before its result is handled.
 */
package com.example.myapp;

import app.util.AppUtils;
import app.util.Logger;

import app.notifications.NotificationManager2;

import net.dorredex.lib.DeviceInfo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.UserInterface.UserProfile.PhotoGallery.CropIndicator;
import com.example.myapp.constants.Identifiers;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ImageCropHelper {

    // devices that always get the smaller max result size
    public static final boolean isExcludedDevice = "A71".equals(Build.DEVICE.toUpperCase(Locale.ENGLISH)) ||
                                                   "CEPHEUS".equals(Build.DEVICE.toUpperCase(Locale.ENGLISH)) ||
                                                   "WILLOW".equals(Build.DEVICE.toUpperCase(Locale.ENGLISH)) ||
                                                   "HWVOG".equals(Build.DEVICE.toUpperCase(Locale.ENGLISH)) ||
                                                   "HW-02L".equals(Build.DEVICE.toUpperCase(Locale.ENGLISH)) ||
                                                   "HWCLT".equals(Build.DEVICE.toUpperCase(Locale.ENGLISH)) ||
                                                   "HW-01K".equals(Build.DEVICE.toUpperCase(Locale.ENGLISH)) ||
                                                   "HWELE".equals(Build.DEVICE.toUpperCase(Locale.ENGLISH)) ||
                                                   "BEGONIA".equals(Build.DEVICE.toUpperCase(Locale.ENGLISH)) ||
                                                   "TUCANA".equals(Build.DEVICE.toUpperCase(Locale.ENGLISH));

    /**
     * volatile is required by the double-checked locking in getInstance, so that no thread sees a
     * partly built instance.
     */
    private static volatile ImageCropHelper instance = null;

    /**
     * startCrop resets this on every call, and saveImage uses it to name the copy, so it always
     * reflects the most recent startCrop.
     */
    private String fileExtension = ".jpg";
    public static CropIndicator cropIndicator = CropIndicator.OVAL;
    /**
     * This is written by startCrop's task and read by handleCropResult's task. Both run on their
     * own background threads.
     */
    private CropCallback callback = null;

    /**
     * The first null check avoids locking once the instance exists. The second check, inside the
     * lock, stops two racing threads from both creating one.
     */
    public static ImageCropHelper getInstance() {
        if (instance == null) {
            synchronized (ImageCropHelper.class) {
                if (instance == null) {
                    instance = new ImageCropHelper();
                }
            }
        }
        return instance;
    }

    /**
     * applyMaxResultSize overwrites this with the current Wi-Fi state.
     */
    private boolean connected = true;

    /**
     * Returns uCrop's error message, or null when the Intent carries no error. Callers pass the
     * result straight to onCropError, so that callback can receive null, for example when cropping
     * succeeded but the copy failed.
     */
    public String getCropError(final Intent data) {
        final Throwable cropError = UCrop.getError(data);
        if (cropError != null) {
            Logger.debug("CropHelper", "handleCropResult: crop imgUploadDebug failure: " + cropError.getMessage());
            return cropError.getMessage();
        } else {
            Logger.debug("CropHelper", "handleCropResult: crop imgUploadDebug failure: unexpected_error");
            return null;
        }
    }

    public void handleCropResult(final Intent data) {
        // Each call gets its own single-thread executor. Calling shutdown right after scheduling
        // still lets the queued task run, and then the thread ends. The callbacks therefore fire
        // on this background thread, not on the caller's thread.
        final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        executor.schedule(() -> {
            final Uri resultUri = UCrop.getOutput(data);
            Uri saveUri = null;
            if (resultUri != null) {
                saveUri = saveImage(resultUri);
                Logger.debug("CropHelper", "output imgUploadDebug, resultUri: " + saveUri);
                // With no callback stored, the output is still copied, but nobody is told.
                if (this.callback != null) {
                    if (saveUri == null) {
                        callback.onCropError(getCropError(data));
                    } else {
                        final String mimeType = AppUtils.getMimeType(saveUri);
                        // The MIME type of the copy is checked. A non-image type is logged to
                        // CrashReporter and reported as a crop error.
                        if (AppUtils.isImageMimeType(mimeType)) {
                            callback.onCropSuccess(saveUri);
                        } else {
                            final String message = "upload image mime type was not supported: " + mimeType;
                            CrashReporter.logException(new Exception(message), message);
                            callback.onCropError(getCropError(data));
                        }
                    }
                }
            } else {
                if (this.callback != null) {
                    callback.onCropError(getCropError(data));
                }
            }
        }, 0, TimeUnit.MILLISECONDS);
        executor.shutdown();
    }

    private UCrop applyMaxResultSize(final UCrop uCrop) {

        // The 1:1 aspect ratio applies whatever happens below.
        final UCrop uCropWithAspectRatio = uCrop.withAspectRatio(1.0f, 1.0f);

        UCrop useUCrop = uCropWithAspectRatio;
        try {
            final ConnectivityManager cm = (ConnectivityManager) MyApplication.getInstance()
                                                                              .getSystemService(Context.CONNECTIVITY_SERVICE);
            connected = DeviceInfo
                    .isWifiConnected(cm.getActiveNetworkInfo());

            // 2160 is chosen only when all four conditions hold. Example: Wi-Fi on, device not
            // excluded, screen width 1080, memory not low gives 2160x2160. A 720-pixel-wide screen
            // gives 1080x1080.
            final int maxSize = (connected && !isExcludedDevice && MyApplication.getInstance()
                                                                                .getResources()
                                                                                .getDisplayMetrics().widthPixels >= 1080 && !MyApplication
                    .getInstance()
                    .hasLowMemory()) ? 2160 : 1080;

            useUCrop = uCropWithAspectRatio.withMaxResultSize(maxSize, maxSize);
        } catch (final NumberFormatException e) {
            Logger.debug("CropHelper",
                    "getBasisConfig: imgUploadDebug handle Number error: " + e.getMessage());
        }

        return useUCrop;
    }

    private UCrop applyCropOptions(final UCrop uCrop,
                                   final CropIndicator cropIndicator,
                                   final CompressFormat croppedCompressFormat,
                                   final int croppedCompressQuality,
                                   final int[] imageSize) {

        final UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(croppedCompressFormat);
        options.setCompressionQuality(croppedCompressQuality);
        options.setHideBottomControls(true);
        options.setFreeStyleCropEnabled(false);
        // scale and rotate on every tab
        options.setAllowedGestures(3, 3, 3);
        // Only OVAL gets the circular dimmed layer. Other indicators keep uCrop's default.
        options.setCircleDimmedLayer(cropIndicator == CropIndicator.OVAL);
        // Colours and the title come from MainActivity's instance, so that instance must exist
        // when this runs.
        options.setToolbarColor(
                ContextCompat.getColor(MainActivity.getInstance(), ColorStringIds.primary));
        options.setStatusBarColor(
                ContextCompat.getColor(MainActivity.getInstance(), ColorStringIds.primary));
        options.setActiveControlsWidgetColor(
                ContextCompat.getColor(MainActivity.getInstance(), ColorStringIds.primary));
        options.setToolbarWidgetColor(Color.WHITE);
        options.setToolbarTitle(
                MainActivity.getInstance().getString(StyleResourceIds.crop_title));
        options.setShowCropGrid(false);
        options.setShowCropFrame(false);

        // Maximum zoom is the average of each side divided by 400. A 1200x800 image gives wScale
        // 3.0 and hScale 2.0, so the scale is 2.5. If either side is 0 or below, uCrop's default
        // multiplier stays.
        if (imageSize[0] > 0 && imageSize[1] > 0) {
            final int minSize = 400;
            float wScale = (float) imageSize[0] / minSize;
            float hScale = (float) imageSize[1] / minSize;
            float scale = (wScale + hScale) / 2.0F;
            options.setMaxScaleMultiplier(scale);

            Logger.debug("CropHelper",
                    "imgUploadDebug w: " + imageSize[0] + " h: " + imageSize[1] + " ws: " + wScale +
                    " hs: " + hScale);
        }

        return uCrop.withOptions(options);
    }

    /**
     * Only file: URIs are copied. A null URI or another scheme gives null, which handleCropResult
     * reports as an error. Each call overwrites the same cache file name for a given extension.
     */
    public Uri saveImage(final Uri croppedFileUri) {
        if (croppedFileUri != null && "file".equals(croppedFileUri.getScheme())) {
            final String fileName = "temp_profile_image_cropped" + fileExtension;
            return this.copyFileInAppCache(croppedFileUri, Uri.fromFile(
                    new File(MainActivity.getInstance().getCacheDir(), fileName)));
        } else {
            Logger.debug("CropHelper", "imgUploadDebug saveImage: " + croppedFileUri +
                                   ", Exception: unexpected error.");
            return null;
        }
    }

    /**
     * The whole source is copied with one channel transfer. Any Throwable is reported to
     * CrashReporter and gives null. The streams are closed by try-with-resources.
     */
    private Uri copyFileInAppCache(final Uri inUri, final Uri outUri) {
        try {
            final File src = new File(inUri.getPath());
            final File dst = new File(outUri.getPath());

            try (final FileInputStream fis = new FileInputStream(src);
                 final FileOutputStream fos = new FileOutputStream(dst)) {
                final FileChannel inChannel = fis.getChannel();
                final FileChannel outChannel = fos.getChannel();

                inChannel.transferTo(0, inChannel.size(), outChannel);
                fis.close();
                fos.close();
            }

            Logger.debug("CropHelper",
                    "imgUploadDebug copyFileInAppCache( " + src.getAbsolutePath() + " ): saved.");
            return Uri.fromFile(dst);
        } catch (Throwable t) {
            CrashReporter.report(t);
        }

        return null;
    }

    public void startCrop(final Uri resultUri,
                          final CropIndicator ind,
                          final CropCallback callback) {

        final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        executor.schedule(() -> {

            final int[] imageSize = AppUtils.getImageDimensions(resultUri);
            // An image is rejected when either known side is between 1 and 399 pixels. For
            // example, 1200x300 is rejected, while 0x0 passes. On rejection the callback is
            // neither stored nor called, and only the notification is shown.
            if (imageSize.length >= 2 && (imageSize[0] > 0 && imageSize[0] < 400 ||
                                          imageSize[1] > 0 && imageSize[1] < 400)) {
                final HashMap data = NotificationManager2.getInstance()
                                                         .getStore()
                                                         .buildNotificationData(null);
                NotificationManager2.getInstance()
                                    .showNotification(Identifiers.NotificationIdentifier.Notification_General_Error,
                                            data);
                return;
            }
            // Resetting here keeps an earlier PNG choice from carrying over into this crop.
            fileExtension = ".jpg";
            CompressFormat croppedCompressFormat = CompressFormat.JPEG;
            int croppedCompressQuality = 90;
            final String mimeType = AppUtils.getMimeType(resultUri);
            // A PNG or GIF is copied to the cache just to measure its size. Below 1572864 bytes
            // (1536 KB) the output is lossless PNG at quality 100, so a 1 MB GIF comes out as
            // .png. A larger file, or a failed copy, stays JPEG at 90.
            if ("image/png".equals(mimeType) || "image/gif".equals(mimeType)) {
                final String fileName = "temp_profile_image_png_or_gif.png";
                final File copiedFile = AppUtils.copyToCacheFile(resultUri, fileName);
                // keep PNG (lossless) only below 1.5 MB
                if (copiedFile != null && copiedFile.length() < 1572864L) {
                    fileExtension = ".png";
                    croppedCompressFormat = CompressFormat.PNG;
                    croppedCompressQuality = 100;
                }
                if (copiedFile != null) {
                    Logger.debug("CropHelper", "imgUploadDebug PNG/GIF file size: " +
                                           (copiedFile.length() / 1024) + " KB, limit: 1536 KB");
                } else {
                    Logger.debug("CropHelper", "imgUploadDebug error in copied PNG/GIF file!");
                }
            }

            // If MainActivity is not in the foreground, nothing is launched, no notification
            // appears, and the previously stored callback stays in place.
            if (MainActivity.getInstance().isInForeground()) {

                // uCrop writes its result to cache/temp_profile_image. saveImage later copies it
                // to the extension-named file.
                UCrop uCrop = UCrop.of(resultUri,
                        Uri.fromFile(new File(MainActivity.getInstance().getCacheDir(), "temp_profile_image")));
                uCrop.getIntent(MainActivity.getInstance())
                     .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                     .setAction(Intent.ACTION_OPEN_DOCUMENT);

                // Each step returns the UCrop to use next, so the variable is reassigned each
                // time. The max size is set before the options are attached.
                uCrop = applyMaxResultSize(uCrop);
                uCrop = applyCropOptions(uCrop, ind, croppedCompressFormat,
                                                     croppedCompressQuality, imageSize);

                Logger.debug("CropHelper",
                        "input imgUploadDebug, resultUri: " + resultUri + " mimeType: " + mimeType +
                        " croppedCompressFormat: " + croppedCompressFormat.toString());

                // The callback is stored just before launch and replaces any earlier one.
                // handleCropResult reports to whichever callback was stored last.
                this.callback = callback;
                uCrop.start(MainActivity.getInstance());
            }
        }, 0, TimeUnit.MILLISECONDS);
        executor.shutdown();
    }

    /**
     * Both methods are called from handleCropResult's background thread. onCropError may receive
     * null.
     */
    public interface CropCallback {
        void onCropSuccess(final Uri outUri);

        void onCropError(String cropError);
    }
}

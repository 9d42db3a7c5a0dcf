/*
 * Receives a bitmap loaded by Picasso and writes it as a JPEG into the app cache directory on a
 * new background thread. It then hands the file uri and the bitmap to the fragment on the UI
 * thread for the media preview. Load failures, compression errors and close errors are only
 * reported to CrashReporter, and the fragment is not told about them.
 */
package com.example.myapp.UserInterface.ChatsAndMatches.Conversations.Messages;

import app.util.Logger;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.MainActivity;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;

// ---------------------------------------------------------------------------
// Picasso image load target
// ---------------------------------------------------------------------------
class ImageLoadTarget implements com.squareup.picasso.Target {

    ImageLoadTarget(ChatviewRedesignedFragment fragment) {
        this.fragment = fragment;
    }

    private final ChatviewRedesignedFragment fragment;

    @Override
    public void onPrepareLoad(Drawable errorDrawable) { }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        Logger.log("ChatviewRedesignedFragment", "imgUploadDebug:    getTarget() - onBitmapLoaded. width = " + bitmap.getWidth() + " height = " + bitmap.getHeight());
        new Thread(() -> {
            // The file name carries the current time in milliseconds, so each load writes its own
            // cache file. Nothing here deletes these files.
            File imageFile = new File(MainActivity.getInstance().getCacheDir(), "temp_message_image_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream fileOutputStream = null;
            boolean written = false;
            try {
                fileOutputStream = new FileOutputStream(imageFile);
                // A bitmap within 1080 pixels on both sides is compressed at quality 90, and a
                // larger one at 80. For example, 1080x720 uses 90 and 1200x800 uses 80. The bitmap
                // itself is never scaled.
                if (bitmap.getWidth() <= 1080 && bitmap.getHeight() <= 1080) {
                    written = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
                } else {
                    written = bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
                }
            } catch (Throwable error) {
                CrashReporter.report(error);
            } finally {
                try {
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                    // The fragment receives the uri and the bitmap only when the file was written
                    // and closed successfully.
                    if (written) {
                        // The work switches back to the UI thread before touching fragment fields
                        // and views, because this code runs on the worker thread.
                        MainActivity.getInstance().runOnUiThread(() -> {
                            fragment._selectedMediaUri = Uri.fromFile(imageFile);
                            fragment.showMediaInPreview(bitmap);
                        });
                    }
                } catch (Throwable closeError) {
                    CrashReporter.report(closeError);
                }
            }
        }).start();
    }

    @Override
    public void onBitmapFailed(Exception error, Drawable errorDrawable) {
        // A failed load only reports the exception. No preview appears and _selectedMediaUri keeps
        // its old value.
        CrashReporter.report(error);
    }
}

/*
 * Loads remote and local images through one Picasso instance per helper, usually reached via
 * getInstance, whose memory cache and executor are sized from the device memory class and
 * low-memory state. Callback loads share one Target, loadCallback, which forwards results to the
 * callback field set by the latest load call. View loads choose a bitmap config, rewrite the URL,
 * hide placeholder views with fades, and may reload small bitmaps sharpened. It also starts
 * gallery and camera pickers that set the static crop indicator, and downloads and re-encodes a
 * profile image on a worker thread. That image is queued in pendingUris for uploadPendingImages,
 * and the Google picture URL is probed before opening the registration page.
 */
package app.util;

import android.animation.Animator;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.BitmapCompat;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.GenderIdentifier;
import com.example.myapp.DataServices.DataService;
import com.example.myapp.NavigationManager;
import com.example.myapp.MainActivity;
import com.example.myapp.MyApplication;
import com.example.myapp.AttributeIds;
import com.example.myapp.ColorStringIds;
import com.example.myapp.Shared.ImageOperations.MyImageView;
import com.example.myapp.Shared.ResultAction;
import com.example.myapp.DrawableIds;
import com.example.myapp.UserInterface.UserProfile.PhotoGallery.CropIndicator;
import com.example.myapp.ResourceIds;
import com.example.myapp.StyleResourceIds;
import com.example.myapp.ImageCropHelper;
import com.example.myapp.constants.Identifiers;
import app.google.login.GoogleLoginManager;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.dorredex.lib.ApiClient;
import net.dorredex.lib.XBRZ;

import okhttp3.CacheControl;
import okhttp3.Request;
import okhttp3.Response;

import sharpening.SharpenTransformation;
import transformations.BlurTransformation;
import transformations.ThumbnailTransformation;

/**
 * Wrapper class for the Picasso image library
 */
public class ImageHelper
{
	/**
	 * Volatile so the double-checked creation in getInstance publishes a fully built helper to
	 * other threads.
	 */
	private static volatile ImageHelper instance                   = null;
	private static        Drawable    placeholderImageDrawable   = null;
	private static        Drawable    errorImageDrawable         = null;
	private static        Drawable    fallbackImageDrawable      = null;
	private static        Drawable    defaultImageDrawable       = null;
	private               Context     context                    = null;
	private               Picasso     picasso                    = null;
	private               String      placeholderTag;
	/**
	 * At most one download's URI array waits here until a session with a user id exists;
	 * uploadPendingImages sets it back to null after handing it off.
	 */
	private               Uri[]       pendingUris;
	/**
	 * The same cache object is handed to Picasso, so clearMemoryCache and isInMemoryCache act
	 * directly on Picasso's bitmap cache.
	 */
	private               MemoryImageCache memoryCache          = null;
	/**
	 * Overwritten by each loadFile, loadUrlWithOptions and loadThumbnail call, so results of a
	 * load still in flight reach whichever listener was set last.
	 */
	private               ImageLoadListener callback;
	/**
	 * Set as the constructor's last statement; getInstance and isInstanceReady test it alongside
	 * the null check.
	 */
	private final               boolean                 initialized;

	/**
	 * Forwards Picasso's target callbacks to the current ImageLoadListener
	 */
	private final Target loadCallback = new Target()
	{
		@Override
		public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from)
		{
			// Null bitmaps and bitmaps arriving while no listener is set are dropped without any
			// notice.
			if(callback != null && bitmap != null)
				callback.onBitmapLoaded(bitmap, from);
		}

		@Override
		public void onBitmapFailed(Exception e, Drawable errorDrawable)
		{
			if(callback != null)
				callback.onBitmapFailed(e, errorDrawable);
		}

		@Override
		public void onPrepareLoad(Drawable placeHolderDrawable)
		{
			// Only logs; the placeholder drawable Picasso offers is not passed to the listener.
			Logger.debug("PICASSO", "onPrepareLoad");
		}
	};

	public ImageHelper(Context context)
	{
		// Kept for display metrics in getImageWidthForIdentifier and for BlurTransformation.
		this.context = context;

		final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// The memory class is in megabytes, so this gives bytes: a class of 256 yields
		// 268,435,456.
		int memoryClass = activityManager.getMemoryClass() * 1024 * 1024;

		int imageCacheSize;
		// For a class of 256 this yields a cache of 26,843,545 bytes in low memory or below API
		// 28, 33,554,432 on API 28, and 53,687,091 on API 29 and above.
		if(MyApplication.getInstance().hasLowMemory() || Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
			imageCacheSize = memoryClass / 10;
		else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
			imageCacheSize = memoryClass / 5;
		else
			imageCacheSize = memoryClass / 8;

		memoryCache = new MemoryImageCache(imageCacheSize);

		final Picasso.Builder builder = new Picasso.Builder(context);

		// Normal memory decodes on a six-thread work-stealing pool; low memory serialises all
		// decodes on one thread to limit peak bitmap memory.
		if(!MyApplication.getInstance().hasLowMemory())
		{
			builder.executor(Executors.newWorkStealingPool(6));
			Logger.error("imageCacheDebug", "picasso will use a newWorkStealingPool.");
		}
		else
		{
			builder.executor(Executors.newSingleThreadExecutor());
			Logger.error("imageCacheDebug", "picasso will use a newSingleThreadExecutor.");
		}

		builder.memoryCache(memoryCache);

		// Runs for every failed Picasso load; only a failure caused by OutOfMemoryError empties
		// the memory cache and is reported, all others are just logged.
		builder.listener((picasso, uri, exception) -> {
			if(exception != null)
			{
				Logger.error("imageCacheDebug", "picasso onImageLoadFailed. uri: " + (uri != null ? uri.toString() : null) + " | exception = " + exception.getMessage());

				if (exception.getCause() instanceof OutOfMemoryError)
				{
					clearMemoryCache();
					CrashReporter.report(exception);
				}
			}
		});

		this.picasso = builder.build();

		initialized = true;
	}

	public static boolean isPlaceholderUrl(String sUrl)
	{
		// A substring match, so any URL containing either placeholder resource string counts,
		// wherever that string appears.
		return sUrl != null && (sUrl.contains(MyApplication.getInstance().getString(StyleResourceIds.placeholderImageUrl)) || sUrl.contains(MyApplication.getInstance().getString(StyleResourceIds.placeholderImageUrlAlt)));
	}

	/**
	 * True for a missing URL or one of the placeholder URLs, i.e. when there is no real image.
	 */
	public static boolean isDefaultImageUrl(String sUrl)
	{
		return sUrl == null || sUrl.isEmpty() || isPlaceholderUrl(sUrl);
	}

	private boolean hasPlaceholderTag(ImageView imageView)
	{
		// True only in low-memory mode and only when the view's tag equals the softwareBitmapTag
		// string; chooseBitmapConfig then avoids HARDWARE bitmaps.
		return MyApplication.getInstance().hasLowMemory() && imageView != null && imageView.getTag() instanceof String && imageView.getTag().equals(MyApplication.getInstance().getString(StyleResourceIds.softwareBitmapTag));
	}

	private Uri createCameraUri(int identifier, Context context)
	{
		File   imageFile = createTempImageFile(identifier, null);
		Uri    uri       = null;
		// FileProvider.getUriForFile throws IllegalArgumentException unless this authority names a
		// provider that covers the file's directory.
		String authority = context.getApplicationContext().getPackageName() + ".com.example.myapp.provider";

		// createTempImageFile yields null for identifiers other than 1, and then this method
		// returns null.
		if(imageFile != null)
			uri = FileProvider.getUriForFile(context, authority, imageFile);

		return uri;
	}

	public static ImageHelper getInstance()
	{
		// The outer check also enters the lock when an instance exists but is not yet initialized;
		// the inner check then keeps that instance rather than building a second one.
		if(instance == null || !instance.initialized)
		{
			synchronized(ImageHelper.class)
			{
				if(instance == null)
					instance = new ImageHelper(MyApplication.getInstance());
			}
		}

		return instance;
	}

	public static File getTempDirectory()
	{
		// Holds downloaded profile images; the mkdir result is ignored, so a failed creation
		// surfaces later when a file inside it is opened.
		File outDir = new File(MyApplication.getInstance().getCacheDir(), "temp_images");

		if(!outDir.exists())
			outDir.mkdir();

		return outDir;
	}

	public static boolean isInstanceReady()
	{
		return instance != null && instance.initialized;
	}

	/**
	 * Load an image from a file and reduce it to a certain size
	 * @param file - the file to load
	 * @param requestWidth - the maximum width for the resized image
	 * @param maxMemory - if true, the requested height equals the requested width
	 * @param callback - receives the loaded bitmap or the failure
	 */
	public void loadFile(File file, int requestWidth, boolean maxMemory, ImageLoadListener callback)
	{
		Logger.debug("ImageHelper", "FirebaseDebug:    ImageHelper - loadBitmapForUrl");

		// With no Picasso the call does nothing and the previous listener stays in place.
		if (picasso != null) {
			this.callback = callback;

			// maxMemory makes the resize square; otherwise height 0 tells Picasso to keep the
			// aspect ratio. Example: requestWidth 600 with maxMemory false gives resize(600, 0);
			// requestWidth 0 decodes the full file.
			int requestHeight = 0;
			if (maxMemory)
				requestHeight = requestWidth;

			Logger.debug("ImageHelper", "FirebaseDebug:    ImageHelper - loadBitmapForUrl - absolutePath = " + file.getAbsolutePath());

			if (requestWidth > 0) {
				// RGB_565 drops alpha and uses 2 bytes per pixel instead of 4.
				picasso.load(file).resize(requestWidth, requestHeight).config(Bitmap.Config.RGB_565).into(loadCallback);
			} else {
				picasso.load(file).config(Bitmap.Config.RGB_565).into(loadCallback);
			}
		}
	}

	public void loadUrl(String strImageUrl, int requestWidth, boolean scale, ImageLoadListener callback)
	{
		// The scale flag becomes maxMemory, and the size is always put into the URL rather than
		// applied by a local resize.
		loadUrlWithOptions(strImageUrl, requestWidth, scale, true, callback);
	}

	public void loadUrlWithOptions(String url, int requestWidth, boolean maxMemory, boolean createThumborUrl, ImageLoadListener callback)
	{
		Logger.debug("ImageHelper", "FirebaseDebug:    ImageHelper - loadBitmapForUrl - strImageUrl = " + url);

		// A null URL is ignored, and the stored listener is not replaced.
		if (picasso != null && url != null) {
			Logger.debug("ImageHelper", "FirebaseDebug:    ImageHelper - loadBitmapForUrl - strImageUrl = " + url + " all conditions fulfilled");

			this.callback = callback;

			int requestHeight = 0;
			if (maxMemory)
				requestHeight = requestWidth;

			// getThumborUrl receives blur 0 and the computed height, so a square request passes
			// the width twice.
			if (createThumborUrl)
				url = AppUtils.getThumborUrl(requestWidth, requestHeight, 0, url);

			Logger.debug("ImageHelper", "FirebaseDebug:    ImageHelper - loadBitmapForUrl - requestImageUrl = " + url);

			// The size is applied either in the URL or by Picasso, never both. Example: width 600
			// without createThumborUrl gives resize(600, 0) on the raw URL; with it, the rewritten
			// URL is loaded unresized.
			if (!createThumborUrl && requestWidth > 0) {
				picasso.load(url).resize(requestWidth, requestHeight).config(Bitmap.Config.RGB_565).into(loadCallback);
			} else {
				picasso.load(url).config(Bitmap.Config.RGB_565).into(loadCallback);
			}
		}
	}

	public void loadThumbnail(String url, int minImgWidth, int maxMemoryImageWidth, boolean createThumborUrl, ImageLoadListener callback)
	{
		// loadThumbnail: the URL is rewritten through getThumborUrl whatever createThumborUrl
		// says; the flag only makes the requested size square and allows the local resize.
		if (picasso == null || loadCallback == null || url == null) {
			return;
		}

		this.callback = callback;

		int requestHeight = 0;
		if (createThumborUrl)
			requestHeight = minImgWidth;

		String requestUrl = AppUtils.getThumborUrl(minImgWidth, requestHeight, 0, url);

		// Example: minImgWidth 200, maxMemoryImageWidth 400, flag true gives getThumborUrl(200,
		// 200, 0, url) then resize(400, 400); with the flag false it gives getThumborUrl(200, 0,
		// 0, url) and no resize.
		if (createThumborUrl && maxMemoryImageWidth > 0) {
			picasso.load(requestUrl).config(Bitmap.Config.RGB_565).transform(new ThumbnailTransformation()).resize(maxMemoryImageWidth, maxMemoryImageWidth).into(loadCallback);
		} else {
			picasso.load(requestUrl).config(Bitmap.Config.RGB_565).transform(new ThumbnailTransformation()).into(loadCallback);
		}
	}

	public void loadIntoView(String url, int minImgWidth, int maxMemoryImageWidth, boolean createThumborUrl, MyImageView target, int placeholderResource)
	{
		// loadIntoView: same URL and size rules as loadThumbnail, but the result goes to the
		// MyImageView's own target with no fade and no listener call.
		if (picasso == null || url == null) {
			return;
		}

		int requestHeight = 0;
		if (createThumborUrl)
			requestHeight = minImgWidth;

		String requestUrl = AppUtils.getThumborUrl(minImgWidth, requestHeight, 0, url);

		com.squareup.picasso.RequestCreator creator = picasso.load(requestUrl).transform(new ThumbnailTransformation()).config(Bitmap.Config.RGB_565).noFade();

		if (createThumborUrl && maxMemoryImageWidth > 0) {
			creator.resize(maxMemoryImageWidth, maxMemoryImageWidth);
		}

		// One resource serves as both placeholder and error image; 0 means neither is set.
		if (placeholderResource != 0) {
			creator.placeholder(placeholderResource).error(placeholderResource);
		}

		creator.into(target.getTarget());
	}

	public void loadUrlWithCallback(String url, int minImgWidth, boolean createThumborUrl, ImageLoadListener callback)
	{
		// A thumbnail load with no local resize, since the memory width is 0.
		loadThumbnail(url, minImgWidth, 0, createThumborUrl, callback);
	}

	/**
	 * Clears the Google profile picture url if it points to a placeholder image,
	 * then jumps to the registration page
	 */
	public void checkPlaceholderImage()
	{
		// With a picture URL the probe and the navigation run on a worker thread; without one,
		// navigation happens at once on the calling thread.
		if (GoogleLoginManager.getInstance().getPictureUrl() != null && !GoogleLoginManager.getInstance().getPictureUrl().isEmpty()) {
			// A fresh single-thread scheduler per call, run with zero delay; shutdown right after
			// scheduling still lets the queued task run, and the thread then ends.
			ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
			worker.schedule(new Runnable() {
				@Override
				public void run()
				{
					try {
						okhttp3.Request request   = new okhttp3.Request.Builder().url(GoogleLoginManager.getInstance().getPictureUrl()).get().cacheControl(CacheControl.FORCE_NETWORK).build();
						// The response is closed before its headers are read; the headers are
						// already held in memory, and the body is never used.
						Response        response  = ApiClient.createHttpClient(2000).newCall(request).execute();
						response.close();
						String          sizeInBytes  = response.header("Content-Length");
						String          mimeType  = response.header("Content-Type");
						String          fileExtension  = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
						boolean         isErrorPicture = false;
						long            headerLenInBytes = 0;

						try {
							// A missing Content-Length makes parseLong throw; the error is
							// reported and the length stays 0, so a PNG without a length counts as
							// small.
							headerLenInBytes = Long.parseLong(sizeInBytes);
						} catch(Throwable error) {
							CrashReporter.report(error);
						}

						Logger.debug("ImageHelper", "imageDebug:    removeLastLargeGoogleImageUrlIfPlaceholderAndOpenRegPage size in bytes: " +sizeInBytes +" mime type: " +mimeType + " file extension: " + fileExtension + " status: " + response.code());

						// Example: a 200 response of type image/png with length 12,000 clears the
						// picture URL; a JPEG of any size, or a PNG of 60,000 bytes, keeps it.
						if(response.isSuccessful() && "image/png".equals(mimeType) && headerLenInBytes < 55000) {
							Logger.debug("ImageHelper", "imageDebug:    uploadProfileImage is probably a placeholder");
							isErrorPicture = true;
						}

						if (isErrorPicture) {
							GoogleLoginManager.getInstance().setPictureUrl(null);
						}
					} catch(Throwable error) {
						// Any failure is reported, the finally block still navigates to
						// registration, and the return skips the navigation below so it does not
						// run twice.
						try {
							CrashReporter.report(error);
						} finally {
							if (NavigationManager.getInstance().getCurrentPage() == Identifiers.PageIdentifier.PAGE_LOGIN) {
								NavigationManager.getInstance().goBackOnce();
							}

							NavigationManager.getInstance().goToPage(Identifiers.PageIdentifier.PAGE_REGISTRATION_FACEBOOK_OVERVIEW, null);
						}

						return;
					}

					// Both branches open the registration page; the login page is first popped off
					// when it is current.
					if(NavigationManager.getInstance().getCurrentPage() == Identifiers.PageIdentifier.PAGE_LOGIN) {
						NavigationManager.getInstance().goBackOnce();
						NavigationManager.getInstance().goToPage(Identifiers.PageIdentifier.PAGE_REGISTRATION_FACEBOOK_OVERVIEW, null);
					} else {
						NavigationManager.getInstance().goToPage(Identifiers.PageIdentifier.PAGE_REGISTRATION_FACEBOOK_OVERVIEW, null);
					}
				}
			}, 0, TimeUnit.MILLISECONDS);
			worker.shutdown();
		} else {
			if(NavigationManager.getInstance().getCurrentPage() == Identifiers.PageIdentifier.PAGE_LOGIN) {
				NavigationManager.getInstance().goBackOnce();
			}

			NavigationManager.getInstance().goToPage(Identifiers.PageIdentifier.PAGE_REGISTRATION_FACEBOOK_OVERVIEW, null);
		}
	}

	/**
	 * Opens the system picker to choose an image from the gallery
	 * @return true if the picker was started
	 */
	public boolean startGalleryPicker(Fragment fragment, boolean cropOval)
	{
		// Needs MainActivity in the foreground and a fragment that is attached, not being removed
		// and whose activity is not finishing; otherwise, or on any exception, false is returned.
		if(MainActivity.getInstance() != null && MainActivity.getInstance().isInForeground())
		{
			if(fragment.getActivity() != null && !fragment.getActivity().isFinishing() && !fragment.isRemoving() && !fragment.isDetached())
			{
				try {
					Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
					pickIntent.setType("image/*");

					String[] mimeTypeI = {
							"image/jpeg",
							"image/png",
							"image/webp",
							"image/x-xbitmap",
							"image/x-portable-bitmap",
							"image/bitmap",
							"image/bmp",
							"image/vnd.wap.wbmp",
							"image/x-bmp",
							"image/x-ms-bmp",
							"image/x-portable-bitmap",
							"image/x-xbitmap",
							"image/x-win-bitmap",
							"image/x-windows-bmp",
							"image/ms-bmp",
							"application/bmp",
							"application/x-bmp",
							"application/x-win-bitmap"
					};

					pickIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypeI);

					pickIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					pickIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

					// The crop shape is stored in the static ImageCropHelper.cropIndicator field
					// before the picker opens.
					if(cropOval) {
						ImageCropHelper.cropIndicator = CropIndicator.OVAL;
					} else {
						ImageCropHelper.cropIndicator = CropIndicator.RECTANGLE;
					}

					try {
						// The request code is the enum ordinal, so the result handler must compare
						// against the same ordinal, and reordering ResultAction changes the code.
						fragment.startActivityForResult(pickIntent, ResultAction.UserProfileTakePictureFromGallery.ordinal());
						return true;
					} catch(Throwable error) {
						CrashReporter.report(error);
					}
				} catch(Throwable error) {
					CrashReporter.report(error);
				}
			}
		}

		return false;
	}

	public void downloadProfileImage(String url, boolean checkMimeType)
	{
		// A null or empty URL does nothing; otherwise all work runs once on a throwaway worker
		// thread.
		if (url != null && !url.isEmpty()) {
			ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
			worker.schedule(new Runnable() {
				@Override
				public void run()
				{
					FileOutputStream fileOutputStream = null;
					Response response = null;
					try {
						// FORCE_NETWORK skips OkHttp's cache, so the current image is fetched each
						// time.
						okhttp3.Request request   = new okhttp3.Request.Builder().url(url).get().cacheControl(CacheControl.FORCE_NETWORK).build();
						response  = ApiClient.createHttpClient(2000).newCall(request).execute();
						String          sizeInBytes  = response.header("Content-Length");
						String          mimeType  = response.header("Content-Type");
						// getExtensionFromMimeType returns null for unknown or missing types, and
						// the file name then ends in ".null".
						String          fileExtension  = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
						long            headerLenInBytes = 0;
						boolean         isErrorPicture = false;

						try {
							headerLenInBytes = Long.parseLong(sizeInBytes);
						} catch(Throwable error) {
							CrashReporter.report(error);
						}

						Logger.debug("ImageHelper", "imageDebug:    uploadProfileImage size in bytes: " +sizeInBytes +" mime type: " +mimeType + " file extension: " + fileExtension + " status: " + response.code());

						// With checkMimeType, a PNG under 55,000 bytes, or one whose length header
						// is missing, is treated as a placeholder and is neither saved nor
						// uploaded.
						if (checkMimeType && "image/png".equals(mimeType) && headerLenInBytes < 55000) {
							Logger.debug("ImageHelper", "imageDebug:    uploadProfileImage is probably a placeholder");
							isErrorPicture = true;
						}

						if (response.isSuccessful() && !isErrorPicture) {
							// The Base64 form of the URL names the file, so downloading the same
							// URL again overwrites the same file.
							String encodedUrl = AppUtils.base64Encode(url);
							File imageFile = new File(getTempDirectory(), encodedUrl + "." + fileExtension);
							fileOutputStream = new FileOutputStream(imageFile);

							long copiedSize = com.google.common.io.ByteStreams.copy(response.body().byteStream(), fileOutputStream);
							// The limit is 1,572,864 bytes, measured on the file actually written
							// rather than on the header value.
							boolean isFileSizeFinallyInvalid = imageFile.length() >= 1.5f * 1024*1024;

							// read image size to fix very low resolutions
							int[] widthAndHeight = AppUtils.getImageDimensions(Uri.fromFile(imageFile));

							// Example: 150x800 is way too small and is not uploaded; 300x600 is
							// doubled; 3000x2000 is halved; 1000x1000 at 2 MB keeps its size but
							// is re-encoded.
							boolean isWayTooSmall = widthAndHeight[0] < 200 || widthAndHeight[1] < 200;
							boolean isAQuarterTooSmall = widthAndHeight[0] < 400 || widthAndHeight[1] < 400;
							boolean isImageOnOrPastRetinaDisplay = widthAndHeight[0] > 2160 || widthAndHeight[1] > 2160;
							boolean written = true;

							if (isWayTooSmall) {
								Logger.debug("ImageHelper", "imageDebug:    uploadProfileImage way too small");
							} else if (isFileSizeFinallyInvalid || isImageOnOrPastRetinaDisplay || isAQuarterTooSmall) {
								// re-encode too small, too large or too heavy images
								Bitmap resizedBitmap;
								Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
								if (isAQuarterTooSmall) {
									Logger.debug("ImageHelper", "imageDebug:    uploadProfileImage too small. scaling up by 2");
									XBRZ x = new XBRZ();
									resizedBitmap = x.scaleImage(bitmap, XBRZ.ScaleSize.Times2);
								}
								else {
									int bitmapWidth = bitmap.getWidth();
									int bitmapHeight = bitmap.getHeight();

									// Halving happens once only: a 5000-pixel side becomes 2500,
									// still above 2160, and is kept at that size.
									if (bitmapWidth > 2160 || bitmapHeight > 2160) {
										bitmapWidth /= 2;
										bitmapHeight /= 2;
									} else if (isFileSizeFinallyInvalid && ("image/jpeg".equals(mimeType) || "image/webp".equals(mimeType))) {
										String logMessage = "image with mimeType " + mimeType + " was too big";
										Throwable originThrowable = new Throwable(logMessage);
										CrashReporter.logException(originThrowable, logMessage);
									}

									Logger.debug("ImageHelper", "imageDebug:    uploadProfileImage isFileSizeTooBig? " + isFileSizeFinallyInvalid + " saving as a jpg in size of "+bitmapWidth+"x"+bitmapHeight);

									resizedBitmap = Bitmap.createScaledBitmap(bitmap, bitmapWidth, bitmapHeight, true);
								}

								try {
									// The first stream must be closed before the same path is
									// deleted and reopened for the re-encoded bitmap.
									fileOutputStream.flush();
									fileOutputStream.close();
								} catch(Throwable error) {
									CrashReporter.report(error);
								}

								// The new FileOutputStream creates or truncates the file anyway,
								// so createNewFile only matters when deletion succeeded.
								if (imageFile.delete()) {
									imageFile.createNewFile();
								}

								fileOutputStream = new FileOutputStream(imageFile);

								// Upscaled images and those fitting 1080x1080 are saved at JPEG
								// quality 90, larger ones at 80. Example: 300x600 doubled to
								// 600x1200 still gets 90.
								if (isAQuarterTooSmall || (resizedBitmap.getWidth() <= 1080 && resizedBitmap.getHeight() <= 1080))
									written = resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
								else
									written = resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
							}

							Logger.debug("ImageHelper", "imageDebug:    uploadProfileImage copiedSize in KB: " + (copiedSize / 1024) + " final file size in KB: " + imageFile.length() / 1024 + " original w: " + widthAndHeight[0] + " original h: " + widthAndHeight[1] + " file: " + imageFile.getAbsolutePath() + "/" + imageFile.getName());

							// Only one image is pending at a time. A new download replaces an
							// earlier one that has not yet been uploaded. A failed re-encode
							// leaves a partial file, which is not uploaded.
							if (!isWayTooSmall && written) {
								pendingUris = new Uri[]{Uri.fromFile(imageFile)};
								// Runs on the worker thread; if no session with a user id exists
								// yet, pendingUris stays set for a later call.
								uploadPendingImages();
							}
						}

					} catch(Throwable error) {
						CrashReporter.report(error);
					} finally {
						// Closes the response and whichever file stream is current, the re-encode
						// stream if one was opened.
						if(response != null)
							response.close();
						if(fileOutputStream != null) {
							try {
								fileOutputStream.flush();
								fileOutputStream.close();
							} catch(Throwable error) {
								CrashReporter.report(error);
							}
						}
					}
				}
			}, 0, TimeUnit.MILLISECONDS);
			worker.shutdown();
		}
	}

	/**
	 * Hands pending images to the data service for upload
	 */
	public void uploadPendingImages()
	{
		// Without a session or a user id nothing is uploaded and pendingUris is kept; after the
		// handoff it is cleared, so each array is handed over once.
		if(pendingUris != null && DataService.getInstance().getCurrentSession() != null && DataService.getInstance().getCurrentSession().getUserId() != null)
		{
			DataService.getInstance().uploadImages(pendingUris, false, true);
			pendingUris = null;
		}
	}

	/**
	 * Ran as a potential out of memory protection
	 */
	public void clearMemoryCache()
	{
		// Also called from the Picasso listener when a load fails with an OutOfMemoryError cause.
		if(memoryCache != null)
			memoryCache.clearCache();
	}

	/**
	 * Deletes all files where the 'toDelete' URI has a matching path
	 */
	public void deleteImageFiles(Uri[] toDelete)
	{
		// Each URI is tried by path, then by canonical path, then as a private app file with the
		// same name; exceptions are swallowed per URI, so one failure does not stop the rest.
		for(Uri uri : toDelete)
		{
			try
			{
				File file = new File(uri.getPath());
				file.delete();
				if(file.exists())
				{
					file.getCanonicalFile().delete();
					if(file.exists())
						MyApplication.getInstance().deleteFile(file.getName());
				}
			}
			catch(Exception error) {}
		}
	}

	public void displayImage(String url, int fullscreenWidth, ImageView imageView, View placeholderView, GenderIdentifier genderIdentifier)
	{
		// Loads at the given width with no fixed height, no original, no blur and no callback,
		// passing the gender so placeholder URLs can use a local drawable.
		displayImageInImageView(url, fullscreenWidth, false, false,false, 0, imageView, 0, null, placeholderView, null, genderIdentifier);
	}

	public void displayImageSized(String url, int fullscreenWidth, boolean keepOriginalSize, boolean loadOriginal, ImageView imageView, int placeholderResource)
	{
		// Used without a placeholder view, callback or gender, so placeholder URLs go through
		// Picasso unchanged.
		displayImageInImageView(url, fullscreenWidth, keepOriginalSize,false,loadOriginal, 0, imageView, placeholderResource, null, null, null, null);
	}

	public void displayImageInImageView(String url, int fullscreenWidth, boolean keepOriginalSize, boolean ignoreResolutionLimit, boolean loadOriginal, int blurRadius, ImageView imageView, int placeholderResource, Drawable placeholderDrawable, View placeholderView, ImageLoadCallback callback, GenderIdentifier genderIdentifier)
	{
		// When Picasso, the view or the URL is missing, or the URL is empty, nothing happens and
		// the callback is not called.
		if (picasso != null && imageView != null && url != null && !url.isEmpty()) {
			if(placeholderView != null && placeholderView.getId() == ResourceIds.matchGameSkeletonView)
				Logger.debug("ImageHelper", "matchGameSkeletonLoadingDebug:     displayImageInImageView() started");

			boolean isPlaceholder = isPlaceholderUrl(url);
			// A placeholder URL with a known gender, and neither loadOriginal nor blur, is replaced
			// by a local gender drawable. Picasso is never called and the ImageLoadCallback is
			// never invoked on this path.
			if(isPlaceholder && !loadOriginal && blurRadius <= 0 && genderIdentifier != null) {
				imageView.setImageResource(genderIdentifier == GenderIdentifier.FEMALE ? DrawableIds.placeholderFemale : DrawableIds.placeholderMale);

				// The Lottie view is hidden at once and again after a post, and its composition is
				// cleared to free its memory.
				if (placeholderView instanceof LottieAnimationView) {
					placeholderView.setVisibility(View.GONE);
					placeholderView.post(() -> {
						placeholderView.setVisibility(View.GONE);

						Drawable      animationDrawable = ((LottieAnimationView) placeholderView).getDrawable();
						if (animationDrawable instanceof LottieDrawable) {
							((LottieDrawable) animationDrawable).clearComposition();
						}
						if (placeholderView instanceof ImageView) {
							((ImageView) placeholderView).setImageDrawable(null);
						}
					});
				}

				return;
			}

			// Sharpening starts enabled only for real (non-placeholder) URLs. loadOriginal, blur, a
			// requested width under 540 or under the quarter display width, and a view no wider
			// than the quarter width all turn it off.
			boolean sharpen = !isPlaceholder;
			// The config is chosen before the URL, from the blur, the load mode and the view's
			// tag.
			Bitmap.Config config = chooseBitmapConfig(loadOriginal, blurRadius, imageView);

			int requestHeight = 0;
			// keepOriginalSize makes the requested size square; otherwise height 0 keeps the
			// aspect ratio.
			if (keepOriginalSize)
				requestHeight = fullscreenWidth;

			String requestUrl = url;
			// loadOriginal loads getOriginalUrl with no size. With ignoreResolutionLimit the URL is
			// kept unchanged and only the local size request below bounds the image.
			if(loadOriginal) {
				requestUrl = AppUtils.getOriginalUrl(url);
				sharpen = false;
			} else if (!isPlaceholder) {
				// Example: width 720, keepOriginalSize true and no blur gives getThumborUrl(720,
				// 720, 0, url); a placeholder URL is loaded unchanged.
				if (!ignoreResolutionLimit)
					requestUrl = AppUtils.getThumborUrl(fullscreenWidth, requestHeight, blurRadius, url);
			} else {
				sharpen = false;
			}

			Logger.debug("ImageHelper", "imageCacheDebug displayImageInImageView - Thumbor URL: " + requestUrl + " config: " + config.name());

			com.squareup.picasso.RequestCreator creator = picasso.load(requestUrl).config(config);
			// A local resize happens only with ignoreResolutionLimit and a positive width, because
			// then the URL itself carries no size.
			if(ignoreResolutionLimit && fullscreenWidth > 0)
				creator.resize(fullscreenWidth, requestHeight);

			// An explicit drawable wins; a placeholder resource is applied only to CircleImageView
			// targets.
			if (placeholderDrawable != null) {
				creator.placeholder(placeholderDrawable);
			} else if (placeholderResource != 0 && imageView instanceof CircleImageView) {
				creator.placeholder(placeholderResource);
			}

			if (blurRadius > 0) {
				creator.transform(new BlurTransformation(context, blurRadius));
				sharpen = false;
			} else if (loadOriginal || fullscreenWidth < 540 || fullscreenWidth < getImageWidthForIdentifier(Identifiers.ImageWidthIdentifier.QUARTER_DISPLAY_WIDTH)) {
				sharpen = false;
			}

			// getWidth is 0 before layout, so a view that has not been measured yet never gets a
			// sharpened reload.
			if (imageView.getWidth() <= getImageWidthForIdentifier(Identifiers.ImageWidthIdentifier.QUARTER_DISPLAY_WIDTH))
				sharpen = false;

			// Unlike the hasPlaceholderTag method, this compares the tag with imageFadeTag and
			// ignores memory state; the string is fetched once and cached in placeholderTag.
			boolean tagMatches = false;
			if (imageView.getTag() instanceof String) {
				if (placeholderTag == null)
					placeholderTag = MyApplication.getInstance().getString(StyleResourceIds.imageFadeTag);
				if (imageView.getTag().equals(placeholderTag))
					tagMatches = true;
			}
			boolean hasPlaceholderTag = tagMatches;

			Callback onSuccess;
			// No callback is built when nothing has to happen after the load.
			if (placeholderView == null && callback == null && !hasPlaceholderTag && !(imageView instanceof CircleImageView) && !sharpen) {
				onSuccess = null;
			} else {
				// Captured before the request starts, so the success callback can tell a fast load
				// from a slow one.
				long startTime = System.currentTimeMillis();
				boolean finalSharpen = sharpen;
				String finalRequestUrl = requestUrl;
				onSuccess =  new Callback() {
					@Override
					public void onSuccess()
					{
						// Shown at once when the view has no fade tag and is not a
						// CircleImageView, has no context, or loaded within 50 ms. A tagged view,
						// or a CircleImageView that took longer, fades in instead.
						if(!hasPlaceholderTag && (!(imageView instanceof CircleImageView) || imageView.getContext() == null || System.currentTimeMillis() - startTime <= 50)) {
							// show the image and hide the placeholder without fading in
							if (placeholderView != null) {

								if (placeholderTag == null)
									placeholderTag = MyApplication.getInstance().getString(StyleResourceIds.imageFadeTag);

								// A placeholder view carrying the fade tag fades out over 200 ms;
								// any other is hidden after 0 ms for a CircleImageView and 600 ms
								// otherwise.
								if (placeholderTag.equals(placeholderView.getTag())) {
									placeholderView.animate().alpha(0).setDuration(200).setListener(new Animator.AnimatorListener() {
										@Override
										public void onAnimationStart(Animator animator) {

										}

										@Override
										public void onAnimationEnd(Animator animator) {
											placeholderView.setVisibility(View.GONE);

											if (placeholderView instanceof LottieAnimationView) {
												Drawable animationDrawable = ((LottieAnimationView) placeholderView).getDrawable();
												if (animationDrawable instanceof LottieDrawable) {
													((LottieDrawable) animationDrawable).clearComposition();
												}
											}
											if (placeholderView instanceof ImageView) {
												((ImageView) placeholderView).setImageDrawable(null);
											}
										}

										@Override
										public void onAnimationCancel(Animator animator) {

										}

										@Override
										public void onAnimationRepeat(Animator animator) {

										}
									}).start();
								} else {
									placeholderView.postDelayed(() -> {
										placeholderView.setVisibility(View.GONE);

										if (placeholderView instanceof LottieAnimationView) {
											Drawable drawable = ((LottieAnimationView) placeholderView).getDrawable();
											if (drawable instanceof LottieDrawable) {
												((LottieDrawable) drawable).clearComposition();
											}
										}
										if (placeholderView instanceof ImageView) {
											((ImageView) placeholderView).setImageDrawable(null);
										}
									}, imageView instanceof CircleImageView ? 0 : 600);
								}
							}
						} else {
							Animation fadeInAnimation = AnimationUtils.loadAnimation(imageView.getContext(), AttributeIds.fadeIn);

							// Both branches give the same length either way: 600 ms for tagged
							// views and 250 ms otherwise, each starting after a 100 ms offset.
							if(hasPlaceholderTag)
								fadeInAnimation.setDuration(imageView instanceof CircleImageView ? 600 : 600);
							else
								fadeInAnimation.setDuration(imageView instanceof CircleImageView ? 250 : 250);

							fadeInAnimation.setStartOffset(100);
							imageView.setAnimation(fadeInAnimation);

							// The placeholder fades out only after the image's own fade-in ends.
							if (placeholderView != null) {
								fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
									@Override
									public void onAnimationStart(Animation animation) {

									}

									@Override
									public void onAnimationEnd(Animation animation) {
										placeholderView.animate().alpha(0).setDuration(200).setListener(new Animator.AnimatorListener() {
											@Override
											public void onAnimationStart(Animator animator) {

											}

											@Override
											public void onAnimationEnd(Animator animator) {
												placeholderView.setVisibility(View.GONE);

												if (placeholderView instanceof LottieAnimationView) {
													Drawable animationDrawable = ((LottieAnimationView) placeholderView).getDrawable();
													if (animationDrawable instanceof LottieDrawable) {
														((LottieDrawable) animationDrawable).clearComposition();
													}
												}
												if (placeholderView instanceof ImageView) {
													((ImageView) placeholderView).setImageDrawable(null);
												}
											}

											@Override
											public void onAnimationCancel(Animator animator) {

											}

											@Override
											public void onAnimationRepeat(Animator animator) {

											}

										}).start();
									}

									@Override
									public void onAnimationRepeat(Animation animation) {

									}
								});
							}

							fadeInAnimation.start();
						}

						// Called once the image is set and any animations have started, not when
						// they finish.
						if(callback != null)
							callback.onImageShown();

						// reload small bitmaps, sharpened where supported
						if(finalSharpen && imageView.getContext() != null && imageView.getDrawable() instanceof BitmapDrawable) {
							Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();

							// Example with width 720: a 360x480 bitmap qualifies (360 is at most
							// 476, not 388x388, and 0.5 is under 1). A 500-wide bitmap or an exact
							// 388x388 one is skipped. The reload reuses the same creator without a
							// callback, so it does not repeat this block.
							if(bitmap != null && bitmap.getWidth() <= 476 && (bitmap.getWidth() != 388 || bitmap.getHeight() != 388) && (float) bitmap.getWidth() / fullscreenWidth < 1.0f) {
								// The sharpening transform is added only on API 28 and above
								// outside low memory; otherwise the same request is simply loaded
								// again.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !MyApplication.getInstance().hasLowMemory()) {
									creator.transform(new SharpenTransformation()).into(imageView);
								} else {
									creator.into(imageView);
								}
								Logger.debug("SharpenTransformation", "displayImageInImageView - nodelay - minImgWidth: " + fullscreenWidth + " bitmapW: " + bitmap.getWidth() + " - Thumbor URL: " + finalRequestUrl + " config: " + bitmap.getConfig().name());
							}
						}
					}

					@Override
					public void onError(Exception e)
					{
						// Failures only reach the callback; the placeholder view stays as it is.
						if(callback != null)
							callback.onImageFailed(e);
					}
				};
			}

			// A null onSuccess is accepted by Picasso and simply means no follow-up work.
			creator.into(imageView, onSuccess);
		}
	}

	public void displayImageWithoutPlaceholder(String url, int minImgWidth, boolean keepOriginalSize, boolean ignoreResolutionLimit, boolean loadOriginal, ImageView imageView, int errorImage)
	{
		// errorImage becomes the placeholder resource, which displayImageInImageView applies as a
		// placeholder only to CircleImageView targets.
		displayImageInImageView(url, minImgWidth, keepOriginalSize, ignoreResolutionLimit, loadOriginal, 0, imageView, errorImage, null, null, null, null);
	}

	public Bitmap.Config chooseBitmapConfig(boolean loadOriginal, int blurRadius, ImageView imageView) {
		// HARDWARE bitmaps are chosen on API 28+ unless a blur is requested or the low-memory
		// software tag is set, because blurring needs pixel access that hardware bitmaps do not
		// allow. loadOriginal plays no part on API 28+.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && blurRadius <= 0 && !hasPlaceholderTag(imageView)) {
			return Bitmap.Config.HARDWARE;
		} else {
			// Below API 28, low memory without blur or loadOriginal uses RGB_565 at 2 bytes per
			// pixel. Every other case uses ARGB_8888 at 4 bytes per pixel.
			if(!loadOriginal && blurRadius <= 0 && MyApplication.getInstance().hasLowMemory()) {
				return Bitmap.Config.RGB_565;
			} else {
				return Bitmap.Config.ARGB_8888;
			}
		}
	}

	public Drawable getPlaceholderImageDrawable()
	{
		// Loaded once from the application context into a static field shared by all callers; the
		// three getters below follow the same pattern.
		if(placeholderImageDrawable == null)
			placeholderImageDrawable = ContextCompat.getDrawable(MyApplication.getInstance(), ColorStringIds.placeholderImage);

		return placeholderImageDrawable;
	}

	public Uri startCameraCapture(Fragment fragment, boolean cropOval)
	{
		Uri cameraImageUri = null;

		// Same preconditions as the gallery picker; the returned URI is non-null only when the
		// camera activity was actually started.
		if(MainActivity.getInstance() != null && MainActivity.getInstance().isInForeground() && fragment.getActivity() != null && !fragment.getActivity().isFinishing() && !fragment.isRemoving() && !fragment.isDetached())
		{
			Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

			// Identifier 1 puts a timestamped file in MainActivity's cache directory, and the
			// camera writes the photo there through EXTRA_OUTPUT.
			Uri selectedImageUri = createCameraUri(1, MainActivity.getInstance());
			// Drops any cached bitmap for this URI so a new capture is not shown stale.
			picasso.invalidate(selectedImageUri);

			if(selectedImageUri != null)
			{
				if(cropOval) {
					ImageCropHelper.cropIndicator = CropIndicator.OVAL;
				} else {
					ImageCropHelper.cropIndicator = CropIndicator.RECTANGLE;
				}

				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, selectedImageUri);

				try {
					fragment.startActivityForResult(cameraIntent, ResultAction.UserProfileTakePictureFromCamera.ordinal());
					cameraImageUri = selectedImageUri;
				} catch(Throwable error) {
					CrashReporter.report(error);
				}
			}
		}

		return cameraImageUri;
	}

	public Drawable getErrorImageDrawable()
	{
		if(errorImageDrawable == null)
			errorImageDrawable = ContextCompat.getDrawable(MyApplication.getInstance(), DrawableIds.errorImage);

		return errorImageDrawable;
	}

	public Drawable getFallbackImageDrawable()
	{
		if(fallbackImageDrawable == null)
			fallbackImageDrawable = ContextCompat.getDrawable(MyApplication.getInstance(), DrawableIds.fallbackImage);

		return fallbackImageDrawable;
	}

	public Drawable getDefaultImageDrawable()
	{
		if(defaultImageDrawable == null)
			defaultImageDrawable = ContextCompat.getDrawable(MyApplication.getInstance(), DrawableIds.defaultImage);

		return defaultImageDrawable;
	}

	public int getImageWidthForIdentifier(Identifiers.ImageWidthIdentifier identifier)
	{
		// widthPixels follows the current orientation, so in landscape the longer side picks the
		// bucket.
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int displayWidth = metrics.widthPixels;

		// Example: a 1080-pixel display gives full 1080, half 720, quarter 360, eighth 180 and
		// extra full 1440; a 1440 display gives 1440, 720, 360, 180 and 2160. Low memory caps full
		// at 1440 and extra full at 1080.
		switch (identifier) {
			case FULL_DISPLAY_WIDTH:
				if(displayWidth <= 720) {
					return 720;
				} else if(displayWidth <= 1280) {
					return 1080;
				} else if(displayWidth <= 1800 || MyApplication.getInstance().hasLowMemory()) {
					return 1440;
				} else {
					return 2160;
				}
			case HALF_DISPLAY_WIDTH:
				if(displayWidth <= 720) {
					return 360;
				} else if(displayWidth <= 1280) {
					return 720;
				} else if(displayWidth <= 1800) {
					return 720;
				} else {
					return 1080;
				}
			case QUARTER_DISPLAY_WIDTH:
				if(displayWidth <= 720) {
					return 180;
				} else if(displayWidth <= 1280) {
					return 360;
				} else if(displayWidth <= 1800) {
					return 360;
				} else {
					return 720;
				}
			case EIGHTH_DISPLAY_WIDTH:
				if(displayWidth <= 720) {
					return 180;
				} else if(displayWidth <= 1280) {
					return 180;
				} else if(displayWidth <= 1800) {
					return 180;
				} else {
					return 360;
				}
			case EXTRA_FULL_DISPLAY_WIDTH:
				if(displayWidth <= 720 || MyApplication.getInstance().hasLowMemory()) {
					return 1080;
				} else if(displayWidth <= 1080) {
					return 1440;
				} else {
					return 2160;
				}
			default:
				// Any other identifier returns the raw display width.
				return displayWidth;
		}
	}

	/**
	 * Creates the file used to cache camera images
	 * @param identifier only 1 (cache directory) is supported
	 * @param name file name, a timestamped name is used if null
	 * @return the file or null for an unsupported identifier
	 */
	public File createTempImageFile(int identifier, String name)
	{
		File imageFile = null;

		// The default name is IMG_temp_ followed by the current time in milliseconds, so each call
		// gets a new name; the file itself is not created here.
		if(name == null)
			name = "IMG_temp_timestamp.jpg".replace("timestamp", String.valueOf(System.currentTimeMillis()));

		// Uses MainActivity's cache directory, not the temp_images folder from getTempDirectory.
		if(identifier == 1)
			imageFile = new File(MainActivity.getInstance().getCacheDir(), name);

		return imageFile;
	}

	public Picasso getPicasso()
	{
		return picasso;
	}

	public boolean isInMemoryCache(String key) {
		// The key is compared exactly as given, so it must be in the form Picasso uses for its
		// cache entries, which is derived from the whole request.
		return memoryCache != null && memoryCache.containsKey(key);
	}

	/**
	 * onImageShown runs after a successful Picasso load and onImageFailed after a failed one;
	 * neither runs on the gender-placeholder path or when the input guard returns early.
	 */
	public interface ImageLoadCallback {
		void onImageShown();
		void onImageFailed(Exception e);
	}
}

/*
 * Builds the argument maps that in-app notifications are shown from, plus two ready-made Android
 * dialogs. Most builders create a fresh raw HashMap keyed by NotificationArgs constants and fill
 * it with values from the application's resources: text, a resolved warning color, drawables,
 * image URLs, boolean flags, and the Runnables the caller passes for up to three action buttons. A
 * few methods only delegate to another builder, and buildInfoNotification(String) overwrites one
 * key of a map built by its no-argument twin. The class keeps no state, so builders can be called
 * in any order and any number of times, and each call returns a new map. The two static dialog
 * methods inflate fixed layouts on MainActivity's current instance and return the dialog without
 * showing it.
 */
package app.notifications;

import app.text.StringUtils;
import app.util.AppUtils;
import app.util.Logger;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.example.myapp.ColorStringIds;
import com.example.myapp.DataServices.DataModel.Chat.MarketingMessageContent;
import com.example.myapp.DataServices.DataModel.UserProfile;
import com.example.myapp.DrawableIds;
import com.example.myapp.LayoutIds2;
import com.example.myapp.MainActivity;
import com.example.myapp.MyApplication;
import com.example.myapp.Notifications.NotificationArgs;
import com.example.myapp.PluralResources;
import com.example.myapp.ResourceIds;
import com.example.myapp.StyleResourceIds;
import com.example.myapp.NavigationManager;
import com.example.myapp.constants.Identifiers;

import java.util.HashMap;

/**
 * The class has no fields, and its builders are instance methods, so callers need an instance even
 * though no builder reads instance state. Map values have mixed types (String, Long, Integer,
 * Boolean, Runnable, Drawable and a content object), so whoever reads a map must cast each value
 * by its key.
 */
public class NotificationFactory {

	/**
	 * Returns the dialog unshown, so the caller must call show(). MainActivity.getInstance() has
	 * to return a live activity here, because the Dialog takes its context from it.
	 */
	public static Dialog createDismissibleDialog() {
		Dialog dialog = new Dialog(
			MainActivity.getInstance(),
			android.R.style.Theme_Dialog
		);
		// This call must come before setContentView, because Android throws if a window feature is
		// requested after content has been added.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout id is resolved before setContentView inflates it, so every later findViewById
		// searches this layout.
		int dialogLayoutId = LayoutIds2.dismissibleDialog;
		dialog.setContentView(dialogLayoutId);
		if (dialog.getWindow() != null) {
			// With a transparent window background, only the layout's own background shows and the
			// theme's frame does not. A dim amount of 0.5 darkens the activity behind the dialog
			// to half.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.getWindow().setDimAmount(0.5f);
		}

		// A tap outside the dialog cancels it, so the button is not the only way to close it.
		dialog.setCanceledOnTouchOutside(true);

		// The layout must contain this id. Otherwise findViewById returns null and the next
		// statement throws.
		Button dismissButton = dialog.findViewById(ResourceIds.dismissDialogButton);
		// The click posts the dismiss to the button's message queue with a 150 ms delay. The
		// dialog therefore closes about 150 ms after the tap, not inside the click callback.
		dismissButton.setOnClickListener(v -> dismissButton.postDelayed(
			() -> dialog.dismiss(),
			150
		));

		// The soft keyboard stays hidden whenever the dialog's window takes focus.
		dialog.getWindow().setSoftInputMode(
			LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
		);
		// Width and height both wrap the inflated content.
		dialog.getWindow().setLayout(
			LayoutParams.WRAP_CONTENT,
			LayoutParams.WRAP_CONTENT
		);

		return dialog;
	}



	/**
	 * Builds an unshown info dialog. argDescTitle and errorCode decide the title, argDesc fills
	 * the description as given, and isNetworkError decides whether the image shows.
	 */
	public static Dialog createInfoDialog(
		String argDescTitle,
		String argDesc,
		int errorCode,
		boolean isNetworkError
	) {

		// The window setup matches createDismissibleDialog: no title bar, a transparent
		// background, half dim, and cancel on an outside touch.
		Dialog dialog = new Dialog(
			MainActivity.getInstance(),
			android.R.style.Theme_Dialog
		);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		int dialogLayoutId = LayoutIds2.infoDialog;
		dialog.setContentView(dialogLayoutId);
		if (dialog.getWindow() != null) {
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.getWindow().setDimAmount(0.5f);
		}

		dialog.setCanceledOnTouchOutside(true);

		// All four views must exist in the info layout. A missing id yields null and a crash when
		// that view is first used.
		ImageView errorImage = dialog.findViewById(ResourceIds.infoDialogImage);
		TextView titleGv = dialog.findViewById(ResourceIds.infoDialogTitle);
		TextView descGv  = dialog.findViewById(ResourceIds.infoDialogDescription);
		Button dismissButton = dialog.findViewById(ResourceIds.infoDialogButton);

		// Without a title the error code is shown instead, if there is one
		if (argDescTitle != null) {
			titleGv.setText(argDescTitle);
		} else if (errorCode <= 0) {
			// Example: a null title with errorCode 0 or -1 sets the title view to GONE, so it
			// takes no space. A null title with errorCode 503 shows the text "503".
			titleGv.setVisibility(View.GONE);
		} else {
			titleGv.setText(String.valueOf(errorCode));
		}

		// The description is set exactly as passed, and there is no fallback text for it.
		descGv.setText(argDesc);

		// Both branches set the visibility explicitly, so the image state does not depend on the
		// layout's default. A network error shows no image.
		if (isNetworkError) {
			errorImage.setVisibility(View.GONE);
		} else {
			errorImage.setVisibility(View.VISIBLE);
		}

		// This button dismisses at once, with no delay, unlike the 150 ms delay in
		// createDismissibleDialog.
		dismissButton.setOnClickListener(v -> dialog.dismiss());

		dialog.getWindow().setSoftInputMode(
			LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
		);
		dialog.getWindow().setLayout(
			LayoutParams.WRAP_CONTENT,
			LayoutParams.WRAP_CONTENT
		);

		return dialog;
	}



	/**
	 * The Runnable reads slug and username from userProfile when it runs, not when it is built, so
	 * userProfile must still be non-null at that moment.
	 */
	private Runnable createOpenProfileAction(
		UserProfile userProfile
	) {
		return () -> {
			// The loading symbol is turned off first, then the profile or gate is opened by slug
			// and username, and the true flag is passed through as given.
			NavigationManager.getInstance().showLoadingSymbol(false);
			AppUtils.showUserProfileOrGate(
				userProfile.getSlug(),
				userProfile.getUsername(),
				true
			);
		};
	}



	/**
	 * Holds only title, content and a timeout, with no actions, color, image or listener.
	 */
	public HashMap buildGenericNotification() {
		HashMap modelHashMap = new HashMap();
		modelHashMap.put(
			NotificationArgs.Args_NotificationTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.genericTitle
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationContent,
			MyApplication.getInstance().getString(
				StyleResourceIds.genericContent
			)
		);
		// 5000L autoboxes to a Long. Every timeout put in this file is the long literal 5000L, so
		// a reader can cast the value to Long.
		modelHashMap.put(
			NotificationArgs.Args_NotificationTimeout,
			5000L
		);
		return modelHashMap;
	}



	/**
	 * withOpenLabel decides whether an action exists at all. When it is false, openAction is never
	 * stored and the map has no action keys. userProfile must be non-null, because its getters are
	 * called below.
	 */
	public HashMap buildProfileMessageNotification(
		UserProfile userProfile,
		Runnable openAction,
		boolean withOpenLabel
	) {
		HashMap modelHashMap = new HashMap();
		modelHashMap.put(
			NotificationArgs.Args_NotificationTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.profileMessageTitle
			)
		);
		// getString with arguments formats the resource template using the resources' locale, with
		// the username as its one argument.
		String contentMessage = MyApplication.getInstance().getString(
			StyleResourceIds.profileMessageContent,
			userProfile.getUsername()
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationContent,
			contentMessage
		);
		// The avatar URL is fetched with the flag true here, as in every other avatar-bearing
		// builder in this file.
		modelHashMap.put(
			NotificationArgs.Args_ImageUrl,
			userProfile.getAvatarImageUrl(true)
		);
		// The title and the listener are put together, so whenever the first action exists it also
		// has openAction as its listener.
		if (withOpenLabel) {
			modelHashMap.put(
				NotificationArgs.Args_NotificationFirstActionTitle,
				MyApplication.getInstance().getString(
					StyleResourceIds.openAction
				)
			);
			modelHashMap.put(
				NotificationArgs.Args_NotificationFirstActionListener,
				openAction
			);
		}
		modelHashMap.put(
			NotificationArgs.Args_NotificationTimeout,
			5000L
		);
		return modelHashMap;
	}



	/**
	 * count is passed as an int format argument to countContent. The map has no action and carries
	 * the usual timeout.
	 */
	public HashMap buildCountNotification(
		int count
	) {
		HashMap modelHashMap = new HashMap();
		modelHashMap.put(
			NotificationArgs.Args_NotificationTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.countTitle
			)
		);
		// Example: count 3 formats countContent with 3, using the resources' locale for the
		// number.
		String contentMessage = MyApplication.getInstance().getString(
			StyleResourceIds.countContent,
			count
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationContent,
			contentMessage
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationTimeout,
			5000L
		);
		return modelHashMap;
	}



	/**
	 * There are two actions: the first, a dismiss, has no listener, and the second runs
	 * openAction. Unlike buildProfileMessageNotification, no timeout key is put. userProfile must
	 * be non-null.
	 */
	public HashMap buildProfileActionNotification(
		UserProfile userProfile,
		Runnable openAction
	) {
		HashMap modelHashMap = new HashMap();
		modelHashMap.put(
			NotificationArgs.Args_NotificationTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.profileActionTitle
			)
		);
		String contentMessage = MyApplication.getInstance().getString(
			StyleResourceIds.profileActionContent,
			userProfile.getUsername()
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationContent,
			contentMessage
		);
		// The URL is taken once into a local and then stored. It has the same value as the inline
		// calls in the sibling builders.
		String imageUrl = userProfile.getAvatarImageUrl(
			true
		);
		modelHashMap.put(
			NotificationArgs.Args_ImageUrl,
			imageUrl
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.dismissAction
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationSecondActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.profileActionButton
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationSecondActionListener,
			openAction
		);
		return modelHashMap;
	}



	/**
	 * Builds the generic error map: the default error title and text, the warning color, and one
	 * acknowledge action with no listener. getErrorParams, getDefaultParams and
	 * generalErrorPayload return this too, with each call building a new map.
	 */
	public HashMap buildDefaultErrorNotification() {
		// ContextCompat.getColor resolves the color resource to an ARGB int against the
		// application context at build time. The map stores that int boxed as an Integer, not the
		// resource id.
		int warningColorInt = ContextCompat.getColor(
			MyApplication.getInstance(),
			ColorStringIds.warning
		);
		HashMap errorArgs = new HashMap();
		errorArgs.put(
			NotificationArgs.Args_NotificationTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.defaultErrorTitle
			)
		);
		errorArgs.put(
			NotificationArgs.Args_NotificationContent,
			MyApplication.getInstance().getString(
				StyleResourceIds.defaultErrorContent
			)
		);
		errorArgs.put(
			NotificationArgs.Args_NotificationColor,
			warningColorInt
		);
		errorArgs.put(
			NotificationArgs.Args_NotificationFirstActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.acknowledgeAction
			)
		);
		return errorArgs;
	}



	/**
	 * username and startingLimit fill limitReachedContent in that order. The first action, a
	 * dismiss, has no listener, the second runs openAction, and the map is flagged blocking.
	 */
	public HashMap buildLimitReachedNotification(
		String username,
		int startingLimit,
		Runnable openAction
	) {
		HashMap errorArgs = new HashMap();
		errorArgs.put(
			NotificationArgs.Args_NotificationTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.limitReachedTitle
			)
		);
		String content = MyApplication.getInstance().getString(
			StyleResourceIds.limitReachedContent,
			username,
			startingLimit
		);
		errorArgs.put(
			NotificationArgs.Args_NotificationContent,
			content
		);
		errorArgs.put(
			NotificationArgs.Args_NotificationFirstActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.dismissAction
			)
		);
		errorArgs.put(
			NotificationArgs.Args_NotificationSecondActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.proceedAction
			)
		);
		errorArgs.put(
			NotificationArgs.Args_NotificationSecondActionListener,
			openAction
		);
		// true boxes to a Boolean. Every flag in this file is put only with the value true or
		// false, never a computed value.
		errorArgs.put(
			NotificationArgs.Args_NotificationIsBlocking,
			true
		);
		return errorArgs;
	}



	/**
	 * Puts a drawable alongside the save title and the warning color. ContextCompat.getDrawable
	 * may return null, and in that case null is stored under the drawable key.
	 */
	public HashMap buildDrawableNotification() {
		HashMap modelHashMap = new HashMap();
		String notificationTitle = MyApplication.getInstance().getString(
			StyleResourceIds.saveTitle
		);
		String notificationContent = MyApplication.getInstance().getString(
			StyleResourceIds.saveContent
		);

		Drawable drawableA = ContextCompat.getDrawable(
			MyApplication.getInstance(),
			DrawableIds.drawableNotificationIcon
		);

		if (drawableA != null) {
			// mutate gives this drawable its own state. A tint or alpha that the notification
			// applies later then does not change other drawables loaded from the same resource.
			drawableA.mutate();
		}
		int colorInt = ContextCompat.getColor(
			MyApplication.getInstance(),
			ColorStringIds.warning
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationTitle,
			notificationTitle
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationContent,
			notificationContent
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationColor,
			colorInt
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationDrawable,
			drawableA
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.acknowledgeAction
			)
		);

		return modelHashMap;
	}



	/**
	 * Builds a blocking server-error notice with a fixed identifier and a countdown value on its
	 * only action.
	 */
	public HashMap buildServerErrorNotification() {
		HashMap modelHashMap = new HashMap();
		// The identifier is a fixed string, so every map from this method carries the same value
		// under this key.
		modelHashMap.put(
			NotificationArgs.Args_NotificationIdentifier,
			"server_error"
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.serverErrorTitle
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationContent,
			MyApplication.getInstance().getString(
				StyleResourceIds.serverErrorContent
			)
		);
		// getQuantityString picks the plural form for quantity 5 and, in this overload, returns
		// that form without filling any format arguments.
		String buttonTitle = MyApplication.getInstance().getResources().getQuantityString(
			PluralResources.countdownActionTitle,
			5
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionTitle,
			buttonTitle
		);
		int colorInt = ContextCompat.getColor(
			MyApplication.getInstance(),
			ColorStringIds.warning
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationColor,
			colorInt
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationIsBlocking,
			true
		);
		// Together with the blocking flag above, this makes a tap on the background leave the
		// notice in place.
		modelHashMap.put(
			NotificationArgs.Args_NotificationIsDismissibleByBackgroundClick,
			false
		);
		// The timer start of 5 matches the quantity used above to pick the action title's plural
		// form.
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionTimerStartValueSeconds,
			5
		);

		return modelHashMap;
	}



	/**
	 * cancelRunnable is the listener of the one action, which is titled with the retry string. The
	 * map is blocking and ignores background taps, and it has no timeout.
	 */
	public HashMap buildBlockingRetryNotification(
		Runnable cancelRunnable
	) {
		HashMap modelHashMap = new HashMap();

		String notificationTitle = MyApplication.getInstance().getString(
			StyleResourceIds.blockingRetryTitle
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationTitle,
			notificationTitle
		);

		// The content template takes one argument, which is itself a resource string
		// (targetPageName) resolved first.
		String content = MyApplication.getInstance().getString(
			StyleResourceIds.blockingRetryContent,
			MyApplication.getInstance().getString(
				StyleResourceIds.targetPageName
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationContent,
			content
		);

		String retryString = MyApplication.getInstance().getString(
			StyleResourceIds.blockingRetryAction
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionTitle,
			retryString
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionListener,
			cancelRunnable
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationIsBlocking,
			true
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationIsDismissibleByBackgroundClick,
			false
		);
		return modelHashMap;
	}



	/**
	 * title and textBody are stored as given, null included. listener runs from the acknowledge
	 * action, and the map carries both the timeout and a timer start.
	 */
	public HashMap buildTitledNotification(
		String title,
		String textBody,
		Runnable listener
	) {
		HashMap modelHashMap = new HashMap();
		modelHashMap.put(
			NotificationArgs.Args_NotificationTitle,
			title
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationContent,
			textBody
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.acknowledgeAction
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionListener,
			listener
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationTimeout,
			5000L
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionTimerStartValueSeconds,
			5L // long
		);
		return modelHashMap;
	}



	/**
	 * Carries the marketing content object with its title, text and button text, and two flags.
	 */
	public HashMap buildMarketingNotification(
		MarketingMessageContent marketingMessageContent
	) {
		// marketingMessageContent must be non-null, because its getters are called below. The
		// object itself is stored under its own key, and its title, text and button text are also
		// copied into the standard keys when the map is built.
		HashMap modelHashMap = new HashMap();
		modelHashMap.put(
			NotificationArgs.Args_NotificationMarketingMessageContent,
			marketingMessageContent
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationTitle,
			marketingMessageContent.getTitle()
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationContent,
			marketingMessageContent.getText()
		);
		// The first action takes its title from the content object but has no listener in this
		// map.
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionTitle,
			marketingMessageContent.getButtonText()
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationIsBlocking,
			true
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationIsDismissibleByBackgroundClick,
			false
		);
		return modelHashMap;
	}



	/**
	 * userName fills both the content and the third action's title. The first action, a dismiss,
	 * has no listener, the second runs alternateActionListener, the third runs closeAction, and
	 * BindToInput is true.
	 */
	public HashMap buildThreeActionNotification(
		Runnable alternateActionListener,
		Runnable closeAction,
		String userName
	) {
		HashMap modelHashMap = new HashMap();
		modelHashMap.put(
			NotificationArgs.Args_NotificationTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.threeActionTitle
			)
		);
		String contentMessage = MyApplication.getInstance().getString(
			StyleResourceIds.threeActionContent,
			userName
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationContent,
			contentMessage
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.dismissAction
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationSecondActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.threeActionSecondAction
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationSecondActionListener,
			alternateActionListener
		);
		// Formatting the title with userName means the third button's text changes with each name,
		// unlike the fixed titles of the other two.
		modelHashMap.put(
			NotificationArgs.Args_NotificationThirdActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.threeActionThirdAction,
				userName
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationThirdActionListener,
			closeAction
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationBindToInput,
			true
		);
		return modelHashMap;
	}



	/**
	 * Maps a numeric error code to an error map. Code 0 returns null, and it is the only code that
	 * does. Codes 1 to 11 and 20 pick a message. Code 21 and any code not listed fall back to
	 * buildInputErrorNotification, and unlisted codes are logged first.
	 */
	public HashMap buildErrorArgsForId(int errorCode) {
		// 0 means that no message has been chosen. A mapped constant that happened to equal 0
		// would also take the fallback below.
		int resourceId = 0;

		switch (errorCode) {
			case 0:
				// Callers must handle null, because code 0 skips both the map and the fallback.
				return null;
			case 1:
				resourceId = StyleResourceIds.noCirclesRemainingError;
				break;
			case 2:
				resourceId = StyleResourceIds.inputErrorContent;
				break;
			case 3:
				resourceId = StyleResourceIds.notFilledAllInputsError;
				break;
			case 4:
				resourceId = StyleResourceIds.settingsFailureError;
				break;
			case 5:
				resourceId = StyleResourceIds.inccSpecificError;
				break;
			case 6:
				resourceId = StyleResourceIds.invalidAppInputError;
				break;
			case 7:
				resourceId = StyleResourceIds.userConnectionIssueError;
				break;
			case 8:
				resourceId = StyleResourceIds.noUriError;
				break;
			case 9:
				resourceId = StyleResourceIds.bindInputContent;
				break;
			case 10:
				resourceId = StyleResourceIds.secondaryErrorContent;
				break;
			case 11:
				resourceId = StyleResourceIds.networkErrorContent;
				break;
			case 20:
				resourceId = StyleResourceIds.passwordTooShortError;
				break;
			// Code 21 leaves resourceId at 0 without logging, so it reaches the fallback silently.
			case 21:
				break;
			default:
				// Any other value, such as 12 to 19, 22 and above, or a negative code, is logged
				// here and then falls through to the fallback.
				Logger.log("NotificationFactory", "getErrorArgsForNotifID not found");
				break;
		}

		HashMap hashMap = null;
		// Example: code 7 sets userConnectionIssueError, so the map gets the error title, that
		// message, the warning color, an acknowledge action with no listener, and BindToInput
		// true.
		if (resourceId != 0) {
			int warningColorInt = ContextCompat.getColor(
				MyApplication.getInstance(),
				ColorStringIds.warning
			);
			hashMap = new HashMap();
			hashMap.put(
				NotificationArgs.Args_NotificationTitle,
				MyApplication.getInstance().getString(
					StyleResourceIds.errorTitle
				)
			);
			hashMap.put(
				NotificationArgs.Args_NotificationContent,
				MyApplication.getInstance().getString(
					resourceId
				)
			);
			hashMap.put(
				NotificationArgs.Args_NotificationColor,
				warningColorInt
			);
			hashMap.put(
				NotificationArgs.Args_NotificationFirstActionTitle,
				MyApplication.getInstance().getString(
					StyleResourceIds.acknowledgeAction
				)
			);
			hashMap.put(
				NotificationArgs.Args_NotificationBindToInput,
				true
			);
		}

		// Codes without a message of their own fall back to the input error notification
		if (hashMap != null) {
			return hashMap;
		} else {
			// Code 2 maps to inputErrorContent, the same message this fallback uses. Codes 2 and
			// 21 and any unlisted code therefore produce maps with equal contents.
			return buildInputErrorNotification();
		}
	}



	/**
	 * username fills imageNotificationContent. The icon is stored as loaded, without mutate, and
	 * may be null.
	 */
	public HashMap buildImageNotification(
		String username
	) {
		String userMessage = MyApplication.getInstance().getString(
			StyleResourceIds.imageNotificationTitle
		);
		String content = MyApplication.getInstance().getString(
			StyleResourceIds.imageNotificationContent,
			username
		);

		Drawable drawable = ContextCompat.getDrawable(
			MyApplication.getInstance(),
			DrawableIds.imageNotificationIcon
		);

		HashMap modelHashMap = new HashMap();
		modelHashMap.put(
			NotificationArgs.Args_NotificationTitle,
			userMessage
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationContent,
			content
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationDrawable,
			drawable
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationTimeout,
			5000L
		);
		return modelHashMap;
	}



	/**
	 * cancelAction is the listener of the second action, which is titled friendRequestAction. The
	 * first action, a dismiss, has none. userProfile must be non-null.
	 */
	public HashMap buildFriendRequestNotification(
		UserProfile userProfile,
		Runnable cancelAction
	) {
		HashMap modelHashMap = new HashMap();
		modelHashMap.put(
			NotificationArgs.Args_NotificationTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.friendRequestTitle
			)
		);
		String contentMessage = MyApplication.getInstance().getString(
			StyleResourceIds.friendRequestContent,
			userProfile.getUsername()
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationContent,
			contentMessage
		);
		modelHashMap.put(
			NotificationArgs.Args_ImageUrl,
			userProfile.getAvatarImageUrl(true)
		);

		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.dismissAction
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationSecondActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.friendRequestAction
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationSecondActionListener,
			cancelAction
		);
		return modelHashMap;
	}



	/**
	 * This builder shares friendRequestTitle with buildFriendRequestNotification but has no
	 * actions and carries a timeout instead.
	 */
	public HashMap buildProfileInfoNotification(
		UserProfile userProfile
	) {
		HashMap modelHashMap = new HashMap();
		modelHashMap.put(
			NotificationArgs.Args_NotificationTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.friendRequestTitle
			)
		);
		String contentMessage = MyApplication.getInstance().getString(
			StyleResourceIds.profileInfoContent,
			userProfile.getUsername()
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationContent,
			contentMessage
		);
		modelHashMap.put(
			NotificationArgs.Args_ImageUrl,
			userProfile.getAvatarImageUrl(true)
		);

		modelHashMap.put(
			NotificationArgs.Args_NotificationTimeout,
			5000L // 5sec
		);
		return modelHashMap;
	}



	/**
	 * The laterAction parameter is never put in the map. The first action takes its title from the
	 * laterAction string resource and firstStepAction as its listener. secondStepAction runs from
	 * the second action and cancelAction from the third, and the map is flagged blocking.
	 */
	public HashMap buildMultiActionNotification(
		String username,
		int thirdStepValue,
		int secondStepValue,
		Runnable cancelAction,
		Runnable laterAction,
		Runnable secondStepAction,
		Runnable firstStepAction
	) {
		// The template receives username, thirdStepValue and secondStepValue in that order, which
		// differs from the parameter order. Example: thirdStepValue 3 and secondStepValue 2 give
		// the arguments (name, 3, 2), and the second action's title is formatted with 3.
		String content = MyApplication.getInstance().getString(
			StyleResourceIds.multiActionContent,
			username,
			thirdStepValue,
			secondStepValue
		);

		HashMap modelHashMap = new HashMap();
		modelHashMap.put(
			NotificationArgs.Args_NotificationTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.multiActionTitle
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationContent,
			content
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.laterAction
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionListener,
			firstStepAction
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationSecondActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.confirmCountAction,
				thirdStepValue
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationSecondActionListener,
			secondStepAction
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationThirdActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.cancelStepAction
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationThirdActionListener,
			cancelAction
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationIsBlocking,
			true
		);
		return modelHashMap;
	}



	/**
	 * Error title with notificationAlertContent, the warning color, and one acknowledge action
	 * without a listener.
	 */
	public HashMap buildNotificationAlert() {
		int warningColorInt = ContextCompat.getColor(
			MyApplication.getInstance(),
			ColorStringIds.warning
		);
		HashMap modelHashMap = new HashMap();
		modelHashMap.put(
			NotificationArgs.Args_NotificationTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.errorTitle
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationContent,
			MyApplication.getInstance().getString(
				StyleResourceIds.notificationAlertContent
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.acknowledgeAction
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationColor,
			warningColorInt
		);

		return modelHashMap;
	}



	/**
	 * This is the fallback of buildErrorArgsForId, and it has the same key set as the code-mapped
	 * maps there, BindToInput included.
	 */
	public HashMap buildInputErrorNotification() {
		int warningColorInt = ContextCompat.getColor(
			MyApplication.getInstance(),
			ColorStringIds.warning
		);
		HashMap modelHashMap = new HashMap();
		modelHashMap.put(
			NotificationArgs.Args_NotificationTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.errorTitle
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationContent,
			MyApplication.getInstance().getString(
				StyleResourceIds.inputErrorContent
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationColor,
			warningColorInt
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.acknowledgeAction
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationBindToInput,
			true
		);
		return modelHashMap;
	}



	/**
	 * imageUrl is stored as given. The title and the content are fixed resource strings.
	 */
	public HashMap buildImageOnlyNotification(
		String imageUrl
	) {
		String imageInfo = MyApplication.getInstance().getString(
			StyleResourceIds.imageOnlyTitle
		);
		String errorMessage = MyApplication.getInstance().getString(
			StyleResourceIds.imageOnlyContent
		);
		HashMap modelHashMap = new HashMap();
		modelHashMap.put(
			NotificationArgs.Args_NotificationTitle,
			imageInfo
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationContent,
			errorMessage
		);
		modelHashMap.put(
			NotificationArgs.Args_ImageUrl,
			imageUrl
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationTimeout,
			5000L
		);
		return modelHashMap;
	}



	/**
	 * Same shape as buildInputErrorNotification, but with bindInputContent, the message that code
	 * 9 also selects in buildErrorArgsForId.
	 */
	public HashMap buildBindInputNotification() {
		int warningColorInt = ContextCompat.getColor(
			MyApplication.getInstance(),
			ColorStringIds.warning
		);
		HashMap modelHashMap = new HashMap();
		modelHashMap.put(
			NotificationArgs.Args_NotificationTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.errorTitle
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationContent,
			MyApplication.getInstance().getString(
				StyleResourceIds.bindInputContent
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationColor,
			warningColorInt
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.acknowledgeAction
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationBindToInput,
			true
		);
		return modelHashMap;
	}



	/**
	 * runnable runs from the acknowledge action. The map is flagged blocking and carries no
	 * timeout.
	 */
	public HashMap buildSimpleActionNotification(
		Runnable runnable
	) {
		HashMap modelHashMap = new HashMap();
		modelHashMap.put(
			NotificationArgs.Args_NotificationTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.errorTitle
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationContent,
			MyApplication.getInstance().getString(
				StyleResourceIds.simpleActionContent
			)
		);
		int warningColorInt = ContextCompat.getColor(
			MyApplication.getInstance(),
			ColorStringIds.warning
		);

		modelHashMap.put(
			NotificationArgs.Args_NotificationColor,
			warningColorInt
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.acknowledgeAction
			)

		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionListener,
			runnable
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationIsBlocking,
			true
		);

		return modelHashMap;
	}



	/**
	 * tryOCR decides which runnable is stored. true stores existingAction under
	 * choiceAlternateAction, and false stores laterAction under primaryChoiceAction. The other
	 * runnable is dropped.
	 */
	public HashMap buildChoiceNotification(
		Runnable laterAction,
		Runnable existingAction,
		boolean tryOCR
	) {
		HashMap modelHashMap = new HashMap();
		modelHashMap.put(
			NotificationArgs.Args_NotificationTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.choiceTitle
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationContent,
			MyApplication.getInstance().getString(
				StyleResourceIds.choiceContent
			)
		);
		if (tryOCR) {
			modelHashMap.put(
				NotificationArgs.Args_NotificationFirstActionTitle,
				MyApplication.getInstance().getString(
					StyleResourceIds.choiceAlternateAction
				)
			);
			modelHashMap.put(
				NotificationArgs.Args_NotificationFirstActionListener,
				existingAction
			);
		} else {
			modelHashMap.put(
				NotificationArgs.Args_NotificationFirstActionTitle,
				MyApplication.getInstance().getString(
					StyleResourceIds.primaryChoiceAction
				)
			);
			modelHashMap.put(
				NotificationArgs.Args_NotificationFirstActionListener,
				laterAction
			);
		}
		// The second action is a dismiss with no listener, in both branches.
		modelHashMap.put(
			NotificationArgs.Args_NotificationSecondActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.dismissAction
			)
		);
		return modelHashMap;
	}



	/**
	 * A null listener is put under the first action's listener key. The key exists with value
	 * null, so containsKey reports true while get returns null.
	 */
	public HashMap buildPlainNotification() {
		return buildActionNotification(null);
	}



	/**
	 * infoTitle with titleOnlyContent, the warning color, and an acknowledge action without a
	 * listener.
	 */
	public HashMap buildTitleOnlyNotification() {
		HashMap modelHashMap = new HashMap();
		modelHashMap.put(
			NotificationArgs.Args_NotificationTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.infoTitle
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationContent,
			MyApplication.getInstance().getString(
				StyleResourceIds.titleOnlyContent
			)
		);
		int warningColorInt = ContextCompat.getColor(
			MyApplication.getInstance(),
			ColorStringIds.warning
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationColor,
			warningColorInt
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.acknowledgeAction
			)
		);
		return modelHashMap;
	}



	/**
	 * runnable may be null, as buildPlainNotification passes, and it is stored exactly as given.
	 */
	public HashMap buildActionNotification(
		Runnable runnable
	) {
		int warningColorInt = ContextCompat.getColor(
			MyApplication.getInstance(),
			ColorStringIds.warning
		);
		HashMap modelHashMap = new HashMap();
		modelHashMap.put(
			NotificationArgs.Args_NotificationTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.actionTitle
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationContent,
			MyApplication.getInstance().getString(
				StyleResourceIds.actionContent
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationColor,
			warningColorInt
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.acknowledgeAction
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionListener,
			runnable
		);
		return modelHashMap;
	}



	public HashMap buildSimpleInfoNotification() {
		HashMap modelHashMap = new HashMap();
		modelHashMap.put(
			NotificationArgs.Args_NotificationTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.infoTitle
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationContent,
			MyApplication.getInstance().getString(
				StyleResourceIds.simpleInfoContent
			)
		);
		int warningColorInt = ContextCompat.getColor(
			MyApplication.getInstance(),
			ColorStringIds.warning
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationColor,
			warningColorInt
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.acknowledgeAction
			)
		);
		return modelHashMap;
	}



	/**
	 * The tap handler goes under InteractiveActionListener, not under an action key. It is made by
	 * createOpenProfileAction, which reads the profile only when it runs. userProfile must be
	 * non-null.
	 */
	public HashMap buildLikeNotification(
		UserProfile userProfile
	) {
		String title = MyApplication.getInstance().getString(
			StyleResourceIds.likeTitle
		);
		String username = userProfile.getUsername();
		String messageFormat = MyApplication.getInstance().getString(
			StyleResourceIds.likeContent
		);
		// String.format here uses the JVM default locale, whereas getString with arguments, as
		// used in most builders, formats with the resources' locale.
		String message = String.format(
			messageFormat,
			username
		);
		// This is the same 5000L timeout as elsewhere, held in a local first; autoboxing at put
		// still stores it as a Long.
		long timeout = 5000L;
		HashMap hashMap = new HashMap();
		hashMap.put(
			NotificationArgs.Args_NotificationTitle,
			title
		);
		hashMap.put(
			NotificationArgs.Args_NotificationContent,
			message
		);
		hashMap.put(
			NotificationArgs.Args_ImageUrl,
			userProfile.getAvatarImageUrl(true)
		);
		hashMap.put(
			NotificationArgs.Args_NotificationInteractiveActionListener,
			createOpenProfileAction(userProfile)
		);
		hashMap.put(
			NotificationArgs.Args_NotificationTimeout,
			timeout
		);
		return hashMap;
	}



	/**
	 * infoTitle with alertNotificationContent, the warning color, and an acknowledge action
	 * without a listener.
	 */
	public HashMap buildAlertNotification() {
		HashMap modelHashMap = new HashMap();
		modelHashMap.put(
			NotificationArgs.Args_NotificationTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.infoTitle
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationContent,
			MyApplication.getInstance().getString(
				StyleResourceIds.alertNotificationContent
			)
		);
		int warningColorInt = ContextCompat.getColor(
			MyApplication.getInstance(),
			ColorStringIds.warning
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationColor,
			warningColorInt
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.acknowledgeAction
			)
		);
		return modelHashMap;
	}



	/**
	 * runnable runs from the acknowledge action. The title, the content and the color are all
	 * resolved before the first put.
	 */
	public HashMap buildConfirmNotification(
		Runnable runnable
	) {
		HashMap modelHashMap = new HashMap();
		String notificationTitle = MyApplication.getInstance().getString(
			StyleResourceIds.confirmTitle
		);
		String notificationContent = MyApplication.getInstance().getString(
			StyleResourceIds.confirmContent
		);
		int warningColorInt = ContextCompat.getColor(
			MyApplication.getInstance(),
			ColorStringIds.warning
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationTitle,
			notificationTitle
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationContent,
			notificationContent
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationColor,
			warningColorInt
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.acknowledgeAction
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionListener,
			runnable
		);
		return modelHashMap;
	}



	/**
	 * seconds is formatted into countdownContent. The map has a timeout and no action.
	 */
	public HashMap buildCountdownNotification(
		int seconds
	) {
		HashMap modelHashMap = new HashMap();
		String timerType = MyApplication.getInstance().getString(
			StyleResourceIds.countdownTitle
		);
		String body = MyApplication.getInstance().getString(
			StyleResourceIds.countdownContent,
			seconds
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationTitle,
			timerType
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationContent,
			body
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationTimeout,
			5000L
		);
		return modelHashMap;
	}



	/**
	 * A notice with the warning color and an acknowledge action without a listener.
	 */
	public HashMap buildNoticeNotification() {
		int warningColorInt = ContextCompat.getColor(
			MyApplication.getInstance(),
			ColorStringIds.warning
		);
		HashMap modelHashMap = new HashMap();
		modelHashMap.put(
			NotificationArgs.Args_NotificationTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.noticeTitle
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationContent,
			MyApplication.getInstance().getString(
				StyleResourceIds.noticeContent
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationColor,
			warningColorInt
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.acknowledgeAction
			)
		);

		return modelHashMap;
	}



	/**
	 * userProfile must be non-null. cancelRunnable runs on the first action, pickFromGallery (the
	 * gallery picker) on the second and pickFromCamera (the camera) on the third. Not timed: the
	 * caller blocks clicks until one of them runs.
	 */
	public HashMap buildPhotoNotification(
		UserProfile userProfile,
		Runnable cancelRunnable,
		Runnable pickFromGallery,
		Runnable pickFromCamera
	) {
		HashMap modelHashMap = new HashMap();

		Drawable drawable = ContextCompat.getDrawable(
			MyApplication.getInstance(),
			DrawableIds.photoNotificationIcon
		);

		if (drawable != null) {
			// The drawable is mutated only when it loaded. A null drawable is stored as null under
			// the drawable key.
			drawable.mutate();
		}
		modelHashMap.put(
			NotificationArgs.Args_NotificationTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.photoTitle
			)
		);
		String message = MyApplication.getInstance().getString(
			StyleResourceIds.photoContent,
			userProfile.getUsername()
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationContent,
			message
		);
		// Both an avatar URL and a drawable are put into this map.
		modelHashMap.put(
			NotificationArgs.Args_ImageUrl,
			userProfile.getAvatarImageUrl(true)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationDrawable,
			drawable
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.photoAction
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionListener,
			cancelRunnable
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationSecondActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.photoGalleryAction
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationSecondActionListener,
			pickFromGallery
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationThirdActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.photoCameraAction
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationThirdActionListener,
			pickFromCamera
		);
		return modelHashMap;
	}



	/**
	 * matchContent takes no arguments, so userProfile supplies only the avatar URL, and it must be
	 * non-null.
	 */
	public HashMap buildMatchNotification(
		UserProfile userProfile
	) {
		HashMap modelHashMap = new HashMap();
		String notificationTitle = MyApplication.getInstance().getString(
			StyleResourceIds.matchTitle
		);
		String notificationContent = MyApplication.getInstance().getString(
			StyleResourceIds.matchContent
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationTitle,
			notificationTitle
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationContent,
			notificationContent
		);
		modelHashMap.put(
			NotificationArgs.Args_ImageUrl,
			userProfile.getAvatarImageUrl(true)
		);
		int warningColorInt = ContextCompat.getColor(
			MyApplication.getInstance(),
			ColorStringIds.warning
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationColor,
			warningColorInt
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.acknowledgeAction
			)
		);
		return modelHashMap;
	}



	/**
	 * Same keys as buildMatchNotification, differing only in profileMatchContent.
	 */
	public HashMap buildProfileMatchNotification(
		UserProfile userProfile
	) {
		HashMap modelHashMap = new HashMap();
		String notificationTitle = MyApplication.getInstance().getString(
			StyleResourceIds.matchTitle
		);
		String notificationContent = MyApplication.getInstance().getString(
			StyleResourceIds.profileMatchContent
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationTitle,
			notificationTitle
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationContent,
			notificationContent
		);
		modelHashMap.put(
			NotificationArgs.Args_ImageUrl,
			userProfile.getAvatarImageUrl(true)
		);
		int warningColorInt = ContextCompat.getColor(
			MyApplication.getInstance(),
			ColorStringIds.warning
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationColor,
			warningColorInt
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.acknowledgeAction
			)
		);
		return modelHashMap;
	}



	/**
	 * doNothingAction is never stored, and openAction runs from the open action. The drawable is
	 * stored without mutate, and the username is formatted with String.format.
	 */
	public HashMap buildFollowNotification(
		UserProfile userProfile,
		Runnable openAction,
		Runnable doNothingAction
	) {
		String notificationTitle = MyApplication.getInstance().getString(
			StyleResourceIds.followTitle
		);
		String notificationContent = String.format(
			MyApplication.getInstance().getString(
				StyleResourceIds.followContent
			),
			userProfile.getUsername()
		);
		Drawable iconDrawable = ContextCompat.getDrawable(
			MyApplication.getInstance(),
			DrawableIds.followNotificationIcon
		);
		HashMap modelHashMap = new HashMap();
		modelHashMap.put(
			NotificationArgs.Args_NotificationTitle,
			notificationTitle
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationContent,
			notificationContent
		);
		modelHashMap.put(
			NotificationArgs.Args_ImageUrl,
			userProfile.getAvatarImageUrl(true)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationDrawable,
			iconDrawable
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.openAction
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionListener,
			openAction
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationTimeout,
			5000L
		);
		return modelHashMap;
	}



	/**
	 * openAction and doNothingAction are never stored. The first action's listener is built here
	 * and navigates to the like-me list page with a null second argument.
	 */
	public HashMap buildLikeMeNotification(
		UserProfile userProfile,
		Runnable openAction,
		Runnable doNothingAction
	) {
		Drawable drawable = ContextCompat.getDrawable(
			MyApplication.getInstance(),
			DrawableIds.likeMeNotificationIcon
		);

		if (drawable != null) {
			drawable.mutate();
		}
		HashMap modelHashMap = new HashMap();
		modelHashMap.put(
			NotificationArgs.Args_NotificationTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.likeMeTitle
			)
		);
		String message = MyApplication.getInstance().getString(
			StyleResourceIds.likeMeContent,
			userProfile.getUsername()
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationContent,
			message
		);
		modelHashMap.put(
			NotificationArgs.Args_ImageUrl,
			userProfile.getAvatarImageUrl(true)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationDrawable,
			drawable
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.likeMeAction
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionListener,
			(Runnable) () -> {
				NavigationManager.getInstance().goToPage(
					Identifiers.PageIdentifier.PAGE_LIKE_ME_LIST,
					null
				);
			}
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationTimeout,
			5000L
		);
		return modelHashMap;
	}



	/**
	 * The first action, titled mutualAction, has no listener. doNothingAction runs from the second
	 * action, which is titled with the blockingRetryAction string.
	 */
	public HashMap buildMutualNotification(
		Runnable doNothingAction
	) {
		HashMap modelHashMap = new HashMap();

		String notificationTitle = MyApplication.getInstance().getString(
			StyleResourceIds.mutualTitle
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationTitle,
			notificationTitle
		);

		String content = MyApplication.getInstance().getString(
			StyleResourceIds.mutualContent,
			MyApplication.getInstance().getString(
				StyleResourceIds.targetPageName
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationContent,
			content
		);

		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.mutualAction
			)
		);

		String retryString = MyApplication.getInstance().getString(
			StyleResourceIds.blockingRetryAction
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationSecondActionTitle,
			retryString
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationSecondActionListener,
			doNothingAction
		);
		return modelHashMap;
	}



	/**
	 * In this file, only this builder sets IsDismissibleByBackPress.
	 */
	public HashMap buildBackPressNotification() {
		int warningColorInt = ContextCompat.getColor(
			MyApplication.getInstance(),
			ColorStringIds.warning
		);
		HashMap modelHashMap = new HashMap();
		modelHashMap.put(
			NotificationArgs.Args_NotificationTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.backPressTitle
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationContent,
			MyApplication.getInstance().getString(
				StyleResourceIds.backPressContent
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationColor,
			warningColorInt
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.acknowledgeAction
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationIsDismissibleByBackPress,
			true
		);
		return modelHashMap;
	}



	/**
	 * No content key is put. refuseAction runs from the first action, a dismiss, and confirmAction
	 * from the second.
	 */
	public HashMap buildLinkNotification(
		String imageUrl,
		Runnable confirmAction,
		Runnable refuseAction
	) {
		HashMap modelHashMap = new HashMap();
		modelHashMap.put(
			NotificationArgs.Args_NotificationTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.linkTitle
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_ImageUrl,
			imageUrl
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.dismissAction
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionListener,
			refuseAction
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationSecondActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.linkAction
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationSecondActionListener,
			confirmAction
		);
		return modelHashMap;
	}



	/**
	 * doNothingAction runs from the retry action, and the later action has no listener. imageUrl
	 * is stored as given.
	 */
	public HashMap buildSupportNotification(
		Runnable doNothingAction,
		String imageUrl
	) {
		HashMap modelHashMap = new HashMap();
		String notificationTitle = MyApplication.getInstance().getString(
			StyleResourceIds.connectionTitle
		);
		String notificationContent = MyApplication.getInstance().getString(
			StyleResourceIds.supportContent
		);
		int warningColorInt = ContextCompat.getColor(
			MyApplication.getInstance(),
			ColorStringIds.warning
		);
		modelHashMap.put(
			NotificationArgs.Args_ImageUrl,
			imageUrl
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationTitle,
			notificationTitle
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationContent,
			notificationContent
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationColor,
			warningColorInt
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.laterAction
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationSecondActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.retryAction
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationSecondActionListener,
			doNothingAction
		);
		return modelHashMap;
	}



	/**
	 * connectionTitle with retryContent. The later action has no listener, and the retry action
	 * runs runnableRetry. The support, offline, connection, formatted-retry and update builders
	 * share this shape with different content.
	 */
	public HashMap buildRetryNotification(
		Runnable runnableRetry
	) {
		HashMap modelHashMap = new HashMap();
		String notificationTitle = MyApplication.getInstance().getString(
			StyleResourceIds.connectionTitle
		);
		String notificationContent = MyApplication.getInstance().getString(
			StyleResourceIds.retryContent
		);
		int warningColorInt = ContextCompat.getColor(
			MyApplication.getInstance(),
			ColorStringIds.warning
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationTitle,
			notificationTitle
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationContent,
			notificationContent
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationColor,
			warningColorInt
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.laterAction
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationSecondActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.retryAction
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationSecondActionListener,
			runnableRetry
		);
		return modelHashMap;
	}



	/**
	 * runnableUnused is stored as the retry action's listener.
	 */
	public HashMap buildOfflineNotification(
		Runnable runnableUnused
	) {
		HashMap modelHashMap = new HashMap();
		String notificationTitle = MyApplication.getInstance().getString(
			StyleResourceIds.connectionTitle
		);
		String notificationContent = MyApplication.getInstance().getString(
			StyleResourceIds.offlineContent
		);
		int warningColorInt = ContextCompat.getColor(
			MyApplication.getInstance(),
			ColorStringIds.warning
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationTitle,
			notificationTitle
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationContent,
			notificationContent
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationColor,
			warningColorInt
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.laterAction
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationSecondActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.retryAction
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationSecondActionListener,
			runnableUnused
		);
		return modelHashMap;
	}



	/**
	 * The location lies in a country that cannot be chosen. Warning color, error title and one
	 * acknowledge action that runs clearAction, which lets the caller empty the rejected entry.
	 * clearAction may be null and is stored as given.
	 */
	public HashMap createCountryErrorArgs(
		Runnable clearAction
	) {
		HashMap modelHashMap = new HashMap();
		// The color is resolved before the map is created. The order of puts does not affect
		// lookups.
		int warningColorInt = ContextCompat.getColor(
			MyApplication.getInstance(),
			ColorStringIds.warning
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.errorTitle
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationContent,
			MyApplication.getInstance().getString(
				StyleResourceIds.countryUnavailableError
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationColor,
			warningColorInt
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.acknowledgeAction
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionListener,
			clearAction
		);
		return modelHashMap;
	}



	/**
	 * runnable runs from the retry action, and the later action has no listener.
	 */
	public HashMap buildConnectionNotification(
		Runnable runnable
	) {
		HashMap modelHashMap = new HashMap();
		String notificationTitle = MyApplication.getInstance().getString(
			StyleResourceIds.connectionTitle
		);
		String notificationContent = MyApplication.getInstance().getString(
			StyleResourceIds.connectionContent
		);
		int warningColorInt = ContextCompat.getColor(
			MyApplication.getInstance(),
			ColorStringIds.warning
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationTitle,
			notificationTitle
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationContent,
			notificationContent
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationColor,
			warningColorInt
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.laterAction
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationSecondActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.retryAction
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationSecondActionListener,
			runnable
		);
		return modelHashMap;
	}



	/**
	 * formattedBody is inserted into formattedRetryContent as its one argument.
	 */
	public HashMap buildFormattedRetryNotification(
		Runnable runnable,
		String formattedBody
	) {
		HashMap modelHashMap = new HashMap();
		String notificationTitle = MyApplication.getInstance().getString(
			StyleResourceIds.connectionTitle
		);
		String notificationContent = MyApplication.getInstance().getString(
			StyleResourceIds.formattedRetryContent,
			formattedBody
		);
		int warningColorInt = ContextCompat.getColor(
			MyApplication.getInstance(),
			ColorStringIds.warning
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationTitle,
			notificationTitle
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationContent,
			notificationContent
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationColor,
			warningColorInt
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.laterAction
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationSecondActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.retryAction
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationSecondActionListener,
			runnable
		);
		return modelHashMap;
	}



	/**
	 * updateAction runs from the second action, whose title comes from retryAction.
	 */
	public HashMap buildUpdateNotification(
		Runnable updateAction
	) {
		HashMap modelHashMap = new HashMap();
		String notificationTitle = MyApplication.getInstance().getString(
			StyleResourceIds.connectionTitle
		);
		String notificationContent = MyApplication.getInstance().getString(
			StyleResourceIds.updateContent
		);
		int warningColorInt = ContextCompat.getColor(
			MyApplication.getInstance(),
			ColorStringIds.warning
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationTitle,
			notificationTitle
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationContent,
			notificationContent
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationColor,
			warningColorInt
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.laterAction
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationSecondActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.retryAction
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationSecondActionListener,
			updateAction
		);
		return modelHashMap;
	}



	/**
	 * Only second-action keys are set, and no first-action key is put. The identifier is a fixed
	 * string, as in buildServerErrorNotification.
	 */
	public HashMap buildLocationNotification(
		Runnable settingsAction
	) {
		HashMap modelHashMap = new HashMap();
		modelHashMap.put(
			NotificationArgs.Args_NotificationIdentifier,
			"allow_location_services"
		);
		String notificationTitle = MyApplication.getInstance().getString(
			StyleResourceIds.locationTitle
		);
		String notificationContent = MyApplication.getInstance().getString(
			StyleResourceIds.locationContent
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationTitle,
			notificationTitle
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationContent,
			notificationContent
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationSecondActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.locationAction
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationSecondActionListener,
			settingsAction
		);
		return modelHashMap;
	}



	/**
	 * userProfile may be null here, unlike the other profile builders. The three runnables go to
	 * the first, second and third actions in parameter order.
	 */
	public HashMap buildInviteNotification(
		UserProfile userProfile,
		Runnable runnableOne,
		Runnable runnableTwo,
		Runnable runnableThree
	) {
		HashMap modelHashMap = new HashMap();
		modelHashMap.put(
			NotificationArgs.Args_NotificationTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.inviteTitle
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationContent,
			MyApplication.getInstance().getString(
				StyleResourceIds.inviteContent
			)
		);

		// The image is added only when the profile, its avatar image and a nonzero image id all
		// exist; otherwise no image key is put. The || checks short-circuit from left to right, so
		// getAvatarImage is never called on a null profile.
		if (!(
			userProfile == null ||
			userProfile.getAvatarImage() == null ||
			userProfile.getAvatarImage().getImageId() == 0
		)) {
			modelHashMap.put(
				NotificationArgs.Args_ImageUrl,
				userProfile.getAvatarImageUrl(true)
			);
		}

		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.laterAction
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionListener,
			runnableOne
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationSecondActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.inviteSecondAction
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationSecondActionListener,
			runnableTwo
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationThirdActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.inviteThirdAction
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationThirdActionListener,
			runnableThree
		);
		return modelHashMap;
	}



	/**
	 * targetPageName is resolved and passed as the content's argument. The map has a timeout and
	 * no action.
	 */
	public HashMap buildTimeoutNotification() {
		HashMap modelHashMap = new HashMap();
		String notificationTitle = MyApplication.getInstance().getString(
			StyleResourceIds.timeoutTitle
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationTitle,
			notificationTitle
		);
		String content = MyApplication.getInstance().getString(
			StyleResourceIds.timeoutContent,
			MyApplication.getInstance().getString(
				StyleResourceIds.targetPageName
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationContent,
			content
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationTimeout,
			5000L
		);
		return modelHashMap;
	}



	/**
	 * onConfirmDelete runs from the proceed action, and the dismiss action has none.
	 */
	public HashMap buildDeleteNotification(
		Runnable onConfirmDelete
	) {
		HashMap modelHashMap = new HashMap();
		String notificationTitle = MyApplication.getInstance().getString(
			StyleResourceIds.deleteTitle
		);
		String notificationContent = MyApplication.getInstance().getString(
			StyleResourceIds.deleteContent
		);

		modelHashMap.put(
			NotificationArgs.Args_NotificationTitle,
			notificationTitle
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationContent,
			notificationContent
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.dismissAction
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationSecondActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.proceedAction
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationSecondActionListener,
			onConfirmDelete
		);
		return modelHashMap;
	}



	/**
	 * Example: a count of 3 gives pluralTitle and pluralContent formatted with 3. A count of 0 or
	 * -2 gives the empty title and content, which take no argument.
	 */
	public HashMap buildPluralNotification(
		int activeRemovedProfilesCount
	) {
		HashMap modelHashMap = new HashMap();
		// Both strings are assigned in each branch, so these null start values are never stored.
		String notificationTitle = null;
		String notificationContent = null;
		if (activeRemovedProfilesCount > 0) {
			notificationTitle = MyApplication.getInstance().getString(
				StyleResourceIds.pluralTitle
			);
			notificationContent = MyApplication.getInstance().getString(
				StyleResourceIds.pluralContent,
				activeRemovedProfilesCount
			);
		} else {
			notificationTitle = MyApplication.getInstance().getString(
				StyleResourceIds.pluralEmptyTitle
			);
			notificationContent = MyApplication.getInstance().getString(
				StyleResourceIds.pluralEmptyContent
			);
		}
		modelHashMap.put(
			NotificationArgs.Args_NotificationTitle,
			notificationTitle
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationContent,
			notificationContent
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationTimeout,
			5000L
		);
		return modelHashMap;
	}



	/**
	 * runnableUnused is never stored. The only action is an acknowledge without a listener.
	 */
	public HashMap buildReceivedNotification(
		Runnable runnableUnused
	) {
		Drawable drawable = ContextCompat.getDrawable(
			MyApplication.getInstance(),
			DrawableIds.receivedNotificationIcon
		);

		if (drawable != null) {
			drawable.mutate();
		}
		String notificationTitle = MyApplication.getInstance().getString(
			StyleResourceIds.receivedTitle
		);

		String notificationContent = MyApplication.getInstance().getString(
			StyleResourceIds.receivedContent
		);

		int warningColorInt = ContextCompat.getColor(
			MyApplication.getInstance(),
			ColorStringIds.warning
		);
		HashMap hashMap = new HashMap();

		hashMap.put(
			NotificationArgs.Args_NotificationColor,
			warningColorInt
		);
		hashMap.put(
			NotificationArgs.Args_NotificationTitle,
			notificationTitle
		);
		hashMap.put(
			NotificationArgs.Args_NotificationContent,
			notificationContent
		);
		hashMap.put(
			NotificationArgs.Args_NotificationDrawable,
			drawable
		);
		hashMap.put(
			NotificationArgs.Args_NotificationFirstActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.acknowledgeAction
			)
		);

		return hashMap;
	}



	/**
	 * timerValue is formatted into counterContent, under the error title and the warning color.
	 */
	public HashMap buildCounterNotification(
		int timerValue
	) {
		int warningColorInt = ContextCompat.getColor(
			MyApplication.getInstance(),
			ColorStringIds.warning
		);
		HashMap modelHashMap = new HashMap();
		modelHashMap.put(
			NotificationArgs.Args_NotificationTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.errorTitle
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationContent,
			MyApplication.getInstance().getString(
				StyleResourceIds.counterContent,
				timerValue
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationColor,
			warningColorInt
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.acknowledgeAction
			)
		);
		return modelHashMap;
	}



	/**
	 * This map has both an acknowledge action and a timeout.
	 */
	public HashMap buildStatusNotification() {
		HashMap modelHashMap = new HashMap();
		String notificationTitle = MyApplication.getInstance().getString(
			StyleResourceIds.statusTitle
		);
		String notificationContent = MyApplication.getInstance().getString(
			StyleResourceIds.statusContent
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationTitle,
			notificationTitle
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationContent,
			notificationContent
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.acknowledgeAction
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationTimeout,
			5000L
		);
		return modelHashMap;
	}



	public HashMap buildReportNotification() {
		int warningColorInt = ContextCompat.getColor(
			MyApplication.getInstance(),
			ColorStringIds.warning
		);
		HashMap modelHashMap = new HashMap();
		modelHashMap.put(
			NotificationArgs.Args_NotificationTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.reportTitle
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationContent,
			MyApplication.getInstance().getString(
				StyleResourceIds.reportContent
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationColor,
			warningColorInt
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.acknowledgeAction
			)
		);
		return modelHashMap;
	}



	public HashMap buildRetryErrorNotification() {
		int warningColorInt = ContextCompat.getColor(
			MyApplication.getInstance(),
			ColorStringIds.warning
		);
		HashMap modelHashMap = new HashMap();
		modelHashMap.put(
			NotificationArgs.Args_NotificationTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.errorTitle
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationContent,
			MyApplication.getInstance().getString(
				StyleResourceIds.retryErrorContent
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationColor,
			warningColorInt
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.acknowledgeAction
			)
		);
		return modelHashMap;
	}



	/**
	 * user must be non-null. Only its avatar URL is used.
	 */
	public HashMap buildWelcomeNotification(
		UserProfile user
	) {
		HashMap modelHashMap = new HashMap();
		String votingError = MyApplication.getInstance().getString(
			StyleResourceIds.welcomeTitle
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationTitle,
			votingError
		);
		String registerError = MyApplication.getInstance().getString(
			StyleResourceIds.welcomeContent
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationContent,
			registerError
		);
		modelHashMap.put(
			NotificationArgs.Args_ImageUrl,
			user.getAvatarImageUrl(true)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationTimeout,
			5000L
		);
		return modelHashMap;
	}



	/**
	 * The first action opens the mail app through a listener built here. The second, an
	 * acknowledge, has none.
	 */
	public HashMap buildSignInNotification() {
		HashMap modelHashMap = new HashMap();
		String votingError = MyApplication.getInstance().getString(
			StyleResourceIds.signInTitle
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationTitle,
			votingError
		);
		String signInNotification = MyApplication.getInstance().getString(
			StyleResourceIds.signInContent
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationContent,
			signInNotification
		);
		String gmailTitle = MyApplication.getInstance().getString(
			StyleResourceIds.openMailAction
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionTitle,
			gmailTitle
		);

		Runnable onOpenMailAppButton = () -> {
			// This check runs when the button is tapped, not when the map is built. If the
			// activity is gone or inactive at that moment, the tap does nothing.
			if (
				MainActivity.getInstance() == null ||
				!MainActivity.getInstance().isActive()
			) {
				return;
			}
			AppUtils.openMailApp();
		};
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionListener,
			onOpenMailAppButton
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationSecondActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.acknowledgeAction
			)
		);
		return modelHashMap;
	}



	/**
	 * runnableConfirm runs from the first action, titled primaryChoiceAction. The acknowledge
	 * action has none.
	 */
	public HashMap buildSessionNotification(
		Runnable runnableConfirm
	) {
		HashMap modelHashMap = new HashMap();
		modelHashMap.put(
			NotificationArgs.Args_NotificationTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.sessionTitle
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationContent,
			MyApplication.getInstance().getString(
				StyleResourceIds.sessionContent
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.primaryChoiceAction
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionListener,
			runnableConfirm
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationSecondActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.acknowledgeAction
			)
		);
		return modelHashMap;
	}



	/**
	 * Same action setup as buildSignInNotification but with the sign-out strings. A new mail
	 * listener is built on each call.
	 */
	public HashMap buildSignOutNotification() {
		HashMap modelHashMap = new HashMap();
		String loginTitle = MyApplication.getInstance().getString(
			StyleResourceIds.signOutTitle
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationTitle,
			loginTitle
		);

		String holdAccount = MyApplication.getInstance().getString(
			StyleResourceIds.signOutContent
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationContent,
			holdAccount
		);
		String gmailInitiate = MyApplication.getInstance().getString(
			StyleResourceIds.openMailAction
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionTitle,
			gmailInitiate
		);

		Runnable onOpenMailAppButton = () -> {
			if (
				MainActivity.getInstance() == null ||
				!MainActivity.getInstance().isActive()
			) {
				return;
			}
			AppUtils.openMailApp();
		};

		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionListener,
			onOpenMailAppButton
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationSecondActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.acknowledgeAction
			)
		);
		return modelHashMap;
	}



	/**
	 * runnableLater runs from the second action, which is titled with acknowledgeAction. The first
	 * action, a dismiss, has none.
	 */
	public HashMap buildCodeNotification(
		Runnable runnableLater
	) {
		HashMap modelHashMap = new HashMap();
		String voteConfirmation = MyApplication.getInstance().getString(
			StyleResourceIds.codeTitle
		);
		String retry = MyApplication.getInstance().getString(
			StyleResourceIds.codeContent
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationTitle,
			voteConfirmation
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationContent,
			retry
		);
		String always = MyApplication.getInstance().getString(
			StyleResourceIds.dismissAction
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionTitle,
			always
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationSecondActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.acknowledgeAction
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationSecondActionListener,
			runnableLater
		);
		return modelHashMap;
	}



	/**
	 * infoNotificationTitle and infoNotificationContent with an acknowledge action without a
	 * listener.
	 */
	public HashMap buildInfoNotification() {
		HashMap modelHashMap = new HashMap();
		String notificationTitle = MyApplication.getInstance().getString(
			StyleResourceIds.infoNotificationTitle
		);
		String notificationContent = MyApplication.getInstance().getString(
			StyleResourceIds.infoNotificationContent
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationTitle,
			notificationTitle
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationContent,
			notificationContent
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.acknowledgeAction
			)
		);
		return modelHashMap;
	}



	// The names other callers use for the builders above and below.
	public HashMap buildInfoNotification(String content) {
		// put on an existing key replaces its value. content therefore overrides
		// infoNotificationContent while the title and the action stay. A null content is stored as
		// null.
		HashMap modelHashMap = buildInfoNotification();
		modelHashMap.put(NotificationArgs.Args_NotificationContent, content);
		return modelHashMap;
	}



	/**
	 * Each call returns a new map from buildDefaultErrorNotification, as do the next two methods.
	 */
	public HashMap getErrorParams() {
		return buildDefaultErrorNotification();
	}



	public HashMap getDefaultParams() {
		return buildDefaultErrorNotification();
	}



	public HashMap generalErrorPayload() {
		return buildDefaultErrorNotification();
	}



	/**
	 * Delegates to buildRetryErrorNotification unchanged.
	 */
	public HashMap buildConnectFailedNotification() {
		return buildRetryErrorNotification();
	}



	/**
	 * Delegates to buildSimpleWarningNotification unchanged.
	 */
	public HashMap unspecifiedPayload() {
		return buildSimpleWarningNotification();
	}



	/**
	 * Reuses saveTitle, which is also the title of buildDrawableNotification, with
	 * simpleWarningContent.
	 */
	public HashMap buildSimpleWarningNotification() {
		int warningColorInt = ContextCompat.getColor(
			MyApplication.getInstance(),
			ColorStringIds.warning
		);
		HashMap modelHashMap = new HashMap();
		modelHashMap.put(
			NotificationArgs.Args_NotificationTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.saveTitle
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationContent,
			MyApplication.getInstance().getString(
				StyleResourceIds.simpleWarningContent
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationColor,
			warningColorInt
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.acknowledgeAction
			)
		);
		return modelHashMap;
	}



	/** The photo's report: it is being checked (the gallery's info button). */
	public HashMap buildImageReportMap(
		String imageUrl
	) {
		// Delegates unchanged, and imageUrl is stored as given.
		return buildImageInfoNotification(imageUrl);
	}



	/**
	 * imageUrl is stored as given, and the acknowledge action has no listener.
	 */
	public HashMap buildImageInfoNotification(
		String imageUrl
	) {
		HashMap modelHashMap = new HashMap();
		String thumbnailImage = MyApplication.getInstance().getString(
			StyleResourceIds.imageInfoTitle
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationTitle,
			thumbnailImage
		);
		String notificationImage = MyApplication.getInstance().getString(
			StyleResourceIds.imageInfoContent
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationContent,
			notificationImage
		);
		modelHashMap.put(
			NotificationArgs.Args_ImageUrl,
			imageUrl
		);
		String ok = MyApplication.getInstance().getString(
			StyleResourceIds.acknowledgeAction
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionTitle,
			ok
		);
		return modelHashMap;
	}



	/**
	 * Passes null, so the first action's listener key holds null.
	 */
	public HashMap buildBasicNotification() {
		return buildActionableNotification(null);
	}



	/**
	 * laterRunnable runs from the second action and cancelRunnable from the third. The first
	 * action, titled laterAction, has no listener. Example: a count of 4 formats both the content
	 * and the second action's title with 4.
	 */
	public HashMap buildNumberedNotification(
		int activeRemovedProfilesCount,
		Runnable laterRunnable,
		Runnable cancelRunnable
	) {
		String notificationContent = MyApplication.getInstance().getString(
			StyleResourceIds.numberedContent,
			activeRemovedProfilesCount
		);

		HashMap modelHashMap = new HashMap();
		String notificationTitle = MyApplication.getInstance().getString(
			StyleResourceIds.numberedTitle
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationTitle,
			notificationTitle
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationContent,
			notificationContent
		);
		String okString = MyApplication.getInstance().getString(
			StyleResourceIds.laterAction
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionTitle,
			okString
		);
		String stringLater = MyApplication.getInstance().getString(
			StyleResourceIds.confirmCountAction,
			activeRemovedProfilesCount
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationSecondActionTitle,
			stringLater
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationSecondActionListener,
			laterRunnable
		);
		String stringCancel = MyApplication.getInstance().getString(
			StyleResourceIds.cancelStepAction
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationThirdActionTitle,
			stringCancel
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationThirdActionListener,
			cancelRunnable
		);
		return modelHashMap;
	}



	/**
	 * Same as buildActionNotification except that it uses actionableContent.
	 */
	public HashMap buildActionableNotification(
		Runnable runnable
	) {
		int warningColorInt = ContextCompat.getColor(
			MyApplication.getInstance(),
			ColorStringIds.warning
		);
		HashMap modelHashMap = new HashMap();
		modelHashMap.put(
			NotificationArgs.Args_NotificationTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.actionTitle
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationContent,
			MyApplication.getInstance().getString(
				StyleResourceIds.actionableContent
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationColor,
			warningColorInt
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.acknowledgeAction
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionListener,
			runnable
		);
		return modelHashMap;
	}



	/**
	 * A warning-colored notice with both an acknowledge action and a timeout.
	 */
	public HashMap buildSettingsNotification() {
		int warningColorInt = ContextCompat.getColor(
			MyApplication.getInstance(),
			ColorStringIds.warning
		);
		HashMap modelHashMap = new HashMap();
		modelHashMap.put(
			NotificationArgs.Args_NotificationTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.settingsTitle
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationContent,
			MyApplication.getInstance().getString(
				StyleResourceIds.settingsContent
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationColor,
			warningColorInt
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.acknowledgeAction
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationTimeout,
			5000L
		);
		return modelHashMap;
	}



	/**
	 * timerSeconds is formatted into timerContent. The map has a timeout and no action.
	 */
	public HashMap buildTimerNotification(
		int timerSeconds
	) {
		HashMap modelHashMap = new HashMap();
		String timer = MyApplication.getInstance().getString(
			StyleResourceIds.timerTitle
		);
		String seconds = MyApplication.getInstance().getString(
			StyleResourceIds.timerContent,
			timerSeconds
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationTitle,
			timer
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationContent,
			seconds
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationTimeout,
			5000L
		);
		return modelHashMap;
	}



	/**
	 * A warning-colored notice with both an acknowledge action and a timeout.
	 */
	public HashMap buildExpiryNotification() {
		int warningColorInt = ContextCompat.getColor(
			MyApplication.getInstance(),
			ColorStringIds.warning
		);
		HashMap modelHashMap = new HashMap();
		modelHashMap.put(
			NotificationArgs.Args_NotificationTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.expiryTitle
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationContent,
			MyApplication.getInstance().getString(
				StyleResourceIds.expiryContent
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationColor,
			warningColorInt
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.acknowledgeAction
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationTimeout,
			5000L
		);
		return modelHashMap;
	}



	/**
	 * votingCount fills both the title and the content templates. Example: 2 formats both with 2.
	 */
	public HashMap buildPairNotification(
		int votingCount
	) {
		HashMap modelHashMap = new HashMap();
		String votingError = MyApplication.getInstance().getString(
			StyleResourceIds.pairTitle,
			votingCount
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationTitle,
			votingError
		);
		String registerError = MyApplication.getInstance().getString(
			StyleResourceIds.pairContent,
			votingCount
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationContent,
			registerError
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationTimeout,
			5000L
		);
		return modelHashMap;
	}



	/**
	 * userName and votingCount fill promptContent in that order. runnableJoin runs from the second
	 * action, and the first has none. imageUrl is stored as given.
	 */
	public HashMap buildPromptNotification(
		Runnable runnableJoin,
		String userName,
		int votingCount,
		String imageUrl
	) {
		HashMap modelHashMap = new HashMap();
		String voteConfirmation = MyApplication.getInstance().getString(
			StyleResourceIds.promptTitle
		);
		String vote = MyApplication.getInstance().getString(
			StyleResourceIds.promptContent,
			userName,
			votingCount
		);
		modelHashMap.put(
			NotificationArgs.Args_ImageUrl,
			imageUrl
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationTitle,
			voteConfirmation
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationContent,
			vote
		);
		String later = MyApplication.getInstance().getString(
			StyleResourceIds.laterAction
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionTitle,
			later
		);
		String always = MyApplication.getInstance().getString(
			StyleResourceIds.promptAction
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationSecondActionTitle,
			always
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationSecondActionListener,
			runnableJoin
		);
		return modelHashMap;
	}



	/**
	 * The warning color and the submit strings, with an acknowledge action that has no listener.
	 */
	public HashMap buildSubmitNotification() {
		String successString = MyApplication.getInstance().getString(
			StyleResourceIds.submitTitle
		);
		String changeSuccessfull = MyApplication.getInstance().getString(
			StyleResourceIds.submitContent
		);
		HashMap errorArgs = new HashMap();
		int warningColorInt = ContextCompat.getColor(
			MyApplication.getInstance(),
			ColorStringIds.warning
		);
		errorArgs.put(
			NotificationArgs.Args_NotificationColor,
			warningColorInt
		);
		errorArgs.put(
			NotificationArgs.Args_NotificationTitle,
			successString
		);
		errorArgs.put(
			NotificationArgs.Args_NotificationContent,
			changeSuccessfull
		);
		String hungarianTitle = MyApplication.getInstance().getString(
			StyleResourceIds.acknowledgeAction
		);
		errorArgs.put(
			NotificationArgs.Args_NotificationFirstActionTitle,
			hungarianTitle
		);
		return errorArgs;
	}



	/**
	 * level is formatted into levelContent. buildFullRegistrationNotification builds the same text
	 * with a listener action and no timeout.
	 */
	public HashMap buildLevelNotification(
		int level
	) {
		HashMap modelHashMap = new HashMap();

		modelHashMap.put(
			NotificationArgs.Args_NotificationTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.completionTitle
			)
		);

		String message = MyApplication.getInstance().getString(
			StyleResourceIds.levelContent,
			level
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationContent,
			message
		);

		modelHashMap.put(
			NotificationArgs.Args_NotificationTimeout,
			5000L
		);
		return modelHashMap;
	}



	/**
	 * Same keys and strings as buildDefaultErrorNotification, but built separately, so a change to
	 * one does not affect the other.
	 */
	public HashMap buildSaveNotification() {
		int warningColorInt = ContextCompat.getColor(
			MyApplication.getInstance(),
			ColorStringIds.warning
		);
		HashMap modelHashMap = new HashMap();
		modelHashMap.put(
			NotificationArgs.Args_NotificationTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.defaultErrorTitle
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationContent,
			MyApplication.getInstance().getString(
				StyleResourceIds.defaultErrorContent
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationColor,
			warningColorInt
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.acknowledgeAction
			)
		);

		return modelHashMap;
	}



	/**
	 * percent is formatted into progressContent. runnableCancel runs from the first action, and
	 * the second action has no listener.
	 */
	public HashMap buildProgressNotification(
		int percent,
		Runnable runnableCancel
	) {
		HashMap modelHashMap = new HashMap();
		modelHashMap.put(
			NotificationArgs.Args_NotificationTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.completionTitle
			)
		);
		String progress = MyApplication.getInstance().getString(
			StyleResourceIds.progressContent,
			percent
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationContent,
			progress
		);
		String bufferString = MyApplication.getInstance().getString(
			StyleResourceIds.progressAction
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionTitle,
			bufferString
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionListener,
			runnableCancel
		);
		String exitString = MyApplication.getInstance().getString(
			StyleResourceIds.progressSecondAction
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationSecondActionTitle,
			exitString
		);
		return modelHashMap;
	}



	/**
	 * runnableConfirm runs from the rate action, which is the second action. In this file, only
	 * this builder sets ReversedBoldOrder.
	 */
	public HashMap buildRatingNotification(
		Runnable runnableConfirm
	) {
		HashMap modelHashMap = new HashMap();
		String rateLater = MyApplication.getInstance().getString(
			StyleResourceIds.ratingTitle
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationTitle,
			rateLater
		);
		String rating = MyApplication.getInstance().getString(
			StyleResourceIds.ratingContent
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationContent,
			rating
		);
		int warningColorInt = ContextCompat.getColor(
			MyApplication.getInstance(),
			ColorStringIds.warning
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationColor,
			warningColorInt
		);

		String later = MyApplication.getInstance().getString(
			StyleResourceIds.dismissAction
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionTitle,
			later
		);
		String rate = MyApplication.getInstance().getString(
			StyleResourceIds.rateAction
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationSecondActionTitle,
			rate
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationSecondActionListener,
			runnableConfirm
		);
		modelHashMap.put(
			NotificationArgs.Args_ReversedBoldOrder,
			true
		);
		return modelHashMap;
	}



	/**
	 * The failure title and content with the warning color and an acknowledge action without a
	 * listener.
	 */
	public HashMap buildFailureNotification() {
		HashMap modelHashMap = new HashMap();
		String failedString = MyApplication.getInstance().getString(
			StyleResourceIds.failureTitle
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationTitle,
			failedString
		);
		String verificationFailed = MyApplication.getInstance().getString(
			StyleResourceIds.failureContent
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationContent,
			verificationFailed
		);
		int warningColorInt = ContextCompat.getColor(
			MyApplication.getInstance(),
			ColorStringIds.warning
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationColor,
			warningColorInt
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.acknowledgeAction
			)
		);
		return modelHashMap;
	}



	/**
	 * runnableNever runs from the first action, titled rateAction. The dismiss comes second with
	 * no listener, the reverse of buildRatingNotification's order, and no ReversedBoldOrder flag
	 * is set.
	 */
	public HashMap buildFeedbackNotification(
		Runnable runnableNever
	) {
		HashMap modelHashMap = new HashMap();
		String rateLater = MyApplication.getInstance().getString(
			StyleResourceIds.ratingTitle
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationTitle,
			rateLater
		);
		String ratingFeedback = MyApplication.getInstance().getString(
			StyleResourceIds.feedbackContent
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationContent,
			ratingFeedback
		);
		int warningColorInt = ContextCompat.getColor(
			MyApplication.getInstance(),
			ColorStringIds.warning
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationColor,
			warningColorInt
		);
		String rate = MyApplication.getInstance().getString(
			StyleResourceIds.rateAction
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionTitle,
			rate
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionListener,
			runnableNever
		);
		String exitString = MyApplication.getInstance().getString(
			StyleResourceIds.dismissAction
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationSecondActionTitle,
			exitString
		);
		return modelHashMap;
	}



	/**
	 * user is not used. runnableUnused runs from the dismiss action and runnablePay from the
	 * payment action, and the map is flagged blocking.
	 */
	public HashMap buildPaymentNotification(
		String imageUrl,
		UserProfile user,
		Runnable runnablePay,
		Runnable runnableUnused
	) {
		int warningColorInt = ContextCompat.getColor(
			MyApplication.getInstance(),
			ColorStringIds.warning
		);

		Drawable drawable = ContextCompat.getDrawable(
			MyApplication.getInstance(),
			DrawableIds.paymentNotificationIcon
		).mutate();
		drawable.mutate();
		HashMap modelHashMap = new HashMap();
		modelHashMap.put(
			NotificationArgs.Args_NotificationTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.paymentTitle
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationContent,
			MyApplication.getInstance().getString(
				StyleResourceIds.paymentContent
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_ImageUrl,
			imageUrl
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationDrawable,
			drawable
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationColor,
			warningColorInt
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.dismissAction
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionListener,
			runnableUnused
		);
		String paymentString = MyApplication.getInstance().getString(
			StyleResourceIds.paymentAction
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationSecondActionTitle,
			paymentString
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationSecondActionListener,
			runnablePay
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationIsBlocking,
			true
		);
		return modelHashMap;
	}



	/**
	 * Holds only the identifier, title and content: no action, color or timeout.
	 */
	public HashMap buildElasticErrorNotification() {
		HashMap modelHashMap = new HashMap();
		modelHashMap.put(
			NotificationArgs.Args_NotificationIdentifier,
			"elastic_down_server_error"
		);
		String title = MyApplication.getInstance().getString(
			StyleResourceIds.errorTitle
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationTitle,
			title
		);
		String elasticErrorMessage = MyApplication.getInstance().getString(
			StyleResourceIds.elasticErrorContent
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationContent,
			elasticErrorMessage
		);
		return modelHashMap;
	}



	/**
	 * The parameters come reject then accept, but the actions go accept first and reject second.
	 * The third action, a dismiss, has no listener, and the map is blocking. user must be
	 * non-null.
	 */
	public HashMap buildCallNotification(
		UserProfile user,
		Runnable runnableReject,
		Runnable runnableAccept
	) {
		HashMap modelHashMap = new HashMap();
		String startString = MyApplication.getInstance().getString(
			StyleResourceIds.callTitle
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationTitle,
			startString
		);
		String invite = MyApplication.getInstance().getString(
			StyleResourceIds.callContent,
			user.getUsername()
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationContent,
			invite
		);
		modelHashMap.put(
			NotificationArgs.Args_ImageUrl,
			user.getAvatarImageUrl(true)
		);
		String acceptString = MyApplication.getInstance().getString(
			StyleResourceIds.acceptCallAction
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionTitle,
			acceptString
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionListener,
			runnableAccept
		);
		String rejectString = MyApplication.getInstance().getString(
			StyleResourceIds.rejectCallAction
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationSecondActionTitle,
			rejectString
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationSecondActionListener,
			runnableReject
		);
		String bufferString = MyApplication.getInstance().getString(
			StyleResourceIds.dismissAction
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationThirdActionTitle,
			bufferString
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationIsBlocking,
			true
		);
		return modelHashMap;
	}



	/**
	 * The same message that code 10 selects in buildErrorArgsForId, with identical keys.
	 */
	public HashMap buildSecondaryErrorNotification() {
		int warningColorInt = ContextCompat.getColor(
			MyApplication.getInstance(),
			ColorStringIds.warning
		);
		HashMap modelHashMap = new HashMap();
		modelHashMap.put(
			NotificationArgs.Args_NotificationTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.errorTitle
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationContent,
			MyApplication.getInstance().getString(
				StyleResourceIds.secondaryErrorContent
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationColor,
			warningColorInt
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.acknowledgeAction
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationBindToInput,
			true
		);
		return modelHashMap;
	}



	/**
	 * titlePlain is used as an image URL, not as a title, and both arguments may be null.
	 */
	public HashMap buildProfileTitleNotification(
		String titlePlain,
		UserProfile user
	) {
		String title = MyApplication.getInstance().getString(
			StyleResourceIds.profileTitleHeading
		);
		String content = MyApplication.getInstance().getString(
			StyleResourceIds.profileTitleContent
		);
		HashMap errorArgs = new HashMap();
		errorArgs.put(
			NotificationArgs.Args_NotificationTitle,
			title
		);
		// The given image url wins over the profile's avatar
		if (StringUtils.isNotEmpty(titlePlain)) {
			errorArgs.put(
				NotificationArgs.Args_ImageUrl,
				titlePlain
			);
		} else if (user != null) {
			// If neither branch applies, no image key is put.
			errorArgs.put(
				NotificationArgs.Args_ImageUrl,
				user.getAvatarImageUrl(true)
			);
		}

		errorArgs.put(
			NotificationArgs.Args_NotificationContent,
			content
		);
		String title_ok = MyApplication.getInstance().getString(
			StyleResourceIds.acknowledgeAction
		);
		errorArgs.put(
			NotificationArgs.Args_NotificationFirstActionTitle,
			title_ok
		);
		errorArgs.put(
			NotificationArgs.Args_NotificationTimeout,
			5000L
		);
		return errorArgs;
	}



	/**
	 * Same contents as the code-11 map of buildErrorArgsForId.
	 */
	public HashMap buildNetworkErrorNotification() {
		int warningColorInt = ContextCompat.getColor(
			MyApplication.getInstance(),
			ColorStringIds.warning
		);
		HashMap modelHashMap = new HashMap();
		modelHashMap.put(
			NotificationArgs.Args_NotificationTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.errorTitle
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationContent,
			MyApplication.getInstance().getString(
				StyleResourceIds.networkErrorContent
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationColor,
			warningColorInt
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.acknowledgeAction
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationBindToInput,
			true
		);
		return modelHashMap;
	}



	/**
	 * toLaterAction runs from the first action and cancelRunnable from the second, whose title is
	 * groupSecondAction formatted with the count. openActivityAction runs from the third. user
	 * must be non-null.
	 */
	public HashMap buildGroupNotification(
		UserProfile user,
		int activeRemovedProfilesCount,
		Runnable toLaterAction,
		Runnable cancelRunnable,
		Runnable openActivityAction
	) {
		HashMap modelHashMap = new HashMap();
		String contentGroup = MyApplication.getInstance().getString(
			StyleResourceIds.groupTitle
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationTitle,
			contentGroup
		);
		String invite_request = MyApplication.getInstance().getString(
			StyleResourceIds.groupContent,
			user.getUsername()
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationContent,
			invite_request
		);
		modelHashMap.put(
			NotificationArgs.Args_ImageUrl,
			user.getAvatarImageUrl(true)
		);
		String allowString = MyApplication.getInstance().getString(
			StyleResourceIds.laterAction
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionTitle,
			allowString
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionListener,
			toLaterAction
		);
		String stringLater = MyApplication.getInstance().getString(
			StyleResourceIds.groupSecondAction,
			activeRemovedProfilesCount
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationSecondActionTitle,
			stringLater
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationSecondActionListener,
			cancelRunnable
		);
		String stringJoin = MyApplication.getInstance().getString(
			StyleResourceIds.groupThirdAction
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationThirdActionTitle,
			stringJoin
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationThirdActionListener,
			openActivityAction
		);
		return modelHashMap;
	}



	/**
	 * A tap on a member of the blocked list. The first action, a dismiss, has no listener. The
	 * second runs unblockAction. userProfile must be non-null.
	 */
	public HashMap buildBlockedUserNotification(
		UserProfile userProfile,
		Runnable unblockAction
	) {
		HashMap modelHashMap = new HashMap();
		// matchTitle is shared with buildMatchNotification and buildProfileMatchNotification.
		modelHashMap.put(
			NotificationArgs.Args_NotificationTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.matchTitle
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationContent,
			MyApplication.getInstance().getString(
				StyleResourceIds.blockedUserContent,
				userProfile.getUsername()
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_ImageUrl,
			userProfile.getAvatarImageUrl(true)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.dismissAction
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationSecondActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.unblockAction
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationSecondActionListener,
			unblockAction
		);
		return modelHashMap;
	}



	/**
	 * A tap on a member who may see the private photos. The first action, a dismiss, has no
	 * listener. The second runs revokeAction. userProfile must be non-null.
	 */
	public HashMap buildRevokeGalleryAccessNotification(
		UserProfile userProfile,
		Runnable revokeAction
	) {
		HashMap modelHashMap = new HashMap();
		// galleryAccessTitle is shared with buildUnlockGalleryNotification.
		modelHashMap.put(
			NotificationArgs.Args_NotificationTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.galleryAccessTitle
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationContent,
			MyApplication.getInstance().getString(
				StyleResourceIds.galleryAccessContent,
				userProfile.getUsername()
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_ImageUrl,
			userProfile.getAvatarImageUrl(true)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.dismissAction
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationSecondActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.revokeAccessAction
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationSecondActionListener,
			revokeAction
		);
		return modelHashMap;
	}



	/**
	 * user must be non-null. Report is the first action and block the second. The third, a
	 * dismiss, has no listener. The map is flagged blocking.
	 */
	public HashMap buildBlockOrReportNotification(
		UserProfile user,
		Runnable blockAction,
		Runnable reportAction
	) {
		HashMap modelHashMap = new HashMap();
		modelHashMap.put(
			NotificationArgs.Args_NotificationTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.blockOrReportTitle
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationContent,
			MyApplication.getInstance().getString(
				StyleResourceIds.blockOrReportContent,
				user.getUsername()
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_ImageUrl,
			user.getAvatarImageUrl(true)
		);
		// The first action is report, even though blockAction is listed first among the
		// parameters.
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.reportAction
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionListener,
			reportAction
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationSecondActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.blockAction
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationSecondActionListener,
			blockAction
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationThirdActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.dismissAction
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationIsBlocking,
			true
		);
		return modelHashMap;
	}



	/**
	 * A photo was added. The dismiss action has no listener and the second action runs
	 * setAsProfileAction. The map is flagged blocking.
	 */
	public HashMap buildAddImageNotification(
		String imageUrl,
		Runnable setAsProfileAction
	) {
		HashMap modelHashMap = new HashMap();
		modelHashMap.put(
			NotificationArgs.Args_NotificationTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.addImageTitle
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationContent,
			MyApplication.getInstance().getString(
				StyleResourceIds.addImageContent
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_ImageUrl,
			imageUrl
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.dismissAction
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationSecondActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.setAsProfileImageAction
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationSecondActionListener,
			setAsProfileAction
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationIsBlocking,
			true
		);
		return modelHashMap;
	}



	/**
	 * Asks before a photo of profile is deleted. The dismiss action runs dismissAction (none when
	 * null) and the delete action runs deleteAction. The map is flagged blocking.
	 */
	public HashMap buildImageActionMap(
		String imageUrl,
		UserProfile profile,
		Runnable deleteAction,
		Runnable dismissAction
	) {
		int warningColorInt = ContextCompat.getColor(
			MyApplication.getInstance(),
			ColorStringIds.warning
		);
		HashMap modelHashMap = new HashMap();
		modelHashMap.put(
			NotificationArgs.Args_NotificationTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.deleteImageTitle
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationContent,
			MyApplication.getInstance().getString(
				StyleResourceIds.deleteImageContent
			)
		);
		// profile is not used, and imageUrl is stored as given.
		modelHashMap.put(
			NotificationArgs.Args_ImageUrl,
			imageUrl
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationColor,
			warningColorInt
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.dismissAction
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionListener,
			dismissAction
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationSecondActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.deleteAction
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationSecondActionListener,
			deleteAction
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationIsBlocking,
			true
		);
		return modelHashMap;
	}



	/**
	 * packTitle then credits fill stickerPackContent in that order. The later action has no
	 * listener. The buy action runs buyAction.
	 */
	public HashMap buildBuyStickerPackNotification(
		Runnable buyAction,
		String packTitle,
		int credits,
		String imageUrl
	) {
		// imageUrl is stored as given. The order of puts does not affect lookups.
		HashMap modelHashMap = new HashMap();
		modelHashMap.put(
			NotificationArgs.Args_ImageUrl,
			imageUrl
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.stickerPackTitle
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationContent,
			MyApplication.getInstance().getString(
				StyleResourceIds.stickerPackContent,
				packTitle,
				credits
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.laterAction
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationSecondActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.paymentAction
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationSecondActionListener,
			buyAction
		);
		return modelHashMap;
	}



	/**
	 * Too few credits for a sticker pack. The later action has no listener. The buy credits
	 * action runs buyCreditsAction. imageUrl is stored as given.
	 */
	public HashMap buildStickerCreditsNotification(
		Runnable buyCreditsAction,
		String imageUrl
	) {
		int warningColorInt = ContextCompat.getColor(
			MyApplication.getInstance(),
			ColorStringIds.warning
		);
		HashMap modelHashMap = new HashMap();
		modelHashMap.put(
			NotificationArgs.Args_ImageUrl,
			imageUrl
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.notEnoughCreditsTitle
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationContent,
			MyApplication.getInstance().getString(
				StyleResourceIds.stickerCreditsContent
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationColor,
			warningColorInt
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.laterAction
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationSecondActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.buyCreditsAction
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationSecondActionListener,
			buyCreditsAction
		);
		return modelHashMap;
	}



	/**
	 * Too few credits for a message to username. The later action has no listener. The buy
	 * credits action runs buyCreditsAction.
	 */
	public HashMap buildMessageCreditsNotification(
		Runnable buyCreditsAction,
		String username
	) {
		// username is the content's one format argument.
		int warningColorInt = ContextCompat.getColor(
			MyApplication.getInstance(),
			ColorStringIds.warning
		);
		HashMap modelHashMap = new HashMap();
		modelHashMap.put(
			NotificationArgs.Args_NotificationTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.notEnoughCreditsTitle
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationContent,
			MyApplication.getInstance().getString(
				StyleResourceIds.messageCreditsContent,
				username
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationColor,
			warningColorInt
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.laterAction
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationSecondActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.buyCreditsAction
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationSecondActionListener,
			buyCreditsAction
		);
		return modelHashMap;
	}



	/**
	 * Offers the credit shop when the balance does not cover an unlock. The dismiss action has no
	 * listener. The buy credits action runs buyCreditsAction.
	 */
	public HashMap buildBuyCreditsNotification(
		Runnable buyCreditsAction
	) {
		int warningColorInt = ContextCompat.getColor(
			MyApplication.getInstance(),
			ColorStringIds.warning
		);
		HashMap modelHashMap = new HashMap();
		modelHashMap.put(
			NotificationArgs.Args_NotificationTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.notEnoughCreditsTitle
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationContent,
			MyApplication.getInstance().getString(
				StyleResourceIds.buyCreditsContent
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationColor,
			warningColorInt
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.dismissAction
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationSecondActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.buyCreditsAction
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationSecondActionListener,
			buyCreditsAction
		);
		return modelHashMap;
	}



	/**
	 * username, costs and creditsLeft fill unlockProfileContent in that order. The later action
	 * runs laterAction, the unlock action, titled with costs, runs unlockAction and the third runs
	 * alwaysUnlockAction. uncheckedAction is not stored. The map is flagged blocking.
	 */
	public HashMap buildUnlockProfileNotification(
		String username,
		int costs,
		int creditsLeft,
		Runnable alwaysUnlockAction,
		Runnable uncheckedAction,
		Runnable unlockAction,
		Runnable laterAction
	) {
		// Example: costs 50 and creditsLeft 120 fill the content as (username, 50, 120) and format
		// the second action's title with 50.
		HashMap modelHashMap = new HashMap();
		modelHashMap.put(
			NotificationArgs.Args_NotificationTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.unlockProfileTitle
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationContent,
			MyApplication.getInstance().getString(
				StyleResourceIds.unlockProfileContent,
				username,
				costs,
				creditsLeft
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.laterAction
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionListener,
			laterAction
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationSecondActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.unlockCountAction,
				costs
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationSecondActionListener,
			unlockAction
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationThirdActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.alwaysUnlockAction
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationThirdActionListener,
			alwaysUnlockAction
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationIsBlocking,
			true
		);
		return modelHashMap;
	}



	/**
	 * user must be non-null. price appears only in the unlock action's title. laterAction,
	 * unlockAction and alwaysUnlockAction go to the first, second and third actions.
	 */
	public HashMap buildUnlockGalleryNotification(
		UserProfile user,
		int price,
		Runnable laterAction,
		Runnable unlockAction,
		Runnable alwaysUnlockAction
	) {
		// Unlike buildUnlockProfileNotification, this map is not flagged blocking.
		HashMap modelHashMap = new HashMap();
		modelHashMap.put(
			NotificationArgs.Args_NotificationTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.galleryAccessTitle
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationContent,
			MyApplication.getInstance().getString(
				StyleResourceIds.unlockGalleryContent,
				user.getUsername()
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_ImageUrl,
			user.getAvatarImageUrl(true)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.laterAction
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionListener,
			laterAction
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationSecondActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.unlockCountAction,
				price
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationSecondActionListener,
			unlockAction
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationThirdActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.alwaysUnlockAction
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationThirdActionListener,
			alwaysUnlockAction
		);
		return modelHashMap;
	}



	/**
	 * A purchase went through. credits is formatted into the content string.
	 */
	public HashMap buildPaymentSuccessNotification(
		int credits
	) {
		// The map has a timeout and no action.
		HashMap modelHashMap = new HashMap();
		modelHashMap.put(
			NotificationArgs.Args_NotificationTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.paymentSuccessTitle
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationContent,
			MyApplication.getInstance().getString(
				StyleResourceIds.paymentSuccessContent,
				credits
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationTimeout,
			5000L
		);
		return modelHashMap;
	}



	/**
	 * The username belongs to another account. Error title, warning color and one acknowledge
	 * action without a listener, bound to the input like buildSecondaryErrorNotification.
	 */
	public HashMap buildUsernameTakenNotification() {
		int warningColorInt = ContextCompat.getColor(
			MyApplication.getInstance(),
			ColorStringIds.warning
		);
		HashMap modelHashMap = new HashMap();
		modelHashMap.put(
			NotificationArgs.Args_NotificationTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.errorTitle
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationContent,
			MyApplication.getInstance().getString(
				StyleResourceIds.usernameTakenContent
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationColor,
			warningColorInt
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.acknowledgeAction
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationBindToInput,
			true
		);
		return modelHashMap;
	}



	/**
	 * The e-mail address belongs to another account. Error title, warning color and one acknowledge
	 * action without a listener, bound to the input like buildSecondaryErrorNotification.
	 */
	public HashMap buildEmailTakenNotification() {
		int warningColorInt = ContextCompat.getColor(
			MyApplication.getInstance(),
			ColorStringIds.warning
		);
		HashMap modelHashMap = new HashMap();
		modelHashMap.put(
			NotificationArgs.Args_NotificationTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.errorTitle
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationContent,
			MyApplication.getInstance().getString(
				StyleResourceIds.emailTakenContent
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationColor,
			warningColorInt
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.acknowledgeAction
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationBindToInput,
			true
		);
		return modelHashMap;
	}



	/**
	 * The notice of buildLevelNotification with one acknowledge action that runs dismissAction.
	 * Unlike buildLevelNotification it sets no timeout.
	 */
	public HashMap buildFullRegistrationNotification(
		int level,
		Runnable dismissAction
	) {
		HashMap modelHashMap = new HashMap();
		modelHashMap.put(
			NotificationArgs.Args_NotificationTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.completionTitle
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationContent,
			MyApplication.getInstance().getString(
				StyleResourceIds.levelContent,
				level
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.acknowledgeAction
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionListener,
			dismissAction
		);
		return modelHashMap;
	}



	/**
	 * The second prompt of a profile deletion: the first action deletes the profile for good
	 * by running onConfirmDelete, the second keeps it.
	 */
	public HashMap buildCallbackParams(
		Runnable onConfirmDelete
	) {
		// The cancel action, the second, has no listener in this map.
		HashMap modelHashMap = new HashMap();
		modelHashMap.put(
			NotificationArgs.Args_NotificationTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.deleteProfileDefiniteTitle
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationContent,
			MyApplication.getInstance().getString(
				StyleResourceIds.deleteProfileDefiniteContent
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.primaryChoiceAction
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionListener,
			onConfirmDelete
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationSecondActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.cancel
			)
		);
		return modelHashMap;
	}



	/**
	 * The first prompt of a profile deletion: the first action keeps the profile, the second
	 * runs onContinue, which asks once more.
	 */
	public HashMap buildParams(
		Runnable onContinue
	) {
		// The first action, cancel, has no listener, and onContinue runs from proceed.
		HashMap modelHashMap = new HashMap();
		modelHashMap.put(
			NotificationArgs.Args_NotificationTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.deleteProfileTitle
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationContent,
			MyApplication.getInstance().getString(
				StyleResourceIds.deleteProfileContent
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.cancel
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationSecondActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.proceedAction
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationSecondActionListener,
			onContinue
		);
		return modelHashMap;
	}



	/**
	 * Too few credits for a spin: the second action runs buyCreditsAction.
	 */
	public HashMap buildWithAction(
		Runnable buyCreditsAction
	) {
		// This map has no warning color, unlike the other not-enough-credits maps in this file.
		HashMap modelHashMap = new HashMap();
		modelHashMap.put(
			NotificationArgs.Args_NotificationTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.notEnoughCreditsTitle
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationContent,
			MyApplication.getInstance().getString(
				StyleResourceIds.notEnoughCreditsContent
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationFirstActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.laterAction
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationSecondActionTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.buyCreditsAction
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationSecondActionListener,
			buyCreditsAction
		);
		return modelHashMap;
	}



	/**
	 * The result of a slot machine spin, with the credits it won; a spin that won nothing says so.
	 */
	public HashMap buildCounterParams(
		int winAmount
	) {
		// Example: a winAmount of 0 uses both lost strings. A winAmount of 1 or 25 uses the plural
		// resource with the amount as both the quantity and the format argument, so the locale's
		// plural rule picks the form and the number is inserted. A negative amount is not 0, so it
		// takes the plural path.
		HashMap modelHashMap = new HashMap();
		modelHashMap.put(
			NotificationArgs.Args_NotificationTitle,
			MyApplication.getInstance().getString(
				winAmount == 0 ? StyleResourceIds.spinResultLostTitle : StyleResourceIds.spinResultTitle
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationContent,
			winAmount == 0 ? MyApplication.getInstance().getString(StyleResourceIds.spinResultLostContent)
				: MyApplication.getInstance().getResources().getQuantityString(
				StyleResourceIds.spinResultContent,
				winAmount,
				winAmount
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationTimeout,
			5000L
		);
		return modelHashMap;
	}



	/**
	 * A photo of the own gallery was deleted; imageUrl, which may be null, shows it.
	 */
	public HashMap getImageDeletedValues(
		String imageUrl
	) {
		HashMap modelHashMap = new HashMap();
		modelHashMap.put(
			NotificationArgs.Args_NotificationTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.imageDeletedTitle
			)
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationContent,
			MyApplication.getInstance().getString(
				StyleResourceIds.imageDeletedContent
			)
		);
		// A null imageUrl is stored as null under the image key.
		modelHashMap.put(
			NotificationArgs.Args_ImageUrl,
			imageUrl
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationTimeout,
			5000L
		);
		return modelHashMap;
	}



	/**
	 * With a profile: it is unblocked again, shown with its avatar. Without one: the chosen photo
	 * is too small to crop.
	 */
	public HashMap buildNotificationData(
		UserProfile userProfile
	) {
		HashMap modelHashMap = new HashMap();
		// The null check picks one of two unrelated notices, and the timeout is put in both cases.
		if (userProfile != null) {
			modelHashMap.put(
				NotificationArgs.Args_NotificationTitle,
				MyApplication.getInstance().getString(
					StyleResourceIds.unblockedTitle
				)
			);
			modelHashMap.put(
				NotificationArgs.Args_NotificationContent,
				MyApplication.getInstance().getString(
					StyleResourceIds.unblockedContent,
					userProfile.getUsername()
				)
			);
			modelHashMap.put(
				NotificationArgs.Args_ImageUrl,
				userProfile.getAvatarImageUrl(true)
			);
		} else {
			modelHashMap.put(
				NotificationArgs.Args_NotificationTitle,
				MyApplication.getInstance().getString(
					StyleResourceIds.imageTooSmallTitle
				)
			);
			modelHashMap.put(
				NotificationArgs.Args_NotificationContent,
				MyApplication.getInstance().getString(
					StyleResourceIds.imageTooSmallContent
				)
			);
		}
		modelHashMap.put(
			NotificationArgs.Args_NotificationTimeout,
			5000L
		);
		return modelHashMap;
	}



	/**
	 * The confirmation of a sent report, shown with the reported picture or avatar. Either
	 * argument may be null; with a username the text names the reported profile.
	 */
	public HashMap buildAvatarParams(
		String avatarUrl,
		UserProfile userProfile
	) {
		HashMap modelHashMap = new HashMap();
		modelHashMap.put(
			NotificationArgs.Args_NotificationTitle,
			MyApplication.getInstance().getString(
				StyleResourceIds.reportTitle
			)
		);
		// The username is read twice and must be non-null for the named text. Otherwise
		// reportContent is used, the same text as buildReportNotification.
		modelHashMap.put(
			NotificationArgs.Args_NotificationContent,
			userProfile != null && userProfile.getUsername() != null
				? MyApplication.getInstance().getString(
					StyleResourceIds.reportUserContent,
					userProfile.getUsername()
				)
				: MyApplication.getInstance().getString(
					StyleResourceIds.reportContent
				)
		);
		modelHashMap.put(
			NotificationArgs.Args_ImageUrl,
			avatarUrl
		);
		modelHashMap.put(
			NotificationArgs.Args_NotificationTimeout,
			5000L
		);
		return modelHashMap;
	}
}

/*
 * Turns loosely typed argument maps into in-app notification requests for
 * InternalNotificationManager, shows styled Material snackbars, and builds the app's error and
 * marketing notifications. A single lazily created instance is shared. The show, postNotification,
 * showAtView and showNotification entry points all funnel into handleNotification, which drops
 * every request while MainActivity is absent or in the background. handleNotification reads each
 * known key from the map, fills defaults for the rest, packs them into a NotificationRequest and
 * delivers it on the main thread. The only state kept between calls is the factory returned by the
 * store getters and the most recent snackbar, which showSnackbar dismisses before building the
 * next.
 */
package app.notifications;

import app.util.AppUtils;
import app.util.Logger;

import com.example.myapp.LayoutDimens;

import app.notification.NotificationRequest;
import app.notification.InternalNotificationManager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.example.myapp.DataServices.DataModel.Chat.MarketingMessageContent;
import com.example.myapp.DataServices.SharedPreferencesManager;
import com.example.myapp.NavigationManager;
import com.example.myapp.MainActivity;
import com.example.myapp.MyApplication;
import com.example.myapp.Notifications.NotificationArgs;
import com.example.myapp.ColorStringIds;
import com.example.myapp.ViewIds;
import com.example.myapp.DrawableIds;
import com.example.myapp.IntegerIds;
import com.example.myapp.StringResources;
import com.example.myapp.constants.Identifiers.NotificationIdentifier;
import com.example.myapp.constants.Identifiers.PageIdentifier;
import com.google.android.material.R;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.lokalise.sdk.Lokalise;
import com.lokalise.sdk.ota.LokaliseOtaUpdateCallback;
import com.lokalise.sdk.ota.LokaliseOtaUpdateErrorType;

import app.credits.CreditsOperationsFragment;

import java.util.HashMap;

import net.dorredex.lib.DeviceInfo;

public class NotificationManager2 {
    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * object to threads that skip the synchronized block.
     */
    private static volatile NotificationManager2 instance = null;
    /**
     * Created once in the private constructor; getStore and its three aliases all return this same
     * factory.
     */
    private final NotificationFactory store;
    /**
     * Most recent snackbar built by showSnackbar, kept so the next call can dismiss it if it is
     * still on screen; it stays set after being dismissed.
     */
    private Snackbar snackbar = null;

    private NotificationManager2() {
        store = new NotificationFactory();
    }

    /**
     * The null check is repeated inside the lock because two threads can both pass the outer
     * check; only the first to take the lock constructs the instance.
     */
    public static NotificationManager2 getInstance() {
        if (instance == null) {
            synchronized (NotificationManager2.class) {
                if (instance == null) {
                    instance = new NotificationManager2();
                }
            }
        }
        return instance;
    }

    /**
     * Only hides the background attached to an input field by the bind-to-input path of
     * handleNotification; banners already shown or queued are left alone.
     */
    public void clearQueue() {
        InternalNotificationManager.getInstance().hideCustomBackground();
    }

    public NotificationFactory getStore() {
        return store;
    }

    /**
     * getArgsFactory, getContentFactory and getNotificationBuilder are aliases of getStore, so
     * callers using any of them share one factory.
     */
    public NotificationFactory getArgsFactory() {
        return store;
    }

    public NotificationFactory getContentFactory() {
        return store;
    }

    public NotificationFactory getNotificationBuilder() {
        return store;
    }

    /**
     * show and postNotification are both plain aliases of showNotification, so neither can bind to
     * an input field.
     */
    public void show(NotificationIdentifier notificationIdentifier, HashMap notificationArgs) {
        showNotification(notificationIdentifier, notificationArgs);
    }

    public void postNotification(NotificationIdentifier notificationIdentifier, HashMap notificationArgs) {
        showNotification(notificationIdentifier, notificationArgs);
    }

    /**
     * Passes the field through so that, when the arguments also set the bind-to-input flag and the
     * call is made on the main thread, the content is shown as a background attached to the field
     * instead of a banner.
     */
    public void showAtView(TextInputLayout textInputLayout, NotificationIdentifier notificationIdentifier, HashMap notificationArgs) {
        handleNotification(textInputLayout, notificationIdentifier, notificationArgs);
    }

    /** Hides the input-bound notice and dismisses the banner on screen. */
    public void dismissAll() {
        clearQueue();
        InternalNotificationManager.getInstance().dismissNotification(null);
    }

    /**
     * Passes no input field, so the bind-to-input flag in the arguments has no effect on this
     * path.
     */
    public void showNotification(NotificationIdentifier notificationIdentifier, HashMap notificationArgs) {
        handleNotification(null, notificationIdentifier, notificationArgs);
    }

    public void handleNotification(TextInputLayout textInputLayout, NotificationIdentifier notificationIdentifier, HashMap notificationArgs) {
        // Requests made while MainActivity has no instance or is not in the foreground are dropped
        // without queueing.
        if (MainActivity.getInstance() != null && MainActivity.getInstance().isInForeground()) {
            // System.nanoTime serves as the request id that is logged below and passed into the
            // NotificationRequest.
            long notificationID = System.nanoTime();
            // The enum identifier itself is not passed on; this flag is the only thing derived
            // from it, so every identifier other than match-received is treated alike.
            boolean isImagePreviewNotification = (notificationIdentifier == NotificationIdentifier.Notification_Match_Received);
            Logger.log("MyNotificationManager", "MatchDebug -    handleNotification was triggered. notificationID: " + notificationID);

            // Defaults used when a key is absent or the map is null: nulls, zero color, zero
            // timeout and timer, and every flag false except background-click dismissal, which
            // defaults to true.
            String notificationIdentifierKey = null;
            String title = null;
            String content = null;
            String imageUrl = null;
            MarketingMessageContent marketingMessageContent = null;
            Drawable drawable = null;
            int color = 0;
            boolean isBlocking = false;
            String boundToFragmentTag = null;
            int firstActionTimerStartValueSeconds = 0;
            String firstActionTitle = null;
            Runnable firstActionListener = null;
            String secondActionTitle = null;
            Runnable secondActionListener = null;
            String thirdActionTitle = null;
            Runnable thirdActionListener = null;
            Runnable interactiveActionListener = null;
            long timeout = 0;
            boolean reversedOrderForBoldText = false;
            boolean bindToInput = false;
            boolean isDismissibleByBackPress = false;
            boolean isDismissibleByBackgroundClick = true;

            // A null map is allowed and yields a request built entirely from the defaults above.
            if (notificationArgs != null) {
                // Keys read with a plain cast throw ClassCastException when the value has another
                // type; the keys checked with instanceof keep their default in that case instead.
                if (notificationArgs.containsKey(NotificationArgs.Args_NotificationMarketingMessageContent))
                    marketingMessageContent = (MarketingMessageContent) notificationArgs.get(NotificationArgs.Args_NotificationMarketingMessageContent);
                if (notificationArgs.containsKey(NotificationArgs.Args_NotificationIdentifier))
                    notificationIdentifierKey = (String) notificationArgs.get(NotificationArgs.Args_NotificationIdentifier);
                if (notificationArgs.containsKey(NotificationArgs.Args_NotificationTitle))
                    title = (String) notificationArgs.get(NotificationArgs.Args_NotificationTitle);
                if (notificationArgs.containsKey(NotificationArgs.Args_NotificationContent))
                    content = (String) notificationArgs.get(NotificationArgs.Args_NotificationContent);
                // For example, a Long color value fails the Integer check, so color stays 0.
                if (notificationArgs.containsKey(NotificationArgs.Args_NotificationColor)) {
                    Object colorObj = notificationArgs.get(NotificationArgs.Args_NotificationColor);
                    if (colorObj instanceof Integer)
                        color = (int) colorObj;
                }
                if (notificationArgs.containsKey(NotificationArgs.Args_NotificationIsBlocking)) {
                    Object isBlockingObj = notificationArgs.get(NotificationArgs.Args_NotificationIsBlocking);
                    if (isBlockingObj instanceof Boolean)
                        isBlocking = (boolean) isBlockingObj;
                }
                if (notificationArgs.containsKey(NotificationArgs.Args_NotificationBoundToFragmentTag)) {
                    Object fragmentTagObj = notificationArgs.get(NotificationArgs.Args_NotificationBoundToFragmentTag);
                    if (fragmentTagObj instanceof String)
                        boundToFragmentTag = (String) fragmentTagObj;
                }
                if (notificationArgs.containsKey(NotificationArgs.Args_NotificationFirstActionTimerStartValueSeconds)) {
                    Object firstActionTimerStartValueSecondsObj = notificationArgs.get(NotificationArgs.Args_NotificationFirstActionTimerStartValueSeconds);
                    if (firstActionTimerStartValueSecondsObj instanceof Integer)
                        firstActionTimerStartValueSeconds = (int) firstActionTimerStartValueSecondsObj;
                }
                if (notificationArgs.containsKey(NotificationArgs.Args_NotificationDrawable))
                    drawable = (Drawable) notificationArgs.get(NotificationArgs.Args_NotificationDrawable);
                if (notificationArgs.containsKey(NotificationArgs.Args_ImageUrl))
                    imageUrl = (String) notificationArgs.get(NotificationArgs.Args_ImageUrl);
                // A listener is read only when its title key is present: a listener stored without
                // its title is ignored, and a title without a listener yields a null listener.
                if (notificationArgs.containsKey(NotificationArgs.Args_NotificationFirstActionTitle)) {
                    firstActionTitle = (String) notificationArgs.get(NotificationArgs.Args_NotificationFirstActionTitle);
                    firstActionListener = (Runnable) notificationArgs.get(NotificationArgs.Args_NotificationFirstActionListener);
                }
                if (notificationArgs.containsKey(NotificationArgs.Args_NotificationSecondActionTitle)) {
                    secondActionTitle = (String) notificationArgs.get(NotificationArgs.Args_NotificationSecondActionTitle);
                    secondActionListener = (Runnable) notificationArgs.get(NotificationArgs.Args_NotificationSecondActionListener);
                }
                if (notificationArgs.containsKey(NotificationArgs.Args_NotificationThirdActionTitle)) {
                    thirdActionTitle = (String) notificationArgs.get(NotificationArgs.Args_NotificationThirdActionTitle);
                    thirdActionListener = (Runnable) notificationArgs.get(NotificationArgs.Args_NotificationThirdActionListener);
                }
                if (notificationArgs.containsKey(NotificationArgs.Args_NotificationInteractiveActionListener))
                    interactiveActionListener = (Runnable) notificationArgs.get(NotificationArgs.Args_NotificationInteractiveActionListener);
                // These primitive casts unbox the value, so a key present with a null value throws
                // NullPointerException, and the timeout must be stored as a Long, not an Integer.
                if (notificationArgs.containsKey(NotificationArgs.Args_ReversedBoldOrder))
                    reversedOrderForBoldText = (boolean) notificationArgs.get(NotificationArgs.Args_ReversedBoldOrder);
                if (notificationArgs.containsKey(NotificationArgs.Args_NotificationTimeout))
                    timeout = (long) notificationArgs.get(NotificationArgs.Args_NotificationTimeout);
                if (notificationArgs.containsKey(NotificationArgs.Args_NotificationBindToInput))
                    bindToInput = (boolean) notificationArgs.get(NotificationArgs.Args_NotificationBindToInput);
                if (notificationArgs.containsKey(NotificationArgs.Args_NotificationIsDismissibleByBackPress))
                    isDismissibleByBackPress = (boolean) notificationArgs.get(NotificationArgs.Args_NotificationIsDismissibleByBackPress);
                if (notificationArgs.containsKey(NotificationArgs.Args_NotificationIsDismissibleByBackgroundClick)) {
                    Object isDismissibleByBackgroundClickObj = notificationArgs.get(NotificationArgs.Args_NotificationIsDismissibleByBackgroundClick);
                    if (isDismissibleByBackgroundClickObj instanceof Boolean)
                        isDismissibleByBackgroundClick = (boolean) isDismissibleByBackgroundClickObj;
                }
            }

            // The request is built before the thread check so that the same effectively final
            // object can be captured by the lambda posted below.
            NotificationRequest notificationRequest = new NotificationRequest(timeout, notificationID, notificationIdentifierKey, title, content,
                    imageUrl, drawable, color, isBlocking, boundToFragmentTag, firstActionTimerStartValueSeconds, firstActionTitle, firstActionListener,
                    secondActionTitle, secondActionListener, thirdActionTitle, thirdActionListener, interactiveActionListener, reversedOrderForBoldText,
                    isImagePreviewNotification, isDismissibleByBackPress, isDismissibleByBackgroundClick);
            // Marketing content is set after construction and stays null unless the map carried
            // it.
            notificationRequest.setMarketingMessageContent(marketingMessageContent);
            if (DeviceInfo.isMainThread()) {
                // This path needs both a field and the flag. The field's parent is cast to
                // ConstraintLayout, so a field inside any other layout throws ClassCastException.
                // Only the content string is used here, and the request built above is not
                // delivered.
                if (textInputLayout != null && bindToInput) {
                    InternalNotificationManager.getInstance().attachCustomBackground((ConstraintLayout) textInputLayout.getParent(), textInputLayout, content);
                } else {
                    InternalNotificationManager.getInstance().showNotification(notificationRequest, true);
                }
            } else {
                // Off the main thread the call is posted to the main looper and always shows a
                // banner; the bind-to-input path is skipped even when a field and the flag are
                // given.
                new Handler(Looper.getMainLooper()).post(() ->
                        InternalNotificationManager.getInstance().showNotification(notificationRequest, true));
            }
        }
    }

    public boolean hasPendingNotifications() {
        return InternalNotificationManager.getInstance().hasPendingNotifications();
    }

    /**
     * length goes straight to Snackbar.make, so it takes the Snackbar duration constants or a
     * duration in milliseconds. MainActivity must have an instance, since it is dereferenced below
     * without a null check.
     */
    public void showSnackbar(Context context, View viewsToSnackBarAround, String message, boolean colorGreen, Runnable listener, String actionText, int length) {
        // colorGreen chooses between the positive and negative backgrounds; the positive one is
        // read first and is replaced when the flag is false.
        int backgroundColor = context.getResources().getColor(ColorStringIds.snackbarPositiveBackground);
        if (!colorGreen)
            backgroundColor = context.getResources().getColor(ColorStringIds.snackbarNegativeBackground);

        // Only one snackbar from this manager is kept visible: the previous one is dismissed
        // before the new one replaces the field.
        if (snackbar != null && snackbar.isShown())
            snackbar.dismiss();

        // getDimensionPixelSize already returns pixels for the current display, which is why the
        // text sizes below use COMPLEX_UNIT_PX. The value handed to formatSpannableText is that
        // pixel size multiplied again by density; for example, 42 px at density 2.625 gives
        // 110.25.
        float pixels = MyApplication.getInstance().getResources().getDimensionPixelSize(LayoutDimens.snackbarTextSize);
        float packedDimension = pixels * context.getResources().getDisplayMetrics().density;

        Spannable notificationMessage = AppUtils.formatSpannableText(message, packedDimension);

        snackbar = Snackbar.make(viewsToSnackBarAround, notificationMessage, length);
        View customSnackbarView = snackbar.getView();
        // These ids come from the Material library's R and address the message and action views
        // inside the snackbar layout.
        TextView snackbarText = customSnackbarView.findViewById(R.id.snackbar_text);
        TextView snackbarActionText = customSnackbarView.findViewById(R.id.snackbar_action);

        snackbarText.setTextSize(TypedValue.COMPLEX_UNIT_PX, pixels);
        snackbarActionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, pixels);

        snackbarText.setTextColor(context.getResources().getColor(ColorStringIds.snackbarText));
        snackbarActionText.setTextColor(context.getResources().getColor(ColorStringIds.snackbarAction));

        // Bold fonts are applied to both text views only when there is an action text; otherwise
        // the action view is hidden.
        if (actionText != null) {
            AppUtils.loadFontIntoView(snackbarText, IntegerIds.boldFont);
            AppUtils.loadFontIntoView(snackbarActionText, IntegerIds.boldFont);
            snackbarActionText.setText(actionText);
            snackbarActionText.setVisibility(View.VISIBLE);
        } else {
            snackbarActionText.setVisibility(View.GONE);
        }

        int bottomNavigationViewHeight;
        // The snackbar is made at least as tall as the bottom navigation bar. The measured height
        // is used once the bar has been laid out. When the bar is missing or still reports a
        // height of 0, the dimension resource is used instead.
        if (MainActivity.getInstance().bottomNavigation != null && MainActivity.getInstance().bottomNavigation.getHeight() > 0) {
            bottomNavigationViewHeight = MainActivity.getInstance().bottomNavigation.getHeight();
        } else
            bottomNavigationViewHeight = MyApplication.getInstance().getResources().getDimensionPixelSize(ViewIds.bottomNavigationHeight);
        snackbarText.setMinimumHeight(bottomNavigationViewHeight);
        snackbarText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        customSnackbarView.setMinimumHeight(bottomNavigationViewHeight);
        customSnackbarView.setBackgroundColor(backgroundColor);

        // A shown action without a listener only dismisses the snackbar; without an action text
        // the fixed label is used, and without both the action stays hidden.
        View.OnClickListener actionListener = actionText != null ? v -> { } : null;
        if (listener != null) {
            actionListener = v -> listener.run();
        }
        // The fixed label is read through MainActivity's application context and is used only when
        // actionText is null.
        Context appContext = MainActivity.getInstance().getApplicationContext();
        String actionLabel = appContext.getString(StringResources.snackbarActionLabel);
        // setAction sets the action view's visibility itself and overrides the visibility set
        // above: with a listener but no action text, the fixed label becomes visible.
        snackbar.setAction(actionText != null ? actionText : actionLabel, actionListener);
        // When the activity is in the background, the snackbar is built and stored but never
        // shown.
        if (MainActivity.getInstance().isInForeground())
            snackbar.show();
    }

    public void showDefaultError() {
        Logger.log("MyNotificationManager", "ChatErrorDebug:     showGeneralErrorNotification()");
        // The argument map comes from the shared factory's buildSaveNotification and is passed on
        // unchanged.
        HashMap notificationArgs = NotificationManager2.getInstance().getStore().buildSaveNotification();
        NotificationManager2.getInstance().showNotification(NotificationIdentifier.Notification_General_Error, notificationArgs);
    }

    public void showErrorWithIdentifier(String title, String message, String errorId) {
        Logger.log("MyNotificationManager", "ChatErrorDebug:     showGeneralErrorNotification(title = " + title + " ; message = " + message + ")");

        // A null message falls back to the general error text; a null title is passed through, so
        // handleNotification builds the request without a title.
        message = (message == null) ? MyApplication.getInstance().getString(StringResources.generalErrorMessage) : message;
        Drawable drawable = ContextCompat.getDrawable(MyApplication.getInstance(), DrawableIds.generalErrorIcon);
        int color = ContextCompat.getColor(MyApplication.getInstance(), ColorStringIds.generalErrorBackground);

        HashMap notificationArgs = new HashMap();
        notificationArgs.put(NotificationArgs.Args_NotificationTitle, title);
        notificationArgs.put(NotificationArgs.Args_NotificationContent, message);
        notificationArgs.put(NotificationArgs.Args_NotificationColor, color);
        notificationArgs.put(NotificationArgs.Args_NotificationDrawable, drawable);
        // Only the first action title is set and no listener key is added, so handleNotification
        // reads a null first listener for this action.
        notificationArgs.put(NotificationArgs.Args_NotificationFirstActionTitle, MyApplication.getInstance().getString(StringResources.errorActionTitle));
        // errorId becomes the request's identifier key string, while the enum passed below is the
        // same general-error value used by the other error methods.
        notificationArgs.put(NotificationArgs.Args_NotificationIdentifier, errorId);

        showNotification(NotificationIdentifier.Notification_General_Error, notificationArgs);
    }

    /**
     * Works like showErrorWithIdentifier, except that the caller supplies the background color and
     * no identifier key is set.
     */
    public void showErrorWithColor(String title, String message, int color) {
        Logger.log("MyNotificationManager", "ChatErrorDebug:     showGeneralErrorNotification(title = " + title + " ; message = " + message + " ; color = " + color + ")");

        message = (message == null) ? MyApplication.getInstance().getString(StringResources.generalErrorMessage) : message;
        Drawable drawable = ContextCompat.getDrawable(MyApplication.getInstance(), DrawableIds.generalErrorIcon);

        HashMap notificationArgs = new HashMap();
        notificationArgs.put(NotificationArgs.Args_NotificationTitle, title);
        notificationArgs.put(NotificationArgs.Args_NotificationContent, message);
        // color is autoboxed to an Integer here, which is the type handleNotification accepts for
        // this key.
        notificationArgs.put(NotificationArgs.Args_NotificationColor, color);
        notificationArgs.put(NotificationArgs.Args_NotificationDrawable, drawable);
        notificationArgs.put(NotificationArgs.Args_NotificationFirstActionTitle, MyApplication.getInstance().getString(StringResources.errorActionTitle));

        showNotification(NotificationIdentifier.Notification_General_Error, notificationArgs);
    }

    /**
     * Does nothing when marketingMessageContent is null. When the flag is set and the content asks
     * for a translation update first, the method only starts the update and shows nothing; the
     * callback then calls it again with the flag cleared, which takes the else branch.
     */
    public void showMarketingFullscreen(MarketingMessageContent marketingMessageContent, boolean shouldDoLokaliseTranslationUpdate) {
        if (marketingMessageContent != null) {
            if (shouldDoLokaliseTranslationUpdate && marketingMessageContent.shouldUpdateLokaliseFirst()) {
                // Retry without the update once Lokalise reports any outcome
                Lokalise.addCallback(new LokaliseOtaUpdateCallback() {
                    @Override
                    public void onUpdated(long l, long l1) {
                        Logger.log("MyNotificationManager", "marketingPushNotifDebug:    showMarketingFullscreenNotification() - LokaliseOtaUpdateCallback() onUpdated()");
                        // Each handler removes its own callback before recursing, so the retry
                        // runs once and later updates do not show the message again. If a handler
                        // runs off the main thread, handleNotification posts the banner to the
                        // main looper.
                        Lokalise.removeCallback(this);
                        showMarketingFullscreen(marketingMessageContent, false);
                    }

                    @Override
                    public void onUpdateFailedNotEnoughSpace() {
                        Logger.log("MyNotificationManager", "marketingPushNotifDebug:    showMarketingFullscreenNotification() - LokaliseOtaUpdateCallback() onUpdateFailedNotEnoughSpace");
                        Lokalise.removeCallback(this);
                        showMarketingFullscreen(marketingMessageContent, false);
                    }

                    @Override
                    public void onUpdateFailed(LokaliseOtaUpdateErrorType lokaliseOtaUpdateErrorType) {
                        Logger.log("MyNotificationManager", "marketingPushNotifDebug:    showMarketingFullscreenNotification() - LokaliseOtaUpdateCallback() onUpdateFailed: " + lokaliseOtaUpdateErrorType.name());
                        Lokalise.removeCallback(this);
                        showMarketingFullscreen(marketingMessageContent, false);
                    }

                    @Override
                    public void onUpdateNotNeeded() {
                        Logger.log("MyNotificationManager", "marketingPushNotifDebug:    showMarketingFullscreenNotification() - LokaliseOtaUpdateCallback() onUpdateNotNeeded()");
                        Lokalise.removeCallback(this);
                        showMarketingFullscreen(marketingMessageContent, false);
                    }
                });

                // The callback is registered before the update starts, so an outcome reported
                // during updateTranslations still reaches it.
                Lokalise.updateTranslations();
                MyApplication.startTime = System.currentTimeMillis();
            } else {
                // While the buy-credits page is open, the message is queued on
                // CreditsOperationsFragment.pendingMarketingMessages instead, and the stored ids
                // are left unchanged.
                if (NavigationManager.getInstance().getCurrentPage() != PageIdentifier.Page_BuyCredits) {
                    NotificationManager2.getInstance().showNotification(NotificationIdentifier.Unspecified, NotificationManager2.getInstance().getStore().buildMarketingNotification(marketingMessageContent));
                    // The id moves from the predefined set to the already-shown set right after
                    // the show call. showNotification returns nothing, so this also happens when
                    // handleNotification drops the request because the app is in the background.
                    SharedPreferencesManager.getInstance().removePredefinedNotificationMarketingMessageId(marketingMessageContent.getMessageId());
                    SharedPreferencesManager.getInstance().addAlreadyShownFullscreenMarketingMessageId(marketingMessageContent.getMessageId());
                } else
                    CreditsOperationsFragment.pendingMarketingMessages.add(marketingMessageContent);
            }
        }
    }
}

package app.notification;

import android.graphics.drawable.Drawable;

import com.example.myapp.DataServices.DataModel.Chat.MarketingMessageContent;

/**
 * One in-app notification as queued and shown by InternalNotificationManager: the typed form of a
 * NotificationArgs map, built by NotificationManager2.handleNotification.
 */
public class NotificationRequest {

    /** Auto-dismiss delay in milliseconds; 0 keeps the banner until dismissed. */
    public final long timeoutMillis;
    /** Unique id of this request (System.nanoTime() at creation). */
    public final long id;
    /** The notification identifier key, e.g. "server_error"; may be null. */
    public final String tag;
    public final String title;
    public final String message;
    public final String imageUrl;
    /** Drawable shown when there is no image URL. */
    public final Drawable fallbackData;
    public final int accentColor;
    public final boolean blocking;
    /** Tag of the fragment the notification belongs to; null shows it on any page. */
    public final String boundFragmentTag;
    /** Countdown shown on the first action, in milliseconds; 0 for none. */
    public final long countdownMillis;
    public final String firstButtonText;
    public final Runnable firstAction;
    public final String secondButtonText;
    public final Runnable secondAction;
    public final String thirdButtonText;
    public final Runnable thirdAction;
    /** Runs when the banner itself is tapped. */
    public final Runnable tapAction;
    /** Swaps the bold and regular styles of the action buttons. */
    public final boolean swapStyles;
    /** Image preview notifications (a received match) show the hearts effect. */
    public final boolean showHearts;
    /** Dismissible with the back key. */
    public final boolean dismissible;
    /** Dismissible by a click on the background. */
    public final boolean secondaryEnabled;

    private MarketingMessageContent marketingContent;

    public NotificationRequest(long timeoutMillis, long id, String tag, String title, String message,
                               String imageUrl, Drawable fallbackData, int accentColor, boolean blocking,
                               String boundFragmentTag, int countdownSeconds,
                               String firstButtonText, Runnable firstAction,
                               String secondButtonText, Runnable secondAction,
                               String thirdButtonText, Runnable thirdAction,
                               Runnable tapAction, boolean swapStyles, boolean showHearts,
                               boolean dismissibleByBackPress, boolean dismissibleByBackgroundClick) {
        this.timeoutMillis = timeoutMillis;
        this.id = id;
        this.tag = tag;
        this.title = title;
        this.message = message;
        this.imageUrl = imageUrl;
        this.fallbackData = fallbackData;
        this.accentColor = accentColor;
        this.blocking = blocking;
        this.boundFragmentTag = boundFragmentTag;
        this.countdownMillis = countdownSeconds * 1000L;
        this.firstButtonText = firstButtonText;
        this.firstAction = firstAction;
        this.secondButtonText = secondButtonText;
        this.secondAction = secondAction;
        this.thirdButtonText = thirdButtonText;
        this.thirdAction = thirdAction;
        this.tapAction = tapAction;
        this.swapStyles = swapStyles;
        this.showHearts = showHearts;
        this.dismissible = dismissibleByBackPress;
        this.secondaryEnabled = dismissibleByBackgroundClick;
    }

    public MarketingMessageContent getMarketingContent() {
        return marketingContent;
    }

    public void setMarketingMessageContent(MarketingMessageContent marketingContent) {
        this.marketingContent = marketingContent;
    }
}

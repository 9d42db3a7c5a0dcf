/*
 * Keeps one in-app banner on the MainActivity window and a queue of requests waiting to use it.
 * showNotification either lays a request into the banner views and slides them in through
 * animateBanner, or, while a banner is held, puts it in pendingQueue, with blocking requests ahead
 * of others. Dismissal comes from buttons, close, swipe, taps on the full-window layer, timeouts
 * or a fragment change; the views slide out, and the hide listeners call resetState, which clears
 * the flags and shows the head of the queue 180 ms later. initViews binds the views for the
 * current MainActivity, and getInstance rebinds them when that activity changes.
 */
package app.notification;

import app.util.AppUtils;
import app.util.ImageHelper;
import app.util.ImageLoadListener;
import app.util.Logger;

import app.text.StringUtils;

import android.animation.ObjectAnimator;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.color.MaterialColors;
import com.example.myapp.HandlerManager;
import com.example.myapp.Analytics.AnalyticsService;
import com.example.myapp.DataServices.DataService;
import com.example.myapp.NavigationManager;
import com.example.myapp.ParticleEffects;
import com.example.myapp.MainActivity;
import com.example.myapp.MyApplication;
import com.example.myapp.ColorStringIds;
import com.example.myapp.ViewIds;
import com.example.myapp.DrawableIds;
import com.example.myapp.ResourceIds;
import com.example.myapp.ColorIds;
import com.example.myapp.StyleResourceIds;
import com.example.myapp.Shared.CustomBackgroundConstraintLayout;
import com.example.myapp.constants.Identifiers;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import net.dorredex.lib.DeviceInfo;

import com.example.myapp.ColorResources;
import gestures.SwipeTouchListener;
import images.ImageUrls;

public class InternalNotificationManager {
    /**
     * Requests waiting for the banner, head first. resetState's delayed runnable removes index 0
     * and shows it. showNotification appends to the list or inserts into it according to its
     * blocking rules.
     */
    final private ArrayList<NotificationRequest> pendingQueue = new ArrayList<>();
    /**
     * Set true as soon as showNotification lays out a request, and again when the show animation
     * ends. Set false only in resetState. Package-private because the animator listeners write it.
     */
    boolean notificationVisible = false;
    /**
     * Set by showNotification for each request whose fragment tag matches, whether it is shown or
     * queued. It is cleared only by resetState and read by hasPendingNotifications.
     */
    private boolean notificationPending = false;
    /**
     * Root of the banner. initViews and the listeners change its height and visibility, and its
     * shown tag is what canInteract reads.
     */
    ViewGroup bannerView;
    /**
     * Holds title, message, image, progress bar and buttons. It slides vertically in
     * animateBanner, and DismissAnimatorListener handles the end of that slide.
     */
    ViewGroup contentContainer;
    private ViewGroup swipeContainer;
    /**
     * Full-window layer behind a blocking banner. It is faded in on show and hidden when a hide
     * ends, and clicking it dismisses only dismissible requests.
     */
    ViewGroup emptyContainer;
    private TextView firstButton;
    private LottieAnimationView detailAnimation;
    private TextView detailButton;
    private View detailButtonContainer;
    private ImageView detailImage;
    private View detailContainer;
    private View detailClickArea;
    private View detailSpacer;
    /**
     * Holds the marketing detail layout. It slides with BottomAnimatorListener and is parked a
     * full screen height up while hidden.
     */
    ViewGroup bottomContainer;
    private TextView titleView;
    private TextView messageView;
    private ImageView imageView;
    private ProgressBar progressBar;
    private View progressDivider;
    /**
     * Title colour read from the layout at bind time. It is the default colour restored on title,
     * message and a re-enabled first button.
     */
    private int currentTextColor;
    private View firstDivider;
    private View secondDivider;
    private View thirdDivider;
    private TextView secondButton;
    private TextView thirdButton;
    /**
     * Counts down the first button's wait. It is cancelled and nulled before each new show and in
     * resetState.
     */
    private CountDownTimer countDownTimer;
    /**
     * Drains the progress bar over the timeout. It is kept so the next timed banner can cancel it
     * before starting its own.
     */
    private ObjectAnimator progressAnimator;
    private ImageButton closeButton;
    private Typeface regularTypeface;
    private Typeface boldTypeface;
    private TextView detailTitle;
    private TextView detailMessage;
    /**
     * Hint card that attachCustomBackground places under a form field. It is taken out of the
     * banner at bind time so it can live in other layouts.
     */
    private CustomBackgroundConstraintLayout customBackground;
    private TextView customTextView;
    /**
     * Set only at the end of initViews. While it is false, getInstance keeps trying to bind and
     * showNotification returns at once.
     */
    private boolean initialized;

    /**
     * Volatile so that the unlocked first check in getInstance sees a fully built instance written
     * by another thread.
     */
    private static volatile InternalNotificationManager instance;
    /**
     * The request on screen, or null. showNotification sets it when it lays a request out, and
     * resetState clears it. The image callback compares against it by identity.
     */
    private NotificationRequest currentNotification;

    /**
     * Dismisses the banner once navigation reports a fragment other than the one the request is
     * bound to. A null tag on either side skips the check, so unbound requests survive navigation.
     */
    private final Runnable staleCheck = new Runnable() {
        @Override
        public void run() {
            if (currentNotification != null &&
                    currentNotification.boundFragmentTag != null &&
                    NavigationManager.getInstance().getCurrentTag() != null &&
                    !currentNotification.boundFragmentTag.equals(NavigationManager.getInstance().getCurrentTag())) {
                dismissNotification(null);
            }
        }
    };

    /**
     * Ids of the request on screen. Every dismissal clears them, so an auto-dismiss timer posted
     * for an earlier request finds nothing and does nothing. A timer also does nothing once a
     * dismissal has happened since it was posted, even if the same request is shown again.
     */
    private final ArrayList<Long> shownIds = new ArrayList<>();
    /**
     * Incremented on every dismissal. scheduleAutoDismiss captures it so a timer can tell whether
     * a dismissal happened after it was posted.
     */
    private long autoDismissGeneration;

    // -----------------------------------------------------------------------
    // SINGLETON
    // We use double-checked locking. The "initialized" and banner checks ensure
    // initViews() binds the views of the MainActivity now shown.
    // -----------------------------------------------------------------------
    public static InternalNotificationManager getInstance() {
        // Until initViews succeeds for the current MainActivity, every call takes the lock and
        // tries again. initViews returns early while MainActivity is missing or inactive, so the
        // instance can stay uninitialized or bound to the views of an earlier MainActivity.
        if (instance == null || !instance.initialized || instance.bannerView.getContext() != MainActivity.getInstance()) {
            // The lock serialises creation and binding. There is no second check of initialized
            // inside it, because initViews itself returns early when the current activity's views
            // are already bound.
            synchronized (InternalNotificationManager.class) {
                if (instance == null) {
                    instance = new InternalNotificationManager();
                }
                instance.initViews();
            }
        }
        // The result may still have no bound views. Callers such as showNotification and
        // scheduleAutoDismiss check for that themselves.
        return instance;
    }

    // -----------------------------------------------------------------------
    // RESET STATE
    // -----------------------------------------------------------------------
    final synchronized void resetState() {
        // Guard against being called when views are not yet initialized.
        if (bannerView == null || contentContainer == null || bannerView.getContext() == null) return;

        // Only the swipe area's and the three buttons' click listeners are cleared, so a tap
        // between banners runs none of the old actions.
        swipeContainer.setOnClickListener(null);
        firstButton.setOnClickListener(null);
        secondButton.setOnClickListener(null);
        thirdButton.setOnClickListener(null);
        // Both layers are dropped here as well, because resetState also runs from initViews, where
        // no slide listener ends.
        contentContainer.setLayerType(View.LAYER_TYPE_NONE, null);
        bottomContainer.setLayerType(View.LAYER_TYPE_NONE, null);
        // With this tag FALSE and notificationVisible false, canInteract() returns false, so the
        // next showNotification call displays at once instead of queueing.
        bannerView.setTag(StyleResourceIds.notificationShownTag, Boolean.FALSE);
        notificationVisible = false;
        notificationPending = false;
        currentNotification = null;
        // Stops the countdown so its ticks no longer write into the first button of whatever is
        // shown next.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        (HandlerManager.getInstance().queueHandler = HandlerManager.getInstance().resetHandler(HandlerManager.getInstance().queueHandler)).postDelayed(() -> {
            try {
                // After 180 ms the head of the queue is removed and shown with addToPendingQueue
                // false, so it is never put back; if a banner is held again by then, it is not
                // shown. For a queue [A, B], A is shown and B waits for A's hide to call
                // resetState again. Exceptions from showing are caught and dropped.
                if (pendingQueue.size() > 0) {
                    NotificationRequest nextRequest = pendingQueue.get(0);
                    pendingQueue.remove(0);
                    showNotification(nextRequest, false);
                }
            } catch (Exception e) {
            }
        }, 180);
    }

    // -----------------------------------------------------------------------
    // ANIMATE BANNER
    // -----------------------------------------------------------------------
    private void animateBanner(final boolean show, final boolean fadeIn) {

        // Returns when the views were never bound.
        if (bannerView == null || contentContainer == null || bottomContainer == null) return;

        // For the slide only, the containers get a hardware layer on devices needing the legacy
        // workaround and a software layer otherwise. The listeners set LAYER_TYPE_NONE when the
        // slide ends.
        if (AppUtils.needsLegacyWorkAround()) {
            contentContainer.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            bottomContainer.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            contentContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            bottomContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // A GONE or zero-height banner becomes INVISIBLE so the next layout measures it without
        // drawing it, giving contentContainer a real height for the offset below.
        if (bannerView.getVisibility() == View.GONE || bannerView.getLayoutParams().height == 0) {
            bannerView.setVisibility(View.INVISIBLE);
        }

        // Passing the same params object again requests a layout. This picks up height changes
        // that showNotification and the listeners write straight into the params.
        bannerView.setLayoutParams(bannerView.getLayoutParams());

        // Posted so the work runs after that layout pass, when measured heights are current.
        bannerView.post(() -> {
            if (emptyContainer != null) {
                // A blocking show fades the full-window layer from the alpha 0 that
                // showNotification gave it up to 1 over 360 ms. A hide fades a visible,
                // non-transparent layer to 0 over 180 ms, the content slide's length.
                if (show && fadeIn) {
                    emptyContainer.animate()
                            .alpha(1)
                            .setInterpolator(new DecelerateInterpolator(2))
                            .setDuration(360);
                } else if (!show && emptyContainer.getVisibility() == View.VISIBLE
                        && emptyContainer.getAlpha() != 0) {
                    emptyContainer.animate()
                            .alpha(0)
                            .setInterpolator(new DecelerateInterpolator(2))
                            .setDuration(180);
                }
            }

            // Content hides above the window by its own height plus its top margin: a measured
            // height of 240 px with a 24 px margin gives a target of -264. Showing targets 0.
            int contentHeight = contentContainer.getMeasuredHeight()
                    + ((ConstraintLayout.LayoutParams) contentContainer.getLayoutParams()).topMargin;
            int top = show ? 0 : -contentHeight;
            // A slide still running or not yet started (a hide the next banner follows within its
            // 180 ms) stops without its listener: ending later, it would hide the banner shown now.
            contentContainer.animate().setListener(null).cancel();
            bottomContainer.animate().setListener(null).cancel();
            // The bottom container hides by a full display height, for example -2400 on a display
            // 2400 px tall.
            int bottom = show ? 0 :
                    -MyApplication.getInstance().getResources().getDisplayMetrics().heightPixels;

            // An animation starts only for a container not already at its target. If neither
            // container moves, no listener fires, so notificationVisible and resetState are not
            // updated from here. When both move on hide, resetState runs once per listener.
            // The listener is set before the move: a slide still running is cancelled by the new
            // one, and its cancel then goes to the new banner's listener, not the old one's (a
            // hide's listener would hide the new banner and drop its buttons' actions).
            if (contentContainer.getTranslationY() != top) {
                contentContainer
                        .animate()
                        .setListener(new DismissAnimatorListener(InternalNotificationManager.this, show))
                        .translationY(top)
                        .setDuration(180)
                        .setInterpolator(new DecelerateInterpolator(4));

            }
            if (bottomContainer.getTranslationY() != bottom) {
                bottomContainer
                        .animate()
                        .setListener(new BottomAnimatorListener(InternalNotificationManager.this, show))
                        .translationY(bottom)
                        .setDuration(300)
                        .setInterpolator(new DecelerateInterpolator(2));
            }
            bannerView.setVisibility(View.VISIBLE);

            // The shown tag turns TRUE only in this posted step. Until then, canInteract relies on
            // notificationVisible, which showNotification has already set.
            if (show) {
                bannerView.setTag(StyleResourceIds.notificationShownTag, Boolean.TRUE);
            }
        });
    }

    /**
     * Runs staleCheck 100 ms later on the banner's UI thread. Does nothing before the views are
     * bound.
     */
    public void scheduleStaleCheck() {
        if (bannerView != null) {
            bannerView.postDelayed(staleCheck, 100);
        }
    }


    /**
     * Fades the hint card to alpha 0 and slides it up by its height plus elevation over 200 ms,
     * the reverse of attachCustomBackground's entry. The card stays attached and its visibility is
     * not changed.
     */
    public void hideCustomBackground() {
        if (customBackground == null ||
                MainActivity.getInstance() == null ||
                !MainActivity.getInstance().isActive()) return;

        customBackground.clearAnimation();
        customBackground.setAnimation(null);
        customBackground.animate()
                .alpha(0f)
                .translationY(-customBackground.getHeight() -
                        customBackground.getCustomBackgroundElevation())
                .setInterpolator(new DecelerateInterpolator())
                .setDuration(200);
    }

    /**
     * Only a positive timeout starts a timer. titleView must be bound because the timer is posted
     * through it.
     */
    public void scheduleAutoDismiss(long timeoutMillis, long id) {
        if (timeoutMillis > 0 && titleView != null) {
            Logger.info("InternalNotificationManager", "dismissNotification after timeout. id: " + (id));
            // Example: id 7 is shown with a 5000 ms timeout in generation 3. A dismissal at 2 s
            // makes it 4, and id 7 is shown again at 3 s with a new timer. At 5 s the first timer
            // sees generation 4, not 3, and does nothing; the second timer dismisses at 8 s.
            final long generation = autoDismissGeneration;
            titleView.postDelayed(() -> {
                Logger.info("InternalNotificationManager", "dismissNotification after timeout. postDelayed. id: " + (id));
                if (shownIds.contains(id) && autoDismissGeneration == generation) {
                    Logger.info("InternalNotificationManager", "dismissNotification after timeout. dismiss. id: " + (id));
                    dismissNotification(null);
                }
            }, timeoutMillis);
        }
    }

    // -----------------------------------------------------------------------
    // DISMISS
    // -----------------------------------------------------------------------
    synchronized public void dismissNotification(final View clickedView) {
        // canInteract is always true when notificationVisible is, so this test reduces to
        // notificationVisible, which stays true until a hide listener calls resetState.
        if (canInteract() && notificationVisible) {
            // Clearing the ids and bumping the generation first disarms every pending auto-dismiss
            // timer. This also happens when no slide starts because the activity is inactive.
            shownIds.clear();
            autoDismissGeneration++;
            if (MainActivity.getInstance() != null && MainActivity.getInstance().isActive()) {
                // animateBanner touches views, so when called off the main thread it is posted to
                // the banner's handler.
                if (DeviceInfo.isMainThread()) {
                    animateBanner(false, false);
                    if (clickedView != null) {
                        clickedView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                    }
                } else {
                    bannerView.post(() -> {
                        animateBanner(false, false);
                        if (clickedView != null) {
                            clickedView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                        }
                    });
                }
            }
        }
    }

    /**
     * Only the request on screen is matched; queued requests with that tag stay queued.
     */
    public void dismissNotificationByTag(String tag) {
        if (this.currentNotification != null &&
                this.currentNotification.tag != null &&
                this.currentNotification.tag.equals(tag)) {
            dismissNotification(null);
        }
    }

    /**
     * The swipe-up path. It dismisses only when the close button of a timed banner or the
     * marketing detail click area is visible, so a swipe on an untimed plain banner does nothing.
     */
    synchronized public void dismissIfVisible(View clickedView) {
        if ((closeButton != null && closeButton.getVisibility() == View.VISIBLE) ||
                (detailClickArea != null && detailClickArea.getVisibility() == View.VISIBLE)) {
            dismissNotification(clickedView);
        }
    }

    /**
     * Binds all banner views of the current MainActivity. Does nothing if they are already bound
     * or MainActivity is missing or inactive. initialized is set only at the end.
     */
    public void initViews() {
        if ((bannerView != null && bannerView.getContext() == MainActivity.getInstance()) ||
                MainActivity.getInstance() == null ||
                !MainActivity.getInstance().isActive()) return;

        // A new MainActivity's window shows no banner of the old one: the banner held as visible
        // is let go (a slide of the old views stops without its listener, which would mark it
        // visible again or hide the new views), and the queue goes on on the new views.
        if (bannerView != null) {
            contentContainer.animate().setListener(null).cancel();
            bottomContainer.animate().setListener(null).cancel();
        }
        // Runs before rebinding, so it clears the old views' listeners. On the very first call its
        // null check makes it return.
        resetState();

        bannerView = MainActivity.getInstance().findViewById(ResourceIds.bannerView);
        emptyContainer = bannerView.findViewById(ResourceIds.emptyContainer);
        contentContainer = bannerView.findViewById(ResourceIds.contentContainer);
        swipeContainer = bannerView.findViewById(ResourceIds.swipeContainer);
        closeButton = bannerView.findViewById(ResourceIds.closeButton);
        messageView = bannerView.findViewById(ResourceIds.messageView);
        titleView = bannerView.findViewById(ResourceIds.titleView);
        imageView = bannerView.findViewById(ResourceIds.imageView);
        progressBar = bannerView.findViewById(ResourceIds.progressBar);
        progressDivider = bannerView.findViewById(ResourceIds.progressDivider);
        firstButton = bannerView.findViewById(ResourceIds.firstButton);
        secondButton = bannerView.findViewById(ResourceIds.secondButton);
        firstDivider = bannerView.findViewById(ResourceIds.firstDivider);
        secondDivider = bannerView.findViewById(ResourceIds.secondDivider);
        thirdButton = bannerView.findViewById(ResourceIds.thirdButton);
        thirdDivider = bannerView.findViewById(ResourceIds.thirdDivider);
        customBackground = bannerView.findViewById(ResourceIds.customBackground);
        customTextView = bannerView.findViewById(ResourceIds.customTextView);
        // The hint card is removed from the banner so attachCustomBackground can place it under
        // views in other layouts.
        bannerView.removeView(customBackground);
        bottomContainer = bannerView.findViewById(ResourceIds.bottomContainer);
        detailContainer = bannerView.findViewById(ResourceIds.detailContainer);
        detailTitle = bannerView.findViewById(ResourceIds.detailTitle);
        detailMessage = bannerView.findViewById(ResourceIds.detailMessage);
        detailClickArea = bannerView.findViewById(ResourceIds.detailClickArea);
        detailButtonContainer = bannerView.findViewById(ResourceIds.detailButtonContainer);
        detailButton = bannerView.findViewById(ResourceIds.detailButton);
        detailSpacer = bannerView.findViewById(ResourceIds.detailSpacer);
        detailImage = bannerView.findViewById(ResourceIds.detailImage);
        detailAnimation = bannerView.findViewById(ResourceIds.detailAnimation);
        // Starts with the detail layout and every button hidden. The image stays INVISIBLE, so it
        // keeps its space.
        bottomContainer.setVisibility(View.GONE);
        detailContainer.setVisibility(View.GONE);
        imageView.setVisibility(View.INVISIBLE);
        firstButton.setVisibility(View.GONE);
        secondButton.setVisibility(View.GONE);
        firstDivider.setVisibility(View.GONE);
        secondDivider.setVisibility(View.GONE);
        thirdButton.setVisibility(View.GONE);
        thirdDivider.setVisibility(View.GONE);

        if (AppUtils.needsLegacyWorkAround()) {
            progressBar.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

        bannerView.setTag(StyleResourceIds.notificationShownTag, Boolean.FALSE);
        currentTextColor = titleView.getCurrentTextColor();
        final View dragArea = bannerView.findViewById(ResourceIds.dragArea);
        // An upward swipe is the only gesture handled here, and it goes through dismissIfVisible.
        dragArea.setOnTouchListener(new SwipeTouchListener(MyApplication.getInstance()) {
            @Override
            public void onSwipeTop() {
                Logger.info("InternalNotificationManager", "onSwipeTop");
                dismissIfVisible(bannerView);
            }
        });
        // Touches on the buttons are copied to the drag area so a swipe that starts on a button is
        // still seen. Returning false lets the button handle its own click.
        View.OnTouchListener swipeOnTouch = (v, event) -> {
            dragArea.dispatchTouchEvent(event);
            return false;
        };
        firstButton.setOnTouchListener(swipeOnTouch);
        secondButton.setOnTouchListener(swipeOnTouch);
        thirdButton.setOnTouchListener(swipeOnTouch);
        // Prepares for measuring: wrap-content height, no blocking layer, and the banner VISIBLE
        // but moved a display height up, so it lays out off-screen.
        bannerView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        emptyContainer.setVisibility(View.GONE);
        bannerView.setTranslationY(-MyApplication.getInstance().getResources().getDisplayMetrics().heightPixels);
        bannerView.setVisibility(View.VISIBLE);
        // After layout, the measured height parks contentContainer just above the top (300 px tall
        // gives -300). The bottom container goes a display height up, and the banner returns to
        // place as GONE, ready for animateBanner.
        bannerView.post(() -> {
            int bannerMeasuredHeight = bannerView.getMeasuredHeight();
            bannerView.setTranslationY(0);
            contentContainer.setTranslationY(-bannerMeasuredHeight);
            bottomContainer.setTranslationY(-MyApplication.getInstance().getResources().getDisplayMetrics().heightPixels);
            bannerView.setVisibility(View.GONE);
        });
        // Both typefaces come from the layout: the first button's as regular, the third's as bold.
        // They must be read before showNotification changes them.
        regularTypeface = firstButton.getTypeface();
        boldTypeface = thirdButton.getTypeface();
        // Set last, so if anything above throws, the instance stays uninitialized and getInstance
        // tries again.
        initialized = true;
    }

    /**
     * True while a request is shown or queued, or has passed showNotification's checks since the
     * last resetState.
     */
    public boolean hasPendingNotifications() {
        return notificationPending || notificationVisible || pendingQueue.size() > 0;
    }

    /**
     * True while a banner is visible. Otherwise returns the shown tag. A missing or non-Boolean
     * tag, or no banner yet, also gives true, which makes showNotification queue instead of show.
     */
    public synchronized boolean canInteract() {
        if (isLive()) return true;
        return (bannerView != null && bannerView.getTag(StyleResourceIds.notificationShownTag) != null &&
                bannerView.getTag(StyleResourceIds.notificationShownTag) instanceof Boolean) ?
                (boolean) bannerView.getTag(StyleResourceIds.notificationShownTag) : true;
    }

    public boolean isLive() {
        return notificationVisible;
    }

    /**
     * A request is a duplicate when its title, message and image URL all equal those of the shown
     * request or of any queued one. Other fields such as buttons or tag are not compared, so the
     * same title and message with a different image URL is unique. A null request counts as
     * unique.
     */
    boolean isUnique(NotificationRequest notificationRequest) {
        if (notificationRequest != null) {
            if (currentNotification != null &&
                    StringUtils.areEqual(currentNotification.title, notificationRequest.title) &&
                    StringUtils.areEqual(currentNotification.message, notificationRequest.message) &&
                    StringUtils.areEqual(currentNotification.imageUrl, notificationRequest.imageUrl)) {
                return false;
            }
            for (NotificationRequest n : pendingQueue) {
                if (StringUtils.areEqual(n.title, notificationRequest.title) &&
                        StringUtils.areEqual(n.message, notificationRequest.message) &&
                        StringUtils.areEqual(n.imageUrl, notificationRequest.imageUrl)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * This and the next two getters answer false when nothing is shown.
     */
    public boolean isBlocking() {
        return this.currentNotification != null && this.currentNotification.blocking;
    }

    public boolean hasSecondaryAction() {
        return this.currentNotification != null && this.currentNotification.secondaryEnabled;
    }

    public boolean isDismissible() {
        return this.currentNotification != null && this.currentNotification.dismissible;
    }


    /**
     * Shows the hint card with the given text directly under v, inside v's ConstraintLayout
     * parent, sliding down from behind v. Nothing happens when the card is already fully shown at
     * rest (VISIBLE, alpha 1, at -elevation), when isNotEmpty rejects the text, or when v's parent
     * is not a ConstraintLayout.
     */
    public void attachCustomBackground(final ConstraintLayout layout, final View v, String text) {
        if (!initialized ||
                MainActivity.getInstance() == null ||
                !MainActivity.getInstance().isActive()) return;

        // The card rests lifted by its own elevation, so -elevation is its shown translationY. The
        // value is 0 when there is no card.
        float elevation = (customBackground != null) ?
                customBackground.getCustomBackgroundElevation() : 0;

        if (customBackground != null && StringUtils.isNotEmpty(text) && layout != null &&
                v != null && v.getParent() instanceof ConstraintLayout &&
                (customBackground.getVisibility() != View.VISIBLE ||
                        customBackground.getAlpha() != 1 ||
                        customBackground.getTranslationY() != -elevation)) {

            // The card is detached from its current parent, and also removed from v's parent and
            // from layout when either still finds it by id, before it is added under v.
            if (customBackground.getParent() instanceof ConstraintLayout) {
                ((ConstraintLayout) customBackground.getParent()).removeView(customBackground);
                if (((ConstraintLayout) v.getParent()).getViewById(customBackground.getId()) != null) {
                    ((ConstraintLayout) v.getParent()).removeView(customBackground);
                }
                if (layout.getViewById(customBackground.getId()) != null) {
                    layout.removeView(customBackground);
                }
            }
            ((ConstraintLayout) v.getParent()).addView(customBackground);

            if (customTextView != null) {
                customTextView.setText(text);
                // The words take the text colour of the form they stand in: light on a dark page,
                // dark on a white card (the registration sheet's).
                customTextView.setTextColor(MaterialColors.getColor((View) v.getParent(), android.R.attr.textColorPrimary));
            }

            ConstraintLayout.LayoutParams layoutParams;
            if (customBackground.getLayoutParams() != null) {
                layoutParams = (ConstraintLayout.LayoutParams) customBackground.getLayoutParams();
                // Width 0 makes the card span between v's start and end constraints; the height
                // wraps the text.
                layoutParams.width = 0;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                layoutParams = new ConstraintLayout.LayoutParams(
                        0, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            layoutParams.startToStart = v.getId();
            layoutParams.topToBottom = v.getId();
            layoutParams.endToEnd = v.getId();
            int globalSideMargin = MyApplication.getInstance()
                    .getResources()
                    .getDimensionPixelSize(
                            ViewIds.sideMargin);
            // Margins inset the card by v's padding plus the app side margin: a start padding of
            // 16 px with a 24 px side margin gives a start margin of 40 px.
            layoutParams.setMarginStart(v.getPaddingStart() + globalSideMargin);
            layoutParams.setMarginEnd(v.getPaddingEnd() + globalSideMargin);
            customBackground.setLayoutParams(layoutParams);

            // Any old view Animation is dropped before the property animation below.
            customBackground.clearAnimation();
            customBackground.setAnimation(null);
            if (customBackground.getVisibility() == View.VISIBLE &&
                    customBackground.getAlpha() == 1 &&
                    customBackground.getTranslationY() == -elevation) {
                customBackground.setAlpha(1f);
                customBackground.setTranslationY(-elevation);
            } else {
                // The card starts hidden behind v, one v height plus elevation up, then fades in
                // and slides down to -elevation over 200 ms. With v 120 px tall and an elevation
                // of 8, it moves from -128 to -8.
                customBackground.setTranslationY(-v.getHeight() - elevation);
                customBackground.animate()
                        .alpha(1)
                        .translationY(-elevation)
                        .setInterpolator(new DecelerateInterpolator())
                        .setDuration(200);
            }
            customBackground.setVisibility(View.VISIBLE);
        }
    }

    // -----------------------------------------------------------------------
    // SHOW
    // -----------------------------------------------------------------------
    synchronized public void showNotification(final NotificationRequest notificationRequest,
                                               final boolean addToPendingQueue) {
        Logger.debug("InternalNotificationManager", "showNotification");
        // Returns without queueing when the views are unbound, when the activity is missing or
        // inactive, or when an equal request is shown or queued.
        if (!initialized || bannerView == null ||
                MainActivity.getInstance() == null ||
                !MainActivity.getInstance().isActive() ||
                !isUnique(notificationRequest)) return;

        Logger.debug("InternalNotificationManager", "showNotification. notif is unique");
        // A request bound to a fragment other than the current one is neither shown nor queued.
        if (notificationRequest.boundFragmentTag == null ||
                notificationRequest.boundFragmentTag.equals(NavigationManager.getInstance().getCurrentTag())) {
            notificationPending = true;
            Logger.debug("InternalNotificationManager", "showNotification. boundToFragmentTag matches");
            // canInteract is false only when no banner is held (tag FALSE and notificationVisible
            // false), and then the request is shown now. Otherwise it may go to the queue below.
            if (!canInteract()) {
                // Marked visible at once, before any animation, so a second call before the next
                // reset takes the queue path and does not overwrite these views.
                notificationVisible = true;
                this.currentNotification = notificationRequest;

                Logger.debug("InternalNotificationManager", "showNotification. notif is not live");

                // Marketing content uses the detail layout in the bottom container and hides the
                // regular content. The regular views below are still filled in but stay GONE.
                if (notificationRequest.getMarketingContent() != null) {
                    detailContainer.setVisibility(View.VISIBLE);
                    bottomContainer.setVisibility(View.VISIBLE);
                    contentContainer.setVisibility(View.GONE);
                    detailClickArea.setVisibility(View.VISIBLE);
                    AnalyticsService.getInstance().onMarketingMessageShown(notificationRequest.getMarketingContent());
                    // A tap is reported to analytics only while the banner is still live, and it
                    // dismisses either way.
                    detailClickArea.setOnClickListener(view -> {
                        if (canInteract() && notificationVisible) {
                            AnalyticsService.getInstance().onMarketingMessageTapped(notificationRequest.getMarketingContent());
                        }
                        dismissNotification(view);
                    });

                    detailTitle.setText(notificationRequest.title);
                    detailMessage.setText(notificationRequest.message);
                    detailButton.setText(notificationRequest.firstButtonText);

                    // A null or empty first button text means no button row. Otherwise the button
                    // runs the first action through NotificationClickListener.
                    if (notificationRequest.firstButtonText == null || notificationRequest.firstButtonText.isEmpty()) {
                        detailButtonContainer.setVisibility(View.GONE);
                        detailSpacer.setVisibility(View.GONE);
                        detailButton.setOnClickListener(null);
                    } else {
                        detailButtonContainer.setVisibility(View.VISIBLE);
                        detailSpacer.setVisibility(View.VISIBLE);
                        detailButton.setOnClickListener(new NotificationClickListener(this, notificationRequest));
                    }

                    // Only URLs starting with http load into the detail image, at full display
                    // width. Anything else hides the image and its animation view.
                    if (notificationRequest.imageUrl != null && notificationRequest.imageUrl.startsWith("http")) {
                        int displayWidth = ImageHelper.getInstance().getImageWidthForIdentifier(Identifiers.ImageWidthIdentifier.FULL_DISPLAY_WIDTH);
                        ImageHelper.getInstance().displayImageInImageView(notificationRequest.imageUrl, displayWidth, true, false, false, 0, detailImage, ColorResources.placeholderColor, null, detailAnimation, null, null);
                        detailImage.setVisibility(View.VISIBLE);
                        detailAnimation.setVisibility(View.VISIBLE);
                    } else {
                        detailImage.setVisibility(View.GONE);
                        detailAnimation.setVisibility(View.GONE);
                    }
                } else {
                    // Regular layout: the detail parts are hidden, and their image and button
                    // listener are cleared so an earlier marketing banner leaves nothing behind.
                    detailContainer.setVisibility(View.GONE);
                    bottomContainer.setVisibility(View.GONE);
                    contentContainer.setVisibility(View.VISIBLE);
                    detailClickArea.setVisibility(View.GONE);
                    detailButton.setOnClickListener(null);
                    detailImage.setImageDrawable(null);
                }

                // A blocking banner fills the window so that emptyContainer, prepared here at
                // alpha 0, can cover the screen behind it. animateBanner then fades it in.
                if (notificationRequest.blocking) {
                    bannerView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                    emptyContainer.setAlpha(0);
                    emptyContainer.setVisibility(View.VISIBLE);
                } else {
                    bannerView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    emptyContainer.setVisibility(View.GONE);
                }

                // Stops the previous countdown. countDownTimer is null afterwards, which the
                // countdown check below requires.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                firstButton.setEnabled(true);
                firstButton.setTextColor(currentTextColor);
                // The id is registered before the timer is scheduled, so the timer applies to this
                // showing.
                shownIds.add(notificationRequest.id);
                getInstance().scheduleAutoDismiss(notificationRequest.timeoutMillis, notificationRequest.id);
                contentContainer.clearAnimation();
                bottomContainer.clearAnimation();

                titleView.setText(
                        AppUtils.formatSpannableText(notificationRequest.title, titleView.getTextSize()));
                messageView.setOnLongClickListener(null);

                // buttonCount counts non-null button texts, from 0 to 3, and picks the layout in
                // the switch below. An empty but non-null text still counts.
                int buttonCount = 0;
                if (notificationRequest.firstButtonText != null) {
                    buttonCount++;
                    firstButton.setText(
                            AppUtils.formatSpannableText(notificationRequest.firstButtonText, firstButton.getTextSize()));
                    // A single first button is bold; a second button overrides this below.
                    firstButton.setTypeface(boldTypeface);
                    firstButton.setVisibility(View.VISIBLE);
                } else {
                    firstButton.setVisibility(View.GONE);
                }

                if (notificationRequest.secondButtonText != null) {
                    buttonCount++;
                    secondButton.setText(
                            AppUtils.formatSpannableText(notificationRequest.secondButtonText, secondButton.getTextSize()));
                    // With two buttons, the second is bold and the first regular; swapStyles
                    // reverses that.
                    secondButton.setTypeface(notificationRequest.swapStyles ? regularTypeface : boldTypeface);
                    secondButton.setVisibility(View.VISIBLE);
                    firstDivider.setVisibility(View.VISIBLE);
                    firstButton.setTypeface(notificationRequest.swapStyles ? boldTypeface : regularTypeface);
                } else {
                    secondButton.setVisibility(View.GONE);
                    firstDivider.setVisibility(View.GONE);
                }

                if (notificationRequest.thirdButtonText != null) {
                    buttonCount++;
                    thirdButton.setText(
                            AppUtils.formatSpannableText(notificationRequest.thirdButtonText, thirdButton.getTextSize()));
                    // A third button takes the bold face (regular with swapStyles) and the second
                    // turns regular. Three unswapped buttons read regular, regular, bold; swapped,
                    // they read bold, regular, regular.
                    thirdButton.setTypeface(notificationRequest.swapStyles ? regularTypeface : boldTypeface);
                    thirdButton.setVisibility(View.VISIBLE);
                    thirdDivider.setVisibility(View.VISIBLE);
                    secondButton.setTypeface(regularTypeface);
                } else {
                    thirdButton.setVisibility(View.GONE);
                    thirdDivider.setVisibility(View.GONE);
                }

                // Picks backgrounds, dividers and constraints for the button row. One or three
                // buttons stack at full width; two sit side by side unless the labels are too
                // long.
                switch (buttonCount) {
                    case 0:
                        secondDivider.setVisibility(View.GONE);
                        break;
                    case 1:
                        // The second button's constraints are set to the stacked form too, which
                        // undoes a side-by-side layout that an earlier banner left on these shared
                        // views.
                        firstButton.setBackgroundResource(DrawableIds.buttonBackgroundBottom);
                        firstDivider.setVisibility(View.GONE);
                        ((ConstraintLayout.LayoutParams) firstButton.getLayoutParams()).endToEnd =
                                ConstraintLayout.LayoutParams.PARENT_ID;
                        ((ConstraintLayout.LayoutParams) secondButton.getLayoutParams()).startToStart =
                                ConstraintLayout.LayoutParams.PARENT_ID;
                        ((ConstraintLayout.LayoutParams) secondButton.getLayoutParams()).topToBottom = firstButton.getId();
                        secondDivider.setVisibility(View.GONE);
                        break;
                    case 2:
                        // Labels stack when one reaches 18 chars at font scale 1 or less, 15 chars
                        // past the 1.3 check, or 13 chars past the 1.4 check. Labels of 6 and 14
                        // chars stay side by side at scale 1.0 but stack at 1.5, since 14 is at
                        // least 13. A scale above 1 that fails the 1.3 check matches no rule, so
                        // the row stays side by side.
                        int maxChars = 18;
                        int firstTextLen = firstButton.getText().length();
                        int secondTextLen = secondButton.getText().length();
                        boolean needsVerticalLayout = false;
                        float fontScale = firstButton.getResources().getConfiguration().fontScale;

                        if ((fontScale <= 1 && (firstTextLen >= maxChars || secondTextLen >= maxChars)) ||
                                (fontScale >= 1.3 && (firstTextLen >= maxChars - 3 || secondTextLen >= maxChars - 3)) ||
                                (fontScale >= 1.4 && (firstTextLen >= maxChars - 5 || secondTextLen >= maxChars - 5))) {
                            needsVerticalLayout = true;
                        }

                        if (needsVerticalLayout) {
                            firstButton.setBackgroundResource(DrawableIds.buttonBackgroundMiddle);
                            secondButton.setBackgroundResource(DrawableIds.buttonBackgroundBottom);
                            firstDivider.setVisibility(View.VISIBLE);
                            ((ConstraintLayout.LayoutParams) firstButton.getLayoutParams()).endToEnd =
                                    ConstraintLayout.LayoutParams.PARENT_ID;
                            ((ConstraintLayout.LayoutParams) secondButton.getLayoutParams()).startToStart =
                                    ConstraintLayout.LayoutParams.PARENT_ID;
                            ((ConstraintLayout.LayoutParams) secondButton.getLayoutParams()).topToBottom = firstButton.getId();
                            secondDivider.setVisibility(View.GONE);
                        } else {
                            // Side by side: each button reaches the buttonCenter guide, the second
                            // sits under the progress bar beside the first, and secondDivider
                            // separates them.
                            firstButton.setBackgroundResource(DrawableIds.buttonBackgroundLeft);
                            secondButton.setBackgroundResource(DrawableIds.buttonBackgroundRight);
                            firstDivider.setVisibility(View.GONE);
                            ((ConstraintLayout.LayoutParams) firstButton.getLayoutParams()).endToEnd =
                                    ResourceIds.buttonCenter;
                            ((ConstraintLayout.LayoutParams) secondButton.getLayoutParams()).startToStart =
                                    ResourceIds.buttonCenter;
                            ((ConstraintLayout.LayoutParams) secondButton.getLayoutParams()).topToBottom = progressBar.getId();
                            secondDivider.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 3:
                        firstButton.setBackgroundResource(DrawableIds.buttonBackgroundMiddle);
                        secondButton.setBackgroundResource(DrawableIds.buttonBackgroundMiddle);
                        thirdButton.setBackgroundResource(DrawableIds.buttonBackgroundBottom);
                        firstDivider.setVisibility(View.VISIBLE);
                        ((ConstraintLayout.LayoutParams) firstButton.getLayoutParams()).endToEnd =
                                ConstraintLayout.LayoutParams.PARENT_ID;
                        ((ConstraintLayout.LayoutParams) secondButton.getLayoutParams()).startToStart =
                                ConstraintLayout.LayoutParams.PARENT_ID;
                        ((ConstraintLayout.LayoutParams) secondButton.getLayoutParams()).topToBottom = firstButton.getId();
                        secondDivider.setVisibility(View.GONE);
                        break;
                }

                // The first button stays disabled and greyed until the countdown ends. Every
                // second a tick rewrites its label with the seconds left.
                if (notificationRequest.countdownMillis > 0 && countDownTimer == null) {
                    firstButton.setEnabled(false);
                    firstButton.setTextColor(ContextCompat.getColor(MyApplication.getInstance(), ColorStringIds.disabledButtonText));
                    countDownTimer = new CountDownTimer(notificationRequest.countdownMillis, 1000) {
                        public void onTick(long millisUntilFinished) {
                            // Rounded to whole seconds, so 4600 ms gives 5. The plural form is
                            // chosen for the number shown.
                            int seconds = Math.round((float) millisUntilFinished / 1000);
                            Logger.info("InternalNotificationManager", "notificationDebug:    InternalNotificationManager - showNotification() - firstButtonCountDownTimer - onTick(" + millisUntilFinished + ") - seconds = " + seconds);
                            firstButton.setText(
                                    MyApplication.getInstance().getResources().getQuantityString(ColorIds.countdownSeconds, seconds, seconds));
                        }

                        public void onFinish() {
                            Logger.info("InternalNotificationManager", "notificationDebug:    InternalNotificationManager - showNotification() - firstButtonCountDownTimer - onFinish()");
                            // At the end, the label shows the quantity form for 1, and the button
                            // is enabled again with the default colour.
                            firstButton.setText(MyApplication.getInstance().getResources().getQuantityString(ColorIds.countdownSeconds, 1));
                            firstButton.setEnabled(true);
                            firstButton.setTextColor(currentTextColor);
                        }
                    }.start();
                }

                // Clears the old image first so a previous banner's picture does not show while
                // the new one loads.
                imageView.setImageDrawable(null);
                if (notificationRequest.imageUrl != null) {
                    imageView.setImageTintList(null);
                    imageView.setVisibility(View.VISIBLE);
                    final int imageWidth = ImageHelper.getInstance()
                            .getImageWidthForIdentifier(Identifiers.ImageWidthIdentifier.EIGHTH_DISPLAY_WIDTH);
                    Logger.info("InternalNotificationManager", "imageCacheDebug:    InternalNotificationManager - showNotification() - minImgWidth = " + imageWidth + " URL: " + notificationRequest.imageUrl);

                    ImageLoadListener fixedImageLoadListener = new ImageLoadListener() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            // A bitmap that arrives after another request has taken the banner is
                            // ignored.
                            if (currentNotification != notificationRequest) {
                                return;
                            }
                            // A bitmap from memory shows at once; one from disk or network fades
                            // in from alpha 0 over 200 ms.
                            imageView.setAlpha(from == Picasso.LoadedFrom.MEMORY ? 1f : 0f);
                            Resources res = MyApplication.getInstance().getResources();
                            BitmapDrawable d = new BitmapDrawable(res, bitmap);
                            imageView.setImageDrawable(d);
                            if (from != Picasso.LoadedFrom.MEMORY) {
                                imageView.animate().alpha(1f).setDuration(200).setInterpolator(new DecelerateInterpolator());
                            }
                        }

                        @Override
                        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                        }
                    };

                    // URLs containing URL_MARKER go through loadUrl and others through
                    // loadUrlWithCallback, both at the EIGHTH_DISPLAY_WIDTH width.
                    if (notificationRequest.imageUrl.contains(ImageUrls.URL_MARKER)) {
                        ImageHelper.getInstance().loadUrl(notificationRequest.imageUrl, imageWidth, true,
                                fixedImageLoadListener);
                    } else {
                        ImageHelper.getInstance().loadUrlWithCallback(notificationRequest.imageUrl, imageWidth, true,
                                fixedImageLoadListener);
                    }
                } else if (notificationRequest.fallbackData != null) {
                    imageView.setVisibility(View.GONE);
                } else {
                    imageView.setVisibility(View.GONE);
                }

                // The message is formatted now but set in a posted runnable, so it appears on a
                // later pass of the main thread.
                final Spannable finalText = AppUtils.formatSpannableText(
                        notificationRequest.message, messageView.getTextSize());
                imageView.post(() -> messageView.setText(finalText));

                // Hearts rain over the activity only while it is still active.
                if (notificationRequest.showHearts &&
                        MainActivity.getInstance() != null &&
                        MainActivity.getInstance().isActive()) {
                    Logger.info("InternalNotificationManager", "MatchDebug     Notification_Match_Received - calling makeItRainHearts");
                    ParticleEffects.getInstance().makeItRainHearts(MainActivity.getInstance());
                }

                // With a tap action, touches on the message are fed to swipeContainer and
                // consumed, so a tap on the text counts as a tap on the banner.
                if (notificationRequest.tapAction != null) {
                    messageView.setOnTouchListener((view, event) -> {
                        swipeContainer.onTouchEvent(event);
                        return true;
                    });
                    // A tap waits 180 ms on secondButtonHandler, which the second button shares,
                    // then dismisses and runs the tap action. Exceptions from either are caught
                    // and dropped.
                    swipeContainer.setOnClickListener(view -> {
                        (HandlerManager.getInstance().secondButtonHandler = HandlerManager.getInstance().resetHandler(HandlerManager.getInstance().secondButtonHandler)).postDelayed(() -> {
                            try {
                                dismissNotification(view);
                                if (notificationRequest.tapAction != null) {
                                    notificationRequest.tapAction.run();
                                }
                            } catch (Exception e) {
                            }
                        }, 180);
                    });
                }

                // Timed banners: the bar's max is the display width in px, it starts at 90 % of
                // that, and it drains to 0 over the timeout; at 1080 px it runs from 972 down to
                // 0. The close button appears, and that also lets a swipe up dismiss.
                if (notificationRequest.timeoutMillis > 0) {
                    progressBar.setMax(MyApplication.getInstance().getResources().getDisplayMetrics().widthPixels);
                    progressBar.setProgress((int) (MyApplication.getInstance().getResources().getDisplayMetrics().widthPixels * 0.9f));
                    if (progressAnimator != null) {
                        progressAnimator.cancel();
                    }
                    progressAnimator = ObjectAnimator.ofInt(progressBar, "progress", 0)
                            .setDuration(notificationRequest.timeoutMillis);
                    progressAnimator.start();
                    closeButton.setVisibility(View.VISIBLE);
                    closeButton.setOnClickListener(this::dismissNotification);
                } else {
                    // Untimed banners get an empty bar and no close button.
                    progressBar.setMax(0);
                    progressBar.setProgress(0);
                    closeButton.setVisibility(View.GONE);
                }

                // A request whose accent colour equals the app's accent colour gets the accent
                // foreground, accent text and the progress divider. Any other colour gets the
                // defaults.
                if (ContextCompat.getColor(MyApplication.getInstance(), ColorStringIds.accent) == notificationRequest.accentColor) {
                    contentContainer.setForeground(ContextCompat.getDrawable(bannerView.getContext(), DrawableIds.accentForeground));
                    int accentTextColor = ContextCompat.getColor(MyApplication.getInstance(), ColorStringIds.accentText);
                    titleView.setTextColor(accentTextColor);
                    messageView.setTextColor(accentTextColor);
                    progressDivider.setVisibility(View.VISIBLE);
                } else {
                    contentContainer.setForeground(null);
                    titleView.setTextColor(currentTextColor);
                    messageView.setTextColor(currentTextColor);
                    progressDivider.setVisibility(View.GONE);
                }

                // A blocking banner that is not dismissible consumes every touch on the banner
                // view, which then fills the window. Otherwise touches pass on.
                bannerView.setOnTouchListener((view, motionEvent) -> {
                    if (isBlocking() && !isDismissible()) {
                        Logger.info("InternalNotificationManager", "notificationDismissDebug:     - showNotification() - onTouch() - isBlocking and not dismissible");
                        return true;
                    } else {
                        Logger.info("InternalNotificationManager", "notificationDismissDebug:     - showNotification() - onTouch() - isBlocking but should Be dismissible");
                    }
                    return false;
                });
                // Tapping the full-window layer dismisses only dismissible requests.
                emptyContainer.setOnClickListener(view -> {
                    if (isDismissible()) {
                        Logger.info("InternalNotificationManager", "notificationDismissDebug:     - showNotification() - onClick() - isBlocking but shouldBeDismissable");
                        dismissNotification(view);
                    }
                });

                // fadeIn is the blocking flag, so only blocking banners fade in emptyContainer.
                animateBanner(true, notificationRequest.blocking);

                if (firstButton.getVisibility() == View.VISIBLE) {
                    // On a server_error banner that has a countdown, a tap retries through
                    // DataService when a retry is allowed and none is running: the button is
                    // disabled and the countdown restarts while the banner stays up. Any other tap
                    // dismisses after 180 ms and then runs the first action, dropping any
                    // exception.
                    firstButton.setOnClickListener(view -> {
                        if (notificationRequest.tag != null &&
                                notificationRequest.tag.equals("server_error") &&
                                countDownTimer != null &&
                                DataService.getInstance().canRetry() &&
                                !DataService.getInstance().isRetrying()) {

                            DataService.getInstance().retry(false, false);
                            firstButton.setEnabled(false);
                            firstButton.setTextColor(MyApplication.getInstance().getColor(ColorStringIds.disabledButtonText));
                            countDownTimer.start();
                        } else {
                            (HandlerManager.getInstance().firstButtonHandler = HandlerManager.getInstance().resetHandler(HandlerManager.getInstance().firstButtonHandler)).postDelayed(() -> {
                                try {
                                    dismissNotification(view);
                                    if (notificationRequest.firstAction != null) {
                                        notificationRequest.firstAction.run();
                                    }
                                } catch (Exception e) {
                                }
                            }, 180);
                        }
                    });
                }

                if (secondButton.getVisibility() == View.VISIBLE) {
                    // The second and third buttons each wait 180 ms on their own handler, then
                    // dismiss and run their action. Exceptions are caught and dropped.
                    secondButton.setOnClickListener(view -> {
                        (HandlerManager.getInstance().secondButtonHandler = HandlerManager.getInstance().resetHandler(HandlerManager.getInstance().secondButtonHandler)).postDelayed(() -> {
                            try {
                                dismissNotification(view);
                                if (notificationRequest.secondAction != null) {
                                    notificationRequest.secondAction.run();
                                }
                            } catch (Exception e) {
                            }
                        }, 180);
                    });
                }

                if (thirdButton.getVisibility() == View.VISIBLE) {
                    thirdButton.setOnClickListener(view -> {
                        (HandlerManager.getInstance().thirdButtonHandler = HandlerManager.getInstance().resetHandler(HandlerManager.getInstance().thirdButtonHandler)).postDelayed(() -> {
                            try {
                                dismissNotification(view);
                                if (notificationRequest.thirdAction != null) {
                                    notificationRequest.thirdAction.run();
                                }
                            } catch (Exception e) {
                            }
                        }, 180);
                    });
                }

            } else if (pendingQueue != null && addToPendingQueue) {
                Logger.debug("InternalNotificationManager", "showNotification. notif is live");
                // A blocking request without marketing content goes ahead of other requests;
                // anything else is appended to the end.
                if (notificationRequest.blocking &&
                        notificationRequest.getMarketingContent() == null) {
                    // With no current request, or a blocking one on screen, the method returns
                    // without queueing when the current request is tagged server_error. Otherwise
                    // the request goes before the first queued non-blocking request, so [B1, N1]
                    // becomes [B1, B2, N1], or to the end when every queued request is blocking.
                    if (currentNotification == null || currentNotification.blocking) {
                        if (currentNotification != null && currentNotification.tag != null &&
                                currentNotification.tag.equals("server_error")) {
                            return;
                        }
                        // Blocking notifications go ahead of the first non-blocking one in the queue.
                        for (int i = 0; i < pendingQueue.size(); i++) {
                            if (!pendingQueue.get(i).blocking) {
                                pendingQueue.add(i, notificationRequest);
                                return;
                            }
                        }
                        pendingQueue.add(notificationRequest);
                        return;
                    }
                    // A non-blocking banner still on screen is queued again behind the new
                    // request, as [new, current, ...], and dismissed; resetState then shows the
                    // new request first and the old one after it. If its id is gone, a dismissal
                    // has already happened, so only the new request is put first.
                    if (shownIds.contains(currentNotification.id)) {
                        pendingQueue.add(0, currentNotification);
                        pendingQueue.add(0, notificationRequest);
                        dismissNotification(null);
                    } else {
                        pendingQueue.add(0, notificationRequest);
                    }
                } else {
                    pendingQueue.add(notificationRequest);
                }
            }
        }
    }
}

/*
 * Shows a full-screen page for one promo tile event, with a header image, text fields and a grid
 * of redeemable items. The event comes from the fragment arguments in onCreate, or else from the
 * first cached visible event. onCreateView binds views only for events with a fullscreen page and
 * one specific event name, and leaves the view fields null for any other event. A one-shot layout
 * listener records the header size that startHeaderAnimation animates from. While resumed, a local
 * broadcast receiver refreshes single grid rows, and each item tap is checked for redemption state
 * and date window before a redeem request goes to DataService.
 */
package app.main;

import R.PromoTileAdapter;
import app.notifications.NotificationFactory;
import app.util.AppUtils;
import app.util.Logger;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.Transition;

import com.example.myapp.Analytics.AnalyticsService;
import com.example.myapp.DataServices.DataCachingManager;
import com.example.myapp.DataServices.DataModel.PromoTileEvent;
import com.example.myapp.DataServices.DataModel.PromoTileItem;
import com.example.myapp.DataServices.DataService;
import com.example.myapp.NavigationManager;
import com.example.myapp.MainActivity;
import com.example.myapp.MyApplication;
import com.example.myapp.ViewIds;
import com.example.myapp.UserInterface.Shared.MyGridLayoutManager;
import com.example.myapp.UserInterface.Shared.BaseFragment;
import com.example.myapp.ResourceIds;
import com.example.myapp.LayoutIds2;
import com.example.myapp.StyleResourceIds;
import com.example.myapp.constants.Identifiers;
import com.google.android.material.imageview.ShapeableImageView;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class PromoTileFullscreenFragment extends BaseFragment implements View.OnClickListener, PromoTileItemClickListener {

    /**
     * Built in onCreateView only when the grid view exists, so the receiver and onResume check it
     * for null before use.
     */
    private PromoTileAdapter adapter;
    private FrameLayout headerImageWrapper;
    private ShapeableImageView headerImageView;
    private NestedScrollView scrollView;
    private RecyclerView itemsRecyclerView;
    private ImageButton backButton;
    private TextView titleTextView;
    private TextView dateTextView;
    private TextView expiryTextView;
    private TextView descriptionTextView;
    private PromoTileEvent promoTileEvent;
    private Transition sharedElementTransition;
    /**
     * Header measurements in pixels, together with the two fields below; all three stay 0 until
     * the layout listener in onViewCreated fills them once.
     */
    private int headerWidth;
    private int headerHeight;
    private int desiredImageHeight;
    private boolean animationEnabled = true;

    protected View rootView = null;

    /**
     * Paired with unregisterReceivers: called from onResume, and the back button listener is
     * attached here too, so taps on it are handled only while resumed.
     */
    private void registerReceivers() {
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(promoTileChangedReceiver, new IntentFilter("NOTIF_CACHED_PROMO_TILE_ITEM_CHANGED"));
        if (backButton != null) {
            backButton.setOnClickListener(this);
        }
    }

    private void unregisterReceivers() {
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(promoTileChangedReceiver);
        if (backButton != null) {
            backButton.setOnClickListener(null);
        }
    }

    /**
     * Grows the header wrapper from its measured height to desiredImageHeight while zooming the
     * image slightly. It does nothing while desiredImageHeight is 0, that is, before the layout
     * listener has run or when the header measured zero width.
     */
    public void startHeaderAnimation() {
        Logger.debug("PromoTileFullscreenFragment", "promoTileAnimDebug:    onCreateView() - _headerImageWrapperFl-MeasuredWidth = " + headerWidth + " | _headerImageWrapperFl-MeasuredHeight = " + headerHeight + " | desiredImageIvHeight = " + desiredImageHeight);
        if (desiredImageHeight > 0) {
            // Evaluates to 300 ms and is shared by both animations, so the height change and the
            // zoom finish together.
            final long duration = Math.max(20, 300);
            final ValueAnimator animator = ValueAnimator.ofFloat(headerHeight, desiredImageHeight);
            animator.addUpdateListener(updatedAnimator -> {
                // Setting the layout height and requesting layout on every frame makes the wrapper
                // resize; with headerHeight 300 and desiredImageHeight 410 the height steps from
                // 300 to 410 px.
                headerImageWrapper.getLayoutParams().height = Math.round(((Float) updatedAnimator.getAnimatedValue()).floatValue());
                headerImageWrapper.requestLayout();
            });
            animator.setDuration(duration);
            animator.setStartDelay(100L);
            animator.start();
            // Scales to 105% about the top centre (pivot x is half the measured width, y is 0), so
            // the image grows downwards and outwards; fillAfter holds the 105% scale once it ends,
            // and the 100 ms offset matches the animator's start delay.
            Animation scaleAnimation = new ScaleAnimation(1.0F, 1.05F, 1.0F, 1.05F, headerWidth / 2.0F, 0.0F);
            scaleAnimation.setFillAfter(true);
            scaleAnimation.setDuration(duration);
            scaleAnimation.setStartOffset(100L);
            headerImageView.startAnimation(scaleAnimation);
        }
    }

    /**
     * Ignores the tap when no event is loaded or the position is out of range. A redeemed item or
     * one past its end date gets an unavailable dialog, and one before its start date gets a
     * not-active dialog. Otherwise the redemption is tracked and sent to DataService with the
     * voucher code, event name, position and item.
     */
    @Override
    public void onPromoTileItemClicked(int position) {
        Logger.debug("PromoTileFullscreenFragment", "promoTileDebug:    PromoTileItemsListAdapter - onPromoTileItemClicked() - position = " + position);
        // 0 means no error; any other value is a string resource shown in the dialog below.
        int errorResId = 0;
        if (promoTileEvent != null && promoTileEvent.getPromoTileItems().length > 0 && promoTileEvent.getPromoTileItems().length > position) {
            PromoTileItem item = promoTileEvent.getPromoTileItems()[position];
            Logger.debug("PromoTileFullscreenFragment", "promoTileDebug:    PromoTileItemsListAdapter - onPromoTileItemClicked() - position = " + position + " - startDate: " + item.getStartDateString() + " - endDate: " + item.getEndDateString() + " - now: " + Calendar.getInstance().getTime());
            if (item.isRedeemed()) {
                Logger.debug("PromoTileFullscreenFragment", "promoTileDebug:    PromoTileItemsListAdapter - onPromoTileItemClicked() - position = " + position + " - already redeemed");
                errorResId = StyleResourceIds.promoUnavailable;
            } else if ((!promoTileEvent.getTimestampsReferToDeviceTimezone() || !Calendar.getInstance().getTime().after(AppUtils.parseIsoDateTime(item.getEndDateString()))) && (promoTileEvent.getTimestampsReferToDeviceTimezone() || !Calendar.getInstance().getTime().after(AppUtils.parseUtcDateTime(item.getEndDateString())))) {
                // Same pattern for the start date, passing when now is not before the start, so
                // the window is inclusive at both ends.
                if ((!promoTileEvent.getTimestampsReferToDeviceTimezone() || !Calendar.getInstance().getTime().before(AppUtils.parseIsoDateTime(item.getStartDateString()))) && (promoTileEvent.getTimestampsReferToDeviceTimezone() || !Calendar.getInstance().getTime().before(AppUtils.parseUtcDateTime(item.getStartDateString())))) {
                    AnalyticsService.getInstance().trackEventById("EVENT_ID_TILE_PROMO_REDEEMED");
                    DataService.getInstance().redeemPromoTileItem(item.getVoucherCode(), promoTileEvent.getEventName(), position, item);
                } else {
                    Logger.debug("PromoTileFullscreenFragment", "promoTileDebug:    PromoTileItemsListAdapter - onPromoTileItemClicked() - position = " + position + " - not active yet");
                    errorResId = StyleResourceIds.promoNotActive;
                }
            } else {
                Logger.debug("PromoTileFullscreenFragment", "promoTileDebug:    PromoTileItemsListAdapter - onPromoTileItemClicked() - position = " + position + " - expired");
                errorResId = StyleResourceIds.promoUnavailable;
            }
            if (errorResId != 0) {
                // The dialog is built for every error but is shown only while MainActivity reports
                // itself active.
                Dialog infoDialog = NotificationFactory.createInfoDialog(null, getString(errorResId), 0, false);
                if (MainActivity.getInstance().isActive()) {
                    infoDialog.show();
                }
            }
        }
    }

    /**
     * Only the back button navigates, but every click routed here gives haptic feedback. With the
     * keyboard up, it is hidden first, and back is pressed after 150 ms on low-memory devices or
     * 400 ms otherwise, only if MainActivity is still active by then.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceIds.promoTileBackButton) {
            if (BaseFragment.keyboardVisible) {
                NavigationManager.getInstance().hideKeyboard();
                final long delay = MyApplication.getInstance().hasLowMemory() ? 150L : 400L;
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    if (MainActivity.getInstance().isActive()) {
                        MainActivity.getInstance().onBackPressed();
                    }
                }, delay);
            } else {
                MainActivity.getInstance().onBackPressed();
            }
        }
        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
    }

    /**
     * Resolves the event before any view is built: the param1 argument is used only when it holds
     * a PromoTileEvent. Otherwise the first cached visible event is taken, so that list must not
     * be empty when no argument is passed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retrieve the passed PromoTileEvent
        Bundle args = getArguments();
        if (args != null && args.containsKey(Identifiers.ParameterKeysIdentifiers.param1.name()) && args.getSerializable(Identifiers.ParameterKeysIdentifiers.param1.name()) instanceof PromoTileEvent) {
            promoTileEvent = (PromoTileEvent) args.getSerializable(Identifiers.ParameterKeysIdentifiers.param1.name());
        }

        // Otherwise fall back to the first cached one
        if (promoTileEvent == null) {
            promoTileEvent = (PromoTileEvent) DataCachingManager.getInstance().getCurrentlyVisiblePromoTileEvents().get(0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The enter transition waits until startPostponedEnterTransition is called or at most 300
        // ms on low-memory devices, 100 ms otherwise.
        postponeEnterTransition(MyApplication.getInstance().hasLowMemory() ? 300 : 100, TimeUnit.MILLISECONDS);
        Logger.debug("PromoTileFullscreenFragment", "promoTileDebug:    onCreateView");

        // Kept only to log whether a shared element enter transition was set.
        sharedElementTransition = (Transition) getSharedElementEnterTransition();
        if (sharedElementTransition != null) {
            Logger.debug("PromoTileFullscreenFragment", "promoTileDebug:    onCreateView() - transition != null");
        } else {
            Logger.debug("PromoTileFullscreenFragment", "promoTileDebug:    onCreateView() - transition == null");
        }

        rootView = inflater.inflate(LayoutIds2.promoTileFullscreen, container, false);

        // For any other event the inflated layout is returned with every view field still null,
        // which onViewCreated, onResume and onStop check for.
        if (promoTileEvent != null && promoTileEvent.getHasFullscreenPage() && promoTileEvent.getEventName().equals("xmas_calendar_2022")) {
            headerImageWrapper = rootView.findViewById(ResourceIds.promoTileHeaderImageWrapper);
            headerImageView = rootView.findViewById(ResourceIds.promoTileHeaderImage);
            titleTextView = rootView.findViewById(ResourceIds.promoTileTitle);
            dateTextView = rootView.findViewById(ResourceIds.promoTileDate);
            expiryTextView = rootView.findViewById(ResourceIds.promoTileExpiry);
            descriptionTextView = rootView.findViewById(ResourceIds.promoTileDescription);
            backButton = rootView.findViewById(ResourceIds.promoTileBackButton);
            scrollView = rootView.findViewById(ResourceIds.promoTileScrollView);
            // The scroll bar stays hidden while the page enters; onResume turns it back on after a
            // delay.
            scrollView.setVerticalScrollBarEnabled(false);
            itemsRecyclerView = rootView.findViewById(ResourceIds.promoTileItemsList);

            Logger.debug("PromoTileFullscreenFragment", "promoTileDebug:    PromoTileFullscreenFragment - onCreateView() - initializing layoutManager with _contentColumns = " + promoTileEvent.getColumns());
            if (itemsRecyclerView != null && promoTileEvent != null) {
                // The decoration and the grid layout manager take the same column count, so the
                // offsets line up with the spans.
                itemsRecyclerView.addItemDecoration(new GridSpacingItemDecoration(promoTileEvent.getColumns(), getResources().getDimensionPixelSize(ViewIds.gridSpacing), false));
                MyGridLayoutManager layoutManager = new MyGridLayoutManager(getActivity(), promoTileEvent.getColumns(), 1, false);
                itemsRecyclerView.setLayoutManager(layoutManager);
                // Positions the adapter reports through this listener are used as indices into
                // promoTileEvent's items in onPromoTileItemClicked.
                adapter = new PromoTileAdapter(getContext(), promoTileEvent.getTimestampsReferToDeviceTimezone(), promoTileEvent.getPromoTileItems(), this);
                // An empty item list hides the grid instead of attaching an empty adapter.
                if (adapter.getItemCount() > 0) {
                    itemsRecyclerView.setAdapter(adapter);
                    itemsRecyclerView.setVisibility(View.VISIBLE);
                } else {
                    itemsRecyclerView.setVisibility(View.GONE);
                }
            }

            if (AppUtils.needsLegacyWorkAround()) {
                scrollView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                if (itemsRecyclerView != null) {
                    itemsRecyclerView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                }
            }
        }
        return rootView;
    }

    /**
     * Stops listening for item changes and detaches the back button listener; onResume restores
     * both.
     */
    @Override
    public void onPause() {
        Logger.debug("PromoTileFullscreenFragment", "promoTileDebug:    PromoTileFullscreenFragment - onPause()");
        unregisterReceivers();
        super.onPause();
    }

    /**
     * Skips all setup when the activity is finishing or this fragment is detached or being
     * removed. Otherwise it re-registers the listeners and redraws every row, since change
     * broadcasts sent while paused were not received.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() == null || getActivity().isFinishing() || isDetached() || isRemoving()) {
            return;
        }
        Logger.debug("PromoTileFullscreenFragment", "promoTileDebug:    PromoTileFullscreenFragment - onResume()");
        registerReceivers();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (scrollView != null) {
            // 600 ms after resume, the scroll bar hidden in onCreateView and onStop is re-enabled
            // and the content is scrolled by one pixel.
            scrollView.postDelayed(() -> {
                scrollView.setVerticalScrollBarEnabled(true);
                scrollView.scrollBy(0, 1);
            }, 600L);
        }
    }

    /**
     * Hides the scroll bar and scrolls back to the top before stopping, so the page reopens at its
     * top.
     */
    @Override
    public void onStop() {
        if (scrollView != null) {
            scrollView.setVerticalScrollBarEnabled(false);
            scrollView.smoothScrollTo(0, 0);
        }
        super.onStop();
    }

    /**
     * Returns at once when onCreateView bound no header. Otherwise it captures the header's
     * measured size on the first global layout, and the listener removes itself so later layouts,
     * including those from the height animation, do not overwrite the start values.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (headerImageWrapper == null) {
            return;
        }
        headerImageWrapper.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                headerWidth = headerImageWrapper.getMeasuredWidth();
                headerHeight = headerImageWrapper.getMeasuredHeight();
                // Width times 0.8913044, rounded: a 460 px wide header gives 410 px.
                desiredImageHeight = Math.round(headerWidth * 0.8913044F);
                headerImageWrapper.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Registered only between onResume and onPause, and redraws just the row named in the
     * broadcast.
     */
    private final BroadcastReceiver promoTileChangedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A row is redrawn only when the extra is present, non-negative and below both the
            // adapter's count and the event's item count; a missing adapter or any other value
            // leaves the grid unchanged.
            if (intent.hasExtra("PROMO_TILE_CHANGED_ITEMS_POSITION")) {
                int positionChanged = intent.getIntExtra("PROMO_TILE_CHANGED_ITEMS_POSITION", -1);
                if (positionChanged >= 0 && adapter != null && adapter.getItemCount() > positionChanged && promoTileEvent.getPromoTileItems().length > positionChanged) {
                    adapter.notifyItemChanged(positionChanged);
                }
            }
        }
    };

    /**
     * Each column's left and right insets are fractions of spacing chosen so that adjacent insets
     * add up to one spacing and every item gets the same total horizontal inset.
     */
    public static class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private final int spanCount;
        private final int spacing;
        private final boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            // Deriving the column from position modulo spanCount holds only when every item
            // occupies a single span.
            int column = position % spanCount;
            if (includeEdge) {
                // With outer edges, spanCount 3 and spacing 30 give left/right insets of 30/10,
                // 20/20 and 10/30, so outer edges get a full spacing and inner gaps are 10+20=30;
                // the first row also gets top spacing and every row gets bottom spacing.
                outRect.left = spacing - ((column * spacing) / spanCount);
                outRect.right = ((column + 1) * spacing) / spanCount;
                if (position < spanCount) {
                    outRect.top = spacing;
                }
                outRect.bottom = spacing;
                return;
            }
            // Without outer edges, as this fragment uses it, spanCount 3 and spacing 30 give 0/20,
            // 10/10 and 20/0, so outer edges get nothing, inner gaps are 30, and only rows after
            // the first get top spacing.
            outRect.left = (column * spacing) / spanCount;
            outRect.right = spacing - (((column + 1) * spacing) / spanCount);
            if (position >= spanCount) {
                outRect.top = spacing;
            }
        }
    }

}

/*
 * Builds and runs the app's main screen. onCreateView inflates the layout and keeps its views,
 * then onResume re-registers local broadcast receivers and fills each section from
 * DataCachingManager: eyecatchers, visitors, neighbourhood grid, radar preview, promo tiles,
 * avatar, bonus banner and product cards. Whenever a cached list is missing or due for refresh, it
 * asks DataService to fetch. The receivers feed fetch results back into the same update methods,
 * so a section can render twice: first empty, then with data. bindProductCards picks three store
 * products and binds each through bindProductCard, and scheduleBannerRefresh then decides after a
 * delay whether the offer banner and its buy preview show, which expandBuyPreview animates with
 * HeightAnimation.
 */
package app.main;

import app.util.AppUtils;
import app.util.ImageHelper;
import app.util.Logger;

import R.UsersListAdapter;
import R.ConversationsListAdapter;
import R.PlaceholderAdapter;

import app.notifications.NotificationManager2;
import app.notifications.NotificationFactory;

import app.slotmachine.SlotMachineFragment;

import app.ui.list.ActionListener;
import app.ui.list.UserListItemDecoration;

import conversations.ConversationsListItemDecoration;

import billing.PriceInfo;

import app.payment.PayManager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.airbnb.lottie.LottieAnimationView;
import com.example.myapp.Analytics.AnalyticsService;
import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.DataModel.CatlopPaymentProcess;
import com.example.myapp.DataServices.DataModel.CatlopProduct;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.GenderIdentifier;
import com.example.myapp.DataServices.DataModel.PromoTileEvent;
import com.example.myapp.DataServices.DataModel.UserProfile;
import com.example.myapp.DataServices.DataServiceGlobals;
import com.example.myapp.DataServices.DataTransferObjects.SettingsUpdateRequestDto;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataCachingManager;
import com.example.myapp.DataServices.DataService;
import com.example.myapp.DataServices.SharedPreferencesManager;
import com.example.myapp.AnonymousRegistrationManager;
import com.example.myapp.HandlerManager;
import com.example.myapp.NavigationManager;
import com.example.myapp.MainActivity;
import com.example.myapp.MyApplication;
import com.example.myapp.ColorStringIds;
import com.example.myapp.ViewIds;
import com.example.myapp.Shared.CustomBackgroundConstraintLayout;
import com.example.myapp.Shared.CustomBackgroundTextView;
import com.example.myapp.Shared.EmptyRecyclerView;
import com.example.myapp.DrawableIds;
import com.example.myapp.UserInterface.Shared.FullRegistrationCard;
import com.example.myapp.UserInterface.Shared.MyGridLayoutManager;
import com.example.myapp.UserInterface.Shared.MyLinearLayoutManager;
import com.example.myapp.UserInterface.Shared.MyRecyclerView;
import com.example.myapp.UserInterface.Shared.BaseFragment;
import com.example.myapp.ResourceIds;
import com.example.myapp.LayoutIds2;
import com.example.myapp.StringIds;
import com.example.myapp.StyleResourceIds;
import com.example.myapp.StickerManager;
import com.example.myapp.constants.Identifiers;

import de.hdodenhof.circleimageview.CircleImageView;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class MainFragment extends BaseFragment implements ActionListener, NestedScrollView.OnScrollChangeListener {
    /**
     * Static, so every instance shares it. It is cleared when a preview collapse completes and in
     * onDestroy.
     */
    private static boolean sPreviewVisible;
    /**
     * Static. It stays true until the first delayed bind in onResume has run or a MainFragment has
     * been destroyed. While it is true, onResume defers bindHeroButtons by about two seconds
     * instead of calling bindPaywall at once.
     */
    private static boolean sFirstResume = true;
    private View mBannerOffer;
    /**
     * Reset to false in onCreateView and set by bindProductCards when one of the three cards is a
     * sale product. The loop there tests it before marking a sale, so the extra sale padding is
     * added at most once per inflated view, even if the cards are bound again.
     */
    private boolean mBonusOfferVisible;
    private View mBannerPhoto;
    private View mBannerBonus;
    private View mUserCardContainer;
    private View mBannerPromoDark;
    private View mFreeGameBadge;
    private View mBonusButton;
    private Dialog mDismissibleDialog;
    private CardView mUserCard;
    private TextView mBannerPayTitle;
    private TextView mUserCardBalance;
    private TextView mUserCardSubtitle;
    private TextView mPromoCountDown;
    private Button mUserCardButton;
    private EmptyRecyclerView mNotifications;
    private MyRecyclerView mRadarUsers;
    private MyRecyclerView mChatsList;
    private ViewPager2 mHeroPager;
    private LinearLayout mHeroIndicator;
    private ImageView mHeroIcon0;
    private ImageView mHeroIcon1;
    private ImageView mHeroIcon2;
    private ImageView mHeroIcon3;
    private MyRecyclerView mEyecatchers;
    private MyRecyclerView mVisitorsList;
    private MyRecyclerView mNeighborhoodUsers;
    private View mVisitorsContainer;
    private View mEyecatchersContainer;
    private CircleImageView mAvatar;
    private TextView mAvatarLabel;
    private ConversationsListAdapter mNotificationAdapter;
    private ConversationsListAdapter mChatsAdapter;
    private UsersListAdapter mCachedRadarAdapter;
    private UsersListAdapter mEyecatchersAdapter;
    private UsersListAdapter mVisitorsAdapter;
    private UsersListAdapter mGridNeighborHoodAdapter;
    private View mRadarLayout;
    private View mGridView;
    private FullRegistrationCard mCollapsingToolbar;
    /**
     * At most one start countdown and one end countdown exist at a time. updateYearEnd creates a
     * timer only when its field is null, and the timer's onFinish, cancelEventCountdowns and the
     * phase switch in updateYearEnd set the field back to null.
     */
    private CountDownTimer mEventStartCountdown;
    private CountDownTimer mEventEndCountdown;
    /**
     * The eyecatcher flag seen by the last full run of updateAvatar, or null until that run. It is
     * compared with == against a Boolean, which is a reference comparison. So updateAvatar(true)
     * returns early when both are the same object, including when both are null.
     */
    private Boolean mLastUserMode;
    /**
     * True once an expand animation has finished and false after a collapse. scheduleBannerRefresh
     * starts the first-time expand only while this is false.
     */
    private boolean mPreviewExpanded;
    private View mRoot;
    /**
     * Makes expandBuyPreview return at once while another expand or collapse is in progress. It is
     * set at the start of expandBuyPreview and cleared by the animation listeners and on the paths
     * that animate nothing. onResume also clears it unconditionally, so a cut-off animation cannot
     * block later calls.
     */
    private boolean mPreviewAnimationRunning;
    private NestedScrollView mScrollContainer;
    /**
     * Once true, scheduleBonusCreditsPrompt does nothing. It is set before the delayed check runs,
     * so it stays true even when that check returns early.
     */
    private boolean mBonusPromptDisplaying;
    private View mEditTextLayout;
    private View mTopBanner;
    /**
     * Survives view re-creation. onCreateView reads it to show or hide the buy preview before
     * scheduleBannerRefresh has run again.
     */
    private boolean mBannerOfferVisible;
    private View mBannerHint;
    /**
     * Cleared in onStop together with the removal of the scroll listener.
     */
    private boolean mScrollListenerAttached;
    private View mPromoView;
    /**
     * Makes the scroll-to-top in scheduleBannerRefresh happen at most once per fragment instance.
     */
    private boolean mScrollInitialized;
    private View mRadarEvents;
    private int mPromoPage = -1;
    /**
     * Chooses, in expandBuyPreview, between animating the three product cards and simply showing
     * them.
     */
    private boolean mAnimatePromoCards = true;
    /**
     * True until the first expand finishes. Until then scheduleBannerRefresh expands the preview
     * through ShowRunnable with an animation; afterwards it only makes the preview visible.
     */
    private boolean mFirstPreviewShow = true;
    /**
     * Set after a radar request error, so checkForUsersInNeighborhoodListUpdate redraws from
     * whatever is cached instead of requesting again. It is cleared by the next finished radar
     * request and on every onResume.
     */
    private boolean mNeighborhoodNeedsRefresh = false;

    /**
     * Runs after a credit balance request finishes. The balance decides, in scheduleBannerRefresh,
     * whether the offer banner shows.
     */
    private final BroadcastReceiver creditBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            scheduleBannerRefresh();
        }
    };
    /**
     * Registered for the finished radar profile request. It returns without change when the
     * activity is gone or finishing, or when the fragment is detached or being removed.
     */
    private final BroadcastReceiver neighborhoodBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getActivity() == null) {
                return;
            }

            if (getActivity().isFinishing() || isDetached() || isRemoving()) {
                return;
            }

            // Clearing the error flag lets the next check request radar profiles again.
            if (mNeighborhoodNeedsRefresh) {
                mNeighborhoodNeedsRefresh = false;
            }
        }
    };
    /**
     * The cached radar list changed. The grid is redrawn, or fetched again if the cache is missing
     * or stale.
     */
    private final BroadcastReceiver neighborhoodUsersChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkForUsersInNeighborhoodListUpdate();
        }
    };
    private final BroadcastReceiver matchesBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateMatchesList();
        }
    };
    /**
     * Registered under three actions in registerReceivers: chat conversations changed, marketing
     * messages fetched, and users' last action times changed. All three reach the same
     * conversation check.
     */
    private final BroadcastReceiver notificationsBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug("MainFragment", "intentDebug:    _handleCachedChatConversationsListChanged() - intent = " +
                    intent.getAction());
            checkChatsListUpdate();
        }
    };
    /**
     * Registered only for the cached eyecatcher list. updateAvatar(true) redraws only when the
     * user's own eyecatcher flag has changed; then the eyecatcher row is refreshed or re-fetched.
     */
    private final BroadcastReceiver eyecatchersChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                updateAvatar(true);
            }
            updateEyecatchers();
        }
    };
    /**
     * Registered in onCreate rather than in registerReceivers, so it keeps listening while the
     * fragment is stopped. It unregisters itself after its first delivery, so it binds the product
     * cards once per registration. onDestroy unregisters it again in case it never fired.
     */
    private final BroadcastReceiver paymentPaymentsReceivedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            bindProductCards();
            // Uses MainFragment.this because the receiver itself is the object being removed.
            LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(MainFragment.this.paymentPaymentsReceivedReceiver);
        }
    };

    /**
     * Attached to the hero pager's page changes. Any page selection hides the page indicator.
     */
    private final ViewPager2.OnPageChangeCallback mHeroPageChangeListener = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            onPromoPageSelected(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            super.onPageScrollStateChanged(state);
        }
    };
    /**
     * Fires when the cached visitors list changes. Passing true hides the whole visitors section
     * if the list is empty.
     */
    private final BroadcastReceiver visitorsBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateVisitors(true);
        }
    };
    /**
     * Registered for radar API errors, but reacts only when the serialized request code in the
     * intent extra is the radar profiles list request. Other request codes are ignored.
     */
    private final BroadcastReceiver matchGameApiErrorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug("MainFragment", "elasticSearchDebug:    _handleApiRadarError(Broadcastreceiver)");
            if (intent != null) {
                DataServiceGlobals.RequestIdentifier requestCode = (DataServiceGlobals.RequestIdentifier) intent.getSerializableExtra("FLIRTDS_NOTIF_Param_Data_Request_Code");
                if (requestCode == DataServiceGlobals.RequestIdentifier.RADAR_PROFILES_LIST) {
                    Logger.debug("MainFragment", "elasticSearchDebug:    _handleApiRadarError(Broadcastreceiver) - hideLoadingSymbol");
                    NavigationManager.getInstance().hideLoadingSymbol();
                    // Set before the check so that it skips the fetch branch and only redraws the
                    // grid. Without the flag, the check could request again right after the
                    // failure.
                    mNeighborhoodNeedsRefresh = true;
                    checkForUsersInNeighborhoodListUpdate();
                }
            }
        }
    };
    /**
     * Location permission was granted, so the radar area switches to its fixed-ratio placeholder
     * layout.
     */
    private final BroadcastReceiver gpsProviderUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setRatioLayout(true);
        }
    };
    private final BroadcastReceiver appWideBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };
    /**
     * Store product details arrived, so the product cards can now show store prices.
     */
    private final BroadcastReceiver iapFinishedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            bindProductCards();
        }
    };
    /**
     * Casino status loaded. The demo-mode bonus prompt may now be scheduled, the free game badge
     * is refreshed, and the activity is told about the new status.
     */
    private final BroadcastReceiver subscriptionStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            scheduleBonusCreditsPrompt();
            updateFreeGameBadge();
            MainActivity.getInstance().onCasinoStatusUpdated();
        }
    };
    /**
     * Passing the DataService instance makes updateBonusOfferTexts check canShowOffer first and do
     * nothing if no offer may show.
     */
    private final BroadcastReceiver dsRedeemCouponsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateBonusOfferTexts(DataService.getInstance());
        }
    };
    private final BroadcastReceiver dsPaymentUpdateProfileFinished = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };
    /**
     * Reselecting this page scrolls its content back to the top.
     */
    private final BroadcastReceiver eventReselectedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            animateScrollToTop(mScrollContainer);
        }
    };
    private final BroadcastReceiver consentChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only when marketing consent is now granted, collapsing the consent banner if it
            // is on screen.
            if (intent != null && AnalyticsService.getInstance().isMarketingConsented()) {
                if (mBannerPromoDark.getVisibility() == View.VISIBLE) {
                    hideWithAnimation(mBannerPromoDark, true);
                }
            }
        }
    };
    /**
     * After a provider change, fetches neighbourhood users only when the location manager reports
     * location as enabled.
     */
    private final BroadcastReceiver locationProviderChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (MainActivity.getInstance().getLocationManager().isLocationEnabled()) {
                requestNeighborhoodUsers();
            }
        }
    };
    boolean mBonusPromptTimeElapsed = false;

    /**
     * Redraws the visitors row from the cache. If the cached list is missing or due for refresh,
     * it redraws the existing adapter, requests visitors and returns, and the cached-visitors
     * broadcast calls it again with data. Otherwise the adapter is created once and reused.
     * showEmptySpace chooses what an empty list does: true hides the whole section, false keeps
     * its space but makes the list transparent.
     */
    private void updateVisitors(boolean showEmptySpace) {
        Identifiers.UserListTypeIdentifier visitorsListType = Identifiers.UserListTypeIdentifier.VISITORS;

        if (DataCachingManager.getInstance().getProfilesForListType(visitorsListType) == null || DataCachingManager.getInstance().shouldRefreshList(visitorsListType)) {
            if (mVisitorsList != null) {
                if (mVisitorsAdapter != null) {
                    mVisitorsAdapter.notifyUpdate();
                }
            }
            // The fetch result arrives through visitorsBroadcastReceiver, which calls back into
            // this method.
            requestVisitorsData();
            return;
        }

        if (mVisitorsList != null) {
            if (mVisitorsAdapter == null) {
                // Items are a quarter of the screen width wide, matching the row's minimum height
                // set in onCreateView.
                mVisitorsAdapter = new UsersListAdapter(visitorsListType, false);
                mVisitorsAdapter.setListName("MainFragment");
                mVisitorsAdapter.setColumnCount(0);
                mVisitorsAdapter.setLoading(true);
                mVisitorsAdapter.setPadding(MyApplication.getInstance().getResources().getDimensionPixelSize(ViewIds.userListItemPadding));
                mVisitorsAdapter.setItemSize(getQuarterScreenWidth());
                // Shows at most 10 visitors when the app reports low memory, otherwise at most 20.
                mVisitorsAdapter.setVisibleLimit(true, MyApplication.getInstance().hasLowMemory()? 10 : 20);
                mVisitorsAdapter.setShowContentDescription(true);
                mVisitorsAdapter.disableActionDateTracking();
                mVisitorsAdapter.notifyUpdate();
            }

            // Setting the same adapter again would make the RecyclerView drop and rebind its
            // views, so it is set only when missing or different.
            if (mVisitorsList.getAdapter() == null || mVisitorsList.getAdapter() != mVisitorsAdapter) {
                mVisitorsList.setAdapter(mVisitorsAdapter);
            }

            if (mVisitorsList != null && mVisitorsAdapter != null) {
                mVisitorsAdapter.notifyUpdate();
            }

            final ArrayList<?> cachedVisitorLists = DataCachingManager.getInstance().getProfilesForListType(visitorsListType);

            // Example: three cached visitors show the section and fade the list from its current
            // alpha to 1 after 400 ms, over 200 ms. The view property animator starts on the next
            // frame without an explicit start call.
            if (cachedVisitorLists != null && cachedVisitorLists.size() > 0) {
                Logger.debug("MainFragment", "VisitorsDebug:     updateVisitors cachedList size: " +
                        cachedVisitorLists.size());
                mVisitorsContainer.setVisibility(View.VISIBLE);
                mVisitorsList.animate().alpha(1.0f).setStartDelay(400).setDuration(200)
                                .setInterpolator(new AccelerateDecelerateInterpolator());
            } else if (showEmptySpace) {
                // Empty list with showEmptySpace true: the section is removed from the layout.
                Logger.debug("MainFragment", "VisitorsDebug:     updateVisitors hide");
                mVisitorsContainer.setVisibility(View.GONE);
            } else {
                // Empty list with showEmptySpace false: the section keeps its place, but the list
                // is invisible.
                Logger.debug("MainFragment", "VisitorsDebug:     updateVisitors alpha 0");
                mVisitorsList.setAlpha(0f);
            }
        }
    }

    /**
     * Shows (expand true) or hides (expand false) the buy preview and its three product cards.
     * HeightAnimation changes the height between 0 and the preview's measured height, and the
     * cards then pop in or shrink with staggered delays. expandFirstTime matters only when hiding:
     * true animates the collapse, false hides at once. Calls made while another run is in progress
     * are dropped.
     */
    final void expandBuyPreview(boolean expand, boolean expandFirstTime) {
        Logger.debug("MainFragment", "DECO expand_buy_preview()");
        if (mPreviewAnimationRunning) {
            return;
        }

        // Set before any animation, so a second call made during this one returns at the guard
        // above.
        mPreviewAnimationRunning = true;

        final ImageView arrow = mRoot.findViewById(ResourceIds.previewArrow);
        final RelativeLayout centerCard = mRoot.findViewById(ResourceIds.previewCardCenter);
        final RelativeLayout rightCard = mRoot.findViewById(ResourceIds.previewCardRight);
        final RelativeLayout leftCard = mRoot.findViewById(ResourceIds.previewCardLeft);

        // Cards get a hardware layer when AppUtils.needsLegacyWorkAround() is true and a software
        // layer otherwise, before the scale animations start.
        if (expand) {
            if (AppUtils.needsLegacyWorkAround()) {
                centerCard.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                rightCard.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                leftCard.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else {
                centerCard.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                rightCard.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                leftCard.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

            // The arrow points to 0 degrees when expanded and to 180 when collapsed, the same 180
            // that onStart sets.
            arrow.animate().rotation(0).setDuration(300).setInterpolator(new AccelerateDecelerateInterpolator());
        } else {
            arrow.animate().rotation(180).setDuration(300).setInterpolator(new AccelerateDecelerateInterpolator());
        }

        // Hiding animates only when the preview is visible. Otherwise the error branch below only
        // clears the guard.
        if (!expand) {
            if (mEditTextLayout.getVisibility() == View.VISIBLE) {
                // Measuring first gives the current height to collapse from.
                mEditTextLayout.measure(mEditTextLayout.getLayoutParams().width, mEditTextLayout.getLayoutParams().height);
                final int originalHeight = mEditTextLayout.getMeasuredHeight();
                // HeightAnimation takes the end height first, so this goes from the measured
                // height to 0, starting after 100 ms and taking 200 ms.
                Animation animation = new HeightAnimation(mEditTextLayout, 0, originalHeight);
                animation.setInterpolator(new AccelerateDecelerateInterpolator());
                animation.setStartOffset(100);
                animation.setDuration(200);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        mPreviewAnimationRunning = true;
                        if (expandFirstTime) {
                            mEditTextLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mEditTextLayout.setVisibility(View.GONE);
                        mPreviewAnimationRunning = false;
                        mPreviewExpanded = false;
                        sPreviewVisible = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                // setAnimation attaches the animation to the preview instead of starting it
                // explicitly. Its listener later hides the preview and resets the flags.
                if (expandFirstTime) {
                    mEditTextLayout.setAnimation(animation);
                } else {
                    // Without the animation, the preview is hidden at once and the same flags are
                    // reset that the listener would reset.
                    mEditTextLayout.setVisibility(View.GONE);
                    mPreviewAnimationRunning = false;
                    mPreviewExpanded = false;
                    sPreviewVisible = false;
                }

                // The card shrink runs even when the collapse itself was not animated.
                if (mAnimatePromoCards) {
                    for (int i = 0; i < 3; i++) {
                        // Cards are taken left, centre, then right. Each
                        // starts 30 ms after the previous one, giving delays of 0, 30 and 60 ms.
                        long delay = (long) (i * 30.0f);

                        RelativeLayout card;
                        if (i == 0) {
                            card = leftCard;
                        } else if (i == 1) {
                            card = centerCard;
                        } else {
                            card = rightCard;
                        }

                        CustomBackgroundTextView cardBadge = card.findViewById(ResourceIds.productBadge);
                        ImageView cardImage = card.findViewById(ResourceIds.productDecoration);

                        card.animate().setStartDelay(delay).setDuration(210).setInterpolator(new AccelerateDecelerateInterpolator()).scaleX(0f).scaleY(0f).setListener(null);
                        // Setting scale 1 now means the shrink, which begins after its delay,
                        // starts from full size.
                        card.setScaleX(1.0f);
                        card.setScaleY(1.0f);
                        card.setVisibility(View.VISIBLE);

                        // Only decorations that are showing fade out, with the same delay and
                        // duration as their card.
                        if (cardImage.getVisibility() == View.VISIBLE) {
                            cardImage.animate().withLayer().alpha(0f).setStartDelay(delay).setDuration(210).setInterpolator(new AccelerateDecelerateInterpolator());
                        }
                    }
                }
            } else {
                // The preview was not visible, so there is nothing to hide. Clearing the guard
                // keeps later calls working.
                Logger.error("MainFragment", "overview heart package not starting hide animation");
                mPreviewAnimationRunning = false;
            }
        } else {
            // Showing animates only from GONE. A preview that is already visible is left as it is.
            if (mEditTextLayout.getVisibility() == View.GONE) {
                // Cards start almost, but not fully, transparent. They are made opaque when shown
                // after the height growth.
                centerCard.setAlpha(0.01f);
                rightCard.setAlpha(0.01f);
                leftCard.setAlpha(0.01f);

                leftCard.findViewById(ResourceIds.productDecoration).setVisibility(View.INVISIBLE);
                centerCard.findViewById(ResourceIds.productDecoration).setVisibility(View.INVISIBLE);
                rightCard.findViewById(ResourceIds.productDecoration).setVisibility(View.INVISIBLE);

                // The preview is briefly made visible so it can be measured, then hidden again
                // before the animation grows it from 0.
                mEditTextLayout.setVisibility(View.VISIBLE);

                mEditTextLayout.measure(mEditTextLayout.getLayoutParams().width, mEditTextLayout.getLayoutParams().height);
                final int originalHeight = mEditTextLayout.getMeasuredHeight();

                mEditTextLayout.setVisibility(View.GONE);

                // Grows from 0 to the measured height over 200 ms. onAnimationStart makes the
                // preview visible so the growth can be seen.
                Animation animation = new HeightAnimation(mEditTextLayout, originalHeight,  0);
                animation.setInterpolator(new AccelerateDecelerateInterpolator());
                animation.setDuration(200);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        if (mRoot != null) {
                            mEditTextLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Recorded before the card animations, so scheduleBannerRefresh treats
                        // later shows as repeats.
                        mPreviewExpanded = true;
                        mFirstPreviewShow = false;

                        // mRoot is checked because the listener may run after the fragment's view
                        // is gone.
                        if (mRoot != null) {
                            if (mAnimatePromoCards) {
                                for (int i = 0; i < 3; i++) {
                                    // The delay is 200 - 100 * i: left 200 ms, centre 100 ms,
                                    // right 0 ms. The cards therefore pop in from right to left.
                                    long delay = i * 100 * -1 + 200;

                                    RelativeLayout card;
                                    if (i == 0) {
                                        card = leftCard;
                                    } else if (i == 1) {
                                        card = centerCard;
                                    } else {
                                        card = rightCard;
                                    }

                                    CustomBackgroundTextView cardBadge = card.findViewById(ResourceIds.productBadge);
                                    final ImageView cardImage = card.findViewById(ResourceIds.productDecoration);
                                    cardImage.setAlpha(0.0f);
                                    cardImage.setVisibility(View.VISIBLE);
                                    final RelativeLayout animatedCard = card;

                                    // On the legacy path, the hardware layer set at the start is
                                    // removed before the card animates.
                                    if (AppUtils.needsLegacyWorkAround() &&
                                            animatedCard.getLayerType() != View.LAYER_TYPE_NONE) {
                                        animatedCard.setLayerType(View.LAYER_TYPE_NONE, null);
                                    }

                                    // Each decoration fades in over 600 ms, starting 200 ms after
                                    // its card: at 400, 300 and 200 ms for left, centre and right.
                                    cardImage.animate().withLayer().alpha(1.0f).setInterpolator(new AccelerateDecelerateInterpolator()).setStartDelay(200 + delay).setDuration(600);

                                    // Cards grow from scale 0 to 1 over 300 ms with an
                                    // OvershootInterpolator of tension 3, so they briefly
                                    // overshoot full size.
                                    animatedCard.setScaleX(0.0f);
                                    animatedCard.setScaleY(0.0f);

                                    animatedCard.animate().scaleX(1.0f).scaleY(1.0f).setDuration(300).setStartDelay(delay).setInterpolator(new OvershootInterpolator(3.0f)).setListener(new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(android.animation.Animator animator) {
                                            mPreviewAnimationRunning = true;

                                            if (mRoot != null) {
                                                animatedCard.setAlpha(1f);
                                                animatedCard.setVisibility(View.VISIBLE);
                                            }
                                        }

                                        @Override
                                        public void onAnimationEnd(android.animation.Animator animator) {
                                            // Both branches clear the guard. A cancelled animation
                                            // clears it too, so the next call is not blocked.
                                            if (mRoot != null) {
                                                mPreviewAnimationRunning = false;
                                            } else {
                                                mPreviewAnimationRunning = false;
                                            }
                                        }

                                        @Override
                                        public void onAnimationCancel(android.animation.Animator animator) {
                                            mPreviewAnimationRunning = false;
                                        }

                                        @Override
                                        public void onAnimationRepeat(android.animation.Animator animator) {

                                        }
                                    });
                                }
                            } else {
                                // With card animation turned off, the cards are simply shown at
                                // full opacity.
                                leftCard.setVisibility(View.VISIBLE);
                                rightCard.setVisibility(View.VISIBLE);
                                centerCard.setVisibility(View.VISIBLE);

                                leftCard.setAlpha(1.0f);
                                rightCard.setAlpha(1.0f);
                                centerCard.setAlpha(1.0f);

                                mPreviewAnimationRunning = false;
                            }

                            ViewParent animating = mEditTextLayout.getParent();
                            if (animating instanceof ViewGroup) {

                            }
                        } else {
                            mPreviewAnimationRunning = false;
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                mEditTextLayout.setAnimation(animation);
            } else {
                // The preview is already visible, so nothing is animated.
                Logger.error("MainFragment", "overview heart package not starting show animation");
            }
        }

        ViewParent animated = mEditTextLayout.getParent();
        if (animated instanceof ViewGroup) {

        }
    }

    /**
     * Example: a display 1080 pixels wide gives 270. Any fraction is dropped by the int cast.
     */
    private int getQuarterScreenWidth() {
        final DisplayMetrics metrics = MyApplication.getInstance().getResources().getDisplayMetrics();
        return (int) (metrics.widthPixels / 4.0F);
    }

    /**
     * When the casino status reports a free game, the badge shows and the button's left padding
     * becomes its right padding minus the badge offset; for example, right 48 px and offset 16 px
     * give left 32 px. Otherwise the badge is hidden and the left padding is set equal to the
     * right. A missing casino status counts as no free game.
     */
    private void updateFreeGameBadge() {
        DataService service = DataService.getInstance();
        if (service.getCasinoStatus() != null && service.getCasinoStatus().isFree_game()) {
            final int size = MyApplication.getInstance().getResources().getDimensionPixelSize(ViewIds.freeGameBadgeOffset);
            mBonusButton.setPadding(mBonusButton.getPaddingRight() - size,
            mBonusButton.getPaddingTop(),
            mBonusButton.getPaddingRight(),
            mBonusButton.getPaddingBottom());
            mFreeGameBadge.setVisibility(View.VISIBLE);
            mBonusButton.requestLayout();
        } else {
            mFreeGameBadge.setVisibility(View.INVISIBLE);
            mBonusButton.setPadding(mBonusButton.getPaddingRight(),
            mBonusButton.getPaddingTop(),
            mBonusButton.getPaddingRight(),
            mBonusButton.getPaddingBottom());
            mBonusButton.requestLayout();
        }
    }

    /**
     * In demo mode, schedules the bonus credits page to open after 8000 ms, unless one is already
     * scheduled. When the time is up, it does nothing unless the activity is ready for UI and
     * loaded. If the navigation helper is showing type 24 or 25, it re-shows that instead and does
     * not navigate.
     */
    private void scheduleBonusCreditsPrompt() {
        if (SlotMachineFragment.isDemoMode() && !mBonusPromptDisplaying) {
            mBonusPromptDisplaying = true;
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (!MainActivity.getInstance().isReadyForUi()) {
                    return;
                }
                if (!MainActivity.getInstance().isLoaded()) {
                    return;
                }

                if (MainActivity.getInstance().getNavigationHelper().isShowing()) {
                    if (MainActivity.getInstance().getNavigationHelper().getCurrentType() == 25 ||
                            MainActivity.getInstance().getNavigationHelper().getCurrentType() == 24) {
                        MainActivity.getInstance().getNavigationHelper().reshow();
                        return;
                    }
                }

                // Marks the slot game as active before navigating to the bonus credits page.
                SlotMachineFragment.gameActive = true;

                NavigationManager.getInstance().goToPage(Identifiers.PageIdentifier.Page_BonusCredits, null);
            }, 8000);
        }
    }

    /**
     * Collapses the view from its measured height to 0 (after a 100 ms delay, over 200 ms) and
     * then sets it GONE. With animated false, the view is set GONE at once. A null view is
     * ignored.
     */
    private void hideWithAnimation(View view, boolean animated) {
        if (view == null) {
            return;
        }

        if (animated) {
            view.measure(view.getLayoutParams().width, view.getLayoutParams().height);
            final int originalHeight = view.getMeasuredHeight();
            Animation animation = new HeightAnimation(view, 0, originalHeight);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            animation.setStartOffset(100);
            animation.setDuration(200);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            view.startAnimation(animation);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * An Animation that writes the view's layout height on every frame, so the layout is redone
     * around it. The constructor takes the end height before the start height; see
     * applyTransformation for the direction.
     */
    public static class HeightAnimation extends Animation {
        View view;
        final int finalHeight;
        final int initialHeight;

        public HeightAnimation(View layout, int finalHeight, int initialHeight) {
            view = layout;
            this.finalHeight = finalHeight;
            this.initialHeight = initialHeight;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // The height goes from initialHeight at time 0 to finalHeight at time 1, so the
            // constructor's second argument is the height the view ends at. Example: new
            // HeightAnimation(v, 0, 300) gives 300 px at t=0, 150 px at t=0.5 and 0 px at t=1,
            // which collapses the view.
            int newHeight = (int) (initialHeight + (finalHeight - initialHeight) * interpolatedTime);

            // The layout params are changed in place, and requestLayout makes the new height take
            // effect on the next layout pass.
            view.getLayoutParams().height = newHeight;
            view.requestLayout();
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }

    // Shows the buy preview once it has been laid out again.
    static class ShowRunnable implements Runnable {
        private final MainFragment fragment;

        ShowRunnable(MainFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            // Both flags are true. The second one only affects collapsing, so this is a plain
            // animated expand.
            fragment.expandBuyPreview(true, true);
        }
    }

    /**
     * Each LocalBroadcastManager registration pairs a receiver with one filter, so a receiver that
     * listens to several actions is registered once per action. onResume calls unregisterReceivers
     * first, which removes every registration of each receiver and prevents duplicates. Nothing is
     * registered when MyApplication has no instance.
     */
    private void registerReceivers() {
        final MyApplication app = MyApplication.getInstance();
        if (app != null) {
            LocalBroadcastManager.getInstance(app).registerReceiver(notificationsBroadcastReceiver, new IntentFilter("NOTIF_CACHED_CHAT_CONVERSATIONS_LIST_CHANGED"));
            LocalBroadcastManager.getInstance(app).registerReceiver(notificationsBroadcastReceiver, new IntentFilter("NOTIF_API_GET_CHAT_MARKETING_MESSAGES_LIST_REQUEST_FINISHED"));
            LocalBroadcastManager.getInstance(app).registerReceiver(notificationsBroadcastReceiver, new IntentFilter("NOTIF_CACHED_USERS_LAST_ACTION_AT_CHANGED"));

            LocalBroadcastManager.getInstance(app).registerReceiver(eyecatchersChangedReceiver, new IntentFilter("NOTIF_CACHED_EYECATCHER_PROFILES_LIST_CHANGED"));

            LocalBroadcastManager.getInstance(app).registerReceiver(visitorsBroadcastReceiver, new IntentFilter("NOTIF_CACHED_VISITORS_PROFILES_LIST_CHANGED"));

            LocalBroadcastManager.getInstance(app).registerReceiver(eventReselectedReceiver, new IntentFilter("NOTIF_FRAGMENT_RESELECTED"));
            LocalBroadcastManager.getInstance(app).registerReceiver(consentChangedReceiver, new IntentFilter("NOTIF_PRIVACY_CONSENT_CHANGED"));

            LocalBroadcastManager.getInstance(app).registerReceiver(neighborhoodBroadcastReceiver, new IntentFilter("NOTIF_API_GET_RADAR_PROFILES_LIST_REQUEST_FINISHED"));
            LocalBroadcastManager.getInstance(app).registerReceiver(neighborhoodUsersChangedReceiver, new IntentFilter("NOTIF_CACHED_RADAR_PROFILES_LIST_CHANGED"));

            LocalBroadcastManager.getInstance(app).registerReceiver(locationProviderChangedReceiver, new IntentFilter("DEVICE_LOCATION_MANAGER_LOCATION_PROVIDER_STATE_CHANGED"));
            LocalBroadcastManager.getInstance(app).registerReceiver(gpsProviderUpdatedReceiver, new IntentFilter("DEVICE_LOCATION_MANAGER_LOCATION_PERMISSION_IS_GRANTED"));
            LocalBroadcastManager.getInstance(app).registerReceiver(matchGameApiErrorReceiver, new IntentFilter("NOTIF_API_Request_Error_Radar"));
            LocalBroadcastManager.getInstance(app).registerReceiver(matchesBroadcastReceiver, new IntentFilter("NOTIF_CACHED_MATCHES_PROFILES_LIST_CHANGED"));

            LocalBroadcastManager.getInstance(app).registerReceiver(iapFinishedReceiver, new IntentFilter("kInAppPurchaseManager_Notification_Products_Received"));
            LocalBroadcastManager.getInstance(app).registerReceiver(appWideBroadcastReceiver, new IntentFilter("NOTIF_API_InAppPurchase_Validation_Finished"));

            LocalBroadcastManager.getInstance(app).registerReceiver(creditBroadcastReceiver, new IntentFilter("API_API_COUNTER_CREDIT_BALANCE_REQUEST_FINISHED"));
            LocalBroadcastManager.getInstance(app).registerReceiver(subscriptionStatusReceiver, new IntentFilter("NOTIF_API_GET_CASINO_STATUS_REQUEST_FINISHED"));

            LocalBroadcastManager.getInstance(app).registerReceiver(dsRedeemCouponsReceiver, new IntentFilter("NOTIF_API_Coupon_Code_Validate_Request_Finished"));
            LocalBroadcastManager.getInstance(app).registerReceiver(dsPaymentUpdateProfileFinished, new IntentFilter("NOTIF_API_POST_OWN_USER_PROFILE_DETAILS_UPDATE_REQUEST_FINISHED"));
        }
    }

    /**
     * Requests 30 conversations when none are cached or when the cache's isRadarDirty flag is set.
     * Otherwise the list is left as it is.
     */
    private void checkChatsListUpdate() {
        Logger.debug("MainFragment", "intentDebug:    _checkForNewChatsListUpdate() - DataCachingManager.g().getCachedConversationResponsesList() != null = " +
                (DataCachingManager.getInstance().getConversationResponses() != null));

        if (DataCachingManager.getInstance().getConversationResponses() == null || DataCachingManager.getInstance().isRadarDirty()) {
            DataService.getInstance().fetchConversations(30);
        }
    }

    private void refreshProfilesList() {
        DataService.getInstance().fetchProfiles();
    }

    private void updateMatchesList() {
    }

    /**
     * Requests 30 visitors starting at offset 0. The result returns through
     * visitorsBroadcastReceiver.
     */
    private void requestVisitorsData() {
        DataService.getInstance().fetchVisitors(30, 0, false, null);
    }

    /**
     * Chooses between fetching and redrawing the radar and neighbourhood lists. With no pending
     * error and the radar cache missing or due for refresh, it redraws the current adapters and
     * requests new profiles. In every other case it rebuilds the grid from the cache. Example:
     * after a radar error the flag is true, so the method goes straight to updateGridList.
     */
    private void checkForUsersInNeighborhoodListUpdate() {
        if (mNeighborhoodNeedsRefresh == false) {
            final DataCachingManager cache = DataCachingManager.getInstance();

            if (cache.getProfilesForListType(Identifiers.UserListTypeIdentifier.RADAR) == null ||
                    DataCachingManager.getInstance().shouldRefreshList(Identifiers.UserListTypeIdentifier.RADAR)) {

                if (mRadarUsers != null && mCachedRadarAdapter != null) {
                    mCachedRadarAdapter.notifyUpdate();
                    Logger.debug("MainFragment", "RadarListDebug:     _checkForUsersInNeighborhoodListUpdate() notifyDataSetChanged1");
                }

                if (mNeighborhoodUsers != null) {
                    if (mGridNeighborHoodAdapter != null) {
                        mGridNeighborHoodAdapter.notifyUpdate();
                    }
                }

                requestNeighborhoodUsers();

                return;
            }
        }

        Logger.debug("MainFragment", "RadarListDebug:     _checkForUsersInNeighborhoodListUpdate() notifyDataSetChanged2");
        updateGridList();
    }

    /**
     * Fills and shows the consent banner: a number that grows over time, and a button that grants
     * consent. Example for the number: ten minutes past the fixed start gives 600,000 / 300,000 =
     * 2, so 12347 is shown, with locale grouping such as 12,347 in an English locale.
     */
    private void bindCountdown() {
        if (mBannerPromoDark != null) {
            // Displayed count grows by one every five minutes from a fixed starting point.
            ((TextView) mBannerPromoDark.findViewById(ResourceIds.consentBannerText)).setText(getString(StyleResourceIds.consentBannerCount, NumberFormat.getInstance().format(12345 + (AppConfigService.getInstance().getSyncedTimeMillis(true) - 1709561354000L) / 300000)));

            Button button = mBannerPromoDark.findViewById(ResourceIds.consentBannerButton);
            button.setOnClickListener(v -> {
                // The tap disables the button, so a second tap cannot run the hide and the consent
                // call again.
                v.setEnabled(false);

                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

                hideWithAnimation(mBannerPromoDark, true);
                AnalyticsService.getInstance().setPrivacyConsent(true, true);
            });

            // Made visible only after its text and button listener are set.
            mBannerPromoDark.setVisibility(View.VISIBLE);
        }
    }

    /**
     * After 1000 ms, or 1200 ms when memory is low, shows or hides the offer banner and the buy
     * preview. The credit check is taken now and captured by the lambda, so this run does not see
     * later balance changes. The delayed part returns without changes if the activity is missing
     * or not ready for UI.
     */
    private void scheduleBannerRefresh() {
        final DataService client = DataService.getInstance();

        // A balance of -1 or less counts as unknown, and a missing user counts as not enough.
        // Example: a balance of 25 is enough; 12 is not, and neither is an unknown balance.
        boolean hasEnoughCredits = DataCachingManager.getInstance().getCurrentUser() != null &&
                                                        client.getCreditBalance() > -1 &&
                                                        client.getCreditBalance() >= 20;

        mRoot.postDelayed(() -> {
            if (MainActivity.getInstance() == null || !MainActivity.getInstance().isReadyForUi()) {
                return;
            }

            // The banner shows when credits are not enough, the config has a non-empty store
            // product list, and the user is either unknown or not registered with an anonymous
            // email.
            if (!hasEnoughCredits &&
                    AppConfigService.getInstance().getProductList() != null &&
                    AppConfigService.getInstance().getProductList().getGoogleProducts() != null &&
                    !AppConfigService.getInstance().getProductList().getGoogleProducts().isEmpty() &&
                        (DataCachingManager.getInstance().getCurrentUser() == null ||
                            !DataCachingManager.getInstance().getCurrentUser().isEmailAnonymous())
            ) {
                mBannerOfferVisible = true;
                mBannerOffer.setVisibility(View.VISIBLE);

                // After the first expand, the preview is made visible directly unless an animation
                // is running.
                if (!mFirstPreviewShow) {
                    if (!mPreviewAnimationRunning) {
                        mEditTextLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    // First show: the preview is set GONE so that expandBuyPreview's GONE check
                    // lets it animate in. The expand is posted to the preview's queue instead of
                    // running inline.
                    if (!mPreviewExpanded && !mPreviewAnimationRunning) {
                        mEditTextLayout.setVisibility(View.GONE);

                        mEditTextLayout.postDelayed(new ShowRunnable(this), 0);
                    }
                }
            } else {
                // Hiding the banner also hides the buy preview, without animation.
                mBannerOfferVisible = false;
                mBannerOffer.setVisibility(View.GONE);

                mEditTextLayout.setVisibility(View.GONE);
            }

            // With billing connected, the pending permission request flag is cleared. Without
            // billing, the scroll view is scrolled back to the top once, 50 ms later.
            if (MainActivity.getInstance().isBillingConnected()) {
                MainActivity.getInstance().setPermissionRequestPending(false);
            } else {
                if (!mScrollInitialized) {
                    mScrollInitialized = true;
                    mScrollContainer.postDelayed(() -> {
                        if (MainActivity.getInstance() != null && MainActivity.getInstance().isReadyForUi()) {
                            mScrollContainer.smoothScrollTo(mScrollContainer.getScrollX(), 0);
                        }
                    }, 50);
                }
            }

        }, MyApplication.getInstance().hasLowMemory() ? 1200 : 1000);
    }

    /**
     * Shows the bonus banner and sets up its two click targets when AppUtils.canShowOffer allows
     * it. Otherwise it only hides the banner.
     */
    private void bindBonusSurfaces(DataService client) {
        if (AppUtils.canShowOffer(client)) {
            final View thumbnail = mRoot.findViewById(ResourceIds.bonusThumbnail);
            // Clipping to the outline makes the thumbnail follow its background's shape.
            thumbnail.setClipToOutline(true);

            // Passing null skips the canShowOffer check inside updateBonusOfferTexts, since that
            // check was already made just above.
            updateBonusOfferTexts(null);

            mBannerBonus.setOnClickListener((v) -> {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                // Navigation waits 300 ms after the haptic feedback and runs only if the activity
                // is still ready for UI by then.
                v.postDelayed(() -> {
                    if (MainActivity.getInstance().isReadyForUi()) {
                        NavigationManager.getInstance().goToPage(Identifiers.PageIdentifier.Page_BonusCredits, null);
                    }
                }, 300);
            });

            mBannerBonus.setVisibility(View.VISIBLE);

            // The button navigates at once, without the banner's delay.
            mBonusButton.setOnClickListener((v) -> {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                if (MainActivity.getInstance().isReadyForUi()) {
                    NavigationManager.getInstance().goToPage(Identifiers.PageIdentifier.Page_BonusCredits, null);
                }
            });
        } else {
            mBannerBonus.setVisibility(View.GONE);
        }
    }

    /**
     * Mirrors registerReceivers. Unregistering a receiver that is not registered is ignored, which
     * is why onResume can call this before anything was registered.
     * paymentPaymentsReceivedReceiver is not part of this set.
     */
    private void unregisterReceivers() {
        final MyApplication app = MyApplication.getInstance();
        if (app != null) {
            LocalBroadcastManager.getInstance(app).unregisterReceiver(notificationsBroadcastReceiver);
            LocalBroadcastManager.getInstance(app).unregisterReceiver(eyecatchersChangedReceiver);
            LocalBroadcastManager.getInstance(app).unregisterReceiver(visitorsBroadcastReceiver);
            LocalBroadcastManager.getInstance(app).unregisterReceiver(eventReselectedReceiver);
            LocalBroadcastManager.getInstance(app).unregisterReceiver(consentChangedReceiver);
            LocalBroadcastManager.getInstance(app).unregisterReceiver(neighborhoodBroadcastReceiver);
            LocalBroadcastManager.getInstance(app).unregisterReceiver(neighborhoodUsersChangedReceiver);
            LocalBroadcastManager.getInstance(app).unregisterReceiver(locationProviderChangedReceiver);
            LocalBroadcastManager.getInstance(app).unregisterReceiver(gpsProviderUpdatedReceiver);
            LocalBroadcastManager.getInstance(app).unregisterReceiver(matchGameApiErrorReceiver);
            LocalBroadcastManager.getInstance(app).unregisterReceiver(matchesBroadcastReceiver);
            LocalBroadcastManager.getInstance(app).unregisterReceiver(iapFinishedReceiver);
            LocalBroadcastManager.getInstance(app).unregisterReceiver(appWideBroadcastReceiver);
            LocalBroadcastManager.getInstance(app).unregisterReceiver(creditBroadcastReceiver);
            LocalBroadcastManager.getInstance(app).unregisterReceiver(subscriptionStatusReceiver);
            LocalBroadcastManager.getInstance(app).unregisterReceiver(dsRedeemCouponsReceiver);
            LocalBroadcastManager.getInstance(app).unregisterReceiver(dsPaymentUpdateProfileFinished);
        }
    }

    /**
     * Sets the bonus banner title and asks DataService to refresh the balance. A non-null client
     * means canShowOffer is checked first; null skips that check.
     */
    private void updateBonusOfferTexts(DataService client) {
        if (client != null && !AppUtils.canShowOffer(client)) {
            return;
        }

        String bonus_amount = MyApplication.getInstance().getString(StyleResourceIds.bonusBannerText);

        DataService.getInstance().refreshBalance();

        mBannerPayTitle.setText(bonus_amount);
    }

    /**
     * Sets up the tiles' buttons and the eyecatchers tile, then binds the product cards. It
     * returns early when the activity is gone or finishing. It also returns, after hiding the
     * loading symbol, when the view does not exist yet.
     */
    private void bindPaywall() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        NavigationManager.getInstance().hideLoadingSymbol();

        if (mRoot == null) {
            return;
        }

        final TextView bonus_amount = mRoot.findViewById(ResourceIds.chatsTileAmount);
        final TextView bonus_text = mRoot.findViewById(ResourceIds.chatsTileText);

        final Button bonus_cta_button = mRoot.findViewById(ResourceIds.chatsTileButton);
        // The chats tile opens the conversations list and the paywall tile opens the buy credits
        // page. The nearby button and the hero card button are handled by AppUtils.
        bonus_cta_button.setOnClickListener(v -> {
            v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            NavigationManager.getInstance().goToPage(Identifiers.PageIdentifier.PAGE_CONVERSATIONS_LIST, null);
        });

        final TextView paywall_tile_amount = mRoot.findViewById(ResourceIds.paywallTileAmount);
        final TextView paywall_tile_text = mRoot.findViewById(ResourceIds.paywallTileText);

        final Button paywall_tile_button = mRoot.findViewById(ResourceIds.paywallTileButton);
        paywall_tile_button.setOnClickListener(v -> {
            v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

            AppUtils.showBuyCreditsPage(false);
        });

        final TextView nearby_users_text = mRoot.findViewById(ResourceIds.nearbyUsersText);
        final TextView nearby_matches_text = mRoot.findViewById(ResourceIds.nearbyMatchesText);

        final Button nearby_matches_button = mRoot.findViewById(ResourceIds.nearbyMatchesButton);
        nearby_matches_button.setOnClickListener(v -> {
            v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            AppUtils.handleNearbyButtonTap();
        });

        mUserCardButton.setOnClickListener(v -> {
            v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            AppUtils.handleCardButtonTap();
        });

        mRoot.findViewById(ResourceIds.eyecatchersTile).setOnClickListener(v -> {
            v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

            // With enough credits, the tap redeems them: directly when the user's settings redeem
            // automatically, otherwise after a notification offers a one-time or an automatic
            // redemption. With too few credits, it shows a buy credits promo.
            final ArrayList<?> profiles = DataCachingManager.getInstance().getProfilesForListType(Identifiers.UserListTypeIdentifier.EYECATCHER);

            // Acts only when eyecatcher profiles are cached and getIsEyecatcher() is false.
            if (profiles != null && profiles.size() > 0 && Boolean.FALSE.equals(DataCachingManager.getInstance().getIsEyecatcher())) {
                // The balance is compared with getEyecatcherPrice(). The same value is passed as the number
                // in the notification below.
                if (DataService.getInstance().getCreditBalance() >= DataCachingManager.getInstance().getEyecatcherPrice()) {

                    if (DataService.getInstance().getSettingsResponse() != null
                            && DataService.getInstance().getSettingsResponse().redeemCreditsAutomatically()) {
                        // Automatic redemption is on, so no question is asked.
                        DataService.getInstance().redeemCredits();
                    } else {
                        // Both callbacks check the balance again when tapped, because it may
                        // change while the notification is open. redeemAutomaticallyAction also turns on automatic
                        // redemption locally and saves the settings with auto-unlock images
                        // enabled.
                        final Runnable redeemOnceAction = () -> {
                            if (DataService.getInstance().getCreditBalance() >= DataCachingManager.getInstance().getEyecatcherPrice()) {
                                DataService.getInstance().redeemCredits();
                            } else {
                                AppUtils.showBuyCreditsPromoA();
                            }
                        };
                        final Runnable redeemAutomaticallyAction = () -> {
                            if (DataService.getInstance().getCreditBalance() < DataCachingManager.getInstance().getEyecatcherPrice()) {
                                AppUtils.showBuyCreditsPromoA();
                            } else {
                                DataService.getInstance().redeemCredits();

                                final DataService client = DataService.getInstance();

                                if (client.getSettingsResponse() != null && !client.getSettingsResponse().redeemCreditsAutomatically()) {
                                    client.getSettingsResponse().setRedeemCreditsAutomatically(true);
                                    SettingsUpdateRequestDto request = AppUtils.buildSettingsUpdateRequest();
                                    request.setAutoUnlockImages(true);
                                    client.saveSettings(request);
                                }
                            }
                        };
                        // The notification appears 400 ms after the tap and carries the price and
                        // the two actions above.
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            final HashMap params = NotificationManager2.getInstance().getStore().buildNumberedNotification(DataCachingManager.getInstance().getEyecatcherPrice(), redeemOnceAction, redeemAutomaticallyAction);
                            NotificationManager2.getInstance().showNotification(Identifiers.NotificationIdentifier.Unspecified, params);

                            // The pending flag and the stored dialog-seen mark are set only when
                            // the flag is not already pending.
                            if (!DataService.getInstance().isAutoUnlockPending()) {
                                DataService.getInstance().setAutoUnlockPending(true);
                                SharedPreferencesManager.getInstance().storeAutoUnlockImagesDialogSeen();
                            }
                        }, 400);
                    }
                } else {
                    AppUtils.showBuyCreditsPromoA();
                }
            }
        });

        // Cards are bound last, after every tile has its listener.
        bindProductCards();
    }

    /**
     * Shows the user's avatar and a label that reflects the eyecatcher flag. With
     * animateIfFlagChanged false and the flag null, both are hidden. With true, the method returns
     * early when the flag is the same as on the last run. Otherwise the image, the label text and
     * colour, and the border are all updated.
     */
    private void updateAvatar(boolean animateIfFlagChanged) {
        if (!animateIfFlagChanged && DataCachingManager.getInstance().getIsEyecatcher() == null) {
            mAvatarLabel.setVisibility(View.INVISIBLE);
            mAvatar.setVisibility(View.INVISIBLE);
        } else {
            if (animateIfFlagChanged && DataCachingManager.getInstance().getIsEyecatcher() == mLastUserMode) {
                return;
            }

            // A missing current user leaves the image untouched, but the label and border are
            // still updated.
            final UserProfile user = DataCachingManager.getInstance().getCurrentUser();
            if (user != null) {
                if (user.getAvatarImageUrl() != null) {
                    // The image is loaded at the quarter display width that the avatar's layout
                    // size is based on.
                    final int pixels = ImageHelper.getInstance().getImageWidthForIdentifier(Identifiers.ImageWidthIdentifier.QUARTER_DISPLAY_WIDTH);
                    ImageHelper.getInstance().displayImageSized(user.getAvatarImageUrl(), pixels, true, false, mAvatar, android.R.color.white);
                } else {
                    // Without an image URL, a gender placeholder is used. Other genders keep
                    // whatever image was set before.
                    if (user.getGenderIdentifier() == GenderIdentifier.MALE) {
                        mAvatar.setImageResource(DrawableIds.avatarMale);
                    } else if (user.getGenderIdentifier() == GenderIdentifier.FEMALE) {
                        mAvatar.setImageResource(DrawableIds.avatarFemale);
                    }
                }
            }

            // Boolean.TRUE.equals treats null like false, so an unknown flag is shown as inactive.
            if (Boolean.TRUE.equals(DataCachingManager.getInstance().getIsEyecatcher())) {
                mAvatarLabel.setText(StyleResourceIds.avatarLabelActive);
                mAvatarLabel.setTextColor(ContextCompat.getColor(MyApplication.getInstance(), ColorStringIds.highlightColor));

                int color = MyApplication.getInstance().getColor(ColorStringIds.highlightColor);
                mAvatar.setBorderColor(color);

                // The outline shadow colours can only be set from API 28 (P) on.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    mAvatar.setOutlineAmbientShadowColor(color);
                    mAvatar.setOutlineSpotShadowColor(color);
                }
            } else {
                mAvatarLabel.setText(StyleResourceIds.avatarLabelInactive);
                mAvatarLabel.setTextColor(ContextCompat.getColor(MyApplication.getInstance(), ColorStringIds.defaultColor));

                int color = MyApplication.getInstance().getColor(android.R.color.transparent);
                mAvatar.setBorderColor(color);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    mAvatar.setOutlineAmbientShadowColor(color);
                    mAvatar.setOutlineSpotShadowColor(color);
                }
            }

            mAvatarLabel.setVisibility(View.VISIBLE);
            mAvatar.setVisibility(View.VISIBLE);

            // Stored so the next updateAvatar(true) can tell whether the flag changed.
            mLastUserMode = DataCachingManager.getInstance().getIsEyecatcher();
        }
    }

    private void bindHeroButtons() {
        bindPaywall();
    }

    /**
     * Requests 100 neighbourhood profiles from offset 0. The results arrive through the radar
     * broadcasts.
     */
    private void requestNeighborhoodUsers() {
        Logger.debug("MainFragment", "RadarListDebug:    _requestUserProfilesInNeighborhood() - lastSubmittedLocation is != null");
        DataService.getInstance().fetchNeighborhoodUsers(100, 0);
    }

    private void onPromoPageSelected(int position) {
        if (mHeroIndicator != null) {
            mHeroIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * Picks three store products and binds them to the left, centre and right cards of the offer
     * banner. It returns when the activity is gone or finishing or the view is missing, and does
     * nothing when the store list is missing or empty. When fewer than three products are picked,
     * it binds nothing and schedules no banner refresh.
     */
    private void bindProductCards() {
        if (getActivity() == null || getActivity().isFinishing() || mRoot == null) {
            return;
        }
        // The product list stored under this store key. The cast assumes the map holds ArrayLists
        // of CatlopProduct.
        ArrayList<CatlopProduct> googleProducts = (ArrayList<CatlopProduct>) DataCachingManager.getInstance().getFilteredProducts().get("google");
        if (googleProducts != null && !googleProducts.isEmpty()) {
            // Sorting a copy keeps the cached list's order unchanged.
            ArrayList<CatlopProduct> products = new ArrayList<>(googleProducts);
            // Sorts ascending by product id. If reading an id throws, the pair counts as equal.
            products.sort((product1, product2) -> {
                int productId1;
                int productId2;
                try {
                    productId1 = product1.getProductId();
                    productId2 = product2.getProductId();
                } catch (Exception e) {
                    return 0;
                }
                return productId1 - productId2;
            });
            // Take the featured product with its neighbours, or the first three products when none is featured.
            ArrayList<CatlopProduct> finalProducts = new ArrayList<>();
            int saleIndex = 0;

            // Example with sorted ids [10, 20, 30, 40]: if 30 is featured, the pick is [20, 30,
            // 40]. If 10 is featured, it is [40, 10, 20], wrapping to the last product; if 40 is
            // featured, it is [30, 40, 10]. With none featured, it is the first three, [10, 20,
            // 30]. A single featured product on its own is added three times.
            while (saleIndex < products.size()) {
                if (products.get(saleIndex) == null || !products.get(saleIndex).isFeatured()) {
                    if (saleIndex == products.size() - 1) {
                        int count = 0;

                        while (count < 3 && count < products.size()) {
                            finalProducts.add(products.get(count));
                            ++count;
                        }

                        break;
                    }
                } else {
                    if (saleIndex - 1 >= 0) {
                        finalProducts.add(products.get(saleIndex - 1));
                    } else {
                        finalProducts.add(products.get(products.size() - 1));
                    }

                    finalProducts.add(products.get(saleIndex));
                    if (saleIndex + 1 < products.size()) {
                        finalProducts.add(products.get(saleIndex + 1));
                    } else {
                        finalProducts.add(products.get(0));
                    }

                    break;
                }

                ++saleIndex;
            }

            // Moves a featured product to the middle, at index size / 2, which is 1 for three
            // products.
            saleIndex = 0;

            while (saleIndex < finalProducts.size()) {
                if (finalProducts.get(saleIndex).isFeatured() && saleIndex != finalProducts.size() / 2) {
                    Collections.swap(finalProducts, saleIndex, finalProducts.size() / 2);
                }

                ++saleIndex;
            }

            // Example: prices [4.99, 9.99, 19.99] become [19.99, 9.99, 4.99], so the left card
            // holds the higher of the two side prices.
            if (finalProducts.size() >= 3 && finalProducts.get(2).getPrice() > finalProducts.get(0).getPrice()) {
                Collections.swap(finalProducts, 0, 2);
            }

            if (finalProducts.size() >= 3 && mRoot != null) {
                boolean saleOfferActivated = false;

                for (int index = 0; index < 3; ++index) {
                    // The left and right cards are looked up from the banner directly; the centre
                    // card is looked up inside the centre preview card.
                    View container = mBannerOffer;
                    int resourceId = ResourceIds.productCardLeft;
                    if (index == 1) {
                        resourceId = ResourceIds.productCardCenter;
                        container = container.findViewById(ResourceIds.previewCardCenter);
                    } else if (index == 2) {
                        resourceId = ResourceIds.productCardRight;
                    }

                    CatlopProduct product = finalProducts.get(index);

                    final CustomBackgroundConstraintLayout cardView = container.findViewById(resourceId);
                    if (cardView != null) {
                        View priceCta = cardView.findViewById(ResourceIds.productPriceButton);
                        bindProductCard(cardView, product, priceCta);
                        // A tap buys only once the store's product details for the provider are
                        // loaded. Haptic feedback is given either way.
                        priceCta.setOnClickListener(v -> {
                            if (product != null && MainActivity.getInstance().hasProductDetails(product.getProvider())) {
                                purchaseProduct(product);
                            }

                            v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                        });
                    }

                    // Only the first sale product found marks the sale offer, and only if no sale
                    // was marked before for this view.
                    if (product != null && product.isSaleProduct() && !mBonusOfferVisible && !saleOfferActivated) {
                        mBonusOfferVisible = true;
                        saleOfferActivated = true;
                    }
                }

                // Adds the sale padding below the products container, once.
                if (saleOfferActivated && mBonusOfferVisible) {
                    View targetView = mRoot.findViewById(ResourceIds.productsContainer);
                    targetView.setPadding(targetView.getPaddingLeft(),
                            targetView.getPaddingTop(), targetView.getPaddingRight(),
                            targetView.getPaddingBottom() + MyApplication.getInstance().getResources().getDimensionPixelSize(ViewIds.saleProductPadding));
                }

                // Banner visibility depends on the product list, so it is checked again after
                // binding.
                scheduleBannerRefresh();
            }
        }
    }

    /**
     * Shows or hides two promo tiles from the currently visible promo events. The promo tile
     * counts down to its event's start or end; the special event tile opens a full-screen page.
     * Each tile needs a matching event name and a target gender that is null or equal to the
     * current user's. The countdown timers call this method again when they finish, which moves
     * the tile to its next phase.
     */
    private void updateYearEnd() {
        ArrayList<PromoTileEvent> events = DataCachingManager.getInstance().getCurrentlyVisiblePromoTileEvents();

        if (events.size() > 0) {
            PromoTileEvent promoTileEvent = null;

            // The loop does not stop at a match, so the last event with this name wins.
            for (PromoTileEvent event : events) {
                if (event.getEventName().equals("black_week_2022")) {
                    promoTileEvent = event;
                }
            }

            if (mPromoView != null && promoTileEvent != null && (promoTileEvent.getTargetGenderIdentifier() == null ||
                    promoTileEvent.getTargetGenderIdentifier().equals(DataCachingManager.getInstance().getCurrentUser().getGenderIdentifier()))) {
                TextView promoTileTitleView = mPromoView.findViewById(ResourceIds.promoTileTitle);
                mPromoCountDown = mPromoView.findViewById(ResourceIds.promoTileCountdown);
                TextView promoTileSubtitle = mPromoView.findViewById(ResourceIds.promoTileSubtitle);

                View promoInfoButton = mPromoView.findViewById(ResourceIds.promoTileInfoButton);

                // Timestamps are read as local device time or as UTC, depending on the event's
                // flag.
                Date eventStartDate = promoTileEvent.getTimestampsReferToDeviceTimezone() ?
                        AppUtils.parseIsoDateTime(promoTileEvent.getEventStartDateString()) : AppUtils.parseUtcDateTime(promoTileEvent.getEventStartDateString());

                Date eventEndDate = promoTileEvent.getTimestampsReferToDeviceTimezone() ?
                        AppUtils.parseIsoDateTime(promoTileEvent.getEventEndDateString()) : AppUtils.parseUtcDateTime(promoTileEvent.getEventEndDateString());

                // Server-synced time, not the raw device clock, decides the phase.
                long syncedTimeNow = AppConfigService.getInstance().getSyncedTimeMillis(true);

                // There are three phases. Before the start, the tile shows an upcoming title and a
                // countdown and cannot be tapped. Between start and end, it shows an active title
                // and a countdown to the end, and a tap opens the buy credits page. After the end,
                // it shows an ended title and hides the countdown.
                if (syncedTimeNow < eventStartDate.getTime()) {
                    if (mEventEndCountdown != null) {
                        mEventEndCountdown.cancel();
                        mEventEndCountdown = null;
                    }

                    promoTileTitleView.setText(StyleResourceIds.promoTileUpcoming);

                    // A running start timer is kept, so repeated calls do not stack timers.
                    if (mEventStartCountdown == null) {
                        long timerInterval = eventStartDate.getTime() - syncedTimeNow;
                        // Ticks every 1000 ms. For example, 125,000 ms left is shown as "02:05",
                        // and 9,000 ms as "09".
                        mEventStartCountdown = new CountDownTimer(timerInterval, 1000) {
                            @Override
                            public void onTick(long millsUntilTilFinished) {
                                long msTillFinished = millsUntilTilFinished;
                                // Splits the remaining time into days, hours, minutes and seconds.
                                // Example: 90,061,000 ms is 1 day, 1 h, 1 min and 1 s, shown as
                                // "1:01:01:01". Leading days, hours or minutes that are 0 are
                                // left out; seconds always show with two digits.
                                long days = Math.max(0, msTillFinished / (24 * 60 * 60 * 1000));
                                msTillFinished -= days * (24 * 60 * 60 * 1000);
                                long hours = Math.max(0, msTillFinished / (60 * 60 * 1000));
                                msTillFinished -= hours * (60 * 60 * 1000);
                                long minutes = Math.max(0, msTillFinished / (60 * 1000));
                                msTillFinished -= minutes * (60 * 1000);
                                long seconds = Math.max(0, msTillFinished / 1000);

                                StringBuilder timeBuilder = new StringBuilder();

                                if (days > 0) {
                                    timeBuilder.append(days).append(":");
                                }

                                if (hours > 0 || days > 0) {
                                    timeBuilder.append(hours >= 10 ? String.valueOf(hours) : "0" + hours).append(":");
                                }

                                if (minutes > 0 || hours > 0 || days > 0) {
                                    timeBuilder.append(minutes >= 10 ? String.valueOf(minutes) : "0" + minutes).append(":");
                                }

                                timeBuilder.append(seconds >= 10 ? String.valueOf(seconds) : ("0" + seconds));

                                // The text is set only while the fragment is attached and its
                                // activity is alive. The timer keeps ticking either way.
                                if (getActivity() == null || getActivity().isFinishing() ||
                                                isDetached() || isRemoving()) {
                                    return;
                                }

                                mPromoCountDown.setText(timeBuilder.toString());
                            }

                            @Override
                            public void onFinish() {
                                // Cleared before the recursive call, so updateYearEnd can create
                                // the end timer.
                                mEventStartCountdown = null;

                                updateYearEnd();
                            }
                        }.start();
                    }

                    // The tile is disabled and its click listener removed until the event starts.
                    mPromoCountDown.setVisibility(View.VISIBLE);
                    promoTileSubtitle.setVisibility(View.GONE);
                    mPromoView.setEnabled(false);
                    mPromoView.setOnClickListener(null);
                } else if (syncedTimeNow < eventEndDate.getTime()) {
                    if (mEventStartCountdown != null) {
                        mEventStartCountdown.cancel();
                        mEventStartCountdown = null;
                    }

                    promoTileTitleView.setText(StyleResourceIds.promoTileActive);

                    // Uses the same formatting as the start timer, but counts down to the end
                    // instead.
                    if (mEventEndCountdown == null) {
                        long timerInterval = eventEndDate.getTime() - syncedTimeNow;
                        mEventEndCountdown = new CountDownTimer(timerInterval, 1000) {
                            @Override
                            public void onTick(long millsUntilFinished) {
                                long msTillFinished = millsUntilFinished;
                                long days = Math.max(0, msTillFinished / (24 * 60 * 60 * 1000));
                                msTillFinished -= days * (24 * 60 * 60 * 1000);
                                long hours = Math.max(0, msTillFinished / (60 * 60 * 1000));
                                msTillFinished -= hours * (60 * 60 * 1000);
                                long minutes = Math.max(0, msTillFinished / (60 * 1000));
                                msTillFinished -= minutes * (60 * 1000);
                                long seconds = Math.max(0, msTillFinished / 1000);

                                StringBuilder timeBuilder = new StringBuilder();

                                if (days > 0) {
                                    timeBuilder.append(days).append(":");
                                }

                                if (hours > 0 || days > 0) {
                                    timeBuilder.append(hours >= 10 ? String.valueOf(hours) : "0" + hours).append(":");
                                }

                                if (minutes > 0 || hours > 0 || days > 0) {
                                    timeBuilder.append(minutes >= 10 ? String.valueOf(minutes) : "0" + minutes).append(":");
                                }

                                timeBuilder.append(seconds >= 10 ? String.valueOf(seconds) : ("0" + seconds));

                                if (getActivity() == null || getActivity().isFinishing() ||
                                        isDetached() || isRemoving()) {
                                    return;
                                }

                                mPromoCountDown.setText(timeBuilder.toString());
                            }

                            @Override
                            public void onFinish() {
                                mEventEndCountdown = null;

                                updateYearEnd();
                            }
                        }.start();
                    }

                    // Cleared until the end timer's next tick writes the remaining time.
                    mPromoCountDown.setText("");

                    mPromoCountDown.setVisibility(View.VISIBLE);
                    promoTileSubtitle.setVisibility(View.VISIBLE);
                    mPromoView.setEnabled(true);
                    // Tapping an active tile records the tap and opens the buy credits page.
                    mPromoView.setOnClickListener((v) -> {
                        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                        AnalyticsService.getInstance().trackEventById("EVENT_ID_TILE_PROMO_TAPPED");

                        AppUtils.showBuyCreditsPage(false);
                    });
                } else {
                    // The event is over, so both timers are stopped.
                    cancelEventCountdowns();

                    promoTileTitleView.setText(StyleResourceIds.promoTileEnded);

                    mPromoCountDown.setVisibility(View.GONE);
                    promoTileSubtitle.setVisibility(View.GONE);
                    mPromoView.setEnabled(false);
                    mPromoView.setOnClickListener(null);
                }

                promoInfoButton.setClickable(true);
                promoInfoButton.setOnClickListener(v -> {
                    v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

                    // The dialog is created on the first tap and reused after that. It is shown
                    // only if it is not already showing and the activity is ready for UI.
                    if (mDismissibleDialog == null) {
                        mDismissibleDialog = NotificationFactory.createDismissibleDialog();
                    }

                    if (!mDismissibleDialog.isShowing() && MainActivity.getInstance().isReadyForUi()) {
                        mDismissibleDialog.show();
                    }
                });

                // Layer types follow the same legacy switch as the buy preview cards.
                final View coverImageView = mRoot.findViewById(ResourceIds.promoTileCover);
                if (coverImageView != null) {
                    if (AppUtils.needsLegacyWorkAround()) {
                        coverImageView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    } else {
                        mPromoView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                        coverImageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    }
                }
                mPromoView.setVisibility(View.VISIBLE);
            } else {
                if (mPromoView != null && mPromoView.getVisibility() == View.VISIBLE) {
                    mPromoView.setVisibility(View.GONE);
                }
            }

            PromoTileEvent special_promo_event = null;

            // Unlike the loop above, this one uses the first event with this name.
            for (PromoTileEvent event : events) {
                if (event.getEventName().equals("xmas_calendar_2022")) {
                    special_promo_event = event;
                    break;
                }
            }

            if (mRadarEvents != null && special_promo_event != null && (special_promo_event.getTargetGenderIdentifier() == null ||
                    special_promo_event.getTargetGenderIdentifier().equals(DataCachingManager.getInstance().getCurrentUser().getGenderIdentifier()))) {

                final View cardBackgroundLayout = mRoot.findViewById(ResourceIds.specialEventCard);
                if (cardBackgroundLayout != null) {
                    if (AppUtils.needsLegacyWorkAround()) {
                        cardBackgroundLayout.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    } else {
                        mRadarEvents.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                        cardBackgroundLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    }
                }

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mRadarEvents.getLayoutParams();

                PromoTileEvent finalSpecial_promo_event = special_promo_event;

                // The tap posts the navigation with no delay and passes the event to the
                // full-screen page as the param1 argument. Nothing happens while a navigation
                // transition is in progress.
                mRadarEvents.findViewById(ResourceIds.specialEventCard).setOnClickListener((v) -> {
                    Logger.debug("MainFragment", "specialEventDebug:    specialEventCard was clicked");
                    v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                    v.postDelayed(() -> {
                        if (MainActivity.getInstance().isReadyForUi()) {
                            if (!NavigationManager.getInstance().transitionInProgress) {
                                if (MainActivity.getInstance().isReadyForUi()) {
                                    Bundle args = new Bundle();
                                    args.putSerializable(Identifiers.ParameterKeysIdentifiers.param1.name(), finalSpecial_promo_event);
                                    NavigationManager.getInstance().goToPage(Identifiers.PageIdentifier.PAGE_PROMO_TILE_FULLSCREEN, args);
                                }
                                AnalyticsService.getInstance().trackEventById("EVENT_ID_TILE_PROMO_TAPPED");
                            }
                        }
                    }, 0);
                });

                mRadarEvents.setVisibility(View.VISIBLE);
            } else {
                if (mRadarEvents != null && mRadarEvents.getVisibility() == View.VISIBLE) {
                    mRadarEvents.setVisibility(View.GONE);
                }
            }

        } else {
            // There are no visible events, so both tiles are hidden.
            if (mPromoView != null && mPromoView.getVisibility() == View.VISIBLE) {
                mPromoView.setVisibility(View.GONE);
            }

            if (mRadarEvents != null && mRadarEvents.getVisibility() == View.VISIBLE) {
                mRadarEvents.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills the neighbourhood grid and the small radar preview from the cached radar list, then
     * switches the radar area out of its placeholder layout. Adapters are created once and reused;
     * each pass only reattaches and redraws them.
     */
    private void updateGridList() {
        if (mNeighborhoodUsers != null) {
            if (mGridNeighborHoodAdapter == null) {
                mGridNeighborHoodAdapter = new UsersListAdapter(Identifiers.UserListTypeIdentifier.RADAR, true);
                mGridNeighborHoodAdapter.setListName("MainFragment");

                String gridTitle = MyApplication.getInstance().getString(StyleResourceIds.neighborhoodTitle);
                String gridFooter = MyApplication.getInstance().getString(StyleResourceIds.neighborhoodFooter);

                mGridNeighborHoodAdapter.setHeaderTitle(gridTitle);
                // The footer action calls back into onAction, which opens the radar list.
                mGridNeighborHoodAdapter.setAction(gridFooter, true, true, this);
                mGridNeighborHoodAdapter.setUseElevation(true);
                // Shows at most 8 users when memory is low, otherwise at most 16.
                mGridNeighborHoodAdapter.setVisibleLimit(true, MyApplication.getInstance().hasLowMemory()? 8 : 16);
                mGridNeighborHoodAdapter.setShowContentDescription(true);
                mGridNeighborHoodAdapter.disableActionDateTracking();
                mGridNeighborHoodAdapter.notifyUpdate();
            }

            if (mNeighborhoodUsers.getAdapter() == null || mNeighborhoodUsers.getAdapter() != mGridNeighborHoodAdapter) {
                mNeighborhoodUsers.setAdapter(mGridNeighborHoodAdapter);
            }

            if (mNeighborhoodUsers != null && mGridNeighborHoodAdapter != null) {
                mGridNeighborHoodAdapter.notifyUpdate();
            }
        }

        if (mRoot != null) {
            final DataCachingManager cache = DataCachingManager.getInstance();
            final Identifiers.UserListTypeIdentifier type = Identifiers.UserListTypeIdentifier.RADAR;

            // The preview's grid depends on how many profiles are cached. One profile gets a
            // single column. None or two get two columns with 1 as the third argument, and three
            // or more get two columns with 0.
            ArrayList<?> userProfiles = cache.getProfilesForListType(type);
            View noResultsView = mRoot.findViewById(ResourceIds.radarContent);

            if (userProfiles != null) {
                MyGridLayoutManager gridLayout;
                switch (userProfiles.size()) {
                    case 0:
                    case 2:
                        gridLayout = new MyGridLayoutManager(getActivity(), 2, 1, false);
                        break;
                    case 1:
                        gridLayout = new MyGridLayoutManager(getActivity(), 1, 0, false);
                        break;
                    default:
                        gridLayout = new MyGridLayoutManager(getActivity(), 2, 0, false);
                        break;
                }

                mRadarUsers.setLayoutManager(gridLayout);

                // Limited to four tiles, each at half width.
                if (mCachedRadarAdapter == null) {
                    mCachedRadarAdapter = new UsersListAdapter(type, true);
                    mCachedRadarAdapter.setListName("MainFragment");
                    mCachedRadarAdapter.setPadding(MyApplication.getInstance().getResources().getDimensionPixelSize(ViewIds.userListItemPadding));
                    mCachedRadarAdapter.setColumnCount(0);
                    mCachedRadarAdapter.setHalfWidth(true);
                    mCachedRadarAdapter.setVisibleLimit(true, 4);

                    // Content descriptions are turned on only below API 28 (P).
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                        mCachedRadarAdapter.setShowContentDescription(true);
                    }
                    mCachedRadarAdapter.notifyUpdate();
                }

                if (mRadarUsers.getAdapter() == null || mRadarUsers.getAdapter() != mCachedRadarAdapter) {
                    mRadarUsers.setAdapter(mCachedRadarAdapter);
                }

                // The radar content view is visible whenever a cached list exists, even an empty
                // one, and invisible when there is none.
                if (noResultsView != null) {
                    noResultsView.setVisibility(View.VISIBLE);
                }
            } else {
                if (noResultsView != null) {
                    noResultsView.setVisibility(View.INVISIBLE);
                }
            }

            if (mRadarUsers != null && mCachedRadarAdapter != null) {
                mCachedRadarAdapter.notifyUpdate();
            }
        }
        // Runs even when no root view exists, switching the radar area back to its wrap-content
        // layout.
        setRatioLayout(false);
    }

    /**
     * true gives the radar area a fixed width-to-height ratio of 1:0.945 and shows the
     * placeholder. false returns it to wrap-content height and hides the placeholder. The cast
     * requires the radar layout to sit in a ConstraintLayout.
     */
    private void setRatioLayout(boolean showPlaceholder) {
        if (showPlaceholder) {
            ((ConstraintLayout.LayoutParams) mRadarLayout.getLayoutParams()).dimensionRatio = "1:0.945";
            // A height of 0 lets ConstraintLayout derive the height from the ratio; for example,
            // 1000 px wide gives 945 px high.
            mRadarLayout.getLayoutParams().height = 0;
            mGridView.setVisibility(View.VISIBLE);
        } else {
            ((ConstraintLayout.LayoutParams) mRadarLayout.getLayoutParams()).dimensionRatio = null;
            // Wrap-content height lets the radar list decide the size again.
            mRadarLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            mGridView.setVisibility(View.GONE);
        }
    }

    /**
     * Works like updateVisitors, but for the eyecatcher row. A missing or stale cache redraws and
     * re-fetches profiles; otherwise the adapter is built once, attached, and faded in when the
     * list has entries. The row is limited to 10 items and, when empty, is made transparent but
     * not removed.
     */
    private void updateEyecatchers() {
        final DataCachingManager cache = DataCachingManager.getInstance();
        final Identifiers.UserListTypeIdentifier type = Identifiers.UserListTypeIdentifier.EYECATCHER;

        if (cache.getProfilesForListType(type) == null || DataCachingManager.getInstance().shouldRefreshList(type)) {
            if (mEyecatchers != null && mEyecatchersAdapter != null) {
                mEyecatchersAdapter.notifyUpdate();
            }
            refreshProfilesList();
            return;
        }

        if (mEyecatchers != null) {
            if (mEyecatchersAdapter == null) {
                mEyecatchersAdapter = new UsersListAdapter(type, false);
                mEyecatchersAdapter.setListName("MainFragment");
                mEyecatchersAdapter.setColumnCount(0);
                mEyecatchersAdapter.setLoading(true);
                mEyecatchersAdapter.setPadding(MyApplication.getInstance().getResources().getDimensionPixelSize(ViewIds.userListItemPadding));
                mEyecatchersAdapter.setItemSize(getQuarterScreenWidth());
                mEyecatchersAdapter.setVisibleLimit(true, 10);
                mEyecatchersAdapter.setShowContentDescription(true);
                mEyecatchersAdapter.disableActionDateTracking();
                mEyecatchersAdapter.notifyUpdate();
            }

            if (mEyecatchers.getAdapter() == null || mEyecatchers.getAdapter() != mEyecatchersAdapter) {
                mEyecatchers.setAdapter(mEyecatchersAdapter);
            }

            if (mEyecatchersAdapter != null) {
                mEyecatchersAdapter.notifyUpdate();
            }

            final ArrayList<?> cachedUserLists = DataCachingManager.getInstance().getProfilesForListType(type);
            if (cachedUserLists != null && cachedUserLists.size() > 0) {
                mEyecatchers.animate().alpha(1.0f).setStartDelay(400).setDuration(200)
                                .setInterpolator(new AccelerateDecelerateInterpolator());
            } else {
                mEyecatchers.setAlpha(0f);
            }
        }
    }

    @Override
    public void onKeyboardShown() {
        // Passes the keyboard event to the registration card only while that card is visible.
        if (mCollapsingToolbar != null && mCollapsingToolbar.getCardView() != null && mCollapsingToolbar.getCardView().getVisibility() == View.VISIBLE) {
            mCollapsingToolbar.onKeyboardOpen();
        }
        super.onKeyboardShown();
    }

    @Override
    public void onToolbarInitialization() {
        super.onToolbarInitialization();
        // toolbar exists only after the base class has set it up.
        if (toolbar != null) {
            toolbar.setTitle(StyleResourceIds.mainTitle);
        }
    }

    /**
     * Starts a payment for the product, and does nothing for null. For the store provider checked
     * here, the product id is shown as a message and passed on as the package name; other
     * providers pass null.
     */
    public void purchaseProduct(CatlopProduct product) {
        if (product != null) {
            String packageName = null;
            if ("google".equals(product.getProvider())) {
                MainActivity.getInstance().showMessage(product.getProduct(), 0);
                packageName = product.getProduct();
            }

            CatlopPaymentProcess pp = new CatlopPaymentProcess(product);
            DataService.getInstance().startPayment(pp, false, packageName, true);
        }
    }

    /**
     * Binds a product with its prices, discount and decoration images to a product card.
     */
    void bindProductCard(CustomBackgroundConstraintLayout productCardView, CatlopProduct product, View priceBg) {
        // Keeps the card from taking focus by default, which is available from API 26 (O) on.
        final int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= Build.VERSION_CODES.O) {
            productCardView.setFocusedByDefault(false);
        }
        ImageView photoImageView = productCardView.findViewById(ResourceIds.productDecoration);
        ImageView bottomImageView = productCardView.findViewById(ResourceIds.productBottomImage);
        // Cleared first, so a card that is bound again does not keep an old bottom image.
        bottomImageView.setImageDrawable(null);
        View iconView = productCardView.findViewById(ResourceIds.productIcon);

        TextView tvValue = productCardView.findViewById(ResourceIds.productAmount);

        tvValue.setVisibility(View.VISIBLE);

        TextView tvTitle = productCardView.findViewById(ResourceIds.productTitle);

        TextView tvPrice = productCardView.findViewById(ResourceIds.productPrice);

        TextView tvSecondaryPrice = productCardView.findViewById(ResourceIds.productSecondaryPrice);

        View ivDiagonal = productCardView.findViewById(ResourceIds.productSecondaryPriceDivider);

        LottieAnimationView animView = productCardView.findViewById(ResourceIds.productAnimation);
        // Reset to opaque, because the fade check below relies on the alpha being exactly 1.
        animView.setAlpha(1.0f);

        TextView salePriceLabel = productCardView.findViewById(ResourceIds.productSalePrice);
        TextView discountLabel = productCardView.findViewById(ResourceIds.productDiscount);
        View saleBadge = productCardView.findViewById(ResourceIds.productSaleBanner);

        productCardView.findViewById(ResourceIds.productOverlay);
        productCardView.findViewById(ResourceIds.productBottomBar);

        // Image URLs are kept only when they end in an image extension. They are loaded after the
        // product block.
        String mediaTopUrl = null;
        String mediaBottomUrl = null;
        if (product != null) {
            boolean hasProductDetails = MainActivity.getInstance().hasProductDetails(product.getProvider());

            // Featured cards scale the amount, the price texts and the icon by factors read from
            // float resources.
            if (product.isFeatured()) {
                TypedValue value = new TypedValue();
                getResources().getValue(ViewIds.featuredAmountScale, value, true);
                float amountMultiplier = value.getFloat();

                getResources().getValue(ViewIds.featuredTextScale, value, true);
                float textMultiplier = value.getFloat();

                getResources().getValue(ViewIds.featuredIconScale, value, true);
                float iconMultiplier = value.getFloat();

                tvValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(ViewIds.productAmountTextSize) * amountMultiplier);

                tvPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(ViewIds.productPriceTextSize) * textMultiplier);
                tvSecondaryPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(ViewIds.productSecondaryPriceTextSize) * textMultiplier);
                tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(ViewIds.productTitleTextSize) * textMultiplier);

                int iconSize = (int) (getResources().getDimension(ViewIds.productIconSize) * iconMultiplier);
                iconView.getLayoutParams().width = iconSize;
                iconView.getLayoutParams().height = iconSize;
            }

            // The amount shown is the product's contingent.
            tvValue.setText(String.valueOf(product.getContingent()));

            PriceInfo salePriceInfo;
            boolean showConvertedPrice;
            boolean specialDeal;
            String originalPriceText;
            String discountText;

            // A sale product that replaces another shows the replaced product's price as its
            // original price. The original starts as the product's MSRP and is replaced by the
            // replaced product's price when that can be found. For other providers it comes from
            // the config, and for the three store providers checked here from the activity's store
            // details.
            if (product.isSaleProduct() && product.replacesProduct() != null) {
                double originalPrice = product.getMsrp();

                CatlopProduct realOriginalProduct = AppConfigService.getInstance().getProductList().getProduct(product.replacesProduct(), product.getProvider());

                // Is 0 when the replaced product is unknown, which makes specialDeal false unless
                // the product's contingent is also 0.
                int originalContingent = realOriginalProduct != null ? realOriginalProduct.getContingent() : 0;

                PriceInfo originalPriceInfo;
                if (!"google".equals(product.getProvider()) && !"samsung".equals(product.getProvider())
                        && !"huawei".equals(product.getProvider())) {
                    if (realOriginalProduct != null) {
                        originalPriceInfo = new PriceInfo(realOriginalProduct.getProvider(), realOriginalProduct.getProduct(), realOriginalProduct.getCurrency(), realOriginalProduct.getPrice());
                    } else {
                        originalPriceInfo = null;
                    }
                } else {
                    originalPriceInfo = MainActivity.getInstance().getProductDetails(product.getProvider(), product.replacesProduct());
                }

                String currency;
                if (originalPriceInfo != null) {
                    originalPrice = originalPriceInfo.getPrice();
                    currency = originalPriceInfo.getCurrency();

                    if (!"google".equals(product.getProvider()) && !"samsung".equals(product.getProvider())
                            && !"huawei".equals(product.getProvider())) {
                        salePriceInfo = new PriceInfo(product.getProvider(), product.getProduct(), product.getCurrency(), product.getPrice());
                        showConvertedPrice = true;
                    } else {
                        salePriceInfo = MainActivity.getInstance().getProductDetails(product.getProvider(), product.getProduct());
                        showConvertedPrice = false;
                    }

                    // The percent off is computed only when both prices share a currency. Example:
                    // an original of 10.00 and a sale price of 7.49 give 1 - 0.749 = 0.251, which
                    // rounds to 25. A result of 0 or less gives no discount text.
                    int percentageVal;
                    if (salePriceInfo != null && originalPriceInfo.getCurrency().equals(salePriceInfo.getCurrency())
                            && (percentageVal = (int) Math.round((1.0 - salePriceInfo.getPrice() / originalPriceInfo.getPrice()) * 100.0)) > 0) {
                        discountText = MyApplication.getInstance().getString(StyleResourceIds.discountPercent, Integer.valueOf(percentageVal));
                        // A special deal needs the same contingent as the replaced product,
                        // meaning the same amount for a lower price.
                        specialDeal = originalContingent == product.getContingent();
                    } else {
                        discountText = null;
                        specialDeal = false;
                    }
                } else {
                    // Without original price details, the MSRP is formatted as EUR and no discount
                    // is shown.
                    currency = "EUR";
                    showConvertedPrice = true;
                    discountText = null;
                    specialDeal = false;
                    salePriceInfo = null;
                }

                // Uses the default locale's currency format for the chosen currency code.
                NumberFormat format = NumberFormat.getCurrencyInstance();
                format.setCurrency(Currency.getInstance(currency));
                originalPriceText = format.format(originalPrice);
            } else {
                originalPriceText = null;
                discountText = null;
                showConvertedPrice = true;
                specialDeal = false;
                salePriceInfo = null;
            }

            // For the three store providers, when no sale price was set above, the store's product
            // details give the price. A missing currency leaves salePrice null, and the text
            // fallback below is used.
            String salePrice;
            if (salePriceInfo == null && ("google".equals(product.getProvider()) || "samsung".equals(product.getProvider())
                    || "huawei".equals(product.getProvider()))) {
                PriceInfo salePriceDetails = MainActivity.getInstance().getProductDetails(product.getProvider(), product.getProduct());
                if (salePriceDetails != null && salePriceDetails.getCurrency() != null) {
                    NumberFormat format = NumberFormat.getCurrencyInstance();
                    format.setCurrency(Currency.getInstance(salePriceDetails.getCurrency()));
                    salePrice = format.format(salePriceDetails.getPrice());
                } else {
                    salePrice = null;
                }
                showConvertedPrice = false;
            } else {
                salePrice = null;
            }

            // The sale badge needs a special deal and loaded store details, and its label text is
            // cleared.
            if (product.isSaleProduct() && specialDeal) {
                if (hasProductDetails) {
                    salePriceLabel.setText("");
                    saleBadge.setVisibility(View.VISIBLE);
                } else {
                    saleBadge.setVisibility(View.GONE);
                }
            } else {
                saleBadge.setVisibility(View.GONE);
            }

            // With an original price, the sale label gets the current price and the main price
            // shows the original.
            if (salePrice != null) {
                if (originalPriceText != null) {
                    salePriceLabel.setText(salePrice);
                    tvPrice.setText(originalPriceText);
                } else {
                    tvPrice.setText(salePrice);
                }

                tvSecondaryPrice.setVisibility(View.GONE);
                ivDiagonal.setVisibility(View.GONE);
            } else if (product.getPriceText() != null && !product.getPriceText().isEmpty()) {
                String priceText = product.getPriceText() + " \u20ac";
                String convertedPrice;

                if (product.getGooglePriceFormattedString() != null &&
                    !product.getGooglePriceFormattedString().isEmpty() &&
                                DataService.getInstance().getCurrency() != null &&
                                    !DataService.getInstance().getCurrency().isEmpty()
                ) {
                    if (DataService.getInstance().getCurrency().equals("EUR")) {
                        priceText = product.getGooglePriceFormattedString();
                        convertedPrice = null;
                    } else {
                        convertedPrice = product.getGooglePriceFormattedString();
                    }
                } else {
                    convertedPrice = AppUtils.getFormattedPrice(new BigDecimal(product.getPriceText().replace(",", ".")));
                }

                if (originalPriceText != null) {
                    salePriceLabel.setText(priceText);
                    tvPrice.setText(originalPriceText);
                } else {
                    tvPrice.setText(priceText);
                }

                // The secondary price, with a "~ " prefix, and its divider show only when
                // conversion is wanted and a converted text exists.
                if (showConvertedPrice && convertedPrice != null && !convertedPrice.isEmpty()) {
                    tvSecondaryPrice.setText("~ " + convertedPrice + "  ");
                    tvSecondaryPrice.setVisibility(View.VISIBLE);
                    ivDiagonal.setVisibility(View.VISIBLE);
                } else {
                    tvSecondaryPrice.setVisibility(View.GONE);
                    ivDiagonal.setVisibility(View.GONE);
                }
            }

            if (discountText != null) {
                discountLabel.setText(discountText);
            } else {
                discountLabel.setText("");
            }

            // Sale labels follow the product's dynamic text styles when given. Otherwise both are
            // rotated by the product's sale price rotation.
            if (product.isSaleProduct()) {
                if (product.getDynamicTextPrice() != null) {
                    product.getDynamicTextPrice().apply(salePriceLabel);
                } else {
                    salePriceLabel.setRotation(product.getSalePriceRotation());
                }

                if (product.getDynamicTextDiscount() != null) {
                    product.getDynamicTextDiscount().apply(discountLabel);
                } else {
                    discountLabel.setRotation(product.getSalePriceRotation());
                }
            }

            int middleColor;
            int borderColor;

            // Featured cards use the highlight colour for both fill and border. Others use the
            // default colour with a border of 0.
            if (product.isFeatured()) {
                middleColor = ContextCompat.getColor(MyApplication.getInstance(), ColorStringIds.highlightColor);
                borderColor = middleColor;
            } else {
                middleColor = ContextCompat.getColor(MyApplication.getInstance(), ColorStringIds.defaultColor);
                borderColor = 0;
            }

            // The ripple uses the middle colour with an alpha of 15 out of 255 from API 28 on, and
            // 45 below that.
            productCardView.updateBorderShadowRipple(middleColor, borderColor, Color.argb(sdkInt >= Build.VERSION_CODES.P ? 15 : 45, Color.red(middleColor), Color.green(middleColor), Color.blue(middleColor)));

            productCardView.findViewById(ResourceIds.productPriceBackground).setBackgroundTintList(ColorStateList.valueOf(middleColor));

            // Example: "banner.PNG" is lowercased and accepted, while "clip.mp4" is dropped.
            if (product.getMediaTopUrl() != null) {
                String extension = product.getMediaTopUrl().toLowerCase(Locale.US);
                if (extension.endsWith(".jpg") ||
                            extension.endsWith(".jpeg") ||
                                    extension.endsWith(".gif") ||
                                        extension.endsWith(".png") ||
                                            extension.endsWith(".bmp") ||
                                                    extension.endsWith(".webp")
                ) {
                    mediaTopUrl = product.getMediaTopUrl();
                }
            }

            if (product.getMediaBottomUrl() != null) {
                String extension = product.getMediaBottomUrl().toLowerCase(Locale.US);
                if (
                        extension.endsWith(".jpg") ||
                            extension.endsWith(".jpeg") ||
                                extension.endsWith(".gif") ||
                                    extension.endsWith(".png") ||
                                        extension.endsWith(".bmp") ||
                                            extension.endsWith(".webp")
                ) {
                    mediaBottomUrl = product.getMediaBottomUrl();
                }
            }

            // With store details loaded, a visible loading animation fades out after 400 ms over
            // 200 ms, then is cleared and removed in a later post if the activity is still ready.
            // Otherwise it is cleared and removed at once. Without store details, the loading
            // animation is set if none is loaded.
            if (hasProductDetails) {
                if (animView.getAlpha() == 1.0f && animView.getComposition() != null) {

                    LottieAnimationView finalVideoView = animView;

                    animView.animate().alpha(0f).setStartDelay(400).setDuration(200).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(android.animation.Animator animation) {
                            super.onAnimationEnd(animation);
                            if (MainActivity.getInstance().isReadyForUi()) {
                                finalVideoView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        finalVideoView.setImageDrawable(null);
                                        finalVideoView.setVisibility(View.GONE);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onAnimationStart(android.animation.Animator animation) {
                            super.onAnimationStart(animation);
                        }
                    }).start();
                } else {
                    animView.setImageDrawable(null);
                    animView.setVisibility(View.GONE);
                }
            } else {
                if (animView.getComposition() == null) {
                    animView.setAnimation(StringIds.productLoadingAnimation);
                }
            }
        }

        // Looked up from the fragment root, not the card, so every card binding without top media
        // resets the same preview view.
        ImageView bottom_cta = mRoot.findViewById(ResourceIds.previewDecoration);

        // Images are loaded at a quarter of the display width.
        if (mediaBottomUrl != null) {
            int resizedTargetWidth = ImageHelper.getInstance().getImageWidthForIdentifier(Identifiers.ImageWidthIdentifier.QUARTER_DISPLAY_WIDTH);
            ImageHelper.getInstance().displayImageWithoutPlaceholder(mediaBottomUrl, resizedTargetWidth, true, true, false, bottomImageView, DrawableIds.productBottomPlaceholder);
        }

        if (mediaTopUrl != null) {
            int resizedTargetWidth = ImageHelper.getInstance().getImageWidthForIdentifier(Identifiers.ImageWidthIdentifier.QUARTER_DISPLAY_WIDTH);
            ImageHelper.getInstance().displayImageWithoutPlaceholder(mediaTopUrl, resizedTargetWidth, true, true, false, photoImageView, 0);
            photoImageView.setVisibility(View.VISIBLE);
        } else {
            // With no top image, the decoration is cleared and the preview background reset.
            // Featured cards then use an elevation that is not clipped.
            Logger.debug("MainFragment", "DECO decoDrawable == null");
            photoImageView.setImageDrawable(null);
            bottom_cta.setImageResource(DrawableIds.previewDefaultBackground);
            if (product != null && product.isFeatured()) {
                productCardView.setUseNotClippingElevation(true);
            } else {
                productCardView.setUseNotClippingElevation(false);
            }
        }

        // The badge is looked up from the card's parent and hidden on every binding.
        CustomBackgroundTextView badgeView = ((ViewGroup) productCardView.getParent()).findViewById(ResourceIds.productBadge);
        if (badgeView != null) {
            badgeView.setVisibility(View.GONE);
            Logger.debug("MainFragment", "DECO set badge to view gone.");
        } else {
            Logger.debug("MainFragment", "DECO no badge found.");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Logger.debug("MainFragment", "onActivityCreated.");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Logger.debug("MainFragment", "onConfigurationChanged.");
    }

    /**
     * Turns on the options menu and hides the activity's motion layout when the activity is ready.
     * When isGmsAvailable() is true and the activity is ready and loaded, it starts the payment
     * facade. It also registers the payment receiver, which stays registered until it fires or
     * onDestroy runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug("MainFragment", "startDebug:    onCreate()");
        Logger.debug("MainFragment", "intentStartDebug:    onCreate()");
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        if (MainActivity.getInstance().isReadyForUi() && MainActivity.getInstance().motionLayout != null) {
            MainActivity.getInstance().motionLayout.setVisibility(View.GONE);
        }

        if (MyApplication.getInstance().isGmsAvailable() && MainActivity.getInstance().isReadyForUi() && MainActivity.getInstance().isLoaded()) {
            Logger.debug("MainFragment", "purchaseDebug:    startSetup");

            PayManager.getFacade(MainActivity.getInstance());
        }

        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(paymentPaymentsReceivedReceiver, new IntentFilter("NOTIF_PAYMENT_RECEIVED_PRODUCT_INFOS"));
    }

    /**
     * Inflates the layout, keeps its views, and configures the lists; the lists get their data
     * from onResume. Sections start hidden or transparent and are shown by the update methods.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainActivity.getInstance().applyWindowInsets();

        // Reset so the sale padding can be added again to the newly inflated view.
        mBonusOfferVisible = false;

        mRoot = inflater.inflate(LayoutIds2.fragmentMain, container, false);

        mScrollContainer = mRoot.findViewById(ResourceIds.mainScrollView);
        // Adds extra bottom padding to the scroll view on top of the layout's own padding.
        mScrollContainer.setPadding(mScrollContainer.getPaddingLeft(), mScrollContainer.getPaddingTop(),
        mScrollContainer.getPaddingRight(), mScrollContainer.getPaddingBottom()
        + MyApplication.getInstance().getResources().getDimensionPixelSize(ViewIds.scrollBottomPadding));

        // A focus catcher takes the initial focus.
        mRoot.findViewById(ResourceIds.focusCatcher).requestFocus();

        // The buy preview, which expandBuyPreview and scheduleBannerRefresh show and hide.
        mEditTextLayout = mRoot.findViewById(ResourceIds.buyPreview);

        TextView bonusHintView = mRoot.findViewById(ResourceIds.paywallTileAmount);
        bonusHintView.setText(AppUtils.formatSpannableText(getString(StyleResourceIds.paywallTileText), bonusHintView.getTextSize()));

        mEyecatchersContainer = mRoot.findViewById(ResourceIds.eyecatchersContainer);
        mEyecatchers = mEyecatchersContainer.findViewById(ResourceIds.eyecatchersList);

        mAvatar = mEyecatchersContainer.findViewById(ResourceIds.ownAvatar);
        mAvatarLabel = mEyecatchersContainer.findViewById(ResourceIds.ownAvatarLabel);

        mVisitorsContainer = mRoot.findViewById(ResourceIds.visitorsContainer);
        mVisitorsList = mVisitorsContainer.findViewById(ResourceIds.visitorsList);

        mNeighborhoodUsers = mRoot.findViewById(ResourceIds.neighborhoodList);

        // A quarter of the screen width. It sets the avatar's square size and the minimum height
        // of the eyecatcher and visitor rows, matching their adapters' item size.
        final int thumb_size = getQuarterScreenWidth();

        mAvatar.getLayoutParams().width = thumb_size;
        mAvatar.getLayoutParams().height = thumb_size;

        MyGridLayoutManager eyecatchers_layout = new MyGridLayoutManager(getActivity(), 10, 1, false);
        // as the visitors' row: as many columns as eyecatchers (up to ten), so a few show whole
        eyecatchers_layout.setAdjustSpan(true);

        // The eyecatcher row has no scrolling of its own and no item animations; the visitors row
        // below is set up the same way.
        mEyecatchers.setCanScrollVertically(false);
        mEyecatchers.setCanScrollHorizontally(false);

        mEyecatchers.setItemAnimator(null);

        mEyecatchers.setLayoutManager(eyecatchers_layout);
        // The minimum height keeps room for one row of thumbnails before data arrives.
        mEyecatchers.setMinimumHeight(mEyecatchers.getPaddingTop() + thumb_size + mEyecatchers.getPaddingBottom());
        // Transparent until updateEyecatchers fades it in.
        mEyecatchers.setAlpha(0.0f);

        MyGridLayoutManager visitors_layout = new MyGridLayoutManager(getActivity(), 10, 1, false);

        visitors_layout.setAdjustSpan(true);

        mVisitorsList.setCanScrollVertically(false);
        mVisitorsList.setCanScrollHorizontally(false);

        mVisitorsList.setItemAnimator(null);

        mVisitorsList.setLayoutManager(visitors_layout);
        mVisitorsList.setMinimumHeight(mVisitorsList.getPaddingTop() + thumb_size + mVisitorsList.getPaddingBottom());
        mVisitorsList.setAlpha(0.0f);
        // The visitors section stays hidden until updateVisitors finds cached visitors.
        mVisitorsContainer.setVisibility(View.GONE);

        GridLayoutManager userGridLayout = new MyGridLayoutManager(getActivity(), 2, 1, false);

        // Items of view type 2 or 3 span both columns. Every other item takes one column, as does
        // every item while the adapter does not exist yet.
        userGridLayout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (mNeighborhoodUsers == null || mGridNeighborHoodAdapter == null) {
                    return 1;
                }

                switch (mGridNeighborHoodAdapter.getItemViewType(position)) {
                    case 2:
                    case 3:
                        return 2;
                    default:
                        return 1;
                }
            }
        });

        mNeighborhoodUsers.setCanScrollVertically(false);
        mNeighborhoodUsers.setCanScrollHorizontally(false);

        mNeighborhoodUsers.setItemAnimator(null);

        mNeighborhoodUsers.setLayoutManager(userGridLayout);
        mNeighborhoodUsers.setMinimumHeight(thumb_size);
        mNeighborhoodUsers.addItemDecoration(new UserListItemDecoration(MyApplication.getInstance(), 0));

        mNotifications = mRoot.findViewById(ResourceIds.notificationsList);
        mNotifications.setItemAnimator(null);
        mNotifications.setHasFixedSize(false);

        MyLinearLayoutManager notificationLayoutManager = new MyLinearLayoutManager(getActivity(), 1, false);
        mNotifications.addItemDecoration(new ConversationsListItemDecoration(MyApplication.getInstance(), 0));

        notificationLayoutManager.setAutoMeasureEnabled(true);
        mNotifications.setLayoutManager(notificationLayoutManager);

        TextView notificationsEmptyView = mRoot.findViewById(ResourceIds.notificationsEmpty);
        mNotifications.setEmptyView(notificationsEmptyView);

        mRadarLayout = mRoot.findViewById(ResourceIds.radarLayout);
        mGridView = mRadarLayout.findViewById(ResourceIds.radarPlaceholder);

        mRadarUsers = mRadarLayout.findViewById(ResourceIds.radarList);

        mRadarUsers.setCanScrollVertically(false);
        mRadarUsers.setCanScrollHorizontally(false);

        // Starts with one column. updateGridList replaces the layout manager based on how many
        // profiles are cached.
        mRadarUsers.setLayoutManager(new MyGridLayoutManager(getActivity(), 1, 0, false));

        Logger.debug("MainFragment", "onCreateView.");

        mTopBanner = mRoot.findViewById(ResourceIds.topBanner);
        mBannerOffer = mRoot.findViewById(ResourceIds.offerBanner);
        mPromoView = mRoot.findViewById(ResourceIds.promoTile);
        mRadarEvents = mRoot.findViewById(ResourceIds.specialEventTile);
        mUserCard = mRoot.findViewById(ResourceIds.heroCard);
        View registrationCardView = mRoot.findViewById(ResourceIds.registrationCard);

        mHeroPager = mUserCard.findViewById(ResourceIds.heroPager);
        mHeroIndicator = mUserCard.findViewById(ResourceIds.heroIndicator);

        mHeroIcon0 = mUserCard.findViewById(ResourceIds.heroIcon0);
        mHeroIcon1 = mUserCard.findViewById(ResourceIds.heroIcon1);
        mHeroIcon2 = mUserCard.findViewById(ResourceIds.heroIcon2);
        mHeroIcon3 = mUserCard.findViewById(ResourceIds.heroIcon3);

        mHeroPager.setAdapter(new PlaceholderAdapter());

        // ViewPager2's first child is its internal RecyclerView, which is given the pager's
        // over-scroll mode.
        View placeholderView = mHeroPager.getChildAt(0);

        if (placeholderView instanceof RecyclerView) {
            placeholderView.setOverScrollMode(mHeroPager.getOverScrollMode());
        }

        // Wraps the registration card view. updateLogo and onKeyboardShown act on it.
        mCollapsingToolbar = new FullRegistrationCard(registrationCardView, false, false, false ,false);

        mUserCardContainer = mRoot.findViewById(ResourceIds.userCard);
        final TextView userCardEmailView = mUserCardContainer.findViewById(ResourceIds.userCardEmail);

        mBannerHint = mRoot.findViewById(ResourceIds.hintBanner);
        mBannerPhoto = mRoot.findViewById(ResourceIds.photoBanner);
        mBannerBonus = mRoot.findViewById(ResourceIds.bonusBanner);
        mBannerPromoDark = mRoot.findViewById(ResourceIds.consentBanner);

        final UserProfile user = DataCachingManager.getInstance().getCurrentUser();

        // Uses the same threshold as scheduleBannerRefresh: a known balance under 20, with a user
        // present. The banner shows unless the user is registered with an anonymous email.
        // Example: a balance of 12 shows it, and -1 (unknown) does not.
        boolean lowBalance = user != null && DataService.getInstance().getCreditBalance() > -1 && DataService.getInstance().getCreditBalance() < 20;

        userCardEmailView.setText(MyApplication.getInstance().getString(StyleResourceIds.userCardEmailText, user != null ? user.getEmail() : ""));

        if (lowBalance && (DataCachingManager.getInstance().getCurrentUser() == null || !DataCachingManager.getInstance().getCurrentUser().isEmailAnonymous())) {
            mBannerOffer.setVisibility(View.VISIBLE);
        } else {
            mBannerOffer.setVisibility(View.GONE);
        }

        mPreviewExpanded = false;

        // Preview visibility follows the banner state from the previous view until
        // scheduleBannerRefresh runs again.
        if (mBannerOfferVisible) {
            mEditTextLayout.setVisibility(View.VISIBLE);
        } else {
            mEditTextLayout.setVisibility(View.GONE);
        }

        // These start hidden. updateYearEnd and the card and banner methods show them.
        mPromoView.setVisibility(View.GONE);
        mRadarEvents.setVisibility(View.GONE);
        mCollapsingToolbar.getCardView().setVisibility(View.GONE);
        mUserCardContainer.setVisibility(View.GONE);

        hideWithAnimation(mBannerHint, false);
        hideWithAnimation(mBannerPhoto, false);

        // The consent banner is filled and shown only when marketing consent is missing.
        if (!AnalyticsService.getInstance().isMarketingConsented()) {
            bindCountdown();
        } else {
            hideWithAnimation(mBannerPromoDark, false);
        }

        mBannerBonus.setVisibility(View.GONE);

        mBannerPayTitle = mBannerBonus.findViewById(ResourceIds.bonusBannerTitle);
        mBonusButton = mBannerBonus.findViewById(ResourceIds.bonusBannerButton);
        mFreeGameBadge = mBannerBonus.findViewById(ResourceIds.freeGameBadge);
        // INVISIBLE keeps the badge's space. updateFreeGameBadge shows it.
        mFreeGameBadge.setVisibility(View.INVISIBLE);

        mUserCardBalance = mUserCard.findViewById(ResourceIds.heroCardBalance);
        mUserCardSubtitle = mUserCard.findViewById(ResourceIds.heroCardSubtitle);
        mUserCardButton = mUserCard.findViewById(ResourceIds.heroCardButton);

        return mRoot;
    }

    @Override
    public void onDestroy() {
        Logger.debug("MainFragment", "startDebug:    onDestroy()");
        // Clearing the static flag makes a later MainFragment bind its hero buttons at once on
        // resume instead of after the delay.
        sFirstResume = false;
        sPreviewVisible = false;
        // Balances the registration in onCreate, in case the receiver has not already removed
        // itself.
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(paymentPaymentsReceivedReceiver);
        if (mCachedRadarAdapter != null) {
            mCachedRadarAdapter = null;
        }
        super.onDestroy();
    }

    private void cancelEventCountdowns() {
        if (mEventStartCountdown != null) {
            mEventStartCountdown.cancel();
            mEventStartCountdown = null;
        }

        if (mEventEndCountdown != null) {
            mEventEndCountdown.cancel();
            mEventEndCountdown = null;
        }
    }

    /**
     * Cancels pending HandlerManager work and both countdowns, and restores resize mode for the
     * soft keyboard. updateYearEnd recreates the countdowns on the next resume, since their fields
     * are null again.
     */
    @Override
    public void onPause() {
        Logger.debug("MainFragment", "startDebug:    onPause()");
        HandlerManager.getInstance().cancelAll();
        AnonymousRegistrationManager.getInstance().unbindListeners();

        cancelEventCountdowns();

        if (getActivity() != null) {
            // onResume switches to pan mode, and this switches back to resize.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        super.onPause();
    }

    /**
     * Re-registers the receivers and redraws the existing adapters. With a view and a current
     * user, it then refreshes every section and requests missing data. While the static
     * first-resume flag is set, hero button binding and any pending startup intent are deferred by
     * about two seconds; otherwise the paywall is bound at once.
     */
    @Override
    public void onResume() {
        // Unregistering first keeps the receivers from being registered twice when onResume runs
        // without an onStop in between.
        unregisterReceivers();
        registerReceivers();
        super.onResume();

        NavigationManager.getInstance().setCurrentPage(Identifiers.PageIdentifier.PAGE_MAIN);

        Logger.debug("MainFragment", "intentStartDebug:    onResume() being_animated? " + mPreviewAnimationRunning);
        // Clears state that a stopped fragment may have left behind: a pending radar error and an
        // interrupted preview animation.
        mNeighborhoodNeedsRefresh = false;
        mPreviewAnimationRunning = false;

        if (mChatsList != null) {
            if (mChatsAdapter != null) {
                mChatsAdapter.updateListAndNotify();
            }
        }

        if (mCachedRadarAdapter != null) {
            mCachedRadarAdapter.notifyUpdate();
        }

        if (mNotifications != null) {
            if (mNotificationAdapter != null) {
                mNotificationAdapter.updateListAndNotify();
            }
        }

        if (mEyecatchers != null) {
            if (mEyecatchersAdapter != null) {
                mEyecatchersAdapter.notifyUpdate();
            }
        }

        if (mVisitorsList != null) {
            if (mVisitorsAdapter != null) {
                mVisitorsAdapter.notifyUpdate();
            }
        }

        if (mNeighborhoodUsers != null) {
            if (mGridNeighborHoodAdapter != null) {
                mGridNeighborHoodAdapter.notifyUpdate();
            }
        }

        // Falls back to the fragment's view when mRoot was not set.
        if (mRoot == null) {
            mRoot = getView();
        }

        DataService client = DataService.getInstance();
        UserProfile user = DataCachingManager.getInstance().getCurrentUser();

        if (mRoot != null && user != null) {
            updateYearEnd();
            updateLogo();

            bindBonusSurfaces(client);
            updateFreeGameBadge();
            checkChatsListUpdate();
            checkForUsersInNeighborhoodListUpdate();
            updateMatchesList();
            updateVisitors(true);
            updateAvatar(false);
            updateEyecatchers();

            // Requests 10 match-game profiles when none are cached or the list is due for refresh.
            if (DataCachingManager.getInstance().getProfilesForListType(Identifiers.UserListTypeIdentifier.MATCH_GAME) == null ||
                        DataCachingManager.getInstance().shouldRefreshList(Identifiers.UserListTypeIdentifier.MATCH_GAME)
            ) {
                client.fetchMatches(10, 0);
            }

            // If stickers are still missing after 8000 ms, fallback profiles are requested. The
            // check is repeated at that time, so a response that arrives in between skips the
            // request.
            if (StickerManager.getInstance().getResponse() == null ||
                        StickerManager.getInstance().getResponse().size() <= 0) {
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    if (StickerManager.getInstance().getResponse() == null ||
                            StickerManager.getInstance().getResponse().size() <= 0) {
                        client.fetchFallbackProfiles(true);
                    }
                }, 8000);
            }

            // Loads the casino status only when none is cached. Its broadcast updates the badge
            // and the bonus prompt.
            if (client.getCasinoStatus() == null) {
                client.loadCasinoStatus();
            }

            client.refreshAll();
        }

        // Both handlers pass through HandlerManager.resetHandler and are stored back in its
        // fields. The bind runs 2000 ms plus 50 ms after resume, and the static flag is cleared
        // only when it runs.
        if (sFirstResume) {
            (HandlerManager.getInstance().delayedStartHandler = HandlerManager.getInstance().resetHandler(HandlerManager.getInstance().delayedStartHandler)).postDelayed(() ->
                (HandlerManager.getInstance().delayedStartFollowUpHandler = HandlerManager.getInstance().resetHandler(HandlerManager.getInstance().delayedStartFollowUpHandler)).postDelayed(() ->
                        {
                            try {
                                bindHeroButtons();
                                sFirstResume = false;
                                // A startup intent stored on the activity is handled after the
                                // hero buttons are bound.
                                if (MainActivity.getInstance().pendingIntent != null) {
                                    Logger.debug("MainFragment", "intentStartDebug:    onResume() - handle tempStartupIntent");
                                    MainActivity.getInstance().handleStartupIntent(MainActivity.getInstance().pendingIntent);
                                }
                            } catch (Exception ex) {
                                // Any exception is reported instead of escaping the delayed task.
                                CrashReporter.report(ex);
                            }
                        }, 50),
                2000);
        } else {
            // Later resumes bind the paywall and the cards at once.
            bindPaywall();
        }

        if (getActivity() != null) {
            // Pan mode is active while this fragment is resumed; onPause restores resize mode.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
    }

    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

    }

    @Override
    public void onStart() {
        // Sets the arrow to its collapsed angle. This needs the view from onCreateView.
        mRoot.findViewById(ResourceIds.previewArrow).setRotation(180);

        super.onStart();
    }

    /**
     * Stops every receiver registered in onResume and removes the scroll listener.
     * paymentPaymentsReceivedReceiver stays registered.
     */
    @Override
    public void onStop() {
        Logger.debug("MainFragment", "intentStartDebug:    onStop()");
        unregisterReceivers();
        mScrollContainer.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) null);
        mScrollListenerAttached = false;
        super.onStop();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Logger.debug("MainFragment", "setUserVisibleHint# called with value: " + String.valueOf(isVisibleToUser));
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * The footer action of the neighbourhood grid, set in updateGridList.
     */
    @Override
    public void onAction() {
        AppUtils.showRadarList();
    }

    /**
     * Called from onResume after the promo tiles update. It does nothing before onCreateView has
     * created the registration card.
     */
    public void updateLogo() {
        if (mCollapsingToolbar != null) {
            mCollapsingToolbar.toggleCard(mScrollContainer, false);
        }
    }
}

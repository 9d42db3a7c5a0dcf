/*
 * Runs a swipe-card voting screen: profiles come from the shared cache into a card adapter, and
 * each card that leaves the stack becomes a like or dislike vote. onCreateView finds the views and
 * attaches the fling and item listeners. onResume then registers the list-changed broadcast
 * receiver and the animation listeners, and calls checkForListUpdate; onPause undoes that
 * registration. Data moves in a loop: profile requests go to the data service, the cache changes
 * and broadcasts, and checkForListUpdate then refreshes the adapter or asks for more profiles. The
 * _refreshing and _updatePending flags hold back list checks while the one-time intro animation
 * plays.
 */
package app.matchgame;

import app.util.AnalyticsTracker;
import app.util.AppUtils;
import app.util.Logger;

import R.MatchGameAdapter;

import app.notifications.NotificationManager2;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.RenderMode;
import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.ColorStringIds;
import com.example.myapp.DataServices.DataCachingManager;
import com.example.myapp.DataServices.DataService;
import com.example.myapp.DataServices.DataModel.UserProfile;
import com.example.myapp.DataServices.SharedPreferencesManager;
import com.example.myapp.LayoutIds2;
import com.example.myapp.MyApplication;
import com.example.myapp.ResourceIds;
import com.example.myapp.StyleResourceIds;
import com.example.myapp.NavigationManager;
import com.example.myapp.Shared.CustomBackgroundButton;
import com.example.myapp.UserInterface.Shared.BaseFragment;
import com.example.myapp.constants.Identifiers;
import com.google.android.material.card.MaterialCardView;
import com.lorentzos.flingswipe.SwipeFlingAdapterView;
import com.lorentzos.flingswipe.FlingCardListener;

import app.properties.PropertiesBottomSheet;

/**
 * Control class for the Match Game Screen
 */
@SuppressWarnings({"EmptyMethod", "ConstantConditions", "FieldCanBeLocal"})
public class MatchGameFragment extends BaseFragment {

    // Key passed to the caching manager for every list lookup and refresh decision in this class.
    private final Identifiers.UserListTypeIdentifier listType = Identifiers.UserListTypeIdentifier.MATCH_GAME;
    // Length in milliseconds of the swipe view's card transition and of the fade and elevation
    // animations in onSelected. onCreateView raises it to 1600 when analytics tracking is enabled.
    public long cardTransitionTime = 200;
    private MatchGameAdapter _matchGameAdapter;
    private SwipeFlingAdapterView _swipeView;
    private View _rootView = null;
    // Created on the first open-profile click, then dismissed and released in onDestroyView.
    private PropertiesBottomSheet _dialogController;
    private View _likeButton, _dislikeButton, _chatButton;
    private LottieAnimationView _likeAnimation, _dislikeAnimation, _chatAnimation;
    // Kept in fields so that unregisterListeners removes exactly these reset listeners and they do
    // not pile up across pause and resume cycles.
    private Animator.AnimatorListener _likeResetListener, _dislikeResetListener;
    private CustomBackgroundButton _openProfileButton;
    // True only while the first-run animation plays; checkForListUpdate sets it and the
    // animation's completion callback clears it.
    private boolean _refreshing = false;
    // Records that a list check arrived while _refreshing was true, so the check can run once the
    // animation ends.
    private boolean _updatePending = false;
    // Time in milliseconds of the last throttled load; it starts at 0, so the first about-to-empty
    // event always loads.
    private long _lastAdapterCheckTime;

    /* ---------------- View Interactions   ------------------ */

    private void setActionButtonsActive(boolean active) {
        // With true, this enables swiping and attaches the shared click listener to the like,
        // dislike and chat buttons. With false, it only makes them visible and leaves the
        // listeners and the enabled state as they were.
        if (active) {
            _swipeView.setEnabled(true);
            _likeButton.setOnClickListener(_buttonClickListener);
            _dislikeButton.setOnClickListener(_buttonClickListener);
            _chatButton.setOnClickListener(_buttonClickListener);
        }
        _likeButton.setVisibility(View.VISIBLE);
        _dislikeButton.setVisibility(View.VISIBLE);
        _chatButton.setVisibility(View.VISIBLE);
    }

    /* ---------------- Listeners   ------------------ */

    /**
     * Handles button clicks.
     */
    private final View.OnClickListener _buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The open-profile button is handled first and returns early, so it works even when no
            // top card exists.
            if (v.getId() == ResourceIds.matchGameOpenProfileButton) {
                if (_dialogController == null) {
                    _dialogController = new PropertiesBottomSheet();
                }
                //noinspection MagicNumber
                _dialogController.showWithCallback(6, true, null);
                return;
            }
            try {
                // A null top-card listener means no card is there to act on, so an error is shown
                // and no animation starts.
                final FlingCardListener topCard = _swipeView.getTopCardListener();
                if (topCard == null) {
                    NotificationManager2.getInstance().showDefaultError();
                    return;
                }

                if (v.getId() == ResourceIds.matchGameLikeButton) {
                    // getAndSet on the card's selecting flag lets only the first tap per card
                    // through; a tap during the animation sees true and does nothing. The card is
                    // swiped right only when the like animation ends.
                    if (!topCard.selecting.getAndSet(true)) {
                        _likeAnimation.addAnimatorListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                topCard.selectRight();
                                // The one-shot listener removes itself, so later plays of the like
                                // animation do not select another card.
                                _likeAnimation.removeAnimatorListener(this);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }
                        });
                        _likeAnimation.playAnimation();
                    }
                } else if (v.getId() == ResourceIds.matchGameDislikeButton) {
                    // Same scheme as the like branch: the flag blocks repeat taps, and the card is
                    // swiped left only after the dislike animation ends.
                    if (!topCard.selecting.getAndSet(true)) {
                        _dislikeAnimation.addAnimatorListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                topCard.selectLeft();
                                _dislikeAnimation.removeAnimatorListener(this);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }
                        });
                        _dislikeAnimation.playAnimation();
                    }
                } else if (v.getId() == ResourceIds.matchGameChatButton) {
                    // Item 0 is the top card, so chat opens for the profile currently shown; an
                    // empty or missing adapter does nothing.
                    if ((_matchGameAdapter != null) && (_matchGameAdapter.getCount() > 0)) {
                        AppUtils.openChatPage(_matchGameAdapter.getItem(0).getSlug(), _matchGameAdapter.getItem(0).getUsername());
                    }
                }
            } catch (Exception ex) {
                // Any failure while handling a click is reported and shown as a generic error
                // instead of being thrown to the click dispatcher.
                CrashReporter.logException(ex, "MatchGame: onClick exception!");
                NotificationManager2.getInstance().showDefaultError();
            }
        }
    };

    /**
     * Handles Android fling cards.
     */
    private final SwipeFlingAdapterView.onFlingListener flingListener = new SwipeFlingAdapterView.onFlingListener() {

        @Override
        public void onAdapterAboutToEmpty(int itemsInAdapter) {
            Logger.log("MatchGameFragment", "matchGameDebug     :_flingListener - onAdapterAboutToEmpty(itemsInAdapter = " + itemsInAdapter + ")");
            // Loads at most once every 5000 ms. With the last load at t=100000, a call at t=103000
            // is skipped and one at t=106000 loads again and stores the new time.
            long currentTime = System.currentTimeMillis();
            if ((currentTime - _lastAdapterCheckTime) > 5000) {
                _lastAdapterCheckTime = currentTime;
                // The current item count is passed on as the request offset.
                loadMoreProfiles(itemsInAdapter);
            }
        }

        @Override
        public void removeFirstObjectInAdapter() {
            Logger.log("MatchGameFragment", "matchGameDebug     :_flingListener - removeFirstObjectInAdapter()");
            if ((_swipeView != null) && (_swipeView.getAdapter() != null) && (_matchGameAdapter != null)) {
                // Index 0 is removed because the card that just left was the top one; the adapter
                // is then told to redraw.
                DataCachingManager.getInstance().removeMatchGameProfile(0);
                _matchGameAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onLeftCardExit(Object dataObject) {
            Logger.log("MatchGameFragment", "matchGameVoteDebug     :_flingListener - onLeftCardExit()");
            // Null data objects are skipped; any other object is cast to UserProfile and recorded
            // as a dislike.
            if (dataObject != null) {
                sendVote((UserProfile) dataObject, false);
            }
        }

        @Override
        public void onRightCardExit(Object dataObject) {
            Logger.log("MatchGameFragment", "matchGameVoteDebug     :_flingListener - onRightCardExit()");
            // Same as the left exit, but recorded as a like.
            if (dataObject != null) {
                sendVote((UserProfile) dataObject, true);
            }
        }

        @Override
        public void onSelected(boolean selectedLeft, boolean fromButton) {
            // The card behind the selected one is prepared as the next top card. Its data frame
            // fades in, its error frame fades out, and its elevation animates from 0 to 2 dp, all
            // over cardTransitionTime.
            final View selectedItem = _swipeView.getItemBehindSelectedView();
            if (selectedItem != null) {
                if (getContext() != null) {
                    Logger.log("MatchGameFragment", "MatchGameDebug:     onSelected() - selectedLeft = " + selectedLeft);
                    final View lowerErrorFrame = selectedItem.findViewById(ResourceIds.matchCardLowerErrorFrame);
                    final View lowerDataFrame = selectedItem.findViewById(ResourceIds.matchCardLowerDataFrame);
                    final MaterialCardView card = selectedItem.findViewById(ResourceIds.matchCardView);

                    Animation fadeIn = new AlphaAnimation(0, 1);
                    fadeIn.setDuration(cardTransitionTime);
                    // fillAfter keeps the final alpha once the animation ends, so the faded frames
                    // stay hidden or shown.
                    fadeIn.setFillAfter(true);
                    fadeIn.setInterpolator(new AccelerateInterpolator());

                    Animation fadeOut = new AlphaAnimation(1, 0);
                    fadeOut.setDuration(cardTransitionTime);
                    fadeOut.setFillAfter(true);
                    fadeOut.setInterpolator(new AccelerateInterpolator());

                    ValueAnimator va = ValueAnimator.ofFloat(0f, AppUtils.dpToPx(2f, getContext()));
                    va.setDuration(cardTransitionTime);
                    va.addUpdateListener(animator -> {
                        Logger.log("MatchGameFragment", "matchGameDebug     :MatchGameAdapter - animateViewElevation - updateListenerTick");
                        float animatedElevation = (Float) animator.getAnimatedValue();
                        card.setCardElevation(animatedElevation);
                        card.requestLayout();
                    });
                    va.setInterpolator(new AccelerateInterpolator());

                    // The frame is made visible before the fade starts; otherwise the fade-in
                    // would run on a view that is not shown.
                    lowerDataFrame.setVisibility(View.VISIBLE);
                    lowerDataFrame.startAnimation(fadeIn);
                    lowerErrorFrame.startAnimation(fadeOut);
                    va.start();
                }
            }
            // Selections made with a button play the matching Lottie animation: left plays
            // dislike, right plays like.
            if (fromButton) {
                if (selectedLeft) {
                    _dislikeAnimation.playAnimation();
                } else {
                    _likeAnimation.playAnimation();
                }
            }
        }

        @Override
        public void onRotate(float rotationDegrees) {
            final View card = _swipeView.getSelectedView();
            if (card == null) {
                return;
            }
            // The sign of the rotation picks the tint: negative leans toward dislike and positive
            // toward like.
            boolean towardsDislike = rotationDegrees < 0;
            int color = ContextCompat.getColor(card.getContext(), (towardsDislike ? ColorStringIds.matchGameDislikeTint : ColorStringIds.matchGameLikeTint));
            // Rotation below 7 in magnitude maps linearly onto 0..1 and anything from 7 up
            // saturates at 1; for values under 7 the % 7 leaves them unchanged. For example, rotationDegrees =
            // -3.5 gives t = 0.5, alpha (int)(102 * 0.5) = 51 and the dislike tint, so the overlay
            // never exceeds 102 of 255 alpha.
            float t = (Math.abs(rotationDegrees) < 7f) ? Math.abs(rotationDegrees) % 7 / 7 : 1f;
            //noinspection NumericCastThatLosesPrecision
            ((ImageView) card.findViewById(ResourceIds.matchCardTintImage)).setColorFilter(Color.argb((int) (102 * t), Color.red(color), Color.green(color), Color.blue(color)), PorterDuff.Mode.SRC_ATOP);

        }

    };

    /**
     * Handles new Android intents sent on match game list changed.
     */
    private final BroadcastReceiver listChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcast sent when the cached match-game list changes. It is ignored once the
            // activity is gone or finishing or the fragment is leaving. Otherwise the list is
            // checked again and the loading symbol shown by loadMoreProfiles(0) is hidden.
            Logger.log("MatchGameFragment", "MatchGameDebug:     _handleMatchGameUserListChanged()");
            // If input is not valid, do nothing
            if ((getActivity() == null) || getActivity().isFinishing() || isDetached() || isRemoving()) {
                return;
            }
            checkForListUpdate();
            NavigationManager.getInstance().hideLoadingSymbol();
        }
    };

    /**
     * Runnable to play the chat button animation repeatedly.
     */
    private final Runnable chatAnimationRunnable = new Runnable() {
        @Override
        public void run() {
            // If fragment is not valid, do nothing
            if ((getActivity() != null) && !getActivity().isFinishing() && !isRemoving()) {
                Logger.log("MatchGameFragment", "lottieDebug:    UserProfileRedesignedFragment - playOpenChatButtonAnimationDelayed()");
                _chatAnimation.playAnimation();
            }
        }
    };

    /**
     * Registers the list change receiver and the animation and click listeners.
     */
    private void registerListeners() {
        // Registered on the application-level LocalBroadcastManager for the list-changed action;
        // unregisterListeners removes it in onPause.
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(listChangedReceiver, new IntentFilter("NOTIF_CACHED_MATCH_GAME_PROFILES_LIST_CHANGED"));
        _likeAnimation.addAnimatorListener(_likeResetListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Resets the Lottie progress to frame 0 after the animation ends or is cancelled,
                // so the button shows its idle frame again.
                _likeAnimation.setProgress(0);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                _likeAnimation.setProgress(0);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        _dislikeAnimation.addAnimatorListener(_dislikeResetListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                _dislikeAnimation.setProgress(0);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                _dislikeAnimation.setProgress(0);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        _chatAnimation.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Removing callbacks before posting keeps at most one chat replay pending; a
                // cancel removes the pending one.
                toolbar.removeCallbacks(chatAnimationRunnable);
                toolbar.postDelayed(chatAnimationRunnable, 2000);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                toolbar.removeCallbacks(chatAnimationRunnable);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        // Starts the chat loop 2000 ms after resume; from then on the end listener schedules
        // chatAnimationRunnable.
        toolbar.postDelayed(() -> _chatAnimation.playAnimation(), 2000L);

        _openProfileButton.setOnClickListener(_buttonClickListener);
    }

    /**
     * Checks the cached match game list and refreshes or reloads the cards. While the
     * first-run animation is running the check is deferred until it finishes.
     */
    private void checkForListUpdate() {
        // Defers the check while the first-run animation plays. Otherwise it clears the pending
        // mark, because this call is the check that was waiting.
        if (_refreshing) {
            _updatePending = true;
            return;
        } else {
            _updatePending = false;
        }
        Logger.log("MatchGameFragment", "MatchGameDebug:     _checkForListUpdate()");
        // Stops when the activity is gone or finishing or the fragment is leaving, because the
        // view work below needs a live screen.
        if ((getActivity() == null) || getActivity().isFinishing() || isDetached() || isRemoving()) {
            return;
        }
        //OK setup the list
        if ((DataCachingManager.getInstance().getProfilesForListType(listType) == null) || DataCachingManager.getInstance().shouldRefreshList(listType)) {
            Logger.log("MatchGameFragment", "MatchGameDebug:     _checkForListUpdate() - list is null or must be refreshed()");
            // Dropping the adapter makes the next initListAdapter build a fresh one.
            // loadMoreProfiles(0) shows the loading symbol and requests the first 10 profiles, and
            // the resulting broadcast brings control back here.
            if (_matchGameAdapter != null) {
                _matchGameAdapter = null;
            }
            loadMoreProfiles(0);
        } else { //reload the adapter and its layout to make sure the swipe view is up to date
            Logger.log("MatchGameFragment", "MatchGameDebug:     _checkForListUpdate() - list is not null and must not be refreshed()");

            // The existing adapter is refreshed in place only if it is the one attached to the
            // swipe view; otherwise initListAdapter creates it or attaches it.
            if ((_swipeView != null) && (_matchGameAdapter != null) && (_swipeView.getAdapter() != null) && (_matchGameAdapter == _swipeView.getAdapter())) {
                Logger.log("MatchGameFragment", "MatchGameDebug:     _checkForListUpdate() - calling _matchGameAdapter.notifyDataSetChanged()");
                _matchGameAdapter.notifyDataSetChanged();
            } else {
                initListAdapter();
            }

            // This second cache read relies on the list being non-null, as checked on the branch
            // above.
            if (!DataCachingManager.getInstance().getProfilesForListType(listType).isEmpty()) {
                //only animate stuff if there's users
                if (SharedPreferencesManager.getInstance().hasSeenMatchGameFirstRunAnimation()) {
                    // After the intro has been seen once, buttons are enabled right away on every
                    // check.
                    setActionButtonsActive(true);
                } else {
                    // _refreshing stays true until the callback passed to playFirstRunAnimation runs; every
                    // checkForListUpdate in that window is deferred, not dropped.
                    _refreshing = true;
                    // Buttons are shown but keep the null listeners set by disableActionButtons,
                    // so taps do nothing while the intro plays.
                    setActionButtonsActive(false);
                    // The callback enables the buttons, saves the seen flag and clears _refreshing
                    // before replaying any deferred check. If _refreshing were still true, that
                    // replay would be deferred again and lost.
                    _swipeView.playFirstRunAnimation(() -> {
                        setActionButtonsActive(true);
                        SharedPreferencesManager.getInstance().setHasSeenMatchGameFirstRunAnimation(true);
                        _refreshing = false;
                        if (_updatePending) {
                            checkForListUpdate();
                        }
                    });
                }
            } else {
                Logger.log("MatchGameFragment", "MatchGameDebug:     _checkForListUpdate() - list is empty");
                // With an empty list the buttons are hidden and swiping is disabled until a later
                // check finds profiles.
                disableActionButtons();
            }
        }
    }

    // Undoes setActionButtonsActive(true) and also hides the buttons. It is called when the view
    // is built, when the list is empty and after a vote empties the adapter.
    private void disableActionButtons() {
        _swipeView.setEnabled(false);
        _likeButton.setOnClickListener(null);
        _dislikeButton.setOnClickListener(null);
        _chatButton.setOnClickListener(null);
        _likeButton.setVisibility(View.INVISIBLE);
        _dislikeButton.setVisibility(View.INVISIBLE);
        _chatButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Unregisters the list change receiver and stops the chat button animation.
     */
    private void unregisterListeners() {
        // Unregisters what registerListeners added. The chat listeners are removed before the
        // cancel, so cancelling does not run the chat loop's callbacks.
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(listChangedReceiver);
        _chatAnimation.removeAllAnimatorListeners();
        _chatAnimation.cancelAnimation();
        // Only the stored reset listeners are removed, so the next onResume can add fresh ones
        // without duplicates.
        _likeAnimation.removeAnimatorListener(_likeResetListener);
        _dislikeAnimation.removeAnimatorListener(_dislikeResetListener);

        _openProfileButton.setOnClickListener(null);
    }

    /**
     * Initialize the List view adapter of cards.
     */
    private void initListAdapter() {
        // Creates the adapter with the current context if needed and attaches it unless it is
        // already attached; requestLayout makes the swipe view measure and lay out again.
        Logger.log("MatchGameFragment", "MatchGameDebug:     _initListAdapter()");
        //noinspection ConstantConditions
        if (_matchGameAdapter == null) {
            Logger.log("MatchGameFragment", "MatchGameDebug:     MatchGameFragment - _initListAdapter() - _matchGameAdapter was initialized");
            _matchGameAdapter = new MatchGameAdapter(getContext());
        }
        if ((_swipeView.getAdapter() == null) || (_swipeView.getAdapter() != _matchGameAdapter)) {
            Logger.log("MatchGameFragment", "MatchGameDebug:     MatchGameFragment - _initListAdapter() - _matchGameAdapter was set");
            _swipeView.setAdapter(_matchGameAdapter);
        }
        _swipeView.requestLayout();
    }

    //item clicks
    private final SwipeFlingAdapterView.OnItemClickListener itemClickListener = (itemPosition, dataObject) -> {
        Logger.log("MatchGameFragment", "matchGameDebug     :_itemClickListener - onItemClicked()");
        // Only the top card (position 0) opens a profile; taps on cards behind it are ignored.
        if (itemPosition == 0) {
            if ((_matchGameAdapter != null) && (_matchGameAdapter.getItem(itemPosition) != null)) {
                // The selected profile's slug and username are passed on, and a virtual-key haptic
                // pulse confirms the tap.
                AppUtils.showUserProfileOrGate(_matchGameAdapter.getItem(itemPosition).getSlug(), _matchGameAdapter.getItem(itemPosition).getUsername(), true);
                //noinspection ConstantConditions
                _swipeView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            }
        }
    };

    /**
     * Load more profiles from the server and display them.
     *
     * @param itemsInAdapter the number of items currently in the adapter
     */
    private void loadMoreProfiles(int itemsInAdapter) {
        // A count of 0 means the screen is empty, so a delayed loading symbol is shown. Any count
        // up to 1010 requests 10 more profiles at that offset: 3 gives requestProfiles(10, 3), and
        // 1011 requests nothing.
        if (itemsInAdapter == 0) {
            NavigationManager.getInstance().showLoadingSymbolWithDelay(false, true);
        }
        if (itemsInAdapter <= 1010) {
            DataService.getInstance().requestProfiles(10, itemsInAdapter);
        }
    }

    /**
     * Send a positive/negative vote taking care to remove the current user tied
     * to the card and to update the caching manager. Also calls the server-side
     * vote service.
     *
     * @param user         object associated with this card (it should be the user to vote on)
     * @param positiveVote the value of the vote
     */
    private void sendVote(UserProfile user, boolean positiveVote) {
        Logger.log("MatchGameFragment", "matchGameVoteDebug     :_sendVoteForUser( isHot = " + positiveVote + ")");
        // The slug goes on the cache's ignore list before the vote request, so later list handling
        // can skip this user.
        DataCachingManager.getInstance().addIgnoredSlug(user.getSlug());
        DataService.getInstance().requestVote(user.getSlug(), positiveVote);
        // If that vote emptied the adapter, the action buttons are hidden until more profiles
        // arrive.
        if ((_swipeView != null) && (_swipeView.getAdapter() != null) && (_swipeView.getAdapter().getCount() == 0)) {
            disableActionButtons();
        }
    }

    /* ---------------- Overridden Support Library View Methods   ------------------ */

    /**
     * On keyboard hidden, refresh the cards.
     */
    @Override
    public void onKeyboardHidden() {
        // The cards are redrawn only when the keyboard flag shows it is hidden and an adapter
        // exists.
        if (!keyboardVisible && (_matchGameAdapter != null)) {
            _matchGameAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onToolbarInitialization() {
        super.onToolbarInitialization();
        if (toolbar != null) {
            // The title is set only when the base class has created a toolbar.
            toolbar.setTitle(getString(StyleResourceIds.matchGameTitle));
        }
    }

    /**
     * On create (before the screen is rendered).
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Logger.log("MatchGameFragment", "MatchGameDebug:     onCreate()");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.log("MatchGameFragment", "MatchGameDebug:     onCreateView()");
        // Every view field used by the listeners is assigned here, so this must run before
        // onResume calls registerListeners.
        _rootView = inflater.inflate(LayoutIds2.matchGameLayout, container, false);
        _swipeView = _rootView.findViewById(ResourceIds.matchGameSwipeView);

        // With analytics tracking enabled, transitions stretch to 1600 ms and the swipe view
        // always uses its maximum spam delay.
        if (AnalyticsTracker.getInstance().isEnabled()) {
            cardTransitionTime = 1600;
            _swipeView.setAlwaysUseMaxSpamDelay(true);
        }

        _swipeView.setCardTransitionTime(cardTransitionTime);
        _swipeView.setFlingListener(flingListener);
        _swipeView.setOnItemClickListener(itemClickListener);

        // Set clip to padding off to preview the next card.
        _swipeView.setClipChildren(false);
        _swipeView.setClipToPadding(false);

        // Get a reference to the buttons
        _likeButton = _rootView.findViewById(ResourceIds.matchGameLikeButton);
        _dislikeButton = _rootView.findViewById(ResourceIds.matchGameDislikeButton);
        _chatButton = _rootView.findViewById(ResourceIds.matchGameChatButton);
        _likeAnimation = _rootView.findViewById(ResourceIds.matchGameLikeAnimation);
        _dislikeAnimation = _rootView.findViewById(ResourceIds.matchGameDislikeAnimation);
        _chatAnimation = _rootView.findViewById(ResourceIds.matchGameChatAnimation);
        _openProfileButton = _rootView.findViewById(ResourceIds.matchGameOpenProfileButton);
        // Buttons start hidden and inert until checkForListUpdate finds profiles to show.
        disableActionButtons();
        // Below Android P (API 28), all three Lottie views are switched to software rendering.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            _likeAnimation.setRenderMode(RenderMode.SOFTWARE);
            _dislikeAnimation.setRenderMode(RenderMode.SOFTWARE);
            _chatAnimation.setRenderMode(RenderMode.SOFTWARE);
        }
        _swipeView.setMinStackInAdapter(4);

        return _rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialog is dismissed and its views released; any Throwable is reported so the view
        // teardown still completes.
        try {
            if (_dialogController != null) {
                _dialogController.dismissIfType(-1);
                _dialogController.releaseViews();
            }
        } catch (Throwable ex) {
            CrashReporter.report(ex);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with registerListeners in onResume, so no broadcasts or chat replays reach a
        // paused screen.
        unregisterListeners();
    }

    /**
     * On resume (when screen can be rendered).
     */
    @Override
    public void onResume() {
        Logger.log("MatchGameFragment", "MatchGameDebug:     onResume()");
        super.onResume();
        NavigationManager.getInstance().updateStatusBarColor(Identifiers.PageIdentifier.Page_MatchGame);
        // Listeners are registered before checkForListUpdate, so the broadcast that follows a
        // profile request it triggers is received.
        registerListeners();

        if (_matchGameAdapter != null) {
            // Redraws the cards from the cache before the list check, in case the cache changed
            // while the screen was paused.
            _matchGameAdapter.notifyDataSetChanged();
        }
        checkForListUpdate();

        // The seen-page flag is written only the first time.
        if (!SharedPreferencesManager.getInstance().hasSeenMatchGamePage()) {
            SharedPreferencesManager.getInstance().setHasSeenMatchGamePage(true);
        }

    }
}

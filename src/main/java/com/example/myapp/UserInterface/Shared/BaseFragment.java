/*
 * Base fragment that ties each page to the shared MainActivity chrome. It sets toolbar visibility,
 * system bar colours and flags, and loading-overlay elevation from NavigationManager's current
 * page, cross-fades the activity background to the page's own background image, and reports
 * keyboard show and hide from window insets. Lifecycle callbacks drive it: onCreate caches the
 * toolbar and elevation, onViewCreated wires views and the insets listener, and onResume and the
 * menu callbacks re-run updateToolbar. onStart and onStop bracket a local broadcast receiver that
 * detaches and reattaches the fragment when a connection-recovered intent arrives. The keyboard
 * flag, saved UI flags, toolbar colour and elevation are static, so every instance shares them.
 */
package com.example.myapp.UserInterface.Shared;

import app.registration3.BasicRegistrationInformation;

import app.notification.InternalNotificationManager;

import app.util.AppUtils;

import app.util.Logger;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.myapp.AnimatorIds;
import com.example.myapp.ColorStringIds;
import com.example.myapp.MainActivity;
import com.example.myapp.MyApplication;
import com.example.myapp.NavigationManager;
import com.example.myapp.ResourceIds;
import com.example.myapp.Shared.CenteredTitleToolbar;
import com.example.myapp.StringIds;
import com.example.myapp.ViewIds;
import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.DataCachingManager;
import com.example.myapp.DataServices.DataService;
import com.example.myapp.constants.Identifiers.PageIdentifier;

import app.search.SearchUsersListFragment;

import conversations.ChatConversationsFragment;

import com.example.myapp.LayoutDimens;

public class BaseFragment extends Fragment {
  /**
   * -1 means no override was set, 0 forces the toolbar shown and 1 forces it hidden; only pages
   * that reach the default branch in updateToolbar read it.
   */
  private int overrideState = -1;
  private static int cachedToolbarColor;
  /**
   * Static, so the value read by the latest onCreate is shared by all instances; updateToolbar
   * uses it for the loading overlay.
   */
  private static float toolbarElevation;
  /**
   * Last bottom inset seen above keyboardCheckHeight; stays -1 until the keyboard is first
   * detected and keeps its old value when the keyboard hides.
   */
  public int keyboardHeight = -1;
  /**
   * Static, so it holds the keyboard state last reported by whichever fragment's insets listener
   * is installed.
   */
  public static boolean keyboardVisible;
  /**
   * Set by stopRefreshing so onResume clears the refresh spinner a second time once the fragment
   * is back.
   */
  private boolean refreshPending;
  private View statusBarSpacer;
  /**
   * When true, keyboard hooks are posted to the view's queue instead of running inside the insets
   * dispatch.
   */
  public boolean animateKeyboardChanges = true;
  private ImageView backgroundImageView;
  public SwipeRefreshLayout swipeRefreshLayout;
  public CenteredTitleToolbar toolbar;
  private int keyboardCheckHeight; // measured in onViewCreated

  private static int defaultUiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
  /**
   * Last flags applied to the decor view by updateToolbar, kept static so other screens can read
   * them.
   */
  public static int systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
      | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
  /**
   * Set by markDetachPending; once true, connection-recovered broadcasts no longer detach and
   * reattach this fragment.
   */
  private boolean suppressReattach;

  /**
   * Registered in onStart and unregistered in onStop, so reattachment only happens while the
   * fragment is started.
   */
  private final BroadcastReceiver connectionRecoveredReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      reattachFragment();
    }
  };

  /**
   * Every case returns defaultUiFlags, so the light status bar flag in systemUiVisibility's
   * initial value is dropped the first time updateToolbar applies the result.
   */
  private int getUiFlagsForPage(PageIdentifier currentPage) {
    int uiFlags;
    switch (currentPage) {
      case PAGE_INITIAL_APP_START:
      case PAGE_LOGIN:
      case PAGE_FORGOT_PASSWORD:
      case Page_PasswordReset:
      case PAGE_REGISTRATION_GENDER:
      case PAGE_REGISTRATION_AGE:
      case PAGE_REGISTRATION_LOCATION:
      case PAGE_REGISTRATION_USERNAME:
      case PAGE_REGISTRATION_LEGAL_CONSENT:
      case PAGE_REGISTRATION_EMAIL_VERIFICATION:
      case PAGE_REGISTRATION_FACEBOOK_OVERVIEW:
        uiFlags = defaultUiFlags;

        break;
      default:
        uiFlags = defaultUiFlags;

        break;
    }
    return uiFlags;
  }

  /**
   * Static and acts only while MainActivity's loadingAnimation2 is visible: the alternate
   * animation is chosen when legal consent is still required and the user is not registered,
   * otherwise the default one.
   */
  public static void updateNavAnimation() {
    if (MainActivity.getInstance().loadingAnimation2.getVisibility() == View.VISIBLE) {
      if (BasicRegistrationInformation.getInstance().isLegalConsentRequired() && BasicRegistrationInformation.getInstance().isUserNotRegistered()) {
        MainActivity.getInstance().loadingAnimation2.setAnimation(StringIds.animationAlternate);
      } else {
        MainActivity.getInstance().loadingAnimation2.setAnimation(StringIds.animationDefault);
      }
    }
  }

  /**
   * Detaching and reattaching in two commits runs the fragment back through its view lifecycle.
   * Only fragments without a parent are handled, through the activity's fragment manager, and any
   * failure goes to CrashReporter instead of propagating.
   */
  private void reattachFragment() {
    if (!suppressReattach && getActivity() != null && !getActivity().isFinishing() && !isDetached() && !isRemoving()) {
      if (getParentFragment() == null) {
        try {
          getActivity().getSupportFragmentManager().beginTransaction().detach(BaseFragment.this).commit();
          getActivity().getSupportFragmentManager().beginTransaction().attach(BaseFragment.this).commit();
        } catch (Throwable e) {
          CrashReporter.report(e);
        }
      }
    }
  }

  /**
   * Needs both activity background views and this page's background view, otherwise nothing
   * changes. Instant mode swaps the page image in at full alpha and clears the previous one;
   * otherwise the old drawable stays on previousBackgroundImage while the new one fades in over
   * 200 ms on top of it.
   */
  public void animateBackgroundTransition(boolean instant) {
    if (MainActivity.getInstance().isActive() && MainActivity.getInstance().backgroundImage != null && MainActivity.getInstance().previousBackgroundImage != null && backgroundImageView != null) {
      Logger.log("MyFragmentBase", "animating fragment_background...");

      Drawable currentBackground = MainActivity.getInstance().backgroundImage.getDrawable();
      Drawable pageBackground = backgroundImageView.getDrawable();

      long startDelay = 0L;
      if (instant) {
        startDelay = 0L;
      } else {
        // Example: a non-instant transition with no cached current user waits 200 ms and then
        // fades for 200 ms, finishing about 400 ms after the call.
        if (DataCachingManager.getInstance().getCurrentUser() == null) {
          startDelay = 200L;
        } else {
          startDelay = 0L;
        }
      }

      if (instant) {
        MainActivity.getInstance().backgroundImage.setImageDrawable(pageBackground);
        MainActivity.getInstance().backgroundImage.setAlpha(1.0f);

        MainActivity.getInstance().previousBackgroundImage.setImageDrawable(null);
        MainActivity.getInstance().previousBackgroundImage.setAlpha(0f);
      } else {
        MainActivity.getInstance().previousBackgroundImage.setImageDrawable(currentBackground);
        MainActivity.getInstance().previousBackgroundImage.setAlpha(1.0f);

        MainActivity.getInstance().backgroundImage.setAlpha(0f);
        MainActivity.getInstance().backgroundImage.setImageDrawable(pageBackground);
        MainActivity.getInstance().backgroundImage.animate().alpha(1.0f).setStartDelay(startDelay).setDuration(200);
      }
    }
  }

  public ImageView getBackgroundImageView() {
    return backgroundImageView;
  }

  /**
   * Returns null here; subclasses override it to supply a title.
   */
  public String getPageTitle() {
    return null;
  }

  /**
   * The menu callbacks all funnel into updateToolbar with the menu so titleToolbar can refresh its
   * icons and title.
   */
  public void onCreateOptionsMenuFinished(Menu menu) {
    Logger.log(CenteredTitleToolbar.TAG, "onCreateOptionsMenuFinished");
    updateToolbar(menu);
  }

  /**
   * Called by the insets listener in onViewCreated when the keyboard state flips; empty by
   * default, as is onKeyboardShown.
   */
  public void onKeyboardHidden() {
  }

  public void onKeyboardShown() {
  }

  /**
   * Called from onResume; clears the subtitle after updateToolbar so a subtitle from an earlier
   * page does not linger.
   */
  public void onToolbarInitialization() {
    Logger.log(CenteredTitleToolbar.TAG, "onToolbarInitialization");
    updateToolbar(null);

    if (toolbar != null) {
      toolbar.setSubtitle("");
    }
  }

  /**
   * Fills the toolbar field lazily from MainActivity, then refreshes icons. With no current page
   * nothing else happens; window and overlay changes are applied only while MainActivity is
   * active.
   */
  public void updateToolbar(Menu optionalMenu) {
    boolean isMainAlive = MainActivity.getInstance().isActive();
    if (toolbar == null && getActivity() != null && isMainAlive) {
      toolbar = MainActivity.getInstance().titleToolbar;
    }

    if (MainActivity.getInstance().titleToolbar != null) {
      MainActivity.getInstance().titleToolbar.updateIconsAndTitle(optionalMenu);
    }

    // handle toolbar visibility, system bar colors and overlay elevation for the current page
    PageIdentifier currentPage = NavigationManager.getInstance().getCurrentPage();
    if (currentPage != null) {
      boolean showToolbar;
      switch (currentPage) {
        case PAGE_INITIAL_APP_START:
        case PAGE_LOGIN:
        case PAGE_FORGOT_PASSWORD:
        case Page_PasswordReset:
        case PAGE_REGISTRATION_GENDER:
        case PAGE_REGISTRATION_AGE:
        case PAGE_REGISTRATION_LOCATION:
        case PAGE_REGISTRATION_USERNAME:
        case PAGE_REGISTRATION_LEGAL_CONSENT:
        case PAGE_REGISTRATION_EMAIL_VERIFICATION:
        case PAGE_REGISTRATION_FACEBOOK_OVERVIEW:

        case Page_BonusCredits:
        case PAGE_PROMO_TILE_FULLSCREEN:
        case Page_UserGallery:
          showToolbar = false;
          break;
        default:
          // Example: a page not listed above shows the toolbar unless setOverrideState(true) set
          // overrideState to 1; both the default -1 and 0 show it.
          showToolbar = overrideState != 1; // if override==1 -> DO hide
          break;
      }

      int uiFlags = getUiFlagsForPage(currentPage);

      // pages where the loading overlay keeps the full toolbar elevation
      boolean applyElevation = false;
      switch (currentPage) {
        case PAGE_CONTACTS_CONTAINER:
        case PAGE_LIKE_ME_LIST:
        case PAGE_LIKE_LIST:
        case PAGE_VISITORS_LIST:
        case PAGE_FAVORITES_LIST:
        case PAGE_MATCHES_LIST:
        case PAGE_CHATS_AND_MATCHES_CONTAINER:
        case PAGE_CONVERSATIONS_LIST:
        case PAGE_LEGAL_CONTAINER:
        case Page_Legal_Imprint:
        case Page_Legal_GeneralTerms:
        case Page_Legal_DataPrivacy:
        case PAGE_GALLERY_CONTAINER:
        case PAGE_GALLERY_ACCESS_LIST:
        case PAGE_GALLERY_REQUESTS_LIST:
        case PAGE_WEB_LOGIN:
        case Page_Chat:
        case PAGE_MARKETING_MESSAGES:
          applyElevation = true;
          break;
      }

      // Resolved once and kept in a static field, so later calls skip the resource lookup.
      if (showToolbar && cachedToolbarColor == 0) {
        cachedToolbarColor = ContextCompat.getColor(MainActivity.getInstance(), ColorStringIds.defaultToolbarColor);
      }

      // Pages listed below keep a transparent navigation bar without contrast enforcement; every
      // other page gets the default toolbar colour with contrast enforced.
      boolean enforceCoolNavContrast = false;
      int coolNavColor = 0; // TRANSPARENT
      switch (currentPage) {
        case PAGE_INITIAL_APP_START:
        case PAGE_LOGIN:
        case PAGE_FORGOT_PASSWORD:
        case Page_PasswordReset:
        case PAGE_REGISTRATION_GENDER:
        case PAGE_REGISTRATION_AGE:
        case PAGE_REGISTRATION_LOCATION:
        case PAGE_REGISTRATION_USERNAME:
        case PAGE_REGISTRATION_LEGAL_CONSENT:
        case PAGE_REGISTRATION_EMAIL_VERIFICATION:
        case PAGE_REGISTRATION_FACEBOOK_OVERVIEW:
        case Page_BonusCredits:
        case PAGE_PROMO_TILE_FULLSCREEN:
        case Page_UserGallery:

        case PAGE_CONTACTS_CONTAINER:
        case PAGE_LIKE_ME_LIST:
        case PAGE_LIKE_LIST:
        case PAGE_VISITORS_LIST:
        case PAGE_MATCHES_LIST:
        case PAGE_CHATS_AND_MATCHES_CONTAINER:
        case PAGE_CONVERSATIONS_LIST:
        case PAGE_MAIN:
        case PAGE_RADAR_CONTAINER:
        case PAGE_RADAR_CIRCULAR:
        case PAGE_RADAR_LIST:
        case Page_MatchGame:
          break;
        default:
          coolNavColor = ContextCompat.getColor(MainActivity.getInstance(), ColorStringIds.defaultToolbarColor);
          enforceCoolNavContrast = true;
          break;
      }

      if (MainActivity.getInstance().isActive()) {
        if (toolbar != null) {
          ((ViewGroup) toolbar.getParent()).setVisibility(showToolbar ? View.VISIBLE : View.GONE);
        }
        if (MainActivity.getInstance().getWindow() != null) {
          MainActivity.getInstance().getWindow().setStatusBarColor(Color.TRANSPARENT);

          // Navigation bar contrast and colour are set only on API 35 and above; older versions
          // keep what the window already has.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            if (enforceCoolNavContrast) {
              MainActivity.getInstance().getWindow().setNavigationBarContrastEnforced(true);
            } else {
              MainActivity.getInstance().getWindow().setNavigationBarContrastEnforced(false);
            }
            MainActivity.getInstance().getWindow().setNavigationBarColor(coolNavColor);
          }

          BaseFragment.systemUiVisibility = uiFlags; // save this to local static var - so screens can check flags
          MainActivity.getInstance().getWindow().getDecorView().setSystemUiVisibility(uiFlags);
        }

        if (MainActivity.getInstance().loadingOverlay != null) {
          if (applyElevation) {
            // Listed pages give the overlay the same elevation as the toolbar; all others get one
            // unit less.
            MainActivity.getInstance().loadingOverlay.setElevation(toolbarElevation);
          } else {
            MainActivity.getInstance().loadingOverlay.setElevation(toolbarElevation - 1);
          }
        }
      }
    }
  }

  // ---- start helper methods ----
  public void animateScrollToTop(final NestedScrollView v) {
    // Does nothing when the view, activity or context is gone or MainActivity is not active and
    // loaded. fling(0) halts a running fling, then scrollY is animated from its current value to 0
    // over 500 ms with deceleration.
    if (v != null && getActivity() != null && !isDetached() && !isRemoving() && MainActivity.getInstance().isActive() && MainActivity.getInstance().isLoaded() && getContext() != null) {
      v.fling(0); // stops any existing scroll/fling

      ObjectAnimator animation = ObjectAnimator.ofInt(v, "scrollY", v.getScrollY(), 0);
      animation.setInterpolator(new DecelerateInterpolator());
      animation.setDuration(500);
      animation.start();
    }
  }

  public void scrollListToTop(RecyclerView list) {
    // Scrolls only when the list has items, an attached layout manager and no layout or smooth
    // scroll in progress. If item 0 is laid out it scrolls exactly to its top in 500 ms; otherwise
    // it may jump to a cutoff position and then scrolls up by a multiple of the screen height in
    // 900 ms.
    if (list != null && getActivity() != null && !isDetached() && !isRemoving() && MainActivity.getInstance().isActive() && MainActivity.getInstance().isLoaded() && getContext() != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0 && list.getLayoutManager() != null && list.getLayoutManager().isAttachedToWindow() && !list.getLayoutManager().isSmoothScrolling() && !list.isInLayout() && !list.isComputingLayout()) {
      int amountToScroll = 0;
      float screensToScroll = 0;

      int listTop = list.getTop();
      View firstVisibleChild = null;
      RecyclerView.ViewHolder recyclerViewHolder = list.findViewHolderForAdapterPosition(0);
      if (recyclerViewHolder != null) {
        firstVisibleChild = recyclerViewHolder.itemView;// if non-null, use this value
      }
      int duration = 0;
      if (firstVisibleChild == null) {
        // the top item is not laid out - jump closer first if far down, then scroll by whole screens
        int firstCompletelyVisibleItem = 0;
        // Other layout managers leave the position at 0, which takes the smallest scroll branch
        // below.
        if (list.getLayoutManager() instanceof GridLayoutManager) {
          firstCompletelyVisibleItem = ((GridLayoutManager) list.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        } else if (list.getLayoutManager() instanceof LinearLayoutManager) {
          firstCompletelyVisibleItem = ((LinearLayoutManager) list.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        }

        int positionCutoffForJumpScrolling = 8; // jump to item 8 if scrolling from further down
        if (this instanceof ChatConversationsFragment) {
          positionCutoffForJumpScrolling = 7; // for just chats -> jump 7
          // set default scroll up amount
          screensToScroll = 1.5f;
          // for just chats -> 1/3 screen per item if under 7
          if (firstCompletelyVisibleItem <= 7) {
            // Example: first completely visible item 6 gives 2 screens, item 3 gives 1 screen, and
            // item 0 gives 0, so no distance at all.
            screensToScroll = firstCompletelyVisibleItem / 3f;
          }
        } else if (this instanceof SearchUsersListFragment) {
          // set default scroll up amount
          screensToScroll = 1.5f;
          // Example: item 5 gives 2 screens, while item 4 stays at 1.5.
          if (firstCompletelyVisibleItem > 4) {
            screensToScroll = 2f;
          }

          positionCutoffForJumpScrolling = 6; // for just Search Users -> jump after 6
        } else {
          // set default scroll up amount
          screensToScroll = 1.5f;
          if (firstCompletelyVisibleItem <= 5) {
            screensToScroll = 1f;
          }
        }

        // Example: for a plain list at item 20 the list first jumps to item 8, then smooth-scrolls
        // up 1.5 screens from there.
        if (firstCompletelyVisibleItem > positionCutoffForJumpScrolling) {
          list.scrollToPosition(positionCutoffForJumpScrolling);
        }

        // Negative because smoothScrollBy with a negative dy scrolls toward the start. Example:
        // 1.5 screens on a 2000 px tall display gives -3000.
        amountToScroll = (int) (-1 * screensToScroll * MyApplication.getInstance().getResources().getDisplayMetrics().heightPixels);
        duration = 900;
      } else {
        // the top item is laid out - scroll exactly up to it
        int itemTop = firstVisibleChild.getTop();
        // Distance from item 0's top to the list top, minus the listTopOffset dimension so the
        // item settles that far below the top. Example: itemTop -400, listTop 0 and offset 24 give
        // -424.
        amountToScroll = (itemTop - listTop) - MyApplication.getInstance().getResources().getDimensionPixelSize(ViewIds.listTopOffset);
        duration = 500;
      }

      Logger.log("MyFragmentBase", "_handleScrollToTop smoothScrollBy " + amountToScroll);

      final int finalAmount = amountToScroll;
      final int finalDuration = duration;

      // Posted 100 ms later, giving any scrollToPosition jump above time to be laid out first.
      list.postDelayed(() -> list.smoothScrollBy(0, finalAmount, new DecelerateInterpolator(), finalDuration), 100);
    }
  }

  /**
   * Called from onCreateView and onPause; setting refreshPending makes onResume clear the spinner
   * again.
   */
  public void stopRefreshing() {
    if (swipeRefreshLayout != null) {
      swipeRefreshLayout.setRefreshing(false);
      refreshPending = true;
    }
  }
  // ---- end helper methods ----

  public void markDetachPending() {
    suppressReattach = true;
  }

  public void setOverrideState(boolean hide) {
    // Reapplies the toolbar at once so the change shows immediately; only pages in updateToolbar's
    // default branch are affected.
    this.overrideState = hide ? 1 : 0;
    updateToolbar(null);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Takes MainActivity's toolbar only while the activity is active; updateToolbar retries later
    // if the field is still null.
    if (getActivity() != null && MainActivity.getInstance() != null && MainActivity.getInstance().isActive()) {
      toolbar = MainActivity.getInstance().titleToolbar;
      MainActivity.getInstance().recordLastInteraction();
    }

    // Overwrites the static elevation on each creation, so every instance shares the latest value.
    toolbarElevation = MyApplication.getInstance().getResources().getDimension(LayoutDimens.toolbarElevation);
  }

  @Override
  public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
    Animation anim = super.onCreateAnimation(transit, enter, nextAnim);
    if (nextAnim != 0 && anim != null) {
      // Only the slide-in, slide-out and fade-in transitions get the listener that raises this
      // fragment's view in Z while it animates.
      if (nextAnim == AnimatorIds.slide_in || nextAnim == AnimatorIds.slide_out || nextAnim == AnimatorIds.fade_in) {
        anim.setAnimationListener(new TranslationZAnimationListener(this));
      }
    }

    return anim;
  }

  @Override
  public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
    // Clearing first keeps items from a previous page out of the menu before the toolbar is
    // updated with it.
    menu.clear();
    super.onCreateOptionsMenu(menu, inflater);
    Logger.log(CenteredTitleToolbar.TAG, "onCreateOptionsMenu");
    updateToolbar(menu);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    stopRefreshing();
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

    // Releases view references so the fragment does not hold the destroyed hierarchy;
    // updateToolbar refills toolbar from MainActivity later.
    backgroundImageView = null;
    statusBarSpacer = null;
    toolbar = null;
    swipeRefreshLayout = null;
  }

  @Override
  public void onPause() {
    stopRefreshing();

    super.onPause();
  }

  @Override
  public void onPrepareOptionsMenu(@NonNull Menu menu) {
    super.onPrepareOptionsMenu(menu);
    Logger.log(CenteredTitleToolbar.TAG, "onPrepareOptionsMenu");
    updateToolbar(menu);
  }

  @Override
  public void onResume() {
    super.onResume();
    Logger.log(CenteredTitleToolbar.TAG, "onResume");


    // Work tied to a live fragment runs only while it is attached and not leaving; refreshIfNeeded
    // below runs regardless.
    if (getActivity() != null && !getActivity().isFinishing() && !isDetached() && !isRemoving()) {
      // Clears a spinner stopped by stopRefreshing; the flag stays set while there is no refresh
      // layout.
      if (refreshPending) {
        if (swipeRefreshLayout != null) {
          refreshPending = false;
          swipeRefreshLayout.setRefreshing(false);
        }
      }

      InternalNotificationManager.getInstance().scheduleStaleCheck();
      DataService.getInstance().setRefreshPaused(false);
      NavigationManager.getInstance().updateBottomBar(false);

      onToolbarInitialization(); // calls updateToolbar
    }

    DataService.getInstance().refreshIfNeeded();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    Logger.log("MyFragmentBase", "viewLifecycleDebug:    MyFragmentBase - onSaveInstanceState() - tag = " + getTag());
  }

  @Override
  public void onStart() {
    super.onStart();
    // Listens for the connection-recovered intent only between onStart and onStop.
    LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(connectionRecoveredReceiver, new IntentFilter("NOTIF_Intent_ConnectionRecovered"));
  }

  @Override
  public void onStop() {
    LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(connectionRecoveredReceiver);
    // Hides the keyboard whenever the fragment stops, so it does not stay open over the next page.
    NavigationManager.getInstance().hideKeyboard();
    super.onStop();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    statusBarSpacer = view.findViewById(ResourceIds.statusBarSpacer);
    if (statusBarSpacer != null) {
      // adjust status bar spacer to the status bar height
      statusBarSpacer.getLayoutParams().height = MainActivity.getInstance().getStatusBarHeight();
    }

    // lock the view's height to its first measured height
    final View heightLockedView = view.findViewById(ResourceIds.fixedHeightView);
    // A view that is GONE at this point is never locked.
    if (heightLockedView != null && heightLockedView.getVisibility() != View.GONE) {
      heightLockedView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
          int newH = bottom - top;
          // Ignores zero-height passes and removes itself after the first positive height, so
          // later layouts cannot change the locked value.
          if (newH > 0) {
            heightLockedView.removeOnLayoutChangeListener(this);
            heightLockedView.getLayoutParams().height = newH;
          }
        }
      });
    }

    keyboardCheckHeight = getResources().getDimensionPixelSize(ViewIds.keyboardCheckHeight);
    // a bottom inset taller than keyboardCheckHeight is treated as the keyboard being shown
    MainActivity.getInstance().contentRoot.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
      @Override
      public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        // contentRoot holds a single insets listener, so each fragment's onViewCreated replaces
        // the previous one. When this fragment is not active, the flag is reset to false without
        // calling a hook.
        if (MainActivity.getInstance().isActive() && !isDetached() && !isRemoving()) {
          boolean nowShown = false;
          // Example: a bottom inset of 900 px above the threshold sets keyboardHeight to 900 and
          // reports shown; an inset at or below the threshold reports hidden.
          if (insets.getSystemWindowInsetBottom() > keyboardCheckHeight) {
            keyboardHeight = insets.getSystemWindowInsetBottom();
            nowShown = true;
          }

          // Hooks fire only on a change, so repeated inset passes with the same state are ignored.
          if (keyboardVisible != nowShown) {
            keyboardVisible = nowShown;

            if (animateKeyboardChanges) {
              final boolean finalNowShown = nowShown;
              // A zero delay still defers the hook to a later pass of the main loop, where the
              // fragment state is checked again.
              view.postDelayed(() -> {
                if (MainActivity.getInstance().isActive() && !isDetached() && !isRemoving()) {
                  if (finalNowShown) {
                    onKeyboardShown();
                  } else {
                    onKeyboardHidden();
                  }
                }
              }, 0);
            } else {
              if (nowShown) {
                onKeyboardShown();
              } else {
                onKeyboardHidden();
              }
            }
          }
          Logger.log("MyFragmentBase", "KEYBOARD CHECK" + " insets.getSystemWindowInsetBottom() " + insets.getSystemWindowInsetBottom() + " keyboardCheckHeight: " + keyboardCheckHeight);
        } else {
          keyboardVisible = false;
        }

        // Left, top and right insets are replaced with 0 and only the bottom inset is passed on to
        // the content views.
        return insets.replaceSystemWindowInsets(0, 0, 0, insets.getSystemWindowInsetBottom());
      }
    });

    backgroundImageView = view.findViewById(ResourceIds.fragmentBackground);
    // Starts the background cross-fade to this page's image as soon as its view is found.
    animateBackgroundTransition(false);

    AppUtils.refreshCurrentPage();
    // super.onViewCreated runs last, after the page refresh.
    super.onViewCreated(view, savedInstanceState);
  }

  @Override
  public void setArguments(Bundle args) {
    super.setArguments(args);
  }

  @Override
  public void setInitialSavedState(@Nullable SavedState state) {
    // Failures restoring the initial saved state are reported to CrashReporter and swallowed,
    // leaving the fragment without that state.
    try {
      super.setInitialSavedState(state);
    } catch (Throwable e) {
      CrashReporter.report(e);
    }
  }
}

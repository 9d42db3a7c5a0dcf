/*
 * Shows a checkout screen with a horizontal, snapping carousel of credit packages above a row of
 * payment-method cards, shows the credit balance, and starts a payment when a package is tapped.
 * In onCreateView, setupPaymentCards builds the method cards and picks firstPaymentMethod and
 * defaultPaymentMethod. In onResume, updateCreditsPackages builds the package adapter for one of
 * these methods and scrolls to its featured package. selectPaymentProvider switches the adapter's
 * category when a card or a bottom-sheet option is picked. The static selectedPaymentMethod,
 * mirrored to shared preferences, carries the choice across instances, while local broadcasts
 * registered in onResume refresh the balance, packages and layout.
 */
package app.credits;

import app.util.AppUtils;

import app.util.Logger;

import app.text.StringUtils;

import R.HeartCardsAdapter;
import R.OptionsAdapter;
import R.PaymentCardAdapter;

import app.registration3.BasicRegistrationInformation;

import android.animation.Animator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.example.myapp.HandlerManager;
import com.example.myapp.Analytics.AnalyticsService;
import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataCachingManager;
import com.example.myapp.DataServices.DataModel.CatlopPaymentProcess;
import com.example.myapp.DataServices.DataModel.CatlopProduct;
import com.example.myapp.DataServices.DataModel.CatlopProductList;
import com.example.myapp.DataServices.DataModel.Chat.MarketingMessageContent;
import com.example.myapp.DataServices.DataModel.PaymentCard;
import com.example.myapp.DataServices.DataService;
import com.example.myapp.DataServices.SharedPreferencesManager;
import com.example.myapp.NavigationManager;
import com.example.myapp.MainActivity;
import com.example.myapp.MyApplication;
import com.example.myapp.ColorStringIds;
import com.example.myapp.ViewIds;
import com.example.myapp.DrawableIds;
import com.example.myapp.ResourceIds;
import com.example.myapp.LayoutIds2;
import com.example.myapp.StyleResourceIds;
import com.example.myapp.UserInterface.Hearts.Overlays.SliderLayoutManager;
import com.example.myapp.UserInterface.Shared.BaseFragment;
import com.example.myapp.UserInterface.Shared.MyLinearLayoutManager;
import com.example.myapp.UserInterface.Shared.RemainView;
import com.example.myapp.UserInterface.Shared.SnapOnScrollListener;
import com.example.myapp.constants.Identifiers;

import app.notifications.NotificationManager2;

import app.properties.PropertiesBottomSheet;

import java.util.ArrayList;

/**
 * Serves as listener for the package adapter, the payment adapter, the payment selector button and
 * the bottom sheet, so all of their callbacks land here and share the fields below.
 */
public class CreditsOperationsFragment extends BaseFragment implements HeartCardsAdapter.ItemClickListener, PaymentCardAdapter.OnCardClickListener, View.OnClickListener, OptionsAdapter.OnLabelChosenListener {
    private static final String TAG = "CreditsOperationsFragment";
    /**
     * Static, so the choice outlives this fragment and every instance shares it. onCreate seeds it
     * from SharedPreferences only while it is null, and each change below is written back with
     * setLastPaymentMethod.
     */
    public static String selectedPaymentMethod;
    public static boolean isPurchaseInProgress = false;
    public static boolean isPaymentScreenVisible = false;
    /**
     * Static list that onStop drains while the fragment is being removed; it is cleared there
     * after the eligible entries are shown.
     */
    public static final ArrayList<MarketingMessageContent> pendingMarketingMessages = new ArrayList<>();
    /**
     * Read in onCreateView from shouldUsePaymentMethodSelector. When true, the layout uses the
     * selector button and fallback panel, and setPaymentIcon does its work.
     */
    private boolean isSpecialLayout;
    /**
     * setupPaymentCards picks firstPaymentMethod from the cards it builds. defaultPaymentMethod
     * holds the key of the card built for "google", or stays null when that card is absent.
     * onCreateView resets both, and updateCreditsPackages reads them when it first creates
     * packageAdapter.
     */
    private String firstPaymentMethod;
    private String defaultPaymentMethod;
    /**
     * Main-looper handler that drives periodicRefresh. It is created once in onCreate and set to
     * null in onDestroy, which stops periodicRefresh from posting itself again.
     */
    private Handler handler;
    private View fallbackPanel;
    private View creditsPanel;
    private CardView cardView;
    private TextView balanceText;
    private RecyclerView packageRecycler;
    private View promoPanel;
    private ViewGroup cardContainer;
    private TextView headerText;
    private TextView step1Text;
    private TextView paymentSelectorButton;
    private TextView step2Text;

    private Group saleGroup;
    private PropertiesBottomSheet paymentDialog;
    private RemainView remainView;
    private RecyclerView paymentMethodRecycler;
    /**
     * Last step-2 height seen by updateRvPackagesLayout. It starts at -1 so the first height
     * passed in, including 0, counts as a change.
     */
    private int lastHeight = -1;
    private boolean isRefreshPending = false;
    private HeartCardsAdapter packageAdapter;
    private PaymentCardAdapter paymentAdapter;
    /**
     * scrollWithPrecision receives this flag only on the first featured scroll;
     * scrollToFeaturedPackage and onDestroyView clear it.
     */
    private boolean isFirstScrollToFeaturedPackage = true;
    private View rootView;
    private LinearSnapHelper snapHelper;
    private boolean isListenerRegistered = false;

    /**
     * Refreshes the balance text when the balance request finishes. Unlike the other receivers, it
     * is unregistered in onStop rather than onPause.
     */
    private final BroadcastReceiver creditBalanceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateCreditBalance(true);
        }
    };

    private final BroadcastReceiver validationFinishedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Rebuilding packages and layout touches views. The receiver therefore returns unless
            // the activity is active and the fragment is neither detached nor being removed.
            if (!MainActivity.getInstance().isActive() || isDetached() || isRemoving()) {
                return;
            }
            updateCreditsPackages();
            updateLayoutForMode();
            updateCreditBalance(false);
        }
    };

    private final BroadcastReceiver productInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Does nothing until updateCreditsPackages has created the adapter.
            if (packageAdapter != null) {
                packageAdapter.notifyDataSetChanged();
            }
        }
    };

    private final BroadcastReceiver cachedProductsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (packageAdapter != null) {
                try {
                    // RecyclerView throws IllegalStateException when notified while it computes a
                    // layout or scrolls. The rebind is therefore skipped while the list has no
                    // layout manager, is detached, is laying out or is smooth-scrolling.
                    if (packageRecycler.getLayoutManager() == null ||
                            !packageRecycler.getLayoutManager().isAttachedToWindow() ||
                            packageRecycler.isInLayout() ||
                            packageRecycler.isComputingLayout() ||
                            packageRecycler.getLayoutManager().isSmoothScrolling()) {
                        return;
                    }
                    packageAdapter.notifyDataSetChanged();
                    // After the rebind, the item offsets are recomputed and the list is nudged by
                    // one pixel, so a scroll pass runs over the freshly bound views.
                    packageRecycler.invalidateItemDecorations();
                    packageRecycler.smoothScrollBy(1, 0);
                } catch (Throwable throwable) {
                    // Any failure during the rebind is reported and swallowed, and the screen
                    // stays up.
                    CrashReporter.report(throwable);
                }

            }
        }
    };

    /**
     * Every 60 000 ms, regenerates the filtered product lists while the package adapter exists,
     * then schedules itself again. A run on an inactive, detached or removing screen returns
     * without rescheduling, so one such check ends the loop for good.
     */
    private final Runnable periodicRefresh = new Runnable() {
        @Override
        public void run() {
            if (handler == null) return;
            if (!MainActivity.getInstance().isActive() || isDetached() || isRemoving()) return;
            if (packageAdapter != null && AppConfigService.getInstance().getProductList() != null) {
                AppConfigService.getInstance().getProductList().generateFilteredProducts();
            }
            handler.postDelayed(this, 60000L);
        }
    };
    /**
     * Starts at construction time, so both item click handlers ignore taps in the first 1.5 s.
     * Only the package click handler moves it forward. The history and coupon buttons compare
     * against it with shorter windows.
     */
    private long lastClickTime = System.currentTimeMillis();

    /**
     * Prepares the package carousel. It adjusts header and list offsets for the current mode,
     * creates packageAdapter once for the starting method, attaches it on first use and then
     * scrolls to the featured package. It is called from onResume and from
     * validationFinishedReceiver.
     */
    private void updateCreditsPackages() {
        if (AppUtils.isPremiumOrOnSale()) {
            Logger.debug(TAG, "_updateCreditsPackages isOnSale? "+ CatlopProductList.HAS_PRODUCT_IN_SALE);
            getResources().getDimension(ViewIds.checkout_header_padding_top);
            if (!CatlopProductList.HAS_PRODUCT_IN_SALE) {
                getResources().getDimension(ViewIds.checkout_header_top_margin);
            }
        } else {
            // Outside premium-or-sale mode, a running sale removes the header's top padding.
            // Without a sale, the list and the header both shift down by the same dimension,
            // except in the special layout.
            if(CatlopProductList.HAS_PRODUCT_IN_SALE) {
                headerText.setPadding(headerText.getPaddingLeft(), 0, headerText.getPaddingRight(), headerText.getPaddingBottom());
            }else {
                if (!isSpecialLayout) {
                    packageRecycler.setTranslationY((getResources().getDimension(ViewIds.checkout_packages_translation_y)));
                    headerText.setTranslationY((getResources().getDimension(ViewIds.checkout_packages_translation_y)));
                }
            }

            ((ConstraintLayout.LayoutParams) headerText.getLayoutParams()).topMargin = 0;
        }
        // The adapter is built only once. In premium-or-sale mode it uses the method
        // setupPaymentCards chose; otherwise it uses defaultPaymentMethod, which may be null. That
        // method then replaces the static selection and the stored preference.
        if (packageAdapter == null) {
            String pm = AppUtils.isPremiumOrOnSale() ? firstPaymentMethod : defaultPaymentMethod;

            packageAdapter = new HeartCardsAdapter(pm, this);
            selectedPaymentMethod = pm;
            SharedPreferencesManager.getInstance().setLastPaymentMethod(selectedPaymentMethod);
        } else if (AppConfigService.getInstance().getProductList() != null && AppConfigService.getInstance().getProductList().needsToRefreshCards()) {
            AppConfigService.getInstance().getProductList().setNeedsToRefreshCards(false);
        }
        setPaymentIcon(selectedPaymentMethod);
        // A freshly attached adapter binds its items on the next layout. The extra
        // notifyDataSetChanged is therefore requested only when the adapter was already attached.
        boolean shouldNotifyDataSetChanged = true;
        if (packageRecycler.getAdapter() == null) {
            packageRecycler.setAdapter(packageAdapter);
            shouldNotifyDataSetChanged = false;
            // Unless the SMOOTH behaviour is configured, the list jumps straight to the featured
            // package on first attach. scrollToFeaturedPackage then animates from there.
            if (BasicRegistrationInformation.getInstance().getCheckoutScrollBehavior(2) != AnalyticsService.CheckoutScrollBehavior.SMOOTH) {
                packageRecycler.scrollToPosition(packageAdapter.findFeaturedIndex());
            }
        }
        onCreditsRefresh();
        scrollToFeaturedPackage(shouldNotifyDataSetChanged);
    }
    /**
     * Brings the list back to full opacity over 100 ms after selectPaymentProvider hid it. If the
     * list was not hidden, the animation just holds alpha at 1.
     */
    private void fadeInPackageList() {
        // Fade the package list back in
        if (packageRecycler != null) {
            packageRecycler.animate()
                    .alpha(1f)
                    .setDuration(100)
                    .setListener(new Animator.AnimatorListener() {
                        @Override public void onAnimationStart(Animator animation) {}
                        @Override public void onAnimationEnd(Animator animation) {}
                        @Override public void onAnimationCancel(Animator animation) { onAnimationEnd(animation); }
                        @Override public void onAnimationRepeat(Animator animation) {}
                    })
                    .start();
        }

    }
    @Override
    public void onItemClick(View view, int position) {
        // Handles a tap on a payment card. Position -1 is ignored, as is any tap within 1.5 s of
        // lastClickTime; this handler does not move lastClickTime itself.
        if(position != -1 && System.currentTimeMillis() > lastClickTime + 1500L){
            onPaymentMethodSelected(position);
            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
    }
    private void onPaymentMethodSelected(int position) {
        // Selects by position, so the chosen flags follow the tapped index rather than matching
        // keys.
        PaymentCard card = paymentAdapter.getPaymentCard(position);
        String providerType = card.getPaymentMethod();
        selectPaymentProvider(providerType, position);
    }
    /**
     * Callback from the bottom sheet. A null key, or the one already selected, is ignored. The
     * static is set before selectPaymentProvider runs, yet that method still sees a change because
     * it compares against the adapter's category, not selectedPaymentMethod.
     */
    @Override
    public void onLabelChosen(String provider) {// called by the bottom sheet with the chosen provider
        if (provider == null || provider.equals(selectedPaymentMethod)) {
            return;
        }
        selectedPaymentMethod = provider;

        selectPaymentProvider(provider, -1);
        SharedPreferencesManager.getInstance().setLastPaymentMethod(selectedPaymentMethod);
    }
    /**
     * Switches the package list to a provider and marks the matching payment card as chosen. A
     * selectedPosition of 0 or more chooses the card at that index; -1 chooses cards whose key
     * equals provider. It returns before any work while the payment adapter is not built.
     */
    private void selectPaymentProvider(String provider, int selectedPosition) {
        if (paymentAdapter == null) {
            return;
        }
        boolean packagesNeedToUpdate = false;
        // Update packages
        if (packageAdapter != null) {
            Logger.debug(TAG, "PaymentDebug - handleSelectedPaymentProviderChange() - packageAdapter != null");
            // A null provider always counts as a change; otherwise the key is compared with the
            // adapter's current category. The switch applies only when a product list exists, and
            // only then is the list hidden and scrolled again.
            boolean payMethodChanged = (provider == null || !StringUtils.areEqual(provider, packageAdapter.getCategory()));
            if (payMethodChanged) {
                if (AppConfigService.getInstance().getProductList() != null) {
                    Logger.debug(TAG, "PaymentDebug - handleSelectedPaymentProviderChange() - payMethodChanged == true");

                    packageAdapter.setCategory(provider);
                    selectedPaymentMethod = provider;
                    setPaymentIcon(provider);
                    SharedPreferencesManager.getInstance().setLastPaymentMethod(selectedPaymentMethod);
                    packagesNeedToUpdate = true;
                }
            } else {
                Logger.debug(TAG, "PaymentDebug - handleSelectedPaymentProviderChange() - payMethodChanged == false");
            }
        } else {
            Logger.debug(TAG, "PaymentDebug - handleSelectedPaymentProviderChange() - packageAdapter == null");
        }
        // scrollBehaviour is fixed to FEATURED here, so defaultBehaviour is true and the posted
        // task scrolls to the new category's featured package.
        long scrollBehaviour = AnalyticsService.CheckoutScrollBehavior.FEATURED;
        boolean defaultBehaviour = scrollBehaviour == AnalyticsService.CheckoutScrollBehavior.FEATURED;

        if (packagesNeedToUpdate && packageRecycler != null) {

            // Stops any fling before the switch, then sets alpha to 0 so the repositioning stays
            // out of sight. fadeInPackageList shows the list again at the end of this method or
            // after the payment rebind.
            packageRecycler.stopScroll();
            if(!defaultBehaviour){
                if ((packageRecycler.getLayoutManager() instanceof SliderLayoutManager)) {
                    SliderLayoutManager layoutManager = (SliderLayoutManager) packageRecycler.getLayoutManager();
                    layoutManager.scaleVisibleChildren();
                    packageRecycler.post(() -> layoutManager.scaleVisibleChildren());
                }
            }
            packageRecycler.setAlpha(0f);


            // Posted rather than run inline, so the scroll runs on a later main-loop pass after
            // the category change. Each guard returns without scrolling: an empty list, a layout
            // in progress, a layout manager other than SliderLayoutManager, a detached or
            // smooth-scrolling list, or a screen that is no longer live.
            packageRecycler.postDelayed(() -> {
                if (packageRecycler.getAdapter() == null || packageRecycler.getAdapter().getItemCount() <= 0) {
                    return;
                }
                if (packageRecycler.isInLayout()) {
                    return;
                }

                if (!(packageRecycler.getLayoutManager() instanceof SliderLayoutManager)||
                        packageRecycler.isComputingLayout() ||
                        !packageRecycler.getLayoutManager().isAttachedToWindow() ||
                        packageRecycler.getLayoutManager().isSmoothScrolling() ||
                        !MainActivity.getInstance().isActive() || isDetached() || isRemoving()) {
                    return;
                }
                try {
                    SliderLayoutManager layoutManager = (SliderLayoutManager) packageRecycler.getLayoutManager();
                    layoutManager.scaleVisibleChildren();
                    if (defaultBehaviour) {
                        int newIndex = packageAdapter.findFeaturedIndex();
                        // When the featured index is 0, the list jumps there and is nudged one
                        // pixel. Other indexes go through scrollWithPrecision without the
                        // first-scroll flag.
                        if (newIndex == 0) {
                            packageRecycler.scrollToPosition(newIndex); //changes visibility of the first item
                            packageRecycler.smoothScrollBy(1, 0);
                        } else {
                            layoutManager.scrollWithPrecision(newIndex, false);
                        }
                    } else {
                        int ix = layoutManager.findFirstVisibleItemPosition();
                        if (ix == 0) {
                            packageRecycler.smoothScrollBy(-1, 0);
                        } else if (ix <= 1) {
                            packageRecycler.smoothScrollToPosition(0);
                        } else {
                            // Scrolls back toward the start by ix item widths, each taken as the
                            // root width divided by 1.5. With a 1080 px root and ix 3, each item
                            // is 720 px and the offset is -2160 px.
                            int itemWidth = (int) (rootView.getWidth() / 1.5f);
                            int offsetX = -itemWidth * ix;
                            packageRecycler.smoothScrollBy(offsetX, 0);
                        }
                    }
                } catch (Throwable throwable) {
                    CrashReporter.report(throwable);
                }
            }, 0);
        }
        boolean paymentsNeedToUpdate = false;
        // Update payments
        for (int i = 0; i < paymentAdapter.getItemCount(); i++) {
            if (!(paymentAdapter.getItemCount() > i)) {
                continue;
            }
            if (selectedPosition >= 0) {
                if (i == selectedPosition) {
                    if (!paymentAdapter.getPaymentCard(i).isChosen()) {
                        paymentAdapter.getPaymentCard(i).setChosen(true);
                        paymentsNeedToUpdate = true;
                    }
                } else {
                    if (paymentAdapter.getPaymentCard(i).isChosen()) {
                        paymentAdapter.getPaymentCard(i).setChosen(false);
                        paymentsNeedToUpdate = true;
                    }
                }
            } else {
                // In key mode, a null provider leaves every card's flag unchanged.
                if (provider == null) {
                    continue;
                }
                if (provider.equals(paymentAdapter.getPaymentCard(i).getPaymentMethod())) {
                    if (!paymentAdapter.getPaymentCard(i).isChosen()) {
                        paymentAdapter.getPaymentCard(i).setChosen(true);
                        paymentsNeedToUpdate = true;
                    }
                } else {
                    if (paymentAdapter.getPaymentCard(i).isChosen()) {
                        paymentAdapter.getPaymentCard(i).setChosen(false);
                        paymentsNeedToUpdate = true;
                    }
                }
            }
        }

        if (paymentsNeedToUpdate) {
            // The payment rebind waits 150 ms. It is skipped if the list is laying out, detached
            // or smooth-scrolling, or the screen is gone, but the package list fades in either
            // way.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {

                if (paymentMethodRecycler != null && !paymentMethodRecycler.isComputingLayout() && !paymentMethodRecycler.isInLayout()
                        && paymentMethodRecycler.getLayoutManager() != null && paymentMethodRecycler.getLayoutManager().isAttachedToWindow()
                        && !paymentMethodRecycler.getLayoutManager().isSmoothScrolling()
                        ) {
                    if (paymentAdapter != null && MainActivity.getInstance().isActive() && !isDetached() && !isRemoving()) {
                        paymentAdapter.notifyDataSetChanged();
                    }
                }
                fadeInPackageList();
            }, 150);
        } else {
            fadeInPackageList();
        }
    }

    /**
     * Optionally rebinds the packages, then after 100 ms scrolls the carousel to the adapter's
     * featured index. With SMOOTH it animates through smoothScrollToPosition. Otherwise a
     * SliderLayoutManager rescales its visible children and jumps: index 0 by scrollToPosition
     * plus a one-pixel nudge, other indexes by scrollWithPrecision, which receives the
     * first-scroll flag once. Nothing is posted while the activity is missing or finishing.
     */
    private void scrollToFeaturedPackage(boolean shouldNotifyDataSetChanged) {
        Logger.debug(TAG, "recyclerDebug/PaymentDebug: scrollToFeaturedPackage(notifyDataSetChanged = " + shouldNotifyDataSetChanged + ") - isFirstScrollToFeaturedPackage? " + isFirstScrollToFeaturedPackage);
        if (shouldNotifyDataSetChanged) {
            packageAdapter.notifyDataSetChanged();
        }
        long scrollOption = BasicRegistrationInformation.getInstance().getCheckoutScrollBehavior(2);
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (packageRecycler != null) {
                packageRecycler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (scrollOption != AnalyticsService.CheckoutScrollBehavior.SMOOTH) {
                            if (packageRecycler.getLayoutManager() instanceof SliderLayoutManager) {
                                ((SliderLayoutManager) packageRecycler.getLayoutManager()).scaleVisibleChildren();
                                int newIndex = packageAdapter.findFeaturedIndex();
                                if (newIndex == 0) {
                                    packageRecycler.scrollToPosition(newIndex); //changes visibility of the first item
                                    packageRecycler.smoothScrollBy(1, 0);
                                } else {
                                    ((SliderLayoutManager) packageRecycler.getLayoutManager()).scrollWithPrecision(newIndex, isFirstScrollToFeaturedPackage);
                                }
                            } else {
                                packageRecycler.scrollToPosition(packageAdapter.findFeaturedIndex());
                            }
                        } else {
                            packageRecycler.smoothScrollToPosition(packageAdapter.findFeaturedIndex());
                        }
                        isFirstScrollToFeaturedPackage = false;
                    }
                }, 100);
            }
        }
    }
    /**
     * Applies one of three looks. Premium-or-sale with the selector shows the sale group, fallback
     * panel and a flat transparent card. Premium-or-sale without the selector shows the credits
     * panel, step 2, promo panel and a raised card. Plain mode shows a flat card with the balance
     * view only. It then pads the carousel and sets the card margins.
     */
    private void updateLayoutForMode() {
        int margin = MyApplication.getInstance().getResources().getDimensionPixelSize(ViewIds.checkout_card_margin);
        if (AppUtils.isPremiumOrOnSale()) {
            if(isSpecialLayout) {
                saleGroup.setVisibility(View.VISIBLE);
                paymentSelectorButton.setOnClickListener(this);
                creditsPanel.setVisibility(View.GONE);
                ((ImageView) rootView.findViewById(ResourceIds.checkout_header_image)).setImageResource(ColorStringIds.checkout_card_background);
                cardView.setCardBackgroundColor(Color.TRANSPARENT);
                cardView.setOutlineProvider(null);
                cardView.setCardElevation(0);
                step2Text.setVisibility(View.GONE);
                promoPanel.setVisibility(View.GONE);
                fallbackPanel.setVisibility(View.VISIBLE);
            }else {
                saleGroup.setVisibility(View.GONE);
                paymentSelectorButton.setOnClickListener(null);
                creditsPanel.setVisibility(View.VISIBLE);
                ((ImageView) rootView.findViewById(ResourceIds.checkout_header_image)).setImageResource(ColorStringIds.checkout_header_background);
                cardView.setCardBackgroundColor(ContextCompat.getColor(MyApplication.getInstance(), ColorStringIds.checkout_card_background));
                cardView.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
                cardView.setCardElevation(MyApplication.getInstance().getResources().getDimension(ViewIds.checkout_card_elevation));
                step2Text.setVisibility(View.VISIBLE);

                promoPanel.setVisibility(View.VISIBLE);
                fallbackPanel.setVisibility(View.GONE);
            }
            headerText.setVisibility(View.GONE);
            remainView.setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(ResourceIds.checkout_title)).setTextColor(MyApplication.getInstance().getColor(ColorStringIds.checkout_title_text));
            fallbackPanel.setVisibility(isSpecialLayout ? View.VISIBLE : View.GONE);
        }
        else {
            remainView.setVisibility(View.VISIBLE);
            fallbackPanel.setVisibility(View.GONE);
            headerText.setVisibility(View.GONE);
            saleGroup.setVisibility(View.GONE);
            paymentSelectorButton.setOnClickListener(null);
            creditsPanel.setVisibility(View.GONE);
            ((ImageView) rootView.findViewById(ResourceIds.checkout_header_image)).setImageResource(ColorStringIds.checkout_card_background);
            cardView.setCardBackgroundColor(Color.TRANSPARENT);
            cardView.setOutlineProvider(null);
            cardView.setCardElevation(0);
            step2Text.setVisibility(View.GONE);

            promoPanel.setVisibility(View.GONE);
        }

        if (packageRecycler != null) {
            // The side padding centres one carousel item: (screen width −
            // AppUtils.dpToPixels(160f) − margin) / 2, the same width passed to
            // SliderLayoutManager. For a 1080 px screen, a 480 px item and a 48 px margin, that is
            // 276 px per side.
            int leftRightPadding = (AppUtils.getScreenSize(MainActivity.getInstance()).x - (int) AppUtils.dpToPixels(160f) - margin) / 2;
            packageRecycler.setPadding(leftRightPadding, packageRecycler.getPaddingTop(), leftRightPadding, packageRecycler.getPaddingBottom());
        }

        // The special layout drops the top and side margins and keeps only the bottom one.
        if (isSpecialLayout) {
            ((FrameLayout.LayoutParams) cardView.getLayoutParams()).setMargins(0, 0, 0, margin);
        } else {
            ((FrameLayout.LayoutParams) cardView.getLayoutParams()).setMargins(margin, margin, margin, margin);
        }
    }
    /**
     * Builds one PaymentCard per method whose product list starts with a product whose id is above
     * 0, in a fixed order, then marks one card chosen and attaches the adapter. Returns true when
     * at least one card was built. With none it logs and, if triedOnce is true, retries after 1000
     * ms and once more after an app-config fetch; both retries pass false, so the chain stops.
     */
    private boolean setupPaymentCards(boolean triedOnce) {
        String usablePaymentMethod = null;

        ArrayList<PaymentCard> paymentCards = new ArrayList<>();
        PaymentCard googlePaymentCard = null;

        if (AppConfigService.getInstance().getProductList() != null && AppConfigService.getInstance().getProductList().getPaypalProducts() != null && !AppConfigService.getInstance().getProductList().getPaypalProducts().isEmpty()
                && AppConfigService.getInstance().getProductList().getPaypalProducts().get(0) != null
                && (AppConfigService.getInstance().getProductList().getPaypalProducts().get(0)).getProductId() > 0) {

            PaymentCard checkBox = new PaymentCard(MyApplication.getInstance ().getString (StyleResourceIds.checkout_payment_service_paypal), MyApplication.getInstance ().getString (StyleResourceIds.checkout_payment_service_paypal_infotext), DrawableIds.ic_logo_paypal_width_logo, "https://www.valmelio.ch/resources/?what=img&group=ppl&show=type-j.2", "paypal");
            // Each card keeps its method's filtered products, and hasSaleProduct is read later to
            // pick a method that offers a sale.
            checkBox.setHasSaleProduct((ArrayList<CatlopProduct>) DataCachingManager.getInstance().getFilteredProducts().get("paypal"));
            paymentCards.add(checkBox);

            // usablePaymentMethod keeps the stored selection only if that method got a card. Each
            // key is tested once, so at most one branch sets it.
            if("paypal".equals(selectedPaymentMethod)) {
                usablePaymentMethod = "paypal";
            }
        }

        if (AppConfigService.getInstance().getProductList() != null && AppConfigService.getInstance().getProductList().getCreditcardProducts() != null && !AppConfigService.getInstance().getProductList().getCreditcardProducts().isEmpty()
                && AppConfigService.getInstance().getProductList().getCreditcardProducts().get(0) != null
                && (AppConfigService.getInstance().getProductList().getCreditcardProducts().get(0)).getProductId() > 0) {
            PaymentCard checkBox = new PaymentCard(MyApplication.getInstance ().getString (StyleResourceIds.checkout_payment_service_creditcard), MyApplication.getInstance ().getString (StyleResourceIds.checkout_payment_service_creditcard_infotext), DrawableIds.ic_logo_creditcard, "https://www.valmelio.ch/resources/?what=img&group=cc&show=type-j.2", "creditcard");
            checkBox.setHasSaleProduct((ArrayList<CatlopProduct>) DataCachingManager.getInstance().getFilteredProducts().get("creditcard"));
            paymentCards.add(checkBox);

            if("creditcard".equals(selectedPaymentMethod)) {
                usablePaymentMethod = "creditcard";
            }
        }

        if (AppConfigService.getInstance().getProductList() != null && AppConfigService.getInstance().getProductList().getSofortProducts() != null && !AppConfigService.getInstance().getProductList().getSofortProducts().isEmpty()
                && AppConfigService.getInstance().getProductList().getSofortProducts().get(0) != null
                && (AppConfigService.getInstance().getProductList().getSofortProducts().get(0)).getProductId() > 0) {
            PaymentCard checkBox = new PaymentCard(MyApplication.getInstance ().getString (StyleResourceIds.checkout_payment_service_sofort), MyApplication.getInstance ().getString (StyleResourceIds.checkout_payment_service_sofort_infotext), DrawableIds.ic_logo_sofort_width_logo, "https://www.valmelio.ch/resources/?what=img&group=sofort&show=type-j.2", "sofort");
            checkBox.setHasSaleProduct((ArrayList<CatlopProduct>) DataCachingManager.getInstance().getFilteredProducts().get("sofort"));
            paymentCards.add(checkBox);

            if("sofort".equals(selectedPaymentMethod)) {
                usablePaymentMethod = "sofort";
            }
        }

        if (AppConfigService.getInstance().getProductList() != null && AppConfigService.getInstance().getProductList().getPaysafecardProducts() != null && !AppConfigService.getInstance().getProductList().getPaysafecardProducts().isEmpty()
                && AppConfigService.getInstance().getProductList().getPaysafecardProducts().get(0) != null
                && (AppConfigService.getInstance().getProductList().getPaysafecardProducts().get(0)).getProductId() > 0) {
            PaymentCard checkBox = new PaymentCard(MyApplication.getInstance ().getString (StyleResourceIds.checkout_payment_service_paysafecard), MyApplication.getInstance ().getString (StyleResourceIds.checkout_payment_service_paysafecard_infotext), DrawableIds.ic_logo_paysafecard_width_logo, "https://www.valmelio.ch/resources/?what=img&group=psc&show=type-j.2", "paysafecard");
            checkBox.setHasSaleProduct((ArrayList<CatlopProduct>) DataCachingManager.getInstance().getFilteredProducts().get("paysafecard"));
            paymentCards.add(checkBox);

            if("paysafecard".equals(selectedPaymentMethod)) {
                usablePaymentMethod = "paysafecard";
            }
        }

        if (AppConfigService.getInstance().getProductList() != null && AppConfigService.getInstance().getProductList().getPrepayProducts() != null && !AppConfigService.getInstance().getProductList().getPrepayProducts().isEmpty()
                && AppConfigService.getInstance().getProductList().getPrepayProducts().get(0) != null
                && (AppConfigService.getInstance().getProductList().getPrepayProducts().get(0)).getProductId() > 0) {
            PaymentCard checkBox = new PaymentCard(MyApplication.getInstance ().getString (StyleResourceIds.checkout_payment_service_prepay), MyApplication.getInstance ().getString (StyleResourceIds.checkout_payment_service_prepay_infotext), DrawableIds.ic_logo_prepay_width_logo, "https://www.valmelio.ch/resources/?what=img&group=pp&show=type-j.2", "prepay");
            checkBox.setHasSaleProduct((ArrayList<CatlopProduct>) DataCachingManager.getInstance().getFilteredProducts().get("prepay"));
            paymentCards.add(checkBox);

            if("prepay".equals(selectedPaymentMethod)) {
                usablePaymentMethod = "prepay";
            }
        }

        if (AppConfigService.getInstance().getProductList() != null && AppConfigService.getInstance().getProductList().getCall2payProducts() != null && !AppConfigService.getInstance().getProductList().getCall2payProducts().isEmpty()
                && AppConfigService.getInstance().getProductList().getCall2payProducts().get(0) != null
                && (AppConfigService.getInstance().getProductList().getCall2payProducts().get(0)).getProductId() > 0) {
            PaymentCard checkBox = new PaymentCard(MyApplication.getInstance ().getString (StyleResourceIds.checkout_payment_service_call2pay), MyApplication.getInstance ().getString (StyleResourceIds.checkout_payment_service_call2pay_infotext), DrawableIds.ic_logo_c2p_width_logo, "https://www.valmelio.ch/resources/?what=img&group=c2p&show=type-j.2", "call2pay");
            checkBox.setHasSaleProduct((ArrayList<CatlopProduct>) DataCachingManager.getInstance().getFilteredProducts().get("call2pay"));
            paymentCards.add(checkBox);

            if("call2pay".equals(selectedPaymentMethod)) {
                usablePaymentMethod = "call2pay";
            }
        }

        if (AppConfigService.getInstance().getProductList() != null && AppConfigService.getInstance().getProductList().getHandypayProducts() != null && !AppConfigService.getInstance().getProductList().getHandypayProducts().isEmpty()
                && AppConfigService.getInstance().getProductList().getHandypayProducts().get(0) != null
                && (AppConfigService.getInstance().getProductList().getHandypayProducts().get(0)).getProductId() > 0) {
            PaymentCard checkBox = new PaymentCard(MyApplication.getInstance ().getString (StyleResourceIds.checkout_payment_service_handypay), MyApplication.getInstance ().getString (StyleResourceIds.checkout_payment_service_handypay_infotext), DrawableIds.ic_logo_handypay_width_logo, "https://www.valmelio.ch/resources/?what=img&group=hp&show=type-j.2", "handypay");
            checkBox.setHasSaleProduct((ArrayList<CatlopProduct>) DataCachingManager.getInstance().getFilteredProducts().get("handypay"));
            paymentCards.add(checkBox);

            if("handypay".equals(selectedPaymentMethod)) {
                usablePaymentMethod = "handypay";
            }
        }

        // The "google" card is built separately and appended after all others, so it always sits
        // last in the row.
        if (AppConfigService.getInstance().getProductList() != null && AppConfigService.getInstance().getProductList().getGoogleProducts() != null && !AppConfigService.getInstance().getProductList().getGoogleProducts().isEmpty() && AppConfigService.getInstance().getProductList().getGoogleProducts().get(0) != null && (AppConfigService.getInstance().getProductList().getGoogleProducts().get(0)).getProductId() > 0) {

            googlePaymentCard = new PaymentCard(MyApplication.getInstance ().getString (StyleResourceIds.checkout_payment_service_google), MyApplication.getInstance ().getString (StyleResourceIds.checkout_payment_service_google_infotext), DrawableIds.ic_logo_google_play, null, "google", true);
            googlePaymentCard.setHasSaleProduct((ArrayList<CatlopProduct>) DataCachingManager.getInstance().getFilteredProducts().get("google"));

            if("google".equals(selectedPaymentMethod)) {
                usablePaymentMethod = "google";
            }

        }

        if (googlePaymentCard != null) {
            paymentCards.add(googlePaymentCard);
        }

        if (!paymentCards.isEmpty()) {
            // In premium-or-sale mode with a sale, the stored method survives only if the
            // condition holds and one of its filtered products is on sale. By precedence, the
            // condition reads: a method other than 'google' or 'samsung' while HAS_MP_IN_SALE, or
            // one of those two while HAS_GOOGLE_PRODUCT_IN_SALE and not HAS_MP_IN_SALE. Example:
            // 'creditcard' with HAS_MP_IN_SALE false gives false, so the method is dropped.
            if(usablePaymentMethod != null && AppUtils.isPremiumOrOnSale()){
                // Without any sale the stored method is kept; otherwise it must offer a sale product
                boolean isAvailable = !CatlopProductList.HAS_PRODUCT_IN_SALE;
                if(CatlopProductList.HAS_PRODUCT_IN_SALE){
                    ArrayList<CatlopProduct> pp = (ArrayList<CatlopProduct>) DataCachingManager.getInstance().getFilteredProducts().get(usablePaymentMethod);
                    if(pp != null){
                        boolean isMicropay = !("google".equals(usablePaymentMethod) || "samsung".equals(usablePaymentMethod));
                        if ((isMicropay && CatlopProductList.HAS_MP_IN_SALE) || (!isMicropay && CatlopProductList.HAS_GOOGLE_PRODUCT_IN_SALE) && !CatlopProductList.HAS_MP_IN_SALE) {
                            for (int z = 0; z < pp.size(); z++) {
                                if (pp.get(z).isSaleProduct()) {
                                    isAvailable = true;
                                    break;
                                }
                            }
                        }
                    }
                }
                if(!isAvailable) {
                    usablePaymentMethod = null;
                }
            }
            // A surviving stored method is marked chosen and becomes firstPaymentMethod.
            // Otherwise, with HAS_MP_IN_SALE, the first card that has a sale product and a key
            // other than 'google', 'samsung' or 'huawei' is chosen, falling back to index 0.
            // Without HAS_MP_IN_SALE, the first card is chosen.
            if (usablePaymentMethod != null && AppUtils.isPremiumOrOnSale()) {
                for (int i = 0; i < paymentCards.size(); i++) {
                    if (usablePaymentMethod.equals(paymentCards.get(i).getPaymentMethod())) {
                        paymentCards.get(i).setChosen(true);
                    }
                }
                firstPaymentMethod = usablePaymentMethod;
            } else {
                if(CatlopProductList.HAS_MP_IN_SALE){
                    int index = 0;
                    for ( int i = 0; i < paymentCards.size(); i++) {
                        if(paymentCards.get(i).hasSaleProduct()){
                            if(!"google".equals(paymentCards.get(i).getPaymentMethod())
                            && !"samsung".equals(paymentCards.get(i).getPaymentMethod())
                                    && !"huawei".equals(paymentCards.get(i).getPaymentMethod())
                            ) {
                                index = i;
                                break;
                            }
                        }
                    }
                    paymentCards.get(index).setChosen(true);
                    firstPaymentMethod = paymentCards.get(index).getPaymentMethod();
                }else {
                    paymentCards.get(0).setChosen(true);
                    firstPaymentMethod = paymentCards.get(0).getPaymentMethod();
                }
            }
            // Only set when the "google" card exists; after the reset in onCreateView it otherwise
            // stays null.
            if (googlePaymentCard != null) {
                defaultPaymentMethod = googlePaymentCard.getPaymentMethod();
            }
            Logger.debug(TAG, "firstPaymentMethodWhenShowMP: "+firstPaymentMethod+" defaultPaymentMethod: "+defaultPaymentMethod);
            // The adapter is created on the first successful call only. Later calls keep the
            // existing adapter and reattach it, and the parent is asked to lay out again for the
            // row.
            if(paymentAdapter == null) paymentAdapter = new PaymentCardAdapter(getActivity(), paymentCards, true);
            paymentAdapter.setListener(this);
            paymentAdapter.setFixedWidth(true);

            paymentMethodRecycler.setAdapter(paymentAdapter);
            ((ViewGroup)paymentMethodRecycler.getParent()).requestLayout();

            return true;
        } else {
            CrashReporter.logException(new Throwable("product cards are empty in checkout!"), "product cards are empty in checkout!");
            // Only the onCreateView call passes true, so only that call can start the retry chain.
            if (triedOnce) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                         boolean hasCards = setupPaymentCards(false);
                         if(!hasCards){
                             Runnable runnable = new Runnable() {
                                 @Override
                                 public void run() {
                                     setupPaymentCards(false);
                                 }
                             };
                             AppConfigService.getInstance().fetchAppConfig(false, runnable);
                         }
                    }
                }, 1000);
            }
        }
        return false;
    }

    /**
     * Sets the selector button's text and icon for the given payment method.
     */
    private void setPaymentIcon(String localSelectedPaymentMethod){
        // Only the special layout shows the selector. For other layouts, a null key, or a key
        // outside the switch, the text and icon stay as they were. The icon is drawn at half the
        // checkout_payment_icon_size dimension, so 48 px gives a 24 × 24 px icon.
        if(isSpecialLayout) {
            Drawable icon;
            int iconRes = 0;
            if (localSelectedPaymentMethod != null) {
                switch (localSelectedPaymentMethod) {
                    case "google":
                        paymentSelectorButton.setText(StyleResourceIds.checkout_payment_service_google);
                        iconRes = DrawableIds.ic_logo_google_play;
                        break;
                    case "paypal":
                        paymentSelectorButton.setText(StyleResourceIds.checkout_payment_service_paypal);
                        iconRes = DrawableIds.ic_payment_paypal;
                        break;
                    case "prepay":
                        paymentSelectorButton.setText(StyleResourceIds.checkout_payment_service_prepay);
                        iconRes = DrawableIds.ic_payment_prepay;
                        break;
                    case "sofort":
                        paymentSelectorButton.setText(StyleResourceIds.checkout_payment_service_sofort);
                        iconRes = DrawableIds.ic_payment_sofort;
                        break;
                    case "creditcard":
                        paymentSelectorButton.setText(StyleResourceIds.checkout_payment_service_creditcard);
                        iconRes = DrawableIds.ic_payment_creditcard;
                        break;
                    case "call2pay":
                        paymentSelectorButton.setText(StyleResourceIds.checkout_payment_service_call2pay);
                        iconRes = DrawableIds.ic_payment_call2pay;
                        break;
                    case "handypay":
                        paymentSelectorButton.setText(StyleResourceIds.checkout_payment_service_handypay);
                        iconRes = DrawableIds.ic_payment_handypay;
                        break;
                    case "paysafecard":
                        paymentSelectorButton.setText(StyleResourceIds.checkout_payment_service_paysafecard);
                        iconRes = DrawableIds.ic_payment_paysafecard;
                        break;
                }

                if (iconRes != 0) {
                    icon = ResourcesCompat.getDrawable(MyApplication.getInstance().getResources(), iconRes, MainActivity.getInstance().getTheme());

                    if (icon != null) {
                        int size = MyApplication.getInstance().getResources().getDimensionPixelSize(ViewIds.checkout_payment_icon_size) / 2;
                        icon.setBounds(0, 0, size, size);
                        paymentSelectorButton.setCompoundDrawablesRelative(icon, null, null, null);
                    }
                }
            }
        }
    }

    /**
     * Places the carousel under the step-2 text in premium-or-sale mode, using the measured height
     * or, when it is 0 or less, the text size and padding. With a sale, height 100 gives bottom
     * padding 50 and translation 60; height 0 with text size 40 gives 160 and 240. Without a sale
     * and top padding 20, height 100 gives 100 and 90, and height 0 gives 60 and 50.
     */
    private void updateRvPackagesLayout(final int stepHeight, long delay) {
        if (AppUtils.isPremiumOrOnSale()) {
            int spacing;
            float translation;
            if (CatlopProductList.HAS_PRODUCT_IN_SALE) {
                if(stepHeight <= 0){
                    spacing = (int) (step2Text.getTextSize() * 4);
                    translation = (float)spacing * 1.5f;
                }else {
                    spacing = (int) ((float) stepHeight * 0.5f);
                    translation = (int) ((float) stepHeight * 0.6f);
                }
            } else {
                if(stepHeight > 0){
                    spacing = stepHeight;
                    translation = (float)stepHeight - ((float)step2Text.getPaddingTop() * 0.5f);
                }else{
                    spacing = (int)(step2Text.getTextSize() + step2Text.getPaddingTop());
                    translation = (int)(step2Text.getTextSize() + (step2Text.getPaddingTop()/2));
                }
            }
            Logger.debug(TAG, "updateRvPackagesLayout. spacing: "+spacing+" translationY: "+translation+" lineCount: "+step2Text.getLineCount()+" height: "+stepHeight +" textSize: "+step2Text.getTextSize()+" paddingTop: "+step2Text.getPaddingTop());
            packageRecycler.setPadding(packageRecycler.getPaddingLeft(), packageRecycler.getPaddingTop(), packageRecycler.getPaddingRight(), spacing);
            packageRecycler.setTranslationY(translation);
            // A relayout and rebind are posted only when the height changed and delay is not
            // negative. onCreateView passes -1, so its call records the height without posting
            // anything.
            if(stepHeight != lastHeight) {
                lastHeight = stepHeight;
                if (delay >= 0) {
                    packageRecycler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            packageRecycler.requestLayout();
                            if (packageAdapter != null) {
                                packageAdapter.notifyDataSetChanged();
                            }
                        }
                    }, delay);
                }
            }
        }

    }
    private void updateCreditBalance(boolean updateLocal) {
        // Does nothing before the view exists; otherwise it shows the DataService balance followed
        // by the localized credits label.
        if(rootView != null && balanceText != null) {
            String creditBalance = String.valueOf(DataService.getInstance().getCreditBalance());
            String text = creditBalance + " " + MyApplication.getInstance().getString(StyleResourceIds.credits);
            balanceText.setText(text);
        }
    }

    /**
     * Formats the title at the activity toolbar's title size, or at the toolbar_title_text_size
     * dimension when the activity has no toolbar.
     */
    @Override
    public void onToolbarInitialization() {
        super.onToolbarInitialization();
        if (toolbar != null) {
            String title = getString(StyleResourceIds.checkout_title);

            float size;
            if(MainActivity.getInstance().toolbar != null){
                size = (MainActivity.getInstance().toolbar).getTitleTextSize();
            }else {
                size = MyApplication.getInstance().getResources().getDimension(ViewIds.toolbar_title_text_size);
            }
            toolbar.setTitle(AppUtils.formatSpannableText(title, size));
        }
    }

    public void startPurchase(CatlopProduct catlopProduct) {
        // A null product does nothing. For providers "google" and "samsung", the product id is
        // also shown through showMessage and passed to startPayment; other providers pass null.
        if(catlopProduct != null){
            String productId = null;
            if("google".equals(catlopProduct.getProvider()) || "samsung".equals(catlopProduct.getProvider())){
                MainActivity.getInstance().showMessage(catlopProduct.getProduct(), 0);
                productId = catlopProduct.getProduct();
            }
            CatlopPaymentProcess catlopPayment = new CatlopPaymentProcess(catlopProduct);
            DataService.getInstance().startPayment(catlopPayment, false, productId, true);
        }
    }
    
    //region open other pages
    public void openCreditHistory() {
        NavigationManager.getInstance().goToPage(Identifiers.PageIdentifier.Page_CreditDetailsHistory, null);
    }

    public void onPromoClicked() {
    }

    private void onCreditsRefresh(){

    }
    //endregion

    @Override
    public void onClick(View v) {
        // Only the selector button is handled, and updateLayoutForMode attaches this listener only
        // in the special premium-or-sale layout. The bottom sheet is created once and reports the
        // chosen key through onLabelChosen.
        if(v.getId() == ResourceIds.payment_selector_button) {
            if(paymentDialog == null) {
                paymentDialog = new PropertiesBottomSheet();
            }
            paymentDialog.showWithOptionListener(29, this);
        }
    }

    //region fragment life cycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsService.getInstance().trackEventById("EVENT_ID_VIEW_ADD_TO_CART");

        MainActivity.getInstance().showMessage(null, 4);

        // Restores the stored method only when the static is empty, so a choice from an earlier
        // instance in the same process wins over the preference.
        if(selectedPaymentMethod == null) {
            selectedPaymentMethod = SharedPreferencesManager.getInstance().getLastPaymentMethod();
        }

        // The refresh loop starts once per handler, and its first run comes 60 s after creation.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(periodicRefresh, 60000L);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Re-reads the layout mode and clears both starting methods, so setupPaymentCards decides
        // them again for this view.
        isSpecialLayout = BasicRegistrationInformation.getInstance().shouldUsePaymentMethodSelector();
        firstPaymentMethod = null;
        defaultPaymentMethod = null;
        rootView = inflater.inflate(LayoutIds2.purchase_modal_micropay_fragment, container, false);
        headerText = rootView.findViewById(ResourceIds.header_text);
        // In premium-or-sale mode the header stays hidden; otherwise it gets the formatted header
        // string at its own text size.
        if(AppUtils.isPremiumOrOnSale()){
            headerText.setVisibility(View.GONE);
        }else {
            String hText = getResources().getString(StyleResourceIds.checkout_header_text);
            headerText.setText(AppUtils.formatSpannableText(hText, headerText.getTextSize()));
        }
        fallbackPanel = rootView.findViewById(ResourceIds.fallback_panel);

        remainView = rootView.findViewById(ResourceIds.remain_view);

        balanceText = remainView.findViewById(ResourceIds.balance_text);

        saleGroup = rootView.findViewById(ResourceIds.sale_group);

        paymentSelectorButton = rootView.findViewById(ResourceIds.payment_selector_button);
        // The selector starts blank; setPaymentIcon fills it once updateCreditsPackages runs.
        paymentSelectorButton.setCompoundDrawables(null, null, null, null);
        paymentSelectorButton.setText("");

        creditsPanel = rootView.findViewById(ResourceIds.credits_panel);

        step1Text = creditsPanel.findViewById(ResourceIds.step1_text);
        // The step labels are numbered at runtime by prefixing their layout text.
        String textStep = "1. " + step1Text.getText();
        step1Text.setText(textStep);

        cardContainer = rootView.findViewById(ResourceIds.card_container);
        cardView = cardContainer.findViewById(ResourceIds.card_view);
        promoPanel = cardContainer.findViewById(ResourceIds.promo_panel);

        step2Text = cardContainer.findViewById(ResourceIds.step2_text);
        textStep = "2. " + step2Text.getText();
        step2Text.setText(textStep);

        DataService service = DataService.getInstance();
        // The history button is wired only while a user is cached.
        if(DataCachingManager.getInstance().getCurrentUser() != null){
            View view = rootView.findViewById(ResourceIds.credit_history_button);
            view.setOnClickListener(v -> {
                if (System.currentTimeMillis() - lastClickTime > 600L) {
                    openCreditHistory();
                }
            });
        }
        service.getCreditBalance();
        // The coupon button ignores taps within 500 ms of lastClickTime and the history button
        // within 600 ms; neither updates it.
        rootView.findViewById(ResourceIds.redeem_coupon_button).setOnClickListener(v -> {
            if (System.currentTimeMillis() - lastClickTime > 500L) {
                NavigationManager.getInstance().goToPage(Identifiers.PageIdentifier.Page_RedeemCoupon, null);
            }
        });


        packageRecycler = rootView.findViewById(ResourceIds.package_recycler);
        // Keeps up to 10 off-screen package views bound. With no item animator, rebinds after a
        // category switch are not animated.
        packageRecycler.setItemViewCacheSize(10);
        packageRecycler.setItemAnimator(null);
        float packageSpacing = getResources().getDimension(ViewIds.checkout_package_spacing);
        // Each end of the list gets half the package spacing dimension, so 40 px gives 20 px
        // before the first package and after the last.
        int spacing = (int) (0.5f * packageSpacing);
        packageRecycler.addItemDecoration(new SpacingDecoration(spacing, 0));
        SliderLayoutManager layoutManager = new SliderLayoutManager(MainActivity.getInstance(), RecyclerView.HORIZONTAL, false, true, 250f, 3, AppUtils.dpToPixels(160f));
        packageRecycler.setLayoutManager(layoutManager);

        paymentMethodRecycler = rootView.findViewById(ResourceIds.payment_method_recycler);
        MyLinearLayoutManager linearLayoutManager = new MyLinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        linearLayoutManager.setAutoMeasureEnabled(true);
        paymentMethodRecycler.setLayoutManager(linearLayoutManager);

        // Must run before updateLayoutForMode and before updateCreditsPackages in onResume,
        // because it sets firstPaymentMethod and defaultPaymentMethod.
        setupPaymentCards(true);

        updateLayoutForMode();

        // The snap helper settles one package in the centre. The listener passes the snapped
        // position to the adapter as its selected index, with a haptic tick.
        snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(packageRecycler);

        SnapOnScrollListener className = new SnapOnScrollListener(snapHelper, SnapOnScrollListener.Behavior.NOTIFY_ON_SCROLL, position -> {
            if(packageAdapter != null){
                packageAdapter.setSelectedIndex(position);
            }
            packageRecycler.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        });

        packageRecycler.addOnScrollListener(className);

        // Outside the special layout, the carousel follows the step-2 text height. The first call
        // runs before layout, where getHeight() is usually 0, so it uses the fallback sizes. Later
        // layout changes apply it again with a rebind delayed by 50 ms.
        if (!isSpecialLayout) {
            updateRvPackagesLayout(step2Text.getHeight(), -1);

            step2Text.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    int height = bottom - top;

                    updateRvPackagesLayout(height, 50);
                }
            });
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // With handler null, the next periodicRefresh run returns without rescheduling.
        handler = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A recreated view will not pass the first-scroll flag to scrollWithPrecision.
        isFirstScrollToFeaturedPackage = false;
    }

    @Override
    public void onPause() {
        // Stops the validation, product-info and cached-product receivers and cancels
        // HandlerManager's pending work. The balance receiver stays registered until onStop.
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(validationFinishedReceiver);
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(productInfoReceiver);
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(cachedProductsReceiver);
        HandlerManager.getInstance().cancelAll();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The bare number is written first, and updateCreditBalance then replaces it with the
        // number plus the credits label.
        if (balanceText != null) {
            String credits = String.valueOf(DataService.getInstance().getCreditBalance());
            balanceText.setText(credits);
        }
        updateCreditBalance(true);
        // Registered here but unregistered only in onStop, so balance updates still arrive while
        // the fragment is paused; a resume without a stop removes the earlier registration first.
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(creditBalanceReceiver);
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(creditBalanceReceiver, new IntentFilter("API_API_COUNTER_CREDIT_BALANCE_REQUEST_FINISHED"));
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(validationFinishedReceiver, new IntentFilter("NOTIF_API_InAppPurchase_Validation_Finished"));
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(productInfoReceiver, new IntentFilter("NOTIF_PAYMENT_RECEIVED_PRODUCT_INFOS"));
        // LocalBroadcastManager keeps one instance per process, so registering through the
        // activity reaches the same manager that onPause unregisters from.
        LocalBroadcastManager.getInstance(MainActivity.getInstance()).registerReceiver(cachedProductsReceiver, new IntentFilter("NOTIF_CACHED_FILTERED_PRODUCTS_CHANGED"));

        // The promo button is wired only when promos are enabled and the registration info allows
        // it; otherwise it is hidden.
        View fyberBtn = rootView.findViewById(ResourceIds.promo_button);
        if (MyApplication.getInstance().promoEnabled && BasicRegistrationInformation.getInstance().shouldShowFyberButton()) {
            fyberBtn.setOnClickListener(v -> {
                onPromoClicked();
            });
        }else{
            fyberBtn.setVisibility(View.GONE);
        }
        // Rescales the visible packages on the next main-loop pass after resume.
        if(packageRecycler != null && (packageRecycler.getLayoutManager() instanceof SliderLayoutManager)){
            final SliderLayoutManager lm = (SliderLayoutManager)packageRecycler.getLayoutManager();
            packageRecycler.postDelayed(lm::scaleVisibleChildren, 1);
        }
        // updateCreditsPackages builds or refreshes the adapter before the filtered products are
        // regenerated and the mode layout is applied again.
        updateCreditsPackages();

        if (AppConfigService.getInstance().getProductList () != null) {
            AppConfigService.getInstance().getProductList ().generateFilteredProducts ();
        }
        updateLayoutForMode ();
        MainActivity.getInstance().scheduleLocationRecheck(true);
        DataService.getInstance().updatePaymentState(false, false);
    }

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(creditBalanceReceiver);
        Logger.debug("CreditsOperationsFragment", "marketingPushNotifDebug:    onStop() - isRemoving() == " + isRemoving());
        // When the fragment is left, show the pending marketing messages as notifications
        if (!pendingMarketingMessages.isEmpty() && isRemoving()) {
            // Each pending message becomes a notification only if it was not already shown
            // fullscreen and its campaign is active; its id is then moved between the two
            // preference sets. The clear that follows drops the skipped entries too.
            for (int i = 0; i < pendingMarketingMessages.size(); i++) {
                if (!SharedPreferencesManager.getInstance().isAlreadyShownAsFullscreen(pendingMarketingMessages.get(i).getMessageId()) && pendingMarketingMessages.get(i).campaignIsCurrentlyActive(true)) {
                    NotificationManager2.getInstance().showNotification(Identifiers.NotificationIdentifier.Unspecified, NotificationManager2.getInstance().getStore().buildMarketingNotification(pendingMarketingMessages.get(i)));
                    SharedPreferencesManager.getInstance().removePredefinedNotificationMarketingMessageId(pendingMarketingMessages.get(i).getMessageId());
                    SharedPreferencesManager.getInstance().addAlreadyShownFullscreenMarketingMessageId(pendingMarketingMessages.get(i).getMessageId());
                }
            }
            pendingMarketingMessages.clear();
        }

        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Marks the payment state with true here, while onResume passes false. The checks below
        // only log a missing or empty product list; they never stop the screen from loading.
        DataService.getInstance().updatePaymentState(true, false);

        if (AppConfigService.getInstance().getProductList () == null) {
            CrashReporter.logException (new Throwable ("product list null in checkout!"), "product list null in checkout!");
            return;
        }
        if (AppConfigService.getInstance().getProductList () != null && (AppConfigService.getInstance().getProductList().getPaypalProducts() == null || AppConfigService.getInstance().getProductList().getPaypalProducts().isEmpty())) {
            CrashReporter.logException (new Throwable ("pp product list is empty in checkout!"), "pp product list is empty in checkout!");
        }

    }

    /**
     * Handles a package tap. Taps within 1.5 s of lastClickTime are dropped, and the timestamp
     * moves forward before the purchase, so repeated taps cannot start a second payment in that
     * window. The purchase starts only when the activity has product details for the product's
     * provider.
     */
    @Override
    public void onItemClick(int position) {
        Logger.debug(TAG, "recyclerDebug: onPackageItemClicked(" + position + ")");

        if (System.currentTimeMillis() - lastClickTime <= 1500L) {
            return; // debounce
        }
        lastClickTime = System.currentTimeMillis();
        CatlopProduct tag = packageAdapter.getProduct(position);
        if(tag != null) {
            if (MainActivity.getInstance().hasProductDetails (tag.getProvider())) {
                startPurchase (tag);
            }
        }
        packageRecycler.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
    }
    //endregion

    private static class SpacingDecoration extends RecyclerView.ItemDecoration {
        /**
         * Adds a fixed top offset to every item and horizontal space only at the two ends of the
         * list; inner items get no horizontal offset.
         */
        private final int edgeSpacing;
        private final int topSpacing;

        public SpacingDecoration(int edgeSpacing, int topSpacing) {
            this.edgeSpacing = edgeSpacing;
            this.topSpacing = topSpacing;
        }
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.top = topSpacing;

            int itemPosition = parent.getChildAdapterPosition(view);
            if (itemPosition == (state.getItemCount() - 1)) {
                outRect.right = edgeSpacing;
                outRect.left = 0;
            }
            // The first-item check runs last, so with a single item it wins: left gets edgeSpacing
            // and right gets 0.
            if (itemPosition == 0) {
                outRect.left = edgeSpacing;
                outRect.right = 0;
            }
        }
    }
}

/*
 * Shows the payment choices for one product handed in through setArguments. onCreateView picks a
 * country from up to five sources and builds the product's enabled payment cards in a
 * region-specific order. The first card fills a header and the rest go into a two-column grid. A
 * grid click on a card with method key "google" either starts a purchase through PayManager or
 * shows an unavailable dialog; a creation delay and a three-second debounce absorb repeated taps.
 * onResume registers two local broadcast receivers and onPause removes them, and the Google Pay
 * button and grid fade in once the view exists.
 */
package app.valmelio.browser;

import app.payment.PayManager;

import app.util.AppUtils;
import app.util.ImageHelper;
import app.util.Logger;

import R.PaymentCardAdapter;

import imaging.ImageTransformation;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.myapp.Analytics.AnalyticsService;
import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.DataAdapter.Responses.ProductListElementGetResponse;
import com.example.myapp.DataServices.DataModel.PaymentCard;
import com.example.myapp.DataServices.DataServiceGlobals;
import com.example.myapp.DataServices.DataCachingManager;
import com.example.myapp.DataServices.DataService;
import com.example.myapp.NavigationManager;
import com.example.myapp.MainActivity;
import com.example.myapp.MyApplication;
import com.example.myapp.R;
import com.example.myapp.UserInterface.Shared.MyGridLayoutManager;
import com.example.myapp.UserInterface.Shared.BaseFragment;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PaymentMethodsFragment extends BaseFragment implements PaymentCardAdapter.OnCardClickListener {

    private RecyclerView recyclerView;
    private View googlePayButton;
    private View rootView;
    private View loadingOverlay;
    /**
     * Starts at 0, so the first click always clears the three-second debounce in
     * onGooglePayClicked.
     */
    private long lastGooglePayClickTime;

    /**
     * Holds the method key of the header card; it stays null when no cards were built.
     */
    private String selectedPaymentMethod;

    /**
     * Filled by setArguments from the "PRODUCT" entry and read by onCreateView and
     * onGooglePayClicked, so the arguments must be set before the view is created.
     */
    private ProductListElementGetResponse product = null;
    /**
     * Stays null when the grid is not built; onItemClick is reached only through this adapter's
     * listener.
     */
    private PaymentCardAdapter adapter;
    /**
     * Picasso keeps its Target weakly, so this field holds the header icon callback alive until
     * the image arrives.
     */
    private Target headerIconTarget;

    /**
     * Registered in onResume for "NOTIF_API_REQUEST_ERROR" and removed in onPause, so it only
     * fires while the fragment is resumed.
     */
    private final BroadcastReceiver apiErrorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log("PaymentMethodsFragment", "elasticSearchDebug:    MainFragment - _handleApiRadarError(Broadcastreceiver)");


            if (intent != null) {
                // If the extra is absent, requestCode is null, fails the comparison below and the
                // broadcast is ignored.
                DataServiceGlobals.RequestIdentifier requestCode = (DataServiceGlobals.RequestIdentifier) intent.getSerializableExtra("FLIRTDS_NOTIF_Param_Data_Request_Code");
                // Only errors of the valmelio URL request hide the overlay. Errors from other
                // requests are ignored here.
                if (requestCode == DataServiceGlobals.RequestIdentifier.GenerateValmeLioUrl) {

                    if(loadingOverlay != null){
                        loadingOverlay.setVisibility(View.GONE);
                    }

                }
            }
        }
    };

    private final BroadcastReceiver valmeLioUrlReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Skips the broadcast when the fragment has no activity or the activity is closing.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }

            isRemoving();
        }
    };

    /**
     * Set when the fragment object is constructed, not when its view is made; onItemClick measures
     * its two-second guard from here.
     */
    private long creationTime = System.currentTimeMillis();

    /**
     * Tries the scroll twice, right away and 250 ms later, so it lands even if the first attempt
     * runs before the grid has its items laid out.
     */
    private void scheduleScrollToTop() {
        scrollToTopAfter(0);
        scrollToTopAfter(250);
    }

    private void scrollToTopAfter(long delayMs) {
        // The outer post waits on rootView and the inner post on recyclerView, so the scroll runs
        // after pending layout work; any exception from the scroll is swallowed.
        rootView.postDelayed(() -> recyclerView.post(() -> {
            try {
                if (recyclerView != null) recyclerView.smoothScrollToPosition(0);
            } catch (Exception ignore) {
            }
        }), delayMs);
    }

    /**
     * Starts a purchase for the current product; called from onItemClick for an enabled "google"
     * card and set as the Google Pay button's click listener.
     */
    private void onGooglePayClicked(View v) {
        Logger.log("PaymentMethodsFragment", "purchaseDebug:    - PaymentMethodsFragment - google_pay_button was clicked");

        // Example: a click at 10000 ms sets the time, one at 11500 ms (1500 ms later) is dropped,
        // one at 13200 ms passes. A null product also returns early without touching the
        // timestamp.
        if (System.currentTimeMillis() - lastGooglePayClickTime < 3000 || product == null) {
            return;   // debouncing
        }

        lastGooglePayClickTime = System.currentTimeMillis();
        // The loading symbol shown here is hidden again by onResume when the fragment comes back.
        NavigationManager.getInstance().showLoadingSymbolWithDelay(true, false);

        PayManager.PayFacade payManager = PayManager.getFacade(MainActivity.getInstance());

        // The package id is read from the product's payment methods, which is why a null product
        // was rejected above.
        payManager.launchPurchase("google", 0, product.getPaymentMethods().getPackageId(), 0);

        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
    }


    /**
     * Shown by onItemClick when the "google" card exists but is disabled; it logs an analytics
     * event and builds a single-button popup.
     */
    private void showGooglePayUnavailableDialog() {

        AnalyticsService.getInstance().trackEventById("EVENT_ID_PURCHASE_GOOGLE_UNAVAILABLE");

        final Dialog dialog = new Dialog(MainActivity.getInstance(), android.R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.popup_generic);

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.getWindow().setDimAmount(0.5f);
        }

        dialog.setCanceledOnTouchOutside(true);

        // Only the right button is kept, as the dismiss button.
        dialog.findViewById(R.id.left_dialog_button).setVisibility(View.GONE);

        final Button rightButton = (Button) dialog.findViewById(R.id.right_dialog_button);
        final String rightButtonText = MyApplication.getInstance().getString(R.string.alert_button_ok);
        ((LinearLayout.LayoutParams) rightButton.getLayoutParams()).weight = 0;
        ((LinearLayout.LayoutParams) rightButton.getLayoutParams()).width = FrameLayout.LayoutParams.WRAP_CONTENT;
        rightButton.setText(rightButtonText);
        // The minimum width grows with the label: a 2-character label gives 7 ems.
        rightButton.setMinEms(rightButtonText.length() + 5);

        final TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialog_title);
        final TextView dialogText = (TextView) dialog.findViewById(R.id.dialog_text);

        String titleStr = MainActivity.getInstance().getString(R.string.valmelio_google_unavailable_title);
        String textStr = MainActivity.getInstance().getString(R.string.valmelio_google_unavailable_text);
        dialogTitle.setText(titleStr);
        dialogText.setText(AppUtils.formatSpannableText(textStr, dialogText.getTextSize()));

        rightButton.setOnClickListener(v -> dialog.dismiss());

        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        // The dialog is built either way but only shown while the main activity is active.
        if (MainActivity.getInstance().isActivityActive()) {
            dialog.show();
        }
    }


    @Override
    public void onToolbarInitialization() {
        super.onToolbarInitialization();
        if (toolbar != null) {
            toolbar.setTitle(getString(R.string.title_valmelio_purchase_dropdown));
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // ignore card clicks within the first two seconds after creation
        if (System.currentTimeMillis() > creationTime + 2000 && position != RecyclerView.NO_POSITION) {
            // Positions index the adapter's list, which no longer contains the header card, so
            // grid position 0 is the second card built in onCreateView. Only the "google" key is
            // handled; other keys do nothing here.
            String paymentMethod = adapter.getPaymentCard(position).getPaymentMethod();

            if ("google".equals(paymentMethod)) {
                if (adapter.getPaymentCard(position).isEnabled()) {
                    onGooglePayClicked(view);
                } else {
                    showGooglePayUnavailableDialog();
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only logs; the view is not rebuilt here.
        Logger.log("PaymentMethodsFragment", "onConfigurationChanged.");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        Logger.log("PaymentMethodsFragment", "purchaseDebug:    - PaymentMethodsFragment - onCreateView");

        // attachToRoot is false because the fragment framework attaches the returned view itself.
        rootView = inflater.inflate(R.layout.__fragment_browser_listview_payment_methods, parent, false);

        loadingOverlay = rootView.findViewById(R.id.loadingOverlay);

        recyclerView = rootView.findViewById(R.id.valmelio_dialog_listview);
        // Every region branch below reads the payment method flags from this local copy of the
        // product.
        ProductListElementGetResponse p = product;

        List<PaymentCard> cards = new ArrayList<>();

        // Cards are built only when AppUtils.isPremiumOrOnSale() is true; otherwise the list stays
        // empty and the early return below hides the grid.
        if (AppUtils.isPremiumOrOnSale()) {

            // Each card is built with image resource 0 and an icon URL, so the header uses the URL
            // path further down; the last argument is the key that getPaymentMethod() returns.
            PaymentCard creditCard = new PaymentCard(getActivity().getString(R.string.valmelio_credit_card_handler_title), getActivity().getString(R.string.valmelio_credit_card_handler_description), 0, "https://www.valmelio.ch/resources/?what=img&group=cc&show=type-j.2", "creditcard");
            PaymentCard paypal = new PaymentCard(getActivity().getString(R.string.valmelio_paypal_handler_title), getActivity().getString(R.string.valmelio_paypal_handler_description), 0, "https://www.valmelio.ch/resources/?what=img&group=ppl&show=type-j.2", "paypal");
            PaymentCard sofort = new PaymentCard(getActivity().getString(R.string.valmelio_sofort_handler_title), getActivity().getString(R.string.valmelio_sofort_handler_description), 0, "https://www.valmelio.ch/resources/?what=img&group=sofort&show=type-j.2", "instant");
            PaymentCard call2Pay = new PaymentCard(getActivity().getString(R.string.valmelio_call2pay_handler_title), getActivity().getString(R.string.valmelio_call2pay_handler_description), 0, "https://www.valmelio.ch/resources/?what=img&group=c2p&show=type-j.2", "call2pay");
            PaymentCard paysafe = new PaymentCard(getActivity().getString(R.string.valmelio_paysafe_handler_title), getActivity().getString(R.string.valmelio_paysafe_handler_description), 0, "https://www.valmelio.ch/resources/?what=img&group=psc&show=type-j.2", "paysafecard");
            PaymentCard prepay = new PaymentCard(getActivity().getString(R.string.valmelio_prepay_handler_title), getActivity().getString(R.string.valmelio_prepay_handler_description), 0, "https://www.valmelio.ch/resources/?what=img&group=pp&show=type-j.2", "prepay");
            PaymentCard handypay = new PaymentCard(getActivity().getString(R.string.valmelio_handypay_handler_title), getActivity().getString(R.string.valmelio_handypay_handler_description), 0, "https://www.valmelio.ch/resources/?what=img&group=hp&show=type-j.2", "handypay");

            TelephonyManager tMan = null;

            Logger.log("PaymentMethodsFragment", "country: " + (DataCachingManager.getInstance().getCurrentUser() != null ? DataCachingManager.getInstance().getCurrentUser().getCountry() : null));

            // counter rises in step with z, so each pass tries one country source: 0 the cached
            // user's country, 1 the SIM country, 2 the network country, 3 the code derived from
            // the configuration MCC, 4 the first configuration locale. Sources 1 to 4 are
            // consulted only while cards is still empty, so the first source whose value matches a
            // region and adds a card wins. Example: no cached user country, SIM gives "ch", which
            // becomes "CH"; the CH cards are added and passes 2 to 4 leave foundCountry null.
            int counter = 0;
            for (int z = 0; z < 5; z++) {
                String foundCountry = null;
                if (counter == 0) {
                    if (DataCachingManager.getInstance().getCurrentUser() != null && DataCachingManager.getInstance().getCurrentUser().getCountry() != null) {
                        foundCountry = DataCachingManager.getInstance().getCurrentUser().getCountry().toUpperCase(Locale.US);
                    }
                } else if (cards.size() == 0 && counter == 1) {
                    tMan = (TelephonyManager) MyApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
                    // The SIM and network ISO codes come back in lower case, hence the trim and
                    // upper-casing before matching.
                    foundCountry = tMan.getSimCountryIso();
                    if (foundCountry != null) {
                        foundCountry = foundCountry.trim().toUpperCase(Locale.US);
                    }
                } else if (cards.size() == 0 && counter == 2) {
                    tMan = (TelephonyManager) MyApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
                    foundCountry = tMan.getNetworkCountryIso();
                    if (foundCountry != null) {
                        foundCountry = foundCountry.trim().toUpperCase(Locale.US);
                    }
                } else if (cards.size() == 0 && counter == 3) {
                    // An mcc of 0 means the configuration carries no mobile country code, so this
                    // source is skipped then.
                    if (MyApplication.getInstance().getResources().getConfiguration().mcc > 0) {
                        foundCountry = AppUtils.getCountryCodeFromMcc(MyApplication.getInstance(), false);
                    }
                } else if (cards.size() == 0 && counter == 4) {
                    // Any exception while reading the locale is reported and leaves foundCountry
                    // null for this pass.
                    try {
                        Configuration configuration = MyApplication.getInstance().getResources().getConfiguration();
                        if (configuration != null && configuration.getLocales().size() > 0 && configuration.getLocales().get(0) != null) {
                            foundCountry = AppUtils.getCountryCode(configuration.getLocales().get(0));
                        }
                    } catch (Exception e) {
                        CrashReporter.report(e);
                    }

                }

                counter += 1;


                // Blank or one-letter values are skipped. The tests below compare the untrimmed
                // value, so it must equal one of the listed upper-case spellings exactly.
                if (foundCountry != null && foundCountry.trim().length() > 1) {

                    // Each region appends, in its own order, only the methods the product enables:
                    // DE paypal, sofort, paysafe, prepay, handypay, creditCard, call2Pay; AT
                    // sofort first, then paypal and creditCard; CH paypal, sofort, creditCard,
                    // with handypay before prepay; the UK group (also IE, AU, FR, ES, FI, SE, DK,
                    // NO, NZ) creditCard first; CA and IT paypal, creditCard, prepay; NL paypal,
                    // paysafe, creditCard. The first card added becomes the header, so this order
                    // decides which method is featured.
                    if (foundCountry.equals("DE") || foundCountry.equals("DEU") ||
                            foundCountry.equals("GER") || foundCountry.equals("DEUTSCHLAND") ||
                            foundCountry.equals("GERMANY") || foundCountry.equals("ALLEMAGNE")) {
                        // DE
                        if (p.getPaymentMethods().isPayPal()) {
                            cards.add(paypal);
                        }
                        if (p.getPaymentMethods().isSofort()) {
                            cards.add(sofort);
                        }
                        if (p.getPaymentMethods().isPaysafecard()) {
                            cards.add(paysafe);
                        }
                        if (p.getPaymentMethods().isPrepay()) {
                            cards.add(prepay);
                        }
                        if (p.getPaymentMethods().isHandyPay()) {
                            cards.add(handypay);
                        }
                        if (p.getPaymentMethods().isCreditCard()) {
                            cards.add(creditCard);
                        }
                        if (p.getPaymentMethods().isCall2Pay()) {
                            cards.add(call2Pay);
                        }
                    } else if (foundCountry.equals("AT") || foundCountry.equals("AUT") ||
                            foundCountry.equals("ÖSTERREICH") || foundCountry.equals("AUSTRIA") ||
                            foundCountry.equals("AUTRICHE")) {
                        // AT
                        if (p.getPaymentMethods().isSofort()) {
                            cards.add(sofort);
                        }
                        if (p.getPaymentMethods().isPayPal()) {
                            cards.add(paypal);
                        }
                        if (p.getPaymentMethods().isCreditCard()) {
                            cards.add(creditCard);
                        }
                        if (p.getPaymentMethods().isPaysafecard()) {
                            cards.add(paysafe);
                        }
                        if (p.getPaymentMethods().isPrepay()) {
                            cards.add(prepay);
                        }
                        if (p.getPaymentMethods().isHandyPay()) {
                            cards.add(handypay);
                        }
                        if (p.getPaymentMethods().isCall2Pay()) {
                            cards.add(call2Pay);
                        }
                    } else if (foundCountry.equals("CH") || foundCountry.equals("CHE") ||
                            foundCountry.equals("SCHWEIZ") || foundCountry.equals("SWITZERLAND") ||
                            foundCountry.equals("SUISSE") || foundCountry.equals("SVIZZERA")) {
                        // CH
                        if (p.getPaymentMethods().isPayPal()) {
                            cards.add(paypal);
                        }
                        if (p.getPaymentMethods().isSofort()) {
                            cards.add(sofort);
                        }
                        if (p.getPaymentMethods().isCreditCard()) {
                            cards.add(creditCard);
                        }
                        if (p.getPaymentMethods().isPaysafecard()) {
                            cards.add(paysafe);
                        }
                        if (p.getPaymentMethods().isHandyPay()) {
                            cards.add(handypay);
                        }
                        if (p.getPaymentMethods().isPrepay()) {
                            cards.add(prepay);
                        }
                        if (p.getPaymentMethods().isCall2Pay()) {
                            cards.add(call2Pay);
                        }
                    } else if (foundCountry.equals("UK") || foundCountry.equals("GB") || foundCountry.equals("GBR") ||
                            foundCountry.equals("GREAT BRITAIN") || foundCountry.equals("UNITED KINGDOM") || foundCountry.equals("U.K.") ||
                            foundCountry.equals("VEREINIGTES KÖNIGREICH") || foundCountry.equals("GROßBRITANNIEN") ||
                            foundCountry.equals("ENGLAND") || foundCountry.equals("SCHOTTLAND") ||
                            foundCountry.equals("SCOTLAND") || foundCountry.equals("WALES") ||
                            foundCountry.equals("NORDIRLAND") || foundCountry.equals("NORTH IRELAND") ||
                            foundCountry.equals("IE") || foundCountry.equals("IRL") ||
                            foundCountry.equals("IRELAND") || foundCountry.equals("IRLAND") ||
                            foundCountry.equals("AU") || foundCountry.equals("AUS") ||
                            foundCountry.equals("AUSTRALIA") ||
                            foundCountry.equals("FR") || foundCountry.equals("FRA") ||
                            foundCountry.equals("FRANCE") || foundCountry.equals("ES") ||
                            foundCountry.equals("ESP") || foundCountry.equals("SPAIN") ||
                            foundCountry.equals("ESPAÑA") || foundCountry.equals("ESPANA") ||
                            foundCountry.equals("FI") || foundCountry.equals("FIN") ||
                            foundCountry.equals("FINLAND") || foundCountry.equals("SUOMI") ||
                            foundCountry.equals("SE") || foundCountry.equals("SWE") ||
                            foundCountry.equals("SWEDEN") || foundCountry.equals("SVERIGE") ||
                            foundCountry.equals("DK") || foundCountry.equals("DNK") ||
                            foundCountry.equals("DENMARK") || foundCountry.equals("DANMARK") ||
                            foundCountry.equals("NO") || foundCountry.equals("NOR") ||
                            foundCountry.equals("NORWAY") || foundCountry.equals("NORGE") ||
                            foundCountry.equals("NZ") || foundCountry.equals("NZL") ||
                            foundCountry.equals("NEW ZEALAND")) {
                        // UK
                        if (p.getPaymentMethods().isCreditCard()) {
                            cards.add(creditCard);
                        }
                        if (p.getPaymentMethods().isPayPal()) {
                            cards.add(paypal);
                        }
                        if (p.getPaymentMethods().isPaysafecard()) {
                            cards.add(paysafe);
                        }
                        if (p.getPaymentMethods().isPrepay()) {
                            cards.add(prepay);
                        }
                        if (p.getPaymentMethods().isSofort()) {
                            cards.add(sofort);
                        }
                        if (p.getPaymentMethods().isHandyPay()) {
                            cards.add(handypay);
                        }
                        if (p.getPaymentMethods().isCall2Pay()) {
                            cards.add(call2Pay);
                        }
                    } else if (foundCountry.equals("CA") || foundCountry.equals("CAN") ||
                            foundCountry.equals("CANADA") ||
                            foundCountry.equals("IT") || foundCountry.equals("ITA") ||
                            foundCountry.equals("ITALY") || foundCountry.equals("ITALIA")) {
                        // CA, IT
                        if (p.getPaymentMethods().isPayPal()) {
                            cards.add(paypal);
                        }
                        if (p.getPaymentMethods().isCreditCard()) {
                            cards.add(creditCard);
                        }
                        if (p.getPaymentMethods().isPrepay()) {
                            cards.add(prepay);
                        }
                        if (p.getPaymentMethods().isPaysafecard()) {
                            cards.add(paysafe);
                        }
                        if (p.getPaymentMethods().isSofort()) {
                            cards.add(sofort);
                        }
                        if (p.getPaymentMethods().isHandyPay()) {
                            cards.add(handypay);
                        }
                        if (p.getPaymentMethods().isCall2Pay()) {
                            cards.add(call2Pay);
                        }
                    } else if (foundCountry.equals("NL") || foundCountry.equals("NLD") ||
                            foundCountry.equals("NETHERLANDS") || foundCountry.equals("THE NETHERLANDS") ||
                            foundCountry.equals("NEDERLAND")) {
                        // NL
                        if (p.getPaymentMethods().isPayPal()) {
                            cards.add(paypal);
                        }
                        if (p.getPaymentMethods().isPaysafecard()) {
                            cards.add(paysafe);
                        }
                        if (p.getPaymentMethods().isCreditCard()) {
                            cards.add(creditCard);
                        }
                        if (p.getPaymentMethods().isSofort()) {
                            cards.add(sofort);
                        }
                        if (p.getPaymentMethods().isPrepay()) {
                            cards.add(prepay);
                        }
                        if (p.getPaymentMethods().isHandyPay()) {
                            cards.add(handypay);
                        }
                        if (p.getPaymentMethods().isCall2Pay()) {
                            cards.add(call2Pay);
                        }
                    }

                }
            }

            // country fallback
            if (cards.size() == 0) {
                // Every region tests all seven flags, so if a region matched and still added
                // nothing, this block adds nothing either; it fills the list only when no source
                // matched a region. Its order is paypal, creditCard, paysafe, sofort, prepay,
                // handypay, call2Pay.
                if (p.getPaymentMethods().isPayPal()) {
                    cards.add(paypal);
                }
                if (p.getPaymentMethods().isCreditCard()) {
                    cards.add(creditCard);
                }
                if (p.getPaymentMethods().isPaysafecard()) {
                    cards.add(paysafe);
                }
                if (p.getPaymentMethods().isSofort()) {
                    cards.add(sofort);
                }
                if (p.getPaymentMethods().isPrepay()) {
                    cards.add(prepay);
                }
                if (p.getPaymentMethods().isHandyPay()) {
                    cards.add(handypay);
                }
                if (p.getPaymentMethods().isCall2Pay()) {
                    cards.add(call2Pay);
                }
            }
        }

        // First Card in Layout.
        TextView selectedTitleView = (TextView) rootView.findViewById(R.id.selected_card_textview_title);
        TextView selectedDescriptionView = (TextView) rootView.findViewById(R.id.selected_card_textview_description);
        ImageView selectedImageView = (ImageView) rootView.findViewById(R.id.selected_card_image);

        // With no cards the header views keep their layout defaults, the grid is hidden and only
        // the Google Pay button is wired. It is still set, because onViewCreated animates it
        // unconditionally.
        if (cards.isEmpty()) {
            googlePayButton = rootView.findViewById(R.id.google_pay_button);
            googlePayButton.setAlpha(0f);
            googlePayButton.setOnClickListener(this::onGooglePayClicked);
            recyclerView.setVisibility(View.GONE);
            return rootView;
        }

        // The first card goes into the fixed header views rather than the grid and is removed from
        // the list below, so the grid holds only the rest.
        selectedPaymentMethod = cards.get(0).getPaymentMethod();

        String iconUrl = cards.get(0).getIconUrl();
        // Without an icon URL the header falls back to the card's bundled image, and only when its
        // resource id is non-zero.
        if (iconUrl == null) {
            int imageResId = cards.get(0).getImage_resource();
            if (imageResId != 0) {
                selectedImageView.setImageResource(imageResId);
                selectedImageView.setImageBitmap(AppUtils.decodeBitmap(MainActivity.getInstance().getResources(), imageResId));
            }
        } else {
            selectedImageView.setPadding(0, selectedImageView.getPaddingTop(), 0, selectedImageView.getPaddingBottom());
            // A URL icon gets a wider slot: a 100 px wide image view becomes 160 px, with side
            // padding and the description's start margin cleared.
            selectedImageView.getLayoutParams().width = (int) (selectedImageView.getLayoutParams().width * 1.6);

            ConstraintLayout.LayoutParams selectedCardLayoutParams = (ConstraintLayout.LayoutParams) selectedDescriptionView.getLayoutParams();
            selectedCardLayoutParams.setMarginStart(0);

            // Clearing the drawable first lets onBitmapLoaded tell that nothing else has filled
            // the view in the meantime.
            selectedImageView.setImageDrawable(null);
            ImageView viewRef = selectedImageView;   // captured for the callback
            ImageHelper.getInstance().getPicasso()
                    .load(iconUrl)
                    .into(headerIconTarget = new Target() {
                        @Override
                        public void onBitmapLoaded(android.graphics.Bitmap bitmap, Picasso.LoadedFrom from) {
                            // The bitmap is applied only if the view is still empty, still has a
                            // context and the main activity is active.
                            if (viewRef.getDrawable() == null
                                    && viewRef.getContext() != null
                                    && MainActivity.getInstance().isActivityActive()) {
                                viewRef.setImageBitmap(bitmap);

                                // Small icons are loaded again through ImageTransformation
                                // straight into the view. Example: a 200 px high bitmap is
                                // replaced by the transformed one, while a 400 px high one stays
                                // as loaded.
                                if (bitmap != null && bitmap.getHeight() < 320
                                        && viewRef.getContext() != null
                                        && MainActivity.getInstance().isActivityActive()) {
                                    ImageHelper.getInstance().getPicasso()
                                            .load(iconUrl)
                                            .transform(new ImageTransformation())
                                            .into(viewRef);
                                }
                            }
                        }

                        // On failure the header image simply stays empty.
                        @Override
                        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                        }
                    });
        }

        selectedTitleView.setText(cards.get(0).getTitle());
        selectedDescriptionView.setText(AppUtils.formatSpannableText(cards.get(0).getDescription(), selectedDescriptionView.getTextSize()));


        // From here on cards holds only the grid entries.
        cards.remove(0);

        googlePayButton = rootView.findViewById(R.id.google_pay_button);
        // Starts fully transparent; onViewCreated fades it in.
        googlePayButton.setAlpha(0f);
        googlePayButton.setOnClickListener(this::onGooglePayClicked);

        // The grid is shown only when one or more cards remain after the header card. With none
        // left, it is hidden.
        if (cards.size() > 0) {
            recyclerView.setAlpha(0f);
            // Two columns.
            recyclerView.setLayoutManager(new MyGridLayoutManager(getActivity(), 2));
            // The adapter gets its own copy of the list, and this fragment receives its item
            // clicks.
            adapter = new PaymentCardAdapter(getActivity(), new ArrayList<>(cards), false);
            adapter.setListener(this);
            recyclerView.setAdapter(adapter);
            recyclerView.setVisibility(View.VISIBLE);

            // Also repeated on every onResume.
            scheduleScrollToTop();


        } else {
            recyclerView.setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();

        if (loadingOverlay != null) {
            // Hides any loading overlay left up when the fragment leaves the foreground.
            loadingOverlay.setVisibility(View.GONE);
        }

        if (MyApplication.getInstance() != null) {

            // Pairs with the registrations in onResume, so the receivers only act while the
            // fragment is resumed.
            LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(
                    apiErrorReceiver);

            LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(
                    valmeLioUrlReceiver);

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the loading symbol that onGooglePayClicked may have shown before the purchase
        // flow took over.
        NavigationManager.getInstance().hideLoadingSymbol();

        if (MyApplication.getInstance() != null) {

            // Error broadcasts are filtered by request code inside apiErrorReceiver.
            LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(
                    apiErrorReceiver, new IntentFilter("NOTIF_API_REQUEST_ERROR"));

            LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(
                    valmeLioUrlReceiver, new IntentFilter("NOTIF_API_GET_GENERATED_VALMELIO_URL_REQUEST_FINISHED"));

        }
        DataService.getInstance().updateState(false, false);

        scheduleScrollToTop();
    }

    /**
     * Runs after onCreateView, which sets googlePayButton and recyclerView on both of its return
     * paths.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // ViewPropertyAnimator starts on its own; both views go from alpha 0 to 1 over 200 ms
        // after a 200 ms delay, using a hardware layer meanwhile. The grid is animated even when
        // it is hidden.
        googlePayButton.animate()
                .alpha(1f)
                .setStartDelay(200)
                .setDuration(200)
                .withLayer();

        recyclerView.animate()
                .alpha(1f)
                .setStartDelay(200)
                .setDuration(200)
                .withLayer();

    }

    // DATA CONTAINER.
    @Override
    public void setArguments(Bundle args) {
        // Without a "PRODUCT" entry the product field keeps its previous value, which is null for
        // a fresh fragment.
        if (args != null && args.containsKey("PRODUCT")) {
            product = (ProductListElementGetResponse) args.getSerializable("PRODUCT");
        }

        super.setArguments(args);
    }

}

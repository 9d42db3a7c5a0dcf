package com.example.myapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import app.credits.CreditsOperationsFragment;
import app.credits2.CreditsDetailedHistoryFragment;
import app.main.MainFragment;
import app.main.PromoTileFullscreenFragment;
import app.payment.PayManager;
import app.slotmachine.SlotMachineFragment;
import app.util.AppUtils;
import app.valmelio.browser.CouponsRedeemFragment;
import app.valmelio.browser.MicropaymentsBrowserFragment;
import backend.State;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.example.myapp.DataServices.DataCachingManager;
import com.example.myapp.DataServices.DataModel.CatlopPaymentProcess;
import com.example.myapp.DataServices.DataService;
import com.example.myapp.DataServices.DataServiceGlobals;
import com.example.myapp.constants.Identifiers;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.springframework.http.HttpStatus;

/**
 * Credits (jobs.md §3 jobs 24-29): buying credits on the web and in the store, the credit history,
 * coupons, promo tiles, the slot machine and the daily login bonus, from the screens the user
 * reaches after logging in, against the backend replacement. The store purchase checks (signature
 * on the device, receipt on the server) let nothing through.
 */
public class CreditsTest extends AppTestBase {

    private static final String PASSWORD = "secret123";

    // ------------------------------------------------------------------ jobs

    /**
     * From the toolbar's counter to the buy page; a PayPal package tapped opens the provider page.
     * Cancelled there, the user is back on the buy page with nothing booked; paid, the credits are
     * booked and the counter shows the new balance.
     */
    @Test
    public void webPackageIsPaidOnTheProviderPage() throws Exception {
        State.Account me = account("anna");
        // with credits, the buy page offers the web methods (the config's show_mp_at_min_sales)
        me.credits = 20;
        signIn(me);

        tapPackage(openBuyPage(), "100");
        tapOnProviderPage("Cancel");
        assertTrue(waitFor(() -> NavigationManager.getInstance().getCurrentPage2() == Identifiers.PageIdentifier.Page_BuyCredits, 10));
        int before = me.credits;
        assertTrue(waitFor(() -> String.valueOf(before).equals(counter()), 10));

        tapPackage(waitForPage(CreditsOperationsFragment.class), "100");
        tapOnProviderPage("Pay");
        assertTrue(waitFor(() -> me.credits == before + 100 && String.valueOf(me.credits).equals(counter()), 20));
    }

    /**
     * The redeem page, reached from the buy page: an unknown code is refused (the field keeps it and
     * shows its error state, the button goes off); a valid one is booked, the app returns to the buy
     * page, the counter shows the balance and the history lists the booking.
     */
    @Test
    public void couponsAreCheckedAndBookedOnTheRedeemPage() throws Exception {
        State.Account me = signIn("anna");
        backend.state().addCoupon("WELCOME10", 10, 0, 0);
        View coupons = openBuyPage().getView().findViewById(ResourceIds.redeem_coupon_button);
        // the buy page drops taps on its buttons within half a second of its start
        waitFor(() -> false, 1);
        scrollTo(coupons);
        clickWhenEnabled(coupons);
        CouponsRedeemFragment page = waitForPage(CouponsRedeemFragment.class);
        EditText code = page.getView().findViewById(ResourceIds.couponCodeInput);
        View redeem = page.getView().findViewById(ResourceIds.redeemButton);

        fillIn(page, ResourceIds.couponCodeInput, "NOSUCHCODE");
        clickWhenEnabled(redeem);
        assertTrue("unknown code not refused", waitFor(() -> !redeem.isEnabled()
                && page.getView().findViewById(ResourceIds.couponStateAnimation).isShown(), 10));
        assertEquals("NOSUCHCODE", code.getText().toString());

        int before = me.credits;
        fillIn(page, ResourceIds.couponCodeInput, "WELCOME10");
        clickWhenEnabled(redeem);
        assertTrue(waitFor(() -> me.credits == before + 10 && code.getText().length() == 0, 10));
        assertTrue(waitFor(() -> NavigationManager.getInstance().getCurrentPage2() == Identifiers.PageIdentifier.Page_BuyCredits
                && String.valueOf(me.credits).equals(counter()), 10));

        View history = waitForPage(CreditsOperationsFragment.class).getView().findViewById(ResourceIds.credit_history_button);
        waitFor(() -> false, 1);
        scrollTo(history);
        clickWhenEnabled(history);
        RecyclerView list = waitForPage(CreditsDetailedHistoryFragment.class).getView().findViewById(ResourceIds.creditsRecyclerView);
        assertTrue(waitFor(() -> "+10".equals(text(list, 0, ResourceIds.creditsItemAmount)), 10));
    }

    /** The special event's tile on the main page opens the event's page with its items (in the user's shuffled order). */
    @Test
    public void promoTileOpensItsEventPage() throws Exception {
        signIn("anna");
        View tile = waitForPage(MainFragment.class).getView().findViewById(ResourceIds.specialEventCard);
        scrollTo(tile);
        clickWhenEnabled(tile);
        RecyclerView items = waitForPage(PromoTileFullscreenFragment.class).getView().findViewById(ResourceIds.promoTileItemsList);
        assertTrue(waitFor(() -> items.isShown() && new HashSet<>(Arrays.asList("1", "2")).equals(
                new HashSet<>(Arrays.asList(text(items, 0, ResourceIds.title), text(items, 1, ResourceIds.title)))), 10));
    }

    /** A spin on the slot machine screen costs its price; the confirmed win is booked to the balance. */
    @Test
    public void slotMachinePlayIsConfirmedAndItsWinBooked() throws Exception {
        State.Account me = signIn("anna");
        me.credits = 50;
        me.freeGames = 0;
        DataService.getInstance().refreshBalance();
        assertTrue(waitFor(() -> DataService.getInstance().getBalance() == 50, 10));
        SlotMachineFragment page = open(Identifiers.PageIdentifier.Page_BonusCredits, null, SlotMachineFragment.class);
        View spin = page.getView().findViewById(ResourceIds.spinButton);
        assertTrue("status not shown", waitFor(() -> spin.isEnabled() && DataService.getInstance().getCasinoStatus() != null, 15));

        // a tap while the counter wheels still roll is ignored, as on the device; the user taps again
        assertTrue("play not started", waitFor(() -> {
            if (spin.isEnabled()) spin.performClick();
            return DataService.getInstance().getCasinoState() != null;
        }, 10));
        int profit = DataService.getInstance().getCasinoState().getProfit();
        // the reels stop and the play is confirmed
        assertTrue("play not confirmed", waitFor(() -> me.creditLog.stream().anyMatch(e -> "credits_won".equals(e.path("key").asText()))
                || (profit == 0 && isConfirmed()), 20));
        assertEquals(50 - 5 + profit, me.credits);
        assertTrue(waitFor(() -> DataService.getInstance().getBalance() == me.credits, 10));
    }

    /** The login bonus is booked once a day: the app asks on login, a second request gets 409. */
    @Test
    public void dailyBonusIsGrantedOncePerDay() throws Exception {
        State.Account me = account("anna");
        List<HttpStatus> errors = requestErrors(DataServiceGlobals.RequestIdentifier.CreateDailyCredit);
        logIn(me.email, PASSWORD);
        assertTrue(waitFor(() -> me.lastDailyCredit != null, 10));
        int after = me.credits;
        // the toolbar's counter shows the booked bonus
        assertTrue(waitFor(() -> String.valueOf(after).equals(counter()), 10));

        DataService.getInstance().requestDailyCredits(true);
        assertTrue(waitFor(() -> errors.contains(HttpStatus.CONFLICT), 10));
        assertEquals(after, me.credits);
    }

    // ------------------------------------------------------------------ rules and error paths

    /** A Play package tapped on the buy page: the store answers unpaid, the process is aborted, nothing booked. */
    @Test
    public void playPackageIsAnsweredUnpaid() throws Exception {
        State.Account me = account("anna");
        // without credits the buy page offers the store's packages; today's login bonus is taken
        me.lastDailyCredit = LocalDate.now(ZoneOffset.UTC).toString();
        signIn(me);

        tapPackage(openBuyPage(), "100");
        assertTrue(waitFor(() -> cachedProcessOrNull() != null && cachedProcessOrNull().getStatus() == 401, 15));
        assertEquals(0, me.credits);
        assertEquals("0", counter());
    }

    /**
     * A purchase whose signature can't be verified (the app holds no key) is not passed on: one
     * the store holds as pending is not reported and its process stays open; one the store reports
     * as paid has its process aborted for security reasons. Nothing is booked.
     */
    @Test
    public void storePurchaseWithoutValidSignatureIsAbortedUnpaid() throws Exception {
        State.Account me = signIn("anna");
        int before = me.credits;
        CatlopPaymentProcess process = openStoreProcess("credits_100");

        // the store stand-in says pending, with a result that is not OK (no signature is checked then)
        storeReports(6, purchase("credits_100", "token-1", 4));
        assertFalse("a pending purchase was reported", waitFor(() -> process.isReported() || process.getStatus() != 102, 5));
        assertFalse(process.isAborted());

        // the store stand-in says paid
        storeReports(0, purchase("credits_100", "token-1", 0));
        assertTrue(process.isAborted());
        assertEquals(2, process.getAbortCode());
        // the app reports the abort and then reads the process again
        assertTrue(waitFor(() -> process.getStatus() == 401, 10));
        assertEquals(before, me.credits);
    }

    /** Even a purchase passed on to the server books nothing: the server can't confirm its receipt. */
    @Test
    public void receiptTheServerCannotConfirmBooksNothing() throws Exception {
        State.Account me = signIn("anna");
        int before = me.credits;
        CatlopPaymentProcess process = openStoreProcess("credits_100");

        // as if the signature had passed: the purchase is reported with its receipt
        MainActivity.getInstance().onPurchaseCompleted(purchase("credits_100", "token-2", 0), process.getPaymentID(), false);
        assertTrue(waitFor(() -> process.getStatus() >= 402, 15));
        assertFalse(process.getStatus() == 200);
        assertEquals(before, me.credits);
    }

    /** A play without enough credits is refused with 402 and costs nothing. */
    @Test
    public void slotMachinePlayWithoutCreditsGets402() throws Exception {
        State.Account me = signIn("anna");
        me.credits = 2;
        me.freeGames = 0;
        List<HttpStatus> errors = requestErrors(DataServiceGlobals.RequestIdentifier.CasinoStart);

        DataService.getInstance().startSpin();
        assertTrue(waitFor(() -> errors.contains(HttpStatus.PAYMENT_REQUIRED), 10));
        assertEquals(2, me.credits);
        assertNull(DataService.getInstance().getCasinoState());
    }

    /** While a forced update is pending, the login bonus is not asked for. */
    @Test
    public void dailyBonusIsSkippedWhileAForcedUpdateIsPending() throws Exception {
        State.Account me = account("anna");
        launch();
        Field result = MyApplication.class.getDeclaredField("connectionResult");
        result.setAccessible(true);
        result.setInt(MyApplication.getInstance(), 1);
        try {
            DataService.getInstance().requestDailyCredits(false);
            settle(2000);
            assertNull(me.lastDailyCredit);
        } finally {
            result.setInt(MyApplication.getInstance(), -1337);
        }
    }

    // ------------------------------------------------------------------ helpers

    private State.Account account(String name) {
        return backend.state().createAccount(name, name + "@example.org", PASSWORD, 1, "1990-05-01", "Berlin", "DE");
    }

    private State.Account signIn(String name) throws Exception {
        return signIn(account(name));
    }

    /** Logs in on the log-in page (by e-mail) and waits until the login bonus is booked. */
    private State.Account signIn(State.Account account) throws Exception {
        // held statically, which a new process would start without: the cached payment processes,
        // the last chosen payment method and the purchase flag
        DataCachingManager.getInstance().getPaymentProcesses().clear();
        CreditsOperationsFragment.selectedPaymentMethod = null;
        CreditsOperationsFragment.isPurchaseInProgress = false;
        logIn(account.email, PASSWORD);
        // the login bonus is booked first, so the tests count from after it
        assertTrue(waitFor(() -> account.lastDailyCredit != null, 20));
        settle(500);
        return account;
    }

    /** The toolbar's credit counter, tapped: the buy page. */
    private static CreditsOperationsFragment openBuyPage() throws InterruptedException {
        clickWhenEnabled(MainActivity.getInstance().findViewById(R.id.toolbar_menu_container));
        return waitForPage(CreditsOperationsFragment.class);
    }

    /** Taps the package card of the given credits (the page drops taps within 1.5 s of its start). */
    private static void tapPackage(CreditsOperationsFragment page, String credits) throws InterruptedException {
        RecyclerView packages = page.getView().findViewById(ResourceIds.package_recycler);
        View[] card = new View[1];
        assertTrue("package " + credits + " not shown", waitFor(() -> {
            for (int i = 0; i < packages.getChildCount(); i++) {
                View child = packages.getChildAt(i);
                if (child.isShown() && credits.contentEquals(((TextView) child.findViewById(ResourceIds.contingentText)).getText())) {
                    card[0] = child.findViewById(ResourceIds.cardFrame);
                }
            }
            return card[0] != null;
        }, 10));
        waitFor(() -> false, 2);
        card[0].performClick();
    }

    /**
     * The user taps the named link on the provider page in the app's browser. Robolectric's WebView
     * loads nothing, so this does the WebView's part: it loads the page and the link's address from
     * the replacement (trusting its certificate, as a device with it installed would) and tells the
     * app's WebViewClient of the navigation and each finished page.
     */
    private void tapOnProviderPage(String link) throws Exception {
        WebView web = waitForPage(MicropaymentsBrowserFragment.class).getView().findViewById(ResourceIds.paymentWebView);
        WebViewClient client = shadowOf(web).getWebViewClient();
        String page = load(web.getUrl());
        client.onPageFinished(web, web.getUrl());
        Matcher href = Pattern.compile("href=\"([^\"]+)\">" + link + "<").matcher(page);
        assertTrue(link + " not on the provider page", href.find());
        String target = new URL(new URL(web.getUrl()), href.group(1)).toString();
        if (!client.shouldOverrideUrlLoading(web, target)) {
            load(target);
            client.onPageFinished(web, target);
        }
    }

    private String load(String url) throws Exception {
        HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
        connection.setSSLSocketFactory(backend.tls().getSocketFactory());
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** What the toolbar's credit counter shows. */
    private static String counter() {
        return ((TextView) MainActivity.getInstance().findViewById(R.id.toolbar_hearts_count)).getText().toString();
    }

    /** Goes to the page as the app's buttons do and waits for its fragment's view. */
    private static <T extends Fragment> T open(Identifiers.PageIdentifier page, Bundle args, Class<T> type) throws InterruptedException {
        NavigationManager.getInstance().goToPage2(page, args);
        Object[] found = new Object[1];
        assertTrue(type.getSimpleName() + " not shown", waitFor(() -> (found[0] = find(MainActivity.getInstance().getSupportFragmentManager(), type)) != null, 10));
        settle(500);
        return type.cast(found[0]);
    }

    private static Fragment find(FragmentManager manager, Class<?> type) {
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f) && f.getView() != null) return f;
            if (f.isAdded()) {
                Fragment inner = find(f.getChildFragmentManager(), type);
                if (inner != null) return inner;
            }
        }
        return null;
    }

    private static String text(RecyclerView list, int position, int id) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : String.valueOf(((android.widget.TextView) holder.itemView.findViewById(id)).getText());
    }

    /**
     * Opens a store product's process as the buy page does before the store's sheet, and waits
     * until the app holds it among its payment processes.
     */
    private static CatlopPaymentProcess openStoreProcess(String sku) throws InterruptedException {
        CatlopPaymentProcess process = new CatlopPaymentProcess(AppUtils.findCatlopProduct("google", sku));
        DataService.getInstance().openPaymentProcess(process, false, null, false);
        assertTrue(waitFor(() -> process.getPaymentID() > 0 && cachedProcessOrNull() == process, 10));
        return process;
    }

    private static CatlopPaymentProcess cachedProcessOrNull() {
        for (Object p : DataCachingManager.getInstance().getPaymentProcesses().values()) {
            if (((CatlopPaymentProcess) p).getPaymentID() > 0) return (CatlopPaymentProcess) p;
        }
        return null;
    }

    private static boolean isConfirmed() {
        return DataService.getInstance().getCasinoState() instanceof com.example.myapp.DataServices.DataAdapter.Responses.CasinoPostConfirmPlayResponse;
    }

    /** A Play purchase in the state given (0 purchased, 4 pending), signed with a signature no key can verify. */
    private static Purchase purchase(String sku, String token, int state) throws Exception {
        String json = "{\"orderId\":\"GPA.0000-" + token + "\",\"packageName\":\"" + MyApplication.getInstance().getPackageName()
                + "\",\"productId\":\"" + sku + "\",\"purchaseTime\":" + System.currentTimeMillis()
                + ",\"purchaseState\":" + state + ",\"purchaseToken\":\"" + token + "\",\"quantity\":1,\"acknowledged\":false}";
        return new Purchase(json, "c2lnbmF0dXJl");
    }

    /** Test-only store stand-in: hands PayManager a purchase as Play would report it, with its result code. */
    private static void storeReports(int responseCode, Purchase purchase) throws Exception {
        // the store link is held statically; a new process would make it for this activity
        Field instance = PayManager.class.getDeclaredField("m_instance");
        Field facade = PayManager.class.getDeclaredField("m_facade");
        instance.setAccessible(true);
        facade.setAccessible(true);
        instance.set(null, null);
        facade.set(null, null);
        PayManager.getFacade(MainActivity.getInstance());
        ((PayManager) instance.get(null)).handlePurchases(BillingResult.newBuilder().setResponseCode(responseCode).build(),
                Collections.singletonList(purchase), false);
        settle(500);
    }

    private static void settle(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** Collects the HTTP status of the failed requests of one kind. */
    private static List<HttpStatus> requestErrors(DataServiceGlobals.RequestIdentifier kind) {
        List<HttpStatus> errors = new ArrayList<>();
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Object code = intent.getSerializableExtra("FLIRTDS_NOTIF_Param_Error_Code");
                Object request = intent.getSerializableExtra("FLIRTDS_NOTIF_Param_Data_Request_Code");
                if (code instanceof HttpStatus && kind == request) {
                    errors.add((HttpStatus) code);
                }
            }
        }, new IntentFilter("NOTIF_API_REQUEST_ERROR"));
        return errors;
    }
}

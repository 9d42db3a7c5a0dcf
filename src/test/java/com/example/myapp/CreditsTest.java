package com.example.myapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import app.credits.CreditsOperationsFragment;
import app.credits2.CreditsDetailedHistoryFragment;
import app.main.PromoTileFullscreenFragment;
import app.payment.PayManager;
import app.slotmachine.SlotMachineFragment;
import app.util.AppUtils;
import app.valmelio.browser.CouponsRedeemFragment;
import backend.CreditFunctions;
import backend.State;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataCachingManager;
import com.example.myapp.DataServices.DataModel.CatlopPaymentProcess;
import com.example.myapp.DataServices.DataModel.CatlopProduct;
import com.example.myapp.DataServices.DataModel.PromoTileEvent;
import com.example.myapp.DataServices.DataService;
import com.example.myapp.DataServices.DataServiceGlobals;
import com.example.myapp.constants.Identifiers;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.springframework.http.HttpStatus;

/**
 * Credits (jobs.md §3 jobs 24-29): buying credits on the web and in the store, the credit history,
 * coupons, promo tiles, the slot machine and the daily login bonus, each from the screen or the
 * DataService call the app makes, against the backend replacement. The store purchase checks
 * (signature on the device, receipt on the server) let nothing through.
 */
public class CreditsTest extends AppTestBase {

    private static final String PASSWORD = "secret123";

    // ------------------------------------------------------------------ jobs

    /** A web product opens its process, the provider page is shown; once paid, the credits are booked. */
    @Test
    public void webPaymentIsBookedWhenItsProcessCompletes() throws Exception {
        State.Account me = signIn("anna");
        int before = me.credits;
        CreditsOperationsFragment page = open(Identifiers.PageIdentifier.Page_BuyCredits, null, CreditsOperationsFragment.class);

        page.startPurchase(webProduct("credits_100_web"));
        assertTrue("provider page not shown", waitFor(() -> NavigationManager.getInstance().getCurrentPage2() == Identifiers.PageIdentifier.Page_Micropayments_Browser, 10));
        CatlopPaymentProcess process = cachedProcess();
        assertEquals(307, process.getStatus());

        // what the provider's confirmation does; then the app polls the process as its loop does
        assertTrue(CreditFunctions.completeWebPayment(backend.state(), process.getPaymentID()));
        DataService.getInstance().validatePaymentProcess(process, false, null, true);
        assertTrue(waitFor(() -> process.getStatus() == 200, 10));
        assertEquals(before + 100, me.credits);
        assertTrue(waitFor(() -> DataService.getInstance().getBalance() == before + 100, 10));
    }

    /** The bookings are listed on the history page, newest first. */
    @Test
    public void creditHistoryListsTheBookings() throws Exception {
        State.Account me = signIn("anna");
        backend.state().addCoupon("SPRING5", 5, 0, 0);
        DataService.getInstance().redeemCouponCode("SPRING5");
        assertTrue(waitFor(() -> me.creditLog.size() >= 2, 10));

        CreditsDetailedHistoryFragment page = open(Identifiers.PageIdentifier.Page_CreditDetailsHistory, null, CreditsDetailedHistoryFragment.class);
        RecyclerView list = page.getView().findViewById(ResourceIds.creditsRecyclerView);
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == me.creditLog.size(), 10));
        assertTrue(waitFor(() -> "+5".equals(text(list, 0, ResourceIds.creditsItemAmount)), 10));
    }

    /** A code typed on the redeem page is redeemed and booked. */
    @Test
    public void couponIsRedeemedOnTheRedeemPage() throws Exception {
        State.Account me = signIn("anna");
        int before = me.credits;
        backend.state().addCoupon("WELCOME10", 10, 0, 0);
        CouponsRedeemFragment page = open(Identifiers.PageIdentifier.Page_RedeemCoupon, null, CouponsRedeemFragment.class);

        ((EditText) page.getView().findViewById(ResourceIds.couponCodeInput)).setText("WELCOME10");
        View redeem = page.getView().findViewById(ResourceIds.redeemButton);
        redeem.setEnabled(true);
        redeem.performClick();
        assertTrue(waitFor(() -> me.credits == before + 10, 10));
        assertTrue(waitFor(() -> DataService.getInstance().getBalance() == before + 10, 10));
    }

    /** An active promo tile item is redeemed with its voucher; one whose window has not begun is not. */
    @Test
    public void promoTileItemIsRedeemedOnlyInItsWindow() throws Exception {
        State.Account me = signIn("anna");
        int before = me.credits;
        backend.state().addCoupon("PROMO20", 20, 0, 0);
        backend.state().addCoupon("LATER30", 30, 0, 0);
        PromoTileEvent event = new ObjectMapper().readValue("{\"name\":\"xmas_calendar_2022\",\"has_fullscreen_page\":true,\"columns\":2,"
                + "\"event_start_day\":\"2020-01-01T00:00:00+00:00\",\"event_end_day\":\"2099-01-01T00:00:00+00:00\",\"fields\":["
                + "{\"name\":\"now\",\"code\":\"PROMO20\",\"amount\":20,\"start_day\":\"2020-01-01T00:00:00+00:00\",\"end_day\":\"2099-01-01T00:00:00+00:00\"},"
                + "{\"name\":\"later\",\"code\":\"LATER30\",\"amount\":30,\"start_day\":\"2098-01-01T00:00:00+00:00\",\"end_day\":\"2099-01-01T00:00:00+00:00\"}]}",
                PromoTileEvent.class);
        Bundle args = new Bundle();
        args.putSerializable(Identifiers.ParameterKeysIdentifiers.param1.name(), event);
        PromoTileFullscreenFragment page = open(Identifiers.PageIdentifier.PAGE_PROMO_TILE_FULLSCREEN, args, PromoTileFullscreenFragment.class);

        page.onPromoTileItemClicked(1);
        page.onPromoTileItemClicked(0);
        assertTrue(waitFor(() -> me.credits == before + 20, 10));
        settle(1000);
        assertEquals(before + 20, me.credits);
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
        launch();
        List<HttpStatus> errors = requestErrors(DataServiceGlobals.RequestIdentifier.CreateDailyCredit);
        login(me);
        assertTrue(waitFor(() -> me.lastDailyCredit != null, 10));
        int after = me.credits;

        DataService.getInstance().requestDailyCredits(true);
        assertTrue(waitFor(() -> errors.contains(HttpStatus.CONFLICT), 10));
        assertEquals(after, me.credits);
    }

    // ------------------------------------------------------------------ rules and error paths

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

    /** Unknown, expired and already redeemed codes get 404, 410 and 409 and book nothing. */
    @Test
    public void couponErrorsAreReported() throws Exception {
        State.Account me = signIn("anna");
        backend.state().addCoupon("OLD", 10, 0, System.currentTimeMillis() - 60_000);
        backend.state().addCoupon("ONCE", 10, 0, 0);
        List<HttpStatus> validate = requestErrors(DataServiceGlobals.RequestIdentifier.CouponCodeValidate);
        List<HttpStatus> redeem = requestErrors(DataServiceGlobals.RequestIdentifier.CouponCodeRedeem);

        DataService.getInstance().validateCouponCode("NOSUCHCODE");
        assertTrue(waitFor(() -> validate.contains(HttpStatus.NOT_FOUND), 10));
        DataService.getInstance().validateCouponCode("OLD");
        assertTrue(waitFor(() -> validate.contains(HttpStatus.GONE), 10));
        DataService.getInstance().redeemCouponCode("ONCE");
        assertTrue(waitFor(() -> me.creditLog.stream().anyMatch(e -> "ONCE".equals(e.path("reference").asText())), 10));
        int after = me.credits;
        // the app has handled the first redeem once it has reloaded the balance
        assertTrue(waitFor(() -> DataService.getInstance().getBalance() == after, 10));
        DataService.getInstance().redeemCouponCode("ONCE");
        assertTrue(waitFor(() -> redeem.contains(HttpStatus.CONFLICT), 10));
        assertEquals(after, me.credits);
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
        State.Account account = account(name);
        // the cached payment processes are held in a static map, which a new process would start without
        DataCachingManager.getInstance().getPaymentProcesses().clear();
        launch();
        login(account);
        // the login bonus is booked first, so the tests count from after it
        assertTrue(waitFor(() -> account.lastDailyCredit != null, 20));
        settle(500);
        return account;
    }

    /** Logs in, once the start page is shown, as the login page does and waits for the balance. */
    private static void login(State.Account account) throws Exception {
        assertTrue(waitFor(() -> MainActivity.getInstance() != null
                && NavigationManager.getInstance().getCurrentPage2() == Identifiers.PageIdentifier.PAGE_INITIAL_APP_START, 20));
        assertTrue(waitFor(() -> DataService.getInstance().submitLogin("username", account.username, PASSWORD, false, false), 20));
        assertTrue(waitFor(() -> DataCachingManager.getInstance().getCurrentUser() != null
                && account.slug.equals(DataCachingManager.getInstance().getCurrentUser().getSlug())
                && AppConfigService.getInstance().getProductList() != null, 20));
        settle(1000);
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

    /** A PayPal product of the config's product list, as the page lists it. */
    private static CatlopProduct webProduct(String sku) {
        for (CatlopProduct p : AppConfigService.getInstance().getProductList().getPaypalProducts()) {
            if (sku.equals(p.getProduct())) return p;
        }
        return null;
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

    private static CatlopPaymentProcess cachedProcess() throws InterruptedException {
        assertTrue(waitFor(() -> cachedProcessOrNull() != null, 10));
        return cachedProcessOrNull();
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

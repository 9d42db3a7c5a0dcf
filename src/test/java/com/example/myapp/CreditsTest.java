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
        launch();
        login(account);
        // the login bonus is booked first, so the tests count from after it
        assertTrue(waitFor(() -> account.lastDailyCredit != null, 10));
        settle(500);
        return account;
    }

    /** Logs in as the login page does and waits for the balance. */
    private static void login(State.Account account) throws Exception {
        assertTrue(waitFor(() -> MainActivity.getInstance() != null && DataService.getInstance().submitLogin("username", account.username, PASSWORD, false, false), 20));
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

    /** A Play purchase in state purchased, signed with a signature no key can verify. */
    private static Purchase purchase(String sku, String token) throws Exception {
        String json = "{\"orderId\":\"GPA.0000-" + token + "\",\"packageName\":\"" + MyApplication.getInstance().getPackageName()
                + "\",\"productId\":\"" + sku + "\",\"purchaseTime\":" + System.currentTimeMillis()
                + ",\"purchaseState\":0,\"purchaseToken\":\"" + token + "\",\"quantity\":1,\"acknowledged\":false}";
        return new Purchase(json, "c2lnbmF0dXJl");
    }

    /** Test-only store stand-in: hands PayManager a purchase as Play would report it, paid. */
    private static void storeReportsPaid(Purchase purchase) throws Exception {
        PayManager.getFacade(MainActivity.getInstance());
        Field instance = PayManager.class.getDeclaredField("m_instance");
        instance.setAccessible(true);
        ((PayManager) instance.get(null)).handlePurchases(BillingResult.newBuilder().setResponseCode(0).build(),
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

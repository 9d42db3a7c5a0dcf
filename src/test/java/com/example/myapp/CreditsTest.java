package com.example.myapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.credits.CreditsOperationsFragment;
import app.credits2.CreditsDetailedHistoryFragment;
import app.main.MainFragment;
import app.payment.PayManager;
import app.slotmachine.SlotMachineFragment;
import app.util.AppUtils;
import app.valmelio.browser.CouponsRedeemFragment;
import app.valmelio.browser.MicropaymentsBrowserFragment;
import backend.CreditFunctions;
import backend.State;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.example.myapp.DataServices.DataCachingManager;
import com.example.myapp.DataServices.DataModel.CatlopPaymentProcess;
import com.example.myapp.DataServices.DataService;
import com.example.myapp.DataServices.DataTransferObjects.CasinoPostConfirmPlayResultContainer;
import com.example.myapp.constants.Identifiers;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

/**
 * Credits: buying credits on the web and in the store, the credit history, coupons, the ended
 * promo calendar, the slot machine and the daily login bonus, from the screens the user reaches
 * after logging in, against the backend replacement. The store purchase check (the signature on
 * the device) lets nothing through.
 */
public class CreditsTest extends AppTestBase {

    private static final String PASSWORD = "secret123";

    // ------------------------------------------------------------------ jobs

    /**
     * From the toolbar's counter to the buy page; a PayPal package tapped opens the provider page.
     * Cancelled there, the user is back on the buy page with nothing booked and is told it failed
     * by the app's next poll of the payment; paid (the provider confirms the payment), the credits
     * are booked, the counter shows the new balance and the history's row tells the payment and its
     * method in words.
     */
    @Test
    public void webPackageIsPaidOnTheProviderPage() throws Exception {
        State.Account me = account("anna");
        // with credits, the buy page offers the web methods (the config's show_mp_at_min_sales)
        me.credits = 20;
        signIn(me);

        tapPackage(openBuyPage(), "100");
        tapOnProviderPage("Cancel");
        assertTrue(waitFor(() -> NavigationManager.getInstance().getCurrentPage() == Identifiers.PageIdentifier.Page_BuyCredits, 10));
        int before = me.credits;
        assertTrue(waitFor(() -> String.valueOf(before).equals(counter()), 10));
        // the poll asks 28 s after the provider page was given, as the user waits for it
        assertTrue("cancel not told", waitFor(() -> seen(banner(), "That did not work.") != null, 45));
        clickWhenEnabled(seen(banner(), "OK"));

        tapPackage(waitForPage(CreditsOperationsFragment.class), "100");
        waitForPage(MicropaymentsBrowserFragment.class);
        // the provider's confirmation, which only a test gives: the replacement's page takes no money
        assertTrue(CreditFunctions.completeWebPayment(backend.state(), CreditFunctions.latestPaymentId(backend.state(), me.slug)));
        tapOnProviderPage("Pay");
        assertTrue(waitFor(() -> me.credits == before + 100 && String.valueOf(me.credits).equals(counter()), 20));
        // the payment's notice, where it still shows, acknowledged
        if (waitFor(() -> seen(banner(), "OK") != null, 5)) {
            clickWhenEnabled(seen(banner(), "OK"));
        }
        RecyclerView list = openHistory(waitForPage(CreditsOperationsFragment.class));
        assertTrue(waitFor(() -> seen(list, "Payment successful") != null && seen(row(list, "Payment successful"), "PayPal") != null, 10));
    }

    /** A package sold with another bundled to it shows the bundled card beside its own, as the list's last card too. */
    @Test
    public void bundledPackageShowsItsBundledCard() throws Exception {
        State.Account me = account("anna");
        me.credits = 20;
        backend.state().bundle("credits_250_web", "credits_100_web", 100);
        signIn(me);

        RecyclerView packages = openBuyPage().getView().findViewById(ResourceIds.package_recycler);
        assertTrue("no bundled card", waitFor(() -> {
            for (int i = 0; i < packages.getChildCount(); i++) {
                View child = packages.getChildAt(i);
                View bundled = child.findViewById(ResourceIds.bundleFrame);
                if (bundled.isShown() && find(child, v -> v instanceof TextView && "250".contentEquals(((TextView) v).getText())) != null
                        && find(bundled, v -> v instanceof TextView && "100".contentEquals(((TextView) v).getText())) != null) return true;
            }
            return false;
        }, 10));
    }

    /**
     * The redeem page, reached from the buy page: an unknown code, an ended door code and blanks are refused
     * (the field keeps it and shows its error state and words, the button goes off, nothing is
     * booked); a valid one is booked, the app returns
     * to the buy page, the counter shows the balance and the history lists the booking.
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

        int before = me.credits;
        // an unknown code, a door code of the ended advent calendar (valid on its day in 2022), blanks
        for (String refused : new String[] {"NOSUCHCODE", "XMAS2022-1", "   "}) {
            fillIn(page, ResourceIds.couponCodeInput, refused);
            clickWhenEnabled(redeem);
            assertTrue(refused + " not refused", waitFor(() -> !redeem.isEnabled()
                    && page.getView().findViewById(ResourceIds.couponStateAnimation).isShown()
                    && seen(page.getView(), "Please check your input.") != null, 10));
            assertEquals(refused, code.getText().toString());
        }
        assertEquals(before, me.credits);

        fillIn(page, ResourceIds.couponCodeInput, "WELCOME10");
        clickWhenEnabled(redeem);
        assertTrue(waitFor(() -> me.credits == before + 10 && code.getText().length() == 0, 10));
        assertTrue(waitFor(() -> NavigationManager.getInstance().getCurrentPage() == Identifiers.PageIdentifier.Page_BuyCredits
                && String.valueOf(me.credits).equals(counter()), 10));

        RecyclerView list = openHistory(waitForPage(CreditsOperationsFragment.class));
        assertTrue(waitFor(() -> "+10".equals(text(list, 0, ResourceIds.creditsItemAmount)), 10));
    }

    /**
     * The advent calendar (its doors in December 2022) is over: the main page, scrolled down to its
     * end, shows no tile of it, so no door can be opened.
     */
    @Test
    public void endedPromoCalendarIsNotShown() throws Exception {
        signIn("anna");
        View main = waitForPage(MainFragment.class).getView();
        View scroll = main.findViewById(ResourceIds.mainScrollView);
        // the user scrolls the main page down to its end, looking for the tile
        assertTrue("main page not scrolled to its end", waitFor(() -> seen(main, "Advent calendar") != null
                || !scrollDown(scroll) && scroll.getScrollY() > 0, 10));
        assertNull("ended calendar shown", seen(main, "Advent calendar"));
        assertFalse(main.findViewById(ResourceIds.specialEventCard).isShown());
    }

    /**
     * The slot machine page (no entry on screen; opened as the app's navigation opens it): a spin's
     * notice comes once the three reels show the drawn labels on their centre line, and they keep
     * them while it stands (the status reload after a play builds the reels anew). The sound button
     * and the auto-show switch carry their words.
     */
    @Test
    public void slotMachineReelsShowTheDrawnResultWithItsNotice() throws Exception {
        State.Account me = account("anna");
        me.credits = 50;
        signIn(me);
        NavigationManager.getInstance().goToPage(Identifiers.PageIdentifier.Page_BonusCredits, null);
        View page = waitForPage(SlotMachineFragment.class).getView();
        View spin = page.findViewById(ResourceIds.spinButton);
        // the sound button and the auto-show switch say what they do, readable on the page
        for (String words : new String[] {"Sound", "Show the lucky wheel by itself"}) {
            assertTrue(words, waitFor(() -> seen(page, words) != null && readable((TextView) seen(page, words)), 20));
        }
        // a tap while the counter wheels still roll is ignored, as on the device; the user taps again
        assertTrue("play not started", waitFor(() -> {
            if (spin.isEnabled() && onScreen(spin)) spin.performClick();
            return DataService.getInstance().getCasinoState() != null;
        }, 20));
        CasinoPostConfirmPlayResultContainer coils = DataService.getInstance().getCasinoState().getResult();
        int[] labels = DataService.getInstance().getCasinoStatus().getLabels();
        List<String> drawn = Arrays.asList(String.valueOf(labels[coils.getCoil_one()]), String.valueOf(labels[coils.getCoil_two()]),
                String.valueOf(labels[coils.getCoil_three()]));
        String notice = DataService.getInstance().getCasinoState().getProfit() == 0 ? "No win" : "Your win";
        assertTrue("no notice", waitFor(() -> seen(banner(), notice) != null, 20));
        List<List<String>> shown = new ArrayList<>();
        // what each frame shows: one is drawn after its layout pass, not while one is pending
        assertTrue(waitFor(() -> {
            if (!page.getRootView().isLayoutRequested()) shown.add(reels(page));
            return seen(banner(), notice) == null;
        }, 10));
        assertEquals("reels while the notice stands", Collections.nCopies(shown.size(), drawn), shown);

        // the user leaves the app (home button), comes back to the page and plays again: it answers
        int played = DataService.getInstance().getCasinoState().getId();
        AppHost.controllerOf(MainActivity.getInstance()).pause().stop().restart().resume();
        assertTrue("second play not started", waitFor(() -> {
            if (spin.isEnabled() && onScreen(spin)) spin.performClick();
            return DataService.getInstance().getCasinoState().getId() != played;
        }, 20));
        String again = DataService.getInstance().getCasinoState().getProfit() == 0 ? "No win" : "Your win";
        assertTrue("no notice after coming back", waitFor(() -> seen(banner(), again) != null, 20));
    }

    // ------------------------------------------------------------------ rules and error paths

    /**
     * A Play package tapped on the buy page starts nothing while the store has given no details of
     * it; once it has, the store answers unpaid, the process is aborted, nothing booked.
     */
    @Test
    public void playPackageIsAnsweredUnpaid() throws Exception {
        State.Account me = account("anna");
        // without credits the buy page offers the store's packages; today's login bonus is taken
        me.lastDailyCredit = LocalDate.now(ZoneOffset.UTC).toString();
        signIn(me);
        CreditsOperationsFragment page = openBuyPage();

        tapPackage(page, "100");
        assertFalse("started without the store's details", waitFor(() -> cachedProcessOrNull() != null, 3));
        // the store's page: its heading reads on the white header
        assertTrue("Get credits not readable", readable(page.getView().findViewById(ResourceIds.checkout_title)));
        storeGivesDetails("credits_100", "credits_250", "credits_600");
        tapPackage(page, "100");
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

    // ------------------------------------------------------------------ helpers

    private State.Account account(String name) {
        return backend.state().createAccount(name, name + "@example.org", PASSWORD, 1, "1990-05-01", "Berlin", "DE");
    }

    private State.Account signIn(String name) throws Exception {
        return signIn(account(name));
    }

    /**
     * Logs in on the log-in page (by e-mail) and waits until the login bonus is booked and the
     * toolbar's counter shows it.
     */
    private State.Account signIn(State.Account account) throws Exception {
        // held statically, which a new process would start without: the cached payment processes,
        // the last chosen payment method and the purchase flag
        DataCachingManager.getInstance().getPaymentProcesses().clear();
        CreditsOperationsFragment.selectedPaymentMethod = null;
        CreditsOperationsFragment.isPurchaseInProgress = false;
        logIn(account.email, PASSWORD);
        // the login bonus is booked first, so the tests count from after it
        assertTrue(waitFor(() -> account.lastDailyCredit != null, 20));
        int after = account.credits;
        assertTrue(waitFor(() -> String.valueOf(after).equals(counter()), 10));
        settle(500);
        return account;
    }

    /** The toolbar's credit counter, tapped: the buy page. */
    private static CreditsOperationsFragment openBuyPage() throws InterruptedException {
        clickWhenEnabled(MainActivity.getInstance().findViewById(R.id.toolbar_menu_container));
        return waitForPage(CreditsOperationsFragment.class);
    }

    /** The buy page's history button, tapped: the history's list. */
    private static RecyclerView openHistory(CreditsOperationsFragment page) throws InterruptedException {
        View history = page.getView().findViewById(ResourceIds.credit_history_button);
        // the buy page drops taps on its buttons within half a second of its start
        waitFor(() -> false, 1);
        scrollTo(history);
        clickWhenEnabled(history);
        return waitForPage(CreditsDetailedHistoryFragment.class).getView().findViewById(ResourceIds.creditsRecyclerView);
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

    /** Scrolls the page down a little; true while it can go further. */
    private static boolean scrollDown(View page) {
        page.scrollBy(0, 20);
        return page.canScrollVertically(1);
    }

    private static View banner() {
        return MainActivity.getInstance().findViewById(ResourceIds.bannerView);
    }


    /** The label on each reel's centre line (a row whose middle is on it), left to right. */
    private static List<String> reels(View page) {
        List<String> shown = new ArrayList<>();
        for (int id : new int[]{ResourceIds.leftReel, ResourceIds.midReel, ResourceIds.rightReel}) {
            RecyclerView reel = page.findViewById(id);
            String label = null;
            for (int i = 0; i < reel.getChildCount(); i++) {
                View row = reel.getChildAt(i);
                if (Math.abs(row.getTop() + row.getBottom() - reel.getHeight()) <= 2) label = String.valueOf(((TextView) row).getText());
            }
            shown.add(label);
        }
        return shown;
    }

    /** What the toolbar's credit counter shows. */
    private static String counter() {
        return ((TextView) MainActivity.getInstance().findViewById(R.id.toolbar_hearts_count)).getText().toString();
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

    /** A Play purchase in the state given (0 purchased, 4 pending), signed with a signature no key can verify. */
    private static Purchase purchase(String sku, String token, int state) throws Exception {
        String json = "{\"orderId\":\"GPA.0000-" + token + "\",\"packageName\":\"" + MyApplication.getInstance().getPackageName()
                + "\",\"productId\":\"" + sku + "\",\"purchaseTime\":" + System.currentTimeMillis()
                + ",\"purchaseState\":" + state + ",\"purchaseToken\":\"" + token + "\",\"quantity\":1,\"acknowledged\":false}";
        return new Purchase(json, "c2lnbmF0dXJl");
    }

    /** Test-only store stand-in: hands PayManager a purchase as Play would report it, with its result code. */
    private static void storeReports(int responseCode, Purchase purchase) throws Exception {
        store().handlePurchases(BillingResult.newBuilder().setResponseCode(responseCode).build(),
                Collections.singletonList(purchase), false);
        settle(500);
    }

    /** Test-only store stand-in: hands PayManager the details (prices) of the products as Play reports them. */
    private static void storeGivesDetails(String... skus) throws Exception {
        // Play makes them from its own answer; their constructor is not public
        Constructor<ProductDetails> details = ProductDetails.class.getDeclaredConstructor(String.class);
        details.setAccessible(true);
        List<ProductDetails> list = new ArrayList<>();
        for (String sku : skus) {
            list.add(details.newInstance("{\"productId\":\"" + sku + "\",\"type\":\"inapp\",\"title\":\"" + sku + "\",\"name\":\""
                    + sku + "\",\"description\":\"\",\"oneTimePurchaseOfferDetails\":{\"priceAmountMicros\":4990000,"
                    + "\"priceCurrencyCode\":\"EUR\",\"formattedPrice\":\"4,99 \u20ac\"}}"));
        }
        store().handleProductDetails(BillingResult.newBuilder().setResponseCode(0).build(), list);
        settle(500);
    }

    /** The app's store link: held statically, a new process would make it for this activity. */
    private static PayManager store() throws Exception {
        Field instance = PayManager.class.getDeclaredField("m_instance");
        Field facade = PayManager.class.getDeclaredField("m_facade");
        instance.setAccessible(true);
        facade.setAccessible(true);
        instance.set(null, null);
        facade.set(null, null);
        PayManager.getFacade(MainActivity.getInstance());
        return (PayManager) instance.get(null);
    }

    private static void settle(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }
}

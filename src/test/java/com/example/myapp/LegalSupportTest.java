package com.example.myapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import app.util.AppUtils;
import com.example.myapp.constants.Identifiers;
import com.google.android.material.tabs.TabLayout;
import legal.EulaFragment;
import legal.LegalWebFragment;
import legal.PrivacyFragment;
import legal.TermsFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Legal pages and support mail, reached from the start page's links and the registration card's
 * prize-draw link.
 */
public class LegalSupportTest extends AppTestBase {

    /**
     * The start page's privacy link opens the legal tabs on the privacy page with its address, whose
     * text is seen once loaded; the third tab, titled for it, loads the imprint.
     */
    @Test
    public void privacyLinkLoadsThePrivacyPage() throws Exception {
        launch();
        startPageLink(ResourceIds.initialAppStartTvPrivacyPolicy);

        PrivacyFragment page = waitForLegalPage(PrivacyFragment.class);
        WebView web = page.getView().findViewById(ResourceIds.legalWebView);
        assertTrue(waitFor(() -> AppUtils.getPrivacyUrl().equals(shadowOf(web).getLastLoadedUrl()), 10));
        assertTrue(AppUtils.getPrivacyUrl().startsWith("https://pcdn.example/app/"));
        // the page arrives, as the device's WebView reports (the host's loads nothing and lays the
        // view out at 0x0): its text fades in on the tab's page, which fills the space under the tabs
        shadowOf(web).getWebViewClient().onPageFinished(web, AppUtils.getPrivacyUrl());
        assertTrue("the privacy text is not seen", waitFor(() -> web.getAlpha() == 1f && onScreen(page.getView()), 10));

        TabLayout tabs = MainActivity.getInstance().findViewById(ResourceIds.legalTabLayout);
        assertTrue(seen(tabs, "Imprint") != null);
        clickWhenEnabled(tabs.getTabAt(2).view);
        WebView imprint = waitForLegalPage(EulaFragment.class).getView().findViewById(ResourceIds.legalWebView);
        assertTrue(waitFor(() -> AppUtils.getImprintUrl().equals(shadowOf(imprint).getLastLoadedUrl()), 10));
    }

    /** The start page's support link opens a mail to the support address with the app's details. */
    @Test
    public void supportLinkWritesAMail() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName mailApp = new ComponentName("org.example.mail", "org.example.mail.Compose");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mailApp);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addDataScheme("mailto");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mailApp, filter);
        launch();
        while (shadowOf(app).getNextStartedActivity() != null) { }

        startPageLink(ResourceIds.initialAppStartTvSupport);

        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertArrayEquals(new String[]{app.getString(R.string.home_hamburger_feedback_emailrecipient)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(app.getString(R.string.home_hamburger_feedback_emailsubject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Y25.M8.D21.V14370761"));
    }

    // ------------------------------------------------------------------ rules

    /**
     * The registration card's prize-draw link (the card shows to a profile with an anonymous e-mail
     * address) opens the terms at their prize-draw anchor.
     */
    @Test
    public void termsAnchorIsAppended() throws Exception {
        backend.state().createAccount("annabel", "a1b2c3@anonymous.example", "secret123", 1, "1990-05-01", "Berlin", "DE");
        logIn("annabel", "secret123");
        clickWhenEnabled(scrolledTo(R.id.main_scroll_view, R.id.registration_prize_draw_link));

        TermsFragment page = waitForLegalPage(TermsFragment.class);
        WebView web = page.getView().findViewById(ResourceIds.legalWebView);
        assertTrue(waitFor(() -> (AppUtils.getTermsUrl() + "#prize-draw").equals(shadowOf(web).getLastLoadedUrl()), 10));
    }

    /** Without a mail app the support link starts nothing. */
    @Test
    public void supportWithoutMailAppStartsNothing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        launch();
        while (shadowOf(app).getNextStartedActivity() != null) { }

        startPageLink(ResourceIds.initialAppStartTvSupport);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    // ------------------------------------------------------------------ helpers

    private static void startPageLink(int id) throws InterruptedException {
        assertTrue(waitFor(() -> MainActivity.getInstance().findViewById(id) != null
                && MainActivity.getInstance().findViewById(id).isShown(), 20));
        ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
        MainActivity.getInstance().findViewById(id).performClick();
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** Waits for a legal page inside the legal tabs' pager. */
    @SuppressWarnings("unchecked")
    private static <T extends LegalWebFragment> T waitForLegalPage(Class<T> type) throws InterruptedException {
        Fragment[] found = new Fragment[1];
        assertTrue(type.getSimpleName() + " not shown", waitFor(() -> {
            List<Fragment> all = new ArrayList<>(MainActivity.getInstance().getSupportFragmentManager().getFragments());
            for (int i = 0; i < all.size(); i++) {
                Fragment f = all.get(i);
                if (type.isInstance(f) && f.getView() != null && f.isResumed()) {
                    found[0] = f;
                    return true;
                }
                if (f.isAdded()) all.addAll(f.getChildFragmentManager().getFragments());
            }
            return false;
        }, 10));
        return (T) found[0];
    }
}

/*
 * Shows one legal page in a WebView; onResume picks the base URL by subclass (terms, privacy or
 * EULA). LegalWebViewClient fades the page in according to load time, hides it and records failure
 * when the main page's host lookup fails, sends mailto and outside web links to other apps, and,
 * for the EULA page only, turns terms links into a broadcast that moves the tab pager to page 0.
 * onPause hides the view so onResume can fade it back or reload it. While resumed, a reselect
 * broadcast animates the page back to the top.
 */
package legal;

import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.notifications.NotificationManager2;
import app.registration3.TouchConsumer;
import app.util.AppUtils;
import app.util.Logger;

import com.example.myapp.LayoutIds2;
import com.example.myapp.MainActivity;
import com.example.myapp.MyApplication;
import com.example.myapp.ResourceIds;
import com.example.myapp.UserInterface.Shared.BaseFragment;
import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.constants.Identifiers;

import java.util.HashMap;
import java.util.Locale;

public class LegalWebFragment extends BaseFragment {
  /**
   * Appended to baseUrl only on a fresh load in onResume.
   */
  private String urlSuffix;
  private String baseUrl;

  private WebView webView;

  /**
   * Static, so it keeps no reference to the fragment.
   */
  private static class LegalWebViewClient extends WebViewClient {
    /**
     * URL of the page load last started; errors count as main-page errors only when they match it.
     */
    private String startedUrl;
    /**
     * URL last finished or last allowed to load; used to swallow a repeated request for the same
     * URL.
     */
    private String finishedUrl;
    private long startTime;
    private boolean hasError;
    /**
     * True only when the owning fragment is an EulaFragment.
     */
    private final boolean interceptTerms;

    public LegalWebViewClient(boolean interceptTerms) {
      super();

      this.interceptTerms = interceptTerms;
      // The timing base is reset at each page start, so every page counts its own load time.
      this.startTime = System.currentTimeMillis();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      startedUrl = url;
      startTime = System.currentTimeMillis();
      super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
      finishedUrl = url;

      // Called with every finished URL, including failed ones.
      AppUtils.selectCountryFromUrl(url);

      long finishTime = System.currentTimeMillis();
      // the tag makes onResume reload the page after a failed load
      if ( hasError ) view.setTag("netword_error_tag"); else view.setTag(null);

      long duration = 50;
      long delay = 0;
      if ( hasError ) {
        view.setAlpha(0f);
        duration = 0;
      }
      else if ( finishTime - startTime > 200 ) {
        duration = 200;
        delay = 50;
      }
      else if ( finishTime - startTime > 20 ) {
        duration = 50;
      }
      else {
        duration = 0;
        view.setAlpha(1f);
      }

      // Cleared so the next page starts without the error state.
      hasError = false;

      final long finalDuration = duration;
      if ( duration > 0 ) view.postDelayed(() -> view.animate().alpha(1).setDuration(finalDuration), delay);

      Logger.log("LegalFragmentBase", "onPageFinished: " + url + " dur: " + duration);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
      super.onReceivedError(view, request, error);

      if ( error == null ) return;
      if ( error.getErrorCode() >= 0 ) return;
      if ( request == null || request.getUrl() == null || startedUrl == null ) return;

      if ( error.getErrorCode() == WebViewClient.ERROR_HOST_LOOKUP && startedUrl.equals(request.getUrl().toString()) ) {
        hasError = true;
        view.setAlpha(0f);
      }

      Logger.log("LegalFragmentBase","onReceivedError: " + error.getDescription() + " code: " + error.getErrorCode() + " url: " + startedUrl);

      final String errorUrlString = request.getUrl().toString();
      if ( !startedUrl.equals(errorUrlString) ) return;

      MyApplication.getInstance().setLegalLoadFailed(true);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      Logger.log("LegalFragmentBase", "shouldOverrideUrlLoading? " + url);

      if ( url.toLowerCase(Locale.ENGLISH).startsWith("mailto:") ) {
        try {
          final Intent intent = new Intent(Intent.ACTION_SENDTO);
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          intent.setData(Uri.parse("mailto:"));
          intent.putExtra(Intent.EXTRA_EMAIL, new String[]{ url.replace("mailto:", "") });

          if ( intent.resolveActivity(MyApplication.getInstance().getPackageManager()) != null ) {
            MyApplication.getInstance().startActivity(intent);
          }
          else {
            CrashReporter.report(new ActivityNotFoundException());
          }
        }
        catch ( Throwable t ) { CrashReporter.report(t); }
        return true;
      }
      else if ( interceptTerms && url.toLowerCase(Locale.ENGLISH).startsWith("https://pcdn.") && url.toLowerCase(Locale.ENGLISH).contains("tandc") ) {
        Intent intent = new Intent("NOTIF_LEGALS_CONTAINER_FRAGMENT_SUBFRAGMENT_CHANGE_DESIRED");
        intent.putExtra("SELECTION_IDENTIFIER", 0);
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).sendBroadcast(intent);
        return true;
      }
      else if ( url.toLowerCase(Locale.ENGLISH).startsWith("http") && !url.toLowerCase(Locale.ENGLISH).startsWith("https://pcdn.") ) {
        try {
          Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

          if ( intent.resolveActivity(MyApplication.getInstance().getPackageManager()) != null ) {
            MyApplication.getInstance().startActivity(intent);
          }
          else {
            CrashReporter.report(new ActivityNotFoundException());
          }
        }
        catch ( Throwable t ) { CrashReporter.report(t); }
        return true;
      }
      else {
        // Remaining URLs load in place after a 50ms fade-out; a request for the URL already
        // recorded in finishedUrl is swallowed.
        if ( !url.equals(finishedUrl) ) {
          finishedUrl = url;

          // A fade duration, not a time; it hides the field of the same name.
          final long startTime = 50;
          view.animate().alpha(0).setDuration(startTime).start();

          Logger.log("LegalFragmentBase", "shouldOverrideUrlLoading: " + finishedUrl + " dur: " + startTime);
          return false;
        }
        return true;
      }
    }
  }

  /**
   * On any failure it reports, shows the general error notification and returns null as the view.
   */
  private View inflateView(LayoutInflater inflater, ViewGroup container) {
    try {
      View view = inflater.inflate(LayoutIds2.legalWebLayout, container, false);
      webView = view.findViewById(ResourceIds.legalWebView);

      final WebSettings webSettings = webView.getSettings();
      webSettings.setJavaScriptEnabled(true);
      webSettings.setTextZoom(80);

      webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
      webView.setOnTouchListener(new TouchConsumer());

      // Terms links are intercepted only on EulaFragment instances.
      webView.setWebViewClient(new LegalWebViewClient(this instanceof EulaFragment));
      webView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
      // Starts invisible; the client fades it in when the page finishes.
      webView.setAlpha(0);
      return view;
    } catch ( Throwable t ) {
      CrashReporter.report(t);
      final HashMap<String, Object> view = NotificationManager2.getInstance().getStore().generalErrorPayload();
      NotificationManager2.getInstance().showNotification(Identifiers.NotificationIdentifier.Notification_General_Error, view);
    }
    return null;
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflateView(inflater, container);
  }

  @Override
  public void onDestroyView() {
    if (webView != null) {
      webView.setFocusable(false);
      webView.setFocusableInTouchMode(false);
      webView.clearFocus();
    }
    super.onDestroyView();
  }

  @Override
  public void onResume() {
    // Other subclasses keep the previous baseUrl, which starts as null.
    if ( this instanceof TermsFragment ) {
      baseUrl = AppUtils.getTermsUrl();
    }
    else if ( this instanceof PrivacyFragment ) {
      baseUrl = AppUtils.getPrivacyUrl();
    }
    else if ( this instanceof EulaFragment ) {
      baseUrl = AppUtils.getImprintUrl();
    }

    if ( webView != null ) {
      // This page is already loaded if the current URL is a prefix of baseUrl or starts with it. A page tagged after
      // a failed load is reloaded only when online; otherwise it is just faded back in.
      if ( !TextUtils.isEmpty(webView.getUrl()) && (baseUrl == null || webView.getUrl() == null || baseUrl.startsWith(webView.getUrl()) || webView.getUrl().startsWith(baseUrl)) ) {
        if ( "netword_error_tag".equals(webView.getTag()) ) {
          webView.setAlpha(0);
          if ( AppUtils.isNetworkConnected() ) webView.loadUrl(baseUrl);
        }
        else {
          // Fades back in after onPause set alpha 0, without reloading.
          webView.animate().alpha(1).setStartDelay(50).setDuration(200);
        }
      }
      else {
        // Fresh load; urlSuffix is appended only here.
        webView.setAlpha(0);
        if ( urlSuffix != null ) {
          webView.loadUrl(baseUrl + urlSuffix);
        }
        else {
          webView.loadUrl(baseUrl);
        }
      }
    }

    super.onResume();

    final Context context = MyApplication.getInstance();
    // Registered only while resumed, paired with the unregister in onPause.
    LocalBroadcastManager.getInstance(context).registerReceiver(scrollReceiver, new IntentFilter("NOTIF_FRAGMENT_RESELECTED"));
  }

  @Override
  public void onPause() {
    super.onPause();

    // Hidden so the next onResume fades it in or reloads it.
    if (webView != null) webView.setAlpha(0f);

    final Context context = MyApplication.getInstance();
    LocalBroadcastManager.getInstance(context).unregisterReceiver(scrollReceiver);
  }

  private final BroadcastReceiver scrollReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      Logger.log("LegalFragmentBase", "_handleScrollToTop");

      if ( getActivity() == null || isDetached() || isRemoving() ) return;
      if ( !MainActivity.getInstance().isUiReady() || !MainActivity.getInstance().isLoaded() ) return;
      if ( getContext() == null || webView == null ) return;
      if ( webView.isInLayout() ) return;
      // flingScroll(0, 0) stops any fling before scrollY is animated to 0 over 500ms.
      webView.flingScroll(0, 0);
      ObjectAnimator animation = ObjectAnimator.ofInt(webView, "scrollY", webView.getScrollY(), 0);
      animation.setInterpolator(new DecelerateInterpolator());
      animation.setDuration(500);
      animation.start();
    }
  };

  public LegalWebFragment() {
    this.urlSuffix = null;
    this.markDetachPending();
  }

  /**
   * The argument becomes urlSuffix.
   */
  public LegalWebFragment(String fragment) {
    this.urlSuffix = fragment;
  }
}

/*
 * Routes navigation in WebLoginFragment's WebView to the fragment's redirect handlers. When a page
 * finishes, the id_token redirect is checked, then the Instagram home page, and the progress bar
 * fades; load errors are only logged. Before each navigation the handlers are tried in a fixed
 * order, and true is returned once one of them consumes the URL.
 */
package app.ui.login;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.util.Logger;

import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.MyApplication;

class LoginWebViewClient extends WebViewClient {
    private final WebLoginFragment fragment;

    LoginWebViewClient(WebLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        Logger.debug("WebLoginFragment", "onPageFinished: " + url);
        // The id_token check runs first; the Instagram home-page reload is tried only when that
        // check did not match.
        if (url != null) {
            if (!fragment.handleIdTokenRedirect(url)) {
                fragment.handleInstagramRedirect(url);
            }
        }
        // The bar fades over 200 ms only while it is still visible, so later page finishes do not
        // restart the animation.
        if (fragment.progressBar.getAlpha() != 0) {
            view.postDelayed(() -> fragment.progressBar.animate().alpha(0).setDuration(200), 0);
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        Logger.debug(
                "WebLoginFragment",
                "onReceivedError: "
                        + error.getDescription()
                        + " code: "
                        + error.getErrorCode()
                        + " loginUrl: "
                        + fragment.loginUrl);
    }

    @Override
    public boolean shouldOverrideUrlLoading(
            WebView view, WebResourceRequest request) {
        if (request != null && request.getUrl() != null) {
            String url = request.getUrl().toString();
            // The decoded form is used only for logging and for the redirect-URI contains check;
            // every handler gets the raw URL.
            String decodedUrl = Uri.decode(url);
            Logger.debug("WebLoginFragment", "shouldOverrideUrlLoading url: " + url + " decodedUrl: " + decodedUrl);
            if (fragment.handleIdTokenRedirect(url)) {
                return true;
            }

            if (url.startsWith("mailto:")) {
                try {
                    Intent i = new Intent(Intent.ACTION_SENDTO);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.setData(Uri.parse("mailto:")); // only email apps should handle this
                    String[] emails = new String[]{url.replace("mailto:", "")};
                    i.putExtra(Intent.EXTRA_EMAIL, emails);
                    if (i.resolveActivity(MyApplication.getInstance().getPackageManager()) != null) {
                        MyApplication.getInstance().startActivity(i);
                    } else {
                        CrashReporter.report(new ActivityNotFoundException());
                    }
                } catch (Throwable err) {
                    CrashReporter.report(err);
                }
                return true;
            } else if (fragment.handleAuthCodeRedirect(url, false)) {
                return true;
            } else if (AppConfigService.getInstance().getInstagramRedirectUri() != null
                    && !AppConfigService.getInstance().getInstagramRedirectUri().isEmpty()
                    && decodedUrl != null
                    && decodedUrl.contains(AppConfigService.getInstance().getInstagramRedirectUri())) {
                // Each parameter value is tried as a redirect URL, and the first one with a
                // non-empty code wins; if none has one, the chain ends and handleInstagramRedirect
                // is not tried.
                for (String key : request.getUrl().getQueryParameterNames()) {
                    String queryParam = request.getUrl().getQueryParameter(key);
                    if (fragment.handleAuthCodeRedirect(queryParam, true)) {
                        return true;
                    }
                }
            } else if (fragment.handleInstagramRedirect(url)) {
                return true;
            }
        }

        return super.shouldOverrideUrlLoading(view, request);
    }
}

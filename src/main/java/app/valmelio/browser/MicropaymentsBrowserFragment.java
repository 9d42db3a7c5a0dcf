/*
 * Hosts the in-app WebView where a payment page is opened, and decides when the user may leave and
 * how. setArguments reads the start URL, the payment id and whether the flow is PayPal-like.
 * createBrowserView builds the WebView and a WebViewClient whose callbacks set the succeeded,
 * cancelled and endpointReached flags from the URLs it sees. isDismissible and the endpoint branch
 * of onPageFinished read those flags to pick a back navigation and to schedule a recheck of the
 * cached payment process. A static flag shared by all instances makes sure that only one payment
 * browser is built at a time and that the closing steps run only once.
 */
package app.valmelio.browser;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.DataAdapter.Responses.ProductListElementGetResponse;
import com.example.myapp.DataServices.DataModel.CatlopPaymentProcess;
import com.example.myapp.DataServices.DataCachingManager;
import com.example.myapp.DataServices.DataService;
import com.example.myapp.NavigationManager;
import com.example.myapp.MainActivity;
import com.example.myapp.MyApplication;
import com.example.myapp.ArrayIds;
import com.example.myapp.UserInterface.Shared.BaseCardFragment;
import com.example.myapp.ResourceIds;
import com.example.myapp.LayoutIds2;
import com.example.myapp.StyleResourceIds;
import app.util.Logger;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

public class MicropaymentsBrowserFragment
        extends BaseCardFragment
{
    private WebView webView;
    private ViewGroup container;

    /**
     * Set by the first onPageFinished, so the loading symbol is hidden only once per fragment.
     */
    private boolean firstPageLoaded;

    /**
     * Set by a success URL on an unlisted domain or by a success marker found in the page; it
     * chooses goBackAfterPaymentFinished over goBackOnce and stops further scans.
     */
    private boolean succeeded;
    /**
     * Set by a cancel or error URL on an unlisted domain; in isDismissible it allows a plain
     * goBackOnce, and at an ok endpoint it shortens the recheck delay when the payment has not
     * succeeded.
     */
    private boolean cancelled;

    /**
     * Set when a URL ends in /endpoint/ok or /endpoint/error; lets isDismissible close the browser
     * even without success or cancel.
     */
    private boolean endpointReached;

    /**
     * When true, success scans run on every page; when false, they run only for URLs containing
     * "paypal".
     */
    private boolean isPayPal;
    /**
     * Set only together with succeeded by the page scan; isDismissible checks it even after the
     * static flag has been cleared.
     */
    private boolean successFound;

    /**
     * Time of the last scheduled scan, used to throttle scans to at most one per 500 ms window.
     */
    private long lastScanMillis;

    /**
     * Key into the cached payment processes; it stays 0 unless the arguments carry
     * CATLOP_PAYMENT_ID.
     */
    private int paymentId;

    /**
     * Static, so it is shared across instances: true from the moment a browser view is built until
     * the endpoint is handled, isDismissible runs, or onDestroy resets it. While it is false,
     * shouldOverrideUrlLoading blocks every navigation.
     */
    private static final AtomicBoolean browserActive = new AtomicBoolean(false);

    private ProductListElementGetResponse product = null;
    private ProductListElementGetResponse paymentResponse;
    /**
     * Set only in setArguments, which must run before onCreateView so that loadUrl gets a non-null
     * URL.
     */
    private String urlToLoad = null;


    /**
     * Keeps only digits and '+', e.g. "tel:+12 345 678 90" becomes "+1234567890"; null passes
     * through.
     */
    private String strip(String s)
    {
        if (s == null)
        {
            return s;
        }
        return s.replaceAll("[^0-9+]", "");
    }

    /**
     * Looks up the cached process for paymentId and returns null when the cache is empty or has no
     * entry for that id.
     */
    private CatlopPaymentProcess getPaymentResponse()
    {
        if (DataCachingManager.getInstance().getPaymentProcesses().size() > 0)
        {
            return (CatlopPaymentProcess) DataCachingManager.getInstance().getPaymentProcesses()
                    .getOrDefault(paymentId, null);
        }
        return null;
    }

    /**
     * Cleared on every onResume, so it only reflects a dial started since the fragment last
     * resumed.
     */
    private boolean phoneDialed;

    /**
     * Opens the dialer prefilled with the number and does not place the call; if starting the
     * activity throws, the flag is cleared and the error is swallowed.
     */
    private void dialPhone(String phone)
    {
        try
        {
            Intent intent = new Intent(
                    Intent.ACTION_DIAL,
                    Uri.fromParts("tel", phone, null)
            );
            startActivity(intent);
            phoneDialed = true;
        }
        catch (Exception e)
        {
            phoneDialed = false;
        }
    }

    /**
     * Called from page finishes and subresource requests; postDelayed on the container's queue
     * moves the scan onto the UI thread, where evaluateJavascript must run.
     */
    private void scheduleSuccessScan(String currentUrl)
    {
        try
        {
            if (!succeeded && webView != null && container != null)
            {
                // Non-PayPal flows are only scanned when the lowercased URL itself mentions
                // paypal.
                if (!isPayPal && !currentUrl.contains("paypal"))
                {
                    return;
                }
                long now = System.currentTimeMillis();
                // Throttle: with lastScanMillis at 1000, a call at 1400 does nothing (900 is not
                // greater than 1000), while a call at 1600 schedules a scan and moves
                // lastScanMillis to 1600.
                if ((now - 500) > lastScanMillis)
                {
                    lastScanMillis = now;
                    container.postDelayed(scanRunnable, 500);
                }
            }
        }
        catch (Throwable t)
        {
            CrashReporter.report(t);
        }
    }

    /**
     * Loaded lazily from resources on the first scan and reused afterwards.
     */
    private String scanScript;
    private final Runnable scanRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            try
            {
                if (webView != null)
                {
                    Logger.debug("MicropaymentsBrowserFragment", "PaymentDebug:  scanForSuccess");
                    if (scanScript == null)
                    {
                        scanScript = MyApplication.getInstance().getString(StyleResourceIds.successScanScript);
                    }
                    // The script's result arrives asynchronously in scanCallback as a string.
                    webView.evaluateJavascript(scanScript, scanCallback);
                }
            }
            catch (Throwable t)
            {
                CrashReporter.report(t);
            }
        }
    };

    private String[] successElements;
    /**
     * Receives the script result and marks success when it contains any configured marker string.
     */
    private final ValueCallback<String> scanCallback = new ValueCallback<String>()
    {
        @Override
        public void onReceiveValue(String html)
        {
            checkSuccessElements(html);
        }

        void checkSuccessElements(String html)
        {
            if (successElements == null)
            {
                // Marker list loaded once from resources on first use.
                successElements = MyApplication.getInstance().getResources().getStringArray(ArrayIds.paymentSuccessMarkers);
            }
            // Skips checking when the list is empty, its first entry is null, or the script
            // returned null.
            if (successElements != null && successElements.length > 0 && successElements[0] != null && html != null)
            {
                if (!succeeded)
                {
                    // The first matching marker sets both flags and ends the loop; later markers
                    // are not checked.
                    for (int i = 0; i < successElements.length; i++)
                    {
                        if (html.contains(successElements[i]))
                        {
                            Logger.debug("MicropaymentsBrowserFragment", "PaymentDebug:  found html element in paypal page that indicates success");
                            succeeded = true;
                            successFound = true;
                            break;
                        }
                    }
                }
            }
        }
    };

    /**
     * Tears down the WebView and detaches it from the container; it can run more than once, since
     * webView is set to null and later calls skip the teardown.
     */
    public void destroyWebView()
    {
        try
        {
            Logger.debug("MicropaymentsBrowserFragment", "destroyWebView");
            if (container != null && container.getChildCount() > 0)
            {
                container.removeAllViews();
            }
            if (webView != null)
            {
                // Clears history and cache and blanks the page before pausing, so no payment page
                // stays loaded in memory.
                WebView v = webView;
                v.clearHistory();
                v.clearCache(true);
                v.loadUrl("about:blank");
                v.onPause();
                v.removeAllViews();
                v.destroyDrawingCache();

                // destroy() is called only while the activity is running and the fragment is still
                // attached; otherwise only the reference is dropped.
                if (MainActivity.getInstance().isActivityRunning())
                {
                    if (getActivity() != null && !isDetached())
                    {
                        v.destroy();
                    }
                }
                webView = null;
            }
        }
        catch (Throwable t)
        {
            CrashReporter.report(t);
        }
    }

    /**
     * Returns the container of an earlier build, or null, without building anything when another
     * payment browser already holds the static flag.
     */
    public View createBrowserView(LayoutInflater inflater, ViewGroup parent)
    {
        // if a payment browser is still running, ignore this new request
        if (!browserActive.getAndSet(true))
        {
            container = (ViewGroup) inflater.inflate(LayoutIds2.micropaymentsBrowser, parent, false);
            webView = container.findViewById(ResourceIds.paymentWebView);
            // Descendant focus is blocked while the WebView itself takes focus, so key events
            // reach the key listener set below.
            webView.setDescendantFocusability(WebView.FOCUS_BLOCK_DESCENDANTS);
            webView.setFocusableInTouchMode(true);
            webView.setFocusable(true);
            webView.requestFocus();

            WebSettings settings = webView.getSettings();

            settings.setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient()
            {

                // Drives the flow from each finished page: it hides the loader once, closes the
                // browser at an endpoint URL, and otherwise schedules a success scan.
                @Override
                public void onPageFinished(WebView view, String url)
                {
                    try
                    {
                        if (!firstPageLoaded)
                        {
                            firstPageLoaded = true;

                            if (MainActivity.getInstance().isActivityRunning())
                            {
                                NavigationManager.getInstance().hideLoadingSymbol();
                            }

                            Logger.debug("MicropaymentsBrowserFragment", "loaded first page: " + url);
                        }

                        String lowercaseUrl = url.toLowerCase(Locale.ENGLISH);

                        // getAndSet(false) lets only the first endpoint hit run this branch and
                        // clears the flag, so later loads are blocked by shouldOverrideUrlLoading.
                        if ((lowercaseUrl.endsWith("/endpoint/ok") || lowercaseUrl.endsWith("/endpoint/error"))
                                && browserActive.getAndSet(false))
                        {
                            endpointReached = true;
                            view.stopLoading();

                            // Only the ok endpoint schedules a server recheck of the cached
                            // process: after 5000 ms normally, or 2000 ms when the user cancelled
                            // without success.
                            if (lowercaseUrl.contains("/endpoint/ok"))
                            {
                                final CatlopPaymentProcess paymentResponse = getPaymentResponse();
                                if (paymentResponse != null)
                                {
                                    long delay = 5000;
                                    if (cancelled && !succeeded)
                                    {
                                        delay = 2000;
                                    }
                                    Handler handler = new Handler(Looper.getMainLooper());
                                    handler.postDelayed(() ->
                                            DataService.getInstance().checkPaymentProcess(paymentResponse, true, null, true), delay);
                                }
                            }

                            // Navigation is chosen before the WebView is destroyed; the delayed
                            // recheck still runs afterwards because it holds its own reference to
                            // the process.
                            if (succeeded)
                            {
                                NavigationManager.getInstance().goBackAfterPaymentFinished();
                            }
                            else
                            {
                                NavigationManager.getInstance().goBackOnce();
                            }
                            destroyWebView();
                        }
                        else
                        {
                            // An error URL that is not an endpoint is only logged and does not
                            // change any flag.
                            if (lowercaseUrl.contains("user_payment_error"))
                            {
                                Throwable t = new Throwable("received user payment error url: " + lowercaseUrl);
                                CrashReporter.logException(t, t.getMessage());
                            }
                            scheduleSuccessScan(lowercaseUrl);
                        }
                    }
                    catch (Throwable t)
                    {
                        //Reported, not rethrown
                        CrashReporter.report(t);
                    }
                    // Called outside the try block, so the superclass always gets the event even
                    // when handling above failed.
                    super.onPageFinished(view, url);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description,
                                            String failingUrl)
                {
                    Logger.debug("MicropaymentsBrowserFragment", "onReceivedError: " + description + " url: " + failingUrl);
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError err)
                {
                    // The request-based overload forwards to the legacy one, so both API levels
                    // log errors the same way; errors do not close the browser.
                    onReceivedError(view, err.getErrorCode(), err.getDescription().toString(), request.getUrl().toString());
                }

                // Each subresource request of the page, outside the main frame, may trigger a
                // throttled scan until success is set; the request itself is never altered.
                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request)
                {
                    if (!succeeded && request != null && !request.isForMainFrame() && request.getUrl() != null)
                    {
                        String currentUrl = request.getUrl().toString();
                        String currentUrlLC = currentUrl.toLowerCase(Locale.ENGLISH);
                        scheduleSuccessScan(currentUrlLC);
                    }

                    return super.shouldInterceptRequest(view, request);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String currentUrl)
                {
                    Logger.debug("MicropaymentsBrowserFragment", "response url! " + currentUrl);

                    // After the flag is cleared, every navigation is swallowed, which freezes the
                    // page while the fragment navigates back.
                    if (!browserActive.get())
                    {
                        return true;
                    }
                    else
                    {
                        String currentUrlLC = currentUrl.toLowerCase(Locale.ENGLISH);
                        // Matching is by substring anywhere in the raw URL, not by host, so a
                        // listed domain inside a query string also counts.
                        boolean isFromAllowedDomain = currentUrl.contains("valmelio.de")
                                || currentUrl.contains("valmelio.ch")
                                || currentUrl.contains("paypal.com")
                                || currentUrl.contains("sofort.com")
                                || currentUrl.contains("klarna.com")
                                || currentUrl.contains("paysafecard.com")
                                || currentUrl.contains("ipg-online.com")
                                || currentUrl.contains("telefonica.de")
                                || currentUrl.contains("vodafone.de");

                        // PDFs are opened through an external document viewer URL in the same
                        // WebView instead of being downloaded.
                        if (currentUrlLC.endsWith(".pdf"))
                        {
                            view.loadUrl("https://docs.google.com/gview?embedded=true&url=" + currentUrl);
                            return true;
                        }

                        // Numbers whose stripped length is outside 10..14 characters fall through
                        // and are not intercepted here.
                        if (currentUrlLC.startsWith("tel:"))
                        {
                            String s = strip(currentUrl);
                            if (s != null && s.length() > 9 && s.length() <= 14)
                            {
                                dialPhone(s);
                                return true;
                            }
                        }
                        else if (currentUrlLC.contains("user_payment_success"))
                        {

                            // Success and cancel URLs count only when no listed domain appears in
                            // the URL; the same markers on a listed domain change nothing.
                            if (!isFromAllowedDomain)
                            {
                                succeeded = true;

                                // Success on a domain outside both the listed set and two further
                                // names is reported to crash logging but is still accepted.
                                if (!currentUrl.contains("brand-one.example") && !currentUrl.contains("brand-two.example"))
                                {
                                    String errorMessage = "MicropaymentsBrowserFragment succeeded on an unexpected domain: " + currentUrl + " slug: " + DataCachingManager.getInstance().getCurrentUserSlug();
                                    CrashReporter.logMessage(errorMessage);
                                }
                            }
                        }
                        else if ((currentUrlLC.contains("user_payment_cancel") || currentUrlLC.contains("user_payment_error")) && !isFromAllowedDomain)
                        {

                            cancelled = true;
                        }
                        else if (currentUrlLC.endsWith("/endpoint/ok")
                                || currentUrlLC.endsWith("/endpoint/error"))
                        {
                            // Only records the endpoint here; the closing steps run in
                            // onPageFinished.
                            endpointReached = true;
                        }
                        if (currentUrlLC.startsWith("http:"))
                        {
                            final String errorMessage = "payment url started with http: " + currentUrl;
                            CrashReporter.report(new Throwable(errorMessage,
                                    new HttpClientErrorException(HttpStatus.HTTP_VERSION_NOT_SUPPORTED)));

                            view.loadUrl("https:" + currentUrl.substring(5));
                            return true;
                        }

                        // Remaining URLs get the default handling.
                        return super.shouldOverrideUrlLoading(view, currentUrl);
                    }
                }
            });

            Logger.debug("MicropaymentsBrowserFragment", "loading.. " + urlToLoad);
            // A null URL here means setArguments received no UrlToLoadKey.
            webView.loadUrl(urlToLoad);
            // Key handling: blocked input is consumed, key-up events pass through, back goes
            // through page history first, and any other key-down is answered by isDismissible.
            webView.setOnKeyListener(
                    (v, keyCode, event) ->
                    {
                        if (MainActivity.isInputBlocked())
                        {
                            return true;
                        }
                        if (event.getAction() != KeyEvent.ACTION_DOWN)
                        {
                            return false;
                        }
                        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack())
                        {
                            webView.goBack();
                            return true;
                        }
                        // Any key-down other than back with history, not only back, reaches
                        // isDismissible, which may navigate away.
                        return isDismissible();
                    }
            );
        }
        return container;
    }

    /**
     * Builds the browser, retrying once on failure; if the retry also fails it returns null and
     * navigates back shortly afterwards.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup parent, Bundle savedInstanceState)
    {
        View rootView = null;
        try
        {
            rootView = createBrowserView(inflater, parent);
        }
        catch (Throwable t)
        {
            CrashReporter.report(t);
            // The first attempt may have set the static flag before throwing; clearing it lets the
            // retry build the view instead of returning early.
            browserActive.set(false);
            try
            {
                //creating again inside try/catch
                rootView = createBrowserView(inflater, parent);
            }
            catch (Throwable t2)
            {
                // The 50 ms post runs navigation after onCreateView returns rather than during
                // view creation.
                new Handler(Looper.getMainLooper()).postDelayed(() ->
                {
                    NavigationManager.getInstance().goBackOnce();
                    NavigationManager.getInstance().hideLoadingSymbol();
                }, 50);
            }
        }
        return rootView;
    }

    @Override
    public void onDestroy()
    {
        // Frees the static flag so that a later payment fragment can build its browser.
        browserActive.set(false);
        destroyWebView();
        super.onDestroy();

    }

    @Override
    public void onResume()
    {
        super.onResume();
        DataService.getInstance().onAppResumed();
        // Returning to the fragment, for example from the dialer, clears the dial marker.
        phoneDialed = false;

    }

    /**
     * Pads the root view's bottom by the system window inset and zeroes its top padding on every
     * inset change, so content is not hidden behind bottom system bars.
     */
    @Override
    public void onViewCreated(View view, final Bundle savedInstanceState)
    {
        view.setOnApplyWindowInsetsListener((v, insets) ->
        {
            if (insets != null && v != null)
            {
                int inset = insets.getSystemWindowInsetBottom();

                v.setPadding(
                        v.getPaddingLeft(),
                        0,
                        v.getPaddingRight(),
                        inset
                );
            }

            return insets;
        });

        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Must be called before the view is created: it fixes the URL, the payment id and the PayPal
     * flag that the WebView client reads.
     */
    @Override
    public void setArguments(Bundle args)
    {
        if (args != null)
        {
            if (args.containsKey("UrlToLoadKey"))
            {
                urlToLoad = args.getString("UrlToLoadKey");
                // Upgrades a plain http start URL to https before loading.
                if (urlToLoad != null && urlToLoad.startsWith("http:"))
                {
                    urlToLoad = urlToLoad.replace("http:", "https:");
                }

            }
        }

        // Product and payment-process arguments are both read; either can set isPayPal, and once
        // set it is never cleared here.
        boolean foundProduct = false;
        if (args != null)
        {
            if (args.containsKey("PRODUCT"))
            {
                product = (ProductListElementGetResponse) args.getSerializable("PRODUCT");
                if (!isPayPal && product != null && product.getPaymentMethods() != null)
                {
                    isPayPal = product.getPaymentMethods().isPayPal();
                }
                foundProduct = true;
            }
            if (args.containsKey("CATLOP_PAYMENT_PROCESS"))
            {
                paymentResponse = (ProductListElementGetResponse) args.getSerializable("CATLOP_PAYMENT_PROCESS");
                if (!isPayPal && paymentResponse != null && paymentResponse.getPaymentMethods() != null)
                {
                    isPayPal = paymentResponse.getPaymentMethods().isPayPal();
                }
                foundProduct = true;
            }
            if (args.containsKey("CATLOP_PAYMENT_ID"))
            {
                // The payment id is read as a serializable and cast to int.
                paymentId = (int) args.getSerializable("CATLOP_PAYMENT_ID");

                // only try to read isPaypal from the payment process, if neither product nor payment process argument was given.
                if (!foundProduct && !isPayPal)
                {

                    // The cache is consulted for the provider only when neither object argument
                    // was supplied.
                    CatlopPaymentProcess item = getPaymentResponse();

                    if (item != null && item.getProduct() != null && "paypal".equals(item.getProduct().getProvider()))
                    {
                        isPayPal = true;
                    }
                }
            }
        }

        super.setArguments(args);
    }

    // returns true when the back event is consumed here, false to forward it to the framework
    @Override
    public boolean isDismissible()
    {
        // getAndSet(false) lets this branch run only once per active browser, and it also blocks
        // further page navigation from then on.
        if (browserActive.getAndSet(false))
        {
            CatlopPaymentProcess paymentResponse = getPaymentResponse();
            if (paymentResponse != null)
            {
                // Custom closing runs only for a cached process whose status equals 102; otherwise
                // the method falls through to the checks below.
                if (paymentResponse.getStatus() == 102)
                {
                    // Success, cancel or a reached endpoint each pick a back navigation; if none
                    // holds, nothing is handled and the default decides.
                    boolean handled = true;
                    if (succeeded)
                    {
                        NavigationManager.getInstance().goBackAfterPaymentFinished();
                    }
                    else if (cancelled)
                    {
                        NavigationManager.getInstance().goBackOnce();
                    }
                    else if (endpointReached)
                    {
                        NavigationManager.getInstance().goBackOnce();
                    }
                    else
                    {
                        if (paymentResponse.getProduct() != null)
                        {
                            "paypal".equals(paymentResponse.getProduct().getProvider());
                        }
                        handled = false;
                    }

                    // A handled exit schedules a server recheck of the process after 2000 ms and
                    // consumes the event.
                    if (handled)
                    {
                        long delay = 2000;
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(() ->
                        {
                            DataService.getInstance().checkPaymentProcess(paymentResponse, true, null, true);
                        }, delay);

                        return true;
                    }
                }
            }
        }
        // A marker found by the page scan forces the success exit, even on later calls after the
        // static flag has been cleared.
        if (successFound)
        {
            NavigationManager.getInstance().goBackAfterPaymentFinished();
            return true;
        }
        // Falls back to the base card's own dismiss rule.
        return super.isDismissible();
    }
}

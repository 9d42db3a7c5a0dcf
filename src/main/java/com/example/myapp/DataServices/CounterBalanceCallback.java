/*
 * Receives the outcome of a counter and credit balance request on behalf of DataService. onStart
 * announces the request, and onServiceResult casts the response and hands it to
 * handleCounterBalance. That handler copies sales and credits into the service's shared fields,
 * marks the balance as loaded, refreshes the toolbar and announces completion. onError may
 * schedule a fresh request. Every path first lets RequestCallback do its own handling and then
 * clears the running-request entry for requestIdentifier.
 */
package com.example.myapp.DataServices;

import com.example.myapp.MainActivity;
import app.util.Logger;

import com.example.myapp.DataServices.DataAdapter.Responses.CounterCreditBalanceResponse;
import com.example.myapp.networking.RequestCallback;

import java.util.concurrent.TimeUnit;

import org.springframework.web.client.HttpClientErrorException;

class CounterBalanceCallback extends RequestCallback
{
    final DataService dataService;
    final DataServiceGlobals.RequestIdentifier requestIdentifier;
    final boolean forceRefresh;
    /**
     * When true, a failure that qualifies in onError schedules the balance request again.
     */
    final boolean retry;

    CounterBalanceCallback(DataService dataService, DataServiceGlobals.RequestIdentifier requestIdentifier, boolean forceRefresh, boolean retry) {
        super();
        this.dataService = dataService;
        this.requestIdentifier = requestIdentifier;
        this.forceRefresh = forceRefresh;
        this.retry = retry;
    }

    /**
     * A null result clears the running entry but changes no field and sends no finished
     * notification.
     */
    protected void handleCounterBalance(CounterCreditBalanceResponse result) {
        super.onServiceResult((Object)result);
        this.dataService.clearRunningRequest(this.requestIdentifier, null);
        Logger.log("DataServices", "ApiDebug:    requestCounterBalance() - onServiceResult");

        if (result != null) {
            int oldSales = this.dataService.firstSaleStep;
            int newSales = result.getSales();
            int oldCredits = this.dataService.coinBalance;
            int newCredits = result.getCredits();
            boolean isLoggedIn = MainActivity.getInstance().isLoggedIn();
            // The check reads firstSaleStep and counterBalanceLoaded before they are overwritten
            // below, so the very first load never triggers the refresh, even when it already
            // reports sales. Example: loaded, stored 0, response 1, logged in gives a refresh;
            // stored 2 and response 3 gives none.
            if (this.dataService.counterBalanceLoaded && this.dataService.firstSaleStep == 0 && result.getSales() > 0 && isLoggedIn) {
                // first purchase since the balance was last loaded: the cards need to be refreshed
                AppConfigService.getInstance().getCardSettings().setNeedsToRefreshCards(true);
            }
            // Written only after the comparison above, which needs the previous value.
            this.dataService.firstSaleStep = result.getSales();
            this.dataService.coinBalance = result.getCredits();
            this.dataService.counterBalanceLoaded = true;
            // the toolbar's credit counter shows the balance
            MainActivity.getInstance().titleToolbar.updateHeartsCount(true);
            this.dataService.notifyRequestFinished(this.requestIdentifier, "API_API_COUNTER_CREDIT_BALANCE_REQUEST_FINISHED", result, null);
        }
    }

    @Override
    protected void onError(Exception exception) {
        super.onError(exception);
        this.dataService.clearRunningRequest(this.requestIdentifier, null);

        Logger.log("DataServices", "ApiDebug:    requestCounterBalance() - onError - exception = " + exception.getMessage());

        // A retry happens only when enabled and the exception is not an HttpClientErrorException,
        // or is one whose status falls in the server-error series. The new request runs 21 seconds
        // later on the service's scheduler.
        if (this.retry && (!(exception instanceof HttpClientErrorException) || ((HttpClientErrorException) exception).getStatusCode().series() == org.springframework.http.HttpStatus.Series.SERVER_ERROR)) {
            this.dataService.scheduler.schedule(() -> {
                this.dataService.requestCounterBalance(retry, forceRefresh);
            }, 21, TimeUnit.SECONDS);
        }

        // Listeners are told of the failure even when a retry has just been scheduled.
        this.dataService.notifyRequestFailed(this.requestIdentifier, exception);
    }

    @Override
    protected void onServiceResult(Object result) {
        // The cast throws ClassCastException for any other response type; a null result passes
        // through to the null check in the handler.
        this.handleCounterBalance((CounterCreditBalanceResponse)result);
    }

    @Override
    protected void onStart() {
        super.onStart();

        Logger.log("DataServices", "ApiDebug:    requestCounterBalance() - onStart");

        this.dataService.notifyRequestStarted(this.requestIdentifier);
    }
}

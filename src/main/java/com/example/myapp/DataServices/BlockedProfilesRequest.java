/*
 * Handles the callbacks of one page request for the blocked-profiles list. It reports start and
 * completion to DataService and stores the returned profiles in DataCachingManager under the
 * BLOCKED list type. It then broadcasts the finished notification along with the page index. The
 * first page (index 0) clears the cached blocked list before caching and marks the list loaded
 * afterwards, so later pages add to it. On a retryable failure it can schedule the same page again
 * through DataService's scheduler, and it then hands the error to DataService.
 */
package com.example.myapp.DataServices;

import app.report.CounterState;

import com.example.myapp.DataServices.DataAdapter.Responses.UserProfileListResponse;
import com.example.myapp.constants.Identifiers;
import com.example.myapp.networking.RequestCallback;

import java.util.concurrent.TimeUnit;

import org.springframework.web.client.HttpClientErrorException;

class BlockedProfilesRequest extends RequestCallback {
    final CounterState counterState;
    final DataService dataService;
    /**
     * Zero-based page number; only page 0 clears the cache and sets the loaded flag in the result
     * handler.
     */
    final int pageIndex;
    final int pageSize;
    final DataServiceGlobals.RequestIdentifier requestIdentifier;
    final boolean retryOnFailure;

    BlockedProfilesRequest(DataService dataService, DataServiceGlobals.RequestIdentifier requestIdentifier, CounterState counterState, int pageIndex, boolean retryOnFailure, int pageSize) {
        this.dataService = dataService;
        this.requestIdentifier = requestIdentifier;
        this.counterState = counterState;
        this.pageIndex = pageIndex;
        this.retryOnFailure = retryOnFailure;
        this.pageSize = pageSize;
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.dataService.onRequestStarted(this.requestIdentifier);
    }

    protected void onBlockedListResult(final UserProfileListResponse userProfileListResponse) {
        super.onServiceResult(userProfileListResponse);
        // completeRequest runs before the null checks, so the request counts as finished even when
        // the response or its list is null; in that case nothing is cached and no notification is
        // sent.
        this.dataService.completeRequest(this.requestIdentifier, this.counterState);
        if (userProfileListResponse != null && userProfileListResponse.getList() != null) {
            if (this.pageIndex == 0) {
                DataCachingManager.getInstance().clearBlockedList(false);
            }
            DataCachingManager.getInstance().cacheProfilesByListType(userProfileListResponse.getList(), Identifiers.UserListTypeIdentifier.BLOCKED);
            if (this.pageIndex == 0) {
                DataCachingManager.getInstance().markListLoaded(Identifiers.UserListTypeIdentifier.BLOCKED);
            }
            this.dataService.notifyRequestFinished(this.requestIdentifier, "NOTIF_API_GET_BLOCKED_PROFILES_LIST_REQUEST_FINISHED", userProfileListResponse, this.pageIndex);
        }
    }

    @Override
    protected void onError(final Exception exc) {
        super.onError(exc);
        this.dataService.completeRequest(this.requestIdentifier, this.counterState);
        // A retry is scheduled only when retryOnFailure is set and the error is either not an
        // HttpClientErrorException or has a 5xx status. For example, an IOException retries and a
        // 404 does not. The retry reuses the same page size, page index and flag, so it can repeat
        // every 21 seconds.
        if (this.retryOnFailure && (!(exc instanceof HttpClientErrorException) || ((HttpClientErrorException) exc).getStatusCode().series() == org.springframework.http.HttpStatus.Series.SERVER_ERROR)) {
            this.dataService.scheduler.schedule(new Runnable() {
                public void run() {
                    BlockedProfilesRequest.this.dataService.retryBlockedList(BlockedProfilesRequest.this.pageSize, BlockedProfilesRequest.this.pageIndex, BlockedProfilesRequest.this.retryOnFailure);
                }
            }, 21, TimeUnit.SECONDS);
        }
        this.dataService.handleRequestError(this.requestIdentifier, exc);
    }

    @Override
    protected void onServiceResult(Object result) {
        onBlockedListResult((UserProfileListResponse) result);
    }
}

/*
 * Fetches the sticker-group list and, when asked, claims every free unowned group in the
 * background before returning the list. The purchases run on a single-thread scheduler held by
 * this request, spaced 500 ms apart, and each successful one is followed by a StickerManager
 * refresh. One more refresh is scheduled after all of them. executeRequest returns as soon as the
 * work is queued, so the returned list predates any of those purchases. Failed replies are
 * reported to CrashReporter, then mapped to a typed or generic exception.
 */
package com.example.myapp.DataServices.DataAdapter.Requests;

import app.util.AppUtils;
import app.util.Logger;

import app.text.StringUtils;

import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataAdapter.Responses.BuyStickerGroupResponse;
import com.example.myapp.DataServices.DataAdapter.Responses.ConversationGetStickerResponse;
import com.example.myapp.StickerManager;
import com.example.myapp.networking.AsyncRequest;
import com.example.myapp.networking.RequestCallback;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.dorredex.lib.ApiClient;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

public class GetStickerAsyncRequest extends AsyncRequest<ConversationGetStickerResponse> {
    private static final String TAG = "GetStickerAsyncRequest";
    /**
     * When false, executeRequest only fetches and returns the list and schedules nothing.
     */
    private boolean autoBuyFreeGroups = false;
    /**
     * Created on the first run that has groups to process and reused by later runs of the same
     * instance.
     */
    private ScheduledExecutorService scheduler;

    public GetStickerAsyncRequest(RequestCallback delegate, boolean autoBuyFreeGroups) {
        super(delegate);
        this.autoBuyFreeGroups = autoBuyFreeGroups;
    }

    @Override
    protected ConversationGetStickerResponse executeRequest() throws Exception {
        try {
            ApiClient.Response<ConversationGetStickerResponse> output = AppConfigService.getInstance().getSticker(ConversationGetStickerResponse.class);
            if (output.statusCode == 200 && output.body != null) {

                ConversationGetStickerResponse item = output.body;
                Logger.debug(TAG, "Finished executeRequest with result => " + item.toString());

                // An empty list schedules neither purchases nor the final refresh.
                if (autoBuyFreeGroups && item.size()>0){

                    if (scheduler == null){
                        scheduler =  Executors.newSingleThreadScheduledExecutor();
                    }

                    for (int i = 0 ; i < item.size(); i++) {
                        // A group qualifies only when the entry is present, not owned and priced
                        // at 0 credits. Null entries and paid or owned groups are skipped but
                        // still advance the index used for spacing.
                        if (item.get(i) != null && item.get(i).isIs_owned() == false && item.get(i).getCredits() == 0){
                            final String stickerGroupName = item.get(i).getName();
                            final int wait_time = 500;
                            if (StringUtils.isValid(stickerGroupName)) {
                                // The delay is 500 ms times the list index, so the first entry
                                // fires at once and the fourth at 1500 ms, with gaps where entries
                                // were skipped. Network availability is checked when each task
                                // runs, not when it is scheduled. A non-200 purchase gets no retry
                                // and no refresh.
                                scheduler.schedule(() -> {
                                    if (AppUtils.isNetworkAvailable()) {
                                        Logger.debug(TAG, "isNetworkAvailable true. stickerGroupName to auto buy: " + stickerGroupName);
                                        // This call blocks the scheduler thread. Since the
                                        // executor has one thread, purchases run one after another
                                        // even when one takes longer than the 500 ms spacing.
                                        ApiClient.Response<BuyStickerGroupResponse> buyStickerGroupResponse = AppConfigService.getInstance().buyStickerGroup(stickerGroupName, BuyStickerGroupResponse.class);
                                        if (buyStickerGroupResponse.statusCode == 200 && buyStickerGroupResponse.body != null) {
                                            Logger.debug(TAG, "Finished buyStickerGroupResponse executeRequest with result => " + buyStickerGroupResponse.toString());

                                            StickerManager.getInstance().refresh();
                                        }
                                    }
                                }, wait_time * i, TimeUnit.MILLISECONDS);
                            }
                        }
                    }

                    // final refresh
                    scheduler.schedule(() -> {
                            // Scheduled at list size times 500 ms plus 2000 ms. For example, 4
                            // groups give 4000 ms, 2 s after the slot that follows the last
                            // possible purchase. It is queued whenever the list is non-empty, even
                            // if no group qualified.
                            StickerManager.getInstance().refresh();
                        }, (item.size()*500L)+2000L, TimeUnit.MILLISECONDS);
                }

                // Returned right away, holding the state before any background purchase.
                return item;
            } else {
                // Every failed reply is reported first. 400 carries the body text, 401 and 500 get
                // fixed messages, and other codes fall to the generic Exception.
                CrashReporter.reportRequestError(output);
                if (output.statusCode == HttpStatus.BAD_REQUEST.value()) {
                    throw new HttpClientErrorException(HttpStatus.BAD_REQUEST, String.valueOf(output.body));
                }else if (output.statusCode == HttpStatus.UNAUTHORIZED.value()) {
                    throw new HttpClientErrorException(HttpStatus.UNAUTHORIZED, "profile (api-key) does not exist or is deactivated");
                }else if (output.statusCode == HttpStatus.INTERNAL_SERVER_ERROR.value()) {
                    throw new HttpClientErrorException(HttpStatus.INTERNAL_SERVER_ERROR, "");
                }

                throw new Exception("GetStickerAsyncRequest response is " + output.statusCode);
            }

        } catch (Exception ex) {
            Logger.error(TAG, ex.getMessage(), ex);
            throw ex;
        }
    }
}

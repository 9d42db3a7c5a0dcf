/*
 * Backs a RecyclerView of one conversation's messages, read from DataCachingManager by
 * conversation id, with an optional writing-animation row at position 0. A refresh puts a clone of
 * the cached response in newResponse and hands it to ListUpdateRunnable. That runnable diffs it
 * against currentResponse off the main thread through MessagesDiffCallback, then commits it on the
 * main thread. Methods given a null response read the on-screen flags
 * currentlyShowingWritingIndicator and showingWritingIndicator; given a response, they read the
 * pending flags willShortlyShowWritingIndicator and writingIndicatorHidden. updateRunning and
 * updatePending keep one diff at a time and fold updates arriving meanwhile into one more pass.
 */
package R;

import app.ui.list.CardViewHolder;
import app.util.AppUtils;
import app.util.Logger;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieDrawable;
import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataAdapter.Responses.ConversationMessagesResponse;
import com.example.myapp.DataServices.DataCachingManager;
import com.example.myapp.DataServices.DataModel.Chat.MessageStructure;
import com.example.myapp.DataServices.DataModel.UserProfile;
import com.example.myapp.DrawableIds;
import com.example.myapp.LayoutIds2;
import com.example.myapp.MainActivity;
import com.example.myapp.StringIds;
import com.example.myapp.UserInterface.ChatsAndMatches.Conversations.Messages.ChatMessageViewHolder;
import com.example.myapp.UserInterface.ChatsAndMatches.Conversations.Messages.ChatviewCallback;
import com.example.myapp.UserInterface.ChatsAndMatches.Conversations.Messages.WritingAnimationViewHolder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class ChatMessagesAdapter extends RecyclerView.Adapter {

    // ---------------------------------------------------------------------------------------------------------------
    //  CONSTANTS
    // ---------------------------------------------------------------------------------------------------------------

    private static final String writingAnimDebugPrefix = "writingAnimDebug:";
    private static final String newMsgLoopDebugPrefix = "newMessageAdapterLoopDebug:";
    private static final String writingAnimLoopDebugPrefix = "writingAnimationLoopDebug:";
    private static final String hideMsgDebugPrefix = "hidingNewestMessageDebug:";

    /**
     * View types returned by getItemViewTypeFor; only position 0 can ever be WRITING_TYPE.
     */
    private static final int MESSAGE_TYPE = 0;
    private static final int WRITING_TYPE = 1;

    // -----------------------------------------------------------------------------------------------
    // SYSTEM
    // -----------------------------------------------------------------------------------------------

    private final Context context;
    /**
     * Receives setLoading(false) and onRefresh() from ListUpdateRunnable when the writing row goes
     * or arrives, and is passed to every bound message row.
     */
    final ChatviewCallback listener;
    private final String conversationId, profileId;
    /**
     * Set by the constructor and by updateUserProfileImageUrl; each refresh and each commit copies
     * it into avatarUrl when non-null, so it overrides the avatar resolved from data.
     */
    String profileImageUrl;
    /**
     * Avatar handed to message rows; resolveAvatarUrl fills it lazily only while it is null.
     */
    String avatarUrl;
    /**
     * Wall-clock time of construction, passed to every message row through showMessage.
     */
    private final long startTimeMillis;

    // -----------------------------------------------------------------------------------------------
    // - STATE
    // -----------------------------------------------------------------------------------------------

    ConversationMessagesResponse currentResponse = null;
    /**
     * currentResponse is what the list shows and what every null-response method reads;
     * newResponse is the snapshot being diffed in and becomes currentResponse on commit.
     * newResponse keeps its last value when the cache has no response.
     */
    ConversationMessagesResponse newResponse = null;

    /**
     * Compares the list built from currentResponse and the on-screen flags with the one built from
     * newResponse and the pending flags.
     */
    final DiffUtil.Callback diffCallback = new MessagesDiffCallback(this);
    /**
     * True from the moment updateListAndNotify starts a pass until ListUpdateRunnable has
     * dispatched it on the main thread, or failed.
     */
    final AtomicBoolean updateRunning = new AtomicBoolean(false); // guard flag
    /**
     * Set when a refresh arrives during a running pass; the commit clears it and runs refreshList
     * once, however many refreshes came in.
     */
    final AtomicBoolean updatePending = new AtomicBoolean(false);     // pending flag
    /**
     * The no-argument Handler binds to the looper of the thread that builds the adapter; used for
     * the 50 ms retry.
     */
    private final Handler delayHandler = new Handler();

    /**
     * Synced time at which the writing row was last started; updateWritingIndicatorStates measures
     * its 6250 ms window from it.
     */
    private long writingStartMillis;
    private final Handler writingHandler = new Handler();

    /**
     * Run once after the next commit, then cleared; a later non-null runnable replaces one not yet
     * run.
     */
    Runnable postUpdateRunnable;

    /**
     * Set when computeItemCount has posted a full refresh for a shrunken list, so the next shrink
     * report does not post another.
     */
    private boolean skipNextNotify = false;
    /**
     * When false, refreshes skip the diff: calls from binding retry after 50 ms and other calls
     * swap in the cached response and redraw everything at once.
     */
    private boolean updatesEnabled = true;

    /**
     * On-screen state: a writing row sits at position 0.
     */
    boolean currentlyShowingWritingIndicator = false;
    /**
     * Pending state for newResponse, written by updateWritingIndicatorStates and copied into the
     * on-screen flags at commit.
     */
    boolean willShortlyShowWritingIndicator = false;
    /**
     * On-screen copy of writingIndicatorHidden; while true, position 0 is counted as a message, so
     * the writing row takes the place of the newest message instead of being an extra row.
     */
    boolean showingWritingIndicator = false;
    /**
     * Pending flag: the writing row covers the newest message of newResponse.
     */
    boolean writingIndicatorHidden = false;
    /**
     * Last count from computeItemCount for either response, so the old and new list sizes share
     * it.
     */
    private int messageCount = 0;

    // ---------------------------------------------------------------------------------------------------------------
    // RUNNABLES
    // ---------------------------------------------------------------------------------------------------------------

    private final Runnable updateRunnable = new ListUpdateRunnable(this);

    /**
     * Ends the writing row once 7500 ms have passed since the last writing event stored for this
     * conversation, otherwise checks again for the remaining time. Example: an event 3000 ms ago
     * gives a re-check in 4500 ms; at 8000 ms ago it calls refreshList(false), and
     * updateWritingIndicatorStates then reads the cache flag afresh.
     */
    private final Runnable writingCheckRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.log("DiffUtilsMessagesListAdapter", writingAnimDebugPrefix + "      - checkIfWritingAnimationShouldHaveFinishedRbl()");
            long millisSinceWritingUpdate = AppConfigService.getInstance().getSyncedTimeMillis(true) - DataCachingManager.getInstance().getLastSeenDate(conversationId).getTime();
            if (millisSinceWritingUpdate > 7500L) {
                refreshList(false);
            } else {
                writingHandler.postDelayed(this, 7500L - millisSinceWritingUpdate);
            }
        }
    };

    // ---------------------------------------------------------------------------------------
    // DIFF UTIL CALLBACK
    // ---------------------------------------------------------------------------------------

    private static class MessagesDiffCallback extends DiffUtil.Callback {

        private final ChatMessagesAdapter adapter;

        public MessagesDiffCallback(ChatMessagesAdapter adapter) {
            this.adapter = adapter;
        }

        /**
         * The old size comes from the on-screen state through getItemCount.
         */
        @Override
        public int getOldListSize() {
            return adapter.getItemCount();
        }

        @Override
        public int getNewListSize() {
            // Use newResponse to calculate new list size
            return adapter.computeItemCount(adapter.newResponse);
        }

        /**
         * Every path returns false, so DiffUtil reports each matched pair as changed and rebinds
         * it; for message rows the call also lets resolveAvatarUrl fill avatarUrl if it is still
         * null.
         */
        @Override
        public boolean areContentsTheSame(int oldPos, int newPos) {
            int oldType = adapter.getItemViewType(oldPos);
            int newType = adapter.getItemViewTypeFor(adapter.newResponse, newPos);
            if (oldType != newType) return false;
            if (newType == 0) {
                adapter.resolveAvatarUrl();
                if(adapter.avatarUrl != null && !adapter.avatarUrl.equals(adapter.profileImageUrl)) {
                    return false;
                }
            }
            return false;
        }

        @Override
        public boolean areItemsTheSame(int oldPos, int newPos) {
            // Only rows of the same type can match; two writing rows always match.
            if(adapter.getItemViewType(oldPos) == adapter.getItemViewTypeFor(adapter.newResponse, newPos)){ // view types are same...
                Integer newType = adapter.getItemViewTypeFor(adapter.newResponse, newPos);
                if(newType == MESSAGE_TYPE) {
                    int _oldPos = oldPos;
                    int _newPos = newPos;
                    // Turns list positions into message indexes: the old list shifts by one when
                    // the writing row is extra on screen, the new one when it is extra in the
                    // pending state. Example: old has an extra writing row and new has none, so
                    // oldPos 1 and newPos 0 both map to message 0.
                    if(adapter.currentlyShowingWritingIndicator && !adapter.showingWritingIndicator) _oldPos--;
                    if(adapter.willShortlyShowWritingIndicator && !adapter.writingIndicatorHidden) _newPos--;

                    // Indexes out of range or missing lists count as different items.
                    if(adapter.currentResponse != null && adapter.currentResponse.getMessagesList() != null && _oldPos < adapter.currentResponse.getMessagesList().size() && adapter.newResponse != null && adapter.newResponse.getMessagesList() != null && _newPos < adapter.newResponse.getMessagesList().size()) {
                        MessageStructure oldMessage = adapter.currentResponse.getMessagesList().get(_oldPos);
                        MessageStructure newMessage = adapter.newResponse.getMessagesList().get(_newPos);
                        // Messages match by id alone; content is left to areContentsTheSame.
                        return oldMessage.getMessageId() == newMessage.getMessageId();
                    }
                } else {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * The avatarUrl argument seeds profileImageUrl, which the first refresh copies into the
     * avatarUrl field.
     */
    public ChatMessagesAdapter(Context context, String conversationId, String profileId, String avatarUrl, ChatviewCallback listener) {
        this.context = context;
        this.conversationId = conversationId;
        this.profileId = profileId;
        this.listener = listener;
        if (avatarUrl != null) {
            this.profileImageUrl = avatarUrl;
        }
        startTimeMillis = System.currentTimeMillis();
        Logger.log("DiffUtilsMessagesListAdapter", hideMsgDebugPrefix + "      - constructor() | setting isHidingNewestMessageForFinishingWritingAnimation = false" + avatarUrl);
        // Starts loading the three Lottie animations from raw resources before any writing row is
        // bound.
        com.airbnb.lottie.LottieCompositionFactory.fromRawRes(MainActivity.getInstance(), StringIds.firstAnimation);
        com.airbnb.lottie.LottieCompositionFactory.fromRawRes(MainActivity.getInstance(), StringIds.secondAnimation);
        com.airbnb.lottie.LottieCompositionFactory.fromRawRes(MainActivity.getInstance(), StringIds.thirdAnimation);
        // RecyclerView.Adapter throws if setHasStableIds is called while observers are registered,
        // hence the check.
        if (!hasObservers()) {
            setHasStableIds(false);
        }
    }

    /**
     * Works out the pending writing-row flags for newResponse from the on-screen flags, the
     * cache's show flag and the timing of the newest message; called at the start of each diff
     * pass and of the direct redraw.
     */
    final void updateWritingIndicatorStates() {
        boolean shouldShowWritingIndicator = DataCachingManager.getInstance().getShouldShowProfileWritingAnimation(conversationId);
        Logger.log("DiffUtilsMessagesListAdapter", writingAnimDebugPrefix + "      - updateWritingIndicatorStates() | _currentlyShowingWritingIndicator = " + currentlyShowingWritingIndicator + " | shouldShowProfileWritingAnimation = " + shouldShowWritingIndicator);
        boolean shouldHideNewestMessage = false;

        if (!currentlyShowingWritingIndicator && shouldShowWritingIndicator) {
            Logger.log("DiffUtilsMessagesListAdapter", writingAnimDebugPrefix + "      - updateWritingIndicatorStates() | !_currentlyShowingWritingIndicator -> start new animation with timestamp");
            // Starting the row: record its start time and schedule the expiry check for 7500 ms
            // after the last writing event. Example: an event 2000 ms ago gives a check in 5500
            // ms; a negative wait is clamped by Handler so the check runs at once.
            writingStartMillis = AppConfigService.getInstance().getSyncedTimeMillis(true);
            long waitTimeForWritingCheck = 7500L - (AppConfigService.getInstance().getSyncedTimeMillis(true) - DataCachingManager.getInstance().getLastSeenDate(conversationId).getTime());
            writingHandler.postDelayed(writingCheckRunnable, waitTimeForWritingCheck);
        } else if (currentlyShowingWritingIndicator) {
            Logger.log("DiffUtilsMessagesListAdapter", writingAnimDebugPrefix + "      - updateWritingIndicatorStates() | _currentlyShowingWritingIndicator == true -> check if should hide newest message");
            if (newResponse != null) {
                Logger.log("DiffUtilsMessagesListAdapter", writingAnimDebugPrefix + "      - updateWritingIndicatorStates() | checking if should hide newest message | _newTempConversationMessagesResponse != null");
                ArrayList<MessageStructure> messagesList = newResponse.getMessagesList();
                if (messagesList != null && !messagesList.isEmpty()) {
                    Logger.log("DiffUtilsMessagesListAdapter", writingAnimDebugPrefix + "      - updateWritingIndicatorStates() | checking if should hide newest message | _newTempConversationMessagesResponse != null | messagesList != null && !messagesList.isEmpty()");
                    // Index 0 holds the newest message.
                    MessageStructure newestMessage = messagesList.get(0);
                    // Only messages whose isMaster() is false are checked here.
                    if (newestMessage != null && !newestMessage.isMaster()) {
                        Date _newestMessageDate = DataCachingManager.getInstance().getIdDate(newestMessage.getConversationId());
                        Date _lastReceivedProfileWritingSocketEventDate = DataCachingManager.getInstance().getLastSeenDate(conversationId);
                        if (_newestMessageDate != null && _lastReceivedProfileWritingSocketEventDate != null) {
                            // Within 6250 ms of the row's start the row stays and covers the
                            // newest message; later, the row is dropped. Example: started 4000 ms
                            // ago gives hiding; 7000 ms ago sets shouldShowWritingIndicator to
                            // false.
                            if (_newestMessageDate.after(_lastReceivedProfileWritingSocketEventDate)) {
                                Logger.log("DiffUtilsMessagesListAdapter", writingAnimDebugPrefix + "      - updateWritingIndicatorStates() | checking if should hide newest message | _newTempConversationMessagesResponse != null | messagesList != null && !messagesList.isEmpty() | newestMessage.getDateCreatedAt().after(lastReceivedProfileWritingSocketEventDate) | newestMessage != null && !newestMessage.isMaster()");
                                long millisSinceStartWritingAnimation = AppConfigService.getInstance().getSyncedTimeMillis(true) - writingStartMillis;
                                if (millisSinceStartWritingAnimation < 6250L) {
                                    Logger.log("DiffUtilsMessagesListAdapter", writingAnimDebugPrefix + "      - updateWritingIndicatorStates() | checking if should hide newest message | _newTempConversationMessagesResponse != null | messagesList != null && !messagesList.isEmpty() | newestMessage != null && !newestMessage.isMaster() | millisSinceStartWritingAnimation < ChatviewRedesignedWritingAnimationViewHolder.completeMillisUntilEndOutro");
                                    shouldHideNewestMessage = true;
                                } else {
                                    shouldShowWritingIndicator = false;
                                }
                            }
                        }
                    }
                }
            }
        }
        // The pending show flag changes only when it differs from the screen and not while hiding,
        // so a hiding pass keeps the previous pending value.
        if(currentlyShowingWritingIndicator != shouldShowWritingIndicator && !shouldHideNewestMessage) willShortlyShowWritingIndicator = shouldShowWritingIndicator;
        // Hiding applies only while the row is pending to show.
        writingIndicatorHidden = willShortlyShowWritingIndicator && shouldHideNewestMessage;
    }

    // ---------------------------------------------------------------------------------------
    // PUBLIC METHODS
    // ---------------------------------------------------------------------------------------
    private String resolveAvatarUrl() {
        // Filled once: later calls keep the first URL found, taken from the current response's
        // slave profile image, else from the cached profile for this conversation.
        if (avatarUrl == null) {
            if(currentResponse != null && currentResponse.getSlaveProfile() != null && currentResponse.getSlaveProfile().getImage() != null) {
                avatarUrl = currentResponse.getSlaveProfile().getImage().getUrl();
            } else {
                UserProfile user = DataCachingManager.getInstance().getFullDetailsOrCurrentProfile(conversationId);
                if (user != null && user.getAvatarImageUrl() != null) {
                    avatarUrl = user.getAvatarImageUrl();
                }
            }
        }
        return avatarUrl;
    }

    public int getExtraItemCount() { return getExtraCount(null); }

    /**
     * A null response means the on-screen state, anything else the pending state; the writing row
     * adds one item only when it is not covering the newest message.
     */
    public int getExtraCount(ConversationMessagesResponse fromResponse) {
        if(fromResponse == null) {
            return (currentlyShowingWritingIndicator && !showingWritingIndicator) ? 1 : 0;
        } else {
            return (willShortlyShowWritingIndicator && !writingIndicatorHidden) ? 1 : 0;
        }
    }

    public boolean isWritingIndicatorShown() {
        return showingWritingIndicator;
    }

    /**
     * Also records the count in messageCount. If the list has shrunk below the last count less the
     * writing row, it posts one full notifyDataSetChanged and returns the old count once. Example:
     * messageCount 10, extra 0, list size 8: posts a refresh and returns 10; the next call sets
     * messageCount to 8 and returns 8; a call after that, still at 8, clears skipNextNotify.
     */
    public int computeItemCount(ConversationMessagesResponse fromResponse) {
        int additionalCount = getExtraCount(fromResponse);
        // With neither response set, the last count, zero at start, is kept.
        if (fromResponse != null || currentResponse != null) {
            ArrayList<MessageStructure> list = ((fromResponse == null) ? currentResponse.getMessagesList() : fromResponse.getMessagesList());
            if (list.size() < messageCount - additionalCount && !skipNextNotify) {
                skipNextNotify = true;
                new Handler(Looper.getMainLooper()).post(this::notifyDataSetChanged);
                return messageCount;
            } else if (list.size() == messageCount - additionalCount) {
                skipNextNotify = false;
            }
            messageCount = list.size() + additionalCount;
        }
        return messageCount;
    }

    /**
     * Message rows only: total items minus the extra writing row, never below zero.
     */
    public int getMessageCount() {
        return Math.max(getItemCount() - getExtraItemCount(), 0);
    }

    /**
     * Maps a position to the id of the message at the shifted index, using the same shift as
     * getExtraCount for the chosen state.
     */
    public long getItemIdFor(ConversationMessagesResponse fromResponse, int position) {
        if (fromResponse == null) {
            int ii = (currentlyShowingWritingIndicator && !showingWritingIndicator) ? position - 1 : position;
            if (currentResponse != null && ii >= 0) {
                ArrayList<MessageStructure> list = currentResponse.getMessagesList();
                if(list != null && list.size() > ii && list.get(ii) != null) {
                    return list.get(ii).getMessageId();
                }
            }
        } else {
            int ii = (willShortlyShowWritingIndicator && !writingIndicatorHidden) ? position - 1 : position;
            if (ii >= 0) {
                ArrayList<MessageStructure> list = fromResponse.getMessagesList();
                if(list != null && list.size() > ii && list.get(ii) != null) {
                    return list.get(ii).getMessageId();
                }
            }
        }
        // Positions with no message, such as the writing row, get a negative id that differs on
        // every call.
        return -System.nanoTime();
    }

    /**
     * Position 0 is the writing row whenever the chosen state has it, even when it covers the
     * newest message and is not counted as extra.
     */
    int getItemViewTypeFor(ConversationMessagesResponse fromResponse, int position) {
        if(position == 0) {
            if ((fromResponse == null && currentlyShowingWritingIndicator) || (fromResponse != null && willShortlyShowWritingIndicator))
                return WRITING_TYPE;
        }
        return MESSAGE_TYPE;
    }

    public void refreshList(boolean calledFromOnBindViewHolder) {
        updateListAndNotify(calledFromOnBindViewHolder, null);
    }

    /**
     * Starts an asynchronous diff pass, or marks one as pending if a pass is running; a non-null
     * postUpdateRunnable is run after the commit.
     */
    public void updateListAndNotify(boolean calledFromOnBindViewHolder, Runnable postUpdateRunnable) {
        Logger.log("DiffUtilsMessagesListAdapter", writingAnimDebugPrefix + "      - updateListAndNotify() | calledFromOnBindViewHolder = " + calledFromOnBindViewHolder);
        // Applies an avatar from updateUserProfileImageUrl before the diff reads avatars.
        if(profileImageUrl != null) avatarUrl = profileImageUrl;
        if(updatesEnabled) {
            if(postUpdateRunnable != null) this.postUpdateRunnable = postUpdateRunnable;
            // getAndSet claims the running flag atomically, so only one caller starts a pass.
            if(!updateRunning.getAndSet(true)) {
                // Cleared here because this pass already reads the latest cache state.
                updatePending.set(false);
                Logger.log("DiffUtilsMessagesListAdapter", writingAnimDebugPrefix + "      - updateListAndNotify() | was not yet running");
                try {
                    // A clone is diffed rather than the cached object; if clone() throws, the
                    // cached object itself is used and the error reported.
                    if(DataCachingManager.getInstance().getConversationMessagesResponseBySlug(conversationId) != null) {
                        newResponse = (ConversationMessagesResponse) DataCachingManager.getInstance().getConversationMessagesResponseBySlug(conversationId).clone();
                    }
                } catch (Throwable ex) {
                    Logger.log("DiffUtilsMessagesListAdapter", writingAnimDebugPrefix + "      - updateListAndNotify() - CloneNotSupportedException");
                    if(DataCachingManager.getInstance().getConversationMessagesResponseBySlug(conversationId) != null) {
                        newResponse = DataCachingManager.getInstance().getConversationMessagesResponseBySlug(conversationId);
                    }
                    CrashReporter.report(ex);
                }
                // The diff runs on the primary executor; ListUpdateRunnable posts the commit back
                // to the main thread.
                AppUtils.getPrimaryExecutor().schedule(updateRunnable, 0, TimeUnit.MILLISECONDS);
            } else {
                updatePending.set(true); // set pending flag so we can run another update after crrent finishes
            }
        } else {
            // RecyclerView forbids notifying while it binds or lays out, so a refresh from binding
            // is retried after 50 ms.
            if(calledFromOnBindViewHolder) {
                Logger.log("DiffUtilsMessagesListAdapter", newMsgLoopDebugPrefix + "      - updateListAndNotify() | recursive call");
                delayHandler.postDelayed(() -> refreshList(false), 50);
            } else {
                // Direct path: commit the cached response and the pending flags with no diff, then
                // redraw everything.
                currentResponse = DataCachingManager.getInstance().getConversationMessagesResponseBySlug(conversationId);
                updateWritingIndicatorStates();
                currentlyShowingWritingIndicator = willShortlyShowWritingIndicator;
                showingWritingIndicator = writingIndicatorHidden;
                notifyDataSetChanged();
            }
        }
    }

    /**
     * A non-null URL that differs from the current avatar is stored and triggers a refresh, which
     * copies it into avatarUrl; equal or null URLs do nothing.
     */
    public void updateUserProfileImageUrl(String newProfileImageUrl) {
        if(newProfileImageUrl != null) {
            if(!newProfileImageUrl.equals(avatarUrl)) {
                profileImageUrl = newProfileImageUrl;
                Logger.log("DiffUtilsMessagesListAdapter", newMsgLoopDebugPrefix + "      - updateUserProfileImageUrl() | calling updateListAndNotify(false)" + newProfileImageUrl);
                refreshList(false);
            }
        }
    }

    /**
     * Old-list count for DiffUtil and RecyclerView, taken from the on-screen state.
     */
    @Override
    public int getItemCount() {
        return computeItemCount(null);
    }

    @Override
    public long getItemId(int position) {
        return getItemIdFor(null, position);
    }

    @Override
    public int getItemViewType(int position) {
        return getItemViewTypeFor(null, position);
    }

    /**
     * Exceptions from binding are reported instead of thrown; the base call forwards to the
     * two-argument onBindViewHolder.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        try {
            super.onBindViewHolder(holder, position, payloads);
        } catch (Throwable th) {
            CrashReporter.report(th);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Message index for this position: one less when the writing row is extra.
        int ii = (currentlyShowingWritingIndicator && !showingWritingIndicator) ? position - 1 : position;
        if (getItemViewType(position) == WRITING_TYPE) {
            WritingAnimationViewHolder writingAnimationViewHolder = (WritingAnimationViewHolder) holder;
            Logger.log("DiffUtilsMessagesListAdapter", writingAnimLoopDebugPrefix + "      - DiffUtilsMessagesListAdapter - onBindViewHolder");
            writingAnimationViewHolder.checkLottieAnimationState();
        } else {
            // Without a response the holder is left as it was.
            if (currentResponse != null) {
                ChatMessageViewHolder vh = (ChatMessageViewHolder) holder;
                ArrayList<MessageStructure> messages = currentResponse.getMessagesList();
                // Background shape follows the message's place in the list: single, first, last or
                // middle; indexes past the list clear it.
                if (messages != null && messages.size() > ii) {
                    // Find out if this is a single message block
                    if (messages.size() == 1) {
                        vh.dateHeaderSpacer.setBackgroundResource(DrawableIds.chat_background_item_single);
                    } else if (ii == 0) {
                        vh.dateHeaderSpacer.setBackgroundResource(DrawableIds.chat_background_item_first);
                    } else if (ii == messages.size() - 1) {
                        vh.dateHeaderSpacer.setBackgroundResource(DrawableIds.chat_background_item_last);
                    } else {
                        vh.dateHeaderSpacer.setBackgroundResource(DrawableIds.chat_background_item_middle);
                    }
                    MessageStructure message = messages.get(ii);
                    // While the writing row covers message 0, message 1 gets no previous message,
                    // since index 0 is hidden. Example: ii 1 with the row covering gives null; ii
                    // 2 gives message 1.
                    MessageStructure previousMessage =
                            ((ii > 0 && !showingWritingIndicator) || ii > 1) ? messages.get(ii - 1) : null;
                    // The last message gets no next message.
                    MessageStructure nextMessage = ii <= messages.size() - 2 && messages.size() > ii + 1 ? messages.get(ii + 1) : null;
                    // Errors are logged per row, so one failing message does not stop binding of
                    // the others.
                    try {
                        vh.restartLottieAnimations();
                        resolveAvatarUrl();
                        vh.showMessage(startTimeMillis, nextMessage, message, previousMessage,
                                avatarUrl, conversationId, profileId, listener);
                    } catch (Exception ex) {
                        CrashReporter.logException(ex, "ChatviewRedesignedMessagesListAdapter:  onBindViewHolder");
                    }
                } else {
                    vh.dateHeaderSpacer.setBackground(null);
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Writing rows get a callback that refreshes with calledFromOnBindViewHolder true, taking
        // the 50 ms retry when updates are off.
        if (viewType != WRITING_TYPE) { // MESSAGE_TYPE
            return new ChatMessageViewHolder(LayoutInflater.from(context)
                    .inflate(LayoutIds2.message_layout, parent, false));
        } else { // WRITING_TYPE
            View v = LayoutInflater.from(context).inflate(LayoutIds2.writing_layout, parent, false);
            return new WritingAnimationViewHolder(v, conversationId, () -> {
                Logger.log("DiffUtilsMessagesListAdapter", newMsgLoopDebugPrefix + "      - onCreateViewHolder() | calling updateListAndNotify(true) - _currentlyShowingWritingIndicator = " + currentlyShowingWritingIndicator + " | _currentlyShowingWritingIndicator = " + currentlyShowingWritingIndicator + " | _willShortlyShowWritingIndicator = " + willShortlyShowWritingIndicator);
                refreshList(true);
            });
        }
    }

    /**
     * For CardViewHolder rows the Lottie composition and both images are dropped, so a recycled
     * view does not keep them.
     */
    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);

        if (holder instanceof CardViewHolder) {
            CardViewHolder cardHolder = (CardViewHolder) holder;
            Drawable maybeLottie = cardHolder.animationView.getDrawable();

            if (maybeLottie instanceof LottieDrawable) {
                ((LottieDrawable) maybeLottie).clearComposition();
            }

            cardHolder.animationView.setImageDrawable(null);
            cardHolder.iconImage.setImageDrawable(null);
        }
    }

}

/*
 * Runs one chat screen: a reversed message list, a text input with a cost counter, sticker pages,
 * image picking and preview, and the partner's gallery, all placed by one MotionLayout whose
 * constraint sets match LayoutStateIdentifier values. Clicks, back presses, keyboard events and
 * previews write _wishedLayout, startLayoutTransition animates from _currentLayout toward it, and
 * the transition listener writes _currentLayout back when it completes. Network results arrive as
 * local broadcasts, registered in onResume through _attachListeners and removed in onPause.
 * onPause stores the draft text and previewed sticker name under the partner's slug, and onResume
 * restores them before listeners attach.
 */
package com.example.myapp.UserInterface.ChatsAndMatches.Conversations.Messages;

import app.util.AppUtils;
import app.util.ImageHelper;
import app.util.Logger;

import R.ChatGalleryAdapter;
import R.ChatMessagesAdapter;
import R.ItemGridAdapter;
import R.StickerGroupAdapter;
import R.ViewListPagerAdapter;

import app.notifications.NotificationManager2;

import app.registration3.AnimationTiming;
import app.registration3.BasicRegistrationInformation;

import imaging.ImageTransformation;
import imaging.ResizeTransformation;

import app.text.StringUtils;

import android.animation.Animator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.core.content.ContextCompat;
import androidx.exifinterface.media.ExifInterface;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.example.myapp.HandlerManager;
import com.example.myapp.Analytics.AnalyticsService;
import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.CircularCounterView;
import com.example.myapp.DataServices.DataAdapter.Responses.ConversationMessagesResponse;
import com.example.myapp.DataServices.DataModel.Chat.MarketingMessageContent;
import com.example.myapp.DataServices.DataModel.Chat.MessageStructure;
import com.example.myapp.DataServices.DataModel.UserProfile;
import com.example.myapp.DataServices.DataServiceGlobals;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataCachingManager;
import com.example.myapp.DataServices.DataService;
import com.example.myapp.DataServices.SharedPreferencesManager;
import com.example.myapp.NavigationManager;
import com.example.myapp.MainActivity;
import com.example.myapp.MyApplication;
import com.example.myapp.ColorStringIds;
import com.example.myapp.ViewIds;
import com.example.myapp.DrawableIds;
import com.example.myapp.StyleResourceIds;
import com.example.myapp.Shared.CustomBackgroundConstraintLayout;
import com.example.myapp.Shared.CustomBackgroundImageButton;
import com.example.myapp.Shared.ResultAction;
import com.example.myapp.UserInterface.Shared.BaseFragment;
import com.example.myapp.UserInterface.Shared.MyLinearLayoutManager;
import com.example.myapp.UserInterface.Shared.MyRecyclerView;
import com.example.myapp.ResourceIds;
import com.example.myapp.BooleanIds;
import com.example.myapp.LayoutIds2;
import com.example.myapp.MenuIds;
import com.example.myapp.StickerItem;
import com.example.myapp.ListEntry;
import com.example.myapp.StickerManager;
import com.example.myapp.ImageCropHelper;
import com.example.myapp.constants.Identifiers;
import com.github.chrisbanes.photoview.PhotoView;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import net.dorredex.lib.DeviceInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.springframework.http.HttpStatus;

/**
 * Every view field is set to null in onDestroyView, so receivers and delayed runnables check the
 * fragment state, and often the field itself, before they touch a view.
 */
public class ChatviewRedesignedFragment extends BaseFragment {
    /**
     * Static, so one value covers every instance of this fragment. While it is true, a send click
     * returns at once and updateSendButtonState keeps the send button disabled, whatever the input
     * holds.
     */
    public static boolean IS_SEND_BUTTON_SPAM_PROTECTION_ACTIVE;
    /**
     * Static list shared across instances. When the fragment is being removed, onStop shows each
     * entry whose campaign is active as a fullscreen notice, but only in the bot slug chat; the
     * list is then cleared for any partner, so entries never carry over to a later chat.
     */
    public static final ArrayList<MarketingMessageContent> pendingMarketingMessages = new ArrayList<>();
    /**
     * Set by initStickerViews: false once the first sticker group has items, true when groups are
     * missing or the first one is empty while StickerManager exists. getStickerFinishedReceiver
     * rebuilds the sticker views only while it is true.
     */
    public static boolean IS_STICKER_GROUPS_EMPTY = false;
    /**
     * Set true by the buy button of showBuyStickerPackDialog and cleared when a sticker-finished
     * or API-error broadcast names the BuySticker request. While true, taps on sticker grid items
     * are ignored in fillViewPagerWithStickerGroups.
     */
    public static boolean IS_STICKER_PURCHASE_IN_PROGRESS = false;
    private MyLinearLayoutManager _messageLayoutManager;
    /**
     * Created once by _initListAdapter and reused until onDestroyView sets it to null, so each new
     * view hierarchy gets a fresh adapter bound to the slug and name current at that time.
     */
    ChatMessagesAdapter _messagesListAdapter;
    private ImageView _stickerPreviewImage;
    private PhotoView _mediaPreviewImageView;
    private ProgressBar _mediaPreviewImageLoadingIndicatorProgressBar;
    private MotionLayout _rootMotionLayout;
    private CustomBackgroundConstraintLayout _messageInputContainerView;
    private ImageView _messageInputBackGroundViewLayup;
    private CustomBackgroundImageButton _takePictureFromCameraButton;
    private CustomBackgroundImageButton _takePictureFromGalleryButton;
    private CustomBackgroundImageButton _showStickersButton;
    private FrameLayout _emptyStateFrame;
    private TextView _newMessageBadgeTextView;
    EditText _messageInputEditText;
    private CircularCounterView _circularCharacterCounterView;
    private CustomBackgroundConstraintLayout _helpBotDisclaimerLayout;
    private TextView _characterCounterValueTextView;
    private CustomBackgroundImageButton _sendMessageButton;
    MyRecyclerView _stickerGroupRecyclerView;
    StickerGroupAdapter _stickerGroupsAdapter;
    ViewPager _stickersViewPager;
    private ViewListPagerAdapter _stickersViewPagerAdapter;
    /**
     * Set by blockUnblockReceiver when a block arrives that did not lead away from the chat. While
     * true, onResume takes the block notice path instead of the normal resume work.
     */
    private boolean _openPagesAfterProfileBlockedDialog;
    /**
     * Written by the list's layout change listener: true after a settled layout left the list
     * shorter than both the root and its parent, false once it is at least as tall as both. The
     * transition listener reads it to decide when the list goes back to WRAP_CONTENT height.
     */
    private boolean _messagesHeightAdjusted;
    /**
     * The partner's slug from argument param1, filled by setArguments, or later by
     * onCreateOptionsMenu or onResume when still null. It keys every cache lookup and lets the
     * receivers drop broadcasts meant for other chats.
     */
    String _userToChatWithSlug;
    private String _userToChatWithName;
    UserProfile _userToChatWith;
    private View _rootView;
    /**
     * Main-looper handler made in onCreateView. It carries the toolbar refresh that
     * updateToolbarValues reposts, and _detachListeners clears it so no refresh runs while paused.
     */
    Handler _chatHandler;
    private MenuItem _switchViewMenuItem;
    private MyRecyclerView _galleryRecyclerView;
    private ChatGalleryAdapter _galleryAdapter;
    private MyRecyclerView _messagesListRecyclerView;
    private final boolean _pickImagesAsync = false;
    /**
     * Holds the last visible item position seen by the lazy-load scroll listener, so a page
     * request is considered only when that position changes between scroll events.
     */
    private int lastFirstVisibleItem = 0;
    /**
     * Offset timestamp of the last received message page, taken from the list broadcast's extra.
     * Zero marks the first page and triggers the first-page scroll; the lazy-load listener skips a
     * request while it equals the cached response's getLastdate, so the same page is not asked for
     * twice.
     */
    private long lastUsedOffsetTimestamp = 0L;
    /**
     * Set while checkIfChatIsBlockedByPendingMessages finds a recent pending message. While true,
     * clickListener ignores every click and updateSendButtonState disables sending.
     */
    private boolean _pendingMessageIsBlockingInput = false;
    /**
     * Turns true after the first jump to position 0. From then on the delayed first-page scroll
     * does not pull the list away from a media preview, and the lazy-load listener may request
     * further pages.
     */
    private boolean initialScrollDone = false;
    /**
     * True between _attachListeners and _detachListeners. startLayoutTransition returns at once
     * while it is false, so state set before onResume attaches listeners is applied by the later
     * transition in onResume.
     */
    private boolean listenersAttached = false;
    /**
     * Working URI of the image being prepared: the capture target returned by startCameraCapture,
     * or the data URI of a gallery result. resizeImageForUpload reads only this field.
     */
    private Uri _tempMediaUri = null;
    /**
     * Non-null while a picked image waits to be sent. Its presence sends the next message through
     * sendMedia, switches the counter to the media cost and enables the send button;
     * closeImagePreviewLayout clears it.
     */
    Uri _selectedMediaUri = null;
    /**
     * Chooses how a rejected image is picked again and what sendMedia gets as its last argument.
     * It starts true, turns false on a camera click, and closeImagePreviewLayout and gallery
     * results set it back to true.
     */
    private boolean _imageWasPickedFromGallery = true;
    /**
     * Holds the last measured list height. -3 is never a real height.
     */
    private int _lastListHeight = -3;
    int _lastSelectedStickerGroupPosition = -1;
    /**
     * Pair of group index and sticker index, with -1 meaning none. A set index 1 enables sending
     * and adds the sticker cost; index 0 picks the pager page on rebuild.
     * resumeConsideringUserProfileLoaded replaces the whole array, so the field is not final.
     */
    int[] _lastSelectedStickerPosition = {-1, -1};
    /**
     * Group and sticker index of the sticker in the preview. The send click takes the sticker path
     * only when both are set, and onPause stores that sticker's name for the slug.
     */
    private final int[] _previewedStickerPosition = {-1, -1};
    /**
     * Group and sticker index chosen in the buy dialog, kept until the purchase is handled.
     * buyStickerFinishedReceiver pages to the group and spawnStickerAfterBuyFinished previews the
     * sticker; -1 in either slot means nothing is pending.
     */
    private final int[] _stickerPositionToSpawnAfterBuyFinished = {-1, -1};
    /**
     * Toggled by spawnStickerAfterBuyFinished: a call that finds it true clears the pending spawn
     * position, otherwise the call sets it to true.
     */
    private boolean _stickerPageChangedBySwipe = false;
    /**
     * True from onTransitionStarted to onTransitionCompleted. While set, clicks, back presses and
     * new transitions are refused; onPause sets it to false so a transition cut short by pausing
     * cannot lock the screen.
     */
    private final AtomicBoolean _animationInProgress = new AtomicBoolean(false);
    /**
     * Layout the MotionLayout last completed. onCreateView resets it to the plain input state and
     * the transition listener updates it; no other code writes it.
     */
    private LayoutStateIdentifier _currentLayout = LayoutStateIdentifier.MESSAGE_EDITTEXT_IS_EXPANDED;
    /**
     * Layout the screen should move to. Click handlers, back presses, keyboard callbacks and the
     * preview methods set it, and startLayoutTransition moves only when it differs from
     * _currentLayout.
     */
    private LayoutStateIdentifier _wishedLayout = LayoutStateIdentifier.MESSAGE_EDITTEXT_IS_EXPANDED;
    /**
     * Value of _currentLayout before the last completed transition; the first-page scroll guard
     * and the list height reset read it.
     */
    private LayoutStateIdentifier _previousLayout = LayoutStateIdentifier.MESSAGE_EDITTEXT_IS_EXPANDED;
    /**
     * Registered for two actions, a changed cached message list and a read mark. A string slug
     * extra limits the refresh to this chat; a broadcast without one counts as a full cache clear
     * and refreshes this chat too.
     */
    private final BroadcastReceiver cachedMessagesChangedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts can still arrive while the fragment is leaving or its activity finishes;
            // then nothing is done.
            if (getActivity() != null && !getActivity().isFinishing()
                    && !isDetached() && !isRemoving()) {
                if (intent.hasExtra("FLIRTDS_NOTIF_Param_Data") && intent
                        .getSerializableExtra("FLIRTDS_NOTIF_Param_Data") instanceof String) {
                    String _changedChatPartnersSlug = (String) intent
                            .getSerializableExtra("FLIRTDS_NOTIF_Param_Data");
                    Logger.debug(
                            "ChatviewRedesignedFragment",
                            "chatMessagesCachingDebug:      - _handleCachedConversationMessagesListChanged() - changed Conversation with slug "
                                    + _changedChatPartnersSlug);
                    if (_changedChatPartnersSlug == null || _changedChatPartnersSlug
                            .isEmpty()) {
                        return;
                    }
                    // Both calls read the cached data for this slug: the first locks or unlocks
                    // the input for pending messages, the second refreshes the list or requests it
                    // when no cache is left.
                    if (_changedChatPartnersSlug.equals(ChatviewRedesignedFragment.this._userToChatWithSlug)) {
                        checkIfChatIsBlockedByPendingMessages();
                        _checkForListUpdate();
                    }
                } else {
                    Logger.debug("ChatviewRedesignedFragment",
                            "chatMessagesCachingDebug:      - _handleCachedConversationMessagesListChanged() - cachedListWasCompletelyCleared");
                    checkIfChatIsBlockedByPendingMessages();
                    _checkForListUpdate();
                }

            }
        }
    };
    private final BroadcastReceiver messageReceivedReceiver = new MessageReceivedReceiver(this);
    /**
     * Reacts to a typing event from the socket. Only an event naming this partner, with an adapter
     * present, calls refreshList(false); events for other chats are dropped.
     */
    private final BroadcastReceiver profileWritingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getActivity() != null && !getActivity().isFinishing() && !isDetached() && !isRemoving()) {
                Logger.debug("ChatviewRedesignedFragment", "writingAnimationDebug:      - _handleSocketProfileWritingReceived()");
                if (intent.hasExtra("FLIRTDS_NOTIF_Param_Data") && intent.getSerializableExtra("FLIRTDS_NOTIF_Param_Data") instanceof String) {
                    String _changedChatPartnersSlug = (String) intent.getSerializableExtra("FLIRTDS_NOTIF_Param_Data");
                    Logger.debug("ChatviewRedesignedFragment", "hidingNewestMessageDebug:      - _handleSocketProfileWritingReceived() - writingProfilesSlug = " + _changedChatPartnersSlug);
                    if (_changedChatPartnersSlug != null && !_changedChatPartnersSlug.isEmpty()) {
                        if (_changedChatPartnersSlug.equals(ChatviewRedesignedFragment.this._userToChatWithSlug) && ChatviewRedesignedFragment.this._messagesListAdapter != null) {
                            Logger.debug("ChatviewRedesignedFragment", "newMessageAdapterLoopDebug:      - _handleSocketProfileWritingReceived() | calling updateListAndNotify(false)");
                            ChatviewRedesignedFragment.this._messagesListAdapter.refreshList(false);
                        }

                    }
                }
            }
        }
    };
    private final BroadcastReceiver sendMessageFinishedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Re-enables the input that sendMessage and sendSticker dimmed to 0.3 alpha and made
            // unfocusable, and clears the sent text. It also runs after a media send, whose text
            // went with the media.
            if (getActivity() != null && !getActivity().isFinishing() && !isDetached() && !isRemoving())
            {
                if (ChatviewRedesignedFragment.this._messageInputEditText != null) {
                    ChatviewRedesignedFragment.this._messageInputEditText.getText().clear();
                    AppUtils.setTextAlpha(ChatviewRedesignedFragment.this._messageInputEditText, 1.0F);
                    ChatviewRedesignedFragment.this._messageInputEditText.setClickable(true);
                    ChatviewRedesignedFragment.this._messageInputEditText.setFocusableInTouchMode(true);
                    ChatviewRedesignedFragment.this._messageInputEditText.setFocusable(true);
                    ChatviewRedesignedFragment.this._messageInputEditText.requestFocus();
                }

                // Drops the values cached under this slug, so a draft stored before sending is not
                // put back into the input on the next resume.
                if (ChatviewRedesignedFragment.this._userToChatWithSlug != null) {
                    DataCachingManager.getInstance().removeSlugValues(ChatviewRedesignedFragment.this._userToChatWithSlug);
                }

                // The smooth scroll to position 0 starts after 500 ms, and scrollToEndOfMessages
                // checks its guards only when the delay ends.
                ChatviewRedesignedFragment.this.scrollToEndOfMessagesDelayed(true, 500L);
                // On Android 13 and later a missing notification permission (a result other than
                // PERMISSION_GRANTED, which is 0) is requested after the first sent message; the
                // stored flag makes it a one-time request.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(MyApplication.getInstance(),
                        "android.permission.POST_NOTIFICATIONS") != 0 && !SharedPreferencesManager.getInstance().hasSentMessageYet()) {
                    MainActivity.getInstance().requestPostNotificationPermission(AnalyticsService.Constants.zeroCount);
                    SharedPreferencesManager.getInstance().setHasSentMessageYet(true);
                }

            }
        }
    };
    private final BroadcastReceiver sendStickerFinishedReceiver = new ConversationOpenedReceiver(this);
    private final BroadcastReceiver messagesListReceivedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (getActivity() != null && !getActivity().isFinishing() && !isDetached() && !isRemoving()) {
                Logger.debug("ChatviewRedesignedFragment", "messagesScrollDebug:      - _handleConversationMessagesListReceived()");
                Logger.debug("ChatviewRedesignedFragment", "ConversationMessagesDebug:      - _handleConversationMessagesListReceived()");
                // Only a ConversationMessagesResponse extra for this chat's partner is handled;
                // pages for other slugs leave the loading symbol, offset and scroll untouched.
                if (intent != null && intent.hasExtra("FLIRTDS_NOTIF_Param_Data") && intent.getSerializableExtra("FLIRTDS_NOTIF_Param_Data") instanceof ConversationMessagesResponse) {
                    Logger.debug("ChatviewRedesignedFragment", "messagesScrollDebug:      - _handleConversationMessagesListReceived() - has extra");
                    ConversationMessagesResponse _receivedMessagesPackage = (ConversationMessagesResponse) intent.getSerializableExtra("FLIRTDS_NOTIF_Param_Data");
                    if (_receivedMessagesPackage.getSlaveProfile() != null && ChatviewRedesignedFragment.this._userToChatWithSlug.equals(_receivedMessagesPackage.getSlaveProfile().getSlug())) {
                        Logger.debug("ChatviewRedesignedFragment", "messagesScrollDebug:      - _handleConversationMessagesListReceived() - is same profile");
                        NavigationManager.getInstance().hideLoadingSymbol();
                        if (intent.hasExtra("FLIRTDS_NOTIF_Param_Data_Extra")) {
                            // A zero offset means the first page came back. The first-page scroll
                            // is then posted after 10 ms on the handler that resetHandler returns,
                            // which is stored back into HandlerManager before the post.
                            ChatviewRedesignedFragment.this.lastUsedOffsetTimestamp = intent.getLongExtra("FLIRTDS_NOTIF_Param_Data_Extra", 0L);
                            Logger.debug("ChatviewRedesignedFragment", "lazyLoadingDebug3:     _handleConversationMessagesListReceived() - _lastUsedOffsetTimestamp = " + ChatviewRedesignedFragment.this.lastUsedOffsetTimestamp);
                            if (ChatviewRedesignedFragment.this.lastUsedOffsetTimestamp == 0L)
                            {
                                (HandlerManager.getInstance().messagesHandler = HandlerManager.getInstance().resetHandler(HandlerManager.getInstance().messagesHandler)).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // once scrolled initially, do not jump away from an opened media preview
                                        if (ChatviewRedesignedFragment.this.initialScrollDone) {
                                            // Once the first scroll happened, later first pages
                                            // scroll only when MainActivity is loaded and no media
                                            // preview or media options layout is current, wished
                                            // or just left.
                                            if (!MainActivity.getInstance().isLoaded()) {
                                                return;
                                            }
                                            if (ChatviewRedesignedFragment.this._previousLayout == LayoutStateIdentifier.MEDIA_PREVIEW_IS_EXPANDED) {
                                                return;
                                            }
                                            if (ChatviewRedesignedFragment.this._previousLayout == LayoutStateIdentifier.MEDIA_PREVIEW_IS_EXPANDED_WITH_KEYBOARD
                                                    || ChatviewRedesignedFragment.this._currentLayout == LayoutStateIdentifier.OPTIONS_BAR_IS_EXPANDED_MEDIA_MESSAGES_ACTIVATED
                                                    || ChatviewRedesignedFragment.this._currentLayout == LayoutStateIdentifier.MEDIA_PREVIEW_IS_EXPANDED
                                                    || ChatviewRedesignedFragment.this._currentLayout == LayoutStateIdentifier.MEDIA_PREVIEW_IS_EXPANDED_WITH_KEYBOARD
                                                    || ChatviewRedesignedFragment.this._wishedLayout == LayoutStateIdentifier.MEDIA_PREVIEW_IS_EXPANDED
                                                    || ChatviewRedesignedFragment.this._wishedLayout == LayoutStateIdentifier.MEDIA_PREVIEW_IS_EXPANDED_WITH_KEYBOARD) {
                                                return;
                                            }
                                        }
                                        Logger.debug("ChatviewRedesignedFragment", "messagesScrollDebug:    Runnable scrollToEndOfMessages()" + String.valueOf(ChatviewRedesignedFragment.this._previousLayout));
                                        ChatviewRedesignedFragment.this.scrollToEndOfMessages(false);
                                        ChatviewRedesignedFragment.this.initialScrollDone = true;
                                    }
                                }, 10L);
                            }
                        }

                        Logger.debug("ChatviewRedesignedFragment", "messagesMarkAsReadDebug:      - _handleConversationMessagesListReceived() - calling _handleMarkingConversationAsReadByMe()");
                        // Every matching page, first or later, leads to a read-mark attempt;
                        // _handleMarkingConversationAsReadByMe sends nothing when no unread
                        // partner messages are counted.
                        _handleMarkingConversationAsReadByMe();
                    }
                }

            }
        }
    };
    private final BroadcastReceiver profileDetailsReceiver = new ProfileDetailsReceiver(this);
    /**
     * Refreshes the toolbar status line when the cached last action time of this partner changes;
     * a missing or non-string extra becomes null and matches no slug.
     */
    private final BroadcastReceiver userLastActionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug("ChatviewRedesignedFragment", "voteDebug:    _handleUserProfileChanged - onReceive");
            if (getActivity() != null && !getActivity().isFinishing() && !ChatviewRedesignedFragment.this.isRemoving() && !isDetached() && ChatviewRedesignedFragment.this._rootView != null) {
                String _changedChatPartnersSlug = intent.hasExtra("FLIRTDS_NOTIF_Param_Data") && intent.getSerializableExtra("FLIRTDS_NOTIF_Param_Data") instanceof String
                        ? (String) intent.getSerializableExtra("FLIRTDS_NOTIF_Param_Data") : null;

                if (ChatviewRedesignedFragment.this._userToChatWithSlug != null && ChatviewRedesignedFragment.this._userToChatWithSlug.equals(_changedChatPartnersSlug)) {
                    ChatviewRedesignedFragment.this.updateToolbarValues();
                }

            }
        }
    };
    /**
     * Both rebuilds are guarded, so a failing sticker setup shows the stickers-not-found notice
     * instead of crashing. The pending spawn group is selected before the views are built again.
     */
    private final BroadcastReceiver buyStickerFinishedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                ChatviewRedesignedFragment.this.initStickerViews();
            } catch (Exception ex) {
                Logger.debug("ChatviewRedesignedFragment", "userProfileDebug:      - _handleBuyStickerPackFinished - calling makeStickersNotFoundNotification()");
                ChatviewRedesignedFragment.this.makeStickersNotFoundNotification();
                CrashReporter.report(ex);
            }

            if (ChatviewRedesignedFragment.this._stickerGroupsAdapter != null) {
                ChatviewRedesignedFragment.this._stickerGroupsAdapter.resetSelection();
            }

            if (ChatviewRedesignedFragment.this._stickerPositionToSpawnAfterBuyFinished[0] != -1) {
                ChatviewRedesignedFragment.this._stickersViewPager.setCurrentItem(ChatviewRedesignedFragment.this._stickerPositionToSpawnAfterBuyFinished[0]);
            }

            try {
                ChatviewRedesignedFragment.this.initStickerViews();
            } catch (Exception ex) {
                ChatviewRedesignedFragment.this.makeStickersNotFoundNotification();
                CrashReporter.report(ex);
            }

            // The loading symbol is hidden in every case, including when both rebuilds failed.
            NavigationManager.getInstance().hideLoadingSymbol();
        }
    };
    /**
     * Reads the request code extra. Sticker views are rebuilt only when the last build found no
     * sticker groups, and a BuySticker code ends the purchase lock that blocks grid taps.
     */
    private final BroadcastReceiver getStickerFinishedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DataServiceGlobals.RequestIdentifier _errorRequestIdentifier = (DataServiceGlobals.RequestIdentifier) intent.getSerializableExtra("FLIRTDS_NOTIF_Param_Data_Request_Code");
            if (ChatviewRedesignedFragment.IS_STICKER_GROUPS_EMPTY) {
                ChatviewRedesignedFragment.this.initStickerViews();
            }

            if (_errorRequestIdentifier == DataServiceGlobals.RequestIdentifier.BuySticker) {
                ChatviewRedesignedFragment.IS_STICKER_PURCHASE_IN_PROGRESS = false;
            }

        }
    };
    /**
     * Handles every request error broadcast: it hides the loading symbol for message loads, ends
     * the purchase lock for BuySticker, redirects on forbidden sends, shows a general error for
     * the listed requests and re-enables input after a failed send.
     */
    private final BroadcastReceiver apiErrorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DataServiceGlobals.RequestIdentifier _errorRequestIdentifier = (DataServiceGlobals.RequestIdentifier) intent.getSerializableExtra("FLIRTDS_NOTIF_Param_Data_Request_Code");
            HttpStatus _statusCode = (HttpStatus) intent.getSerializableExtra("FLIRTDS_NOTIF_Param_Error_Code");
            if (_errorRequestIdentifier == DataServiceGlobals.RequestIdentifier.ChatMessages || _errorRequestIdentifier == DataServiceGlobals.RequestIdentifier.ChatConversation) {
                NavigationManager.getInstance().hideLoadingSymbol();
            }

            if (_errorRequestIdentifier == DataServiceGlobals.RequestIdentifier.BuySticker) {
                ChatviewRedesignedFragment.IS_STICKER_PURCHASE_IN_PROGRESS = false;
            }

            // A FORBIDDEN answer to a text or sticker send with a known partner hides the
            // keyboard; a blocked slug shows the blocked error, a slug passing
            // isNotPendingOrHiddenSlug shows the welcome notice, and in both cases the app goes to
            // the conversation list.
            if ((_errorRequestIdentifier == DataServiceGlobals.RequestIdentifier.CHAT_SEND_TEXT_MESSAGE || _errorRequestIdentifier == DataServiceGlobals.RequestIdentifier.CHAT_SEND_STICKER_MESSAGE) && ChatviewRedesignedFragment.this._userToChatWith != null && _statusCode == HttpStatus.FORBIDDEN)
            {
                NavigationManager.getInstance().hideKeyboard();
                if (DataCachingManager.getInstance().isBlockedSlug(ChatviewRedesignedFragment.this._userToChatWithSlug))
                {
                    NotificationManager2.getInstance().showErrorWithIdentifier(MainActivity.getInstance().getString(StyleResourceIds.chat_blocked_error_title), MainActivity.getInstance().getString(StyleResourceIds.chat_blocked_error_message), null);
                } else if (DataCachingManager.getInstance().isNotPendingOrHiddenSlug(ChatviewRedesignedFragment.this._userToChatWithSlug))
                {
                    HashMap _infoPairs = NotificationManager2.getInstance().getContentFactory().buildWelcomeNotification(ChatviewRedesignedFragment.this._userToChatWith);
                    NotificationManager2.getInstance().showNotification(Identifiers.NotificationIdentifier.Unspecified, _infoPairs);
                }

                NavigationManager.getInstance().goToPage(Identifiers.PageIdentifier.PAGE_CONVERSATIONS_LIST, null);
            } else if ((_statusCode != HttpStatus.PAYMENT_REQUIRED)
                    && ((_errorRequestIdentifier == DataServiceGlobals.RequestIdentifier.CHAT_SEND_TEXT_MESSAGE || _errorRequestIdentifier == DataServiceGlobals.RequestIdentifier.CHAT_SEND_STICKER_MESSAGE || _errorRequestIdentifier == DataServiceGlobals.RequestIdentifier.BuySticker || _errorRequestIdentifier == DataServiceGlobals.RequestIdentifier.GetStickers )
                            || (_errorRequestIdentifier == DataServiceGlobals.RequestIdentifier.CREATE_GALLERY_REQUEST && _statusCode != HttpStatus.CONFLICT)
                            || (_errorRequestIdentifier == DataServiceGlobals.RequestIdentifier.RESPOND_TO_GALLERY_REQUEST && _statusCode != HttpStatus.NOT_FOUND)
                            || (_errorRequestIdentifier == DataServiceGlobals.RequestIdentifier.ChatMessages)
                            || (_errorRequestIdentifier == DataServiceGlobals.RequestIdentifier.UserProfileDetails && ChatviewRedesignedFragment.this._userToChatWith == null)))
            {
                Logger.debug("ChatviewRedesignedFragment", "ChatErrorDebug:      - _handleApiError - showGeneralErrorNotification() - requestIdentifier = " + _errorRequestIdentifier.name());
                NotificationManager2.getInstance().showDefaultError();
            }

            // Any failed text or sticker send, whatever its status, undoes the 0.3 alpha and
            // unfocusable state that sendMessage and sendSticker set, so the text can be edited
            // and sent again.
            if (_errorRequestIdentifier == DataServiceGlobals.RequestIdentifier.CHAT_SEND_TEXT_MESSAGE || _errorRequestIdentifier == DataServiceGlobals.RequestIdentifier.CHAT_SEND_STICKER_MESSAGE)
            {
                AppUtils.setTextAlpha(ChatviewRedesignedFragment.this._messageInputEditText, 1.0F);
                ChatviewRedesignedFragment.this._messageInputEditText.setClickable(true);
                ChatviewRedesignedFragment.this._messageInputEditText.setFocusableInTouchMode(true);
                ChatviewRedesignedFragment.this._messageInputEditText.setFocusable(true);
                ChatviewRedesignedFragment.this._messageInputEditText.requestFocus();
            }

        }
    };
    /**
     * Registered in onCreateView and removed in onDestroyView rather than in the attach and detach
     * pair, so a block that finishes while this fragment is paused behind another page is still
     * seen.
     */
    private final BroadcastReceiver blockUnblockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getActivity() != null && !getActivity().isFinishing() && !ChatviewRedesignedFragment.this.isRemoving() && !isDetached() && intent.hasExtra("FLIRTDS_NOTIF_Param_Data") && intent.getSerializableExtra("FLIRTDS_NOTIF_Param_Data") instanceof String) {
                String _changedChatPartnersSlug = (String) intent.getSerializableExtra("FLIRTDS_NOTIF_Param_Data");
                if (ChatviewRedesignedFragment.this._userToChatWithSlug != null && ChatviewRedesignedFragment.this._userToChatWithSlug.equals(_changedChatPartnersSlug) && intent.hasExtra("FLIRTDS_NOTIF_Param_Data_Extra")) {
                    boolean _wasBlockAction = intent.getBooleanExtra("FLIRTDS_NOTIF_Param_Data_Extra", false);
                    // The flag is set only when goBackAfterProfileBlocked returns false for a
                    // block; unblock results never set it.
                    if (_wasBlockAction && !NavigationManager.getInstance().goBackAfterProfileBlocked()) {
                        ChatviewRedesignedFragment.this._openPagesAfterProfileBlockedDialog = true;
                    }
                }

            }
        }
    };
    /**
     * Fades in the list that onCreateView set to alpha 0: a 200 ms fade after a 200 ms delay, or a
     * 300 ms delay on low memory. The alpha test makes it act once per view, and the jump to
     * position 0 brings the bottom of the reversed list into view.
     */
    private final Runnable revealMessagesRunnable = new Runnable() {
        @Override
        public void run() {
            long fadingDelay = MyApplication.getInstance().hasLowMemory() ? 300L : 200L;
            if (ChatviewRedesignedFragment.this._messagesListRecyclerView != null
                    && ChatviewRedesignedFragment.this._messagesListRecyclerView.getAlpha() == 0.0F && MainActivity.getInstance().isInForeground())
            {
                ChatviewRedesignedFragment.this._messagesListRecyclerView.animate()
                        .alpha(1.0F).setStartDelay(fadingDelay).setDuration(200L).start();
                ChatviewRedesignedFragment.this._messageLayoutManager.scrollToPosition(0);
            }
        }
    };
    /**
     * Back steps one level down the layout states: keyboard first, then options or previews back
     * to plain input or the sticker bar. Presses are swallowed while a transition runs or the
     * activity is in the background. Only when nothing is open does it disable itself and dispatch
     * the press again, so the activity's own back handling runs.
     */
    private final OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            Logger.debug("ChatviewRedesignedFragment", "backPressedDebug:    ChatviewRedesignedFragment - onBackPressedCallback");
            if (MainActivity.getInstance().isInForeground() && !ChatviewRedesignedFragment.this._animationInProgress.get())
            {
                if (BaseFragment.keyboardVisible) {
                    NavigationManager.getInstance().hideKeyboard();
                } else if (ChatviewRedesignedFragment.this._currentLayout == LayoutStateIdentifier.OPTIONS_BAR_IS_EXPANDED_MEDIA_MESSAGES_DEACTIVATED)
                {
                    ChatviewRedesignedFragment.this._wishedLayout = LayoutStateIdentifier.MESSAGE_EDITTEXT_IS_EXPANDED;
                    ChatviewRedesignedFragment.this.startLayoutTransition(true);
                } else if (ChatviewRedesignedFragment.this._currentLayout == LayoutStateIdentifier.OPTIONS_BAR_IS_EXPANDED_MEDIA_MESSAGES_ACTIVATED)
                {
                    ChatviewRedesignedFragment.this._wishedLayout = LayoutStateIdentifier.MESSAGE_EDITTEXT_IS_EXPANDED;
                    ChatviewRedesignedFragment.this.startLayoutTransition(true);
                } else if (ChatviewRedesignedFragment.this._currentLayout == LayoutStateIdentifier.STICKERS_BAR_IS_EXPANDED)
                {
                    // The sticker bar goes back to the options bar, with media buttons or without,
                    // as the current registration setting says.
                    if (BasicRegistrationInformation.getInstance().shouldEnableImageMessages())
                    {
                        ChatviewRedesignedFragment.this._wishedLayout = LayoutStateIdentifier.OPTIONS_BAR_IS_EXPANDED_MEDIA_MESSAGES_ACTIVATED;
                    } else
                    {
                        ChatviewRedesignedFragment.this._wishedLayout = LayoutStateIdentifier.OPTIONS_BAR_IS_EXPANDED_MEDIA_MESSAGES_DEACTIVATED;
                    }

                    ChatviewRedesignedFragment.this.closePreviewLayout(true);
                    ChatviewRedesignedFragment.this.startLayoutTransition(true);
                } else if (ChatviewRedesignedFragment.this._currentLayout == LayoutStateIdentifier.STICKER_PREVIEW_IS_EXPANDED)
                {
                    // closePreviewLayout(false) keeps the group index, so the sticker bar reopens
                    // on the same page.
                    ChatviewRedesignedFragment.this._wishedLayout = LayoutStateIdentifier.STICKERS_BAR_IS_EXPANDED;
                    ChatviewRedesignedFragment.this.closePreviewLayout(false);
                    ChatviewRedesignedFragment.this.startLayoutTransition(true);
                } else if (ChatviewRedesignedFragment.this._currentLayout == LayoutStateIdentifier.STICKER_PREVIEW_IS_EXPANDED_WITH_KEYBOARD)
                {
                    // The wished plain preview is not a keyboard state, so startLayoutTransition
                    // only hides the keyboard; onKeyboardHidden then finds current and wished
                    // still different and starts the transition.
                    ChatviewRedesignedFragment.this._wishedLayout = LayoutStateIdentifier.STICKER_PREVIEW_IS_EXPANDED;
                    ChatviewRedesignedFragment.this.startLayoutTransition(true);
                } else if (ChatviewRedesignedFragment.this._currentLayout == LayoutStateIdentifier.MEDIA_PREVIEW_IS_EXPANDED)
                {
                    ChatviewRedesignedFragment.this._wishedLayout = LayoutStateIdentifier.MESSAGE_EDITTEXT_IS_EXPANDED;
                    ChatviewRedesignedFragment.this.closeImagePreviewLayout();
                    ChatviewRedesignedFragment.this.startLayoutTransition(true);
                } else if (ChatviewRedesignedFragment.this._currentLayout == LayoutStateIdentifier.MEDIA_PREVIEW_IS_EXPANDED_WITH_KEYBOARD)
                {
                    ChatviewRedesignedFragment.this._wishedLayout = LayoutStateIdentifier.MEDIA_PREVIEW_IS_EXPANDED;
                    ChatviewRedesignedFragment.this.startLayoutTransition(true);
                } else
                {
                    // Fullscreen media closes back to plain input and returns, so the same press
                    // does not also leave the screen.
                    if (ChatviewRedesignedFragment.this._currentLayout == LayoutStateIdentifier.MEDIA_MESSAGE_FULLSCREEN_VIEW_IS_EXPANDED) {
                        ChatviewRedesignedFragment.this._wishedLayout = LayoutStateIdentifier.MESSAGE_EDITTEXT_IS_EXPANDED;
                        ChatviewRedesignedFragment.this.closeFullscreenMediaLayout();
                        ChatviewRedesignedFragment.this.startLayoutTransition(true);
                        return;
                    }

                    if (ChatviewRedesignedFragment.this.getActivity() != null)
                    {
                        // Disabling first keeps the re-dispatched press from coming back into this
                        // callback.
                        this.setEnabled(false);
                        ChatviewRedesignedFragment.this.getActivity().getOnBackPressedDispatcher().onBackPressed();
                    }
                }

            }
        }
    };
    /**
     * One listener for every input-bar view. Nothing runs while a transition is in progress or a
     * pending message blocks input, and the toggle, stickers, counter and send branches act only
     * when _currentLayout equals _wishedLayout, so a click during a queued change is dropped.
     */
    private final View.OnClickListener clickListener = (localViewWhichWasClicked) -> {
        if (getActivity() != null && !getActivity().isFinishing() && !isDetached() && !isRemoving() && !_animationInProgress.get()) {
            Logger.debug("ChatviewRedesignedFragment",  "transitionDebug:      - _localOnClickListener - _currentLayoutState = " + _currentLayout + " ; _desiredLayoutState = " + _wishedLayout);
            if (!_pendingMessageIsBlockingInput) {
                if (localViewWhichWasClicked.getId() == ResourceIds.new_message_badge) {
                    _messagesListRecyclerView.scrollToPosition(0);
                } else if (localViewWhichWasClicked.getId() == ResourceIds.toggle_message_options_button) {
                    Logger.debug("ChatviewRedesignedFragment",  "transitionDebug:      - _localOnClickListener - toggle_message_options_button triggered");
                    // The toggle maps each settled state to its way out: options and sticker bar
                    // back to plain input, sticker previews back to the sticker bar, media views
                    // back to plain input, and the plain or gallery states open the options bar
                    // with or without media buttons.
                    if (_currentLayout == _wishedLayout) {
                        switch (_currentLayout) {
                            case OPTIONS_BAR_IS_EXPANDED_MEDIA_MESSAGES_DEACTIVATED:
                            case OPTIONS_BAR_IS_EXPANDED_MEDIA_MESSAGES_ACTIVATED:
                                _wishedLayout = LayoutStateIdentifier.MESSAGE_EDITTEXT_IS_EXPANDED;
                                break;
                            case STICKERS_BAR_IS_EXPANDED:
                                _wishedLayout = LayoutStateIdentifier.MESSAGE_EDITTEXT_IS_EXPANDED;
                                closePreviewLayout(true);
                                break;
                            case STICKER_PREVIEW_IS_EXPANDED:
                            case STICKER_PREVIEW_IS_EXPANDED_WITH_KEYBOARD:
                                _wishedLayout = LayoutStateIdentifier.STICKERS_BAR_IS_EXPANDED;
                                closePreviewLayout(false);
                                break;
                            case MEDIA_PREVIEW_IS_EXPANDED:
                            case MEDIA_PREVIEW_IS_EXPANDED_WITH_KEYBOARD:
                                _wishedLayout = LayoutStateIdentifier.MESSAGE_EDITTEXT_IS_EXPANDED;
                                closeImagePreviewLayout();
                                break;
                            case MEDIA_MESSAGE_FULLSCREEN_VIEW_IS_EXPANDED:
                                _wishedLayout = LayoutStateIdentifier.MESSAGE_EDITTEXT_IS_EXPANDED;
                                closeFullscreenMediaLayout();
                                break;
                            default:
                                if (BasicRegistrationInformation.getInstance().shouldEnableImageMessages()) {
                                    _wishedLayout = LayoutStateIdentifier.OPTIONS_BAR_IS_EXPANDED_MEDIA_MESSAGES_ACTIVATED;
                                } else {
                                    _wishedLayout = LayoutStateIdentifier.OPTIONS_BAR_IS_EXPANDED_MEDIA_MESSAGES_DEACTIVATED;
                                }
                                break;
                        }
                        startLayoutTransition(true);
                        return;
                    }
                } else if (localViewWhichWasClicked.getId() == ResourceIds.img_from_camera_btn) {
                    if (BasicRegistrationInformation.getInstance().shouldEnableImageMessages()) {
                        _imageWasPickedFromGallery = false;
                        // The returned URI is where the capture is written; onActivityResult uses
                        // this stored URI for camera results instead of the result data.
                        _tempMediaUri = ImageHelper.getInstance().startCameraCapture(this, false);
                        Logger.debug("ChatviewRedesignedFragment",  "userProfileDebug:      - _localOnClickListener - img_from_camera_btn triggered");
                        return;
                    }
                } else if (localViewWhichWasClicked.getId() == ResourceIds.img_from_gallery_btn) {
                    if (BasicRegistrationInformation.getInstance().shouldEnableImageMessages()) {
                        // The gallery flag is not set here; onActivityResult sets it when a
                        // gallery result with a URI arrives.
                        ImageHelper.getInstance().startGalleryPicker(this, false);
                        Logger.debug("ChatviewRedesignedFragment",  "userProfileDebug:      - _localOnClickListener - img_from_gallery_btn triggered");
                        return;
                    }
                } else if (localViewWhichWasClicked.getId() == ResourceIds.show_stickers_btn) {
                    Logger.debug("ChatviewRedesignedFragment",  "userProfileDebug:      - _localOnClickListener - show_stickers_btn triggered");
                    // Stickers open only from a settled options bar, so the sticker bar is always
                    // entered from an options bar.
                    if (_currentLayout == _wishedLayout && (_currentLayout == LayoutStateIdentifier.OPTIONS_BAR_IS_EXPANDED_MEDIA_MESSAGES_DEACTIVATED || _currentLayout == LayoutStateIdentifier.OPTIONS_BAR_IS_EXPANDED_MEDIA_MESSAGES_ACTIVATED)) {
                        _wishedLayout = LayoutStateIdentifier.STICKERS_BAR_IS_EXPANDED;
                        startLayoutTransition(true);
                        return;
                    }
                } else if (localViewWhichWasClicked.getId() == ResourceIds.circular_char_counter) {
                    Logger.debug("ChatviewRedesignedFragment",  "userProfileDebug:      - _localOnClickListener - circular_char_counter triggered");
                    if (_currentLayout == _wishedLayout && (_currentLayout == LayoutStateIdentifier.OPTIONS_BAR_IS_EXPANDED_MEDIA_MESSAGES_DEACTIVATED || _currentLayout == LayoutStateIdentifier.OPTIONS_BAR_IS_EXPANDED_MEDIA_MESSAGES_ACTIVATED)) {
                        _wishedLayout = LayoutStateIdentifier.MESSAGE_EDITTEXT_IS_EXPANDED;
                        startLayoutTransition(true);
                        return;
                    }
                } else if (localViewWhichWasClicked.getId() == ResourceIds.send_message_btn) {
                    Logger.debug("ChatviewRedesignedFragment",  "userProfileDebug:      - _localOnClickListener - send_message_btn triggered");
                    if (IS_SEND_BUTTON_SPAM_PROTECTION_ACTIVE) {
                        return;
                    }
                    // Sending needs a settled layout and a loaded profile. The payload is chosen
                    // in order: a picked image while image messages are on, then a previewed
                    // sticker, then plain text; the typed text goes along in all three.
                    if (_currentLayout == _wishedLayout && _userToChatWith != null) {
                        boolean messageSent = false;
                        String messageText = _messageInputEditText.getText().toString();
                        if (_selectedMediaUri != null && BasicRegistrationInformation.getInstance().shouldEnableImageMessages()) {
                            Uri[] mediaUris = { _selectedMediaUri };
                            // Gallery picks pass null as the last argument; camera captures pass
                            // the same URI array again.
                            if (_imageWasPickedFromGallery) {
                                messageSent = sendMedia(mediaUris, _userToChatWith, messageText, null);
                            } else {
                                messageSent = sendMedia(mediaUris, _userToChatWith, messageText, mediaUris);
                            }
                        } else if (_previewedStickerPosition[0] != -1 && _previewedStickerPosition[1] != -1) {
                            // A previewed sticker whose group is not enabled sends nothing, and
                            // the layout stays as it is.
                            if (((ListEntry) StickerManager.getInstance().getStickerGroups().get(_previewedStickerPosition[0])).isEnabled()) {
                                messageSent = sendSticker(_userToChatWith, _previewedStickerPosition[0], _previewedStickerPosition[1], messageText);
                                _lastSelectedStickerGroupPosition = _previewedStickerPosition[0];
                            }
                        } else {
                            messageSent = sendMessage(_userToChatWith, messageText);
                        }

                        // A send returns true only after the block, pending and credit checks
                        // passed; then the button is refreshed and the layout goes back to plain
                        // input.
                        if (messageSent) {
                            updateSendButtonState();
                            _wishedLayout = LayoutStateIdentifier.MESSAGE_EDITTEXT_IS_EXPANDED;
                            startLayoutTransition(true);
                        }
                    }
                }
            }
        }
    };
    /**
     * The layout is reversed, so position 0 is the bottom item; once it becomes the first visible
     * item the new-message badge is hidden.
     */
    private final RecyclerView.OnScrollListener _messagesListScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView _messagesListRecyclerView, int dx, int dy) {
            super.onScrolled(_messagesListRecyclerView, dx, dy);
            if (ChatviewRedesignedFragment.this._messageLayoutManager != null) {
                Logger.debug("ChatviewRedesignedFragment", "scrollDebug:    _messagesListScrollListener - onScrolled");
                int currentFirstVisiblePosition = ChatviewRedesignedFragment.this._messageLayoutManager.findFirstVisibleItemPosition();
                Logger.debug("ChatviewRedesignedFragment", "scrollDebug:    _messagesListScrollListener - onScrolled - currentFirstVisiblePosition = " + currentFirstVisiblePosition);
                if (currentFirstVisiblePosition == 0 && ChatviewRedesignedFragment.this._newMessageBadgeTextView.getVisibility() != View.GONE)
                {
                    ChatviewRedesignedFragment.this._newMessageBadgeTextView.setVisibility(View.GONE);
                }
            }

        }
    };
    /**
     * Translates MotionLayout state ids back into LayoutStateIdentifier values. _previousLayout is
     * saved before the change, and an unknown id leaves _currentLayout as it was while still
     * ending the animation flag.
     */
    private final MotionLayout.TransitionListener transitionListener = new MotionLayout.TransitionListener() {

        @Override
        public void onTransitionCompleted(MotionLayout motionLayout, int currentStateId) {
            Logger.debug("ChatviewRedesignedFragment",  "transitionDebug:      - _localTransitionListener - onTransitionCompleted");
            ChatviewRedesignedFragment.this._previousLayout = ChatviewRedesignedFragment.this._currentLayout;
            if (currentStateId == ResourceIds.edittext_expanded) {
                Logger.debug("ChatviewRedesignedFragment",  "transitionDebug:      - _localTransitionListener - onTransitionCompleted - currentStateId = edittext_expanded");
                ChatviewRedesignedFragment.this._currentLayout = LayoutStateIdentifier.MESSAGE_EDITTEXT_IS_EXPANDED;
            } else if (currentStateId == ResourceIds.edittext_expanded_with_gallery) {
                Logger.debug("ChatviewRedesignedFragment",  "transitionDebug:      - _localTransitionListener - onTransitionCompleted - currentStateId = edittext_expanded_with_gallery");
                ChatviewRedesignedFragment.this._currentLayout = LayoutStateIdentifier.MESSAGE_EDITTEXT_IS_EXPANDED_WITH_GALLERY;
            } else if (currentStateId == ResourceIds.options_expanded_media_deactivated) {
                Logger.debug("ChatviewRedesignedFragment",  "transitionDebug:      - _localTransitionListener - onTransitionCompleted - currentStateId = options_expanded");
                ChatviewRedesignedFragment.this._currentLayout = LayoutStateIdentifier.OPTIONS_BAR_IS_EXPANDED_MEDIA_MESSAGES_DEACTIVATED;
            } else if (currentStateId == ResourceIds.options_expanded_media_activated) {
                Logger.debug("ChatviewRedesignedFragment",  "transitionDebug:      - _localTransitionListener - onTransitionCompleted - currentStateId = options_expanded");
                ChatviewRedesignedFragment.this._currentLayout = LayoutStateIdentifier.OPTIONS_BAR_IS_EXPANDED_MEDIA_MESSAGES_ACTIVATED;
            } else if (currentStateId == ResourceIds.stickers_expanded) {
                Logger.debug("ChatviewRedesignedFragment",  "transitionDebug:      - _localTransitionListener - onTransitionCompleted - currentStateId = stickers_expanded");
                ChatviewRedesignedFragment.this._currentLayout = LayoutStateIdentifier.STICKERS_BAR_IS_EXPANDED;
            } else if (currentStateId == ResourceIds.sticker_preview_expanded) {
                Logger.debug("ChatviewRedesignedFragment",  "transitionDebug:      - _localTransitionListener - onTransitionCompleted - currentStateId = sticker_preview_expanded");
                ChatviewRedesignedFragment.this._currentLayout = LayoutStateIdentifier.STICKER_PREVIEW_IS_EXPANDED;
            } else if (currentStateId == ResourceIds.sticker_preview_expanded_with_keyboard) {
                Logger.debug("ChatviewRedesignedFragment",  "transitionDebug:      - _localTransitionListener - onTransitionCompleted - currentStateId = sticker_preview_expanded_with_keyboard");
                ChatviewRedesignedFragment.this._currentLayout = LayoutStateIdentifier.STICKER_PREVIEW_IS_EXPANDED_WITH_KEYBOARD;
            } else if (currentStateId == ResourceIds.media_preview_expanded) {
                Logger.debug("ChatviewRedesignedFragment",  "transitionDebug:      - _localTransitionListener - onTransitionCompleted - currentStateId = media_preview_expanded");
                ChatviewRedesignedFragment.this._currentLayout = LayoutStateIdentifier.MEDIA_PREVIEW_IS_EXPANDED;
                // Media preview states refresh the counter because the cost switches to the fixed
                // media count while _selectedMediaUri is set.
                ChatviewRedesignedFragment.this.updateCharacterCounter();
            } else if (currentStateId == ResourceIds.media_preview_expanded_with_keyboard) {
                Logger.debug("ChatviewRedesignedFragment",  "transitionDebug:      - _localTransitionListener - onTransitionCompleted - currentStateId = media_preview_expanded_with_keyboard");
                ChatviewRedesignedFragment.this._currentLayout = LayoutStateIdentifier.MEDIA_PREVIEW_IS_EXPANDED_WITH_KEYBOARD;
                ChatviewRedesignedFragment.this.updateCharacterCounter();
            } else if (currentStateId == ResourceIds.media_message_fullscreen_expanded) {
                Logger.debug("ChatviewRedesignedFragment",  "transitionDebug:      - _localTransitionListener - onTransitionCompleted - currentStateId = media_preview_expanded_with_keyboard");
                ChatviewRedesignedFragment.this._currentLayout = LayoutStateIdentifier.MEDIA_MESSAGE_FULLSCREEN_VIEW_IS_EXPANDED;
            }

            ChatviewRedesignedFragment.this._animationInProgress.set(false);
            ChatviewRedesignedFragment.this.updateInputBackgroundVisibility();
            // With the input visible, the counter is refreshed and a non-empty draft regains
            // focus, so typing can go on after the bar changes.
            if (ChatviewRedesignedFragment.this._messageInputEditText != null && ChatviewRedesignedFragment.this._messageInputEditText.getVisibility() == View.VISIBLE) {
                if (ChatviewRedesignedFragment.this._messageInputEditText.getText() != null && ChatviewRedesignedFragment.this._messageInputEditText.getText().toString() != null) {
                    ChatviewRedesignedFragment.this.updateCharacterCounter();
                    if (!ChatviewRedesignedFragment.this._messageInputEditText.getText().toString().isEmpty()) {
                        ChatviewRedesignedFragment.this._messageInputEditText.requestFocus();
                    }
                }

            }
            // Leaving the sticker bar for an options bar restores WRAP_CONTENT height on the
            // list when an earlier layout change had marked it adjusted. The change is posted so
            // that it runs after the current layout pass.
            if (ChatviewRedesignedFragment.this._messagesHeightAdjusted && ChatviewRedesignedFragment.this._previousLayout == LayoutStateIdentifier.STICKERS_BAR_IS_EXPANDED &&
                    (ChatviewRedesignedFragment.this._currentLayout == LayoutStateIdentifier.OPTIONS_BAR_IS_EXPANDED_MEDIA_MESSAGES_ACTIVATED || ChatviewRedesignedFragment.this._currentLayout == LayoutStateIdentifier.OPTIONS_BAR_IS_EXPANDED_MEDIA_MESSAGES_DEACTIVATED)
                    && ChatviewRedesignedFragment.this._messagesListRecyclerView != null) {
                ChatviewRedesignedFragment.this._messagesListRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ChatviewRedesignedFragment.this._messagesListRecyclerView != null) {
                            Logger.debug("ChatviewRedesignedFragment",  "transitionDebug:      - _localTransitionListener - onTransitionCompleted. height set");
                            ChatviewRedesignedFragment.this._messagesListRecyclerView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            ChatviewRedesignedFragment.this._messagesListRecyclerView.requestLayout();
                        }
                    }
                });
            }

        }

        @Override
        public void onTransitionStarted(MotionLayout motionLayout, int startId, int endId) {
            Logger.debug("ChatviewRedesignedFragment",  "transitionDebug:      - _localTransitionListener - onTransitionStarted. _currentLayoutState = " + String.valueOf(ChatviewRedesignedFragment.this._currentLayout) + " ; _desiredLayoutState = " + String.valueOf(ChatviewRedesignedFragment.this._wishedLayout));
            ChatviewRedesignedFragment.this._animationInProgress.set(true);
            // Before moving to the plain input (except from the media preview), to the gallery or
            // sticker preview states, or from the sticker bar to an options bar, an adjusted list
            // goes back to WRAP_CONTENT height.
            if ((ChatviewRedesignedFragment.this._currentLayout != LayoutStateIdentifier.MEDIA_PREVIEW_IS_EXPANDED && ChatviewRedesignedFragment.this._wishedLayout == LayoutStateIdentifier.MESSAGE_EDITTEXT_IS_EXPANDED ||
                    ChatviewRedesignedFragment.this._wishedLayout == LayoutStateIdentifier.MESSAGE_EDITTEXT_IS_EXPANDED_WITH_GALLERY ||
                    ChatviewRedesignedFragment.this._wishedLayout == LayoutStateIdentifier.STICKER_PREVIEW_IS_EXPANDED || ChatviewRedesignedFragment.this._wishedLayout == LayoutStateIdentifier.STICKER_PREVIEW_IS_EXPANDED_WITH_KEYBOARD || ChatviewRedesignedFragment.this._currentLayout == LayoutStateIdentifier.STICKERS_BAR_IS_EXPANDED &&
                    (ChatviewRedesignedFragment.this._wishedLayout == LayoutStateIdentifier.OPTIONS_BAR_IS_EXPANDED_MEDIA_MESSAGES_ACTIVATED || ChatviewRedesignedFragment.this._wishedLayout == LayoutStateIdentifier.OPTIONS_BAR_IS_EXPANDED_MEDIA_MESSAGES_DEACTIVATED))
                    && ChatviewRedesignedFragment.this._messagesListRecyclerView != null && ChatviewRedesignedFragment.this._messagesHeightAdjusted) {
                Logger.debug("ChatviewRedesignedFragment",  "transitionDebug:      - _localTransitionListener - onTransitionStarted. height set");
                ChatviewRedesignedFragment.this._messagesListRecyclerView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }

        }

        @Override
        public void onTransitionChange(MotionLayout motionLayout, int startId, int endId, float progress) {
        }

        @Override
        public void onTransitionTrigger(MotionLayout motionLayout, int triggerId, boolean positive, float progress) {
        }
    };

    /**
     * Tracks the input. afterTextChanged keeps an empty field to one line and lets text grow to
     * five lines, then updates the cost counter. onTextChanged refreshes the send button and input
     * background and sends a typing notice only when characters were inserted, so deletions send
     * none.
     */
    final private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            boolean isEmpty = ChatviewRedesignedFragment.this._messageInputEditText.getText().toString().length() <= 0;
            EditText inputEditText = ChatviewRedesignedFragment.this._messageInputEditText;
            if (isEmpty) {
                inputEditText.setMaxLines(1);
            } else {
                inputEditText.setMaxLines(5);
            }

            ChatviewRedesignedFragment.this.updateCharacterCounter();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (ChatviewRedesignedFragment.this._sendMessageButton != null) {
                ChatviewRedesignedFragment.this.updateSendButtonState();
                ChatviewRedesignedFragment.this.updateInputBackgroundVisibility();
                if (ChatviewRedesignedFragment.this._userToChatWithSlug != null && !ChatviewRedesignedFragment.this._userToChatWithSlug.isEmpty() && count > 0) {
                    DataService.getInstance().sendTypingNotification(ChatviewRedesignedFragment.this._userToChatWithSlug);
                }

            }
        }
    };

    public ChatviewRedesignedFragment() {
    }

    /**
     * Example: a 31-character draft in the plain input state hides the toggle container and its
     * background; the same draft in any other state, or a 30-character draft, shows them. Each
     * visibility is written only when it differs from the current one.
     */
    private void updateInputBackgroundVisibility() {
        if (this._messageInputEditText != null && this._messageInputEditText.getText() != null
            && this._messageInputEditText.getText().toString() != null && this._messageInputContainerView != null && this._messageInputBackGroundViewLayup != null) {
            // long texts hide the options toggle to leave room for the input
            if (this._messageInputEditText.getText().toString().length() > 30 && this._currentLayout == LayoutStateIdentifier.MESSAGE_EDITTEXT_IS_EXPANDED) {
                if (this._messageInputContainerView.getVisibility() != View.GONE) {
                    this._messageInputContainerView.setVisibility(View.GONE);
                }

                if (this._messageInputBackGroundViewLayup.getVisibility() != View.GONE) {
                    this._messageInputBackGroundViewLayup.setVisibility(View.GONE);
                }

            } else {
                if (this._messageInputContainerView.getVisibility() != View.VISIBLE) {
                    this._messageInputContainerView.setVisibility(View.VISIBLE);
                }

                if (this._messageInputBackGroundViewLayup.getVisibility() != View.VISIBLE) {
                    this._messageInputBackGroundViewLayup.setVisibility(View.VISIBLE);
                }

            }
        }
    }

    /**
     * Prepares _tempMediaUri for upload through Picasso and hands the result to the Target from
     * getTarget. It reads EXIF rotation, picks a 1080 or 2160 pixel bound, scales and possibly
     * crops, and answers images without EXIF data, under 200 pixels on a side or in GIF form with
     * a retry notice.
     */
    private void resizeImageForUpload() {
        ExifInterface eInterface = AppUtils.getExifInterface(_tempMediaUri);

        int rotationHow = 0;
        if (eInterface != null) {
            int orientation = eInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Standard EXIF orientation values: 3 is upside down, 6 needs a 90 degree turn and 8 a
            // 270 degree turn; any other value keeps 0.
            switch(orientation) {
                case 3:
                    rotationHow = 180;
                    break;
                case 8:
                    rotationHow = 270;
                    break;
                case 6:
                    rotationHow = 90;
            }
        }

        ConnectivityManager cManager = (ConnectivityManager)MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeConnection = cManager.getActiveNetworkInfo();
        boolean deviceIsOnWifi = DeviceInfo.isWifiConnected(activeConnection);
        // The 2160 bound needs Wi-Fi, a device not flagged by ImageCropHelper.isExcludedDevice, a
        // display at least 1080 pixels wide and no low memory; a non-null findScammyCountry result
        // falls back to 1080.
        boolean shouldHaveLargeImages = deviceIsOnWifi && !ImageCropHelper.isExcludedDevice && MyApplication.getInstance().getResources().getDisplayMetrics().widthPixels >= 1080 && !MyApplication.getInstance().hasLowMemory();

        if (shouldHaveLargeImages && AppUtils.findScammyCountry(null) != null) {
            shouldHaveLargeImages = false;
        }

        int desiredImageWidth = shouldHaveLargeImages ? 2160 : 1080;
        int[] imageDimensions = AppUtils.getImageDimensions(this._tempMediaUri);
        int originalImageWidth = imageDimensions[0];
        int originalImageHeight = imageDimensions[1];
        // For a quarter turn width and height are swapped, so every size check below works on the
        // image as it will appear. Example: a file reported as 4000 wide and 3000 high with
        // orientation 6 is checked as 3000 by 4000.
        if (rotationHow == 90 || rotationHow == 270) {
            int temp = originalImageWidth;
            originalImageWidth = originalImageHeight;
            originalImageHeight = temp;
        }

        String mimeType = MyApplication.getInstance().getContentResolver().getType(this._tempMediaUri);
        Logger.debug("ChatviewRedesignedFragment", "imgUploadDebug:    resizeImageForUpload() - loaded image from " + this._tempMediaUri.getPath() + " | toString = " + this._tempMediaUri.toString() + " | originalImageWidth = " + originalImageWidth + " | originalImageHeight = " + originalImageHeight + " | originalDimensionRatio = " + ((float)originalImageWidth / (float)originalImageHeight) + " | mimeType = " + mimeType);
        // Images without EXIF data, smaller than 200 pixels on either side, or GIFs by URI text or
        // MIME type go to the retry branch.
        if (eInterface != null && originalImageWidth >= 200 && originalImageHeight >= 200 && !this._tempMediaUri.toString().toLowerCase(Locale.US).contains(".gif") && !"image/gif".equals(mimeType)) {
            int finalImageWidth;
            int finalImageHeight;
            float resizeScaleFactor;
            // With both sides at least 400, a side over the bound downscales by the tighter ratio,
            // otherwise the size stays. Example with bound 1080: 4000 by 3000 gives min(0.27,
            // 0.36) = 0.27. A side under 400 upscales by the larger ratio: 300 by 250 gives
            // max(1.33, 1.6) = 1.6.
            if (originalImageWidth >= 400 && originalImageHeight >= 400) {
                if (originalImageWidth > desiredImageWidth || originalImageHeight > desiredImageWidth) {
                    Logger.debug("ChatviewRedesignedFragment", "imgUploadDebug:    resizeImageForUpload() - image is too large and must be downscaled");
                    resizeScaleFactor = Math.min((float)desiredImageWidth / (float)originalImageWidth, (float)desiredImageWidth / (float)originalImageHeight);
                } else {
                    resizeScaleFactor = 1.0F;
                }
            } else {
                Logger.debug("ChatviewRedesignedFragment", "imgUploadDebug:    resizeImageForUpload() - image is too small and must be upscaled");
                resizeScaleFactor = Math.max(400.0F / (float)originalImageWidth, 400.0F / (float)originalImageHeight);
            }

            Logger.debug("ChatviewRedesignedFragment", "imgUploadDebug:    resizeImageForUpload() - resizeScaleFactor = " + resizeScaleFactor);
            RequestCreator requestCreator = ImageHelper.getInstance().getPicasso().load(this._tempMediaUri).rotate(rotationHow);
            // A side over the bound also adds centerCrop, which Picasso applies together with the
            // resize set below.
            if (originalImageWidth > desiredImageWidth || originalImageHeight > desiredImageWidth) {
                Logger.debug("ChatviewRedesignedFragment", "imgUploadDebug:    resizeImageForUpload() - images dimension-rate is not fitting -> image has to be cropped");
                requestCreator = requestCreator.centerCrop();
            }

            if (resizeScaleFactor != 1.0F) {
                // Each side is clamped to the range 400 to the bound. Example: 4000 by 3000 at
                // 0.27 becomes 1080 by 810; 1000 by 300 at 1.33 becomes min(1080, 1333) = 1080 by
                // 400; 300 by 250 at 1.6 becomes 480 by 400.
                finalImageWidth = Math.max(400, Math.min(desiredImageWidth, Math.round((float)originalImageWidth * resizeScaleFactor)));
                finalImageHeight = Math.max(400, Math.min(desiredImageWidth, Math.round((float)originalImageHeight * resizeScaleFactor)));
                Logger.debug("ChatviewRedesignedFragment", "imgUploadDebug:    resizeImageForUpload() - finalImageWidth = " + finalImageWidth + " | finalImageHeight = " + finalImageHeight);
                // On Android 9 and later with large images allowed, a small image within the
                // listed sizes goes through ImageTransformation and a ResizeTransformation at
                // twice its size instead, so 300 by 250 becomes 600 by 500 rather than 480 by 400.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && shouldHaveLargeImages && (originalImageWidth < 400 && originalImageHeight <= 800 || originalImageWidth <= 800 && originalImageHeight < 400)) {
                    requestCreator = requestCreator.transform(new ImageTransformation()).transform(new ResizeTransformation(originalImageWidth * 2, originalImageHeight * 2));
                } else {
                    requestCreator = requestCreator.resize(finalImageWidth, finalImageHeight);
                }
            }

            // Picasso holds a Target only weakly, and getTarget stores it as the preview view's
            // tag so it lives until the load ends.
            Target target = this.getTarget();
            requestCreator.into(target);
        } else {
            Logger.debug("ChatviewRedesignedFragment", "imgUploadDebug:    resizeImageForUpload() - image is too small");
            // The retry repeats the original source; a camera retry stores the new capture URI for
            // the next result.
            Runnable runnableToRetryImagePicking = () -> {
                if (this._imageWasPickedFromGallery) {
                    ImageHelper.getInstance().startGalleryPicker(this, false);
                    Logger.debug("ChatviewRedesignedFragment", "imgUploadDebug:    resizeImageForUpload() - retrying picking a gallery image");
                } else {
                    this._tempMediaUri = ImageHelper.getInstance().startCameraCapture(this, false);
                    Logger.debug("ChatviewRedesignedFragment", "imgUploadDebug:    resizeImageForUpload() - retrying picking a camera image");
                }

            };
            HashMap pairs = NotificationManager2.getInstance().getContentFactory().buildRetryNotification(runnableToRetryImagePicking);
            Identifiers.NotificationIdentifier _notificationId = Identifiers.NotificationIdentifier.Notification_General_Error;
            NotificationManager2.getInstance().showNotification(_notificationId, pairs);
        }

    }

    /**
     * Called through the adapter callback when a message is added. An own message jumps to
     * position 0. For a partner message with no writing indicator and no badge, a first visible
     * position above 1 shows the badge while 0 or 1 jumps to the bottom. The second block reads
     * the position again and shows the badge whenever position 0 is not first and no indicator
     * shows.
     */
    final void handleScrollForNewMessage(boolean newMessageIsMaster) {
        Logger.debug("ChatviewRedesignedFragment", "newMessageBadgeDebug:    handleScrollForNewMessage()");
        if (this.getActivity() != null && !this.getActivity().isFinishing() && !this.isDetached() && !this.isRemoving()) {
            if (this._messagesListRecyclerView != null && this._messageLayoutManager != null) {
                if (newMessageIsMaster) {
                    this._messagesListRecyclerView.scrollToPosition(0);
                } else {
                    int currentFirstVisiblePosition = this._messageLayoutManager.findFirstVisibleItemPosition();
                    if (this._messagesListAdapter != null) {
                        boolean isHidingNewestMessage = this._messagesListAdapter.isWritingIndicatorShown();
                        Logger.debug("ChatviewRedesignedFragment", "newMessageBadgeDebug:    handleScrollForNewMessage() - currentFirstVisiblePosition = " + currentFirstVisiblePosition + " - isHidingNewestMessageForFinishingWritingAnimation = " + isHidingNewestMessage);
                        if (!isHidingNewestMessage && this._newMessageBadgeTextView.getVisibility() != View.VISIBLE) {
                            if (currentFirstVisiblePosition > 1) {
                                this._newMessageBadgeTextView.setVisibility(View.VISIBLE);
                            } else {
                                this._messagesListRecyclerView.scrollToPosition(0);
                            }
                        }
                    }
                }
            }

            if (this._messagesListRecyclerView != null && this._messageLayoutManager != null) {
                int currentFirstVisiblePosition = this._messageLayoutManager.findFirstVisibleItemPosition();
                if (this._messagesListAdapter != null) {
                    Logger.debug("ChatviewRedesignedFragment", "newMessageBadgeDebug:    handleScrollForNewMessage() - currentFirstVisiblePosition = " + currentFirstVisiblePosition + " - isHidingNewestMessageForFinishingWritingAnimation = " + this._messagesListAdapter.isWritingIndicatorShown());
                    if (!this._messagesListAdapter.isWritingIndicatorShown() && currentFirstVisiblePosition != 0 && this._newMessageBadgeTextView.getVisibility() != View.VISIBLE) {
                        this._newMessageBadgeTextView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

    }

    /**
     * Rebuilds the sticker UI from StickerManager on each call: a fresh pager adapter and one
     * page-change listener, then the group strip and pages only when the first group has items. It
     * may set stickerCharacterCount from the last selected group and return early; without groups
     * it sets IS_STICKER_GROUPS_EMPTY, and without a StickerManager it shows the not-found notice.
     */
    private void initStickerViews() {
        Logger.debug("ChatviewRedesignedFragment", "userProfileDebug:      - initStickerViews()");
        if (this._rootView != null) {
            this._stickersViewPagerAdapter = new ViewListPagerAdapter();
            this._stickersViewPager.setAdapter(this._stickersViewPagerAdapter);
            if (this._stickersViewPager.getAdapter() != null) {
                this._stickersViewPager.getAdapter().notifyDataSetChanged();
            }

            // Listeners are cleared before adding, so repeated rebuilds leave a single
            // PageChangeListener on the pager.
            this._stickersViewPager.clearOnPageChangeListeners();
            this._stickersViewPager.addOnPageChangeListener(new PageChangeListener(this));
            LinearLayoutManager stickerGroupsLayoutManager = new LinearLayoutManager(this.getActivity(), LinearLayoutManager.HORIZONTAL, false);
            // A strip tap stores the group in _lastSelectedStickerPosition[0] and pages there; a
            // -1 position is stored but does not page.
            StickerGroupAdapter.StickerClickListener stickerGroupListListener = (clickedStickerRecyclerViewPosition) -> {
                ChatviewRedesignedFragment.this._lastSelectedStickerPosition[0] = clickedStickerRecyclerViewPosition;
                if (clickedStickerRecyclerViewPosition != -1) {
                    ChatviewRedesignedFragment.this._stickersViewPager.setCurrentItem(clickedStickerRecyclerViewPosition);
                }

            };
            if (StickerManager.getInstance() != null && StickerManager.getInstance().getStickerGroups() != null
                    && StickerManager.getInstance().getStickerGroups().size() > 0 && ((ListEntry) StickerManager.getInstance().getStickerGroups().get(0)).getItems() != null
                    && ((ListEntry) StickerManager.getInstance().getStickerGroups().get(0)).getItems().size() > 0) {
                IS_STICKER_GROUPS_EMPTY = false;
                this._stickerGroupsAdapter = new StickerGroupAdapter(StickerManager.getInstance(), stickerGroupListListener);
                this._stickerGroupRecyclerView.setLayoutManager(stickerGroupsLayoutManager);
                this._stickerGroupRecyclerView.setAdapter(this._stickerGroupsAdapter);
                this.fillViewPagerWithStickerGroups();

                // getIndex of the last selected group becomes the sticker cost used by
                // updateCharacterCounter; a failure here, such as an index outside the list, is
                // logged and the rebuild already done stays.
                try {
                    if (this._lastSelectedStickerPosition[0] != -1 && StickerManager.getInstance() != null &&
                            StickerManager.getInstance().getStickerGroups() != null) {
                        ListEntry spg = (ListEntry) StickerManager.getInstance().getStickerGroups().get(this._lastSelectedStickerPosition[0]);
                        if (spg != null) {
                            AnimationTiming.stickerCharacterCount = spg.getIndex();
                            return;
                        }
                    }
                } catch (Exception exception) {
                    CrashReporter.logException(exception, "ChatMessageFragment initStickerViews()");
                }
            } else {
                if (StickerManager.getInstance() == null) {
                    Logger.debug("ChatviewRedesignedFragment", "userProfileDebug:      - initStickerViews - calling makeStickersNotFoundNotification()");
                    this.makeStickersNotFoundNotification();
                    return;
                }

                IS_STICKER_GROUPS_EMPTY = true;
            }

        }
    }

    /**
     * Resets the media choice and refreshes counter, button and background. It acts only while the
     * preview view exists, so after onDestroyView the choice is kept.
     */
    private void closeImagePreviewLayout() {
        if (this._mediaPreviewImageView != null) {
            this._imageWasPickedFromGallery = true;
            this._selectedMediaUri = null;
            updateCharacterCounter();
            updateSendButtonState();
            updateInputBackgroundVisibility();
        }
    }

    /**
     * Fullscreen viewing holds no selection, so closing it only refreshes the input UI. Callers
     * set _wishedLayout away from fullscreen first, so updateSendButtonState here no longer
     * disables sending for that reason.
     */
    private void closeFullscreenMediaLayout() {
        if (this._mediaPreviewImageView != null) {
            updateCharacterCounter();
            updateSendButtonState();
            updateInputBackgroundVisibility();
        }
    }

    /**
     * Clears the sticker choice. With resetStickerGroup the group index goes too, as when leaving
     * the sticker bar; without it only the sticker index goes, so the bar returns to the same
     * page. Clearing index 1 removes the sticker cost and lets the send button disable when no
     * text is left.
     */
    final void closePreviewLayout(boolean resetStickerGroup) {
        if (this._stickerPreviewImage != null) {
            if (resetStickerGroup) {
                this._lastSelectedStickerPosition[0] = -1;
                this._stickerPositionToSpawnAfterBuyFinished[0] = -1;
                this._previewedStickerPosition[0] = -1;
            }

            this._lastSelectedStickerPosition[1] = -1;
            this._stickerPositionToSpawnAfterBuyFinished[1] = -1;
            this._previewedStickerPosition[1] = -1;
            this.updateCharacterCounter();
            if (this._stickerGroupsAdapter != null) {
                this._stickerGroupsAdapter.resetSelection();
            }

            this.updateSendButtonState();
            this.updateInputBackgroundVisibility();
        }
    }

    /**
     * Runs first in onResume, before listeners attach. It starts a sticker load when none runs and
     * the first group has no items, puts the slug's cached text back into the input and previews
     * the cached sticker name again. The preview's transition is refused here because listeners
     * are not attached yet; onResume then applies it without animation.
     */
    private void resumeConsideringUserProfileLoaded() {
        Logger.debug("ChatviewRedesignedFragment", "transitionDebug:     resumeConsideringUserProfileLoaded()");
        if (!StickerManager.getInstance().isLoading() && (StickerManager.getInstance().getStickerGroups() == null || StickerManager.getInstance().getStickerGroups().size() == 0
                || StickerManager.getInstance().getStickerGroups().get(0) == null
                || ((ListEntry) StickerManager.getInstance().getStickerGroups().get(0)).getItems().size() == 0)) {
            StickerManager.getInstance().loadStickers();
        }

        String savedStickerId = null;
        try {
            String savedMessage;
            if (this._userToChatWithSlug != null) {
                Logger.debug("ChatviewRedesignedFragment", "saveMessageDebug:     resumeConsideringUserProfileLoaded() - _userToChatWithSlug != null");
                savedMessage = DataCachingManager.getInstance().getSlugDisplayName(this._userToChatWithSlug);
            } else {
                savedMessage = null;
            }

            // Only non-empty text replaces the input; setText(null) first keeps the restored text
            // from joining what the field already holds.
            if (savedMessage != null && !savedMessage.isEmpty()) {
                Logger.debug("ChatviewRedesignedFragment", "chatMessagesCachingDebug:     resumeConsideringUserProfileLoaded() - this message was restored: " + savedMessage);
                this._messageInputEditText.setText(null);
                this._messageInputEditText.append(savedMessage);
            }
        } catch (Exception exception) {
            Logger.debug("ChatviewRedesignedFragment", "saveMessageDebug:     resumeConsideringUserProfileLoaded() - this exception was triggered:" + exception.getMessage());
            CrashReporter.logException(exception, "Crashlytics: #1397");
        }

        if (this._userToChatWithSlug != null) {
            savedStickerId = DataCachingManager.getInstance().getSlugSecondaryValue(this._userToChatWithSlug);
        }

        // The saved value is a sticker name; the groups are scanned and a name match stores its
        // group and index as the last selection before the preview opens.
        if (savedStickerId != null && !savedStickerId.isEmpty()) {
            int stickerGroupPosition = 0;
            for (ListEntry stickerGroup : (List<ListEntry>) StickerManager.getInstance().getStickerGroups()) {
                int stickerPosition = 0;
                for (StickerItem sticker : (List<StickerItem>) stickerGroup.getItems()) {
                    if (!sticker.getName().equals(savedStickerId)) {
                        stickerPosition++;
                        continue;
                    }

                    int[] restoredPosition = new int[2];
                    this._lastSelectedStickerPosition = restoredPosition;
                    restoredPosition[0] = stickerGroupPosition;
                    restoredPosition[1] = stickerPosition;
                    this.showStickerInPreview(stickerGroupPosition, stickerPosition);
                    break;
                }

                stickerGroupPosition++;
            }
        }
    }

    /**
     * Jumps or scrolls to position 0, the bottom of the reversed list. Nothing happens when the
     * list is empty, the app is not in front or not loaded, the fragment has no context, or the
     * list is mid-layout or already smooth-scrolling; any exception is swallowed so a late call
     * cannot crash.
     */
    private void scrollToEndOfMessages(boolean smoothScroll) {
        Logger.debug("ChatviewRedesignedFragment", "userProfileDebug:      - scrollToEndOfMessages()");

        try {
            if (this._messagesListRecyclerView != null && this._messagesListRecyclerView.getAdapter() != null && this._messagesListRecyclerView.getAdapter().getItemCount() > 0 && MainActivity.getInstance().isInForeground() && MainActivity.getInstance().isLoaded() && this.getContext() != null && this._messagesListRecyclerView.getLayoutManager() != null && this._messagesListRecyclerView.getLayoutManager().isAttachedToWindow() && !this._messagesListRecyclerView.getLayoutManager().isSmoothScrolling() && !this._messagesListRecyclerView.isInLayout() && !this._messagesListRecyclerView.isComputingLayout())
            {
                if (smoothScroll) {
                    if (this._messagesListRecyclerView.getLayoutManager() != null) {
                        RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(MainActivity.getInstance()) {
                            @Override
                            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                                // longer conversations scroll faster
                                float MILLISECONDS_PER_INCH = 1.5F;
                                // The factor multiplies the base milliseconds per pixel: lists up
                                // to 50 messages take 1.5 times as long, 51 to 200 take 0.8 times
                                // and over 200 take 0.3 times. Example: 250 cached messages make
                                // the scroll five times faster than 50 would (1.5 / 0.3).
                                if (StringUtils.isNotEmpty(ChatviewRedesignedFragment.this._userToChatWithSlug)
                                        && DataCachingManager.getInstance().getConversationMessagesResponseBySlug(ChatviewRedesignedFragment.this._userToChatWithSlug) != null) {
                                    ArrayList<MessageStructure> _messagesList = DataCachingManager.getInstance().getConversationMessagesResponseBySlug(ChatviewRedesignedFragment.this._userToChatWithSlug).getMessagesList();
                                    if (_messagesList != null) {
                                        if (_messagesList.size() > 200) {
                                            MILLISECONDS_PER_INCH = 0.3F;
                                        } else if (_messagesList.size() > 50) {
                                            MILLISECONDS_PER_INCH = 0.8F;
                                        }
                                    }
                                }

                                Logger.debug("ChatviewRedesignedFragment", "calculateSpeedPerPixel: " + MILLISECONDS_PER_INCH);
                                return super.calculateSpeedPerPixel(displayMetrics) * MILLISECONDS_PER_INCH;
                            }
                        };
                        smoothScroller.setTargetPosition(0);
                        this._messagesListRecyclerView.getLayoutManager().startSmoothScroll(smoothScroller);
                    } else {
                        this._messagesListRecyclerView.smoothScrollToPosition(0);
                    }
                } else {
                    this._messagesListRecyclerView.scrollToPosition(0);
                }

            }
        } catch (Exception _ignored) {
        }

    }

    /**
     * A positive delay posts on a new main-looper Handler; zero or less scrolls at once. The
     * guards in scrollToEndOfMessages are checked when the post runs.
     */
    final void scrollToEndOfMessagesDelayed(boolean smoothScroll, long postDelay) {
        if (postDelay > 0L) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ChatviewRedesignedFragment.this.scrollToEndOfMessages(smoothScroll);
                }
            }, postDelay);
        } else {
            this.scrollToEndOfMessages(smoothScroll);
        }

    }

    /**
     * Returns true only when the upload starts. A blocked partner gets the match notice and a slug
     * passing isNotPendingOrHiddenSlug the welcome notice; otherwise at least one URI and enough
     * credits are needed. The text goes with the media, and the input is not dimmed here.
     */
    private boolean sendMedia(Uri[] mediaUriToSend, UserProfile userToChatWith, String textMessageCombinedWithMedia, Uri[] originalUris) {
        Logger.debug("ChatviewRedesignedFragment", "userProfileDebug:      - sendMedia");
        NavigationManager viewManager = NavigationManager.getInstance();
        if (DataCachingManager.getInstance().isBlockedSlug(userToChatWith.getSlug())) {
            if (viewManager != null) {
                viewManager.hideKeyboard();
            }

            HashMap alertInformation = NotificationManager2.getInstance().getContentFactory().buildProfileMatchNotification(userToChatWith);
            NotificationManager2.getInstance().showNotification(Identifiers.NotificationIdentifier.Unspecified, alertInformation);
        } else if (DataCachingManager.getInstance().isNotPendingOrHiddenSlug(userToChatWith.getSlug())) {
            if (viewManager != null) {
                viewManager.hideKeyboard();
            }

            HashMap pendingInformation = NotificationManager2.getInstance().getContentFactory().buildWelcomeNotification(userToChatWith);
            NotificationManager2.getInstance().showNotification(Identifiers.NotificationIdentifier.Unspecified, pendingInformation);
        } else if (mediaUriToSend.length > 0 && this.hasEnoughCreditsForMessage()) {
            // The placeholder is stamped 900000 ms, 15 minutes, after the synced time: a synced
            // time of 1,000,000 ms gives 1,900,000. The same stamp ends tempSlug, which
            // sendMediaMessage receives along with the media.
            long modifiedCurrentTime = AppConfigService.getInstance().getSyncedTimeMillis(true) + 900000L;
            String tempSlug = "pendingDispatchMessage-" + userToChatWith.getSlug() + "-" + modifiedCurrentTime;
            Date modifiedCurrentDate = new Date(modifiedCurrentTime);
            MessageStructure pendingMessage = new MessageStructure(tempSlug, modifiedCurrentDate, null, mediaUriToSend[0].toString());
            DataCachingManager.getInstance().addPendingDispatchMessageToCachedLists(userToChatWith, pendingMessage);
            // The placeholder is already in the cache when this check runs, so the pending lock
            // may engage before the upload starts.
            this.checkIfChatIsBlockedByPendingMessages();
            DataService.getInstance().sendMediaMessage(mediaUriToSend, userToChatWith, textMessageCombinedWithMedia, tempSlug);
            this.closeImagePreviewLayout();
            this.scrollToEndOfMessagesDelayed(true, 500L);
            return true;
        }

        return false;
    }

    /**
     * Returns true only when the text was handed to DataService. Blocked and
     * isNotPendingOrHiddenSlug partners get a notice instead, and too few credits shows the
     * credits notice. On success the input is dimmed and unfocusable until the send-finished or
     * API-error broadcast restores it.
     */
    private boolean sendMessage(UserProfile userToChatWith, String textMessageToSend) {
        Logger.debug("ChatviewRedesignedFragment", "userProfileDebug:      - sendMessage");
        NavigationManager viewManager = NavigationManager.getInstance();
        if (DataCachingManager.getInstance().isBlockedSlug(userToChatWith.getSlug())) {
            if (viewManager != null) {
                viewManager.hideKeyboard();
            }

            HashMap alertInformation = NotificationManager2.getInstance().getContentFactory().buildProfileMatchNotification(userToChatWith);
            NotificationManager2.getInstance().showNotification(Identifiers.NotificationIdentifier.Unspecified, alertInformation);
        } else if (DataCachingManager.getInstance().isNotPendingOrHiddenSlug(userToChatWith.getSlug())) {
            if (viewManager != null) {
                viewManager.hideKeyboard();
            }

            HashMap pendingInformation = NotificationManager2.getInstance().getContentFactory().buildWelcomeNotification(userToChatWith);
            NotificationManager2.getInstance().showNotification(Identifiers.NotificationIdentifier.Unspecified, pendingInformation);
        } else {
            if (this.hasEnoughCreditsForMessage()) {
                DataService.getInstance().sendTextMessage(userToChatWith, textMessageToSend);
                if (viewManager != null) {
                    viewManager.hideKeyboard();
                }

                AppUtils.setTextAlpha(this._messageInputEditText, 0.3F);
                this._messageInputEditText.setClickable(false);
                this._messageInputEditText.setFocusableInTouchMode(false);
                this._messageInputEditText.setFocusable(false);
                return true;
            }

            return false;
        }

        return false;
    }

    /**
     * Same checks as sendMessage. The sticker is resolved by group and index before the credit
     * check, and its name, the extra text and the partner's username go to DataService. The cost
     * checked includes the sticker count while a sticker is selected.
     */
    private boolean sendSticker(UserProfile userToChatWith, int stickerGroupPosition, int stickerPosition, String additionalText) {
        Logger.debug("ChatviewRedesignedFragment", "userProfileDebug:      - sendSticker");
        NavigationManager viewManager = NavigationManager.getInstance();
        if (DataCachingManager.getInstance().isBlockedSlug(userToChatWith.getSlug())) {
            if (viewManager != null) {
                viewManager.hideKeyboard();
            }

            HashMap itemDetails = NotificationManager2.getInstance().getContentFactory().buildProfileMatchNotification(userToChatWith);
            NotificationManager2.getInstance().showNotification(Identifiers.NotificationIdentifier.Unspecified, itemDetails);
        } else if (DataCachingManager.getInstance().isNotPendingOrHiddenSlug(userToChatWith.getSlug())) {
            if (viewManager != null) {
                viewManager.hideKeyboard();
            }

            HashMap pendingInformation = NotificationManager2.getInstance().getContentFactory().buildWelcomeNotification(userToChatWith);
            NotificationManager2.getInstance().showNotification(Identifiers.NotificationIdentifier.Unspecified, pendingInformation);
        } else {
            StickerItem selectedSticker = (StickerItem) ((ListEntry) StickerManager.getInstance().getStickerGroups().get(stickerGroupPosition)).getItems().get(stickerPosition);
            if (this.hasEnoughCreditsForMessage())
            {
                DataService.getInstance().sendSticker(userToChatWith.getSlug(), selectedSticker.getName(), additionalText, userToChatWith.getUsername());
                if (viewManager != null) {
                    viewManager.hideKeyboard();
                }

                AppUtils.setTextAlpha(this._messageInputEditText, 0.3F);
                this._messageInputEditText.setClickable(false);
                this._messageInputEditText.setFocusableInTouchMode(false);
                this._messageInputEditText.setFocusable(false);
                return true;
            }
        }

        return false;
    }

    /**
     * Styles and enables the send button. In the bot slug chat the disclaimer is hidden and then
     * left alone; elsewhere it is shown while sending is possible and made INVISIBLE otherwise,
     * which keeps its space in the layout.
     */
    private void updateSendMessageButton(boolean sendMessageButtonEnabled) {
        boolean justUpdateEnabledAttribute = true;
        if (this._userToChatWith != null && this._userToChatWith.getSlug().equals("leaffair-help-bot")) {
            if (this._helpBotDisclaimerLayout != null && this._helpBotDisclaimerLayout.getVisibility() != View.GONE) {
                this._helpBotDisclaimerLayout.setVisibility(View.GONE);
            }
            justUpdateEnabledAttribute = false;
        }

        if (this._sendMessageButton != null) {
            if (sendMessageButtonEnabled)
            {
                this._sendMessageButton.applyShadow(ColorStringIds.send_button_enabled, ViewIds.send_button_corner_radius, 0, BooleanIds.send_button_style,
                        ColorStringIds.send_button_enabled, 0, 0);
                this._sendMessageButton.setEnabled(true);
                if (justUpdateEnabledAttribute) {
                    this._helpBotDisclaimerLayout.setVisibility(View.VISIBLE);
                }

            }
            else
            {
                this._sendMessageButton.applyShadow(android.R.color.transparent, ViewIds.send_button_corner_radius, 0, BooleanIds.send_button_style,
                        ColorStringIds.send_button_disabled, android.R.color.white, ViewIds.send_button_border_width);
                this._sendMessageButton.setEnabled(false);
                if (justUpdateEnabledAttribute) {
                    this._helpBotDisclaimerLayout.setVisibility(View.INVISIBLE);
                }
            }

        }
    }

    /**
     * The group's getCount is its price. Example: a price of 50 with a balance of 40 shows the
     * credits notice leading to the buy-credits page; with 60 it shows the buy notice, whose
     * button records the sticker to spawn, closes an overlay when the chat page is current, sets
     * the purchase lock and buys by lower-cased title.
     */
    private void showBuyStickerPackDialog(int outsideStickerGroupPosition, int outsideStickerPosition) {
        Runnable buyButtonClickListener;
        DataService dataService = DataService.getInstance();
        ListEntry clickedStickerGroup = (ListEntry) StickerManager.getInstance().getStickerGroups()
                .get(outsideStickerGroupPosition);
        String _stickerGroupTitle = clickedStickerGroup.getTitle().toLowerCase(Locale.US);
        int _coinsRequired = clickedStickerGroup.getCount();
        HashMap pairs;
        if (dataService.getCreditBalance() >= _coinsRequired) {
            buyButtonClickListener = () -> {
                ChatviewRedesignedFragment.this._stickerPositionToSpawnAfterBuyFinished[0] = outsideStickerGroupPosition;
                ChatviewRedesignedFragment.this._stickerPositionToSpawnAfterBuyFinished[1] = outsideStickerPosition;
                if (NavigationManager.getInstance().getCurrentPage() == Identifiers.PageIdentifier.Page_Chat) {
                    NavigationManager.getInstance().closeOverlayPage(false, true);
                }

                ChatviewRedesignedFragment.IS_STICKER_PURCHASE_IN_PROGRESS = true;
                dataService.buyStickerPack(_stickerGroupTitle, ChatviewRedesignedFragment.this._userToChatWithSlug);
            };
            pairs = NotificationManager2.getInstance().getContentFactory().buildBuyStickerPackNotification(buyButtonClickListener,
                    _stickerGroupTitle, _coinsRequired, clickedStickerGroup.getName());
        } else {
            buyButtonClickListener = () -> NavigationManager.getInstance().goToPage(Identifiers.PageIdentifier.Page_BuyCredits, null);
            pairs = NotificationManager2.getInstance().getContentFactory().buildStickerCreditsNotification(buyButtonClickListener,
                    clickedStickerGroup.getName());
        }

        NotificationManager2.getInstance().showNotification(Identifiers.NotificationIdentifier.Unspecified, pairs);
    }

    /**
     * Shows a picked image. A bitmap within display width plus 360 and height plus 640 is shown
     * directly; on a 1080 by 2280 display that allows up to 1440 by 2920. Larger ones load again
     * from _selectedMediaUri at display width with the spinner. The transition to the media
     * preview is posted 100 ms later through the toolbar.
     */
    final void showMediaInPreview(Bitmap pickedBmp) {
        Logger.debug("ChatviewRedesignedFragment", "imgUploadDebug:      - showMediaInPreview() - tempMediaUri = " + this._tempMediaUri);
        Logger.debug("ChatviewRedesignedFragment", "imgUploadDebug:      - showMediaInPreview() - currentlySelectedMediaUriForUpload = " + this._selectedMediaUri);
        if (this._selectedMediaUri != null && pickedBmp != null && this._mediaPreviewImageLoadingIndicatorProgressBar != null
                && this._mediaPreviewImageView != null) {
            if (pickedBmp.getWidth() <= MyApplication.getInstance().getResources().getDisplayMetrics().widthPixels + 360
                    && pickedBmp.getHeight() <= MyApplication.getInstance().getResources().getDisplayMetrics().heightPixels + 640) {
                this._mediaPreviewImageLoadingIndicatorProgressBar.setVisibility(View.GONE);
                this._mediaPreviewImageView.setImageBitmap(pickedBmp);
            } else {
                int displayWidth = MyApplication.getInstance().getResources().getDisplayMetrics().widthPixels;
                this._mediaPreviewImageLoadingIndicatorProgressBar.setVisibility(View.VISIBLE);
                ImageHelper.getInstance().displayImageInImageView(this._selectedMediaUri.toString(),
                                displayWidth, false, true, false,
                                0, this._mediaPreviewImageView, 0,
                                null,
                                this._mediaPreviewImageLoadingIndicatorProgressBar,
                                null, null);
            }

            this._wishedLayout = LayoutStateIdentifier.MEDIA_PREVIEW_IS_EXPANDED;
            this.updateSendButtonState();
            this.updateInputBackgroundVisibility();
            this.toolbar.postDelayed(() -> this.startLayoutTransition(true), 100L);
        }
    }

    /**
     * Opens a message image fullscreen. A source counts only with an image extension. A local URI
     * wins: if the URL is also an image, it loads after the URI with the shown drawable as
     * placeholder, or without one when the URI fails. The URL alone is used when no URI loaded;
     * with neither, nothing changes.
     */
    private void showMediaOfChatMessageInFullscreen(String uriToLoadMedia, String urlFromWhichTheMediaWillBeLoadedEventually) {
        Logger.debug("ChatviewRedesignedFragment", "imgUploadDebug:      - showMediaOfChatMessageInFullscreen() - clickedMediaUri = " + uriToLoadMedia + " - clickedMediaUrl = " + urlFromWhichTheMediaWillBeLoadedEventually);
        int imageWidth = ImageHelper.getInstance().getImageWidthForIdentifier(Identifiers.ImageWidthIdentifier.EXTRA_FULL_DISPLAY_WIDTH);
        boolean uriIsImage = false;
        if (uriToLoadMedia != null) {
            String lowerCaseUri = uriToLoadMedia.toLowerCase(Locale.US);
            uriIsImage = lowerCaseUri.endsWith(".jpg") || lowerCaseUri.endsWith(".jpeg") || lowerCaseUri.endsWith(".gif") || lowerCaseUri.endsWith(".png")
                    || lowerCaseUri.endsWith(".bmp") || lowerCaseUri.endsWith(".webp");
        }

        boolean urlIsImage = false;
        if (urlFromWhichTheMediaWillBeLoadedEventually != null) {
            String lowerCaseUrl = urlFromWhichTheMediaWillBeLoadedEventually.toLowerCase(Locale.US);
            urlIsImage = lowerCaseUrl.endsWith(".jpg") || lowerCaseUrl.endsWith(".jpeg") || lowerCaseUrl.endsWith(".gif") || lowerCaseUrl.endsWith(".png")
                    || lowerCaseUrl.endsWith(".bmp") || lowerCaseUrl.endsWith(".webp");
        }

        boolean loadingFromUri = false;
        boolean loadingFromUrl = false;
        if (uriToLoadMedia != null && !uriToLoadMedia.isEmpty() && uriIsImage) {
            this._mediaPreviewImageLoadingIndicatorProgressBar.setVisibility(View.VISIBLE);
            if (urlIsImage) {
                Logger.debug("ChatviewRedesignedFragment", "imgUriCachingDebug:      - first loading existing Uri, afterwards Url");
                ImageHelper.getInstance().displayImageInImageView(uriToLoadMedia, imageWidth, false, true, false, 0, this._mediaPreviewImageView, 0, null, this._mediaPreviewImageLoadingIndicatorProgressBar, new ImageHelper.ImageLoadCallback() {
                    @Override
                    public void onImageShown() {
                        Logger.debug("ChatviewRedesignedFragment", "imgUriCachingDebug:      - loaded existing Uri in first step, now starting to load Url");
                        ImageHelper.getInstance().displayImageInImageView(urlFromWhichTheMediaWillBeLoadedEventually, imageWidth, false, false, false, 0, ChatviewRedesignedFragment.this._mediaPreviewImageView, 0, ChatviewRedesignedFragment.this._mediaPreviewImageView.getDrawable(), ChatviewRedesignedFragment.this._mediaPreviewImageLoadingIndicatorProgressBar, null, null);
                    }

                    @Override
                    public void onImageFailed(Exception exception) {
                        Logger.debug("ChatviewRedesignedFragment", "imgUriCachingDebug:      - loading of existing Uri failed, now starting to load Url");
                        ImageHelper.getInstance().displayImageInImageView(urlFromWhichTheMediaWillBeLoadedEventually, imageWidth, false, false, false, 0, ChatviewRedesignedFragment.this._mediaPreviewImageView, 0, null, ChatviewRedesignedFragment.this._mediaPreviewImageLoadingIndicatorProgressBar, null, null);
                    }
                }, null);
            } else {
                Logger.debug("ChatviewRedesignedFragment", "imgUriCachingDebug:      - only loading existing Uri");
                ImageHelper.getInstance().displayImageInImageView(uriToLoadMedia, imageWidth, false, true, false, 0, this._mediaPreviewImageView, 0, null, this._mediaPreviewImageLoadingIndicatorProgressBar, null, null);
            }

            loadingFromUri = true;
        }

        if (!loadingFromUri && urlFromWhichTheMediaWillBeLoadedEventually != null && !urlFromWhichTheMediaWillBeLoadedEventually.isEmpty() && urlIsImage) {
            Logger.debug("ChatviewRedesignedFragment", "imgUriCachingDebug:      - only loading Url");
            this._mediaPreviewImageLoadingIndicatorProgressBar.setVisibility(View.VISIBLE);
            ImageHelper.getInstance().displayImageInImageView(urlFromWhichTheMediaWillBeLoadedEventually, imageWidth, false, false, false, 0, this._mediaPreviewImageView, 0, null, this._mediaPreviewImageLoadingIndicatorProgressBar, null, null);
            loadingFromUrl = true;
        }

        // The transition is posted after 100 ms on a new main-looper Handler; the cache check that
        // follows only writes a log line.
        if (loadingFromUri || loadingFromUrl) {
            this._wishedLayout = LayoutStateIdentifier.MEDIA_MESSAGE_FULLSCREEN_VIEW_IS_EXPANDED;
            this.updateSendButtonState();
            this.updateInputBackgroundVisibility();
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                this.startLayoutTransition(true);
            }, 100L);

            String url = uriToLoadMedia;
            if (!loadingFromUri) {
                url = urlFromWhichTheMediaWillBeLoadedEventually;
            }

            url = AppUtils.getThumborUrl(imageWidth, 0, 0, url);
            if (ImageHelper.getInstance().isInMemoryCache(url)) {
                Logger.debug("ChatviewRedesignedFragment", "imgUriCachingDebug:      - is cached");
            } else {
                Logger.debug("ChatviewRedesignedFragment", "imgUriCachingDebug:      - is not cached");
            }
        }

    }

    /**
     * Records the sticker as previewed and last selected, loads its image into the preview with
     * Picasso and starts the transition at once. Before listeners attach, only the state is
     * recorded, since the transition is refused.
     */
    private void showStickerInPreview(int selectedItemfromGroupPosition, int selectedItemPosition) {
        Logger.debug("ChatviewRedesignedFragment", "userProfileDebug:      - showStickerInPreview()");
        this._previewedStickerPosition[0] = selectedItemfromGroupPosition;
        this._previewedStickerPosition[1] = selectedItemPosition;
        String stickerToSendUrl = StickerManager.getInstance().getStickerImage(selectedItemfromGroupPosition, selectedItemPosition);
        ImageHelper.getInstance().getPicasso().load(stickerToSendUrl).into(this._stickerPreviewImage);
        this._lastSelectedStickerPosition[1] = selectedItemPosition;
        this._lastSelectedStickerPosition[0] = selectedItemfromGroupPosition;
        this._wishedLayout = LayoutStateIdentifier.STICKER_PREVIEW_IS_EXPANDED;
        this.updateSendButtonState();
        this.updateInputBackgroundVisibility();
        this.startLayoutTransition(true);
    }

    /**
     * Moves the MotionLayout from the current to the wished state. A visible keyboard is hidden
     * first when the target is not a keyboard variant, and the move waits for onKeyboardHidden,
     * which calls this again. It needs attached listeners, a layout, no running transition and
     * differing states.
     */
    private void startLayoutTransition(boolean animated) {
        if (!this.listenersAttached) {
            return;
        }

        Logger.debug("ChatviewRedesignedFragment", "transitionDebug:      - startLayoutTransition - " +
                "_currentLayoutState = " + this._currentLayout + " ; "
                + "_desiredLayoutState = " + this._wishedLayout);
        if (BaseFragment.keyboardVisible && this._wishedLayout != LayoutStateIdentifier.STICKER_PREVIEW_IS_EXPANDED_WITH_KEYBOARD && this._wishedLayout != LayoutStateIdentifier.MEDIA_PREVIEW_IS_EXPANDED_WITH_KEYBOARD) {
            NavigationManager.getInstance().hideKeyboard();
            Logger.debug("ChatviewRedesignedFragment", "transitionDebug:      - startLayoutTransition - hiding keyboard and leave");
        } else {
            // Non-animated calls come only from onResume; there keyboard variants are swapped for
            // their plain states.
            if (!animated) {
                if (this._wishedLayout == LayoutStateIdentifier.STICKER_PREVIEW_IS_EXPANDED_WITH_KEYBOARD) {
                    this._wishedLayout = LayoutStateIdentifier.STICKER_PREVIEW_IS_EXPANDED;
                } else if (this._wishedLayout == LayoutStateIdentifier.MEDIA_PREVIEW_IS_EXPANDED_WITH_KEYBOARD) {
                    this._wishedLayout = LayoutStateIdentifier.MEDIA_PREVIEW_IS_EXPANDED;
                }
            }

            Logger.debug("ChatviewRedesignedFragment", "transitionDebug:      - startLayoutTransition - _rootMotionLayout != null ? " + (this._rootMotionLayout != null) + " ; _transitionInProgress ? " + this._animationInProgress.get());
            if (this._rootMotionLayout != null && !this._animationInProgress.get() && this._currentLayout != this._wishedLayout) {
                if (this._wishedLayout != LayoutStateIdentifier.STICKER_PREVIEW_IS_EXPANDED && this._wishedLayout != LayoutStateIdentifier.STICKER_PREVIEW_IS_EXPANDED_WITH_KEYBOARD
                        && this._wishedLayout != LayoutStateIdentifier.MEDIA_PREVIEW_IS_EXPANDED && this._wishedLayout != LayoutStateIdentifier.MEDIA_PREVIEW_IS_EXPANDED_WITH_KEYBOARD && this._wishedLayout != LayoutStateIdentifier.MEDIA_MESSAGE_FULLSCREEN_VIEW_IS_EXPANDED) {
                    this.setPreviewLayoutShown(false);
                } else {
                    this.setPreviewLayoutShown(true);
                }

                int currentConstraintId = LayoutStateIdentifier.getConstraintId(this._currentLayout);
                int wishedConstraintId = LayoutStateIdentifier.getConstraintId(this._wishedLayout);
                this._rootMotionLayout.setTransition(currentConstraintId, wishedConstraintId);
                // Setting progress to 0.99 before transitionToEnd leaves almost nothing to
                // animate, so the non-animated case lands on the end state nearly at once.
                if (!animated) {
                    this._rootMotionLayout.setProgress(0.99F);
                }

                // The menu icon rotates only when the gallery state is left or entered.
                if (animated) {
                    if (this._currentLayout == LayoutStateIdentifier.MESSAGE_EDITTEXT_IS_EXPANDED_WITH_GALLERY) {
                        this.animateSwitchViewMenuItem(false);
                    } else if (this._wishedLayout == LayoutStateIdentifier.MESSAGE_EDITTEXT_IS_EXPANDED_WITH_GALLERY) {
                        this.animateSwitchViewMenuItem(true);
                    }
                }

                this._rootMotionLayout.transitionToEnd();
                Logger.debug("ChatviewRedesignedFragment", "transitionDebug:      - startLayoutTransition - transition should have been started");
            }

        }
    }

    /**
     * Swaps the gallery menu icon for a rotating action view and turns it half a round in 300 ms:
     * 0 to 180 degrees when the gallery opens, 180 to 0 when it closes. At the end, or on cancel,
     * which is forwarded to the end, the static collapse or expand icon is set and the action view
     * removed.
     */
    private void animateSwitchViewMenuItem(final boolean isExpanded) {
        View actionView;
        if (_switchViewMenuItem.getActionView() == null) {
            actionView = (FrameLayout) this.getLayoutInflater().inflate(LayoutIds2.menu_item_rotating_icon, null);
            _switchViewMenuItem.setActionView(actionView);
        } else {
            actionView = _switchViewMenuItem.getActionView();
        }

        final View rotatedView = actionView;
        actionView.setRotation(isExpanded ? 0.0F : 180.0F);
        actionView.animate().rotation(!isExpanded ? 0.0F : 180.0F).setDuration(300L).setInterpolator(new LinearInterpolator()).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animator) {
                this.onAnimationEnd(animator);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (ChatviewRedesignedFragment.this._switchViewMenuItem != null) {
                    if (isExpanded) {
                        ChatviewRedesignedFragment.this._switchViewMenuItem.setIcon(DrawableIds.ic_gallery_collapse);
                    } else {
                        ChatviewRedesignedFragment.this._switchViewMenuItem.setIcon(DrawableIds.ic_gallery_expand);
                    }

                    ChatviewRedesignedFragment.this._switchViewMenuItem.setActionView(null);
                }

                rotatedView.setAnimation(null);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            @Override
            public void onAnimationStart(Animator animator) {
            }
        });
    }

    final void onProfileLoaded(boolean reload) {
    }

    /**
     * Shows the sticker and media preview views for the preview and fullscreen states and hides
     * them for every other state; startLayoutTransition calls it before the constraint sets swap.
     */
    private void setPreviewLayoutShown(boolean shown) {
        int visibility = shown ? View.VISIBLE : View.GONE;
        if (this._stickerPreviewImage != null) {
            this._stickerPreviewImage.setVisibility(visibility);
        }
        if (this._mediaPreviewImageView != null) {
            this._mediaPreviewImageView.setVisibility(visibility);
        }
    }

    /**
     * Fills the toolbar with avatar, name and status line. The bot slug always shows online with
     * no refresh. For others the hour-window state picks online (0), just left (1) or last active
     * with a relative time, and a non-negative getTimeLeftUntilHour value schedules the next
     * refresh. Without a profile it shows the stored name, or an empty title, and a blank
     * subtitle.
     */
    final void updateToolbarValues() {
        Logger.debug("ChatviewRedesignedFragment", "toolbarSubtitlesDebug:      - updateToolbarValues()");
        if (this.getActivity() != null && !this.getActivity().isFinishing() && !this.isRemoving() && !this.isDetached() && this.toolbar != null) {
            if (this._userToChatWith != null && this._userToChatWith.getUsername() != null && this._userToChatWith.getSlug() != null) {
                boolean isHelpBot = this._userToChatWith.getSlug().equals("leaffair-help-bot");
                Date lastActionDate = DataCachingManager.getInstance().getLastActionDate(this._userToChatWith.getSlug(), this._userToChatWith.getLastActionDate());
                long offlineIndicatorValueInSecondsUntilNow;
                int onlineState;
                if (isHelpBot) {
                    offlineIndicatorValueInSecondsUntilNow = -1L;
                    onlineState = 0;
                } else {
                    onlineState = AppUtils.getHourWindowState(lastActionDate);
                    offlineIndicatorValueInSecondsUntilNow = AppUtils.getTimeLeftUntilHour(lastActionDate);
                }

                this.toolbar.showProfileAvatar(this._userToChatWith, true, onlineState);
                this.toolbar.setTitle(this._userToChatWith.getUsername());
                Logger.debug("ChatviewRedesignedFragment", "toolbarSubtitlesDebug:      - updateToolbarValues() - setTitle to " + this._userToChatWith.getUsername());
                String subTitleText;
                if (!isHelpBot && onlineState != 0) {
                    if (onlineState == 1) {
                        Logger.debug("ChatviewRedesignedFragment", "toolbarSubtitlesDebug:      - updateToolbarValues() - user just left");
                        subTitleText = MainActivity.getInstance().getString(StyleResourceIds.user_status_just_left);
                    } else if (lastActionDate != null && !lastActionDate.toString().isEmpty()) {
                        Logger.debug("ChatviewRedesignedFragment", "toolbarSubtitlesDebug:      - updateToolbarValues() - last action was " + lastActionDate);
                        subTitleText = MainActivity.getInstance().getString(StyleResourceIds.user_status_last_active, AppUtils.getRelativeTimeString(MainActivity.getInstance(), lastActionDate));
                    } else {
                        subTitleText = null;
                    }
                } else {
                    Logger.debug("ChatviewRedesignedFragment", "toolbarSubtitlesDebug:      - updateToolbarValues() - user is online");
                    subTitleText = MainActivity.getInstance().getString(StyleResourceIds.user_status_online);
                }

                // Clearing the handler first keeps one refresh queued; the delay is the value from
                // getTimeLeftUntilHour, and the refresh checks that the fragment still has a live
                // view.
                if (offlineIndicatorValueInSecondsUntilNow >= 0L) {
                    this._chatHandler.removeCallbacksAndMessages(null);
                    this._chatHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (ChatviewRedesignedFragment.this.getActivity() != null && !ChatviewRedesignedFragment.this.getActivity().isFinishing() && !ChatviewRedesignedFragment.this.isRemoving() && !ChatviewRedesignedFragment.this.isDetached() && ChatviewRedesignedFragment.this._rootView != null) {
                                ChatviewRedesignedFragment.this.updateToolbarValues();
                            }

                        }
                    }, offlineIndicatorValueInSecondsUntilNow);
                }

                this.toolbar.setSubtitleText(subTitleText, true);
                Logger.debug("ChatviewRedesignedFragment", "toolbarSubtitlesDebug:      - updateToolbarValues() - setSubTitle to " + subTitleText);
                return;
            }

            this.toolbar.setTitle(this._userToChatWithName == null ? "" : this._userToChatWithName);
            this.toolbar.setSubtitle(" ");
        }
    }

    /**
     * Shows the stickers-not-found error on its own background colour; sticker rebuild failures
     * and a missing StickerManager lead here.
     */
    void makeStickersNotFoundNotification() {
        Logger.debug("ChatviewRedesignedFragment", "userProfileDebug:      - makeStickersNotFoundNotification()");
        Context context = MainActivity.getInstance();
        String title = context.getString(StyleResourceIds.stickers_not_found_title);
        String message = context.getString(StyleResourceIds.stickers_not_found_message);
        int color = ContextCompat.getColor(MainActivity.getInstance(), ColorStringIds.stickers_not_found_background);
        NotificationManager2.getInstance().showErrorWithColor(title, message, color);
    }

    /**
     * Registers the screen's receivers and view listeners; onResume calls it after the draft and
     * sticker restore, and _detachListeners undoes it in onPause. Two receivers are registered for
     * two actions each, and one unregisterReceiver call removes all of a receiver's registrations.
     * Setting listenersAttached last lets startLayoutTransition work from here on.
     */
    private void _attachListeners()
    {
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(this.cachedMessagesChangedReceiver, new IntentFilter("NOTIF_CACHED_CHAT_CONVERSATIONS_MESSAGES_LIST_CHANGED"));
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(this.cachedMessagesChangedReceiver, new IntentFilter("NOTIF_SOCKET_CHAT_CONVERSATION_MESSAGE_MARKED_AS_READ_RECEIVED"));
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(this.messageReceivedReceiver, new IntentFilter("NOTIF_SOCKET_CHAT_CONVERSATION_MESSAGE_RECEIVED"));
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(this.profileWritingReceiver, new IntentFilter("NOTIF_SOCKET_PROFILE_WRITING_RECEIVED"));
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(this.sendMessageFinishedReceiver, new IntentFilter("NOTIF_API_POST_SEND_MESSAGE_CHAT_CONVERSATION_MESSAGES_REQUEST_FINISHED"));
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(this.sendMessageFinishedReceiver, new IntentFilter("NOTIF_API_POST_SEND_MEDIA_CHAT_CONVERSATION_MESSAGES_REQUEST_FINISHED"));
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(this.sendStickerFinishedReceiver, new IntentFilter("NOTIF_API_POST_SEND_STICKER_CHAT_CONVERSATION_MESSAGES_REQUEST_FINISHED"));
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(this.messagesListReceivedReceiver, new IntentFilter("NOTIF_API_GET_CHAT_CONVERSATION_MESSAGES_LIST_REQUEST_FINISHED"));
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(this.profileDetailsReceiver, new IntentFilter("NOTIF_CACHED_FULL_DETAILS_USER_PROFILE_CHANGED"));
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(this.userLastActionReceiver, new IntentFilter("NOTIF_CACHED_USERS_LAST_ACTION_AT_CHANGED"));
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(this.buyStickerFinishedReceiver, new IntentFilter("NOTIF_API_Chat_Conversation_Buy_Sticker_Finished"));
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(this.getStickerFinishedReceiver, new IntentFilter("NOTIF_API_Chat_Conversation_Get_Sticker_Finished"));
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(this.apiErrorReceiver, new IntentFilter("NOTIF_API_REQUEST_ERROR"));
        if (this.toolbar != null) {
            // A title tap dismisses the bottom sheet at once and, while the app is in front, hands
            // the partner's slug and name to AppUtils.showUserProfileOrGate.
            this.toolbar.setTitleAreaOnClickListener((titleView) -> {
                MainActivity.getInstance().navigationHelper.dismissBottomSheetNow(true);
                if (ChatviewRedesignedFragment.this._userToChatWith != null && MainActivity.getInstance().isInForeground() && ChatviewRedesignedFragment.this._userToChatWith.getSlug() != null) {
                    AppUtils.showUserProfileOrGate(ChatviewRedesignedFragment.this._userToChatWith.getSlug(), ChatviewRedesignedFragment.this._userToChatWith.getUsername(), true);
                }

            });
        }

        if (this._messagesListRecyclerView != null) {
            this._messagesListRecyclerView.setOnTouchListener((touched, event) -> {
                // dragging below the list closes the keyboard or the stickers bar
                if (event.getAction() == MotionEvent.ACTION_MOVE && event.getY() >= (float)(this._messagesListRecyclerView.getHeight() + this.getResources().getDimensionPixelSize(ViewIds.message_input_bar_height) / 3)) {
                    // The move must reach one third of the input bar
                    // height below the list bottom: with a 1500 px list and a 150 px bar, that
                    // means y of at least 1550.
                    if (BaseFragment.keyboardVisible) {
                        NavigationManager.getInstance().hideKeyboard();
                    } else if (this._currentLayout == LayoutStateIdentifier.STICKERS_BAR_IS_EXPANDED) {
                        this._wishedLayout = LayoutStateIdentifier.MESSAGE_EDITTEXT_IS_EXPANDED;
                        this.startLayoutTransition(true);
                    }
                }

                // Returning false leaves the touch to the list, so scrolling works as usual.
                return false;
            });
            this._messagesListRecyclerView.addOnScrollListener(this._messagesListScrollListener);
        }

        if (this._messageInputEditText != null) {
            this._messageInputEditText.addTextChangedListener(this.textWatcher);
        }

        if (this._rootMotionLayout != null) {
            this._rootMotionLayout.setTransitionListener(this.transitionListener);
        }

        if (this._newMessageBadgeTextView != null) {
            this._newMessageBadgeTextView.setOnClickListener(this.clickListener);
        }

        if (this._messageInputContainerView != null) {
            this._messageInputContainerView.setOnClickListener(this.clickListener);
        }

        if (this._takePictureFromCameraButton != null) {
            this._takePictureFromCameraButton.setOnClickListener(this.clickListener);
        }

        if (this._takePictureFromGalleryButton != null) {
            this._takePictureFromGalleryButton.setOnClickListener(this.clickListener);
        }

        if (this._showStickersButton != null) {
            this._showStickersButton.setOnClickListener(this.clickListener);
        }

        if (this._circularCharacterCounterView != null) {
            this._circularCharacterCounterView.setOnClickListener(this.clickListener);
        }

        if (this._sendMessageButton != null) {
            this._sendMessageButton.setOnClickListener(this.clickListener);
        }

        this.listenersAttached = true;
        Logger.debug("ChatviewRedesignedFragment", "transitionDebug:      - _attachListeners() finished");
    }

    /**
     * Keeps the list in step with the cache. With cached messages the adapter refreshes; while the
     * list is still hidden and has a first message, updateListAndNotify runs with the reveal
     * runnable so the fade-in follows the update. The first such call also jumps to the bottom.
     * Without a cached list the first page is requested.
     */
    private void _checkForListUpdate() {
        Logger.debug("ChatviewRedesignedFragment", "hidingNewestMessageDebug:      - _checkForListUpdate()");
        Logger.debug("ChatviewRedesignedFragment", "chatMessagesCachingDebug:      - _checkForListUpdate()");
        if (this.getActivity() != null && !this.getActivity().isFinishing() && !this.isDetached() && !this.isRemoving()) {
            this._initListAdapter();
            if (DataCachingManager.getInstance().getConversationMessagesResponseBySlug(this._userToChatWithSlug) != null && DataCachingManager.getInstance().getConversationMessagesResponseBySlug(this._userToChatWithSlug).getMessagesList() != null) {
                Logger.debug("ChatviewRedesignedFragment", "chatMessagesCachingDebug:     _checkForListUpdate() - list is not null and must not be refreshed()");
                if (this._messagesListRecyclerView != null && this._messagesListRecyclerView.getAdapter() != null) {
                    if (this._messagesListAdapter != null && this._messagesListRecyclerView.getAdapter() == this._messagesListAdapter) {
                        Logger.debug("ChatviewRedesignedFragment", "newMessageAdapterLoopDebug:      - _checkForListUpdate() | calling updateListAndNotify(false)");
                        if (this._messagesListRecyclerView.getAlpha() == 0.0F) {
                            ArrayList<MessageStructure> _messagesList = DataCachingManager.getInstance().getConversationMessagesResponseBySlug(this._userToChatWithSlug).getMessagesList();
                            if (_messagesList != null && _messagesList.size() > 0 && _messagesList.get(0) != null) {
                                this._messagesListAdapter.updateListAndNotify(false, this.revealMessagesRunnable);
                            } else {
                                this._messagesListAdapter.refreshList(false);
                            }
                        } else {
                            this._messagesListAdapter.refreshList(false);
                        }
                    }

                    if (!this.initialScrollDone) {
                        this.scrollToEndOfMessages(false);
                        this.initialScrollDone = true;
                    }
                }
            } else {
                Logger.debug("ChatviewRedesignedFragment", "chatMessagesCachingDebug:      - _checkForListUpdate() - list is null or must be refreshed()");
                this._requestConversationMessages(false);
            }

        }
    }

    /**
     * Undoes _attachListeners, plus the editor action and toolbar click listeners and any queued
     * toolbar refresh. blockUnblockReceiver stays registered, and listenersAttached turning false
     * blocks transitions until the next resume.
     */
    private void _detachListeners() {
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(this.cachedMessagesChangedReceiver);
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(this.messageReceivedReceiver);
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(this.profileWritingReceiver);
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(this.sendMessageFinishedReceiver);
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(this.sendStickerFinishedReceiver);
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(this.messagesListReceivedReceiver);
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(this.profileDetailsReceiver);
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(this.userLastActionReceiver);
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(this.buyStickerFinishedReceiver);
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(this.getStickerFinishedReceiver);
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(this.apiErrorReceiver);
        if (this.toolbar != null) {
            this.toolbar.setTitleAreaOnClickListener(null);
        }

        if (this._messagesListRecyclerView != null) {
            this._messagesListRecyclerView.setOnTouchListener(null);
            this._messagesListRecyclerView.removeOnScrollListener(this._messagesListScrollListener);
        }

        if (this._messageInputEditText != null) {
            if (this.textWatcher != null) {
                this._messageInputEditText.removeTextChangedListener(this.textWatcher);
            }

            this._messageInputEditText.setOnEditorActionListener(null);
        }

        if (this._rootMotionLayout != null) {
            this._rootMotionLayout.setTransitionListener(null);
        }

        if (this._newMessageBadgeTextView != null) {
            this._newMessageBadgeTextView.setOnClickListener(null);
        }

        if (this._messageInputContainerView != null) {
            this._messageInputContainerView.setOnClickListener(null);
        }

        if (this._takePictureFromCameraButton != null) {
            this._takePictureFromCameraButton.setOnClickListener(null);
        }

        if (this._takePictureFromGalleryButton != null) {
            this._takePictureFromGalleryButton.setOnClickListener(null);
        }

        if (this._showStickersButton != null) {
            this._showStickersButton.setOnClickListener(null);
        }

        if (this._circularCharacterCounterView != null) {
            this._circularCharacterCounterView.setOnClickListener(null);
        }

        if (this._sendMessageButton != null) {
            this._sendMessageButton.setOnClickListener(null);
        }

        if (this.toolbar != null) {
            this.toolbar.setOnClickListener(null);
        }

        if (this._chatHandler != null) {
            this._chatHandler.removeCallbacksAndMessages(null);
        }

        this.listenersAttached = false;
        Logger.debug("ChatviewRedesignedFragment", "transitionDebug:      - _detachListeners() finished");
    }

    /**
     * Sends a read mark only for a slug that is not blocked, does not pass
     * isNotPendingOrHiddenSlug and has cached messages. It counts unread partner messages (not
     * master, not read) and, for the bot slug, the unread ones among the first three partner
     * messages met walking back from the last index. Errors are reported, never thrown.
     */
    final void _handleMarkingConversationAsReadByMe() {
        try {
            if (this._userToChatWithSlug != null && !this._userToChatWithSlug.isEmpty() && !DataCachingManager.getInstance().isBlockedSlug(this._userToChatWithSlug) && !DataCachingManager.getInstance().isNotPendingOrHiddenSlug(this._userToChatWithSlug) && DataCachingManager.getInstance().getConversationMessagesResponseBySlug(this._userToChatWithSlug) != null) {
                Logger.debug("ChatviewRedesignedFragment", "messagesMarkAsReadDebug:      - _handleMarkingConversationAsReadByMe() - calling markConversationMessagesAsRead(" + this._userToChatWithSlug + ")");
                ArrayList<MessageStructure> messagesList = DataCachingManager.getInstance().getConversationMessagesResponseBySlug(this._userToChatWithSlug).getMessagesList();
                if (messagesList != null && messagesList.size() > 0) {
                    int unreadMessagesCount = 0;
                    if (messagesList.get(0) != null) {
                        Logger.debug("ChatviewRedesignedFragment", "messagesMarkAsReadDebug:      - _handleMarkingConversationAsReadByMe() - calling markConversationMessagesAsRead(" + this._userToChatWithSlug + ")");
                        boolean isHelpBot = "leaffair-help-bot".equals(this._userToChatWithSlug);
                        int unreadHelpBotMessagesCount = 0;
                        int checkedHelpBotMessagesCount = 0;
                        // Example in the bot chat: walking from the last index, partner messages
                        // read, unread, unread, unread give a bot count of 2 and a total of 3. The
                        // pre-increment counts every partner message checked, read or not, and
                        // short-circuiting keeps master messages out of it.
                        for (int index = messagesList.size() - 1; index >= 0; index--) {
                            if (isHelpBot && !messagesList.get(index).isMaster() && ++checkedHelpBotMessagesCount <= 3
                                    && !messagesList.get(index).isRead()) {
                                unreadHelpBotMessagesCount++;
                            }

                            if (!messagesList.get(index).isMaster() && !messagesList.get(index).isRead()) {
                                unreadMessagesCount++;
                            }
                        }

                        // After the mark, the global opened-unread counter grows by one. On
                        // Android 13 and later without the notification permission, the per-chat
                        // counter grows while the permission was denied once or twice and the
                        // counter is below 3, and the permission is asked again exactly when the
                        // global counter reaches 3.
                        if (unreadMessagesCount > 0 || unreadHelpBotMessagesCount > 0) {
                            DataService.getInstance().markConversationMessagesAsRead(this._userToChatWithSlug, unreadMessagesCount, unreadHelpBotMessagesCount);
                            int openedUnreadChatGlobalCounter = SharedPreferencesManager.getInstance().getUserOpenedUnreadChatGlobalCounter() + 1;
                            SharedPreferencesManager.getInstance().setUserOpenedUnreadChatGlobalCounter(openedUnreadChatGlobalCounter);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(MyApplication.getInstance(),
                                    "android.permission.POST_NOTIFICATIONS") != 0) {
                                int deniedCounter = SharedPreferencesManager.getInstance().getPostNotificationPermissionDeniedCounter();
                                int openedUnreadChatCounter = SharedPreferencesManager.getInstance().getUserOpenedUnreadChatCounter();
                                if (deniedCounter > 0 && deniedCounter < 3 && openedUnreadChatCounter < 3) {
                                    openedUnreadChatCounter++;
                                    SharedPreferencesManager.getInstance().setUserOpenedUnreadChatCounter(openedUnreadChatCounter);
                                }

                                if (openedUnreadChatGlobalCounter == 3) {
                                    MainActivity.getInstance().requestPostNotificationPermission(AnalyticsService.Constants.nine);
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable throwable) {
            CrashReporter.report(throwable);
        }
    }

    /**
     * Creates the gallery adapter once and afterwards only updates its profile. Stable ids are set
     * only while no observer is attached, since RecyclerView refuses that change once an adapter
     * is observed. The adapter is attached only when the view does not already hold it.
     */
    final void _initGalleryAdapter() {
        ChatGalleryAdapter galleryAdapter = this._galleryAdapter;
        if (galleryAdapter == null) {
            GalleryStatusListener galleryListener = new GalleryStatusListener(this);
            this._galleryAdapter = new ChatGalleryAdapter(this._userToChatWith, galleryListener);
            if (!this._galleryAdapter.hasObservers()) {
                this._galleryAdapter.setHasStableIds(true);
            }
        } else {
            galleryAdapter.updateProfile(this._userToChatWith);
        }

        if (this._galleryRecyclerView.getAdapter() != null && this._galleryRecyclerView.getAdapter() == this._galleryAdapter) {
            return;
        }

        this._galleryRecyclerView.setAdapter(this._galleryAdapter);
    }

    /**
     * Creates the message adapter once, with callbacks: setLoading routes new messages to
     * handleScrollForNewMessage, showNotice opens media fullscreen and onRefresh jumps to the
     * bottom when it is at most one item away. A non-empty cache fills it at once with the reveal
     * runnable, and attaching is skipped when already attached.
     */
    private void _initListAdapter() {
        Logger.debug("ChatviewRedesignedFragment", "hidingNewestMessageDebug:      - _initListAdapter()");
        Logger.debug("ChatviewRedesignedFragment", "chatMessagesCachingDebug:      - _initListAdapter()");
        if (this._messagesListAdapter == null) {
            String s3URLOfMessagePartner = null;
            if (this._userToChatWith != null && this._userToChatWith.getAvatarImage() != null) {
                s3URLOfMessagePartner = this._userToChatWith.getAvatarImage().getUrl();
            }

            ChatviewCallback chatviewCallback = new ChatviewCallback() {
                @Override
                public void setLoading(boolean newMessageIsMaster) {
                    Logger.debug("ChatviewRedesignedFragment", "writingAnimDebug:      - onNewMessageAddedToList(newMessageIsMaster = " + newMessageIsMaster + ")");
                    ChatviewRedesignedFragment.this.handleScrollForNewMessage(newMessageIsMaster);
                }

                @Override
                public void showNotice(String uri, String url) {
                    ChatviewRedesignedFragment.this.showMediaOfChatMessageInFullscreen(uri, url);
                }

                @Override
                public void onRefresh() {
                    Logger.debug("ChatviewRedesignedFragment", "writingAnimDebug:      - onWritingAnimationAddedToList");
                    if (ChatviewRedesignedFragment.this._messageLayoutManager.findFirstVisibleItemPosition() <= 1 && ChatviewRedesignedFragment.this._messagesListRecyclerView != null) {
                        ChatviewRedesignedFragment.this._messagesListRecyclerView.scrollToPosition(0);
                    }

                }
            };
            this._messagesListAdapter = new ChatMessagesAdapter(this.getActivity(), this._userToChatWithSlug, this._userToChatWithName, s3URLOfMessagePartner, chatviewCallback);
            if (!this._messagesListAdapter.hasObservers()) {
                this._messagesListAdapter.setHasStableIds(true);
            }

            if (DataCachingManager.getInstance().getConversationMessagesResponseBySlug(this._userToChatWithSlug) != null && DataCachingManager.getInstance().getConversationMessagesResponseBySlug(this._userToChatWithSlug).getMessagesList().size() > 0) {
                this._messagesListAdapter.updateListAndNotify(false, this.revealMessagesRunnable);
            }
        }

        if (this._messagesListRecyclerView.getAdapter() != null && this._messagesListRecyclerView.getAdapter() == this._messagesListAdapter) {
            return;
        }

        this._messagesListRecyclerView.setAdapter(this._messagesListAdapter);
    }

    /**
     * Requests a page sized by getHeightBasedLimit. Offset 0 asks for the first page; with
     * regardExistingCachedMessages and at least one loaded message, the cached response's
     * getLastdate is sent as the offset instead. The loading symbol shown here is hidden by the
     * list or error broadcast.
     */
    private void _requestConversationMessages(boolean regardExistingCachedMessages) {
        Logger.debug("ChatviewRedesignedFragment", "chatMessagesCachingDebug:      - _requestConversationMessages() - useOffsetTimestamp = " + regardExistingCachedMessages);
        if (this._userToChatWithSlug != null) {
            NavigationManager.getInstance().showLoadingSymbol(false);
            long offsetFromUnixTime = 0L;
            if (regardExistingCachedMessages && this._messagesListAdapter != null && this._messagesListAdapter.getMessageCount() > 0) {
                offsetFromUnixTime = DataCachingManager.getInstance().getConversationMessagesResponseBySlug(this._userToChatWithSlug).getLastdate();
            }

            Logger.debug("ChatviewRedesignedFragment", "chatMessagesCachingDebug:      - _requestConversationMessages() - offsetFromUnixTime = " + offsetFromUnixTime + " ; _userToChatWithSlug = " + this._userToChatWithSlug);
            DataService.getInstance().requestConversationMessages(this._userToChatWithSlug, AppUtils.getHeightBasedLimit(), offsetFromUnixTime);
        }

    }

    /**
     * Locks input while DataCachingManager reports a pending message younger than 60000 ms: typed
     * text is cached, the hint changes, the field empties, input and toggle are disabled, and a
     * recheck is posted 60 s later. When the lock ends, input is enabled and an empty field gets
     * the cached text back. An enabled input with nothing pending is left as it is.
     */
    private void checkIfChatIsBlockedByPendingMessages() {
        Logger.debug("ChatviewRedesignedFragment", "chatMessagesCachingDebug:      - checkIfChatIsBlockedByPendingMessages()");
        if (this._messageInputEditText == null) {
            return;
        }

        String messageText;
        if (this._userToChatWithSlug != null && !this._userToChatWithSlug.isEmpty() && DataCachingManager.getInstance().hasRecentPendingMessage(this._userToChatWithSlug, 60000L)) {
            this._pendingMessageIsBlockingInput = true;
            if (this._messageInputEditText.getText() != null && !this._messageInputEditText.getText().toString().isEmpty()) {
                messageText = this._messageInputEditText.getText().toString();
                DataCachingManager.getInstance().cacheSlugValues(messageText, this._userToChatWithSlug, null);
            }

            this._messageInputEditText.setHint(StyleResourceIds.message_input_hint_pending);
            this._messageInputEditText.setText(null);
            this._messageInputEditText.setEnabled(false);
            this._messageInputContainerView.setEnabled(false);
            this.toolbar.postDelayed(() -> {
                this.checkIfChatIsBlockedByPendingMessages();
            }, 60000L);
        } else if (!this._messageInputEditText.isEnabled()) {
            this._pendingMessageIsBlockingInput = false;
            this._messageInputEditText.setHint(StyleResourceIds.message_input_hint);
            if (this._messageInputEditText.getText() == null || this._messageInputEditText.getText().toString().isEmpty()) {
                if (this._userToChatWithSlug != null && !this._userToChatWithSlug.isEmpty()) {
                    messageText = DataCachingManager.getInstance().getSlugDisplayName(this._userToChatWithSlug);
                    this._messageInputEditText.setText(messageText);
                }
            }

            this._messageInputContainerView.setEnabled(true);
            this._messageInputEditText.setEnabled(true);
        }

        Logger.debug("ChatviewRedesignedFragment", "chatMessagesCachingDebug:      - checkIfChatIsBlockedByPendingMessages() - _pendingMessageIsBlockingInput = " + this._pendingMessageIsBlockingInput);
        this.updateSendButtonState();
    }

    /**
     * Sending is possible only with no pending lock, no spam protection and no fullscreen target,
     * and then only with non-blank text, a selected sticker or a picked image. Example: three
     * spaces alone leave the button disabled; the same spaces with a sticker selected enable it.
     */
    private void updateSendButtonState() {
        if (!(this._pendingMessageIsBlockingInput || IS_SEND_BUTTON_SPAM_PROTECTION_ACTIVE || this._wishedLayout == LayoutStateIdentifier.MEDIA_MESSAGE_FULLSCREEN_VIEW_IS_EXPANDED) && (this._messageInputEditText != null && StringUtils.isNotBlank(this._messageInputEditText.getText().toString()) || this._lastSelectedStickerPosition[1] != -1 || this._selectedMediaUri != null)) {
            this.updateSendMessageButton(true);
        } else {
            this.updateSendMessageButton(false);
        }

    }

    /**
     * Runs 2 s after onResume to preview a sticker chosen in the buy dialog. It needs both spawn
     * indexes and a balance at least the first group's getCount. An owned group is previewed at
     * once; otherwise the pack is bought again and previewed after 2000 ms if owned by then. Any
     * exception is ignored.
     */
    private void spawnStickerAfterBuyFinished() {
        if (this._stickerPositionToSpawnAfterBuyFinished[0] != -1 && this._stickerPositionToSpawnAfterBuyFinished[1] != -1 && DataService.getInstance().getCreditBalance() >= ((ListEntry) StickerManager.getInstance().getStickerGroups().get(0)).getCount()) {
            try {
                if (StickerManager.getInstance() != null && StickerManager.getInstance().isGroupOwned(this._stickerPositionToSpawnAfterBuyFinished[0])) {
                    this.showStickerInPreview(this._stickerPositionToSpawnAfterBuyFinished[0], this._stickerPositionToSpawnAfterBuyFinished[1]);
                    this._stickerPageChangedBySwipe = false;
                } else {
                    DataService.getInstance().buyStickerPack(((ListEntry) StickerManager.getInstance().getStickerGroups().get(this._stickerPositionToSpawnAfterBuyFinished[0])).getTitle().toLowerCase(Locale.US), this._userToChatWithSlug);

                    (HandlerManager.getInstance().stickersHandler = HandlerManager.getInstance().resetHandler(HandlerManager.getInstance().stickersHandler)).postDelayed(() -> {
                        try {
                            if (StickerManager.getInstance() != null && StickerManager.getInstance().isGroupOwned(this._stickerPositionToSpawnAfterBuyFinished[0])) {
                                this.showStickerInPreview(this._stickerPositionToSpawnAfterBuyFinished[0], this._stickerPositionToSpawnAfterBuyFinished[1]);
                                int[] lastSelectedPosition = this._lastSelectedStickerPosition;
                                int[] positionToSpawn = this._stickerPositionToSpawnAfterBuyFinished;
                                lastSelectedPosition[1] = positionToSpawn[1];
                                lastSelectedPosition[0] = positionToSpawn[0];
                                positionToSpawn[1] = -1;
                                positionToSpawn[0] = -1;
                            }

                        } catch (Exception ignored) {
                        }
                    }, 2000L);
                }

                // The swipe flag alternates between calls: after an owned preview sets it false,
                // this call sets it true, and the next call that gets here clears the spawn
                // position and returns.
                if (this._stickerPageChangedBySwipe) {
                    int[] positionToSpawn = this._stickerPositionToSpawnAfterBuyFinished;
                    positionToSpawn[1] = -1;
                    positionToSpawn[0] = -1;
                    return;
                }

                this._stickerPageChangedBySwipe = true;
            } catch (Exception ignored) {
            }
        }

    }

    /**
     * Computes the message cost and shows it. Trimmed text length is replaced by the media count
     * while an image is picked, or raised by the sticker count while a sticker is selected; cost
     * is 30 per started group of charactersPerBillingUnit characters. Example with a unit of 160:
     * 170 characters give 2 groups and 60. The bot slug, or a unit of zero or less, returns 0 and
     * leaves the views unchanged.
     */
    private int updateCharacterCounter() {
        if (this._messageInputEditText != null) {
            int length = this._messageInputEditText.getText().toString().trim().length();
            if (this._selectedMediaUri != null) {
                length = AnimationTiming.mediaMessageCharacterCount;
            } else if (this._lastSelectedStickerPosition[1] != -1) {
                length += AnimationTiming.stickerCharacterCount;
            }

            if (this._userToChatWith == null || !this._userToChatWith.getSlug().equals("leaffair-help-bot")) {
                int charactersPerBillingUnit = AnimationTiming.charactersPerBillingUnit;
                if (charactersPerBillingUnit > 0) {
                    int amountOfCharGroups = length / charactersPerBillingUnit;
                    int amountOfCharGroupsToBill = length % charactersPerBillingUnit > 0 ? amountOfCharGroups + 1 : amountOfCharGroups;
                    this._circularCharacterCounterView.setLettersCount(length);
                    int costs = amountOfCharGroupsToBill * 30;
                    this._characterCounterValueTextView.setText(String.valueOf(costs));
                    return costs;
                }
            }
        }

        return 0;
    }

    /**
     * Fails only when the cost is strictly above the balance, so a cost of 60 with a balance of 60
     * passes. On failure a credits notice naming the partner offers the buy-credits page.
     */
    private boolean hasEnoughCreditsForMessage() {
        if (this.updateCharacterCounter() > DataService.getInstance().getCreditBalance()) {
            Runnable buyButtonClickListener = () -> NavigationManager.getInstance().goToPage(Identifiers.PageIdentifier.Page_BuyCredits, null);
            HashMap pairs = NotificationManager2.getInstance().getContentFactory().buildMessageCreditsNotification(buyButtonClickListener, this._userToChatWith.getUsername());
            NotificationManager2.getInstance().showNotification(Identifiers.NotificationIdentifier.Unspecified, pairs);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Builds one pager page per sticker group, a FrameLayout holding a four-column grid. Group 0
     * is inserted at index 0 with the pager set there without animation, later groups are
     * appended, and the pager returns to the last selected group when that index is in range. A
     * grid tap previews owned stickers and offers the buy dialog for others, unless a purchase
     * runs.
     */
    private void fillViewPagerWithStickerGroups() {
        Logger.debug("ChatviewRedesignedFragment", "transitionDebug:      - fillViewPagerWithStickerGroups()");
        List stickerGroups = StickerManager.getInstance().getStickerGroups();

        ItemGridAdapter.ItemClickListener stickerListClickListener = (clickedStickerGroupPosition, clickedStickerPosition) -> {
            if (!ChatviewRedesignedFragment.IS_STICKER_PURCHASE_IN_PROGRESS && clickedStickerGroupPosition != -1 && clickedStickerPosition != -1) {
                if (StickerManager.getInstance().isGroupOwned(clickedStickerGroupPosition)) {
                    this.showStickerInPreview(clickedStickerGroupPosition, clickedStickerPosition);
                    return;
                }

                this.showBuyStickerPackDialog(clickedStickerGroupPosition, clickedStickerPosition);
            }
        };

        for (int groupIndex = 0; groupIndex < stickerGroups.size(); groupIndex++) {
            ItemGridAdapter gridAdapter = new ItemGridAdapter(StickerManager.getInstance(), stickerListClickListener, groupIndex);
            ViewGroup stickerPage = new FrameLayout(MainActivity.getInstance());
            RecyclerView stickerRecyclerView = new RecyclerView(MainActivity.getInstance());
            stickerRecyclerView.setAdapter(gridAdapter);
            stickerRecyclerView.setLayoutManager(new GridLayoutManager(this.getActivity(), 4));
            stickerPage.addView(stickerRecyclerView);
            if (groupIndex == 0) {
                this._stickersViewPagerAdapter.insertView(stickerPage, groupIndex);
                this._stickersViewPagerAdapter.notifyDataSetChanged();
                this._stickersViewPager.setCurrentItem(0, false);
            } else {
                this._stickersViewPagerAdapter.addView(stickerPage);
                this._stickersViewPagerAdapter.notifyDataSetChanged();
            }
        }

        Logger.debug("ChatviewRedesignedFragment", "transitionDebug:      - fillViewPagerWithStickerGroups() - last selected stickergroup = " + this._lastSelectedStickerPosition[0] + " - _stickersViewPagerAdapter.getCount() = " + this._stickersViewPagerAdapter.getCount());
        int lastSelectedGroup = this._lastSelectedStickerPosition[0];
        if (lastSelectedGroup > -1 && lastSelectedGroup < this._stickersViewPagerAdapter.getCount()) {
            Logger.debug("ChatviewRedesignedFragment", "transitionDebug:      - fillViewPagerWithStickerGroups() - set selected stickergroup = " + this._lastSelectedStickerPosition[0]);
            this._stickersViewPager.setCurrentItem(this._lastSelectedStickerPosition[0]);
        }
    }

    /**
     * Makes a new ImageLoadTarget for this fragment and stores it as the preview view's tag.
     */
    private Target getTarget() {
        Logger.debug("ChatviewRedesignedFragment", "imgUploadDebug:    getTarget()");
        Target target = new ImageLoadTarget(this);
        _mediaPreviewImageView.setTag(target);
        return target;
    }

    /**
     * When the keyboard closes on a settled keyboard variant, the wished state drops to the plain
     * preview. Any remaining difference, including a move postponed while startLayoutTransition
     * hid the keyboard, starts here.
     */
    @Override
    public void onKeyboardHidden() {
        if (this._rootView != null) {
            Logger.debug("ChatviewRedesignedFragment", "transitionDebug:      - onKeyboardClosed - currentRootHeight = " + this._rootView.getHeight() + " ; currentKeyboardInsetBottom = " + this.keyboardHeight);
        }

        if (!BaseFragment.keyboardVisible && this._currentLayout == this._wishedLayout) {
            if (this._currentLayout == LayoutStateIdentifier.STICKER_PREVIEW_IS_EXPANDED_WITH_KEYBOARD) {
                this._wishedLayout = LayoutStateIdentifier.STICKER_PREVIEW_IS_EXPANDED;
            } else if (this._currentLayout == LayoutStateIdentifier.MEDIA_PREVIEW_IS_EXPANDED_WITH_KEYBOARD) {
                this._wishedLayout = LayoutStateIdentifier.MEDIA_PREVIEW_IS_EXPANDED;
            }
        }

        if (this._currentLayout != this._wishedLayout) {
            Logger.debug("ChatviewRedesignedFragment", "transitionDebug:      - onKeyboardClosed - starting transition");
            this.startLayoutTransition(true);
        }
    }

    /**
     * Mirror of onKeyboardHidden: a settled sticker or media preview moves to its keyboard variant
     * while the keyboard is open.
     */
    @Override
    public void onKeyboardShown() {
        if (this._rootView != null) {
            Logger.debug("ChatviewRedesignedFragment", "transitionDebug:      - onKeyboardOpen - currentRootHeight = " + this._rootView.getHeight() + " ; currentKeyboardInsetBottom = " + this.keyboardHeight);
        }

        if (BaseFragment.keyboardVisible && this._currentLayout == this._wishedLayout) {
            if (this._currentLayout == LayoutStateIdentifier.STICKER_PREVIEW_IS_EXPANDED) {
                this._wishedLayout = LayoutStateIdentifier.STICKER_PREVIEW_IS_EXPANDED_WITH_KEYBOARD;
            } else if (this._currentLayout == LayoutStateIdentifier.MEDIA_PREVIEW_IS_EXPANDED) {
                this._wishedLayout = LayoutStateIdentifier.MEDIA_PREVIEW_IS_EXPANDED_WITH_KEYBOARD;
            }
        }

        if (this._currentLayout != this._wishedLayout) {
            Logger.debug("ChatviewRedesignedFragment", "transitionDebug:      - onKeyboardOpen - starting transition");
            this.startLayoutTransition(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug("ChatviewRedesignedFragment", "imgUploadDebug:    onActivityResult()");
        // Processing is skipped only when request code 0 or 1 comes back as RESULT_CANCELED
        // with no data. Any other combination runs the switch and then reaches
        // super.onActivityResult.
        if (requestCode != 1 && requestCode != 0 || resultCode != Activity.RESULT_CANCELED || data != null) {
            // ResultAction.fromInt maps the request code; a code it does not know skips the switch
            // but still reaches super.onActivityResult.
            ResultAction selectedResultAction = ResultAction.fromInt(requestCode);
            if (selectedResultAction != null) {
                switch(selectedResultAction) {
                    case UserProfileTakePictureFromGallery:
                        Logger.debug("ChatviewRedesignedFragment", "imgUploadDebug:    onActivityResult() - UserProfileTakePictureFromGallery");
                        if (data != null) {
                            Logger.debug("ChatviewRedesignedFragment", "imgUploadDebug:    onActivityResult() - data != null");
                            // Gallery results need RESULT_OK and a data URI. The flag is set
                            // to true for gallery picks.
                            if (resultCode == Activity.RESULT_OK && data.getData() != null) {
                                Logger.debug("ChatviewRedesignedFragment", "imgUploadDebug:    onActivityResult() - resultCode == Activity.RESULT_OK");
                                // Gallery picks set the flag to true.
                                this._imageWasPickedFromGallery = true;
                                this._tempMediaUri = data.getData();
                                this.resizeImageForUpload();
                            }
                        }
                        break;
                    // Camera results ignore the returned data and use the URI stored when the
                    // capture started.
                    case UserProfileTakePictureFromCamera:
                        Logger.debug("ChatviewRedesignedFragment", "imgUploadDebug:    onActivityResult() - UserProfileTakePictureFromCamera");
                        if (resultCode == Activity.RESULT_OK && this._tempMediaUri != null)
                        {
                            Logger.debug("ChatviewRedesignedFragment", "imgUploadDebug:    onActivityResult() - resultCode == Activity.RESULT_OK && last_selected_media_uri = " + this._tempMediaUri);
                            this.resizeImageForUpload();
                        }
                        break;
                    default:
                        break;
                }
            }

            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The back callback is added with this fragment as lifecycle owner, so the dispatcher uses it
     * only while the fragment is started and drops it when the fragment is destroyed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("ChatviewRedesignedFragment", "userProfileDebug:      - onCreate - _rootMotionLayout != null ? " + (this._rootMotionLayout != null));
        this.setHasOptionsMenu(true);
        this.requireActivity().getOnBackPressedDispatcher().addCallback(this, this.backPressedCallback);
    }

    /**
     * Inflates the chat menu and sets the gallery icon for the current state. It fills slug and
     * name from the arguments when missing, uses the cached profile or requests it, and shows the
     * gallery switch only when a loaded profile has a gallery.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        Logger.debug("ChatviewRedesignedFragment",  "badgesDebug:    ChatviewRedesignedFragment - onCreateOptionsMenu - _userToChatWithSlug = " + this._userToChatWithSlug + " - _userToChatWith == null ? " + (this._userToChatWith == null));
        inflater.inflate(MenuIds.menu_chatview, menu);
        this._switchViewMenuItem = menu.findItem(ResourceIds.action_switch_view);
        if (this._currentLayout == LayoutStateIdentifier.MESSAGE_EDITTEXT_IS_EXPANDED_WITH_GALLERY) {
            this._switchViewMenuItem.setIcon(DrawableIds.ic_gallery_collapse);
        } else {
            this._switchViewMenuItem.setIcon(DrawableIds.ic_gallery_expand);
        }

        if (this._userToChatWithSlug == null || this._userToChatWithName == null) {
            BaseBundle arguments = this.getArguments();
            if (arguments != null) {
                Identifiers.ParameterKeysIdentifiers parameterKey = Identifiers.ParameterKeysIdentifiers.param1;
                if (arguments.containsKey(parameterKey.name())) {
                    this._userToChatWithSlug = arguments.getString(parameterKey.name());
                    parameterKey = Identifiers.ParameterKeysIdentifiers.param2;
                    if (arguments.containsKey(parameterKey.name())) {
                        this._userToChatWithName = arguments.getString(parameterKey.name());
                    }
                }
            }
        }

        if (this._userToChatWith == null) {
            this._userToChatWith = DataCachingManager.getInstance().getFullDetailsOrCurrentProfile(this._userToChatWithSlug);
        }

        if (this._userToChatWith == null) {
            DataService.getInstance().requestUserProfileDetails(this._userToChatWithSlug, false);
        } else {
            this.onProfileLoaded(false);
            if (this._userToChatWith.getGallery() != null) {
                this._switchViewMenuItem.setVisible(true);
            }
        }

        this.onCreateOptionsMenuFinished(menu);
    }

    /**
     * Inflates the layout and binds the views. _currentLayout is reset to the plain input state
     * while _wishedLayout keeps its value, so onResume can move a new view back to the wished
     * state without animation. The list starts at alpha 0 and 1 pixel high until the reveal
     * runnable and onViewCreated change that.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this._currentLayout = LayoutStateIdentifier.MESSAGE_EDITTEXT_IS_EXPANDED;
        Logger.debug("ChatviewRedesignedFragment", "transitionDebug:      - onCreateView - _currentLayoutState = " + this._currentLayout + " ; _desiredLayoutState = " + this._wishedLayout + " imageMessagesEnabled? " + BasicRegistrationInformation.getInstance().shouldEnableImageMessages());
        this._rootView = inflater.inflate(LayoutIds2.fragment_chatview_redesigned, container, false);
        this._rootMotionLayout = this._rootView.findViewById(ResourceIds.root_motion_layout);
        this._galleryRecyclerView = this._rootView.findViewById(ResourceIds.gallery_list);
        LinearLayoutManager galleryLayoutManager = new MyLinearLayoutManager(this.getActivity());
        galleryLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        this._galleryRecyclerView.setItemAnimator(null);
        this._galleryRecyclerView.setLayoutManager(galleryLayoutManager);
        this._messagesListRecyclerView = this._rootView.findViewById(ResourceIds.messages_list);
        this._messagesListRecyclerView.setAlpha(0.0F);
        this._messagesListRecyclerView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        this._messagesListRecyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int height = bottom - top;
                // Acts only on a height change when the list has a View parent. Outside keyboard,
                // transitions and the sticker bar it records whether the list is shorter than both
                // root and parent. Example with root 2000 and parent 1800: a list of 1500 sets the
                // mark, 2000 clears it, 1900 leaves it as it was.
                if (ChatviewRedesignedFragment.this._lastListHeight != height && v != null && v.getParent() instanceof View) {
                    ChatviewRedesignedFragment.this._lastListHeight = height;
                    int rootViewsHeight = ChatviewRedesignedFragment.this._rootView.getHeight();
                    View vParent = (View)v.getParent();
                    int parentHeight = vParent.getHeight();
                    Logger.debug("ChatviewRedesignedFragment",  "_messagesListRecyclerView - onLayoutChange. top: " + top + " bottom: " + bottom + " oldTop: " + oldTop + " oldBottom: " + oldBottom + " rootViews height: " + rootViewsHeight + " parentHeight: " + parentHeight + " isKeyboardOpen? " + BaseFragment.keyboardVisible + " newHeight: " + height + " _transitionInProgress? " + ChatviewRedesignedFragment.this._animationInProgress.get());
                    if (!BaseFragment.keyboardVisible && !ChatviewRedesignedFragment.this._animationInProgress.get() && rootViewsHeight > 0 && parentHeight > 0) {
                        if (ChatviewRedesignedFragment.this._currentLayout != LayoutStateIdentifier.STICKERS_BAR_IS_EXPANDED && ChatviewRedesignedFragment.this._wishedLayout != LayoutStateIdentifier.STICKERS_BAR_IS_EXPANDED) {
                            if (height < rootViewsHeight && height < parentHeight) {
                                ChatviewRedesignedFragment.this._messagesHeightAdjusted = true;
                            } else if (height >= rootViewsHeight && height >= parentHeight) {
                                ChatviewRedesignedFragment.this._messagesHeightAdjusted = false;
                            }
                        }
                    }

                    // A list that shrank at the bottom but still fills the root or parent switches
                    // to MATCH_PARENT, except around the media preview or while the keyboard
                    // is open.
                    if (rootViewsHeight > 0 && oldBottom > bottom && (height >= rootViewsHeight || height >= parentHeight)) {
                        if (!BaseFragment.keyboardVisible && !ChatviewRedesignedFragment.this._animationInProgress.get() && ChatviewRedesignedFragment.this._currentLayout != LayoutStateIdentifier.MEDIA_PREVIEW_IS_EXPANDED && ChatviewRedesignedFragment.this._wishedLayout != LayoutStateIdentifier.MEDIA_PREVIEW_IS_EXPANDED) {
                            ChatviewRedesignedFragment.this._messagesListRecyclerView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                        }

                        // Overscroll is allowed only when the list shrank at the bottom while
                        // still filling root or parent, and turned off for any other height
                        // change.
                        ChatviewRedesignedFragment.this._messagesListRecyclerView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
                    } else {
                        ChatviewRedesignedFragment.this._messagesListRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                    }
                }

            }
        });
        // Reversed vertical layout: position 0 is drawn at the bottom, where new messages are
        // brought into view, and auto-measure lets the WRAP_CONTENT list size itself to its items.
        this._messageLayoutManager = new MyLinearLayoutManager(this.getActivity());
        this._messageLayoutManager.setAutoMeasureEnabled(true);
        this._messageLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this._messageLayoutManager.setReverseLayout(true);
        this._messagesListRecyclerView.setItemAnimator(null);
        this._messagesListRecyclerView.setHasFixedSize(true);
        this._messagesListRecyclerView.setLayoutManager(this._messageLayoutManager);
        this._messagesListRecyclerView.getLayoutParams().height = 1;
        // Requests more messages when the last visible item nears the item count. The margin is
        // 67% of getHeightBasedLimit while the list holds at most that many items and 50% after.
        // Example with a limit of 30: 30 items give a margin of 20, firing from position 10; 90
        // items give 15, firing from 75. It waits for the first scroll and skips an offset already
        // used.
        this._messagesListRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastSavedLastVisibleItemPosition = ChatviewRedesignedFragment.this._messageLayoutManager.findLastVisibleItemPosition();
                int itemsCount;
                if (ChatviewRedesignedFragment.this._messagesListAdapter != null) {
                    itemsCount = ChatviewRedesignedFragment.this._messagesListAdapter.getItemCount();
                } else {
                    itemsCount = 0;
                }

                // older messages are requested before the end of the list is reached
                int triggerLimit = (int) (itemsCount <= AppUtils.getHeightBasedLimit() ? Math.round(AppUtils.getHeightBasedLimit() * 0.67)
                        : Math.round(AppUtils.getHeightBasedLimit() * 0.5));

                ConversationMessagesResponse response = DataCachingManager.getInstance().getConversationMessagesResponseBySlug(ChatviewRedesignedFragment.this._userToChatWithSlug);
                if (response != null && ChatviewRedesignedFragment.this.lastFirstVisibleItem != lastSavedLastVisibleItemPosition) {
                    ChatviewRedesignedFragment.this.lastFirstVisibleItem = lastSavedLastVisibleItemPosition;
                    if (ChatviewRedesignedFragment.this.lastFirstVisibleItem >= itemsCount - triggerLimit &&
                            ChatviewRedesignedFragment.this.lastUsedOffsetTimestamp != response.getLastdate()) {
                        Logger.debug("ChatviewRedesignedFragment", "lazyLoadingDebug3:     onScrolled() - lastSavedLastVisibleItemPosition " + ChatviewRedesignedFragment.this.lastFirstVisibleItem + " with itemsCount = " + itemsCount + " | _lastUsedOffsetTimestamp = " + ChatviewRedesignedFragment.this.lastUsedOffsetTimestamp);
                        if (ChatviewRedesignedFragment.this.initialScrollDone) {
                            ChatviewRedesignedFragment.this._requestConversationMessages(true);
                        }
                    }
                }

            }
        });

        this._newMessageBadgeTextView = this._rootView.findViewById(ResourceIds.new_message_badge);
        this._emptyStateFrame = this._rootView.findViewById(ResourceIds.empty_state_frame);
        this._stickerPreviewImage = this._rootView.findViewById(ResourceIds.sticker_preview_image);
        this._stickerGroupRecyclerView = this._rootView.findViewById(ResourceIds.sticker_groups_list);
        this._stickersViewPager = this._rootView.findViewById(ResourceIds.stickers_view_pager);
        this._messageInputContainerView = this._rootView.findViewById(ResourceIds.toggle_message_options_button);
        this._messageInputBackGroundViewLayup = this._rootView.findViewById(ResourceIds.message_input_background);
        this._takePictureFromCameraButton = this._rootView.findViewById(ResourceIds.img_from_camera_btn);
        this._takePictureFromGalleryButton = this._rootView.findViewById(ResourceIds.img_from_gallery_btn);
        this._showStickersButton = this._rootView.findViewById(ResourceIds.show_stickers_btn);
        this._messageInputEditText = this._rootView.findViewById(ResourceIds.message_input_edittext);
        this._circularCharacterCounterView = this._rootView.findViewById(ResourceIds.circular_char_counter);
        this._helpBotDisclaimerLayout = this._rootView.findViewById(ResourceIds.help_bot_disclaimer);
        this._helpBotDisclaimerLayout.setVisibility(View.GONE);
        this._characterCounterValueTextView = this._rootView.findViewById(ResourceIds.char_counter_value);
        this._sendMessageButton = this._rootView.findViewById(ResourceIds.send_message_btn);
        // Carries a drawable still held by an earlier preview view over to the new one; after
        // onDestroyView that field is null, so the preview then starts empty.
        Drawable previousDrawable = this._mediaPreviewImageView != null && this._mediaPreviewImageView.getDrawable() != null
                ? this._mediaPreviewImageView.getDrawable() : null;

        this._mediaPreviewImageView = this._rootView.findViewById(ResourceIds.media_preview_image);
        this._mediaPreviewImageLoadingIndicatorProgressBar = this._rootView.findViewById(ResourceIds.media_preview_progress);
        this._mediaPreviewImageView.setImageDrawable(previousDrawable);
        if (this._stickerGroupRecyclerView.getItemAnimator() != null) {
            this._stickerGroupRecyclerView.getItemAnimator().setChangeDuration(200L);
        }

        // The handler is made per view, and _detachListeners clears its queue on pause.
        this._chatHandler = new Handler(Looper.getMainLooper());
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(this.blockUnblockReceiver, new IntentFilter("NOTIF_API_Block_Or_Unblock_User_Finished"));
        return this._rootView;
    }

    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();
        this._switchViewMenuItem = null;
    }

    /**
     * Drops view references and adapters after the view is destroyed. Sticker pages are removed
     * one by one with each grid adapter released first, and the partner profile is cleared so the
     * next onResume looks it up again. A failure anywhere is reported instead of thrown.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            this._rootView = null;
            this._rootMotionLayout = null;
            this._galleryRecyclerView.setAdapter(null);
            this._galleryRecyclerView = null;
            this._messagesListRecyclerView.clearOnScrollListeners();
            this._messagesListRecyclerView.setAdapter(null);
            this._messagesListRecyclerView = null;
            this._newMessageBadgeTextView = null;
            this._emptyStateFrame = null;
            this._stickerPreviewImage = null;
            this._stickerGroupRecyclerView.setAdapter(null);
            this._stickerGroupRecyclerView = null;
            this._messageInputContainerView = null;
            this._messageInputBackGroundViewLayup = null;
            this._takePictureFromCameraButton = null;
            this._takePictureFromGalleryButton = null;
            this._showStickersButton = null;
            this._messageInputEditText = null;
            this._circularCharacterCounterView = null;
            this._helpBotDisclaimerLayout = null;
            this._characterCounterValueTextView = null;
            this._sendMessageButton = null;
            this._mediaPreviewImageView = null;
            this._mediaPreviewImageLoadingIndicatorProgressBar = null;
            if (this._stickersViewPager != null) {
                int viewPagerTotalPageCount = this._stickersViewPagerAdapter.getCount();

                // The page count is read once because each pass removes index 0; the inner count
                // check stops work when the pages run out.
                for(int itemIndex = 0; itemIndex < viewPagerTotalPageCount; ++itemIndex) {
                    try {
                        if (this._stickersViewPagerAdapter.getCount() > 0) {
                            View view = this._stickersViewPagerAdapter.getView(0);
                            if (view instanceof FrameLayout && ((FrameLayout) view).getChildAt(0) instanceof RecyclerView) {
                                view = ((FrameLayout) view).getChildAt(0);
                            }
                            if (view instanceof RecyclerView && ((RecyclerView)view).getAdapter() instanceof ItemGridAdapter) {
                                ((ItemGridAdapter)((RecyclerView)view).getAdapter()).release();
                            }

                            this._stickersViewPagerAdapter.removeView(this._stickersViewPager, 0);
                        }
                    } catch (Throwable throwable) {
                        CrashReporter.report(throwable);
                    }
                }

                this._stickersViewPager.setAdapter(null);
            }

            this._stickersViewPagerAdapter = null;
            this._stickersViewPager = null;
            this._galleryAdapter = null;
            this._messagesListAdapter = null;
            if (this._stickerGroupsAdapter != null) {
                this._stickerGroupsAdapter.release();
                this._stickerGroupsAdapter = null;
            }

            this._userToChatWith = null;
            LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(this.blockUnblockReceiver);
        } catch (Throwable throwable) {
            CrashReporter.report(throwable);
        }

    }

    /**
     * The gallery switch toggles between plain input and gallery only with a gallery profile and a
     * settled state that is no preview or fullscreen view. The item is consumed either way, so an
     * ignored press does not reach other handlers.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ResourceIds.action_switch_view) {
            if (this._userToChatWith != null && this._userToChatWith.getGallery() != null && this._currentLayout == this._wishedLayout && this._currentLayout != LayoutStateIdentifier.STICKER_PREVIEW_IS_EXPANDED && this._currentLayout != LayoutStateIdentifier.STICKER_PREVIEW_IS_EXPANDED_WITH_KEYBOARD && this._currentLayout != LayoutStateIdentifier.MEDIA_PREVIEW_IS_EXPANDED && this._currentLayout != LayoutStateIdentifier.MEDIA_PREVIEW_IS_EXPANDED_WITH_KEYBOARD && this._currentLayout != LayoutStateIdentifier.MEDIA_MESSAGE_FULLSCREEN_VIEW_IS_EXPANDED) {
                if (this._currentLayout == LayoutStateIdentifier.MESSAGE_EDITTEXT_IS_EXPANDED_WITH_GALLERY) {
                    this._wishedLayout = LayoutStateIdentifier.MESSAGE_EDITTEXT_IS_EXPANDED;
                } else {
                    this._wishedLayout = LayoutStateIdentifier.MESSAGE_EDITTEXT_IS_EXPANDED_WITH_GALLERY;
                }

                this.startLayoutTransition(true);
            }

            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Detaches everything and stores the draft and previewed sticker name under the slug. The
     * animation flag is cleared because it is otherwise reset only when a transition completes,
     * and a flag left true would block clicks and back presses after resume. cacheSlugValues is
     * called even when both values are null.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.toolbar.clearIcons();
        this._animationInProgress.set(false);
        this._detachListeners();

        String messageToSave = null;
        String stickerMediaToSave = null;
        if (this._userToChatWithSlug != null && !this._userToChatWithSlug.isEmpty() && this._messageInputEditText != null && this._messageInputEditText.getText() != null) {
            messageToSave = this._messageInputEditText.getText().toString();

            try {
                if (this._previewedStickerPosition[0] != -1 && this._previewedStickerPosition[1] != -1) {
                    stickerMediaToSave = ((StickerItem) ((ListEntry) StickerManager.getInstance().getStickerGroups().get(this._previewedStickerPosition[0])).getItems().get(this._previewedStickerPosition[1])).getName();
                }
            } catch (Exception e) {
                CrashReporter.report(e);
            }
        }

        Logger.debug("ChatviewRedesignedFragment", "saveMessageDebug:      - onPause() - messageToSave = " + messageToSave);
        DataCachingManager.getInstance().cacheSlugValues(messageToSave, this._userToChatWithSlug, stickerMediaToSave);
    }

    /**
     * Resume order: draft and sticker restore, then listeners, then either the block notice or the
     * full resume. The full resume jumps to the wished layout without animation, settles slug,
     * name and profile, reports the opened chat, checks list, pending lock and read marks,
     * rebuilds stickers with input focus, and after 2000 ms spawns a bought sticker and refreshes
     * the input UI.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() != null) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        Logger.debug("ChatviewRedesignedFragment", "doubleMessageDebug:      - onResume - IS_SEND_BUTTON_SPAM_PROTECTION_ACTIVE = " + IS_SEND_BUTTON_SPAM_PROTECTION_ACTIVE);
        Logger.debug("ChatviewRedesignedFragment", "transitionDebug:      - onResume - _currentLayoutState = " + this._currentLayout + " ; _desiredLayoutState = " + this._wishedLayout);
        this.resumeConsideringUserProfileLoaded();
        this._attachListeners();
        // A block action seen by blockUnblockReceiver while this chat could not leave replaces the
        // whole normal resume. There is no profile reload, no list check and no sticker setup; the
        // block info is shown only if goBackAfterProfileBlocked now returns true.
        if (this._openPagesAfterProfileBlockedDialog) {
            if (NavigationManager.getInstance().goBackAfterProfileBlocked() && this._userToChatWith != null) {
                HashMap blockedPairs = NotificationManager2.getInstance().getContentFactory().buildMatchNotification(this._userToChatWith);
                NotificationManager2.getInstance().showNotification(Identifiers.NotificationIdentifier.Unspecified, blockedPairs);
            }

        } else {
            if (this._currentLayout != this._wishedLayout) {
                this.startLayoutTransition(false);
            }

            if (this._userToChatWithSlug == null || this._userToChatWithName == null) {
                BaseBundle arguments = this.getArguments();
                if (arguments != null) {
                    Identifiers.ParameterKeysIdentifiers parameterKey = Identifiers.ParameterKeysIdentifiers.param1;
                    if (arguments.containsKey(parameterKey.name())) {
                        this._userToChatWithSlug = arguments.getString(parameterKey.name());
                        parameterKey = Identifiers.ParameterKeysIdentifiers.param2;
                        if (arguments.containsKey(parameterKey.name())) {
                            this._userToChatWithName = arguments.getString(parameterKey.name());
                        }
                    }
                }
            }

            if (this._userToChatWith == null) {
                this._userToChatWith = DataCachingManager.getInstance().getFullDetailsOrCurrentProfile(this._userToChatWithSlug);
                if (this._userToChatWith == null) {
                    DataService.getInstance().requestUserProfileDetails(this._userToChatWithSlug, false);
                } else {
                    this.updateToolbarValues();
                    this._initGalleryAdapter();
                    DataService.getInstance().requestProfileUpdate(this._userToChatWith, false);
                    this.onProfileLoaded(false);
                }
            } else {
                this.updateToolbarValues();
                this._initGalleryAdapter();
                DataService.getInstance().requestProfileUpdate(this._userToChatWith, false);
            }

            if (this._userToChatWithSlug != null && !this._userToChatWithSlug.isEmpty()) {
                DataService.getInstance().notifyConversationOpened(this._userToChatWithSlug);
            }

            this._checkForListUpdate();
            this.checkIfChatIsBlockedByPendingMessages();
            Logger.debug("ChatviewRedesignedFragment", "messagesMarkAsReadDebug:      - onResume() - calling _handleMarkingConversationAsReadByMe()");
            this._handleMarkingConversationAsReadByMe();

            try {
                // When the sticker rebuild throws, the focus reset after it is skipped too and
                // only the not-found notice appears.
                this.initStickerViews();
                this._messageInputEditText.setClickable(true);
                this._messageInputEditText.setFocusableInTouchMode(true);
                this._messageInputEditText.setFocusable(true);
            } catch (Exception exception) {
                Logger.debug("ChatviewRedesignedFragment", "userProfileDebug:      - onResume - calling makeStickersNotFoundNotification()");
                this.makeStickersNotFoundNotification();
            }

            (new Handler(Looper.getMainLooper())).postDelayed(() -> {
                try {
                    if (!this.isDetached() && !this.isRemoving() && this.isVisible()) {
                        this.spawnStickerAfterBuyFinished();
                        this.updateSendButtonState();
                        this.updateInputBackgroundVisibility();
                        this.updateCharacterCounter();
                        NavigationManager.getInstance().hideLoadingSymbol();
                    }
                } catch (Throwable ignored) {
                }

            }, 2000L);
        }
    }

    /**
     * Queued marketing messages are handled only when the fragment is being removed, not when
     * merely stopped, so a chat sent to the background keeps the queue.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (pendingMarketingMessages.size() > 0 && this.isRemoving()) {
            if ("leaffair-help-bot".equals(this._userToChatWithSlug)) {
                for (int i = 0; i < pendingMarketingMessages.size(); ++i) {
                    if (pendingMarketingMessages.get(i).campaignIsCurrentlyActive(true)) {
                        NotificationManager2.getInstance().showMarketingFullscreen(pendingMarketingMessages.get(i), true);
                    }
                }
            }

            pendingMarketingMessages.clear();
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this._rootView.setBackground(null);

        // WRAP_CONTENT replaces the one-pixel height set in onCreateView.
        this._messagesListRecyclerView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (this._messageInputEditText != null) {
            // The raw input type asks for multi-line long text with sentence capitals, autocorrect
            // and no suggestions while keeping the field's existing key listener.
            this._messageInputEditText.setRawInputType(InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE|InputType.TYPE_TEXT_FLAG_CAP_SENTENCES|InputType.TYPE_TEXT_FLAG_AUTO_CORRECT|InputType.TYPE_TEXT_FLAG_MULTI_LINE|InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        }

    }

    /**
     * Reads slug and name as soon as arguments are set; args must not be null, since containsKey
     * is called on it directly.
     */
    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        Identifiers.ParameterKeysIdentifiers _parameterKeysIdentifier = Identifiers.ParameterKeysIdentifiers.param1;
        if (args.containsKey(_parameterKeysIdentifier.name())) {
            this._userToChatWithSlug = args.getString(_parameterKeysIdentifier.name());
        }

        Identifiers.ParameterKeysIdentifiers nameParameterKey = Identifiers.ParameterKeysIdentifiers.param2;
        if (args.containsKey(nameParameterKey.name())) {
            this._userToChatWithName = args.getString(nameParameterKey.name());
        }

    }

    /**
     * Each screen state has one MotionLayout constraint set. getConstraintId and fromId translate
     * in both directions, and unknown ids or unlisted values map to the plain input state.
     */
    enum LayoutStateIdentifier {
        MESSAGE_EDITTEXT_IS_EXPANDED,
        MESSAGE_EDITTEXT_IS_EXPANDED_WITH_GALLERY,
        OPTIONS_BAR_IS_EXPANDED_MEDIA_MESSAGES_DEACTIVATED,
        OPTIONS_BAR_IS_EXPANDED_MEDIA_MESSAGES_ACTIVATED,
        STICKERS_BAR_IS_EXPANDED,
        STICKER_PREVIEW_IS_EXPANDED,
        STICKER_PREVIEW_IS_EXPANDED_WITH_KEYBOARD,
        MEDIA_PREVIEW_IS_EXPANDED,
        MEDIA_PREVIEW_IS_EXPANDED_WITH_KEYBOARD,
        MEDIA_MESSAGE_FULLSCREEN_VIEW_IS_EXPANDED;

        /**
         * Maps a constraint set id to its state; ids not listed, including edittext_expanded
         * itself, return MESSAGE_EDITTEXT_IS_EXPANDED.
         */
        static LayoutStateIdentifier fromId(int id) {
            if (id == ResourceIds.edittext_expanded_with_gallery) {
                return MESSAGE_EDITTEXT_IS_EXPANDED_WITH_GALLERY;
            } else if (id == ResourceIds.options_expanded_media_deactivated) {
                return OPTIONS_BAR_IS_EXPANDED_MEDIA_MESSAGES_DEACTIVATED;
            } else if (id == ResourceIds.options_expanded_media_activated) {
                return OPTIONS_BAR_IS_EXPANDED_MEDIA_MESSAGES_ACTIVATED;
            } else if (id == ResourceIds.stickers_expanded) {
                return STICKERS_BAR_IS_EXPANDED;
            } else if (id == ResourceIds.sticker_preview_expanded) {
                return STICKER_PREVIEW_IS_EXPANDED;
            } else if (id == ResourceIds.sticker_preview_expanded_with_keyboard) {
                return STICKER_PREVIEW_IS_EXPANDED_WITH_KEYBOARD;
            } else if (id == ResourceIds.media_preview_expanded) {
                return MEDIA_PREVIEW_IS_EXPANDED;
            } else if (id == ResourceIds.media_preview_expanded_with_keyboard) {
                return MEDIA_PREVIEW_IS_EXPANDED_WITH_KEYBOARD;
            } else if (id == ResourceIds.media_message_fullscreen_expanded) {
                return MEDIA_MESSAGE_FULLSCREEN_VIEW_IS_EXPANDED;
            } else {
                return MESSAGE_EDITTEXT_IS_EXPANDED;
            }
        }

        /**
         * Inverse of fromId; MESSAGE_EDITTEXT_IS_EXPANDED falls to the default branch and gets
         * edittext_expanded.
         */
        static int getConstraintId(LayoutStateIdentifier id) {
            switch(id) {
                case MESSAGE_EDITTEXT_IS_EXPANDED_WITH_GALLERY:
                    return ResourceIds.edittext_expanded_with_gallery;
                case OPTIONS_BAR_IS_EXPANDED_MEDIA_MESSAGES_DEACTIVATED:
                    return ResourceIds.options_expanded_media_deactivated;
                case OPTIONS_BAR_IS_EXPANDED_MEDIA_MESSAGES_ACTIVATED:
                    return ResourceIds.options_expanded_media_activated;
                case STICKERS_BAR_IS_EXPANDED:
                    return ResourceIds.stickers_expanded;
                case STICKER_PREVIEW_IS_EXPANDED:
                    return ResourceIds.sticker_preview_expanded;
                case STICKER_PREVIEW_IS_EXPANDED_WITH_KEYBOARD:
                    return ResourceIds.sticker_preview_expanded_with_keyboard;
                case MEDIA_PREVIEW_IS_EXPANDED:
                    return ResourceIds.media_preview_expanded;
                case MEDIA_PREVIEW_IS_EXPANDED_WITH_KEYBOARD:
                    return ResourceIds.media_preview_expanded_with_keyboard;
                case MEDIA_MESSAGE_FULLSCREEN_VIEW_IS_EXPANDED:
                    return ResourceIds.media_message_fullscreen_expanded;
                default:
                    return ResourceIds.edittext_expanded;
            }
        }
    }
}

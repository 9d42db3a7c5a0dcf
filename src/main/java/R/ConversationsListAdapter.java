/*
 * Feeds a RecyclerView with rows built from the conversations held by DataCachingManager: an
 * optional header, conversation rows, marketing-channel rows and an optional footer, or five fixed
 * placeholder rows when showPlaceholders is set. updateListAndNotify is the entry point for
 * changes. In the async path it runs updateTask on the primary executor, which snapshots the cache
 * into pendingConversations and diffs it against the displayed list through DiffCallback, then
 * swaps the lists and dispatches the diff on the main thread. updateRunning and updatePending
 * collapse overlapping requests into one follow-up run. Positions map to list indexes by
 * subtracting one when a header is present.
 */
package R;

import app.util.AppUtils;
import app.util.ImageHelper;
import app.util.Logger;

import app.text.StringUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.DynamicDrawableSpan;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.example.myapp.Analytics.AnalyticsService;
import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.DataCachingManager;
import com.example.myapp.DataServices.SharedPreferencesManager;
import com.example.myapp.DataServices.DataModel.Chat.ConversationResponse;
import com.example.myapp.DataServices.DataModel.Chat.MarketingMessageContent;
import com.example.myapp.DataServices.DataModel.Chat.MessageStructure;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.ChatMessageTypeIdentifier;
import com.example.myapp.MainActivity;
import com.example.myapp.MyApplication;
import com.example.myapp.NavigationManager;
import com.example.myapp.ColorStringIds;
import com.example.myapp.ViewIds;
import com.example.myapp.Shared.CustomBackgroundButton;
import com.example.myapp.Shared.CustomBackgroundTextView;
import com.example.myapp.DrawableIds;
import com.example.myapp.UserInterface.Shared.MyCircularFrameLayout;
import com.example.myapp.ResourceIds;
import com.example.myapp.LayoutIds2;
import com.example.myapp.StringIds;
import com.example.myapp.RawIds;
import com.example.myapp.StyleResourceIds;
import com.example.myapp.ResourceIdTable;
import com.example.myapp.constants.Identifiers;
import com.google.android.material.card.MaterialCardView;

import app.ui.list.ActionListener;
import app.ui.list.ButtonViewHolder;
import app.ui.list.TextViewHolder;

import de.hdodenhof.circleimageview.CircleImageView;

import com.example.myapp.ColorResources;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressWarnings({"deprecation", "unused", "FieldCanBeLocal", "RedundantSuppression"})
public class ConversationsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    // Displayed list that binding, the item count and view types read. It is replaced in
    // updateTask's main-thread block or in the synchronous branch of updateListAndNotify, and it
    // is the old side of every diff.
    private final ArrayList<ConversationResponse> conversations = new ArrayList<>();
    // Next list, filled by updateTask on the executor thread and used as the new side of the diff.
    // Its contents are copied into conversations before the diff is dispatched, and it is cleared
    // at the start of the next run.
    private final ArrayList<ConversationResponse> pendingConversations = new ArrayList<>();
    // One callback instance serves every diff. It reads both lists through this adapter rather
    // than holding its own copies, so its answers depend on the lists at the moment calculateDiff
    // runs.
    private final DiffUtil.Callback diffCallback = new DiffCallback(this);
    // Row count returned by the last computeItemCount call, header and footer included. It lets a
    // shrink be detected on the next call.
    private int lastItemCount = 0;
    // Set when computeItemCount has posted a notifyDataSetChanged for a shrink, so further smaller
    // counts do not post again. It clears once a call sees the same conversation count as the
    // stored one.
    private boolean shrinkPending = false;
    // Initialized false and read only in onCreateViewHolder, where it decides whether the avatar
    // view receives a tag string.
    private boolean showUsernameTags = false;
    // When true, each rebuild tracks the nearest refresh time from the conversations' last action
    // dates, and refreshTask is rescheduled after the list is replaced.
    private boolean sortByLastAction = true;
    // Selects the background diffing path in updateListAndNotify. With false, the list is rebuilt
    // in place and a full notifyDataSetChanged is issued instead of a diff.
    private boolean asyncUpdates = true;
    // True from the moment an async update is scheduled until its main-thread block has dispatched
    // the diff. It keeps a second updateTask from starting while one is running.
    private final AtomicBoolean updateRunning = new AtomicBoolean(false);
    // Records that updateListAndNotify was called while an update was running. The main-thread
    // block consumes it with getAndSet(false) and starts exactly one follow-up run.
    private final AtomicBoolean updatePending = new AtomicBoolean(false);
    // Delay until the next timed refresh, used as milliseconds by postDelayed; -1 means none is
    // due. It holds the smallest non-negative value that AppUtils.getTimeLeftUntilHour returned
    // over the loaded conversations.
    private long nextRefreshTime = -1;
    // The no-argument Handler binds to the Looper of the thread that constructs the adapter, so
    // timed refreshes run on that thread.
    private final Handler handler = new Handler();
    // Timed refreshes go through updateListAndNotify, so they share the same single-run
    // coalescing as other updates.
    private final Runnable refreshTask = this::updateListAndNotify;
    // Copied from the alwaysShowDivider constructor argument. It only gates the maxItems cap, in
    // computeItemCount and in DiffCallback.getNewListSize.
    private final boolean limitEnabled;
    // Row cap without header and footer. A value of 0 or less disables the cap even when
    // limitEnabled is true. Example: maxItems 3 with 10 conversations and a header gives 3 + 1 = 4
    // rows.
    private final int maxItems;

    private final boolean hasHeader;
    private final String headerText;
    private final boolean hasFooter;
    private final String footerText;
    // When true, the adapter ignores the data: getItemCount returns 5, every position is
    // PLACEHOLDER_TYPE, and updateListAndNotify only calls notifyDataSetChanged.
    private final boolean showPlaceholders;

    // Handed to the footer's ButtonViewHolder on every footer bind.
    private final ActionListener itemActionListener;

    // View type ids returned by getItemViewTypeFor and switched on in onCreateViewHolder and
    // onBindViewHolder. They must stay distinct from each other.
    private static final int HEADER_TYPE = 2;
    private static final int FOOTER_TYPE = 3;
    private static final int NORMAL_TYPE = 0;
    private static final int MARKETING_TYPE = 5;
    private static final int PLACEHOLDER_TYPE = 4;

    public ConversationsListAdapter(
            Context context,
            boolean alwaysShowDivider,
            int maxItems,
            boolean hasHeader,
            String headerText,
            boolean hasFooter,
            String footerText,
            boolean showPlaceholders,
            ActionListener itemActionListener
    ) {
        super();
        Logger.log(
                "DiffUtilsConversationsListAdapter",
                "diffUtilsConversationsDebug:     constructor()");
        this.context = context;
        this.limitEnabled = alwaysShowDivider;
        this.maxItems = maxItems;
        this.hasHeader = hasHeader;
        this.headerText = headerText;
        this.hasFooter = hasFooter;
        this.footerText = footerText;
        this.showPlaceholders = showPlaceholders;
        this.itemActionListener = itemActionListener;

        // updateTask is already assigned at this point. Instance field initializers run after
        // super() and before the rest of the constructor body, even though its declaration comes
        // later in the source.
        updateListAndNotify();

        // RecyclerView.Adapter.setHasStableIds throws an IllegalStateException once an observer is
        // registered, so the call is made only while none is.
        if (hasObservers() == false) {
            setHasStableIds(false);
        }
    }

    // Body of an async update, run on the primary executor. It rebuilds pendingConversations from
    // the cache and computes the diff off the main thread. It then posts the swap and dispatch to
    // the main looper, so RecyclerView sees the new list only together with its change
    // notifications.
    private final Runnable updateTask = () -> {
        Logger.log(
                "DiffUtilsConversationsListAdapter",
                "rblUpdateListAndNotify");

        // Reset so the minimum below is taken over this load alone. If no conversation yields a
        // non-negative value, it stays -1 and scheduleRefresh only cancels.
        if (sortByLastAction) {
            nextRefreshTime = -1;
        }

        pendingConversations.clear();
        ArrayList<ConversationResponse> loadedConversations = loadConversations();
        for (ConversationResponse rawConversation : loadedConversations) {
            if (sortByLastAction) {
                long updatedTimeDiff = AppUtils.getTimeLeftUntilHour(rawConversation.updateAndGetLastActionDate());
                // Keeps the smallest non-negative delay. Example: values 1200000, -1 and 300000
                // leave nextRefreshTime at 300000; the -1 fails the first test and is skipped.
                if (updatedTimeDiff >= 0 && (nextRefreshTime < 0 || nextRefreshTime >= updatedTimeDiff)) {
                    nextRefreshTime = updatedTimeDiff;
                }
            }

            // Each entry is cloned into the pending list. If clone() throws
            // CloneNotSupportedException, the cached object itself is added, so the conversation
            // still appears.
            try {
                ConversationResponse currentConversation = (ConversationResponse) rawConversation.clone();
                pendingConversations.add(currentConversation);
            } catch (CloneNotSupportedException e) {
                Logger.log(
                        "DiffUtilsConversationsListAdapter",
                        "diffUtilsConversationsDebug:     updateListAndNotify:    CloneNotSupportedException was thrown");
                pendingConversations.add(rawConversation);
            }
        }

        // Runs on the executor thread while conversations still holds the old rows, so
        // DiffCallback compares the displayed list with pendingConversations. By default
        // calculateDiff also detects moves.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(diffCallback);

        // A new Handler on the main Looper, separate from the handler field, so the swap and
        // dispatch run on the main thread whatever thread created the adapter.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            try {
                // The displayed list must hold the new rows before dispatchUpdatesTo. The notify
                // calls it sends make RecyclerView query getItemCount and bind positions against
                // the current list.
                conversations.clear();
                conversations.addAll(pendingConversations);

                if (sortByLastAction) {
                    // Reschedules the timed refresh from the nextRefreshTime computed on the
                    // executor; scheduleRefresh first removes any refresh already posted.
                    scheduleRefresh();
                }

                diffResult.dispatchUpdatesTo(ConversationsListAdapter.this);

                // Cleared only after the dispatch, so a request arriving in between is recorded as
                // pending. Example: three calls during one run set updatePending three times but
                // cause a single follow-up run here.
                updateRunning.set(false);
                if (updatePending.getAndSet(false)) {
                    updateListAndNotify();
                }
            } catch (Throwable t) {
                // Any throwable in the main-thread block is handed to CrashReporter instead of
                // propagating out of the posted Runnable.
                CrashReporter.report(t);
            }
        });
    };

    // Sets text appearances, margins, foreground, tint and visibilities for a marketing row.
    // Holders are reused across rows, so each branch writes the values that the other branch
    // changes. hasImage picks the layout, and markAsRead picks the read or unread look.
    private void styleMarketingCard(
            MarketingViewHolder holder,
            boolean hasImage,
            boolean markAsRead
    ) {
        // Image layout: the title gets a top margin plus start and end margins, and the text keeps
        // a start margin with no end margin. In this branch the read state does not change the
        // text appearance.
        if (hasImage) {
            holder.titleView.setTextAppearance(
					ResourceIdTable.marketingTitleWithImage);
            holder.textView.setTextAppearance(
					ResourceIdTable.marketingTextWithImage);
            ((ConstraintLayout.LayoutParams) holder.titleView.getLayoutParams()).topMargin = context.getResources().getDimensionPixelSize(ViewIds.marketingImageTitleTopMargin);
            ((ConstraintLayout.LayoutParams) holder.titleView.getLayoutParams()).setMarginStart(context.getResources().getDimensionPixelSize(ViewIds.marketingImageHorizontalMargin));
            ((ConstraintLayout.LayoutParams) holder.titleView.getLayoutParams()).setMarginEnd(context.getResources().getDimensionPixelSize(ViewIds.marketingImageHorizontalMargin));
            ((ViewGroup.MarginLayoutParams) holder.textView.getLayoutParams()).setMarginStart(context.getResources().getDimensionPixelSize(ViewIds.marketingImageHorizontalMargin));
            ((ViewGroup.MarginLayoutParams) holder.textView.getLayoutParams()).setMarginEnd(0);
        } else {
            // Without an image, the read state picks the title and text appearances, and every
            // margin is set either to the text start margin or to zero.
            if (markAsRead) {
                holder.titleView.setTextAppearance(
						ResourceIdTable.marketingTitleRead);
                holder.textView.setTextAppearance(
						ResourceIdTable.marketingTextRead);
            } else {
                holder.titleView.setTextAppearance(
						ResourceIdTable.marketingTitleUnread);
                holder.textView.setTextAppearance(
						ResourceIdTable.marketingTextUnread);
            }
            ((ConstraintLayout.LayoutParams) holder.titleView.getLayoutParams()).setMarginStart(context.getResources().getDimensionPixelSize(ViewIds.marketingTextMarginStart));
            ((ConstraintLayout.LayoutParams) holder.titleView.getLayoutParams()).topMargin = 0;
            ((ConstraintLayout.LayoutParams) holder.titleView.getLayoutParams()).setMarginEnd(0);
            ((ViewGroup.MarginLayoutParams) holder.textView.getLayoutParams()).setMarginStart(context.getResources().getDimensionPixelSize(ViewIds.marketingTextMarginStart));
            ((ViewGroup.MarginLayoutParams) holder.textView.getLayoutParams()).topMargin = 0;
            ((ViewGroup.MarginLayoutParams) holder.textView.getLayoutParams()).setMarginEnd(0);
        }
        // Read rows show the progress view and drop the background tint and the accent. Unread
        // rows show the accent, and the tinted background with a hidden progress view applies only
        // when there is no image. Example: unread with an image gives progress visible, no tint,
        // accent visible.
        if (markAsRead) {
            holder.timestampView.setTextAppearance(
					ResourceIdTable.marketingTimestampRead);
            holder.progressView.setVisibility(View.VISIBLE);
            holder.itemView.setForeground(
                    AppCompatResources.getDrawable(
                            MyApplication.getInstance(),
							DrawableIds.marketingForegroundRead));
            holder.itemView.setBackgroundTintList(null);
            holder.accentView.setVisibility(View.GONE);
        } else {
            holder.timestampView.setTextAppearance(
					ResourceIdTable.marketingTimestampUnread);
            holder.itemView.setForeground(
                    AppCompatResources.getDrawable(
                            MyApplication.getInstance(),
							DrawableIds.marketingForegroundUnread));
            if (hasImage) {
                holder.progressView.setVisibility(View.VISIBLE);
                holder.itemView.setBackgroundTintList(null);
            } else {
                holder.progressView.setVisibility(View.GONE);
                holder.itemView.setBackgroundTintList(
                        ColorStateList.valueOf(MyApplication.getInstance().getColor(
                                ColorStringIds.marketingBackground)));
            }
            holder.accentView.setVisibility(View.VISIBLE);
        }
    }

    // Fills the preview text, badge and read style of a conversation row from the newer of the
    // last delivered message and the last message pending dispatch.
    private void bindLastMessage(
            final ConversationResponse currentConversation,
            final ConversationViewHolder holder
    ) {
        final MessageStructure lastMessageOfConversation;

        // Picks the later message. A tie goes to the pending one because after() is false for
        // equal dates. Example: a last message at 10:00 and a pending one at 10:05 shows the
        // pending message; if both are null, nothing is chosen.
        if (currentConversation.getLastPendingDispatchMessage() == null) {
            lastMessageOfConversation = currentConversation.getLast_message();
        } else if (currentConversation.getLast_message() == null) {
            lastMessageOfConversation = currentConversation.getLastPendingDispatchMessage();
        } else if (currentConversation.getLast_message().getDateCreatedAt().after(
                currentConversation.getLastPendingDispatchMessage().getDateCreatedAt())
        ) {
            lastMessageOfConversation = currentConversation.getLast_message();
        } else {
            lastMessageOfConversation = currentConversation.getLastPendingDispatchMessage();
        }
        // Cleared first so a reused holder never shows the previous row's text. On a null message
        // or an unknown type the method returns here, and badge visibility and text style stay as
        // they were.
        holder.lastMessageView.setText("");
        if (lastMessageOfConversation == null) {
            return;
        }
        ChatMessageTypeIdentifier messageType = ChatMessageTypeIdentifier.fromInt(
                lastMessageOfConversation.getType()
        );
        if (messageType == null) {
            return;
        }
        // getMessageContent() is dereferenced for every recognised type. The text is shown only
        // for the types that use it, and only when it is not empty.
        final String messageText =
                lastMessageOfConversation.getMessageContent().getText();
        final boolean gotLastMessageText =
                StringUtils.isNotEmpty(messageText);

        switch (messageType) {
            case CHAT_MESSAGE_WITHOUT_STICKER:
                // Plain text messages show the text when present and hide the badge.
                if (gotLastMessageText) {
                    holder.lastMessageView.setText(
                            messageText
                    );
                }
                holder.lastMessageView.setVisibility(View.VISIBLE);
                holder.badgeCard.setVisibility(View.GONE);
                break;
            // Sticker and gift previews show the image_1x image in a badge with square corners.
            // Without that URL the badge is hidden and only the text remains.
            case CHAT_MESSAGE_WITH_STICKER:
            case CHAT_MESSAGE_WITH_GIFT:
                final String stickerImageUrl =
                        lastMessageOfConversation.getMessageContent().getImage_1x();
                if (StringUtils.isNullOrEmpty(stickerImageUrl)) {
                    holder.badgeCard.setVisibility(View.GONE);
                    holder.lastMessageView.setVisibility(View.VISIBLE);
                } else {
                    // The tag and background are cleared and the Lottie badge is hidden before
                    // loading, so these settings from another row's load do not carry over to the
                    // reused ImageView.
                    holder.badgeIcon.setTag(null);
                    holder.badgeIcon.setBackground(null);
                    holder.lottieBadge.setVisibility(View.GONE);
                    ImageHelper.getInstance().displayImageInImageView(
                            stickerImageUrl,
                            0,
                            false,
                            true,
                            false,
                            0,
                            holder.badgeIcon,
                            0,
                            null,
                            holder.lottieBadge,
                            null,
                            null
                    );
                    if (gotLastMessageText) {
                        holder.lastMessageView.setText(
                                messageText
                        );
                    }
                    holder.lastMessageView.setVisibility(View.VISIBLE);
                    holder.badgeCard.setRadius(0F);
                    holder.badgeCard.setVisibility(View.VISIBLE);
                }
                break;
            // A media preview is shown only for a URI or URL whose lowercased form ends in one of
            // six image extensions. Locale.US keeps the lowercasing independent of the device
            // language. Example: a URI ending in .JPG passes, one ending in .mp4 does not, and
            // then the badge is hidden.
            case CHAT_MESSAGE_WITH_MEDIA:
                final int messagePreviewImageWidth =
                        ImageHelper.getInstance().getImageWidthForIdentifier(
                                Identifiers.ImageWidthIdentifier.EIGHTH_DISPLAY_WIDTH
                        );
                final String imageUri =
                        lastMessageOfConversation.getMessageContent().getMediaUri();
                final String imageUrl =
                        lastMessageOfConversation.getMessageContent().getMediaUrl();
                final boolean hasImageUri;
                if (imageUri != null) {
                    hasImageUri = imageUri.toLowerCase(Locale.US).endsWith(".jpg") ||
                            imageUri.toLowerCase(Locale.US).endsWith(".jpeg") ||
                            imageUri.toLowerCase(Locale.US).endsWith(".gif") ||
                            imageUri.toLowerCase(Locale.US).endsWith(".png") ||
                            imageUri.toLowerCase(Locale.US).endsWith(".bmp") ||
                            imageUri.toLowerCase(Locale.US).endsWith(".webp");
                } else {
                    hasImageUri = false;
                }
                final boolean hasImageUrl;
                if (imageUrl != null) {
                    hasImageUrl = imageUrl.toLowerCase(Locale.US).endsWith(".jpg") ||
                            imageUrl.toLowerCase(Locale.US).endsWith(".jpeg") ||
                            imageUrl.toLowerCase(Locale.US).endsWith(".gif") ||
                            imageUrl.toLowerCase(Locale.US).endsWith(".png") ||
                            imageUrl.toLowerCase(Locale.US).endsWith(".bmp") ||
                            imageUrl.toLowerCase(Locale.US).endsWith(".webp");
                } else {
                    hasImageUrl = false;
                }
                holder.badgeIcon.setTag(null);
                holder.badgeIcon.setBackgroundColor(Color.WHITE);
                // The local URI wins when it qualifies. When both qualify, the URI loads first and
                // either callback then starts the URL load into the same view. On success, the
                // drawable already shown is passed along; on failure, the Lottie badge is passed
                // as in the other calls.
                if (hasImageUri || hasImageUrl) {
                    if (imageUri != null && !imageUri.isEmpty() && hasImageUri) {
                        if (hasImageUrl) {
                            Logger.log("DiffUtilsConversationsListAdapter",
                                    "imgUriCachingDebug:      - first loading existing Uri, afterwards Url");
                            ImageHelper.getInstance().displayImageInImageView(
                                    imageUri,
                                    messagePreviewImageWidth,
                                    false,
                                    true,
                                    false,
                                    0,
                                    holder.badgeIcon,
                                    0,
                                    null,
                                    holder.lottieBadge,
                                    new ImageHelper.ImageLoadCallback() {
                                        @Override
                                        public void onImageShown() {
                                            Logger.log(
                                                    "DiffUtilsConversationsListAdapter",
                                                    "imgUriCachingDebug:      - loaded existing Uri in first step, now starting to load Url");
                                            ImageHelper.getInstance().displayImageInImageView(
                                                    imageUrl,
                                                    messagePreviewImageWidth,
                                                    false,
                                                    false,
                                                    false,
                                                    0,
                                                    holder.badgeIcon,
                                                    0,
                                                    holder.badgeIcon.getDrawable(),
                                                    null,
                                                    null,
                                                    null
                                            );
                                        }

                                        @Override
                                        public void onImageFailed(
                                                final Exception e
                                        ) {
                                            Logger.log(
                                                    "DiffUtilsConversationsListAdapter",
                                                    "imgUriCachingDebug:      - loading of existing Uri failed, now starting to load Url");
                                            ImageHelper.getInstance().displayImageInImageView(
                                                    imageUrl,
                                                    messagePreviewImageWidth,
                                                    false,
                                                    false,
                                                    false,
                                                    0,
                                                    holder.badgeIcon,
                                                    0,
                                                    null,
                                                    holder.lottieBadge,
                                                    null,
                                                    null
                                            );
                                        }
                                    },
                                    null
                            );
                        } else {
                            Logger.log("DiffUtilsConversationsListAdapter",
                                    "imgUriCachingDebug:      - only loading existing Uri");
                            ImageHelper.getInstance().displayImageInImageView(
                                    imageUri,
                                    messagePreviewImageWidth,
                                    false,
                                    true,
                                    false,
                                    0,
                                    holder.badgeIcon,
                                    0,
                                    null,
                                    holder.lottieBadge,
                                    null,
                                    null
                            );
                        }
                    } else if (imageUrl != null && !imageUrl.isEmpty() && hasImageUrl) {
                        // Reached only when the URI does not qualify but the URL does.
                        Logger.log("DiffUtilsConversationsListAdapter",
                                "imgUriCachingDebug:      - only loading Url");
                        ImageHelper.getInstance().displayImageInImageView(
                                imageUrl,
                                messagePreviewImageWidth,
                                false,
                                false,
                                false,
                                0,
                                holder.badgeIcon,
                                0,
                                null,
                                holder.lottieBadge,
                                null,
                                null
                        );
                    }
                    if (gotLastMessageText) {
                        holder.lastMessageView.setText(
                                messageText
                        );
                    }
                    holder.lastMessageView.setVisibility(View.VISIBLE);
                    // Media badges get 4 dp rounded corners, unlike the radius of 0 used for
                    // stickers.
                    holder.badgeCard.setRadius(
                            AppUtils.dpToPixels(4F)
                    );
                    holder.badgeCard.setVisibility(View.VISIBLE);
                } else {
                    holder.badgeCard.setVisibility(View.GONE);
                    holder.lastMessageView.setVisibility(View.VISIBLE);
                }
                break;
            // Gallery requests get generated text instead of message content. isMaster selects the
            // sent or received string, formatted with the conversation's username.
            case GALLERY_REQUEST:
                final String galleryRequestText;
                if (lastMessageOfConversation.isMaster()) {
                    galleryRequestText = context.getResources().getString(
                            StyleResourceIds.galleryRequestSent,
                            currentConversation.getUsername()
                    );
                } else {
                    galleryRequestText = context.getResources().getString(
                            StyleResourceIds.galleryRequestReceived,
                            currentConversation.getUsername()
                    );
                }
                holder.lastMessageView.setText(
                        galleryRequestText
                );
                holder.lastMessageView.setVisibility(View.VISIBLE);
                holder.badgeCard.setVisibility(View.GONE);
                break;
            // Responses combine isMaster and getConfirmed into four strings. For example, a
            // received, declined response uses galleryResponseReceivedDeclined.
            case GALLERY_REQUEST_RESPONSE:
                final String galleryRequestResponseText;
                if (lastMessageOfConversation.isMaster()) {
                    if (lastMessageOfConversation.getMessageContent().getConfirmed()) {
                        galleryRequestResponseText = context.getResources().getString(
                                StyleResourceIds.galleryResponseSentConfirmed,
                                currentConversation.getUsername()
                        );
                    } else {
                        galleryRequestResponseText = context.getResources().getString(
                                StyleResourceIds.galleryResponseSentDeclined,
                                currentConversation.getUsername()
                        );
                    }
                } else {
                    if (lastMessageOfConversation.getMessageContent().getConfirmed()) {
                        galleryRequestResponseText = context.getResources().getString(
                                StyleResourceIds.galleryResponseReceivedConfirmed,
                                currentConversation.getUsername()
                        );
                    } else {
                        galleryRequestResponseText = context.getResources().getString(
                                StyleResourceIds.galleryResponseReceivedDeclined,
                                currentConversation.getUsername()
                        );
                    }
                }
                holder.lastMessageView.setText(
                        galleryRequestResponseText
                );
                holder.lastMessageView.setVisibility(View.VISIBLE);
                holder.badgeCard.setVisibility(View.GONE);
                break;
            // Other recognised types keep the text cleared above and show no badge.
            default:
                holder.lastMessageView.setVisibility(View.VISIBLE);
                holder.badgeCard.setVisibility(View.GONE);
                break;
        }
        // The count badge is hidden in both branches. Messages marked isMaster always get the read
        // style; all others follow isRead.
        if (lastMessageOfConversation.isMaster()) {
            setReadStyle(
                    holder
            );
            holder.countBadge.setVisibility(View.GONE);
        } else {
            holder.countBadge.setVisibility(View.GONE);
            if (lastMessageOfConversation.isRead()) {
                setReadStyle(holder);
            } else {
                setUnreadStyle(holder);
            }
        }
    }

    // Writes the username into the title. When the conversation has a non-empty image URL, it
    // makes the progress view visible and loads the avatar at no less than a quarter of the
    // display width, passing that view to ImageHelper. With no URL, nothing is loaded and both
    // views keep their current image and visibility.
    private void loadProfileImage(
            ConversationResponse currentConversation,
            final CircleImageView currentProfileImageView,
            final View avatarImageProgressView,
            TextView titleView
    ) {
        titleView.setText(
                currentConversation.getUsername()
        );
        final String userProfileImageUrl;
        if (currentConversation.getImage() != null) {
            userProfileImageUrl = currentConversation.getImage().getUrl();
        } else {
            userProfileImageUrl = null;
        }
        if (userProfileImageUrl != null && userProfileImageUrl.isEmpty() == false) {
            final String downloadUrl =
                    currentConversation.getImage().getUrl();
            avatarImageProgressView.setVisibility(
                    View.VISIBLE
            );
            final int minImgWidth =
                    ImageHelper.getInstance().getImageWidthForIdentifier(
                            Identifiers.ImageWidthIdentifier.QUARTER_DISPLAY_WIDTH
                    );
            Logger.log(
                    "DiffUtilsConversationsListAdapter",
                    "imageCacheDebug:    _displayUserProfileImage() - minImgWidth = " +
                            minImgWidth + " - userProfileImageUrl: " +
                            downloadUrl
            );
            ImageHelper.getInstance().displayImageInImageView(
                    downloadUrl,
                    minImgWidth,
                    true,
                    false,
                    false,
                    0,
                    currentProfileImageView,
                    0,
                    null,
                    avatarImageProgressView,
                    null,
                    null
            );
        }
    }

	// Single source of rows: DataCachingManager.getConversationResponses(). The async path clones
	// its entries, while the synchronous path stores them as they are.
	private ArrayList<ConversationResponse> loadConversations() {
        return DataCachingManager.getInstance().getConversationResponses();
	}

	// Header and footer count only when there is at least one conversation, so an empty or null
	// list gets no extras. A null argument falls back to the cache. Example: with header and
	// footer, 3 conversations give 2 extras and none give 0.
	private int countExtraItems(@Nullable ArrayList<ConversationResponse> loaded) {
        ArrayList<ConversationResponse> data = (loaded != null)
                ? loaded
                : DataCachingManager.getInstance().getConversationResponses();
        if (data == null || data.size() <= 0) return 0;
        int extras = 0; if (hasHeader) extras++; if (hasFooter) extras++; return extras;
	}

	// Total row count including extras. A shrink is reported at once and also signalled with a
	// posted notifyDataSetChanged. Every non-null call overwrites lastItemCount, including calls
	// from getItemViewTypeFor with the pending list.
	private int computeItemCount(@Nullable ArrayList<ConversationResponse> loaded) {
		if (loaded != null) {
            int extras = countExtraItems(loaded);
            int size = loaded.size();
            // Example with header and footer and lastItemCount 7 (5 rows plus 2 extras): a new
            // size of 3 returns 5 and posts a notify. A later call with size 3 clears the flag.
            if (size < (lastItemCount - extras) && !shrinkPending) {
					shrinkPending = true;
					new Handler(Looper.getMainLooper()).post(this::notifyDataSetChanged);
            }
            // A call with the same conversation count as before ends the shrink state, so a later
            // shrink can post again.
            if (size == (lastItemCount - extras)) shrinkPending = false;
            lastItemCount = size + extras;
            // The cap applies after the shrink checks. Example: limitEnabled, maxItems 3, 10
            // conversations and a footer store 3 + 1 = 4.
            if (limitEnabled && maxItems > 0 && maxItems <= size) lastItemCount = maxItems + extras;
		}
        // A null argument returns the stored count unchanged.
        return lastItemCount;
    }

    // Header, footer and marketing rows get fixed negative ids, and conversation rows use
    // getConversationId. A position without a matching conversation gets System.nanoTime(), which
    // differs on each call. The view type comes from getItemViewType on the displayed list.
    private long stableIdFor(@Nullable ArrayList<ConversationResponse> loaded, int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case HEADER_TYPE: return -1337L;
            case FOOTER_TYPE: return -1338L;
            case MARKETING_TYPE: return -1339L;
            default:
                int index = hasHeader ? (position - 1) : position;
                if (loaded != null && loaded.size() > index) {
                    ConversationResponse cr = loaded.get(index);
                    if (cr != null) return cr.getConversationId();
                }
                return System.nanoTime();
        }
	}

    // The read and unread styles swap only the title and preview text appearances. Both
    // conversation and placeholder rows use them.
    private void setReadStyle(
            final ConversationViewHolder holder
    ) {
        holder.titleView.setTextAppearance(
				ResourceIdTable.conversationTitleRead);
        holder.lastMessageView.setTextAppearance(
				ResourceIdTable.conversationMessageRead);
    }

    private void setUnreadStyle(
            final ConversationViewHolder holder
    ) {
        holder.titleView.setTextAppearance(
				ResourceIdTable.conversationTitleUnread);
        holder.lastMessageView.setTextAppearance(
				ResourceIdTable.conversationMessageUnread);
    }

    // Public entry point for reloading. Placeholder mode only redraws. Async mode hands off to
    // updateTask or marks a follow-up. Synchronous mode rebuilds conversations on the calling
    // thread and redraws everything without a diff.
    public void updateListAndNotify() {
        Logger.log(
                "DiffUtilsConversationsListAdapter",
                "diffUtilsConversationsDebug:     updateListAndNotify()");

        if (showPlaceholders) {
            notifyDataSetChanged();
        } else if (asyncUpdates) {
            // getAndSet makes checking and claiming the running flag one atomic step, so two
            // callers cannot both schedule updateTask. Clearing updatePending drops earlier
            // requests, because the run about to start loads the cache fresh anyway.
            if (!updateRunning.getAndSet(true)) {
                updatePending.set(false);
                // Scheduled with zero delay on the shared primary executor, so the diff is
                // computed on an executor thread rather than the caller's.
                AppUtils.getPrimaryExecutor().schedule(updateTask, 0, TimeUnit.MILLISECONDS);
            } else {
                updatePending.set(true);
            }
        } else {
            // Synchronous path: the cached objects are added as they are, nextRefreshTime is
            // recomputed with the same minimum rule as updateTask, and notifyDataSetChanged takes
            // the place of a diff.
            conversations.clear();
            if (sortByLastAction) {
                nextRefreshTime = -1;
            }

            for (ConversationResponse rawConversation : loadConversations()) {
                if (sortByLastAction) {
                    long updatedTimeDiff = AppUtils.getTimeLeftUntilHour(rawConversation.updateAndGetLastActionDate());
                    if (updatedTimeDiff >= 0 && (nextRefreshTime < 0 || nextRefreshTime >= updatedTimeDiff)) {
                        nextRefreshTime = updatedTimeDiff;
                    }
                }

                conversations.add(rawConversation);
            }

            if (sortByLastAction) scheduleRefresh();
            notifyDataSetChanged();
        }
	}

    @Override
    public int getItemCount() {
        // Placeholder mode always shows five rows. Otherwise computeItemCount runs on the
        // displayed list, which also updates lastItemCount and may post a shrink notification.
        if (showPlaceholders) return 5;
        return computeItemCount(conversations);
    }

	@Override
	public long getItemId(int position) {
        return stableIdFor(conversations, position);
	}

    @Override
    public int getItemViewType(int position) {
        return getItemViewTypeFor(conversations, position);
    }

	// Binds by view type. Header and footer need no list data. Placeholder, marketing and
	// conversation rows subtract one from the position when a header is present to reach their
	// list index.
	@Override
	public void onBindViewHolder(
			@NonNull final RecyclerView.ViewHolder holder,
			final int position
	) {
        Logger.log(
                "DiffUtilsConversationsListAdapter",
                "chatClickDebug:    onBindViewHolder() - position = " + position);

        int itemViewtype = getItemViewType(position);
        switch (itemViewtype) {
            // The header title is set only when headerText is non-null; otherwise the view keeps
            // the text it already has.
            case HEADER_TYPE:
                TextViewHolder textViewHolder = (TextViewHolder) holder;
                if (headerText != null) {
                    textViewHolder.setTitle(headerText);
                }
                break;
            case FOOTER_TYPE:
                // The footer button receives footerText and the shared itemActionListener on each
                // bind.
                ButtonViewHolder buttonViewHolder = (ButtonViewHolder) holder;
                buttonViewHolder.bindAction(
                        footerText,
                        this.itemActionListener
                );
                break;
            case PLACEHOLDER_TYPE:
                // Placeholder content is chosen by position after the header offset. Without a
                // header, positions 0 to 4 show intro, radar, match game, conversations and
                // visitors. With a header, all five positions are still placeholders, so 0 becomes
                // -1 and falls to visitors, followed by intro, radar, match game and
                // conversations.
                int dynamicPosition = position;
                if (hasHeader) {
                    dynamicPosition = position - 1;
                }
                ConversationViewHolder placeholderViewHolder = (ConversationViewHolder) holder;

                // Placeholders reuse the conversation layout, so the avatar, online icon, unread
                // container and badge are hidden and the action label and status icon are shown.
                placeholderViewHolder.avatarFrame.setVisibility(View.GONE);
                placeholderViewHolder.avatarView.setVisibility(View.GONE);
                placeholderViewHolder.onlineIcon.setVisibility(View.GONE);
                placeholderViewHolder.unreadContainer.setVisibility(View.GONE);
                placeholderViewHolder.badgeCard.setVisibility(View.GONE);
                placeholderViewHolder.actionLabel.setVisibility(View.VISIBLE);
                placeholderViewHolder.statusIcon.setVisibility(View.VISIBLE);

                // An image span over index 0 to 1 draws the read icon in place of the leading '#',
                // sized to the timestamp's text size.
                String infoText = context.getResources().getString(StyleResourceIds.placeholderTimestamp);
                SpannableStringBuilder sb = new SpannableStringBuilder(
                        "# " + infoText
                );
                // DynamicDrawableSpan.ALIGN_CENTER exists only from API 29 (Q), so older versions
                // use ALIGN_BOTTOM.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                    sb.setSpan(
                            AppUtils.createImageSpan(
                                    MainActivity.getInstance(),
									DrawableIds.messageReadIcon,
                                    (int) placeholderViewHolder.timestampView.getTextSize(),
                                    DynamicDrawableSpan.ALIGN_CENTER
                            ),
                            0, 1,
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE
                    );
                } else {
                    sb.setSpan(
                            AppUtils.createImageSpan(
                                    MainActivity.getInstance(),
									DrawableIds.messageReadIcon,
                                    (int) placeholderViewHolder.timestampView.getTextSize(),
                                    DynamicDrawableSpan.ALIGN_BOTTOM
                            ),
                            0, 1,
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE
                    );
                }
                placeholderViewHolder.timestampView.setText(sb, TextView.BufferType.SPANNABLE);

                switch (dynamicPosition) {
                    // The intro placeholder always has the seen look: timestamp and count badge
                    // visible, with the read style.
                    case 0:
                        placeholderViewHolder.titleView.setText(
                                StyleResourceIds.placeholderIntroTitle
                        );
                        placeholderViewHolder.lastMessageView.setText(
                                StyleResourceIds.placeholderIntroMessage
                        );
                        placeholderViewHolder.countBadge.setText(
                                StyleResourceIds.placeholderIntroBadge
                        );
                        placeholderViewHolder.actionLabel.setText(
                                StyleResourceIds.placeholderIntroAction
                        );
                        placeholderViewHolder.timestampView.setVisibility(View.VISIBLE);
                        placeholderViewHolder.countBadge.setVisibility(View.VISIBLE);
                        placeholderViewHolder.statusIcon.setImageResource(
                                DrawableIds.placeholderIntroIcon
                        );
                        setReadStyle(placeholderViewHolder);
                        break;
                    // Radar, match game, conversations and visitors placeholders share one
                    // pattern. Once SharedPreferencesManager reports the page as seen, the
                    // timestamp shows, the count badge hides, a seen icon is set and the read
                    // style applies. Before that, the timestamp hides, the badge shows, a new icon
                    // is set and the unread style applies.
                    case 1:
                        placeholderViewHolder.titleView.setText(
                                StyleResourceIds.placeholderRadarTitle
                        );
                        placeholderViewHolder.lastMessageView.setText(
                                StyleResourceIds.placeholderRadarMessage
                        );
                        placeholderViewHolder.countBadge.setText(
                                StyleResourceIds.placeholderNewBadge
                        );
                        placeholderViewHolder.actionLabel.setText(
                                StyleResourceIds.placeholderRadarAction
                        );
                        if (SharedPreferencesManager.getInstance().hasSeenRadarPage()) {
                            placeholderViewHolder.timestampView.setVisibility(View.VISIBLE);
                            placeholderViewHolder.countBadge.setVisibility(View.GONE);
                            placeholderViewHolder.statusIcon.setImageResource(
                                    DrawableIds.placeholderRadarSeenIcon
                            );
                            setReadStyle(placeholderViewHolder);
                        } else {
                            placeholderViewHolder.timestampView.setVisibility(View.GONE);
                            placeholderViewHolder.countBadge.setVisibility(View.VISIBLE);
                            placeholderViewHolder.statusIcon.setImageResource(
                                    DrawableIds.placeholderRadarNewIcon
                            );
                            setUnreadStyle(placeholderViewHolder);
                        }
                        placeholderViewHolder.cardView.setOnClickListener(v -> {
                            AppUtils.doNothingHook();
                        });
                        break;
                    case 2:
                        placeholderViewHolder.titleView.setText(
                                StyleResourceIds.placeholderMatchGameTitle
                        );
                        placeholderViewHolder.lastMessageView.setText(
                                StyleResourceIds.placeholderMatchGameMessage
                        );
                        placeholderViewHolder.countBadge.setText(
                                StyleResourceIds.placeholderNewBadge
                        );
                        placeholderViewHolder.actionLabel.setText(
                                StyleResourceIds.placeholderMatchGameAction
                        );
                        if (SharedPreferencesManager.getInstance().hasSeenMatchGamePage()) {
                            placeholderViewHolder.timestampView.setVisibility(View.VISIBLE);
                            placeholderViewHolder.countBadge.setVisibility(View.GONE);
                            placeholderViewHolder.statusIcon.setImageResource(
                                    DrawableIds.placeholderMatchGameSeenIcon
                            );
                            setReadStyle(placeholderViewHolder);
                        } else {
                            placeholderViewHolder.timestampView.setVisibility(View.GONE);
                            placeholderViewHolder.countBadge.setVisibility(View.VISIBLE);
                            placeholderViewHolder.statusIcon.setImageResource(
                                    DrawableIds.placeholderMatchGameNewIcon
                            );
                            setUnreadStyle(placeholderViewHolder);
                        }
                        placeholderViewHolder.cardView.setOnClickListener(v -> {
                            AppUtils.doNothing();
                        });
                        break;
                    case 3:
                        placeholderViewHolder.titleView.setText(
                                StyleResourceIds.placeholderConversationsTitle
                        );
                        placeholderViewHolder.lastMessageView.setText(
                                StyleResourceIds.placeholderConversationsMessage
                        );
                        placeholderViewHolder.countBadge.setText(
                                StyleResourceIds.placeholderNewBadge
                        );
                        placeholderViewHolder.actionLabel.setText(
                                StyleResourceIds.placeholderConversationsAction
                        );
                        if (SharedPreferencesManager.getInstance().hasSeenConversationsListPage()) {
                            placeholderViewHolder.timestampView.setVisibility(View.VISIBLE);
                            placeholderViewHolder.countBadge.setVisibility(View.GONE);
                            placeholderViewHolder.statusIcon.setImageResource(
                                    DrawableIds.placeholderConversationsSeenIcon
                            );
                            setReadStyle(placeholderViewHolder);
                        } else {
                            placeholderViewHolder.timestampView.setVisibility(View.GONE);
                            placeholderViewHolder.countBadge.setVisibility(View.VISIBLE);
                            placeholderViewHolder.statusIcon.setImageResource(
                                    DrawableIds.placeholderConversationsNewIcon
                            );
                            setUnreadStyle(placeholderViewHolder);
                        }
                        // The conversations and visitors placeholders navigate with
                        // NavigationManager.goToPage on click, passing null as the second
                        // argument.
                        placeholderViewHolder.cardView.setOnClickListener(v -> {
                            final NavigationManager viewManager =
                                    NavigationManager.getInstance();
                            viewManager.goToPage(
                                    Identifiers.PageIdentifier.PAGE_CONVERSATIONS_LIST,
                                    null
                            );
                        });
                        break;
                    default:
                        placeholderViewHolder.titleView.setText(
                                StyleResourceIds.placeholderVisitorsTitle
                        );
                        placeholderViewHolder.lastMessageView.setText(
                                StyleResourceIds.placeholderVisitorsMessage
                        );
                        placeholderViewHolder.countBadge.setText(
                                StyleResourceIds.placeholderNewBadge
                        );
                        placeholderViewHolder.actionLabel.setText(
                                StyleResourceIds.placeholderVisitorsAction
                        );
                        if (SharedPreferencesManager.getInstance().hasSeenContactsPage()) {
                            placeholderViewHolder.timestampView.setVisibility(View.VISIBLE);
                            placeholderViewHolder.countBadge.setVisibility(View.GONE);
                            placeholderViewHolder.statusIcon.setImageResource(
                                    DrawableIds.placeholderVisitorsSeenIcon
                            );
                            setReadStyle(placeholderViewHolder);
                        } else {
                            placeholderViewHolder.timestampView.setVisibility(View.GONE);
                            placeholderViewHolder.countBadge.setVisibility(View.VISIBLE);
                            placeholderViewHolder.statusIcon.setImageResource(
                                    DrawableIds.placeholderVisitorsNewIcon
                            );
                            setUnreadStyle(placeholderViewHolder);
                        }
                        placeholderViewHolder.cardView.setOnClickListener(v -> {
                            final NavigationManager viewManager =
                                    NavigationManager.getInstance();
                            viewManager.goToPage(
                                    Identifiers.PageIdentifier.PAGE_VISITORS_LIST,
                                    null
                            );
                        });
                        break;
                }
                break;
            case MARKETING_TYPE:
                // Marketing rows read the conversation at the header-adjusted index. A missing
                // conversation, last message or marketing content ends the bind without touching
                // the views.
                int dynamicMarketingPosition = position;
                if (hasHeader) {
                    dynamicMarketingPosition = position - 1;
                }
                MarketingViewHolder marketingViewHolder = (MarketingViewHolder) holder;
                if (conversations.size() > dynamicMarketingPosition &&
                        conversations.get(dynamicMarketingPosition) != null
                ) {
                    final ConversationResponse currentConversation =
                            conversations.get(dynamicMarketingPosition);
                    if (currentConversation == null ||
                            currentConversation.getLast_message() == null
                    ) {
                        break;
                    }
                    MarketingMessageContent marketingContent =
                            currentConversation.getLast_message().getMarketingMessageContent();
                    if (marketingContent == null) {
                        break;
                    }
                    // imageMessage needs valid image media and an active campaign; markAsRead
                    // holds when the message is read or the campaign is inactive. Example: an
                    // inactive campaign with an image gets the text layout and the read style, and
                    // below that a disabled grey button and a greyscale filter on the image view.
                    boolean imageMessage = marketingContent.hasValidImageMedia() &&
                            marketingContent.campaignIsCurrentlyActive();
                    boolean markAsRead = currentConversation.getLast_message().isRead() ||
                            marketingContent.campaignIsCurrentlyActive() == false;
                    styleMarketingCard(
                            marketingViewHolder,
                            imageMessage,
                            markAsRead
                    );
                    marketingViewHolder.titleView.setText(
                            marketingContent.getTitle()
                    );
                    marketingViewHolder.textView.setText(
                            marketingContent.getText()
                    );
                    if (imageMessage) {
                        // Height 0 with a 1:1 dimension ratio makes ConstraintLayout size the
                        // media container as a square from its width. The text branch resets both,
                        // so a reused holder returns to wrap content.
                        marketingViewHolder.mediaContainer.getLayoutParams().height = 0;
                        ((ConstraintLayout.LayoutParams) marketingViewHolder.mediaContainer.getLayoutParams()).dimensionRatio = "1:1";
                        marketingViewHolder.cardView.setVisibility(View.VISIBLE);

                        marketingViewHolder.titleView.setSingleLine(false);
                        marketingViewHolder.titleView.setMaxLines(2);

                        marketingViewHolder.iconView.setVisibility(View.GONE);
                        marketingViewHolder.timestampView.setVisibility(View.GONE);
                        marketingViewHolder.textView.setMaxLines(Integer.MAX_VALUE);

                        marketingViewHolder.overlayView.setVisibility(View.VISIBLE);
                        marketingViewHolder.lottieView.setVisibility(View.VISIBLE);
                        // updateAnimation restarts the Lottie loading animation unless the
                        // low-memory rule applies.
                        marketingViewHolder.updateAnimation();

                        int marketingImageWidth =
                                ImageHelper.getInstance().getImageWidthForIdentifier(
                                        Identifiers.ImageWidthIdentifier.FULL_DISPLAY_WIDTH
                                );

                        if (!marketingContent.hasValidImageMedia()) {
                            marketingViewHolder.imageView.setVisibility(View.GONE);
                            marketingViewHolder.lottieView.setVisibility(View.GONE);
                        } else {
                            marketingViewHolder.imageView.setVisibility(View.VISIBLE);
                            Logger.log(
                                    "DiffUtilsConversationsListAdapter",
                                    "imgUriCachingDebug:      - only loading Url = " +
                                            marketingContent.getMediaUrl());
                            ImageHelper.getInstance().displayImageInImageView(
                                    marketingContent.getMediaUrl(),
                                    marketingImageWidth,
                                    true,
                                    false,
                                    false,
                                    0,
                                    marketingViewHolder.imageView,
                                    ColorResources.placeholderColor,
                                    null,
                                    marketingViewHolder.lottieView,
                                    null,
                                    null
                            );
                        }

                        // The button shows only when both its text and its deep link are
                        // non-empty. A tap reports it to AnalyticsService and plays virtual-key
                        // haptic feedback.
                        if (marketingContent.getButtonText() != null &&
                                !marketingContent.getButtonText().isEmpty() &&
                                marketingContent.getButtonDeepLink() != null &&
                                !marketingContent.getButtonDeepLink().isEmpty()
                        ) {
                            marketingViewHolder.actionButton.setText(marketingContent.getButtonText());
                            marketingViewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(
                                        View v
                                ) {
                                    AnalyticsService.getInstance().onMarketingMessageTapped(marketingContent);
                                    v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                                }
                            });
                            marketingViewHolder.buttonContainer.setVisibility(View.VISIBLE);
                            marketingViewHolder.buttonIcon.setVisibility(View.GONE);
                        } else {
                            marketingViewHolder.buttonContainer.setVisibility(View.GONE);
                            marketingViewHolder.buttonIcon.setVisibility(View.GONE);
                        }
                        // Reported on every bind of an image message, so a row that scrolls back
                        // into view and is bound again is reported again.
                        AnalyticsService.getInstance().onMarketingMessageShown(marketingContent);
                    } else {
                        // Text layout: the square sizing and the card are undone, the title is one
                        // line and the text exactly two. The timestamp shows getTimestamp(), read
                        // as Unix seconds, as a relative time.
                        marketingViewHolder.mediaContainer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        ((ConstraintLayout.LayoutParams) marketingViewHolder.mediaContainer.getLayoutParams()).dimensionRatio = null;
                        marketingViewHolder.cardView.setVisibility(View.GONE);
                        marketingViewHolder.titleView.setSingleLine(true);
                        marketingViewHolder.titleView.setMaxLines(1);
                        marketingViewHolder.lottieView.setVisibility(View.GONE);
                        marketingViewHolder.imageView.setVisibility(View.GONE);
                        marketingViewHolder.iconView.setVisibility(View.VISIBLE);
                        marketingViewHolder.timestampView.setVisibility(View.VISIBLE);
                        marketingViewHolder.buttonContainer.setVisibility(View.GONE);
                        marketingViewHolder.buttonIcon.setVisibility(View.GONE);
                        marketingViewHolder.textView.setLines(2);
                        marketingViewHolder.textView.setMaxLines(2);
                        final Date lastMessageDate =
                                AppUtils.fromUnixSeconds(
                                        currentConversation.getTimestamp()
                                );
                        final String displayedTimestamp;
                        displayedTimestamp = AppUtils.getRelativeTimeString(
                                context,
                                lastMessageDate
                        );
                        marketingViewHolder.timestampView.setText(
                                displayedTimestamp
                        );
                    }
                    // Active campaigns enable the button in white and clear any color filter left
                    // by an inactive bind. Inactive ones disable the button, tint its text and
                    // icon grey, and apply a ColorMatrix with saturation 0, which draws the image
                    // in greyscale.
                    if (marketingContent.campaignIsCurrentlyActive()) {
                        marketingViewHolder.actionButton.setEnabled(true);
                        marketingViewHolder.actionButton.setTextColor(Color.WHITE);
                        marketingViewHolder.buttonIcon.setImageTintList(
                                ColorStateList.valueOf(
                                        ContextCompat.getColor(
                                                marketingViewHolder.buttonIcon.getContext(),
                                                ColorStringIds.marketingButtonIconActive)
                                )
                        );
                        marketingViewHolder.imageView.setColorFilter(null);
                    } else {
                        marketingViewHolder.actionButton.setEnabled(false);
                        final int gray =
                                ContextCompat.getColor(
                                        marketingViewHolder.actionButton.getContext(),
                                        ColorStringIds.marketingDisabled);
                        marketingViewHolder.actionButton.setTextColor(gray);
                        marketingViewHolder.buttonIcon.setImageTintList(
                                ColorStateList.valueOf(gray)
                        );
                        final android.graphics.ColorMatrix matrix =
                                new android.graphics.ColorMatrix();
                        matrix.setSaturation(0f);
                        marketingViewHolder.imageView.setColorFilter(new android.graphics.ColorMatrixColorFilter(matrix));
                    }
                    // Image messages take clicks on the card, text messages on the whole row. A
                    // click posts MarketingClickAction 150 ms later on the clicked view.
                    View clickTarget;
                    if (imageMessage) {
                        clickTarget = marketingViewHolder.cardView;
                    } else {
                        clickTarget = marketingViewHolder.itemView;
                    }
                    clickTarget.setOnClickListener(v -> {
                        Logger.log(
                                "DiffUtilsConversationsListAdapter",
                                "marketingChannelDebug:    onBindViewHolder() - item was clicked");
                        v.postDelayed(
                                new MarketingClickAction(ConversationsListAdapter.this),
                                150
                        );
                    });
                }
                break;
            case NORMAL_TYPE:
            default:
                // Conversation rows reset the loading drawables, the badge alpha and the avatar
                // frame before checking for data, so images and animations start from the loading
                // state at every bind.
                int offset = 0;
                if (hasHeader) {
                    offset = 1;
                }
                int dynamicValue = position - offset;
                ConversationViewHolder viewHolder = (ConversationViewHolder) holder;
                viewHolder.lottieBadge.setImageDrawable(
                        ImageHelper.getInstance().getPlaceholderImageDrawable()
                );
                // Alpha is restored only when it has dropped to 0 or below. The Lottie badge is
                // made visible again because sticker binds hide it.
                if (viewHolder.lottieBadge.getAlpha() <= 0) {
                    viewHolder.lottieBadge.setAlpha(1);
                }
                viewHolder.lottieBadge.setVisibility(View.VISIBLE);

                viewHolder.lottieView.setImageDrawable(
                        ImageHelper.getInstance().getPlaceholderImageDrawable()
                );
                viewHolder.avatarFrame.setAlpha(1f);
                viewHolder.avatarFrame.setVisibility(View.VISIBLE);
                viewHolder.updateAnimations();

                // Bounds check against the displayed list. A position past its end keeps only the
                // reset above.
                if (conversations.size() > dynamicValue &&
                        conversations.get(dynamicValue) != null
                ) {
                    final ConversationResponse currentConversation =
                            conversations.get(dynamicValue);
                    if (currentConversation != null) {
                        Logger.log(
                                "DiffUtilsConversationsListAdapter",
                                "chatClickDebug:    onBindViewHolder() - position = " + position + " - currentConversation.getUsername() = " +
                                        currentConversation.getUsername()
                        );
                        // The avatar frame is passed as the progress view, so the frame is shown
                        // while an avatar loads.
                        loadProfileImage(
                                currentConversation,
                                viewHolder.avatarView,
                                viewHolder.avatarFrame,
                                viewHolder.titleView
                        );

                        // setLines(2) fixes the preview at two lines, so row height does not
                        // depend on how long the message is.
                        viewHolder.lastMessageView.setLines(2);
                        viewHolder.lastMessageView.setMaxLines(2);
                        bindLastMessage(currentConversation, viewHolder);

                        final Date lastMessageDate =
                                AppUtils.fromUnixSeconds(
                                        currentConversation.getTimestamp()
                                );
                        final String displayedTimestamp;
                        // Conversations waiting for dispatch show the singular quantity string
                        // instead of a time. All others show getTimestamp(), read as Unix seconds,
                        // relative to now.
                        if (currentConversation.getIsPendingDispatchConversation()) {
                            displayedTimestamp = AppUtils.getCachedQuantityString(
                                    StringIds.pendingDispatch,
                                    1);
                        } else {
                            displayedTimestamp = AppUtils.getRelativeTimeString(
                                    context,
                                    lastMessageDate
                            );
                        }
                        viewHolder.timestampView.setText(
                                displayedTimestamp
                        );

                        // For a last delivered message marked isMaster, a space is appended and an
                        // image span over that last character shows the sent icon, or the read
                        // icon once isRead. Example: '5 min' becomes '5 min ' with the icon over
                        // index 5.
                        if (currentConversation.getLast_message() != null &&
                                currentConversation.getLast_message().isMaster()) {
                            int statusIconDrawableRes = DrawableIds.messageSentIcon;
                            if (currentConversation.getLast_message().isRead()) {
                                statusIconDrawableRes = DrawableIds.messageReadIcon;
                            }

                            sb = new SpannableStringBuilder(
                                    displayedTimestamp + " "
                            );
                            sb.setSpan(
                                    AppUtils.createImageSpan(
                                            MainActivity.getInstance(),
                                            statusIconDrawableRes,
                                            (int) viewHolder.timestampView.getTextSize(),
                                            DynamicDrawableSpan.ALIGN_BOTTOM
                                    ),
                                    sb.length() - 1,
                                    sb.length(),
                                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
                            );
                            viewHolder.timestampView.setText(sb, TextView.BufferType.SPANNABLE);
                        }

                        // The listener captures the conversation of this bind and posts
                        // ConversationClickAction 150 ms later, so the chat opened belongs to the
                        // row as it was bound, not to whatever the list holds at click time.
                        viewHolder.itemView.setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            final View view
                                    ) {
                                        Logger.log(
                                                "DiffUtilsConversationsListAdapter",
                                                "chatClickDebug:    onClick() - currentConversation.getSlug = " +
                                                        currentConversation.getSlug() +
                                                        " - currentConversation.getUsername() = " +
                                                        currentConversation.getUsername());

                                        view.postDelayed(
                                                new ConversationClickAction(ConversationsListAdapter.this, currentConversation),
                                                150);
                                    }
                                });

                        Logger.log(
                                "DiffUtilsConversationsListAdapter",
                                "chatClickDebug:    setting onClickListener - currentConversation.getSlug = " + currentConversation.getSlug() +
                                        " - currentConversation.getUsername() = " + currentConversation.getUsername());

                        // Status icon derived from the last action date; the help bot always gets state 0
                        int registrationStatus = 0;
                        if (currentConversation.getSlug().equals("leaffair-help-bot") ==
                                false
                        ) {
                            final Date lastActionDate =
                                    DataCachingManager.getInstance().getLastActionDate(
                                            currentConversation.getSlug(),
                                            currentConversation.getLastActionAt()
                                    );
                            // DataCachingManager.getLastActionDate receives both the slug and
                            // getLastActionAt, and AppUtils.getHourWindowState turns the resulting
                            // date into a small integer state.
                            registrationStatus = AppUtils.getHourWindowState(lastActionDate);
                            Logger.log(
                                    "DiffUtilsConversationsListAdapter",
                                    "chatClickDebug:    lastActionDate = " +
                                            lastActionDate);
                        }
                        // Only states 0 and 1 have their own icons; any other value shows the
                        // inactive icon. The icon is made visible after every bind that reaches
                        // here.
                        switch (registrationStatus) {
                            case 0:
                                viewHolder.onlineIcon.setImageResource(
										DrawableIds.activityStatusActive);
                                break;
                            case 1:
                                viewHolder.onlineIcon.setImageResource(
										DrawableIds.activityStatusRecent);
                                break;
                            default:
                                viewHolder.onlineIcon.setImageResource(
										DrawableIds.activityStatusInactive);
                                break;
                        }
                        viewHolder.onlineIcon.setVisibility(
                                View.VISIBLE
                        );
                    } else {
                        Logger.log(
                                "DiffUtilsConversationsListAdapter",
                                "chatClickDebug:    onBindViewHolder() - position = " + position + " - currentConversation == null");
                    }
                }
                break;
        }
    }

	// RecyclerView passes the view type in the argument named position. The holder class must
	// match the casts in onBindViewHolder: TextViewHolder for the header, ButtonViewHolder for the
	// footer, MarketingViewHolder for marketing rows and ConversationViewHolder for all others.
	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(
			final ViewGroup parent,
			final int position
	) {
        switch (position) {
			case HEADER_TYPE:
                View headerView = LayoutInflater
                        .from(context)
                        .inflate(
                                LayoutIds2.itemListHeader,
                                parent,
                                false);
                return new TextViewHolder(headerView);
			case FOOTER_TYPE:
                View footerView = LayoutInflater
                        .from(context).inflate(
                                LayoutIds2.itemListFooter,
                                parent,
                                false);
                return new ButtonViewHolder(footerView);
            case MARKETING_TYPE:
                View marketingView = LayoutInflater
                        .from(context).inflate(
                                LayoutIds2.itemMarketingMessage,
                                parent,
                                false);
                return new MarketingViewHolder(marketingView);
			case PLACEHOLDER_TYPE:
			case NORMAL_TYPE:
            default:
                // Placeholder and conversation rows inflate the same layout, whose views
                // ConversationViewHolder looks up.
                View view = LayoutInflater.from(context).inflate(
                    LayoutIds2.itemConversation,
                                parent,
                                false);
                final ConversationViewHolder viewHolder = new ConversationViewHolder(
                        view
                );
                if (showUsernameTags) {
                    viewHolder.avatarView.setTag(
                            MyApplication.getInstance().getString(
                                    StyleResourceIds.avatarViewTag));
                }
                return viewHolder;
        }
	}

	// Only conversation holders are cleaned here; marketing holders keep their views as bound.
	// Emptying all four image views means a reused holder never briefly shows the previous row's
	// avatar, badge or animation.
	@Override
	public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
		super.onViewRecycled(holder);
		if (holder instanceof ConversationViewHolder) {
			ConversationViewHolder vh = (ConversationViewHolder) holder;
            // Each Lottie drawable is handled by its clearComposition() call before the view's drawable is
            // cleared.
            Drawable lottieDrawable = vh.lottieView.getDrawable();
			if (lottieDrawable instanceof com.airbnb.lottie.LottieDrawable) ((com.airbnb.lottie.LottieDrawable) lottieDrawable).clearComposition();
            vh.lottieView.setImageDrawable(null);
            Drawable badgeDrawable = vh.lottieBadge.getDrawable();
			if (badgeDrawable instanceof com.airbnb.lottie.LottieDrawable) ((com.airbnb.lottie.LottieDrawable) badgeDrawable).clearComposition();
            vh.lottieBadge.setImageDrawable(null);
			vh.badgeIcon.setImageDrawable(null);
			vh.avatarView.setImageDrawable(null);
		}
	}

	// Holds the views of the conversation layout, shared by conversation and placeholder rows. The
	// views are looked up once here and reused on each bind.
	static class ConversationViewHolder extends RecyclerView.ViewHolder {
		private final View rootView;
		private final MyCircularFrameLayout avatarFrame;
		private final CircleImageView avatarView;
		private final TextView titleView;
		private final FrameLayout unreadContainer;
		private final LottieAnimationView lottieView;
		private final ImageView onlineIcon;
		private final TextView lastMessageView;
		private final CardView badgeCard;
		private final ImageView badgeIcon;
		private final LottieAnimationView lottieBadge;
		private final TextView timestampView;
		private final CustomBackgroundTextView countBadge;
		private final TextView actionLabel;
		private final ImageView statusIcon;
		private final MaterialCardView cardView;

		@SuppressLint("WrongViewCast")
		public ConversationViewHolder(View v) {
			super(v);
			rootView         = v.findViewById(ResourceIds.conversationRoot);
			cardView         = v.findViewById(ResourceIds.conversationCard);
			statusIcon       = v.findViewById(ResourceIds.conversationStatusIcon);
			actionLabel = v.findViewById(ResourceIds.conversationActionLabel);
			titleView        = v.findViewById(ResourceIds.conversationTitle);
			avatarFrame      = v.findViewById(ResourceIds.conversationAvatarFrame);
			avatarView       = v.findViewById(ResourceIds.conversationAvatar);
			lottieView       = v.findViewById(ResourceIds.conversationLottie);
			onlineIcon       = v.findViewById(ResourceIds.conversationOnlineIcon);
            unreadContainer  = v.findViewById(ResourceIds.conversationUnreadContainer);
			lastMessageView  = v.findViewById(ResourceIds.conversationLastMessage);
			badgeCard        = v.findViewById(ResourceIds.conversationBadgeCard);
			badgeIcon        = v.findViewById(ResourceIds.conversationBadgeIcon);
            lottieBadge      = v.findViewById(ResourceIds.conversationLottieBadge);
			timestampView    = v.findViewById(ResourceIds.conversationTimestamp);
			countBadge       = v.findViewById(ResourceIds.conversationCountBadge);
			// Starts or resets the Lottie views as soon as the holder is built, before the first
			// bind.
			updateAnimations();
		}

		/**
		 * On API 25 (N_MR1) or lower, with low memory reported by MyApplication, a loaded Lottie
		 * composition is cleared and the static placeholder drawable is shown instead.
		 * onBindViewHolder calls this on every conversation bind.
		 */
		public void updateAnimations() {
            if ((Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) &&
                    MyApplication.getInstance().hasLowMemory()
            ) {
                // Only a LottieDrawable is replaced. A plain drawable already in the view is left
                // alone.
                if (lottieView.getDrawable() instanceof LottieDrawable) {
                    if (((LottieDrawable) lottieView.getDrawable()).getComposition() != null) {
                        ((LottieDrawable) lottieView.getDrawable()).clearComposition();
                    }
                    lottieView.setImageDrawable(
                            ImageHelper.getInstance().getPlaceholderImageDrawable()
                    );
                }
                if (lottieBadge.getDrawable() instanceof LottieDrawable) {
                    if (((LottieDrawable) lottieBadge.getDrawable()).getComposition() != null) {
                        ((LottieDrawable) lottieBadge.getDrawable()).clearComposition();
                    }
                    lottieBadge.setImageDrawable(
                            ImageHelper.getInstance().getPlaceholderImageDrawable()
                    );
                }
            } else {
                // Otherwise, when isAnimating() returns false, the loading animation is set and playAnimation() is
                // called.
                if (lottieView.isAnimating() == false) {
                    lottieView.setAnimation(
                            RawIds
                                    .loadingAnimation);
                    lottieView.playAnimation();
                }
                if (lottieBadge.isAnimating() == false) {
                    lottieBadge.setAnimation(
                            RawIds
                                    .loadingAnimation);
                    lottieBadge.playAnimation();
                }
            }
		}
	}

    // Holds the views of the marketing layout, which styleMarketingCard and the marketing branch
    // of onBindViewHolder fill on each bind.
    static class MarketingViewHolder extends RecyclerView.ViewHolder {
        private final View mediaContainer;
        private final ImageView iconView;
        private final View accentView;
        private final MaterialCardView cardView;
        private final View overlayView;
        private final LottieAnimationView lottieView;
        private final ImageView imageView;
        private final TextView titleView;
        private final TextView textView;
        private final View buttonContainer;
        private final CustomBackgroundButton actionButton;
        private final ImageView buttonIcon;
        private final TextView timestampView;
        private final View progressView;

        @SuppressLint("ClickableViewAccessibility")
        public MarketingViewHolder(View itemView) {
            super(itemView);
            mediaContainer = itemView.findViewById(ResourceIds.marketingMediaContainer);
            progressView = itemView.findViewById(ResourceIds.marketingProgress);
            accentView = itemView.findViewById(ResourceIds.marketingAccent);
            cardView = itemView.findViewById(ResourceIds.marketingCard);
            imageView = itemView.findViewById(ResourceIds.marketingImage);
            lottieView = itemView.findViewById(ResourceIds.marketingLottie);
            overlayView = itemView.findViewById(ResourceIds.marketingOverlay);
            iconView = itemView.findViewById(ResourceIds.marketingIcon);
            titleView = itemView.findViewById(ResourceIds.marketingTitle);
            timestampView = itemView.findViewById(ResourceIds.marketingTimestamp);
            textView = itemView.findViewById(ResourceIds.marketingText);
            buttonContainer = itemView.findViewById(ResourceIds.marketingButtonContainer);
            actionButton = itemView.findViewById(ResourceIds.marketingActionButton);
            buttonIcon = itemView.findViewById(ResourceIds.marketingButtonIcon);

            // Outline shadow colors exist only from API 28 (P); older versions keep the default
            // shadow.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                int shadow = ContextCompat.getColor(MyApplication.getInstance(), ColorStringIds.marketingBackground);
                cardView.setOutlineAmbientShadowColor(shadow);
                cardView.setOutlineSpotShadowColor(shadow);
            }
            updateAnimation();
        }

        /**
         * Same low-memory rule as ConversationViewHolder.updateAnimations, for the single Lottie
         * view. It is called from the constructor and on every image-message bind.
         */
        public void updateAnimation() {
            if ((Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) &&
                    MyApplication.getInstance().hasLowMemory()
            ) {
                if (lottieView.getDrawable() instanceof LottieDrawable) {
                    if (((LottieDrawable) lottieView.getDrawable()).getComposition() != null) {
                        ((LottieDrawable) lottieView.getDrawable()).clearComposition();
                    }
                    lottieView.setImageDrawable(ImageHelper.getInstance().getPlaceholderImageDrawable());
                }
            } else {
                if (lottieView.isAnimating() == false) {
                    lottieView.setAnimation(RawIds.loadingAnimation);
                    lottieView.playAnimation();
                }
            }
        }
    }

    // Extras of the displayed list: 0 while it is empty, otherwise one each for the header and the
    // footer.
    public int getExtraCount() {
        return countExtraItems(conversations);
    }

    // Item count minus extras, never below 0, and getItemCount may update lastItemCount on the
    // way. Example: a header, a maxItems cap of 3 and 10 conversations give 4 - 1 = 3; placeholder
    // mode with an empty list gives 5 - 0 = 5.
    public int getConversationCount() {
        return Math.max(getItemCount() - getExtraCount(), 0);
    }

    /** Abbrechen & neu planen basierend auf nextRefreshTime. Nicht öffentlich. */
    void scheduleRefresh() {
        // Removing first keeps at most one timed refresh queued on handler. A negative
        // nextRefreshTime leaves none queued.
        handler.removeCallbacks(refreshTask);
        if (nextRefreshTime >= 0) {
            handler.postDelayed(refreshTask, nextRefreshTime);
        }
    }

    // The base implementation forwards to the two-argument onBindViewHolder. Wrapping it sends any
    // throwable raised while binding to CrashReporter instead of throwing, and the row stays as
    // far as binding got.
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        try { super.onBindViewHolder(holder, position, payloads); }
        catch (Throwable t) { CrashReporter.report(t); }
    }

    // The order of checks matters: placeholders override everything, then the header at position
    // 0, then the footer at the last row, then the marketing flag of the entry at the
    // header-adjusted index. Example: header, footer and 3 conversations give 5 rows; 0 is the
    // header, 4 the footer, and 1 to 3 map to indexes 0 to 2.
    public int getItemViewTypeFor(@Nullable ArrayList<ConversationResponse> loaded, int position) {
        if (showPlaceholders) return PLACEHOLDER_TYPE;
        if (hasHeader && position == 0) return HEADER_TYPE;
        if (hasFooter && position == (computeItemCount(loaded) - 1)) return FOOTER_TYPE;
        final int index = hasHeader ? (position - 1) : position;
        if (loaded != null && loaded.size() > index && loaded.get(index).getIsMarketingChannel()) return MARKETING_TYPE;
        return NORMAL_TYPE;
	}

    public boolean getHasFooter() {
        return hasFooter;
	}

    public boolean getHasHeader() {
        return hasHeader;
    }

    // Positions are row positions that include header and footer. Old view types come from
    // getItemViewType on the displayed list, new ones from getItemViewTypeFor on
    // pendingConversations.
    private static class DiffCallback extends DiffUtil.Callback {
        private final ConversationsListAdapter adapter;
        public DiffCallback(final ConversationsListAdapter adapter) { this.adapter = adapter; }
        @Override
        public int getOldListSize() {
            // The old size goes through getItemCount, so it follows the same shrink and
            // cap rules as the displayed list.
            final int oldListSize = adapter.getItemCount();
            Logger.log(
                    "DiffUtilsConversationsListAdapter",
                    "diffUtilsConversationsDebug - getOldListSize() = " + oldListSize
            );
            return oldListSize;
        }
        @Override
        public int getNewListSize() {
            // The new size is computed from the pending list without touching lastItemCount.
            final int size = adapter.pendingConversations.size();
            final int extras = adapter.countExtraItems(adapter.pendingConversations);
            // Same cap rule as computeItemCount, applied to the pending list.
            final int newListSize = (adapter.limitEnabled && adapter.maxItems > 0 && adapter.maxItems <= size)
                    ? adapter.maxItems + extras : size + extras;
            Logger.log(
                    "DiffUtilsConversationsListAdapter",
                    "diffUtilsConversationsDebug - getNewListSize() = " + newListSize
            );
            return newListSize;
        }
        @Override
        public boolean areItemsTheSame(final int oldPos, final int newPos) {
            // Rows of different types never match. Conversation rows match by slug, which must be
            // non-null on the old entry, so a conversation moving from index 2 to 0 is reported as
            // a move. Out-of-range indexes count as different rows. Any other pair of the same
            // type matches.
            final int ot = adapter.getItemViewType(oldPos);
            final int nt = adapter.getItemViewTypeFor(adapter.pendingConversations, newPos);
            if (ot != nt) return false;
            switch (nt) {
                case NORMAL_TYPE:
                    final int adjOld = adapter.hasHeader ? (oldPos-1) : oldPos;
                    final int adjNew = adapter.hasHeader ? (newPos-1) : newPos;
                    if (adjOld >= adapter.conversations.size() ||
                            adjNew >= adapter.pendingConversations.size()) {
                        return false;
                    }
                    return adapter.conversations.get(adjOld).getSlug().equals(
                            adapter.pendingConversations.get(adjNew).getSlug()
                    );
                case MARKETING_TYPE:
                    break;
                default:
                    Logger.log(
                            "DiffUtilsConversationsListAdapter",
                            "newItemViewType: " + nt);
                    break;
            }
            return true;
        }
        @Override
        public boolean areContentsTheSame(final int oldPos, final int newPos) {
            // Conversation and marketing rows are unchanged only when equals holds between the old
            // and the pending object. A false result makes DiffUtil dispatch a change and the row
            // is bound again. Header, footer and placeholder rows always count as unchanged.
            final int ot = adapter.getItemViewType(oldPos);
            final int nt = adapter.getItemViewTypeFor(adapter.pendingConversations, newPos);
            if (ot != nt) return false;
            switch (nt) {
                case NORMAL_TYPE:
                case MARKETING_TYPE:
                    final int adjOld = adapter.hasHeader ? (oldPos-1) : oldPos;
                    final int adjNew = adapter.hasHeader ? (newPos-1) : newPos;
                    if (adjOld >= adapter.conversations.size() ||
                            adjNew >= adapter.pendingConversations.size()) {
                        return false;
                    }
                    final ConversationResponse old = adapter.conversations.get(adjOld);
                    final ConversationResponse neu = adapter.pendingConversations.get(adjNew);
                    return old.equals(neu);
                default:
                    break;
            }
            return true;
        }
    }
}

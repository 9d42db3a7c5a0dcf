/*
 * Binds one chat message into a reused row: the constructor finds every child view and hides the
 * optional ones, and showMessage rebuilds the row from the message and its neighbours before and
 * after. The neighbours set the day headers above and below, and whether the bubble groups with
 * same-sender messages from the same minute. Grouping picks the bubble background, the media
 * corner radii, the vertical margins, and whether the avatar, timestamp and status show. The
 * message type picks visible views, texts, colors and, for media, a two-step image load continued
 * by MediaLoadCallback.
 */
package com.example.myapp.UserInterface.ChatsAndMatches.Conversations.Messages;

import app.util.AppUtils;
import app.util.ImageHelper;
import app.util.Logger;
import app.registration3.AnimationTiming;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.text.format.DateUtils;
import android.text.util.Linkify;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.example.myapp.DataServices.DataModel.Chat.MessageStructure;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.ChatMessageTypeIdentifier;
import com.example.myapp.DataServices.DataService;
import com.example.myapp.MainActivity;
import com.example.myapp.MyApplication;
import com.example.myapp.ColorStringIds;
import com.example.myapp.ViewIds;
import com.example.myapp.Shared.CustomBackgroundButton;
import com.example.myapp.Shared.ImageOperations.ShapeableLottieAnimationView;
import com.example.myapp.DrawableIds;
import com.example.myapp.UserInterface.Shared.MyCircularFrameLayout;
import com.example.myapp.ResourceIds;
import com.example.myapp.StringIds;
import com.example.myapp.StyleResourceIds;
import com.example.myapp.constants.Identifiers;
import com.google.android.material.imageview.ShapeableImageView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One chat row. RecyclerView reuses holders, so any view that showMessage does not set again
 * keeps the look of the message bound before it.
 */
public class ChatMessageViewHolder extends RecyclerView.ViewHolder {

    /**
     * Spacer above the date header. showMessage only changes its top margin: 10dp on the first
     * message, 0 on all others.
     */
    public View dateHeaderSpacer;
    /**
     * Wraps the bubble. showMessage writes its horizontal bias, percent width, and top and bottom
     * margins on every bind that reaches the bubble steps, so these four values always reflect the
     * current message.
     */
    final ConstraintLayout contentContainer;

    // Date header elements
    final LinearLayout dateHeader;
    final TextView dateHeaderText;
    /**
     * Header shown below this row when the next message falls on a different calendar day. Its
     * text is that next day's label, so a day change between two rows is announced by the earlier
     * row.
     */
    final LinearLayout nextDateHeader;
    final TextView nextDateText;

    // Bubble elements
    final CustomBackgroundButton acceptButton;
    final CustomBackgroundButton declineButton;
    /**
     * Hint line shown only to the receiver of an unconfirmed gallery request. Every branch of the
     * type switch hides it or sets it, and each branch also sets its text and link colors.
     */
    final TextView subText;
    final ImageView overlayImage;
    /**
     * Loading animation for the media area. Only the media branch makes it visible, and the same
     * view is passed to ImageHelper next to mediaImage for every media, sticker and Url-fallback
     * load.
     */
    final LottieAnimationView mediaLottie;
    final ImageView mediaImage;
    /**
     * Main text of the bubble. It holds the user's text for plain, sticker and media messages, or
     * a formatted gallery-request line built from the buddy name.
     */
    final TextView messageText;
    /**
     * When the layout has no view with this id, showMessage still sets both day headers but skips
     * every step from grouping through linkifying.
     */
    final ConstraintLayout bubble;

    // Meta elements
    final ImageView statusIcon;
    /**
     * Spinner shown instead of statusIcon while the message still has a pending dispatch id, and
     * only on the last row of a same-minute group.
     */
    final ProgressBar sendingProgress;
    final TextView timestampText;

    // Profile image elements
    final MyCircularFrameLayout avatarFrame;
    /**
     * Loading animation for the avatar, handed to ImageHelper when an incoming message has a
     * profile image URL.
     */
    final LottieAnimationView profileLottie;
    final ImageView profileImage;

    // root view element
    public final View rootView;
    final ConstraintLayout messageRow;


    /**
     * Looks up each child view once from itemView. It then puts every optional part into its empty
     * state, so a freshly created holder shows neither media, buttons, headers nor avatar until
     * showMessage runs.
     */
    public ChatMessageViewHolder(View itemView) {
        super(itemView);

        this.rootView = itemView;

        this.dateHeaderSpacer = rootView.findViewById(ResourceIds.dateHeaderSpacer);

        this.messageRow = rootView.findViewById(ResourceIds.messageRow);
        this.dateHeader = rootView.findViewById(ResourceIds.dateHeader);
        this.dateHeaderText = rootView.findViewById(ResourceIds.dateHeaderText);
        this.contentContainer = rootView.findViewById(ResourceIds.contentContainer);
        this.avatarFrame = rootView.findViewById(ResourceIds.avatarFrame);
        this.profileLottie = rootView.findViewById(ResourceIds.profileLottie);
        this.profileImage = rootView.findViewById(ResourceIds.profileImage);
        this.bubble = rootView.findViewById(ResourceIds.bubble);

        this.overlayImage = rootView.findViewById(ResourceIds.overlayImage);
        this.mediaLottie = rootView.findViewById(ResourceIds.mediaLottie);
        this.mediaImage = rootView.findViewById(ResourceIds.mediaImage);

        this.messageText = rootView.findViewById(ResourceIds.messageText);

        this.acceptButton = rootView.findViewById(ResourceIds.acceptButton);
        this.subText = rootView.findViewById(ResourceIds.subText);
        this.declineButton = rootView.findViewById(ResourceIds.declineButton);
        this.timestampText = rootView.findViewById(ResourceIds.timestampText);
        this.statusIcon = rootView.findViewById(ResourceIds.statusIcon);
        this.sendingProgress = rootView.findViewById(ResourceIds.sendingProgress);

        this.nextDateHeader = rootView.findViewById(ResourceIds.nextDateHeader);
        this.nextDateText = rootView.findViewById(ResourceIds.nextDateText);

        overlayImage.setVisibility(View.GONE);
        mediaImage.setVisibility(View.GONE);
        mediaLottie.setVisibility(View.GONE);
        acceptButton.setVisibility(View.GONE);
        declineButton.setVisibility(View.GONE);
        // These three texts use INVISIBLE rather than GONE, so they still take up their measured
        // space in the layout while hidden, unlike the views above that collapse.
        subText.setVisibility(View.INVISIBLE);
        messageText.setVisibility(View.INVISIBLE);
        timestampText.setVisibility(View.INVISIBLE);
        dateHeader.setVisibility(View.GONE);
        nextDateHeader.setVisibility(View.GONE);
        sendingProgress.setVisibility(View.GONE);
        avatarFrame.setVisibility(ConstraintLayout.GONE);

        // Both header labels start empty. showMessage fills each one only in the branch that makes
        // that header visible.
        dateHeaderText.setText("");
        nextDateText.setText("");

        // Starts both loading animations, or swaps in the static placeholder on low-memory older
        // devices, before any message is bound.
        restartLottieAnimations();
    }

    /**
     * Compares the year, month and day-of-month fields, so two instants match only when they fall
     * on the same calendar date in the calendars' time zone. showMessage builds both calendars in
     * the default zone. Example: 23:59 and 00:01 of the next day differ in DAY_OF_MONTH, so the
     * result is false.
     */
    private boolean isSameDay(Calendar cal1, Calendar cal2) {
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH) &&
                cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Turns a millisecond instant into a header label. Today and yesterday become the uppercased
     * resource strings, read through MainActivity's resources; any other instant is formatted as a
     * date. The uppercasing uses the default locale.
     */
    public String formatDateLabel(long dateMillis) {
        if (DateUtils.isToday(dateMillis)) {
            return MainActivity.getInstance().getResources().getString(StyleResourceIds.today).toUpperCase();
        }
        // Adding 86,400,000 ms (24 hours) moves an instant from yesterday into today. For example,
        // 22:30 yesterday plus 24 hours is 22:30 today, so isToday returns true. Instants from
        // today have already returned above.
        if (DateUtils.isToday(dateMillis + 86400000L)) {
            return MainActivity.getInstance().getResources().getString(StyleResourceIds.yesterday).toUpperCase();
        }
        // Every other instant, older or in the future, gets the default locale's medium date
        // style.
        DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
        return df.format(dateMillis);
    }

    /**
     * Plays the loading animation on both Lottie views unless the device runs API level 25 (N_MR1)
     * or lower and MyApplication reports low memory. In that case, each view whose drawable is
     * still a LottieDrawable drops its composition and shows the shared placeholder drawable
     * instead. Both the constructor and outside callers can call this.
     */
    public void restartLottieAnimations() {
        if (
                Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1
                        || ! MyApplication.getInstance().hasLowMemory()) {
            // Only a view that is not already animating is given the animation and started, so a
            // call made while the loop runs leaves it as it is.
            if (! mediaLottie.isAnimating()
            ) {
                mediaLottie.setAnimation(
                        StringIds.loadingAnimation
                );
                mediaLottie.playAnimation();
            }
            if (! profileLottie.isAnimating()
            ) {
                profileLottie.setAnimation(
                        StringIds.loadingAnimation
                );
                profileLottie.playAnimation();
            }
        } else {
            // old devices with low memory get a static placeholder instead of the animation
            if (mediaLottie.getDrawable() instanceof LottieDrawable) {
                // The loaded composition is cleared before the drawable is replaced. After the
                // placeholder is set, the instanceof check fails, so later calls leave this view
                // alone.
                if (((LottieDrawable)mediaLottie.getDrawable()).getComposition() != null) {
                    ((LottieDrawable) mediaLottie.getDrawable()).clearComposition();
                }
                mediaLottie.setImageDrawable(
                        ImageHelper.getInstance().getPlaceholderImageDrawable()
                );
            }
            if (profileLottie.getDrawable() instanceof LottieDrawable) {
                if (((LottieDrawable)profileLottie.getDrawable()).getComposition() != null) {
                    ((LottieDrawable) profileLottie.getDrawable()).clearComposition();
                }
                profileLottie.setImageDrawable(
                        ImageHelper.getInstance().getPlaceholderImageDrawable()
                );
            }
        }
    }

    /**
     * Binds chatMessage into this row. The preceding and subsequent messages are null at the start
     * and end of the chat, and they drive the headers, grouping and margins. The profile image URL
     * is used only for incoming rows. buddyId feeds the gallery-request buttons and the linkify
     * check, buddyUsername fills the gallery-request texts, and callback receives taps on media.
     */
    public void showMessage(
            long currentTimeMillis,
            final MessageStructure precedingChatMessage, final MessageStructure chatMessage, final MessageStructure subsequentChatMessage,
            final String userProfileImageUrl, final String buddyId,
            final String buddyUsername,
            final ChatviewCallback callback
    ) {
        // A null message returns at once and leaves every view as the previous bind left it.
        if (chatMessage == null) return;

        // --- DATE HEADER LOGIC ---
        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        // The headers fade in only when the passed timestamp is less than 5000 ms older than the
        // system clock. Example: a value 1200 ms before now gives 1200 < 5000, and the header
        // animates from alpha 0 to 1 over 200 ms. A value 6000 ms old shows it at full alpha at
        // once.
        boolean isNewMessage = (System.currentTimeMillis() - currentTimeMillis) < 5000;
        // Only the first row, the one with no predecessor, carries the top day header. Later day
        // changes are shown by the previous row's nextDateHeader.
        if (precedingChatMessage == null) {
            // always show date header for first message
            cal.setTime(chatMessage.getDateCreatedAt());
            String dateLabel = formatDateLabel(cal.getTimeInMillis());
            dateHeaderText.setText(dateLabel);
            if (
                    isNewMessage
            ) {
                // Alpha is set in both branches because a reused holder keeps whatever alpha,
                // possibly mid-fade, the previous bind left.
                dateHeader.setAlpha(0);
                dateHeader.animate().alpha(1f).setDuration(200);
            } else {
                dateHeader.setAlpha(1f);
            }
            dateHeader.setVisibility(View.VISIBLE);
        } else {
            // hide date header for all but the first message
            dateHeader.setVisibility(View.GONE);
        }

        // --- NEXT DATE HEADER LOGIC ---
        // show the next date header if the next message has a different date
        if (subsequentChatMessage != null) {
            // Both calendars use the default time zone, so the day boundary is local midnight on
            // the device. For example, 23:50 and 00:10 local time count as different days and show
            // the header.
            Calendar calNext = Calendar.getInstance(TimeZone.getDefault());
            calNext.setTimeInMillis(subsequentChatMessage.getDateCreatedAt().getTime());
            Calendar calCurrent = Calendar.getInstance(TimeZone.getDefault());
            calCurrent.setTimeInMillis(chatMessage.getDateCreatedAt().getTime());
            if (! isSameDay(calNext, calCurrent)) {
                // cal was set in the first-header branch. Here it is cleared and loaded with the
                // next message's date, so the label names the day that starts below this row.
                cal.clear();
                cal.setTime(subsequentChatMessage.getDateCreatedAt());
                String nextDateLabel = formatDateLabel(cal.getTimeInMillis());
                this.nextDateText.setText(nextDateLabel);

                if (
                        isNewMessage
                ) {
                    nextDateHeader.setAlpha(0);
                    nextDateHeader.animate().alpha(1f).setDuration(200);
                } else {
                    nextDateHeader.setAlpha(1f);
                }
                nextDateHeader.setVisibility(View.VISIBLE);
            } else {
                nextDateHeader.setVisibility(View.GONE);
            }
        } else {
            // The last message has nothing after it, so no trailing header is shown.
            nextDateHeader.setVisibility(View.GONE);
        }

        // --- MINUTE COMPARISON ---
        // we need to check whether the current message is part of the same minute as
        // - the preceding message
        // - the subsequent message
        if (bubble != null) {
            // Formatting each date to year, month, day, hour and minute in the default zone turns
            // "same minute" into a string comparison. Messages at 14:05:10 and 14:05:50 produce
            // equal strings and group together; 14:05:50 and 14:06:05 produce different strings
            // and do not.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm", Locale.getDefault());
            String currentMessageFormattedDate = dateFormat.format(chatMessage.getDateCreatedAt());
            String precedingMessageFormattedDate;
            String subsequentMessageFormattedDate;
            boolean isSameMinuteAsPreceding = false;
            // Grouping only happens when both messages have the same isMaster value. An outgoing
            // and an incoming message in the same minute stay separate, and a null neighbour
            // leaves the flag false.
            if (precedingChatMessage != null &&
                    (precedingChatMessage.isMaster() == chatMessage.isMaster())) {
                precedingMessageFormattedDate = dateFormat.format(precedingChatMessage.getDateCreatedAt());
                if (precedingMessageFormattedDate.equals(currentMessageFormattedDate)) {
                    isSameMinuteAsPreceding = true;
                } else {
                    isSameMinuteAsPreceding = false;
                }
            }
            // The same test toward the next message. This flag later hides the timestamp, status
            // and avatar, and shrinks the bottom margin to 1 dp.
            boolean isSameMinuteAsSubsequent = false;
            if (subsequentChatMessage != null &&
                    (subsequentChatMessage.isMaster() == chatMessage.isMaster())) {
                subsequentMessageFormattedDate = dateFormat.format(subsequentChatMessage.getDateCreatedAt());
                if (subsequentMessageFormattedDate.equals(currentMessageFormattedDate)) {
                    isSameMinuteAsSubsequent = true;
                } else {
                    isSameMinuteAsSubsequent = false;
                }
            }

            // --- SET BUBBLE BACKGROUND (DYNAMIC SHAPE) ---
            float cornerRadiusRegular =
                    MyApplication.getInstance().getResources().getDimension(ViewIds.bubbleCornerRadius);
            // getDimension returns these radii already converted to pixels for the current
            // display.
            float cornerRadiusSmall =
                    MyApplication.getInstance().getResources().getDimension(ViewIds.bubbleCornerRadiusSmall);
            // The bubble background and the media corners depend on three inputs: the sender side,
            // grouping with the previous message, and whether the message has text. Each corner
            // uses corner family 0, which is Material's rounded family, with the regular or small
            // radius, or 0 for a square corner. Only views that really are the shapeable types are
            // reshaped.
            if (chatMessage.isMaster()) {
                // Outgoing and grouped with the previous message: the grouped background is used,
                // both right-hand corners take the small radius, and the left-hand ones stay
                // regular.
                if (isSameMinuteAsPreceding) {
                    bubble.setBackground(
                            ResourcesCompat.getDrawable(MyApplication.getInstance().getResources(),
                                    DrawableIds.bubbleOutgoingGrouped, null)
                    );
                    // With no content, a null text or an empty text, all four media corners are
                    // rounded. When text is present, the two bottom corners are set to 0.
                    if (chatMessage.getMessageContent() == null
                    ||
                            chatMessage.getMessageContent().getText() == null
                    ||
                            chatMessage.getMessageContent().getText().isEmpty()) {
                        if (mediaImage instanceof ShapeableImageView) {
                            ((ShapeableImageView) mediaImage).setShapeAppearanceModel(
                                    ((ShapeableImageView) mediaImage).getShapeAppearanceModel().toBuilder()
                                            .setTopLeftCorner(0, cornerRadiusRegular)
                                            .setTopRightCorner(0, cornerRadiusSmall)
                                            .setBottomLeftCorner(0, cornerRadiusRegular)
                                            .setBottomRightCorner(0, cornerRadiusSmall)
                                            .build()
                            );
                        }
                        if (mediaLottie instanceof ShapeableLottieAnimationView) {
                            ((ShapeableLottieAnimationView) mediaLottie).setShapeAppearanceModel(
                                    ((ShapeableLottieAnimationView) mediaLottie).getShapeAppearanceModel().toBuilder()
                                            .setTopLeftCorner(0, cornerRadiusRegular)
                                            .setTopRightCorner(0, cornerRadiusSmall)
                                            .setBottomLeftCorner(0, cornerRadiusRegular)
                                            .setBottomRightCorner(0, cornerRadiusSmall)
                                            .build()
                            );
                        }
                    } else {
                        if (mediaImage instanceof ShapeableImageView) {
                            ((ShapeableImageView) mediaImage).setShapeAppearanceModel(
                                    ((ShapeableImageView) mediaImage).getShapeAppearanceModel().toBuilder()
                                            .setTopLeftCorner(0, cornerRadiusRegular)
                                            .setTopRightCorner(0, cornerRadiusSmall)
                                            .setBottomLeftCorner(0, 0)
                                            .setBottomRightCorner(0, 0)
                                            .build()
                            );
                        }
                        if (mediaLottie instanceof ShapeableLottieAnimationView) {
                            ((ShapeableLottieAnimationView) mediaLottie).setShapeAppearanceModel(
                                    ((ShapeableLottieAnimationView) mediaLottie).getShapeAppearanceModel().toBuilder()
                                            .setTopLeftCorner(0, cornerRadiusRegular)
                                            .setTopRightCorner(0, cornerRadiusSmall)
                                            .setBottomLeftCorner(0, 0)
                                            .setBottomRightCorner(0, 0)
                                            .build()
                            );
                        }
                    }
                } else {
                    // Outgoing and first of its group: the plain outgoing background is used, and
                    // only the bottom-right corner takes the small radius.
                    bubble.setBackground(
                            ResourcesCompat.getDrawable(MyApplication.getInstance().getResources(),
                                    DrawableIds.bubbleOutgoing, null)
                    );
                    // Same rule as in the grouped case: without text all four corners are rounded,
                    // and with text the bottom two become square.
                    if (chatMessage.getMessageContent() == null
                    ||
                            chatMessage.getMessageContent().getText() == null
                    ||
                            chatMessage.getMessageContent().getText().isEmpty()
                    ) {
                        if (mediaImage instanceof ShapeableImageView) {
                            ((ShapeableImageView) mediaImage).setShapeAppearanceModel(
                                    ((ShapeableImageView) mediaImage).getShapeAppearanceModel().toBuilder()
                                            .setTopLeftCorner(0, cornerRadiusRegular)
                                            .setTopRightCorner(0, cornerRadiusRegular)
                                            .setBottomLeftCorner(0, cornerRadiusRegular)
                                            .setBottomRightCorner(0, cornerRadiusSmall)
                                            .build()
                            );
                        }
                        if (mediaLottie instanceof ShapeableLottieAnimationView) {
                            ((ShapeableLottieAnimationView) mediaLottie).setShapeAppearanceModel(
                                    ((ShapeableLottieAnimationView) mediaLottie).getShapeAppearanceModel().toBuilder()
                                            .setTopLeftCorner(0, cornerRadiusRegular)
                                            .setTopRightCorner(0, cornerRadiusRegular)
                                            .setBottomLeftCorner(0, cornerRadiusRegular)
                                            .setBottomRightCorner(0, cornerRadiusSmall)
                                            .build()
                            );
                        }
                    } else {
                        if (mediaImage instanceof ShapeableImageView) {
                            ((ShapeableImageView) mediaImage).setShapeAppearanceModel(
                                    ((ShapeableImageView) mediaImage).getShapeAppearanceModel().toBuilder()
                                            .setTopLeftCorner(0, cornerRadiusRegular)
                                            .setTopRightCorner(0, cornerRadiusRegular)
                                            .setBottomLeftCorner(0, 0)
                                            .setBottomRightCorner(0, 0)
                                            .build()
                            );
                        }
                        if (mediaLottie instanceof ShapeableLottieAnimationView) {
                            ((ShapeableLottieAnimationView) mediaLottie).setShapeAppearanceModel(
                                    ((ShapeableLottieAnimationView) mediaLottie).getShapeAppearanceModel().toBuilder()
                                            .setTopLeftCorner(0, cornerRadiusRegular)
                                            .setTopRightCorner(0, cornerRadiusRegular)
                                            .setBottomLeftCorner(0, 0)
                                            .setBottomRightCorner(0, 0)
                                            .build()
                            );
                        }
                    }
                }
            } else {
                // Incoming rows mirror the outgoing ones. Grouped incoming rows use the small
                // radius on both left-hand corners.
                if (isSameMinuteAsPreceding) {
                    bubble.setBackground(
                            ResourcesCompat.getDrawable(MyApplication.getInstance().getResources(),
                                    DrawableIds.bubbleIncomingGrouped, null)
                    );
                    if (chatMessage.getMessageContent() == null
                    ||
                            chatMessage.getMessageContent().getText() == null
                    ||
                            chatMessage.getMessageContent().getText().isEmpty()) {
                        if (mediaImage instanceof ShapeableImageView) {
                            ((ShapeableImageView) mediaImage).setShapeAppearanceModel(
                                    ((ShapeableImageView) mediaImage).getShapeAppearanceModel().toBuilder()
                                            .setTopLeftCorner(0, cornerRadiusSmall)
                                            .setTopRightCorner(0, cornerRadiusRegular)
                                            .setBottomLeftCorner(0, cornerRadiusSmall)
                                            .setBottomRightCorner(0, cornerRadiusRegular)
                                            .build()
                            );
                        }
                        if (mediaLottie instanceof ShapeableLottieAnimationView) {
                            ((ShapeableLottieAnimationView) mediaLottie).setShapeAppearanceModel(
                                    ((ShapeableLottieAnimationView) mediaLottie).getShapeAppearanceModel().toBuilder()
                                            .setTopLeftCorner(0, cornerRadiusSmall)
                                            .setTopRightCorner(0, cornerRadiusRegular)
                                            .setBottomLeftCorner(0, cornerRadiusSmall)
                                            .setBottomRightCorner(0, cornerRadiusRegular)
                                            .build()
                            );
                        }
                    } else {
                        if (mediaImage instanceof ShapeableImageView) {
                            ((ShapeableImageView) mediaImage).setShapeAppearanceModel(
                                    ((ShapeableImageView) mediaImage).getShapeAppearanceModel().toBuilder()
                                            .setTopLeftCorner(0, cornerRadiusSmall)
                                            .setTopRightCorner(0, cornerRadiusRegular)
                                            .setBottomLeftCorner(0, 0)
                                            .setBottomRightCorner(0, 0)
                                            .build()
                            );
                        }
                        if (mediaLottie instanceof ShapeableLottieAnimationView) {
                            ((ShapeableLottieAnimationView) mediaLottie).setShapeAppearanceModel(
                                    ((ShapeableLottieAnimationView) mediaLottie).getShapeAppearanceModel().toBuilder()
                                            .setTopLeftCorner(0, cornerRadiusSmall)
                                            .setTopRightCorner(0, cornerRadiusRegular)
                                            .setBottomLeftCorner(0, 0)
                                            .setBottomRightCorner(0, 0)
                                            .build()
                            );
                        }
                    }
                } else {
                    // Incoming and first of its group: only the bottom-left corner takes the small
                    // radius.
                    bubble.setBackground(
                            ResourcesCompat.getDrawable(MyApplication.getInstance().getResources(),
                                    DrawableIds.bubbleIncoming, null)
                    );
                    if (chatMessage.getMessageContent() == null
                    ||
                            chatMessage.getMessageContent().getText() == null
                    ||
                            chatMessage.getMessageContent().getText().isEmpty()) {
                        if (mediaImage instanceof ShapeableImageView) {
                            ((ShapeableImageView) mediaImage).setShapeAppearanceModel(
                                    ((ShapeableImageView) mediaImage).getShapeAppearanceModel().toBuilder()
                                            .setTopLeftCorner(0, cornerRadiusRegular)
                                            .setTopRightCorner(0, cornerRadiusRegular)
                                            .setBottomLeftCorner(0, cornerRadiusSmall)
                                            .setBottomRightCorner(0, cornerRadiusRegular)
                                            .build()
                            );
                        }
                        if (mediaLottie instanceof ShapeableLottieAnimationView) {
                            ((ShapeableLottieAnimationView) mediaLottie).setShapeAppearanceModel(
                                    ((ShapeableLottieAnimationView) mediaLottie).getShapeAppearanceModel().toBuilder()
                                            .setTopLeftCorner(0, cornerRadiusRegular)
                                            .setTopRightCorner(0, cornerRadiusRegular)
                                            .setBottomLeftCorner(0, cornerRadiusSmall)
                                            .setBottomRightCorner(0, cornerRadiusRegular)
                                            .build()
                            );
                        }
                    } else {
                        if (mediaImage instanceof ShapeableImageView) {
                            ((ShapeableImageView) mediaImage).setShapeAppearanceModel(
                                    ((ShapeableImageView) mediaImage).getShapeAppearanceModel().toBuilder()
                                            .setTopLeftCorner(0, cornerRadiusRegular)
                                            .setTopRightCorner(0, cornerRadiusRegular)
                                            .setBottomLeftCorner(0, 0)
                                            .setBottomRightCorner(0, 0)
                                            .build()
                            );
                        }
                        if (mediaLottie instanceof ShapeableLottieAnimationView) {
                            ((ShapeableLottieAnimationView) mediaLottie).setShapeAppearanceModel(
                                    ((ShapeableLottieAnimationView) mediaLottie).getShapeAppearanceModel().toBuilder()
                                            .setTopLeftCorner(0, cornerRadiusRegular)
                                            .setTopRightCorner(0, cornerRadiusRegular)
                                            .setBottomLeftCorner(0, 0)
                                            .setBottomRightCorner(0, 0)
                                            .build()
                            );
                        }
                    }
                }
            }

            // --- SET BUBBLE STYLING (MESSAGE TYPE DEPENDENT) ---
            ChatMessageTypeIdentifier messageTypeIdentifier = ChatMessageTypeIdentifier.fromInt(chatMessage.getType());
            // Debug trace of the inputs that select the gallery-request branches: the type, the
            // sender side, the confirmed flag and the avatar URL.
            Logger.debug("ChatviewRedesignedMessageViewHolder",
                    "galleryRequestDebug:     "
                            + "ChatviewRedesignedMessageViewHolder"
                            + " - "
                            + "showMessage"
                            + "()"
                            + " - "
                            + "username = "
                            + buddyUsername
                            + " ; "
                            + "messageType = "
                            + (messageTypeIdentifier == null ? "null" : messageTypeIdentifier.name())
                            + " ; "
                            + "isMaster = "
                            + chatMessage.isMaster()
                            + " ; "
                            + "isConfirmed = "
                            + (chatMessage.getMessageContent() == null ? "null" : String.valueOf(chatMessage.getMessageContent().getConfirmed()))
                            + " ; "
                            + "userProfileImageUrl = "
                            + userProfileImageUrl
            );
            // fromInt may return null. In that case the whole switch is skipped, and the media,
            // buttons, texts and colors keep the state from the constructor or from the previous
            // bind.
            if (messageTypeIdentifier != null) {
                switch (messageTypeIdentifier) {
                    // Gallery request: text only, with the gallery-request tint and accent-colored
                    // text. The sender gets a "sent" line. The receiver of an unconfirmed request
                    // gets accept and decline buttons and a hint; once the request is confirmed,
                    // only a "confirmed" line is shown.
                    case GALLERY_REQUEST:
                        overlayImage.setVisibility(View.GONE);
                        mediaImage.setVisibility(View.GONE);
                        mediaLottie.setVisibility(View.GONE);
                        messageText.setVisibility(View.VISIBLE);

                        if (chatMessage.isMaster()) {
                            this.acceptButton.setVisibility(View.GONE);
                            this.declineButton.setVisibility(View.GONE);
                            this.subText.setVisibility(View.GONE);
                            this.messageText.setText(
                                    MyApplication.getInstance().getString(StyleResourceIds.galleryRequestSent, buddyUsername)
                            );
                        } else {
                            if (!chatMessage.getMessageContent().getConfirmed()) {
                                this.messageText.setText(
                                        MyApplication.getInstance().getString(StyleResourceIds.galleryRequestReceived, buddyUsername)
                                );
                                this.messageText.setText(
                                        StyleResourceIds.galleryRequestQuestion
                                );
                                // Each button answers through DataService for this row's buddyId,
                                // true to accept and false to decline. The listeners are set again
                                // on every bind, so a reused holder answers for the current buddy.
                                this.acceptButton.setOnClickListener(v -> DataService.getInstance().respondToGalleryRequest(buddyId, true));
                                this.acceptButton.setVisibility(View.VISIBLE);
                                this.declineButton.setOnClickListener(v -> DataService.getInstance().respondToGalleryRequest(buddyId, false));
                                this.declineButton.setVisibility(View.VISIBLE);
                                this.subText.setText(
                                        MyApplication.getInstance().getResources().getString(
                                                StyleResourceIds.galleryRequestHint,
                                                buddyUsername
                                        )
                                );
                                this.subText.setVisibility(View.VISIBLE);
                            } else {
                                this.messageText.setText(
                                        MyApplication.getInstance().getString(StyleResourceIds.galleryRequestConfirmed, buddyUsername)
                                );
                                // The buttons and hint are hidden again in the confirmed case
                                // because a reused holder may have shown them for an earlier
                                // unconfirmed request.
                                this.acceptButton.setVisibility(View.GONE);
                                this.declineButton.setVisibility(View.GONE);
                                this.subText.setVisibility(View.GONE);
                            }
                        }
                        // Every branch of this switch sets the bubble tint and all four text
                        // colors, so switching message types on a reused holder replaces the
                        // previous colors.
                        bubble.setBackgroundTintList(
                                ColorStateList.valueOf(
                                        ResourcesCompat.getColor(MyApplication.getInstance().getResources(),
                                                ColorStringIds.galleryRequestBubble,
                                                null)
                                )
                        );
                        this.messageText.setTextColor(
                                ResourcesCompat.getColor(MyApplication.getInstance().getResources(),
                                        ColorStringIds.accent,
                                        null)
                        );
                        this.subText.setTextColor(
                                ResourcesCompat.getColor(MyApplication.getInstance().getResources(),
                                        ColorStringIds.accent,
                                        null)
                        );
                        this.messageText.setLinkTextColor(
                                ResourcesCompat.getColor(MyApplication.getInstance().getResources(),
                                        ColorStringIds.accent,
                                        null)
                        );
                        this.subText.setLinkTextColor(
                                ResourcesCompat.getColor(MyApplication.getInstance().getResources(),
                                        ColorStringIds.accent,
                                        null)
                        );
                        break;
                    // Response to a gallery request. The sender side and the confirmed flag pick
                    // one of four lines: granted or denied for outgoing rows, accepted or declined
                    // for incoming ones. All request controls are hidden.
                    case GALLERY_REQUEST_RESPONSE:
                        overlayImage.setVisibility(View.GONE);
                        mediaImage.setVisibility(View.GONE);
                        mediaLottie.setVisibility(View.GONE);
                        this.acceptButton.setVisibility(View.GONE);
                        this.declineButton.setVisibility(View.GONE);
                        this.subText.setVisibility(View.GONE);
                        messageText.setVisibility(View.VISIBLE);
                        if (chatMessage.isMaster()) {
                            if (chatMessage.getMessageContent().getConfirmed()) {
                                this.messageText.setText(
                                        MyApplication.getInstance().getString(StyleResourceIds.galleryAccessGranted, buddyUsername)
                                );
                            } else {
                                this.messageText.setText(
                                        MyApplication.getInstance().getString(StyleResourceIds.galleryAccessDenied, buddyUsername)
                                );
                            }
                        } else {
                            if (chatMessage.getMessageContent().getConfirmed()) {
                                this.messageText.setText(
                                        MyApplication.getInstance().getString(StyleResourceIds.galleryRequestAccepted, buddyUsername)
                                );
                            } else {
                                this.messageText.setText(
                                        MyApplication.getInstance().getString(StyleResourceIds.galleryRequestDeclined, buddyUsername)
                                );
                            }
                        }
                        bubble.setBackgroundTintList(
                                ColorStateList.valueOf(
                                        ResourcesCompat.getColor(MyApplication.getInstance().getResources(),
                                                ColorStringIds.galleryRequestBubble,
                                                null)
                                )
                        );
                        this.messageText.setTextColor(
                                ResourcesCompat.getColor(MyApplication.getInstance().getResources(),
                                        ColorStringIds.accent,
                                        null)
                        );
                        this.subText.setTextColor(
                                ResourcesCompat.getColor(MyApplication.getInstance().getResources(),
                                        ColorStringIds.accent,
                                        null)
                        );
                        this.messageText.setLinkTextColor(
                                ResourcesCompat.getColor(MyApplication.getInstance().getResources(),
                                        ColorStringIds.accent,
                                        null)
                        );
                        this.subText.setLinkTextColor(
                                ResourcesCompat.getColor(MyApplication.getInstance().getResources(),
                                        ColorStringIds.accent,
                                        null)
                        );
                        break;
                    // Plain text message: every media view and request control is hidden, and only
                    // messageText may show.
                    case CHAT_MESSAGE_WITHOUT_STICKER:
                        overlayImage.setVisibility(View.GONE);
                        mediaImage.setVisibility(View.GONE);
                        mediaLottie.setVisibility(View.GONE);
                        this.acceptButton.setVisibility(View.GONE);
                        this.declineButton.setVisibility(View.GONE);
                        this.subText.setVisibility(View.GONE);
                        // set text if present
                        if (chatMessage.getMessageContent() != null && chatMessage.getMessageContent().getText() != null && !chatMessage.getMessageContent().getText().isEmpty()) {
                            String messageTxt = chatMessage.getMessageContent().getText();
                            messageText.setText(messageTxt);
                            messageText.setVisibility(View.VISIBLE);
                        } else {
                            // Missing or empty text collapses messageText with GONE, unlike the
                            // INVISIBLE state set by the constructor, so the bubble does not
                            // reserve a text line.
                            messageText.setText("");
                            messageText.setVisibility(View.GONE);
                        }
                        // Outgoing bubbles are tinted with the accent color and incoming ones with
                        // the incoming-bubble color. Both use white text and white links.
                        if (chatMessage.isMaster()) {
                            bubble.setBackgroundTintList(
                                    ColorStateList.valueOf(
                                            ResourcesCompat.getColor(MyApplication.getInstance().getResources(),
                                                    ColorStringIds.accent,
                                                    null)
                                    )
                            );
                            messageText.setTextColor(Color.WHITE);
                            subText.setTextColor(Color.WHITE);
                            messageText.setLinkTextColor(Color.WHITE);
                            subText.setLinkTextColor(Color.WHITE);
                        } else {
                            bubble.setBackgroundTintList(
                                    ColorStateList.valueOf(
                                            ResourcesCompat.getColor(MyApplication.getInstance().getResources(),
                                                    ColorStringIds.incomingBubble,
                                                    null)
                                    )
                            );
                            messageText.setTextColor(
                                    ContextCompat.getColor(MyApplication.getInstance(), android.R.color.white)
                            );
                            subText.setTextColor(
                                    ContextCompat.getColor(MyApplication.getInstance(), android.R.color.white)
                            );
                            messageText.setLinkTextColor(
                                    ContextCompat.getColor(MyApplication.getInstance(), android.R.color.white)
                            );
                            subText.setLinkTextColor(
                                    ContextCompat.getColor(MyApplication.getInstance(), android.R.color.white)
                            );
                        }
                        break;
                    // Sticker, media and any other type land here. The image area and its overlay
                    // are shown, and the media animation starts hidden until the media path below
                    // turns it on.
                    case CHAT_MESSAGE_WITH_STICKER:
                    case CHAT_MESSAGE_WITH_MEDIA:
                    default:
                        overlayImage.setVisibility(View.VISIBLE);
                        mediaImage.setVisibility(View.VISIBLE);
                        mediaLottie.setVisibility(View.GONE);
                        // reset the click listener of the image
                        mediaImage.setOnClickListener(null);
                        this.acceptButton.setVisibility(View.GONE);
                        this.declineButton.setVisibility(View.GONE);
                        this.subText.setVisibility(View.GONE);
                        // set text if present
                        if (chatMessage.getMessageContent() != null && chatMessage.getMessageContent().getText() != null && !chatMessage.getMessageContent().getText().isEmpty()) {
                            String messageTxt = chatMessage.getMessageContent().getText();
                            messageText.setText(messageTxt);
                            messageText.setVisibility(View.VISIBLE);
                        } else {
                            messageText.setText("");
                            messageText.setVisibility(View.GONE);
                        }
                        mediaImage.setClipToOutline(true);
                        // Margins are recomputed on each bind. Missing content gives 0. A sticker
                        // with non-empty sticker and image_4x values gets 30 dp on every side and
                        // loads image_4x at width 400. Everything else gets 0.
                        if (chatMessage.getMessageContent() == null) {
                            ((ConstraintLayout.LayoutParams) mediaImage.getLayoutParams()).setMargins(0, 0, 0, 0);
                        } else if (messageTypeIdentifier == ChatMessageTypeIdentifier.CHAT_MESSAGE_WITH_STICKER && chatMessage.getMessageContent().getSticker() != null && !chatMessage.getMessageContent().getSticker().isEmpty() && chatMessage.getMessageContent().getImage_4x() != null && !chatMessage.getMessageContent().getImage_4x().isEmpty()) {
                            // applyDimension converts 30 dp to pixels with the display density; at
                            // density 3 that is 90 px.
                            int margin = (int) android.util.TypedValue.applyDimension(
                                    android.util.TypedValue.COMPLEX_UNIT_DIP,
                                    30,
                                    MyApplication.getInstance().getResources().getDisplayMetrics()
                            );
                            ((ConstraintLayout.LayoutParams) mediaImage.getLayoutParams()).setMargins(margin, margin, margin, margin);
                            ImageHelper.getInstance().displayImageInImageView(
                                    chatMessage.getMessageContent().getImage_4x(),
                                    400,
                                    false, true,
                                    false, 0,
                                    mediaImage, 0, null,
                                    mediaLottie,
                                    null, null
                            );
                        } else {
                            ((ConstraintLayout.LayoutParams) mediaImage.getLayoutParams()).setMargins(0, 0, 0, 0);
                            // Only CHAT_MESSAGE_WITH_MEDIA loads an image in this path, sized to
                            // the full display width reported by ImageHelper.
                            if (messageTypeIdentifier == ChatMessageTypeIdentifier.CHAT_MESSAGE_WITH_MEDIA) {
                                int displayWidth = ImageHelper.getInstance().
                                        getImageWidthForIdentifier(Identifiers.ImageWidthIdentifier.EXTRA_FULL_DISPLAY_WIDTH);
                                String mediaUri = chatMessage.getMessageContent().getMediaUri();
                                String mediaUrl = chatMessage.getMessageContent().getMediaUrl();
                                // A source counts as an image only when its lowercased path ends
                                // in .jpg, .jpeg, .gif, .png, .bmp or .webp. For example,
                                // "Photo.JPG" becomes "photo.jpg" and matches, while a path
                                // without an extension does not. Locale.US keeps the lowercasing
                                // independent of the device language.
                                boolean isUriImage = mediaUri != null && (mediaUri.toLowerCase(Locale.US).endsWith(".jpg") || mediaUri.toLowerCase(Locale.US).endsWith(".jpeg") || mediaUri.toLowerCase(Locale.US).endsWith(".gif") || mediaUri.toLowerCase(Locale.US).endsWith(".png") || mediaUri.toLowerCase(Locale.US).endsWith(".bmp") || mediaUri.toLowerCase(Locale.US).endsWith(".webp"));
                                boolean isUrlImage = mediaUrl != null && (mediaUrl.toLowerCase(Locale.US).endsWith(".jpg") || mediaUrl.toLowerCase(Locale.US).endsWith(".jpeg") || mediaUrl.toLowerCase(Locale.US).endsWith(".gif") || mediaUrl.toLowerCase(Locale.US).endsWith(".png") || mediaUrl.toLowerCase(Locale.US).endsWith(".bmp") || mediaUrl.toLowerCase(Locale.US).endsWith(".webp"));
                                Logger.debug("ChatviewRedesignedMessageViewHolder", "imgUriCachingDebug:      mediaUri: "
                                        + mediaUri
                                        + " "
                                        + "mediaUrl: "
                                        + mediaUrl
                                );
                                // The media loading animation is made visible before either load
                                // below starts.
                                mediaLottie.setVisibility(View.VISIBLE);
                                // Preference order: a non-empty local Uri with an image extension
                                // is shown first. When the Url is also an image, MediaLoadCallback
                                // loads it next, whether the Uri load succeeds or fails. Without a
                                // usable Uri, an image Url is loaded directly. With neither,
                                // nothing is requested and no tap listener is set.
                                if (mediaUri != null && ! mediaUri.isEmpty() && isUriImage) {
                                    if (isUrlImage) {
                                        Logger.debug("ChatviewRedesignedMessageViewHolder", "imgUriCachingDebug:      first loading existing Uri, afterwards Url");
                                        ImageHelper.getInstance().displayImageInImageView(
                                                mediaUri,
                                                displayWidth, false, true, false, 0, mediaImage, 0, null,
                                                mediaLottie,
                                                new MediaLoadCallback(
                                                        ChatMessageViewHolder.this,
                                                        mediaUrl,
                                                        displayWidth,
                                                        callback,
                                                        mediaUri
                                                )
                                                , null
                                        );
                                    } else {
                                        Logger.debug("ChatviewRedesignedMessageViewHolder", "imgUriCachingDebug:      only loading existing Uri");
                                        ImageHelper.getInstance().displayImageInImageView(
                                                mediaUri,
                                                displayWidth, false, true, false, 0, mediaImage, 0, null,
                                                mediaLottie,
                                                null, null
                                        );
                                    }
                                    // open the image on click
                                    mediaImage.setOnClickListener(v -> {
                                        // Both sources go to the chat callback, whichever one
                                        // ended up displayed.
                                        callback.showNotice(mediaUri, mediaUrl);
                                    });
                                } else if (mediaUrl != null && ! mediaUrl.isEmpty() && isUrlImage) {
                                    Logger.debug("ChatviewRedesignedMessageViewHolder", "imgUriCachingDebug:      only loading Url");
                                    ImageHelper.getInstance().displayImageInImageView(
                                            mediaUrl,
                                            displayWidth, false, false, false, 0, mediaImage, 0, null,
                                            mediaLottie,
                                            null, null
                                    );
                                    // open the image on click
                                    mediaImage.setOnClickListener(v -> {
                                        callback.showNotice(mediaUri, mediaUrl);
                                    });
                                }
                            }
                        }
                        // Same tint and white text as the plain text branch, chosen by the sender
                        // side.
                        if (chatMessage.isMaster()) {
                            bubble.setBackgroundTintList(
                                    ColorStateList.valueOf(
                                            ResourcesCompat.getColor(MyApplication.getInstance().getResources(),
                                                    ColorStringIds.accent,
                                                    null)
                                    )
                            );
                            messageText.setTextColor(Color.WHITE);
                            subText.setTextColor(Color.WHITE);
                            messageText.setLinkTextColor(Color.WHITE);
                            subText.setLinkTextColor(Color.WHITE);
                        } else {
                            bubble.setBackgroundTintList(
                                    ColorStateList.valueOf(
                                            ResourcesCompat.getColor(MyApplication.getInstance().getResources(),
                                                    ColorStringIds.incomingBubble,
                                                    null)
                                    )
                            );
                            messageText.setTextColor(
                                    ContextCompat.getColor(MyApplication.getInstance(), android.R.color.white)
                            );
                            subText.setTextColor(
                                    ContextCompat.getColor(MyApplication.getInstance(), android.R.color.white)
                            );
                            messageText.setLinkTextColor(
                                    ContextCompat.getColor(MyApplication.getInstance(), android.R.color.white)
                            );
                            subText.setLinkTextColor(
                                    ContextCompat.getColor(MyApplication.getInstance(), android.R.color.white)
                            );
                        }
                        break;
                }
            }

            // --- CONTENT CONTAINER WIDTH/ALIGNMENT ---
            // horizontal bias is responsible for alignment of bubble left or right position
            // constraintPercentWidth is responsible for making the attached bubble stretch up to a defined width
            float constraintPercentWidth;
            float horizontalBias;
            // Outgoing rows take 77% of the available width and sit on the right (bias 1).
            // Incoming rows take 85% and sit on the left (bias 0). These two values are written
            // into the layout params of the container, avatar, bubble and timestamp below.
            if (chatMessage.isMaster()) {
                avatarFrame.setVisibility(View.GONE);
                constraintPercentWidth = 0.77f;
                horizontalBias = 1f; // right-aligned
            } else {
                // The avatar image is loaded only for incoming rows with a non-empty URL, at one
                // eighth of the display width, with profileLottie passed as its animation view.
                if (userProfileImageUrl != null && !userProfileImageUrl.isEmpty()) {
                    int thumbWidth = ImageHelper.getInstance().getImageWidthForIdentifier(Identifiers.ImageWidthIdentifier.EIGHTH_DISPLAY_WIDTH);
                    ImageHelper.getInstance().displayImageInImageView(
                            userProfileImageUrl,
                            thumbWidth,
                            true, false, false, 0,
                            profileImage, 0, null, profileLottie, null, null
                    );
                }
                constraintPercentWidth = 0.85f;
                horizontalBias = 0f; // left-aligned
            }

            // --- DATE HEADER TOP MARGIN SWITCH (FIRST vs. REST) ---
            int dateHeaderSpacerHeight;
            int dateHeaderTopMargin;
            // The first row gets a 10 dp spacer and a 30 dp top margin on its day header. Every
            // later row gets a 0 spacer and a 10 dp header margin.
            if (precedingChatMessage == null) {
                // First message in chat
                dateHeaderSpacerHeight =
                        (int) AppUtils.dpToPixels(10.0f);
                dateHeaderTopMargin =
                        (int) AppUtils.dpToPixels(30.0f);
            } else {
                dateHeaderSpacerHeight = 0;
                // Other messages in chat
                dateHeaderTopMargin =
                        (int) AppUtils.dpToPixels(10.0f);
            }
            // Each set of params is edited and passed back through setLayoutParams, which makes
            // the view lay out again with the new margins.
            ConstraintLayout.LayoutParams spacerParams =
                    (ConstraintLayout.LayoutParams) dateHeaderSpacer.getLayoutParams();
            spacerParams.topMargin = dateHeaderSpacerHeight;
            dateHeaderSpacer.setLayoutParams(spacerParams);
            ConstraintLayout.LayoutParams dateHeaderParams = (ConstraintLayout.LayoutParams) dateHeader.getLayoutParams();
            dateHeaderParams.topMargin = dateHeaderTopMargin;
            dateHeader.setLayoutParams(dateHeaderParams);

            // --- MESSAGE ROW TOP/BOTTOM MARGIN SWITCH (NEXT vs. SAME vs. LAST) ---
            int contentTopMargin;
            int contentBottomMargin;
            // Vertical spacing: 1 dp above when grouped with the previous message, else 10 dp.
            // Below: 20 dp for the last message, 1 dp when grouped with the next, else 10 dp.
            // Example: the middle of three same-minute messages from one sender gets 1 dp above
            // and 1 dp below.
            if (isSameMinuteAsPreceding) {
                contentTopMargin =
                        (int) AppUtils.dpToPixels(1.0f);
            } else {
                contentTopMargin =
                        (int) AppUtils.dpToPixels(10.0f);
            }
            // This default bottom margin stays unless the last-message or grouped case below
            // replaces it.
            contentBottomMargin = (int) AppUtils.dpToPixels(10.0f);

            if (subsequentChatMessage == null) {
                // Last message in chat
                contentBottomMargin =
                        (int) AppUtils.dpToPixels(20.0f);
            } else {
                if (isSameMinuteAsSubsequent) {
                    contentBottomMargin =
                            (int) AppUtils.dpToPixels(1.0f);
                }
            }
            // Bias, percent width and both margins are written together and applied with a single
            // setLayoutParams call.
            ConstraintLayout.LayoutParams contentContainerParams = (ConstraintLayout.LayoutParams) contentContainer.getLayoutParams();
            contentContainerParams.horizontalBias = horizontalBias;
            contentContainerParams.matchConstraintPercentWidth = constraintPercentWidth;
            contentContainerParams.topMargin = contentTopMargin;
            contentContainerParams.bottomMargin = contentBottomMargin;
            contentContainer.setLayoutParams(contentContainerParams);

            (
                    (ConstraintLayout.LayoutParams) avatarFrame.getLayoutParams()
            ).horizontalBias = horizontalBias;
            ConstraintLayout.LayoutParams bubbleParams = (ConstraintLayout.LayoutParams) bubble.getLayoutParams();
            bubbleParams.horizontalBias = horizontalBias;
            bubble.setLayoutParams(bubbleParams);
            // --- END CONTENT CONTAINER WIDTH/ALIGNMENT ---

            if (isSameMinuteAsSubsequent) {
                if (chatMessage.isMaster()) {
                    avatarFrame.setVisibility(View.GONE);
                } else {
                    // keep the space of the profile image during consecutive messages
                    avatarFrame.setVisibility(View.INVISIBLE);
                }
                // hide timestamp and status icon if the next message follows in the same minute
                timestampText.setVisibility(View.GONE);
                statusIcon.setVisibility(View.GONE);
                sendingProgress.setVisibility(View.GONE);
            } else {
                if (chatMessage.isMaster()) {
                    avatarFrame.setVisibility(View.GONE);
                } else {
                    // show profile image for messages from other users
                    avatarFrame.setVisibility(View.VISIBLE);
                }
                // show timestamp and status icon for the last message of a group
                timestampText.setVisibility(View.VISIBLE);
                // While the message has a pending dispatch id, the progress spinner takes the
                // place of the status icon.
                if (chatMessage.getPendingDispatchMessageId() != null) {
                    statusIcon.setVisibility(View.GONE);
                    sendingProgress.setVisibility(View.VISIBLE);
                } else {
                    statusIcon.setVisibility(View.VISIBLE);
                    sendingProgress.setVisibility(View.GONE);
                }
                // The timestamp follows the bubble to the same side through the shared horizontal
                // bias.
                ConstraintLayout.LayoutParams timestampParams = (ConstraintLayout.LayoutParams) timestampText.getLayoutParams();
                timestampParams.horizontalBias = horizontalBias;
                timestampText.setLayoutParams(timestampParams);
                // show timestamp
                String timestampString = chatMessage.getCurrentTimestampString();
                // The string just read from the message is stored back on it as the last one used,
                // and the same string is then shown.
                chatMessage.setLastUsedTimestampString(timestampString);

                if (chatMessage.isMaster()) {
                    timestampText.setText(timestampString);
                    // Outgoing status: a message id of 0 or below shows the pending icon;
                    // otherwise isRead chooses between the read icon and the sent icon. Incoming
                    // rows keep statusIcon visible but with no drawable.
                    if (chatMessage.getMessageId() <= 0) {
                        statusIcon.setImageResource(DrawableIds.statusPending);
                    } else if (chatMessage.isRead()) {
                        statusIcon.setImageResource(DrawableIds.statusRead);
                    } else {
                        statusIcon.setImageResource(DrawableIds.statusSent);
                    }
                } else {
                    timestampText.setText(timestampString);
                    statusIcon.setImageDrawable(null);
                }
            }

            // --- Linkify the message text of the help bot ---
            if ("leaffair-help-bot".equals(buddyId)) {
                Linkify.addLinks(messageText, Linkify.EMAIL_ADDRESSES);
                Linkify.addLinks(messageText, AnimationTiming.httpsLinkPattern, "https://");
                Linkify.addLinks(messageText, AnimationTiming.plainLinkPattern, "");
                messageText.setLinksClickable(true);
            } else {
                messageText.setLinksClickable(false);
            }
        }
    }
}

package com.example.myapp.UserInterface.ChatsAndMatches.Conversations.Messages;

import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;
import app.util.ImageHelper;

import com.example.myapp.Analytics.AnalyticsService;
import com.example.myapp.DataServices.DataModel.Chat.MarketingMessageContent;
import com.example.myapp.R;

/**
 * One help-bot (marketing) message of MarketingMessagesAdapter: its image, title and text, the
 * date its campaign started and, when the message names both a button text and a deep link, its
 * button. The button opens the deep link (AnalyticsService.onMarketingMessageTapped), so a coupon
 * link goes the app's coupon way; it is disabled once the campaign is over.
 */
public class MessageViewHolder extends RecyclerView.ViewHolder {

    /** The row's background view; the adapter picks its drawable from the row's place. */
    public final View custom_backgroundLayout;
    public final ImageView mediaImage;
    public final TextView messageText;
    public final Button actionButton;
    public final TextView timestampText;

    public MessageViewHolder(View itemView) {
        super(itemView);
        custom_backgroundLayout = itemView.findViewById(R.id.custom_background_layout);
        mediaImage = itemView.findViewById(R.id.media_image);
        messageText = itemView.findViewById(R.id.message_text);
        actionButton = itemView.findViewById(R.id.action_button);
        timestampText = itemView.findViewById(R.id.timestamp_text);
    }

    /**
     * Shows current; next and previous are its neighbours in the list (null at either end). A
     * timestamp equal to the previous message's is not repeated.
     */
    public void bind(long chatInitTs, MarketingMessageContent next, MarketingMessageContent current, MarketingMessageContent previous,
                     String sourceName, String targetName, ChatviewCallback listener) {
        String title = current.getTitle();
        String text = current.getText();
        messageText.setText(title == null || title.isEmpty() ? text : text == null || text.isEmpty() ? title : title + "\n" + text);

        if (current.hasValidImageMedia()) {
            mediaImage.setVisibility(View.VISIBLE);
            ImageHelper.getInstance().getPicasso().load(current.getMediaUrl()).into(mediaImage);
        } else {
            mediaImage.setVisibility(View.GONE);
            mediaImage.setImageDrawable(null);
        }

        String timestamp = current.getCampaignActiveFromDate() == null ? null
                : AppUtils.getRelativeTimeString(itemView.getContext(), current.getCampaignActiveFromDate());
        String previousTimestamp = previous == null || previous.getCampaignActiveFromDate() == null ? null
                : AppUtils.getRelativeTimeString(itemView.getContext(), previous.getCampaignActiveFromDate());
        timestampText.setText(timestamp);
        timestampText.setVisibility(timestamp == null || timestamp.equals(previousTimestamp) ? View.GONE : View.VISIBLE);

        if (current.getButtonText() != null && !current.getButtonText().isEmpty()
                && current.getButtonDeepLink() != null && !current.getButtonDeepLink().isEmpty()) {
            actionButton.setText(current.getButtonText());
            actionButton.setEnabled(current.campaignIsCurrentlyActive());
            actionButton.setOnClickListener(v -> {
                AnalyticsService.getInstance().onMarketingMessageTapped(current);
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            });
            actionButton.setVisibility(View.VISIBLE);
        } else {
            actionButton.setOnClickListener(null);
            actionButton.setVisibility(View.GONE);
        }
        AnalyticsService.getInstance().onMarketingMessageShown(current);
    }
}

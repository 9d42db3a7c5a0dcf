/*
 * Holds one marketing chat message that Jackson reads from JSON and Android components pass around
 * as a Parcelable. The setters for the three time fields keep the raw string for writing back out
 * and also parse it into Dates. The activity checks compare those Dates with the synced clock from
 * AppConfigService. For the notification time with use_device_time set, they use the device clock
 * instead. The text getters turn stored keys into display strings, trying AppUtils translation
 * first and app string resources second, and writeToParcel and the Parcel constructor must handle
 * the same fields in the same order.
 */
package com.example.myapp.DataServices.DataModel.Chat;

import app.util.AppUtils;
import app.util.Logger;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateUtils;

import androidx.annotation.NonNull;

import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.Analytics.EventDefinition;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataCachingManager;
import com.example.myapp.MyApplication;
import com.example.myapp.R;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * Unknown JSON properties are skipped on read and null fields are left out on write, so a message
 * without an active-from value never calls its setter and keeps a null start date.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class MarketingMessageContent implements Serializable, Parcelable {

    /**
     * Rebuilds instances through the Parcel constructor, as Android requires of every Parcelable.
     */
    public static final Creator<MarketingMessageContent> CREATOR = new Creator<MarketingMessageContent>() {
        @Override
        public MarketingMessageContent createFromParcel(Parcel parcel) {
            return new MarketingMessageContent(parcel);
        }

        @Override
        public MarketingMessageContent[] newArray(int size) {
            return new MarketingMessageContent[size];
        }
    };

    private static final String TAG = "MarketingMessageContent";
    private static final long serialVersionUID = 54115417153000L;
    private static long DEBUG_CAMPAIGN_ACTIVE_FROM = System.currentTimeMillis() - 1 * DateUtils.MINUTE_IN_MILLIS;
    private static long DEBUG_CAMPAIGN_ACTIVE_TO = System.currentTimeMillis() + 5 * DateUtils.MINUTE_IN_MILLIS;
    private static long DEBUG_NOTIFICATION_TIME = System.currentTimeMillis() + 1 * DateUtils.MINUTE_IN_MILLIS;
    private static boolean USE_DEBUG_PUSHES = false;
    /**
     * Status labels that getCurrentTimestampAndCampaignActivityString loads from resources on
     * first use and then keeps, so each is read once per instance; both also travel in the parcel.
     */
    private String unavailable;
    private String expired;
    private int debugAlteredTimes;
    private int messageId;
    private String lokaliseKeyTitle;
    private String lokaliseKeyText;
    private String mediaUrl;
    private String mediaType;
    private String lokaliseKeyButtonText;
    private String buttonDeepLink;

    /**
     * Chooses which notification Date the getters and checks use: the device-clock parse or the
     * UTC parse.
     */
    private boolean useDeviceTimezone = false;

    private String notificationTimeDatabaseString;
    private Date campaignNotificationDateWithLocalTimezone;
    /**
     * Defaults to the largest Date, so until a notification time is parsed the push time never
     * counts as passed.
     */
    private Date campaignNotificationDateWithServerTimezone = new Date(Long.MAX_VALUE);
    private String campaignActiveFromDatabaseString;
    /**
     * Stays null when no active-from date is set; the activity checks treat null as no start
     * limit, and the parcel code encodes it as Long.MIN_VALUE.
     */
    private Date campaignActiveFromDateWithServerTimezone;
    /**
     * Defaults to the largest Date, which gives a campaign without an active-to value no end.
     */
    private Date campaignActiveToDateWithServerTimezone = new Date(Long.MAX_VALUE);
    private String campaignActiveToDatabaseString;
    private HashMap<String, EventDefinition> eventDefinitions = new HashMap<>();

    private String lastUsedTimestampAndCampaignActivityString = "";

    public MarketingMessageContent() {
    }

    public MarketingMessageContent(int messageId, String lokaliseKeyTitle, String lokaliseKeyText, String mediaUrl, String mediaType, String lokaliseKeyButtonText,
                                   String buttonDeepLink, HashMap<String, EventDefinition> eventDefinitions) {
        this.messageId = messageId;
        this.lokaliseKeyTitle = lokaliseKeyTitle;
        this.lokaliseKeyText = lokaliseKeyText;
        this.mediaUrl = mediaUrl;
        this.mediaType = mediaType;
        this.lokaliseKeyButtonText = lokaliseKeyButtonText;
        this.buttonDeepLink = buttonDeepLink;
        this.eventDefinitions = eventDefinitions;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so a change on one side must be
     * made on the other. A null local notification date was written as Long.MAX_VALUE and comes
     * back as that Date rather than null, while the active-from sentinel Long.MIN_VALUE is turned
     * back into null.
     */
    protected MarketingMessageContent(Parcel in) {
        messageId = in.readInt();
        lokaliseKeyTitle = in.readString();
        lokaliseKeyText = in.readString();
        mediaUrl = in.readString();
        mediaType = in.readString();
        lokaliseKeyButtonText = in.readString();
        buttonDeepLink = in.readString();
        useDeviceTimezone = in.readInt() == 1 ? true : false;
        notificationTimeDatabaseString = in.readString();
        campaignNotificationDateWithLocalTimezone = new Date(in.readLong());
        campaignNotificationDateWithServerTimezone = new Date(in.readLong());
        campaignActiveFromDatabaseString = in.readString();
        long campaignActiveFromTime = in.readLong();
        campaignActiveFromDateWithServerTimezone = campaignActiveFromTime != Long.MIN_VALUE ? new Date(campaignActiveFromTime) : null;
        campaignActiveToDateWithServerTimezone = new Date(in.readLong());
        campaignActiveToDatabaseString = in.readString();


        // This class's loader is passed so the EventDefinition parcelables in the bundle can be
        // rebuilt; the map already exists from its field initializer, so entries are added
        // straight into it.
        Bundle b = in.readBundle(getClass().getClassLoader());
        if(b!=null) {
            for(String k: b.keySet()) {
                eventDefinitions.put(k, (EventDefinition) b.getParcelable(k));
            }
        }
        lastUsedTimestampAndCampaignActivityString = in.readString();
        unavailable = in.readString();
        expired = in.readString();
    }



    /**
     * Debug time alteration is disabled; this only logs and always returns false.
     */
    private boolean hasDebugAlteredTimes() {
        Logger.log(TAG, "hasDebugAlteredTimes messageId " + messageId);
        return false;
    }


    @JsonIgnore
    public boolean campaignIsCurrentlyActive() {
        // Uses the exact synced time, with no one-minute look-ahead.
        return campaignIsCurrentlyActive(false);
    }

    @JsonIgnore
    public boolean campaignIsNotActiveYet() {
        // Strict comparison: at exactly the active-from instant this returns false. The
        // active-from date has no default: without one the campaign has no start to wait for.
        return campaignActiveFromDateWithServerTimezone != null && AppConfigService.getInstance().getSyncedTimeMillis(true) < campaignActiveFromDateWithServerTimezone.getTime();
    }

    /**
     * Check if the current time is before the push notification time.
     *
     * @return True if the current time has not reached the push notification time yet.
     */
    @JsonIgnore
    public boolean campaignPushNotificationTimeHasNotPassedYet() {
        // With use_device_time the device clock is compared with the local parse; otherwise the
        // synced clock is compared with the UTC parse. Both dates already include the extra minute
        // added in setCampaignNotificationTime.
        if (useDeviceTimezone) {
            return System.currentTimeMillis()  < campaignNotificationDateWithLocalTimezone.getTime();
        }
        return AppConfigService.getInstance().getSyncedTimeMillis(true)  < campaignNotificationDateWithServerTimezone.getTime();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MarketingMessageContent that = (MarketingMessageContent) o;
        // Compares identity fields and parsed dates, but not the raw date strings,
        // useDeviceTimezone, the cached labels or the last-used string; hashCode uses the same
        // fields.
        boolean equal = messageId == that.messageId &&
                Objects.equals(lokaliseKeyTitle, that.lokaliseKeyTitle) &&
                Objects.equals(lokaliseKeyText, that.lokaliseKeyText) &&
                Objects.equals(mediaUrl, that.mediaUrl) &&
                Objects.equals(mediaType, that.mediaType) &&
                Objects.equals(lokaliseKeyButtonText, that.lokaliseKeyButtonText) &&
                Objects.equals(buttonDeepLink, that.buttonDeepLink) &&
                Objects.equals(eventDefinitions, that.eventDefinitions) &&
                Objects.equals(campaignNotificationDateWithLocalTimezone, that.campaignNotificationDateWithLocalTimezone) &&
                Objects.equals(campaignNotificationDateWithServerTimezone, that.campaignNotificationDateWithServerTimezone) &&
                Objects.equals(campaignActiveFromDateWithServerTimezone, that.campaignActiveFromDateWithServerTimezone) &&
                Objects.equals(campaignActiveToDateWithServerTimezone, that.campaignActiveToDateWithServerTimezone);
        Logger.log("MessageContent", "server_time equals? " + equal);
        return equal;
    }

    @JsonProperty("link")
    public String getButtonDeepLink() {
        return buttonDeepLink;
    }

    public String getButtonText() {
        if (lokaliseKeyButtonText == null || lokaliseKeyButtonText.isEmpty()) {
            return null;
        } else {
            Context context = MyApplication.getInstance();
            // Translation wins, and the bundled string resource with the same name is tried only
            // when the translation is null or empty. When getIdentifier finds nothing it returns 0
            // and getString then throws, so the result can stay null or empty.
            String buttonText = AppUtils.translateKey(lokaliseKeyButtonText);
            if (buttonText == null || buttonText.isEmpty()) {
                try {
                    int buttonTextId = context.getResources().getIdentifier(lokaliseKeyButtonText, "string", context.getPackageName());
                    buttonText = context.getString(buttonTextId);
                } catch (Exception e) {
                    // No bundled string for this key; keep the translated value
                }
            }
            return buttonText;
        }
    }

    @JsonProperty("campaign_active_from")
    public String getCampaignActiveFrom() {
        return campaignActiveFromDatabaseString;
    }

    public Date getCampaignActiveFromDate() {
        return campaignActiveFromDateWithServerTimezone;
    }

    @JsonProperty("campaign_active_to")
    public String getCampaignActiveTo() {
        return campaignActiveToDatabaseString;
    }

    public Date getCampaignActiveToDate() {
        return campaignActiveToDateWithServerTimezone;
    }

    public Date getCampaignNotificationDate() {
        // Both candidates carry the one-minute shift from setCampaignNotificationTime; the local
        // one may be null when no local date was parsed.
        if(useDeviceTimezone) {
            return campaignNotificationDateWithLocalTimezone;
        }
        return campaignNotificationDateWithServerTimezone;
    }

    @JsonProperty("notification_time")
    public String getCampaignNotificationTime() {
        return notificationTimeDatabaseString;
    }

    public String getCurrentTimestampAndCampaignActivityString() {
        // Three outcomes: an active campaign shows its notification time as HH:mm in the default
        // locale, one before its start shows the unavailable label, and anything else shows the
        // expired label. The active check also fails when the deep link has an error status, so a
        // campaign that started an hour ago, ends tomorrow and has such a link shows the expired
        // label.
        if(campaignIsCurrentlyActive()) {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
            return sdf.format(getCampaignNotificationDate());
        } else if(campaignIsNotActiveYet()){
            if (unavailable == null) {
                unavailable = MyApplication.getInstance().getString(R.string.marketing_tag_1);
            }
            return unavailable;
        } else {
            if(expired == null) {
                expired = MyApplication.getInstance().getString(R.string.marketing_tag_2);
            }
            return expired;
        }
    }

    @JsonProperty("events")
    public HashMap<String, EventDefinition> getEventDefinitions() {
        return eventDefinitions;
    }

    public String getLastUsedTimestampAndCampaignActivityString() {
        return lastUsedTimestampAndCampaignActivityString;
    }

    @JsonProperty("button_text")
    public String getLokaliseKeyButtonText() {
        return lokaliseKeyButtonText;
    }

    @JsonProperty("text")
    public String getLokaliseKeyText() {
        return lokaliseKeyText;
    }

    @JsonProperty("title")
    public String getLokaliseKeyTitle() {
        return lokaliseKeyTitle;
    }

    @JsonProperty("media_type")
    public String getMediaType() {
        return mediaType;
    }

    @JsonProperty("media_url")
    public String getMediaUrl() {
        return mediaUrl;
    }

    @JsonProperty("messageID")
    public int getMessageId() {
        return messageId;
    }

    public String getText() {
        if (lokaliseKeyText == null || lokaliseKeyText.isEmpty()) {
            return null;
        } else {
            Context context = MyApplication.getInstance();
            // Same lookup order as getButtonText, but a failed resource lookup falls back to the
            // default marketing text instead of keeping the empty translation.
            String messageText = AppUtils.translateKey(lokaliseKeyText);
            if (messageText == null || messageText.isEmpty()) {
                try {
                    int messageTextId = context.getResources().getIdentifier(lokaliseKeyText, "string", context.getPackageName());
                    messageText = context.getString(messageTextId);
                } catch (Exception e) {
                    messageText = context.getString(R.string.marketing_default_text);
                }
            }
            return messageText;
        }
    }

    public String getTitle() {
        if (lokaliseKeyTitle == null || lokaliseKeyTitle.isEmpty()) {
            return null;
        } else {
            Context context = MyApplication.getInstance();
            // Same as getText, with the default marketing title as the last fallback.
            String title = AppUtils.translateKey(lokaliseKeyTitle);
            if (title == null || title.isEmpty()) {
                try {
                    int titleId = context.getResources().getIdentifier(lokaliseKeyTitle, "string", context.getPackageName());
                    title = context.getString(titleId);
                } catch (Exception e) {
                    title = context.getString(R.string.marketing_default_title);
                }

            }
            return title;
        }
    }

    @JsonProperty("use_device_time")
    public boolean getUseDeviceTimezone() {
        return useDeviceTimezone;
    }

    @JsonIgnore
    public boolean hasValidImageMedia() {
        if (mediaUrl != null) {
            String mediaUrlLowerCase = mediaUrl.toLowerCase(Locale.US);
            if (hasValidMedia(mediaUrlLowerCase)
                    && (mediaUrlLowerCase.endsWith(".jpg") || mediaUrlLowerCase.endsWith(".jpeg") || mediaUrlLowerCase.endsWith(".gif") ||
                    mediaUrlLowerCase.endsWith(".png") || mediaUrlLowerCase.endsWith(".bmp") || mediaUrlLowerCase.endsWith(".webp"))) {
                return true;
            }
        }
        return false;
    }

    @JsonIgnore
    public boolean hasValidMedia() {
        // Checks only the http prefix, so any file extension passes.
        return mediaUrl != null && hasValidMedia(mediaUrl.toLowerCase(Locale.US));
    }

    @Override
    public int hashCode() {
        // Hashes the same twelve fields that equals compares, so equal instances hash alike.
        return Objects.hash(messageId, lokaliseKeyText, lokaliseKeyTitle, mediaUrl, mediaType, lokaliseKeyButtonText, buttonDeepLink, eventDefinitions,
                campaignNotificationDateWithLocalTimezone, campaignNotificationDateWithServerTimezone,
                campaignActiveFromDateWithServerTimezone, campaignActiveToDateWithServerTimezone);
    }

    @JsonProperty("link")
    public void setButtonDeepLink(String buttonDeepLink) {
        this.buttonDeepLink = buttonDeepLink;
    }

    @JsonProperty("campaign_active_from")
    public void setCampaignActiveFrom(String campaignActiveFromString) {
        // The raw string is kept even when parsing fails, so JSON written back still carries it; a
        // parse that throws is reported and leaves the previous Date in place.
        this.campaignActiveFromDatabaseString = campaignActiveFromString;

        try {
            this.campaignActiveFromDateWithServerTimezone = AppUtils.parseUtcDateTime(campaignActiveFromString);
        } catch (Throwable e) {
            CrashReporter.report(e);
        }
    }

    @JsonProperty("campaign_active_to")
    public void setCampaignActiveTo(String campaignActiveToString) {
        // Works like setCampaignActiveFrom; if parsing throws, the end date keeps its earlier
        // value, which is the largest Date by default.
        this.campaignActiveToDatabaseString = campaignActiveToString;

        try {
            this.campaignActiveToDateWithServerTimezone = AppUtils.parseUtcDateTime(campaignActiveToString);
        } catch (Throwable e) {
            CrashReporter.report(e);
        }
    }

    @JsonProperty("notification_time")
    public void setCampaignNotificationTime(String campaignNotificationTimeString) {
        this.notificationTimeDatabaseString = campaignNotificationTimeString;
        try {
            // The same string is parsed twice: as UTC for the synced-clock checks and as an ISO
            // date-time for the device-clock checks. One minute is added to each, so a push set
            // for 09:00 counts as passed only after 09:01. If the UTC parse throws, neither date
            // changes; if only the ISO parse throws, the server date is already updated and the
            // local one is not.
            this.campaignNotificationDateWithServerTimezone = AppUtils.parseUtcDateTime(campaignNotificationTimeString);
            this.campaignNotificationDateWithServerTimezone.setTime(this.campaignNotificationDateWithServerTimezone.getTime() + 1 * DateUtils.MINUTE_IN_MILLIS);

            this.campaignNotificationDateWithLocalTimezone = AppUtils.parseIsoDateTime(campaignNotificationTimeString);
            this.campaignNotificationDateWithLocalTimezone.setTime(this.campaignNotificationDateWithLocalTimezone.getTime() + 1 * DateUtils.MINUTE_IN_MILLIS);
        } catch (Throwable e) {
            CrashReporter.report(e);
        }
    }

    @JsonProperty("events")
    public void setEventDefinitions(Map<String, EventDefinition> eventDefinitions) {
        // Replaces rather than merges: old entries are cleared first, null values are dropped, and
        // each kept definition gets its map key as its id before being copied into this object's
        // own map.
        this.eventDefinitions.clear();
        if (eventDefinitions != null && eventDefinitions.size() > 0) {
            for (String k : eventDefinitions.keySet()) {
                EventDefinition eventDefinition = eventDefinitions.get(k);
                if (eventDefinition != null) {
                    eventDefinition.setId(k);
                    this.eventDefinitions.put(k, eventDefinition);
                }
            }
        }
    }

    public void setLastUsedTimestampAndCampaignActivityString(String lastUsedTimestampAndCampaignActivityString) {
        this.lastUsedTimestampAndCampaignActivityString = lastUsedTimestampAndCampaignActivityString;
    }

    @JsonProperty("button_text")
    public void setLokaliseKeyButtonText(String lokaliseKeyButtonText) {
        this.lokaliseKeyButtonText = lokaliseKeyButtonText;
    }

    @JsonProperty("text")
    public void setLokaliseKeyText(String lokaliseKeyText) {
        this.lokaliseKeyText = lokaliseKeyText;
    }

    @JsonProperty("title")
    public void setLokaliseKeyTitle(String lokaliseKeyTitle) {
        this.lokaliseKeyTitle = lokaliseKeyTitle;
    }

    @JsonProperty("media_type")
    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    @JsonProperty("media_url")
    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    @JsonProperty("messageID")
    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    @JsonProperty("use_device_time")
    public void setUseDeviceTimezone(boolean useDeviceTimezone) {
        this.useDeviceTimezone = useDeviceTimezone;
    }

    public boolean shouldUpdateLokaliseFirst() {
        // Returns true once the app has run for more than 15 minutes, for example after starting
        // 20 minutes ago, whatever the translations. Otherwise it returns true only when a
        // non-empty key has no translation when looked up with fallback.
        if (System.currentTimeMillis() - MyApplication.startTime > 15 * DateUtils.MINUTE_IN_MILLIS) {
            return true;
        }

        if (lokaliseKeyTitle != null && !lokaliseKeyTitle.isEmpty()) {
            String title = AppUtils.translateKeyWithFallback(lokaliseKeyTitle, true);
            if (title == null || title.isEmpty()) {
                return true;
            }
        }

        if (lokaliseKeyText != null && !lokaliseKeyText.isEmpty()) {
            String text = AppUtils.translateKeyWithFallback(lokaliseKeyText, true);
            if (text == null || text.isEmpty()) {
                return true;
            }
        }

        if (lokaliseKeyButtonText != null && !lokaliseKeyButtonText.isEmpty()) {
            String buttonText = AppUtils.translateKeyWithFallback(lokaliseKeyButtonText, true);
            if (buttonText == null || buttonText.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int i) {
        parcel.writeInt(messageId);
        parcel.writeString(lokaliseKeyTitle);
        parcel.writeString(lokaliseKeyText);
        parcel.writeString(mediaUrl);
        parcel.writeString(mediaType);
        parcel.writeString(lokaliseKeyButtonText);
        parcel.writeString(buttonDeepLink);
        parcel.writeInt(useDeviceTimezone ? 1 : 0);
        parcel.writeString(notificationTimeDatabaseString);
        // A null local date is written as Long.MAX_VALUE, so it is read back as that Date.
        parcel.writeLong(campaignNotificationDateWithLocalTimezone != null ? campaignNotificationDateWithLocalTimezone.getTime() : Long.MAX_VALUE);
        parcel.writeLong(campaignNotificationDateWithServerTimezone.getTime());
        parcel.writeString(campaignActiveFromDatabaseString);
        // Long.MIN_VALUE marks a missing active-from date so the reader can restore null.
        parcel.writeLong(campaignActiveFromDateWithServerTimezone != null ? campaignActiveFromDateWithServerTimezone.getTime() : Long.MIN_VALUE);
        parcel.writeLong(campaignActiveToDateWithServerTimezone.getTime());
        parcel.writeString(campaignActiveToDatabaseString);
        // Event definitions go through a Bundle keyed like the map, which the Parcel constructor
        // reads back with this class's loader.
        Bundle b = new Bundle();
        for (String k : eventDefinitions.keySet()) {
            b.putParcelable(k, eventDefinitions.get(k));
        }
        parcel.writeBundle(b);
        parcel.writeString(lastUsedTimestampAndCampaignActivityString);
        parcel.writeString(unavailable);
        parcel.writeString(expired);
    }

    @JsonIgnore
    private boolean hasValidMedia(String mediaLowerCase) {
        // A prefix match on http, which also accepts https.
        return mediaLowerCase != null && mediaLowerCase.startsWith("http");
    }

    /**
     * With roughlyNow the start bound moves one minute ahead, so a campaign starting within the
     * next minute already counts as active: a start at now + 30 s is below now + 60 s. The end
     * bound and the deep-link check get no such slack.
     */
    @JsonIgnore
    public boolean campaignIsCurrentlyActive(boolean roughlyNow) {
        Logger.log(TAG, "marketingPushNotifDebug:    " + "campaignIsCurrentlyActive(roughlyNow = " + roughlyNow + ") + useDeviceTimezone = " + useDeviceTimezone);
        // Synced time with the same argument as the other checks, so start and end are judged on
        // one clock.
        long now = AppConfigService.getInstance().getSyncedTimeMillis(true);
        Logger.log(TAG, "marketingPushNotifDebug:    " + "campaignIsCurrentlyActive() - now = " + now
                + " | campaignActiveFromDateWithServerTimezone.getTime() = " + (campaignActiveFromDateWithServerTimezone != null ? campaignActiveFromDateWithServerTimezone.getTime() : null)
                + " | campaignActiveToDateWithServerTimezone.getTime() = " + campaignActiveToDateWithServerTimezone.getTime()
                + " | DataCachingManager.g().isMarketingDeeplinkInvalidatingOffer(buttonDeepLink) = " + DataCachingManager.getInstance().hasErrorStatus(buttonDeepLink));
        // Both bounds are strict, and a deep link with an error status keeps the campaign inactive
        // even inside its window. A campaign without an active-from date has no lower bound.
        return (campaignActiveFromDateWithServerTimezone == null || campaignActiveFromDateWithServerTimezone.getTime() < (now + (roughlyNow ? 1 * DateUtils.MINUTE_IN_MILLIS: 0)))
                && campaignActiveToDateWithServerTimezone.getTime() > now
                && !DataCachingManager.getInstance().hasErrorStatus(buttonDeepLink);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written into the parcel.
        return 0;
    }
}

/*
 * Carries the app's own values held as custom attributes of a user: an external id plus arrays of
 * unresponded chats, non-locked visits, latest matches and pickup ledger entries. Jackson builds
 * it through the constructor taking external_id and fills the arrays through annotated setters. On
 * write, null or empty values are left out because of NON_EMPTY. equals and hashCode cover the
 * same five fields, and send() tells whether any array payload is present.
 */
package com.example.myapp.DataServices.DataTransferObjects;

import com.example.myapp.DataServices.DataModel.Chat.ConversationResponse;
import com.example.myapp.DataServices.DataModel.UserProfile;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Arrays;
import java.util.Objects;

/**
 * Dto object that we store in the braze attributes used to represent the attributes from our app
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class BrazeAttributesDto
{
    /**
     * Key names; UNRESPONDED_CHAT, NONLOCKED_VISITS, LATEST_MATCHES, EXTERNAL_ID and PICKUP_LEDGER
     * are the JSON property names of this class, so renaming one changes the wire format.
     */
    public static final String UNRESPONDED_CHAT = "unresponded_chat";
    public static final String NONLOCKED_VISITS = "nonlocked_visits";
    public static final String LATEST_MATCHES = "latest_matches";
    public static final String ATTRIBUTES_DTO = "attributes_dto";
    public static final String EXTERNAL_ID = "external_id";
    public static final String ATTRIBUTES_LOADED_FROM_BRAZE = "attributes_loaded_from_braze";
    public static final String PICKUP_LEDGER = "pickup_ledger";
    public static final String CURRENT_EXTERNAL_USER_ID = "current_external_user_id";

    private String externalId;
    private ConversationResponse[] unrespondedChat;
    private UserProfile[] nonlockedVisits;
    private UserProfile[] latestMatches;
    private ObjectNode[] pickupLedger;

    /**
     * The annotated parameter lets Jackson use this constructor as the creator, passing the
     * external_id value, which is null when the key is absent under Jackson's defaults.
     */
    public BrazeAttributesDto(@JsonProperty(EXTERNAL_ID) String id)
    {
        this.setExternalId(id);
    }

    @Override
    public boolean equals(final Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final BrazeAttributesDto that = (BrazeAttributesDto) o;
        // Arrays are compared element by element with Arrays.equals, so two instances with
        // separately built but equal arrays match; a null array equals only another null array.
        return Arrays.equals(unrespondedChat, that.unrespondedChat)
                && Arrays.equals(nonlockedVisits, that.nonlockedVisits)
                && Arrays.equals(latestMatches, that.latestMatches)
                && Arrays.equals(pickupLedger, that.pickupLedger) && Objects.equals(externalId, that.externalId);
    }

    @Override
    public int hashCode()
    {
        // Mirrors equals field for field so equal objects hash alike; e.g. with all fields null,
        // Objects.hash gives 31, then each null array adds 0 after multiplying by 31, giving 961,
        // 29791, 923521 and finally 28629151.
        int result = Objects.hash(externalId);
        result = 31 * result + Arrays.hashCode(unrespondedChat);
        result = 31 * result + Arrays.hashCode(nonlockedVisits);
        result = 31 * result + Arrays.hashCode(latestMatches);
        result = 31 * result + Arrays.hashCode(pickupLedger);
        return result;
    }

    @JsonProperty(EXTERNAL_ID)
    public String getExternalId()
    {
        return externalId;
    }

    @JsonProperty(LATEST_MATCHES)
    public UserProfile[] getLatestMatches()
    {
        return latestMatches;
    }

    @JsonProperty(NONLOCKED_VISITS)
    public UserProfile[] getNonlockedVisits()
    {
        return nonlockedVisits;
    }

    @JsonProperty(PICKUP_LEDGER)
    public ObjectNode[] getPickupLedger()
    {
        return pickupLedger;
    }

    @JsonProperty(UNRESPONDED_CHAT)
    public ConversationResponse[] getUnrespondedChat()
    {
        return unrespondedChat;
    }

    public boolean send()
    {
        // True when at least one of the four arrays is set, even if it is empty; the external id
        // alone never makes it true.
        return this.unrespondedChat != null || this.nonlockedVisits != null || this.latestMatches != null || this.pickupLedger != null;
    }

    @JsonProperty(EXTERNAL_ID)
    public void setExternalId(final String externalId)
    {
        this.externalId = externalId;
    }

    @JsonProperty(LATEST_MATCHES)
    public void setLatestMatches(final UserProfile[] latestMatches)
    {
        this.latestMatches = latestMatches;
    }

    @JsonProperty(NONLOCKED_VISITS)
    public void setNonlockedVisits(final UserProfile[] nonlockedVisits)
    {
        this.nonlockedVisits = nonlockedVisits;
    }

    @JsonProperty(PICKUP_LEDGER)
    public void setPickupLedger(final ObjectNode[] pickupLedger)
    {
        this.pickupLedger = pickupLedger;
    }

    @JsonProperty(UNRESPONDED_CHAT)
    public void setUnrespondedChat(final ConversationResponse[] unrespondedChat)
    {
        this.unrespondedChat = unrespondedChat;
    }

}

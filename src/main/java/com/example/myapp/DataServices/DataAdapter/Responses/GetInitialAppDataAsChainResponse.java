/*
 * Unpacks the combined reply for initial app data, which carries six sub-replies under the key
 * constants below, into typed responses. Jackson calls one setter for each key present, passing
 * that key's raw JsonNode; each setter stores the node, reads the first "status" found at any
 * depth, and only on 200 with a "data" node maps that node through the shared lenient mapper. For
 * each sub-reply, the typed getter returns null unless that whole path succeeded, while the status
 * getter returns 0 when the key or its "status" was absent. Each setter writes only its own
 * fields, so sub-replies are independent and may arrive in any order.
 */
package com.example.myapp.DataServices.DataAdapter.Responses;

import app.util.Logger;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GetInitialAppDataAsChainResponse extends ResponseBase
{
    public final static String TAG = "GetInitialAppDataAsChainResponse";

    /**
     * Each sub-reply has the same three fields: the raw node, the typed result, and the status
     * read from the node.
     */
    private JsonNode settingsResponseJson;
    private SettingsResponse settingsResponse;
    private int settingsResponseStatusCode;

    private JsonNode counterLikeNewResponseJson;
    private CounterLikeNewResponse counterLikeNewResponse;
    private int counterLikeNewResponseStatusCode;

    private JsonNode counterLikeAllResponseJson;
    private CounterLikeAllResponse counterLikeAllResponse;
    private int counterLikeAllResponseStatusCode;

    private JsonNode blockedUsersListResponseJson;
    private UserProfileListResponse blockedUsersListResponse;
    private int blockedUsersListResponseStatusCode;

    private JsonNode counterCreditBalanceResponseJson;
    private CounterCreditBalanceResponse counterCreditBalanceResponse;
    private int counterCreditBalanceResponseStatusCode;

    private JsonNode stickerGroupsResponseJson;
    private ConversationGetStickerResponse stickerGroupsResponse;
    private int stickerGroupsResponseStatusCode;

    /**
     * One mapper per instance, reused by all six setters; disabling FAIL_ON_UNKNOWN_PROPERTIES
     * lets "data" carry keys the target classes do not declare.
     */
    private final ObjectMapper mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    // List keys in chain request / response
    public final static String GET_PROFILE_SETTINGS_RESPONSE_KEY = "profile_settings";
    public final static String GET_COUNTER_LIKE_NEW_RESPONSE_KEY = "counter_like_new";
    public final static String GET_COUNTER_LIKE_ALL_RESPONSE_KEY = "counter_like_all";
    public final static String GET_BLOCKED_PROFILES_LIST_RESPONSE_KEY = "blocked_profiles_list";
    public final static String GET_COUNTER_CREDIT_BALANCE_RESPONSE_KEY = "counter_credit_balance";
    public final static String GET_STICKER_GROUPS_RESPONSE_KEY = "sticker_groups";

    /**
     * A null result with status 200 means "data" was missing or could not be mapped; a status of 0
     * means the key never arrived or carried no numeric "status".
     */
    public UserProfileListResponse getBlockedUsersListResponse() { return this.blockedUsersListResponse; }

    public int getBlockedUsersListResponseStatusCode() { return this.blockedUsersListResponseStatusCode; }

    public CounterCreditBalanceResponse getCounterCreditBalanceResponse() { return this.counterCreditBalanceResponse; }

    public int getCounterCreditBalanceResponseStatusCode() { return this.counterCreditBalanceResponseStatusCode; }

    public CounterLikeAllResponse getCounterLikeAllResponse() { return this.counterLikeAllResponse; }

    public int getCounterLikeAllResponseStatusCode() { return this.counterLikeAllResponseStatusCode; }

    public CounterLikeNewResponse getCounterLikeNewResponse() { return this.counterLikeNewResponse; }

    public int getCounterLikeNewResponseStatusCode() { return this.counterLikeNewResponseStatusCode; }

    public SettingsResponse getSettingsResponse() { return this.settingsResponse; }

    public int getSettingsResponseStatusCode() { return this.settingsResponseStatusCode; }

    public ConversationGetStickerResponse getStickerGroupsResponse() { return this.stickerGroupsResponse; }

    public int getStickerGroupsResponseStatusCode() { return this.stickerGroupsResponseStatusCode; }

    /**
     * Binds "blocked_profiles_list"; a successful "data" node is read as a
     * UserProfileListResponse.
     */
    @JsonProperty(GET_BLOCKED_PROFILES_LIST_RESPONSE_KEY)
    public void setBlockedUsersListResponseJson(JsonNode node)
    {
        Logger.log(TAG, "chainRequestDebug:    - " + TAG + " - setBlockedUsersListResponseJson()");
        this.blockedUsersListResponseJson = node;
        // findPath searches depth-first in document order, so a "status" key nested inside an
        // earlier field would be found before a later top-level one.
        this.blockedUsersListResponseStatusCode =  this.blockedUsersListResponseJson.findPath("status").asInt();
        // Any other status, such as 404 or 500, skips mapping and leaves blockedUsersListResponse
        // unset.
        if (this.blockedUsersListResponseStatusCode == 200) {
            JsonNode dataNode = this.blockedUsersListResponseJson.findPath("data");
            // findPath returns a MissingNode rather than null when no "data" key exists, so this
            // test is what guards the mapping.
            if (!dataNode.isMissingNode()) {
                try {
                    this.blockedUsersListResponse = mapper.readValue(dataNode.toString(), UserProfileListResponse.class);
                } catch (IOException e) {
                    // Mapping errors are swallowed after logging; callers see only a null result
                    // alongside a 200 status.
                    Logger.log(TAG, "chainRequestDebug:    - " + TAG + " - setBlockedUsersListResponseJson() - mapping exception: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Binds "counter_credit_balance" into a CounterCreditBalanceResponse, following the same
     * status and data steps as the other setters.
     */
    @JsonProperty(GET_COUNTER_CREDIT_BALANCE_RESPONSE_KEY)
    public void setCounterCreditBalanceResponseJson(JsonNode node)
    {
        Logger.log(TAG, "chainRequestDebug:    - " + TAG + " - setCounterCreditBalanceResponseJson()");
        this.counterCreditBalanceResponseJson = node;
        // For {"status":"200"}, asInt() parses the text and still yields 200; non-numeric text
        // yields 0.
        this.counterCreditBalanceResponseStatusCode =  this.counterCreditBalanceResponseJson.findPath("status").asInt();
        if (this.counterCreditBalanceResponseStatusCode == 200) {
            JsonNode dataNode = this.counterCreditBalanceResponseJson.findPath("data");
            if (!dataNode.isMissingNode()) {
                try {
                    this.counterCreditBalanceResponse = mapper.readValue(dataNode.toString(), CounterCreditBalanceResponse.class);
                } catch (IOException e) {
                    Logger.log(TAG, "chainRequestDebug:    - " + TAG + " - setCounterCreditBalanceResponseJson() - mapping exception: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Binds "counter_like_all" into a CounterLikeAllResponse.
     */
    @JsonProperty(GET_COUNTER_LIKE_ALL_RESPONSE_KEY)
    public void setCounterLikeAllResponseJson(JsonNode node)
    {
        Logger.log(TAG, "chainRequestDebug:    - " + TAG + " - setCounterLikeAllResponseJson()");
        this.counterLikeAllResponseJson = node;
        this.counterLikeAllResponseStatusCode =  this.counterLikeAllResponseJson.findPath("status").asInt();
        if (this.counterLikeAllResponseStatusCode == 200) {
            JsonNode dataNode = this.counterLikeAllResponseJson.findPath("data");
            if (!dataNode.isMissingNode()) {
                try {
                    this.counterLikeAllResponse = mapper.readValue(dataNode.toString(), CounterLikeAllResponse.class);
                } catch (IOException e) {
                    Logger.log(TAG, "chainRequestDebug:    - " + TAG + " - setCounterLikeAllResponseJson() - mapping exception: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Binds "counter_like_new" into a CounterLikeNewResponse; it writes only the counterLikeNew
     * fields, so it does not disturb the "counter_like_all" result.
     */
    @JsonProperty(GET_COUNTER_LIKE_NEW_RESPONSE_KEY)
    public void setCounterLikeNewResponseJson(JsonNode node)
    {
        Logger.log(TAG, "chainRequestDebug:    - " + TAG + " - setCounterLikeNewResponseJson()");
        this.counterLikeNewResponseJson = node;
        this.counterLikeNewResponseStatusCode =  this.counterLikeNewResponseJson.findPath("status").asInt();
        if (this.counterLikeNewResponseStatusCode == 200) {
            JsonNode dataNode = this.counterLikeNewResponseJson.findPath("data");
            if (!dataNode.isMissingNode()) {
                try {
                    // toString() re-serializes the data subtree so readValue can parse it as a
                    // fresh document of the target type.
                    this.counterLikeNewResponse = mapper.readValue(dataNode.toString(), CounterLikeNewResponse.class);
                } catch (IOException e) {
                    Logger.log(TAG, "chainRequestDebug:    - " + TAG + " - setCounterLikeNewResponseJson() - mapping exception: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Binds "profile_settings" into a SettingsResponse; if the reply lacks that key, this setter
     * never runs and getSettingsResponseStatusCode() stays 0.
     */
    @JsonProperty(GET_PROFILE_SETTINGS_RESPONSE_KEY)
    public void setSettingsResponseJson(JsonNode node)
    {
        Logger.log(TAG, "chainRequestDebug:    - " + TAG + " - setSettingsResponseJson()");
        this.settingsResponseJson = node;
        this.settingsResponseStatusCode =  this.settingsResponseJson.findPath("status").asInt();
        if (this.settingsResponseStatusCode == 200) {
            JsonNode dataNode = this.settingsResponseJson.findPath("data");
            if (!dataNode.isMissingNode()) {
                try {
                    this.settingsResponse = mapper.readValue(dataNode.toString(), SettingsResponse.class);
                } catch (IOException e) {
                    Logger.log(TAG, "chainRequestDebug:    - " + TAG + " - setSettingsResponseJson() - mapping exception: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Binds "sticker_groups" into a ConversationGetStickerResponse.
     */
    @JsonProperty(GET_STICKER_GROUPS_RESPONSE_KEY)
    public void setStickerGroupsResponseJson(JsonNode node)
    {
        Logger.log(TAG, "chainRequestDebug:    - " + TAG + " - setStickerGroupsResponseJson()");
        this.stickerGroupsResponseJson = node;
        this.stickerGroupsResponseStatusCode =  this.stickerGroupsResponseJson.findPath("status").asInt();
        if (this.stickerGroupsResponseStatusCode == 200) {
            JsonNode dataNode = this.stickerGroupsResponseJson.findPath("data");
            if (!dataNode.isMissingNode()) {
                try {
                    // Only "data" is mapped; the sub-reply's own "status" and any sibling keys are
                    // not passed to the target class.
                    this.stickerGroupsResponse = mapper.readValue(dataNode.toString(), ConversationGetStickerResponse.class);
                } catch (IOException e) {
                    Logger.log(TAG, "chainRequestDebug:    - " + TAG + " - setStickerGroupsResponseJson() - mapping exception: " + e.getMessage());
                }
            }
        }
    }
}

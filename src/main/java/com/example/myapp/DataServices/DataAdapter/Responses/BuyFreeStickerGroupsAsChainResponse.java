/*
 * Pulls the sticker_groups step out of a chain reply and maps its data into a
 * ConversationGetStickerResponse. Jackson calls setStickerGroupsResponseJson with the raw node for
 * that key. The setter records the step's status and, only for 200, parses the data part with its
 * own lenient ObjectMapper. Callers read the parsed object and the status through the two getters.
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
public class BuyFreeStickerGroupsAsChainResponse extends ResponseBase {

    public static final String GET_STICKER_GROUPS_RESPONSE_KEY = "sticker_groups";

    public static final String TAG = "GetInitialAppDataAsChainResponse";
    /**
     * Created per response object; it ignores unknown properties so extra server fields do not
     * fail the nested parse.
     */
    private final ObjectMapper mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    private JsonNode stickerGroupsResponseJson;
    private ConversationGetStickerResponse stickerGroupsResponse;
    private int stickerGroupsResponseStatusCode;

    public ConversationGetStickerResponse getStickerGroupsResponse() {
        return stickerGroupsResponse;
    }

    public int getStickerGroupsResponseStatusCode() {
        return stickerGroupsResponseStatusCode;
    }

    @JsonProperty("sticker_groups")
    public void setStickerGroupsResponseJson(JsonNode stickerGroupsResponseJson) {
        Logger.debug(TAG, "chainRequestDebug:    setStickerGroupsResponseJson()");
        this.stickerGroupsResponseJson = stickerGroupsResponseJson;
        // findPath returns the first status field in a depth-first search. If none is present,
        // asInt gives 0, so the code stays 0 and nothing is parsed.
        stickerGroupsResponseStatusCode = stickerGroupsResponseJson.findPath("status").asInt();
        if (stickerGroupsResponseStatusCode == 200) {
            JsonNode stickerGroupsNode = stickerGroupsResponseJson.findPath("data");
            if (!stickerGroupsNode.isMissingNode()) {
                try {
                    stickerGroupsResponse = mapper.readValue(stickerGroupsNode.toString(), ConversationGetStickerResponse.class);
                } catch (IOException e) {
                    Logger.debug(TAG, "chainRequestDebug:    setStickerGroupsResponseJson() - mapping exception: " + e.getMessage());
                }
            }
        }
    }
}

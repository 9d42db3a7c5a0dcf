/*
 * Unpacks a combined reply carrying two sub-replies, under "conversations_list" and
 * "marketing_messages_list", into typed results. Jackson hands each annotated setter the raw
 * JsonNode for its key; the setter takes the first "status" found at any depth and, only when it
 * is 200 and a "data" node exists, maps that node with the private lenient mapper into a
 * ConversationsResponse or a MarketingMessageContent array. The typed getters return null when the
 * key was absent, the status was not 200, "data" was missing or mapping failed, so callers should
 * read the status getter first. The two setters touch separate fields, so their call order does
 * not matter.
 */
package com.example.myapp.DataServices.DataAdapter.Responses;

import app.util.Logger;

import com.example.myapp.DataServices.DataModel.Chat.MarketingMessageContent;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GetConversationsAndMarketingMessagesAsChainResponse extends ResponseBase
{
    public final static String TAG = "GetConversationsAndMarketingMessagesAsChainResponse";

    private JsonNode conversationsResponseJson;
    private ConversationsResponse conversationsResponse;
    private int conversationsResponseStatusCode;

    private JsonNode marketingMessagesListResponseJson;
    private MarketingMessageContent[] marketingMessagesArray;
    private int marketingMessagesListResponseStatusCode;

    /**
     * Each instance builds its own mapper that tolerates keys unknown to the target classes, so
     * extra fields inside "data" do not make mapping fail.
     */
    private final ObjectMapper mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    // List keys in chain request / response
    public final static String GET_CONVERSATIONS_RESPONSE_KEY = "conversations_list";
    public final static String GET_MARKETING_MESSAGES_RESPONSE_KEY = "marketing_messages_list";

    public ConversationsResponse getConversationsResponse() { return this.conversationsResponse; }

    public int getConversationsResponseStatusCode() { return this.conversationsResponseStatusCode; }

    public MarketingMessageContent[] getMarketingMessagesArray() { return this.marketingMessagesArray; }

    public int getMarketingMessagesListResponseStatusCode() { return this.marketingMessagesListResponseStatusCode; }

    @JsonProperty(GET_CONVERSATIONS_RESPONSE_KEY)
    public void setConversationsResponseJson(JsonNode node)
    {
        Logger.log(TAG, "marketingChannelDebug:    - setConversationsResponseJson()");
        this.conversationsResponseJson = node;
        // asInt() yields 0 when "status" is missing or not numeric; for example
        // {"status":404,"data":{...}} stores 404 and leaves conversationsResponse null.
        this.conversationsResponseStatusCode =  this.conversationsResponseJson.findPath("status").asInt();
        if (this.conversationsResponseStatusCode == 200) {
            JsonNode dataNode = this.conversationsResponseJson.findPath("data");
            if (!dataNode.isMissingNode()) {
                try {
                    // The data node is written back to a JSON string and parsed again into the
                    // target type; a failure is only logged, leaving the field unset.
                    this.conversationsResponse = mapper.readValue(dataNode.toString(), ConversationsResponse.class);
                } catch (IOException e) {
                    Logger.log(TAG, "marketingChannelDebug:    - setConversationsResponseJson() - mapping exception: " + e.getMessage());
                }
            }
        }
    }

    @JsonProperty(GET_MARKETING_MESSAGES_RESPONSE_KEY)
    public void setMarketingMessagesResponseJson(JsonNode node)
    {
        Logger.log(TAG, "marketingChannelDebug:    - setMarketingMessagesResponseJson()");
        this.marketingMessagesListResponseJson = node;
        this.marketingMessagesListResponseStatusCode =  this.marketingMessagesListResponseJson.findPath("status").asInt();
        if (this.marketingMessagesListResponseStatusCode == 200) {
            JsonNode dataNode = this.marketingMessagesListResponseJson.findPath("data");
            if (!dataNode.isMissingNode()) {
                try {
                    // Maps "data" as a JSON array; if "data" is an object instead, mapping throws
                    // and the array stays unset after logging.
                    this.marketingMessagesArray = mapper.readValue(dataNode.toString(), MarketingMessageContent[].class);
                } catch (IOException e) {
                    Logger.log(TAG, "marketingChannelDebug:    - setMarketingMessagesResponseJson() - mapping exception: " + e.getMessage());
                }
            }
        }
    }
}

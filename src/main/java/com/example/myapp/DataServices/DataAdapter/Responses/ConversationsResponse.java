/*
 * Carries one page of conversation summaries bound from JSON: list holds the entries, and limit,
 * offset and total describe the page and the full count. Each getter shares its JSON key with its
 * setter, so the object is written back under the names it was read from.
 */
package com.example.myapp.DataServices.DataAdapter.Responses;

import com.example.myapp.DataServices.DataModel.Chat.ConversationResponse;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ConversationsResponse extends ResponseBase implements Serializable
{
    private int limit;
    /**
     * Stays null when the JSON has no "list" key. The array is returned and stored as the same
     * reference, not a copy.
     */
    private ConversationResponse[] list;
    private int offset;
    private int total;

    @JsonProperty("limit")
    public int getLimit()
    {
        return limit;
    }

    @JsonProperty("list")
    public ConversationResponse[] getList()
    {
        return list;
    }

    @JsonProperty("offset")
    public int getOffset()
    {
        return offset;
    }

    @JsonProperty("total")
    public int getTotal()
    {
        return total;
    }

    @JsonProperty("limit")
    public void setLimit(int limit)
    {
        this.limit = limit;
    }

    @JsonProperty("list")
    public void setList(ConversationResponse[] list)
    {
        this.list = list;
    }

    @JsonProperty("offset")
    public void setOffset(int offset)
    {
        this.offset = offset;
    }

    @JsonProperty("total")
    public void setTotal(int total)
    {
        this.total = total;
    }
}

/*
 * Carries a conversation id from "conversation_id" and a date from "date", read from a socket
 * message about read messages. The date is parsed by CustomDateParser when read and written back
 * as a plain Date, so the text format the server uses for it is handled entirely in that parser.
 * Unknown keys are ignored.
 */
package com.example.myapp.DataServices.DataAdapter.Responses;

import com.example.myapp.DataServices.DataAdapter.CustomJsonParser.CustomDateParser;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.Serializable;
import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SocketMessageReadReceivedResponse implements Serializable {
    private int conversationId;
    private Date date;

    public SocketMessageReadReceivedResponse() {
    }

    @JsonProperty("conversation_id")
    public int getConversationId() {
        return this.conversationId;
    }

    @JsonProperty("date")
    @JsonSerialize(as = Date.class)
    public Date getDate() {
        return this.date;
    }

    @JsonProperty("conversation_id")
    public void setConversationId(int conversationId) {
        this.conversationId = conversationId;
    }

    @JsonProperty("date")
    @JsonDeserialize(
            using = CustomDateParser.class
    )
    public void setDate(Date date) {
        this.date = date;
    }
}

/*
 * Carries message proposals: a header text, a list of proposal texts and a list of shared
 * preferences, read from the "headertext", "proposals" and "similarities" keys.
 */
package com.example.myapp.DataServices.DataAdapter.Responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MessageProposalResponse extends ResponseBase implements Serializable {
    /**
     * The annotated fields let the JSON mapper fill these values directly, because the class has
     * no setters.
     */
    @JsonProperty("headertext")
    String _headerText;
    @JsonProperty("proposals")
    String[] _messageProposalTexts;
    @JsonProperty("similarities")
    String[] _concurringPreferences;

    public MessageProposalResponse() {
    }

    @JsonProperty("headertext")
    public String getHeaderText() {
        return _headerText;
    }
    @JsonProperty("proposals")
    public String[] getMessageProposalTexts() {
        return _messageProposalTexts;
    }
    @JsonProperty("similarities")
    public String[] getConcurringPreferences() {
        return _concurringPreferences;
    }
}

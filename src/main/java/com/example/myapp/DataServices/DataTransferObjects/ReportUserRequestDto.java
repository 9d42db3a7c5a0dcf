/*
 * Carries a report about a user as a numeric reason and a free-text message, which Jackson writes
 * as reason and message. The no-argument constructor leaves the reason at 0 and the message null
 * so the setters can fill them. The other constructor sets both at once. Equality and hashing use
 * both fields, and the message is compared null-tolerantly.
 */
package com.example.myapp.DataServices.DataTransferObjects;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

public class ReportUserRequestDto {

    // region Members
    private int _reasonId;
    private String _textMessage;
    // endregion

    // region Constructors
    public ReportUserRequestDto(){}
    /**
     * Neither argument is checked, so any int reason and a null or empty message are stored
     * unchanged.
     */
    public ReportUserRequestDto(int reasonId, String textMessage) {
        _reasonId = reasonId;
        _textMessage = textMessage;
    }
    // endregion

    // region Overrides

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ReportUserRequestDto that = (ReportUserRequestDto) o;
        return _reasonId == that._reasonId &&
                Objects.equals(_textMessage, that._textMessage);
    }

    @Override
    public int hashCode() {
        return Objects.hash(_reasonId, _textMessage);
    }
    // endregion

    // region Getters
    @JsonProperty("reason")
    public int getReasonId() {
        return _reasonId;
    }
    @JsonProperty("message")
    public String getTextMessage() {
        return _textMessage;
    }
    // endregion

    // region Setters
    @JsonProperty("reason")
    public void setReasonId(int reasonId) {
        _reasonId = reasonId;
    }
    @JsonProperty("message")
    public void setTextMessage(String textMessage) {
        _textMessage = textMessage;
    }
    // endregion
}

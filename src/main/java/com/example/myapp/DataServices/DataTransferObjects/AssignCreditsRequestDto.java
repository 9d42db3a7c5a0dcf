/*
 * Carries a credit amount and a reason, written to JSON as "credits" and "reason".
 */
package com.example.myapp.DataServices.DataTransferObjects;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AssignCreditsRequestDto {
    private int _credits;
    private String _reason;

    /**
     * This is the only constructor, and there is no no-argument one. Jackson therefore cannot
     * create this type from JSON without an extra creator setup.
     */
    public AssignCreditsRequestDto(int credits, String reason) {
        _credits = credits;
        _reason = reason;
    }

    @JsonProperty("credits")
    public int getCredits() {
        return _credits;
    }

    @JsonProperty("reason")
    public String getReason() {
        return _reason;
    }

    @JsonProperty("credits")
    public void setCredits(int credits) {
        this._credits = credits;
    }

    @JsonProperty("reason")
    public void setReason(String reason) {
        this._reason = reason;
    }
}

/*
 * Jackson-bound description of a tracked page view, holding an Adjust id, an id and a tag manager
 * page title. Unknown JSON keys are ignored.
 */
package com.example.myapp.Analytics;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PageViewTrackingDescription {

    private String _adjustId;

    private String _id;

    private String _tagManagerPageTitle;

    public String getAdjustId() {
        return this._adjustId;
    }

    public String getId() {
        return this._id;
    }

    public String getTagManagerPageTitle() {
        return this._tagManagerPageTitle;
    }

    @JsonProperty("adjust_id")
    public void setAdjustId(final String _adjustId) {
        this._adjustId = _adjustId;
    }

    /**
     * The JSON key here is application_id, not id, and its value is exposed through getId().
     */
    @JsonProperty("application_id")
    public void setId(final String _id) {
        this._id = _id;
    }

    @JsonProperty("gtm")
    public void setTagManagerPageTitle(final String _tagManagerPageTitle) {
        this._tagManagerPageTitle = _tagManagerPageTitle;
    }
}

/*
 * Maps one page of a user profile listing: the requested limit and offset, the total count and the
 * profiles under the "list" key. It extends ResponseBase, and JSON keys with no matching property
 * are ignored.
 */
package com.example.myapp.DataServices.DataAdapter.Responses;

import com.example.myapp.DataServices.DataModel.UserProfile;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserProfileListResponse extends ResponseBase {
    /**
     * The three paging ints default to 0 when their keys are absent, so a reply without "total"
     * cannot be told apart from an empty result.
     */
    int _limit;
    int _offset;
    int _total;
    /**
     * Filled from the "list" key through setList and left null if that key is missing.
     */
    private UserProfile[] userProfiles;

    @JsonProperty("limit")
    public int getLimit() {
        return _limit;
    }

    @JsonProperty("list")
    public UserProfile[] getList() {
        return userProfiles;
    }

    @JsonProperty("offset")
    public int getOffset() {
        return _offset;
    }

    @JsonProperty("total")
    public int getTotal() {
        return _total;
    }

    @JsonProperty("limit")
    public void setLimit(int limit) {
        this._limit = limit;
    }

    @JsonProperty("list")
    public void setList(UserProfile[] userProfileGsonResponses) {
        this.userProfiles = userProfileGsonResponses;
    }

    @JsonProperty("offset")
    public void setOffset(int offset) {
        this._offset = offset;
    }

    @JsonProperty("total")
    public void setTotal(int total) {
        this._total = total;
    }
}

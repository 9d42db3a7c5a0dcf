/*
 * Pairs the date of the last action with the identifier of its source. Both are given to the
 * constructor and only read afterwards through getters; there are no setters and no checks, so
 * either may be null.
 */
package com.example.myapp.DataServices.DataModel;

import com.example.myapp.DataServices.DataModel.NumericIdentifier.LastActionSourceIdentifier;

import java.util.Date;

public class LastActionCachingWrapper {
    public static final String TAG = "LastActionCachingWrapper";

    private Date lastActionDate;
    private LastActionSourceIdentifier lastActionSourceIdentifier;

    public LastActionCachingWrapper(Date lastActionDate, LastActionSourceIdentifier lastActionSourceIdentifier) {
        this.lastActionDate = lastActionDate;
        this.lastActionSourceIdentifier = lastActionSourceIdentifier;
    }

    public Date getLastActionDate() {
        return lastActionDate;
    }

    public LastActionSourceIdentifier getLastActionSourceIdentifier() {
        return lastActionSourceIdentifier;
    }
}

/*
 * Lists eleven stream entry kinds, from Visits to Match; unlike most of its neighbours, it has no
 * fromInt decoder.
 */
package com.example.myapp.DataServices.DataModel.NumericIdentifier;

public enum StreamIdentifier {

    Visits,
    Bookmarks_FOLLOWERS,
    Votes_MY_FOLLOWERS,
    CreditBuy,
    CreditDailyLogin,
    Message,
    Reported,
    Blocked,
    GalleryRequest,
    GalleryAnswer,
    Match

}

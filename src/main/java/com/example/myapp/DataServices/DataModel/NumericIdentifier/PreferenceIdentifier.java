package com.example.myapp.DataServices.DataModel.NumericIdentifier;

/**
 * How the user rated a preference. The wire names are the String constants of
 * UserProfilePreferences ("like", "dislike", "maybe", "unassigned").
 */
public enum PreferenceIdentifier {
    LIKE,
    DISLIKE,
    MAYBE,
    UNASSIGNED
}

package com.example.myapp;

/**
 * Plural resources read by name.
 */
public abstract class PluralResources {
    public static int countdownActionTitle = R.plurals.countdown_action_title;
}

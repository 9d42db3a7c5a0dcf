package com.example.myapp;

/**
 * Layout resources read by name.
 */
public abstract class LayoutResources {
    public static int creditsDetailedHistory = R.layout.credits_detailed_history;
}

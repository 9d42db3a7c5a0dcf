package com.example.myapp;

/**
 * Dimension resource ID that must match the app's generated value.
 */
public abstract class DimenIds {

    public static int dimenA = 2131034120;

}

package com.example.myapp;

public abstract class BooleanIds {
    /**
     * Single mutable entry, not final like the rest.
     */
    public static int booleanLowerA = 2131492889;
}

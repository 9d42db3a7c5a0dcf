package com.example.myapp;

/**
 * String resources read by name.
 */
public abstract class StringResourceIds {
    public static int discountDescription = R.string.discount_description;
    public static int freePrice = R.string.free_price;
}

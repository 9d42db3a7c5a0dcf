package com.example.myapp;

/**
 * Array resource IDs that must match the app's generated values.
 */
public abstract class ArrayIds {

    public static int arrayA = 2130903052;
    public static int arrayB = 2130903053;

    /**
     * Fields the code reads by name, each set from the generated R: the resource
     * name is the field name in snake_case, of the type the code uses it as.
     */
    public static int paymentSuccessMarkers = R.array.payment_success_markers;
    public static int slogans = R.array.slogans;
}

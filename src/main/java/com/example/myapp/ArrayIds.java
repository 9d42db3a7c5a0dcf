package com.example.myapp;

/**
 * Array resource IDs that must match the app's generated values.
 */
public abstract class ArrayIds {

    public static int arrayA = 2130903052;
    public static int arrayB = 2130903053;

}

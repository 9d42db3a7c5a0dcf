/*
 * Declares an abstract class whose one static method, initialize, has an empty body.
 */
package com.example.myapp.DataServices.DataModel;

public abstract class DataModelUtils {
    public static void initialize() {}
}

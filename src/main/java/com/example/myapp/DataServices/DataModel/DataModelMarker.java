/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.example.myapp.DataServices.DataModel;

public abstract class DataModelMarker {

}

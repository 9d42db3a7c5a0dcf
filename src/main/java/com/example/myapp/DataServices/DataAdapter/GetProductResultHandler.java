/*
 * Adds nothing to RequestCallback; it only gives that callback this type name.
 */
package com.example.myapp.DataServices.DataAdapter;

import com.example.myapp.networking.RequestCallback;

public class GetProductResultHandler extends RequestCallback {
}

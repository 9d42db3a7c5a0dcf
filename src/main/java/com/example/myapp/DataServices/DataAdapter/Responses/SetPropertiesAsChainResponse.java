/*
 * Empty response type extending ResponseBase; its TAG constant gives the class name as a text
 * label.
 */
package com.example.myapp.DataServices.DataAdapter.Responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SetPropertiesAsChainResponse extends ResponseBase {
    public static final String TAG = "SetPropertiesAsChainResponse";
}

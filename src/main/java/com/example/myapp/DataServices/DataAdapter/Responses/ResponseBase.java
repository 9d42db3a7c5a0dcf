/*
 * Common base for the response types, making them Serializable and telling the JSON mapper to skip
 * unknown keys.
 */
package com.example.myapp.DataServices.DataAdapter.Responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseBase implements Serializable {
}

/*
 * Adds no fields to ResponseBase; it reads replies whose extra keys are all ignored.
 */
package com.example.myapp.DataServices.DataAdapter.Responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class EmptyResponse extends ResponseBase
{
}

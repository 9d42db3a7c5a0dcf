/*
 * Extending ArrayList with the concrete UserProfile element type lets a top-level JSON array be
 * read straight into a typed list of profiles.
 */
package com.example.myapp.DataServices.DataAdapter.Responses;

import com.example.myapp.DataServices.DataModel.UserProfile;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MatchGameProfileListResponse extends ArrayList<UserProfile> {
}

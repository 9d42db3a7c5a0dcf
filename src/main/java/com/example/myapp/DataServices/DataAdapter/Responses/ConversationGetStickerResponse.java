/*
 * Lets Jackson bind a top-level JSON array straight into a list of StickerGroupGetGsonResponse
 * elements.
 */
package com.example.myapp.DataServices.DataAdapter.Responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ConversationGetStickerResponse extends ArrayList<StickerGroupGetGsonResponse>
{

}

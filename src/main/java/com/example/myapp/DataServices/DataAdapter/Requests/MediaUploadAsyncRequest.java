/*
 * Posts a batch of media upload items as JSON to a caller-supplied URL with Spring's RestTemplate
 * and converts the server's envelope into one MediaUploadResponse per item. It builds the call
 * itself: the RestTemplate comes from SpringFactory, and the default headers come from
 * MyRestClient with the content type forced to JSON. The transport status must be 200. After that,
 * a status field inside the JSON body decides between parsing the data array and throwing. Every
 * exception is logged and rethrown.
 */
package com.example.myapp.DataServices.DataAdapter.Requests;

import app.util.Logger;

import com.example.myapp.DataServices.DataAdapter.MyRestClient;
import com.example.myapp.DataServices.DataAdapter.Responses.MediaUploadResponse;
import com.example.myapp.DataServices.DataAdapter.SpringFactory;
import com.example.myapp.DataServices.RequestDataContainer.MediaUploadItem;
import com.example.myapp.networking.AsyncRequest;
import com.example.myapp.networking.RequestCallback;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

public class MediaUploadAsyncRequest extends AsyncRequest
{
	private static final String TAG = "MediaUploadAsyncRequest";
	/**
	 * Serialized as the whole request body; the returned array follows the order of the server's
	 * data array, not this one.
	 */
	private final MediaUploadItem[] _mediaUploadItems;
	private final String _mediaUploadUrl;
	
	public MediaUploadAsyncRequest(MediaUploadItem[] mediaUploadItems, String mediaUploadUrl, RequestCallback callback)
	{
		super(callback);
		_mediaUploadItems = mediaUploadItems;
		_mediaUploadUrl = mediaUploadUrl;		
	}
	
	@Override
	protected MediaUploadResponse[] executeRequest() throws Exception
	{
		try
		{
            RestTemplate restTemplate = SpringFactory.getRestTemplate();
			HttpHeaders httpHeaders = MyRestClient.getDefaultHeader(null);
			// Replaces whatever content type the default headers carry so the item array is sent
			// as JSON.
			httpHeaders.setContentType(MediaType.APPLICATION_JSON);

			ResponseEntity<JsonNode> response = restTemplate.exchange(_mediaUploadUrl,
					HttpMethod.POST,
					new HttpEntity<>(_mediaUploadItems, httpHeaders),
                    JsonNode.class);

            JsonNode body = response.getBody();
            // A non-200 transport status or a null body skips all parsing and ends in the final
            // else branch.
            if (body != null && response.getStatusCode() == HttpStatus.OK)
            {
                    //check the response object see if there is an error
                    int httpStatus = body.findPath("status").asInt();

                    // findPath returns the first "status" found anywhere in the tree, and a
                    // missing field reads as 0. A 0 matches no branch and ends in the generic
                    // Exception, so the body's status, not the transport one, picks the outcome.
                    if (httpStatus == 200)
                    {
                        ObjectMapper objectMapper = new ObjectMapper();
                        // Turning off FAIL_ON_UNKNOWN_PROPERTIES lets each item's data carry
                        // fields MediaUploadResponse does not declare without failing the whole
                        // batch.
                        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        JsonNode dataNodeArray = body.findPath("data");

                        // If "data" is missing or not an array, the method returns null instead of
                        // throwing, so callers can get a null result on a 200.
                        if (dataNodeArray.isArray())
                        {
                            int itemCount = dataNodeArray.size();
                            MediaUploadResponse[] mediaUploadResponses = new MediaUploadResponse[itemCount];

                            for (int j = 0; j < itemCount; j++)
                            {
                                JsonNode item = dataNodeArray.get(j);
                                // Each element is its own envelope: its nested "data" is mapped to
                                // the response object and its own "status" is copied onto it. For
                                // example, an element with status 403 inside a batch with status
                                // 200 yields a response whose status is 403.
                                JsonNode nodeDetail = item.findPath("data");
                                mediaUploadResponses[j] = objectMapper.treeToValue(nodeDetail, MediaUploadResponse.class);
                                mediaUploadResponses[j].setStatus(item.findPath("status").asInt());
                            }

                            return mediaUploadResponses;
                        }

                        return null;
                    }
                    else
                        if (httpStatus == 402)
                        {
                            throw new HttpClientErrorException(HttpStatus.PAYMENT_REQUIRED, "not enough credits to buy sticker group");
                        }
                        else
                            if (httpStatus == 409)
                            {
                                throw new HttpClientErrorException(HttpStatus.CONFLICT, "sticker group already bought");
                            }
                            else
                                if (httpStatus == 404)
                                {
                                    throw new HttpClientErrorException(HttpStatus.NOT_FOUND, "sticker group does not exist");
                                }
                                else
                                    if (httpStatus == 403)
                                    {
                                        throw new HttpClientErrorException(HttpStatus.FORBIDDEN, "max image count reached or image file not valid");
                                    }
                                    else
                                        if (httpStatus == 500)
                                        {
                                            throw new HttpClientErrorException(HttpStatus.INTERNAL_SERVER_ERROR, "");
                                        }
                                        else
                                            if (httpStatus == 400)
                                            {
                                                throw new HttpClientErrorException(HttpStatus.BAD_REQUEST, body.toString());
                                            }
                                            else
                                                if (httpStatus == 401)
                                                {
                                                    throw new HttpClientErrorException(HttpStatus.UNAUTHORIZED, "profile (api-key) does not exist or is deactivated");
                                                }
                                                else
                                                {
                                                    throw new Exception("MediaUploadAsyncRequest response is " + httpStatus);
                                                }
            }
            else
            {
                // The transport status is used here, so a 200 with a null body raises an exception
                // carrying OK.
                throw new HttpClientErrorException(response.getStatusCode(), "network http-exception");
            }
            

		}
		catch (Exception ex)
		{
			Logger.error(TAG, ex.getMessage(), ex);
			throw ex;
		}
	}

}

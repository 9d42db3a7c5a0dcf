package com.example.myapp.DataServices.DataAdapter.Responses;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;

public class GenericResponse extends GenericResponseBase
{
    // we define the payload as a HashMap of HashMaps
    private HashMap<String,HashMap<String, String>> thePayLoad;

    public HashMap<String,HashMap<String,String>> getPayLoad()
    {
        return thePayLoad;
    }

    // only a HashMap payload is taken over, anything else is ignored
    @JsonProperty("payload")
    public void setPayLoad(Object payloadEntry)
    {
        // Jackson turns a JSON object into a LinkedHashMap, a HashMap subclass, so objects pass.
        // Arrays, strings and numbers are dropped, and any earlier payload stays.
        if ((payloadEntry != null) && (payloadEntry instanceof HashMap))
        {
            thePayLoad = (HashMap<String, HashMap<String, String>>) payloadEntry;
        }
    }

    // (safely) returns the payload entry for the given property name, or null
    public HashMap<String,String> getPayloadForPropertyName(String keyString)
    {
        // check for existence of payload and property name key
        if ((thePayLoad != null) && (thePayLoad.containsKey(keyString)))
        {
            return thePayLoad.get(keyString);
        }

        return null;
    }

}

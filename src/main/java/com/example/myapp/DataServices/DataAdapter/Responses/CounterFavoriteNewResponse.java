/*
 * Binds counts of new incoming relations, messages and visitors from the server's "new_" keys; a
 * missing key leaves its counter at zero.
 */
package com.example.myapp.DataServices.DataAdapter.Responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CounterFavoriteNewResponse implements Serializable
{
    /**
     * Filled from "new_relations_in", so the Java name differs from the JSON name; the getter and
     * the setter both carry that key.
     */
    private int newFavorites;
    private int newMessages;
    private int newVisitors;

    @JsonProperty("new_relations_in")
    public int getNewFavorites()
    {
        return newFavorites;
    }

    @JsonProperty("new_messages")
    public int getNewMessages()
    {
        return newMessages;
    }

    @JsonProperty("new_visitors")
    public int getNewVisitors()
    {
        return newVisitors;
    }

    @JsonProperty("new_relations_in")
    public void setNewFavorites(int newFavorites)
    {
        this.newFavorites = newFavorites;
    }

    @JsonProperty("new_messages")
    public void setNewMessages(int newMessages)
    {
        this.newMessages = newMessages;
    }

    @JsonProperty("new_visitors")
    public void setNewVisitors(int newVisitors)
    {
        this.newVisitors = newVisitors;
    }
}

/*
 * Binds counts of new likes, matches, messages and visitors from the server's "new_" keys; a key
 * that is absent leaves its counter at zero.
 */
package com.example.myapp.DataServices.DataAdapter.Responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CounterLikeNewResponse implements Serializable
{
    /**
     * newLikes reads "new_relations_in" and newMatches reads "new_relations_both", so the relation
     * direction in the key decides which counter is filled.
     */
    private int newLikes;
    private int newMatches;
    private int newMessages;
    private int newVisitors;

    @JsonProperty("new_relations_in")
    public int getNewLikes()
    {
        return newLikes;
    }

    @JsonProperty("new_relations_both")
    public int getNewMatches()
    {
        return newMatches;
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
    public void setNewLikes(int newLikes)
    {
        this.newLikes = newLikes;
    }

    @JsonProperty("new_relations_both")
    public void setNewMatches(int newMatches)
    {
        this.newMatches = newMatches;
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

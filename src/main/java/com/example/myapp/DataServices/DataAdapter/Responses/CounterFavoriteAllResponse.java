/*
 * Binds overall activity totals from JSON into five counters, mapping the server's "all_" keys
 * onto the app's own names. Each getter shares its key with its setter, and any counter whose key
 * is missing stays zero.
 */
package com.example.myapp.DataServices.DataAdapter.Responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CounterFavoriteAllResponse implements Serializable
{
    /**
     * Filled from "all_relations_in", the incoming relations count, while myFavorites takes
     * "all_relations_out".
     */
    private int fans;
    private int messages;
    private int myFavorites;
    /**
     * visitors reads "all_visitors" and visits reads "all_visits". These are separate keys, and
     * swapping them would swap the two totals.
     */
    private int visitors;
    private int visits;

    @JsonProperty("all_relations_in")
    public int getFans()
    {
        return fans;
    }

    @JsonProperty("all_messages")
    public int getMessages()
    {
        return messages;
    }

    @JsonProperty("all_relations_out")
    public int getMyFavorites()
    {
        return myFavorites;
    }

    @JsonProperty("all_visitors")
    public int getVisitors()
    {
        return visitors;
    }

    @JsonProperty("all_visits")
    public int getVisits()
    {
        return visits;
    }

    @JsonProperty("all_relations_in")
    public void setFans(int fans)
    {
        this.fans = fans;
    }

    @JsonProperty("all_messages")
    public void setMessages(int messages)
    {
        this.messages = messages;
    }

    @JsonProperty("all_relations_out")
    public void setMyFavorites(int myFavorites)
    {
        this.myFavorites = myFavorites;
    }

    @JsonProperty("all_visitors")
    public void setVisitors(int visitors)
    {
        this.visitors = visitors;
    }

    @JsonProperty("all_visits")
    public void setVisits(int visits)
    {
        this.visits = visits;
    }
}

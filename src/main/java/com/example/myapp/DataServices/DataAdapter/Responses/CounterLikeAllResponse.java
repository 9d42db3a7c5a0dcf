/*
 * Binds overall like, match, message and visit totals from JSON. The keys "all_relations_out",
 * "all_relations_in" and "all_relations_both" map onto the like, liked-me and match counters. Each
 * getter shares its key with its setter, and a counter whose key is absent stays zero.
 */
package com.example.myapp.DataServices.DataAdapter.Responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CounterLikeAllResponse implements Serializable
{
    /**
     * counterAllLike comes from "all_relations_out" and counterAllLikeMe from "all_relations_in";
     * only the direction in the key separates the two.
     */
    private int counterAllLike;
    private int counterAllLikeMe;
    /**
     * Filled from "all_relations_both".
     */
    private int counterAllMatches;
    private int counterAllMessages;
    /**
     * counterAllVisit reads "all_visits" while counterAllVisitMe reads "all_visitors"; swapping
     * the keys would swap the two totals.
     */
    private int counterAllVisit;
    private int counterAllVisitMe;

    @JsonProperty("all_relations_out")
    public int getCounterAllLike()
    {
        return counterAllLike;
    }

    @JsonProperty("all_relations_in")
    public int getCounterAllLikeMe()
    {
        return counterAllLikeMe;
    }

    @JsonProperty("all_relations_both")
    public int getCounterAllMatches()
    {
        return counterAllMatches;
    }

    @JsonProperty("all_messages")
    public int getCounterAllMessages()
    {
        return counterAllMessages;
    }

    @JsonProperty("all_visits")
    public int getCounterAllVisit()
    {
        return counterAllVisit;
    }

    @JsonProperty("all_visitors")
    public int getCounterAllVisitMe()
    {
        return counterAllVisitMe;
    }

    @JsonProperty("all_relations_out")
    public void setCounterAllLike(int counterAllLike)
    {
        this.counterAllLike = counterAllLike;
    }

    @JsonProperty("all_relations_in")
    public void setCounterAllLikeMe(int counterAllLikeMe)
    {
        this.counterAllLikeMe = counterAllLikeMe;
    }

    @JsonProperty("all_relations_both")
    public void setCounterAllMatches(int counterAllMatches)
    {
        this.counterAllMatches = counterAllMatches;
    }

    @JsonProperty("all_messages")
    public void setCounterAllMessages(int counterAllMessages)
    {
        this.counterAllMessages = counterAllMessages;
    }

    @JsonProperty("all_visits")
    public void setCounterAllVisit(int counterAllVisit)
    {
        this.counterAllVisit = counterAllVisit;
    }

    @JsonProperty("all_visitors")
    public void setCounterAllVisitMe(int counterAllVisitMe)
    {
        this.counterAllVisitMe = counterAllVisitMe;
    }
}

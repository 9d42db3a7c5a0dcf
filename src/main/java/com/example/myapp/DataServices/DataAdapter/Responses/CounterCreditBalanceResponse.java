/*
 * Binds a credit balance and a sales count from JSON; the JSON key "balance" appears in Java as
 * credits.
 */
package com.example.myapp.DataServices.DataAdapter.Responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CounterCreditBalanceResponse implements Serializable
{
    /**
     * Both fields default to zero when the matching key is missing from the JSON.
     */
    int credits;
    int sales;

    @JsonProperty("balance")
    public int getCredits()
    {
        return credits;
    }

    @JsonProperty("sales")
    public int getSales()
    {
        return sales;
    }

    @JsonProperty("balance")
    public void setCredits(int credits)
    {
        this.credits = credits;
    }

    @JsonProperty("sales")
    public void setSales(int sales)
    {
        this.sales = sales;
    }
}

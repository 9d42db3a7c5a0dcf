package com.example.myapp.DataServices.DataAdapter.Responses;

import com.example.myapp.DataServices.DataModel.BalanceReportCreditEntry;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Arrays;

/**
 * One page of the own credit history (dating_proxy_get_credit): the bookings of the page in the
 * server's "list". It travels as a Serializable broadcast extra to the history page.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BalanceReportResponse implements Serializable
{
    private BalanceReportCreditEntry[] credits;

    @JsonProperty("list")
    public BalanceReportCreditEntry[] getCredits()
    {
        return credits;
    }

    @JsonProperty("list")
    public void setCredits(BalanceReportCreditEntry[] credits)
    {
        this.credits = credits;
    }

    @Override
    public String toString()
    {
        return "BalanceReportResponse{credits=" + Arrays.toString(credits) + "}";
    }
}

/*
 * Maps a JSON exchange-rate reply onto a rate and its source and target currency strings, skipping
 * unknown keys.
 */
package com.example.myapp.DataServices.DataAdapter.Responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown=true)
public class CurrencyExchangeRateResponse implements Serializable
{
    /**
     * A primitive double: a reply without "rate" leaves 0.0 here, which cannot be told apart from
     * a real zero rate.
     */
    private double rate;
    private String sourceCurrency;
    private String targetCurrency;

    @JsonProperty("rate")
    public double getRate() { return rate; }

    @JsonProperty("source_currency")
    public String getSourceCurrency() { return sourceCurrency; }

    @JsonProperty("target_currency")
    public String getTargetCurrency() { return targetCurrency; }

    @JsonProperty("rate")
    public void setRate(double rate) { this.rate = rate; }

    @JsonProperty("source_currency")
    public void setSourceCurrency(String sourceCurrency) { this.sourceCurrency = sourceCurrency; }

    @JsonProperty("target_currency")
    public void setTargetCurrency(String targetCurrency) { this.targetCurrency = targetCurrency; }
}

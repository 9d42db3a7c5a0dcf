/*
 * Holds a sale summary: an amount as text, a sale count and a source, mapped to the "amount",
 * "sale" and "source" keys.
 */
package com.example.myapp.DataServices.DataAdapter.Responses;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Carries no ignore-unknown annotation, so whether extra JSON keys are tolerated depends on the
 * mapper's settings.
 */
public class SaleResponse implements Serializable {
    private String amount;
    /**
     * A long, so counts beyond the int range still fit.
     */
    private long saleCount;
    private String source;

    public SaleResponse() {
    }

    @JsonProperty("amount")
    public String getAmount() {
        return this.amount;
    }

    @JsonProperty("sale")
    public long getSaleCount() {
        return this.saleCount;
    }

    @JsonProperty("source")
    public String getSource() {
        return this.source;
    }

    @JsonProperty("amount")
    public void setAmount(String amount) {
        this.amount = amount;
    }

    @JsonProperty("sale")
    public void setSaleCount(long saleCount) {
        this.saleCount = saleCount;
    }

    @JsonProperty("source")
    public void setSource(String source) {
        this.source = source;
    }
}

/*
 * Holds the details of a purchase: amount and currency as text, credits granted, product, purchase
 * id, client, source and a sale count. Each value is paired with its JSON key through matching
 * annotated getters and setters, so the same keys are used both when reading and when writing, and
 * unknown keys are ignored.
 */
package com.example.myapp.DataServices.DataAdapter.Responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PurchaseResponse implements Serializable {
    /**
     * Kept as text, so any decimal separator or formatting sent by the server is preserved
     * unchanged.
     */
    private String amount;
    private String client;
    /**
     * Number of credits the purchase adds, read from the "credits_amount" key.
     */
    private int creditsAmount;
    private String currency;
    private String product;
    /**
     * Server id of the purchase, stored under "purchase_id" in JSON.
     */
    private String purchaseId;
    /**
     * Read from the "sale" key as an int, while SaleResponse reads the same key into a long.
     */
    private int saleCount;
    private String source;

    public PurchaseResponse() {
    }

    @JsonProperty("amount")
    public String getAmount() {
        return this.amount;
    }

    @JsonProperty("client")
    public String getClient() {
        return this.client;
    }

    @JsonProperty("credits_amount")
    public int getCreditsAmount() {
        return this.creditsAmount;
    }

    @JsonProperty("currency")
    public String getCurrency() {
        return this.currency;
    }

    @JsonProperty("product")
    public String getProduct() {
        return this.product;
    }

    @JsonProperty("purchase_id")
    public String getPurchaseId() {
        return this.purchaseId;
    }

    @JsonProperty("sale")
    public int getSaleCount() {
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

    @JsonProperty("client")
    public void setClient(String client) {
        this.client = client;
    }

    @JsonProperty("credits_amount")
    public void setCreditsAmount(int credits_amount) {
        this.creditsAmount = credits_amount;
    }

    @JsonProperty("currency")
    public void setCurrency(String currency) {
        this.currency = currency;
    }

    @JsonProperty("product")
    public void setProduct(String product) {
        this.product = product;
    }

    @JsonProperty("purchase_id")
    public void setPurchaseId(String purchaseId) {
        this.purchaseId = purchaseId;
    }

    @JsonProperty("sale")
    public void setSaleCount(int saleCount) {
        this.saleCount = saleCount;
    }

    @JsonProperty("source")
    public void setSource(String source) {
        this.source = source;
    }
}

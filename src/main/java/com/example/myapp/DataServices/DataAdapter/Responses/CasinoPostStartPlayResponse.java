/*
 * Holds a casino start-play reply mapped by Jackson: id, cost, profit, status and a nested result
 * container, with unknown keys ignored. CasinoPostConfirmPlayResponse extends this class
 * unchanged, so any field added here also appears in the confirm reply.
 */
package com.example.myapp.DataServices.DataAdapter.Responses;

import com.example.myapp.DataServices.DataTransferObjects.CasinoPostConfirmPlayResultContainer;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CasinoPostStartPlayResponse extends ResponseBase implements Serializable {
    int id;
    int cost;
    int profit;
    int status;
    /**
     * Mapped as a nested object; it stays null when the reply has no result key.
     */
    CasinoPostConfirmPlayResultContainer result;

    @JsonProperty("cost")
    public int getCost() {
        return cost;
    }
    @JsonProperty("id")
    public int getId() {
        return id;
    }
    @JsonProperty("profit")
    public int getProfit() {
        return profit;
    }
    @JsonProperty("result")
    public CasinoPostConfirmPlayResultContainer getResult() {
        return result;
    }

    public int getStatus() {
        return status;
    }
    @JsonProperty("cost")
    public void setCost(int cost) {
        this.cost = cost;
    }
    @JsonProperty("id")
    public void setId(int id) {
        this.id = id;
    }
    @JsonProperty("profit")
    public void setProfit(int profit) {
        this.profit = profit;
    }
    @JsonProperty("result")
    public void setResult(CasinoPostConfirmPlayResultContainer result) {
        this.result = result;
    }
    public void setStatus(int status) {
        this.status = status;
    }
}

/*
 * Holds a casino status reply mapped by Jackson from the keys max_win, price, free_game and
 * labels, with unknown keys ignored. The field and accessor names keep the JSON underscores.
 */
package com.example.myapp.DataServices.DataAdapter.Responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CasinoGetStatusResponse extends ResponseBase implements Serializable {
    /**
     * Fields are package-private, so classes in this package can read them directly as well as
     * through the getters.
     */
    int max_win;
    int price;
    boolean free_game;
    /**
     * Null when the reply has no labels key, so callers need a null check before reading its
     * length.
     */
    int[] labels;

    @JsonProperty("labels")
    public int[] getLabels() {
        return labels;
    }
    @JsonProperty("max_win")
    public int getMax_win() {
        return max_win;
    }
    @JsonProperty("price")
    public int getPrice() {
        return price;
    }
    @JsonProperty("free_game")
    public boolean isFree_game() {
        return free_game;
    }

    @JsonProperty("free_game")
    public void setFree_game(boolean free_game) {
        this.free_game = free_game;
    }
    @JsonProperty("labels")
    public void setLabels(int[] labels) {
        this.labels = labels;
    }
    @JsonProperty("max_win")
    public void setMax_win(int max_win) {
        this.max_win = max_win;
    }
    @JsonProperty("price")
    public void setPrice(int price) {
        this.price = price;
    }
}

/*
 * Holds three integer coil results read from a play-confirmation JSON response under "coil_one",
 * "coil_two" and "coil_three".
 */
package com.example.myapp.DataServices.DataTransferObjects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Extra properties in the response are ignored, so the server can add fields without breaking
 * parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CasinoPostConfirmPlayResultContainer implements Serializable {
    /**
     * The fields are package-private and hold whatever integers the JSON supplies, with no range
     * check.
     */
    int coil_one;
    int coil_two;
    int coil_three;

    @JsonProperty("coil_one")
    public int getCoil_one() {
        return coil_one;
    }

    @JsonProperty("coil_three")
    public int getCoil_three() {
        return coil_three;
    }

    @JsonProperty("coil_two")
    public int getCoil_two() {
        return coil_two;
    }

    @JsonProperty("coil_one")
    public void setCoil_one(int coil_one) {
        this.coil_one = coil_one;
    }

    @JsonProperty("coil_three")
    public void setCoil_three(int coil_three) {
        this.coil_three = coil_three;
    }

    @JsonProperty("coil_two")
    public void setCoil_two(int coil_two) {
        this.coil_two = coil_two;
    }
}

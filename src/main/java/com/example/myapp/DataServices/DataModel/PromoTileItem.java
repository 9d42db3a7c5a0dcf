/*
 * Describes one entry of a promo event's item array as parsed by Jackson: a name, start and end
 * day strings, three image strings, a voucher code and amount, and a redeemed flag. Each annotated
 * getter and setter pair binds one JSON key, unknown keys are skipped and the object is
 * Serializable. Equality and hashing rely only on the item name.
 */
package com.example.myapp.DataServices.DataModel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Objects;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PromoTileItem implements Serializable {

    /**
     * Day strings are stored as received with no parsing or validation here.
     */
    private String endDateString;
    private String imageString;
    /**
     * Stored beside imageString; this class does not pick between the two based on the redeemed
     * flag.
     */
    private String imageRedeemedString;
    private String imageExtensionString;
    private String itemName;

    private String startDateString;
    private String voucherCode;

    /**
     * Defaults to 0 when "amount" is absent from the JSON, and the class puts no range on it.
     */
    private int voucherAmount;

    /**
     * False until the JSON sets "redeemed". The getter uses the is prefix, and the annotations
     * keep the JSON key as "redeemed" for both directions.
     */
    private boolean redeemed;

    @JsonProperty("end_day")
    public String getEndDateString() {
        return endDateString;
    }

    @JsonProperty("image_extension")
    public String getImageExtensionString() {
        return imageExtensionString;
    }

    @JsonProperty("image_redeemed")
    public String getImageRedeemedString() {
        return imageRedeemedString;
    }

    @JsonProperty("image")
    public String getImageString() {
        return imageString;
    }

    @JsonProperty("name")
    public String getItemName() {
        return itemName;
    }

    @JsonProperty("start_day")
    public String getStartDateString() {
        return startDateString;
    }

    @JsonProperty("amount")
    public int getVoucherAmount() {
        return voucherAmount;
    }

    @JsonProperty("code")
    public String getVoucherCode() {
        return voucherCode;
    }

    @JsonProperty("redeemed")
    public boolean isRedeemed() {
        return redeemed;
    }

    @JsonProperty("end_day")
    public void setEndDateString(String endDateString) {
        this.endDateString = endDateString;
    }

    @JsonProperty("image_extension")
    public void setImageExtensionString(String imageExtensionString) {
        this.imageExtensionString = imageExtensionString;
    }

    @JsonProperty("image_redeemed")
    public void setImageRedeemedString(String imageRedeemedString) {
        this.imageRedeemedString = imageRedeemedString;
    }

    @JsonProperty("image")
    public void setImageString(String imageString) {
        this.imageString = imageString;
    }

    @JsonProperty("name")
    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    @JsonProperty("redeemed")
    public void setRedeemed(boolean redeemed) {
        this.redeemed = redeemed;
    }

    @JsonProperty("start_day")
    public void setStartDateString(String startDateString) {
        this.startDateString = startDateString;
    }

    @JsonProperty("amount")
    public void setVoucherAmount(int voucherAmount) {
        this.voucherAmount = voucherAmount;
    }

    @JsonProperty("code")
    public void setVoucherCode(String voucherCode) {
        this.voucherCode = voucherCode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PromoTileItem that = (PromoTileItem) o;
        return Objects.equals(itemName, that.itemName);
    }

    @Override
    public int hashCode() {
        // Uses itemName alone to stay consistent with equals.
        return Objects.hash(itemName);
    }
}

/*
 * Maps a JSON object of payment options to boolean flags plus two store package ids, ignoring
 * unknown keys. The keys mostly match the property names, except that "instant" fills sofort,
 * "google" fills packageId and "apple" fills applePackageId. huawei, samsung and welcomeVoucher
 * carry no annotation, so Jackson binds them by their bean names. Equality and hash cover the
 * eight payment flags and both ids but leave out huawei and samsung, so two objects that differ
 * only there count as equal.
 */
package com.example.myapp.DataServices.DataModel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Objects;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PaymentMethod implements Serializable {

    /**
     * All flags default to false, so a missing JSON key means the option is off.
     */
    private boolean creditcard, paypal, sofort, paysafecard, call2pay, handypay, prepay, welcomeVoucher;
    /**
     * Each id is null until its key appears in the JSON.
     */
    private String applePackageId, packageId;

    /**
     * These are not part of equals or hashCode; they are set by callers or through the JSON keys
     * huawei and samsung.
     */
    private boolean huawei, samsung;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PaymentMethod that = (PaymentMethod) o;
        return  paysafecard == that.paysafecard && sofort == that.sofort && call2pay == that.call2pay && handypay == that.handypay && paypal == that.paypal && welcomeVoucher == that.welcomeVoucher && creditcard == that.creditcard && prepay == that.prepay && Objects.equals(applePackageId, that.applePackageId) && Objects.equals(packageId, that.packageId);
    }

    /**
     * The same key is annotated on both the getter and the setter, so reading and writing JSON use
     * "apple" both ways.
     */
    @JsonProperty("apple")
    public String getApplePackageId() {
        return applePackageId;
    }

    @JsonProperty("google")
    public String getPackageId() {
        return packageId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(paysafecard, sofort, call2pay, handypay, paypal, welcomeVoucher, creditcard, prepay, applePackageId, packageId);
    }

    @JsonProperty("call2pay")
    public boolean isCall2Pay() {
        return call2pay;
    }

    @JsonProperty("creditcard")
    public boolean isCreditCard() {
        return creditcard;
    }

    @JsonProperty("handypay")
    public boolean isHandyPay() {
        return handypay;
    }

    public boolean isHuawei() {
        return huawei;
    }

    @JsonProperty("paypal")
    public boolean isPayPal() {
        return paypal;
    }

    @JsonProperty("paysafecard")
    public boolean isPaysafecard() {
        return paysafecard;
    }

    @JsonProperty("prepay")
    public boolean isPrepay() {
        return prepay;
    }

    public boolean isSamsung() {
        return samsung;
    }

    @JsonProperty("instant")
    public boolean isSofort() {
        return sofort;
    }

    public boolean isWelcomeVoucher() {
        return welcomeVoucher;
    }

    @JsonProperty("apple")
    public void setApplePackageId(String applePackageId) {
        this.applePackageId = applePackageId;
    }

    @JsonProperty("call2pay")
    public void setCall2Pay(boolean call2pay) {
        this.call2pay = call2pay;
    }

    @JsonProperty("creditcard")
    public void setCreditCard(boolean creditcard) {
        this.creditcard = creditcard;
    }

    @JsonProperty("handypay")
    public void setHandyPay(boolean handypay) {
        this.handypay = handypay;
    }

    public void setHuawei(boolean huawei) {
        this.huawei = huawei;
    }

    @JsonProperty("google")
    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    @JsonProperty("paypal")
    public void setPayPal(boolean paypal) {
        this.paypal = paypal;
    }

    @JsonProperty("paysafecard")
    public void setPaysafecard(boolean paysafecard) {
        this.paysafecard = paysafecard;
    }

    @JsonProperty("prepay")
    public void setPrepay(boolean prepay) {
        this.prepay = prepay;
    }

    public void setSamsung(boolean samsung) {
        this.samsung = samsung;
    }

    @JsonProperty("instant")
    public void setSofort(boolean sofort) {
        this.sofort = sofort;
    }

    public void setWelcomeVoucher(boolean welcomeVoucher) {
        this.welcomeVoucher = welcomeVoucher;
    }
}

/*
 * Carries the body of a request for other payment methods: a product number, a type string and a
 * client tag. Jackson writes them under the names product, type and client through the annotated
 * getters. The constructor fixes the client tag to "android", and equality and hashing cover all
 * three fields, so two requests match only when every field matches.
 */
package com.example.myapp.DataServices.DataTransferObjects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OtherPaymentMethodsRequestDto {

    // region Members
    private int _product;
    private String _type;
    private String _client;
    // endregion

    // region Constructors
    public OtherPaymentMethodsRequestDto(String type, int product) {
        // There is no no-argument constructor, so callers always supply type and product; client
        // can only change afterwards through setClient.
        _product = product;
        _type = type;
        _client = "android";
    }
    // endregion

    // region Overrides

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        OtherPaymentMethodsRequestDto that = (OtherPaymentMethodsRequestDto) o;
        return _product == that._product &&
                Objects.equals(_client, that._client) &&
                Objects.equals(_type, that._type);
    }

    @Override
    public int hashCode() {
        return Objects.hash(_client, _type, _product);
    }

    // endregion

    // region Getters
    @JsonProperty("client")
    public String getClient() {
        return _client;
    }
    @JsonProperty("product")
    public int getProduct() {
        return _product;
    }
    @JsonProperty("type")
    public String getType() {
        return _type;
    }

    // endregion

    // region Setters
    @JsonProperty("client")
    public void setClient(String client) {
        _client = client;
    }
    @JsonProperty("product")
    public void setProduct(int product) {
        _product = product;
    }
    @JsonProperty("type")
    public void setType(String type) {
        _type = type;
    }
    // endregion
}

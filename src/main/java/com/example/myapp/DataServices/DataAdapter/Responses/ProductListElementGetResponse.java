/*
 * Describes one entry of a product list: server id, name, caption, description, featured flag,
 * price text, credit amount and payment methods, each filled from its JSON key through an
 * annotated setter. A decoration file name and a decoration time code carry no key annotation and
 * start as null and DEFAULT. equals and hashCode both cover every one of these fields, so two
 * entries count as equal only when all of them, decoration values included, match.
 */
package com.example.myapp.DataServices.DataAdapter.Responses;

import com.example.myapp.DataServices.DataModel.PaymentMethod;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Objects;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProductListElementGetResponse implements Serializable {

    /**
     * The values decoTime takes; DEFAULT, which is 0, is its initial value.
     */
    public static final int DEFAULT = 0;
    public static final int XMAS = 1;
    public static final int NEW_YEARS_EVE = 2;

    private int id;
    private String name;
    private String caption;
    private String description;
    private boolean featured;
    /**
     * Kept as the server's text rather than a number, so its formatting stays as received.
     */
    private String price;
    private int credits;
    private PaymentMethod payments;
    private String decoFileName;
    /**
     * Public and initialised to DEFAULT, so an entry keeps the default decoration until code
     * assigns XMAS or NEW_YEARS_EVE.
     */
    public int decoTime = DEFAULT;

    public ProductListElementGetResponse() {
    }

    @JsonProperty("name")
    public void setName(String name) {
        this.name = name;
    }
    public String getName() {
        return name;
    }

    @JsonProperty("caption")
    public void setCaption(String caption) {
        this.caption = caption;
    }
    public String getCaption() {
        return caption;
    }

    @JsonProperty("description")
    public void setDescription(String description) {
        this.description = description;
    }
    public String getDescription() {
        return description;
    }

    @JsonProperty("featured")
    public void setFeatured(boolean featured) {
        this.featured = featured;
    }
    public boolean isFeatured() {
        return featured;
    }

    @JsonProperty("price")
    public void setPrice(String price) {
        this.price = price;
    }
    public String getPrice() {
        return price;
    }

    @JsonProperty("credits")
    public void setCredits(int credits) {
        this.credits = credits;
    }
    public int getCredits() {
        return credits;
    }

    @JsonProperty("payments")
    public void setPayments(PaymentMethod paymentMethods) {
        this.payments = paymentMethods;
    }
    /**
     * Named differently from the setter but returns the same PaymentMethod object that the
     * "payments" key filled.
     */
    public PaymentMethod getPaymentMethods() {
        return payments;
    }

    /**
     * The JSON "id" key fills the server-side product id that getServerProductId returns.
     */
    @JsonProperty("id")
    public void setServerProductId(int id) {
        this.id = id;
    }
    public int getServerProductId() {
        return id;
    }

    public void setDecoFileName(String decoFileName) {
        this.decoFileName = decoFileName;
    }
    public String getDecoFileName() {
        return decoFileName;
    }

    /**
     * Compares every field, with Objects.equals handling null strings and a null payments value,
     * so two entries built from separate fetches are equal when their content matches.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ProductListElementGetResponse that = (ProductListElementGetResponse) o;
        return id == that.id &&
                featured == that.featured &&
                credits == that.credits &&
                decoTime == that.decoTime &&
                Objects.equals(name, that.name) &&
                Objects.equals(caption, that.caption) &&
                Objects.equals(description, that.description) &&
                Objects.equals(price, that.price) &&
                Objects.equals(payments, that.payments) &&
                Objects.equals(decoFileName, that.decoFileName);
    }

    /**
     * Hashes exactly the fields that equals compares, so equal entries always produce the same
     * hash in sets and maps.
     */
    @Override
    public int hashCode() {
        return Objects.hash(id, name, caption, description, featured, price, credits,
                payments, decoTime, decoFileName);
    }
}

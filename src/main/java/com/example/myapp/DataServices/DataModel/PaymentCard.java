/*
 * Holds what a payment option row shows: a title, a description, an image resource or icon URL,
 * and the payment method key, plus enabled, chosen and sale flags. The two constructors differ
 * only in whether enabled is given, and the shorter one leaves it true. Only setHasSaleProduct
 * derives a value; everything else is stored as passed.
 */
package com.example.myapp.DataServices.DataModel;

import android.view.View;

import java.util.ArrayList;

public class PaymentCard {

    private String paymentMethod;
    private String title;
    private String description;
    private String iconUrl;
    private int image_resource;
    /**
     * Defaults to View.GONE, so the divider stays hidden until a caller sets another visibility.
     */
    private int specialOfferdividerVisibility=View.GONE;

    private boolean hasSaleProduct;
    private boolean enabled = true;
    private boolean chosen;

    public PaymentCard(String title, String description, int image_resource, String iconUrl, String paymentMethod) {
        this.paymentMethod = paymentMethod;
        this.title = title;
        this.description = description;
        this.image_resource = image_resource;
        this.iconUrl = iconUrl;
    }

    public PaymentCard(String title, String description, int image_resource, String iconUrl, String paymentMethod, boolean enabled) {
        this.paymentMethod = paymentMethod;
        this.title = title;
        this.description = description;
        this.image_resource = image_resource;
        this.enabled = enabled;
        this.iconUrl = iconUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getImage_resource() {
        return image_resource;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public int getSpecialOfferdividerVisibility() {
        return specialOfferdividerVisibility;
    }

    public String getTitle() {
        return title;
    }

    public boolean hasSaleProduct() {
        return hasSaleProduct;
    }

    public boolean isChosen() {
        return chosen;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setChosen(boolean chosen) {
        this.chosen = chosen;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Sets the flag when any product is a sale product and stops at the first one found. A null or
     * sale-free list leaves the flag unchanged, so once true it is never cleared.
     */
    public void setHasSaleProduct(ArrayList<CatlopProduct> catlopProducts) {
        if (catlopProducts != null)
            for (int i = 0; i < catlopProducts.size(); i++) {
                if (catlopProducts.get(i).isSaleProduct()) {
                    hasSaleProduct = true;
                    break;
                }
            }
    }

    public void setImage_resource(int image_resource) {
        this.image_resource = image_resource;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public void setSpecialOfferdividerVisibility(int specialOfferdividerVisibility) {
        this.specialOfferdividerVisibility = specialOfferdividerVisibility;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}

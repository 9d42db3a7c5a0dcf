/*
 * Response for an in-app purchase validation call that, besides what GenericResponse carries,
 * holds the Play Billing Purchase object the validation concerns.
 */
package com.example.myapp.DataServices.DataAdapter.Responses;

import com.android.billingclient.api.Purchase;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class InAppPurchaseValidationResponse extends GenericResponse {
    /**
     * Has no JSON key annotation and is filled only through the setter; it stays null until set.
     */
    Purchase originalPurchase;

    public InAppPurchaseValidationResponse() {
    }

    public Purchase getOriginalPurchase() {
        return originalPurchase;
    }

    public void setOriginalPurchase(Purchase originalPurchase) {
        this.originalPurchase = originalPurchase;
    }
}

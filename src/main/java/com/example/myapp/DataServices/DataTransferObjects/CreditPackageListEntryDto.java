/*
 * Pairs a drawable icon with the product data for one credit package in a list. Both are held in
 * public mutable fields with no JSON mapping.
 */
package com.example.myapp.DataServices.DataTransferObjects;

import android.graphics.drawable.Drawable;

import com.example.myapp.DataServices.DataAdapter.Responses.ProductListElementGetResponse;

public class CreditPackageListEntryDto {
    public Drawable Icon;
    public ProductListElementGetResponse PurchaseData;

    public CreditPackageListEntryDto() {
    }
}

/*
 * Lets Jackson read a top-level JSON array directly into a typed list of
 * ProductListElementGetResponse elements. Callers use it as an ordinary ArrayList.
 */
package com.example.myapp.DataServices.DataTransferObjects;

import com.example.myapp.DataServices.DataAdapter.Responses.ProductListElementGetResponse;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GetProductResponse extends ArrayList<ProductListElementGetResponse> implements Serializable {
}

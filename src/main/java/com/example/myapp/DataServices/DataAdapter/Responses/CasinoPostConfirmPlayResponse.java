/*
 * Confirm-play reply; it maps exactly the fields of the start-play reply it extends.
 */
package com.example.myapp.DataServices.DataAdapter.Responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CasinoPostConfirmPlayResponse extends CasinoPostStartPlayResponse {
}

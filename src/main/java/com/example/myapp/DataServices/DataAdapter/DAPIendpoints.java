/*
 * Holds one constant public endpoint URL for other code to reference.
 */
package com.example.myapp.DataServices.DataAdapter;

public class DAPIendpoints {
    public static final String GooglePingUrl = "https://clients3.google.com/generate_204";
}

/*
 * Jackson deserializer that reads a JSON token's text and turns it into a Date through
 * AppUtils.parseUtcDateTime, returning the epoch instead of null when parsing fails.
 */
package com.example.myapp.DataServices.DataAdapter.CustomJsonParser;

import app.util.AppUtils;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;
import java.util.Date;

public class CustomDateParser extends JsonDeserializer<Date> {
    @Override
    public Date deserialize(JsonParser p, DeserializationContext ctxt)
            throws IOException {
        // Delegates to the static parse, which can also be called directly with a string and no
        // parser.
        return parse(p.getText());
    }

    public static Date parse(String date) {
        Date parsedDate = AppUtils.parseUtcDateTime(date);
        if (parsedDate != null) {
            return parsedDate;
        }

        // unparsable dates fall back to the epoch
        return new Date(0);
    }
}

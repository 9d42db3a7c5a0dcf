package com.example.myapp.DataServices.DataAdapter.CustomJsonParser;

import app.util.AppUtils;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.util.Date;

/**
 * Jackson serializer for birthday Date fields: writes the day as a "yyyy-MM-dd" string in Berlin
 * time, the form the other registration requests send under "dob". The time of day is dropped.
 */
public class SettingsBirthdayDateSerializer extends JsonSerializer<Date> {
    @Override
    public void serialize(Date value, JsonGenerator gen, SerializerProvider serializers)
            throws IOException {
        gen.writeString(AppUtils.formatDateInBerlin(value, "yyyy-MM-dd"));
    }
}

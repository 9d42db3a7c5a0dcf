package com.example.myapp.DataServices.DataModel.NumericIdentifier;

public enum SearchGenderIdentifier {
    BOTH,
    FEMALE,
    MALE;

    /**
     * Codes follow declaration order; any other code yields BOTH.
     */
    public static SearchGenderIdentifier fromInt(int value) {
        SearchGenderIdentifier[] values = values();
        return value >= 0 && value < values.length ? values[value] : BOTH;
    }
}

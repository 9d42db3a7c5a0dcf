package com.example.myapp.DataServices.DataModel.NumericIdentifier;

public enum LeaIntentionIdentifier {
    NOT_STATED,
    SEX,
    FRIENDSHIP,
    RELATIONSHIP,
    ONE_NIGHT_STAND,
    AFFAIR;

    /**
     * Codes follow declaration order; any other code yields NOT_STATED.
     */
    public static LeaIntentionIdentifier fromInt(int value) {
        LeaIntentionIdentifier[] values = values();
        return value >= 0 && value < values.length ? values[value] : NOT_STATED;
    }
}

package com.example.myapp.DataServices.DataModel.NumericIdentifier;

public enum KidsIdentifier {
    NotStated,
    Later,
    No,
    Yes_MovedOut,
    Yes_SharedHome;

    /**
     * Codes follow declaration order; any other code yields NotStated.
     */
    public static KidsIdentifier fromInt(int value) {
        KidsIdentifier[] values = values();
        return value >= 0 && value < values.length ? values[value] : NotStated;
    }
}

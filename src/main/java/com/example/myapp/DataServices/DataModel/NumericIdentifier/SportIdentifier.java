package com.example.myapp.DataServices.DataModel.NumericIdentifier;

public enum SportIdentifier {
    NotStated,
    Heavy,
    No,
    Sometimes;

    /**
     * Codes follow declaration order; any other code yields NotStated.
     */
    public static SportIdentifier fromInt(int value) {
        SportIdentifier[] values = values();
        return value >= 0 && value < values.length ? values[value] : NotStated;
    }
}

package com.example.myapp.DataServices.DataModel.NumericIdentifier;

public enum RelationshipIdentifier {
    NotStated,
    Single,
    Coupled,
    Married,
    Divorced,
    Widowed;

    /**
     * Codes follow declaration order; any other code yields NotStated.
     */
    public static RelationshipIdentifier fromInt(int value) {
        RelationshipIdentifier[] values = values();
        return value >= 0 && value < values.length ? values[value] : NotStated;
    }
}

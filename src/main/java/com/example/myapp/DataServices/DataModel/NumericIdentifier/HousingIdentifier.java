package com.example.myapp.DataServices.DataModel.NumericIdentifier;

public enum HousingIdentifier {
    NotStated,
    OwnFlat,
    Parents,
    SharedFlat,
    WithPartner;

    /**
     * Codes follow declaration order; any other code yields NotStated.
     */
    public static HousingIdentifier fromInt(int value) {
        HousingIdentifier[] values = values();
        return value >= 0 && value < values.length ? values[value] : NotStated;
    }
}

/*
 * Decodes integer intention codes 0 to 6 into intention constants in declaration order.
 */
package com.example.myapp.DataServices.DataModel.NumericIdentifier;

public enum IntentionIdentifier {
    NotStated,

    Relationship,
    Travel,
    Party,
    Meet_People,
    Flirt,
    Browsing;

    public static IntentionIdentifier fromInt(int value){
        switch(value){
            case 0:
                return NotStated;
            case 1:
                return Relationship;
            case 2:
                return Travel;
            case 3:
                return Party;
            case 4:
                return Meet_People;
            case 5:
                return Flirt;
            case 6:
                return Browsing;
        }
        // Out-of-range codes, for example 7, return NotStated, the same as code 0, so this method
        // never returns null.
        return NotStated;
    }
}

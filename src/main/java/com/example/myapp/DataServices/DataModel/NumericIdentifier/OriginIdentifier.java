/*
 * Decodes integer origin codes 0 to 6 into origin constants in declaration order, so ordinal()
 * returns the code.
 */
package com.example.myapp.DataServices.DataModel.NumericIdentifier;

public enum OriginIdentifier {
    NotStated,

    European,
    Arabian,
    Asian,
    African,
    India,
    Other;

    public static OriginIdentifier fromInt(int value){
        switch(value){
            case 0:
                return NotStated;
            case 1:
                return European;
            case 2:
                return Arabian;
            case 3:
                return Asian;
            case 4:
                return African;
            case 5:
                return India;
            case 6:
                return Other;
        }
        // Unknown codes such as 7 fall back to NotStated, so this method never yields null.
        return NotStated;
    }
}

/*
 * Decodes integer hair colour codes 0 to 7 into colour constants in declaration order, so
 * ordinal() returns the code.
 */
package com.example.myapp.DataServices.DataModel.NumericIdentifier;

public enum HairColorIdentifier {
    NotStated,
    Black,
    Brown,
    Blond,
    Red,
    DarkBlond,
    DarkBrown,
    Colored;

    public static HairColorIdentifier fromInt(int value){
        switch(value){
            case 0:
                return NotStated;
            case 1:
                return Black;
            case 2:
                return Brown;
            case 3:
                return Blond;
            case 4:
                return Red;
            case 5:
                return DarkBlond;
            case 6:
                return DarkBrown;
            case 7:
                return Colored;
        }
        // Codes outside 0 to 7 fall back to NotStated, the same constant code 0 returns, so an
        // unknown code and an unanswered one look alike.
        return NotStated;
    }
}

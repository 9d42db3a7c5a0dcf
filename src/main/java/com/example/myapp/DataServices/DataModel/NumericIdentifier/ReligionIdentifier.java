/*
 * Decodes integer religion codes 0 to 6 into constants in declaration order, so ordinal() gives
 * the code back.
 */
package com.example.myapp.DataServices.DataModel.NumericIdentifier;

public enum ReligionIdentifier {
    NotStated,

    Catholic,
    Evangelic,
    Jewish,
    Islamic,
    Buddhistic,
    Creedless;

    public static ReligionIdentifier fromInt(int value){
        switch (value){
            case 0:
                return NotStated;
            case 1:
                return Catholic;
            case 2:
                return Evangelic;
            case 3:
                return Jewish;
            case 4:
                return Islamic;
            case 5:
                return Buddhistic;
            case 6:
                return Creedless;
        }
        // Codes outside 0 to 6, for example -1 or 7, return NotStated rather than null.
        return NotStated;
    }
}

/*
 * Decodes integer hair length codes 0 to 7, from Bald up to VeryLong, into constants whose
 * ordinals equal their codes.
 */
package com.example.myapp.DataServices.DataModel.NumericIdentifier;

public enum HairLengthIdentifier{
    NotStated,
    Bald,
    VeryShort,
    Short,
    Medium,
    Shoulders,
    Long,
    VeryLong;

    public static HairLengthIdentifier fromInt(int value){
        switch (value){
            case 0:
                return NotStated;
            case 1:
                return Bald;
            case 2:
                return VeryShort;
            case 3:
                return Short;
            case 4:
                return Medium;
            case 5:
                return Shoulders;
            case 6:
                return Long;
            case 7:
                return VeryLong;
        }
        // Any other code, for example 8, yields NotStated rather than null, so this method never
        // returns null.
        return NotStated;
    }
}

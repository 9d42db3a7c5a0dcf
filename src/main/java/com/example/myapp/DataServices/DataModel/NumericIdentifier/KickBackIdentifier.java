/*
 * Decodes integer codes 0 to 7 into KickBackIdentifier constants, where each code equals the
 * constant's position in the declaration.
 */
package com.example.myapp.DataServices.DataModel.NumericIdentifier;

public enum KickBackIdentifier {
    NotStated,

    SleepLate,
    Read,
    Holiday,
    Sport,
    TV,
    PC,
    Party;

    public static KickBackIdentifier fromInt(int value){
        switch(value){
            case 0:
                return NotStated;
            case 1:
                return SleepLate;
            case 2:
                return Read;
            case 3:
                return Holiday;
            case 4:
                return Sport;
            case 5:
                return TV;
            case 6:
                return PC;
            case 7:
                return Party;
        }
        // Codes above 7 or below 0 become NotStated, the same value code 0 gives.
        return NotStated;
    }
}

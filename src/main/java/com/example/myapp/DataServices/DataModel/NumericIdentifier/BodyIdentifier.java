/*
 * Maps integer body-type codes 0 to 6 onto body-shape constants in declaration order, with
 * NotStated serving as both code 0 and the fallback.
 */
package com.example.myapp.DataServices.DataModel.NumericIdentifier;

public enum BodyIdentifier {
    NotStated,

    Athletic,
    Slim,
    Skinny,
    Average,
    LittleChubby,
    Chubby;

    public static BodyIdentifier fromInt(int value){
        switch(value){
            case 0:
                return NotStated;
            case 1:
                return Athletic;
            case 2:
                return Slim;
            case 3:
                return Skinny;
            case 4:
                return Average;
            case 5:
                return LittleChubby;
            case 6:
                return Chubby;
        }
        // Any code outside 0 to 6, for example -1 or 7, lands here and reads as NotStated, the
        // same as code 0.
        return NotStated;
    }
}

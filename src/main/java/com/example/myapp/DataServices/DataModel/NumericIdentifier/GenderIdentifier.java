/*
 * Decodes gender codes 0 (FEMALE) and 1 (MALE); any other code, such as 2 or -1, reads as MALE.
 */
package com.example.myapp.DataServices.DataModel.NumericIdentifier;

public enum GenderIdentifier {

    FEMALE,
    MALE;

    public static GenderIdentifier fromInt(int value){
        switch (value){
            case 0:
                return FEMALE;
            case 1:
                return MALE;
        }
        return MALE;
    }
}

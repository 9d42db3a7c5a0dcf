/*
 * Decodes integer education codes 0 to 7 into education levels in declaration order, falling back
 * to NotStated.
 */
package com.example.myapp.DataServices.DataModel.NumericIdentifier;

public enum EducationIdentifier {
    NotStated,

    Training,
    Graduation1,
    Graduation2,
    Graduation3,
    Graduation4,
    Graduation5,
    None;

    public static EducationIdentifier fromInt(int value){
        switch(value){
            case 0:
                return NotStated;
            case 1:
                return Training;
            case 2:
                return Graduation1;
            case 3:
                return Graduation2;
            case 4:
                return Graduation3;
            case 5:
                return Graduation4;
            case 6:
                return Graduation5;
            case 7:
                // None (code 7) is a stated answer and stays distinct from NotStated (code 0),
                // which also covers every unrecognized code.
                return None;
        }
        return NotStated;
    }
}

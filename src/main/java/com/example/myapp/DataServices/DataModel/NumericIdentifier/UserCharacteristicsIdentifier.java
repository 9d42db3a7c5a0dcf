/*
 * Decodes integer codes 0 to 11 into the user characteristic a value describes, such as Size or
 * SearchGender. The codes follow declaration order, so ordinal() gives the code back.
 */
package com.example.myapp.DataServices.DataModel.NumericIdentifier;

public enum UserCharacteristicsIdentifier {

    Relationship,
    Intention,
    Hometown,
    LookingForTargetAge,
    Figure,
    Size,
    ChildCount,
    LivingSituation,
    Profession,
    SportActivity,
    Gender,
    SearchGender;

    public static UserCharacteristicsIdentifier fromInt(int value){
        switch (value){
            case 0:
                return Relationship;
            case 1:
                return Intention;
            case 2:
                return Hometown;
            case 3:
                return LookingForTargetAge;
            case 4:
                return Figure;
            case 5:
                return Size;
            case 6:
                return ChildCount;
            case 7:
                return LivingSituation;
            case 8:
                return Profession;
            case 9:
                return SportActivity;
            case 10:
                return Gender;
            case 11:
                return SearchGender;
        }
        // A code outside 0 to 11 returns null instead of a default constant, because this enum has
        // no NotStated entry; callers need a null check.
        return null;
    }
}

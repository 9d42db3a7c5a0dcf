/*
 * Decodes integer profession codes 0 to 8 into occupation constants whose ordinals equal the
 * codes.
 */
package com.example.myapp.DataServices.DataModel.NumericIdentifier;

public enum ProfessionIdentifier {
    NotStated,

    Employed,
    Official,
    Freelance,
    Pupil,
    Student,
    Trainee,
    Unemployed,
    Pension;

    public static ProfessionIdentifier fromInt(int value){
        switch (value){
            case 0:
                return NotStated;
            case 1:
                return Employed;
            case 2:
                return Official;
            case 3:
                return Freelance;
            case 4:
                return Pupil;
            case 5:
                return Student;
            case 6:
                return Trainee;
            case 7:
                return Unemployed;
            case 8:
                return Pension;
        }
        // Codes outside 0 to 8, for example 9, return NotStated, which cannot be told apart from
        // an explicit code 0.
        return NotStated;
    }
}

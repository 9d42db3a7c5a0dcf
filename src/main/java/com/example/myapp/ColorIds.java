package com.example.myapp;

public abstract class ColorIds {
    /**
     * Seven mutable entries with uneven spacing; colorLowerD to colorLowerE is 5.
     */
    public static int colorLowerA = 2131886081;
    public static int colorLowerB = 2131886084;
    public static int colorLowerC = 2131886085;
    public static int colorLowerD = 2131886086;
    public static int colorLowerE = 2131886091;
    public static int colorLowerF = 2131886092;
    public static int colorLowerG = 2131886094;

    /**
     * Fields the code reads by name, each set from the generated R: the resource
     * name is the field name in snake_case, of the type the code uses it as.
     */
    public static int alreadyVerifiedCountdown = R.plurals.already_verified_countdown;
    public static int countdownSeconds = R.plurals.countdown_seconds;
    public static int gray_8a = R.color.gray_8a;
    public static int gray_ef = R.color.gray_ef;
    public static int primary = R.color.primary;
}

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
}

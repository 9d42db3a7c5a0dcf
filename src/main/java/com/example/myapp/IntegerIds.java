package com.example.myapp;

public abstract class IntegerIds {
    /**
     * integerLowerA sits 13 below integerLowerB, and the other five are consecutive.
     */
    public static int integerLowerA = 2131296256;
    public static int integerLowerB = 2131296269;
    public static int integerLowerC = 2131296270;
    public static int integerLowerD = 2131296271;
    public static int integerLowerE = 2131296272;
    public static int integerLowerF = 2131296273;

    /**
     * Fields the code reads by name, each set from the generated R: the resource
     * name is the field name in snake_case, of the type the code uses it as.
     */
    public static int boldFont = R.font.bold_font;
    public static int integerA = R.font.integer_a;
    public static int integerB = R.font.integer_b;
    public static int integerC = R.font.integer_c;
    public static int integerD = R.font.integer_d;
    public static int integerE = R.font.integer_e;
    public static int integerF = R.font.integer_f;
    public static int progressLabelFont = R.font.progress_label_font;
}

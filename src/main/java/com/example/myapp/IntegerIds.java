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
}

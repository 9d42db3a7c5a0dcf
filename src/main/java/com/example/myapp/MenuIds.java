package com.example.myapp;

public abstract class MenuIds {
    /**
     * The values skip in places (menuLowerB to menuLowerC is 2), so they are not contiguous.
     */
    public static int menuLowerA = 2131755010;
    public static int menuLowerB = 2131755011;
    public static int menuLowerC = 2131755013;
    public static int menuLowerD = 2131755016;
    public static int menuLowerE = 2131755017;
    public static int menuLowerF = 2131755018;
}

package com.example.myapp;

public abstract class StringIds {
    /**
     * Unlike the other holders, all 23 values here are consecutive, 2131951628 through 2131951650,
     * so stringLowerW minus stringLowerA is 22. Because the fields are not final, reassigning any
     * one breaks that run.
     */
    public static int stringLowerA = 2131951628;
    public static int stringLowerB = 2131951629;
    public static int stringLowerC = 2131951630;
    public static int stringLowerD = 2131951631;
    public static int stringLowerE = 2131951632;
    public static int stringLowerF = 2131951633;
    public static int stringLowerG = 2131951634;
    public static int stringLowerH = 2131951635;
    public static int stringLowerI = 2131951636;
    public static int stringLowerJ = 2131951637;
    public static int stringLowerK = 2131951638;
    public static int stringLowerL = 2131951639;
    public static int stringLowerM = 2131951640;
    public static int stringLowerN = 2131951641;
    public static int stringLowerO = 2131951642;
    public static int stringLowerP = 2131951643;
    public static int stringLowerQ = 2131951644;
    public static int stringLowerR = 2131951645;
    public static int stringLowerS = 2131951646;
    public static int stringLowerT = 2131951647;
    public static int stringLowerU = 2131951648;
    public static int stringLowerV = 2131951649;
    public static int stringLowerW = 2131951650;
}

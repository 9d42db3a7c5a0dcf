package com.example.myapp;

/**
 * Abstract holder of view id values that is never instantiated and only read statically. No field
 * is final, so each read happens at run time, and none can be a switch case label.
 */
public abstract class ViewIds {
    public static int viewA = 2131166378;
    public static int viewB = 2131166380;
    public static int viewC = 2131166382;
    public static int viewD = 2131166388;
    public static int viewE = 2131166391;
    public static int viewF = 2131166801;
    public static int viewG = 2131167062;
    public static int viewH = 2131167072;
    public static int viewI = 2131167073;
    public static int viewJ = 2131167074;
    public static int viewK = 2131167077;
    public static int viewL = 2131167206;
    public static int viewM = 2131167208;
    public static int viewN = 2131167209;
    public static int viewO = 2131167210;
    public static int viewP = 2131167211;
    public static int viewQ = 2131167212;

    /**
     * The lower-case entries all sit below viewA. Spacing is uneven (viewLowerB minus viewLowerA
     * is 9), so no id can be found by adding an offset to a neighbour.
     */
    public static int viewLowerA = 2131165931;
    public static int viewLowerB = 2131165940;
    public static int viewLowerC = 2131165942;
    public static int viewLowerD = 2131166156;
    public static int viewLowerE = 2131166184;
    public static int viewLowerF = 2131166185;
    public static int viewLowerG = 2131166193;
    public static int viewLowerH = 2131166203;
    public static int viewLowerI = 2131166222;
    public static int viewLowerJ = 2131166223;
    public static int viewLowerK = 2131166224;
    public static int viewLowerL = 2131166225;
    public static int viewLowerM = 2131166227;
    public static int viewLowerN = 2131166229;
    public static int viewLowerO = 2131166230;
    public static int viewLowerP = 2131166253;
    public static int viewLowerQ = 2131166261;
    public static int viewLowerR = 2131166319;
    public static int viewLowerS = 2131166329;
    public static int viewLowerT = 2131166330;
    public static int viewLowerU = 2131166337;
    public static int viewLowerV = 2131166339;
    public static int viewLowerW = 2131166351;
    public static int viewLowerX = 2131166355;
    public static int viewLowerY = 2131166374;
    public static int viewLowerZ = 2131166375;
}

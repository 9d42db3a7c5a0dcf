package com.example.myapp;

/**
 * Abstract holder of layout id values that is read statically and never instantiated. The fields
 * are not final, so they are fetched at each use rather than inlined, and no switch can use them
 * as case labels.
 */
public abstract class LayoutIds2 {
    /**
     * Values rise with the names from 2131623967 to 2131624269 at layoutH0, with no duplicates.
     * They follow the same order as the other holders: lower-case, upper-case, then 0-suffixed.
     */
    public static int layoutLowerA = 2131623967;
    public static int layoutLowerB = 2131623976;
    public static int layoutLowerC = 2131623977;
    public static int layoutLowerD = 2131623986;
    public static int layoutLowerE = 2131623987;
    /**
     * Spacing is uneven. layoutLowerE to layoutLowerF jumps by 34, while layoutLowerF through
     * layoutLowerN are consecutive, so one position cannot be derived from another.
     */
    public static int layoutLowerF = 2131624021;
    public static int layoutLowerG = 2131624022;
    public static int layoutLowerH = 2131624023;
    public static int layoutLowerI = 2131624024;
    public static int layoutLowerJ = 2131624025;
    public static int layoutLowerK = 2131624026;
    public static int layoutLowerL = 2131624027;
    public static int layoutLowerM = 2131624028;
    public static int layoutLowerN = 2131624029;
    public static int layoutLowerO = 2131624031;
    public static int layoutLowerP = 2131624032;
    public static int layoutLowerQ = 2131624033;
    public static int layoutLowerR = 2131624034;
    public static int layoutLowerS = 2131624035;
    public static int layoutLowerT = 2131624036;
    public static int layoutLowerU = 2131624037;
    public static int layoutLowerV = 2131624038;
    public static int layoutLowerW = 2131624039;
    public static int layoutLowerX = 2131624040;
    public static int layoutLowerY = 2131624041;
    public static int layoutLowerZ = 2131624042;
    public static int layoutA = 2131624043;
    public static int layoutB = 2131624044;
    public static int layoutC = 2131624045;
    public static int layoutD = 2131624046;
    public static int layoutE = 2131624047;
    public static int layoutF = 2131624049;
    public static int layoutG = 2131624063;
    public static int layoutH = 2131624064;
    public static int layoutI = 2131624065;
    public static int layoutJ = 2131624066;
    public static int layoutK = 2131624067;
    public static int layoutL = 2131624069;
    public static int layoutM = 2131624070;
    public static int layoutN = 2131624071;
    public static int layoutO = 2131624072;
    public static int layoutP = 2131624073;
    public static int layoutQ = 2131624074;
    public static int layoutR = 2131624076;
    public static int layoutS = 2131624077;
    public static int layoutT = 2131624078;
    public static int layoutU = 2131624079;
    public static int layoutV = 2131624080;
    public static int layoutW = 2131624082;
    public static int layoutX = 2131624084;
    public static int layoutY = 2131624085;
    public static int layoutZ = 2131624086;
    public static int layoutLowerA0 = 2131624096;
    public static int layoutLowerB0 = 2131624097;
    public static int layoutLowerC0 = 2131624099;
    public static int layoutLowerD0 = 2131624100;
    public static int layoutLowerE0 = 2131624104;
    public static int layoutLowerF0 = 2131624105;
    public static int layoutLowerG0 = 2131624106;
    public static int layoutLowerH0 = 2131624107;
    public static int layoutLowerI0 = 2131624108;
    public static int layoutLowerJ0 = 2131624109;
    public static int layoutLowerK0 = 2131624110;
    public static int layoutLowerL0 = 2131624111;
    public static int layoutLowerM0 = 2131624113;
    public static int layoutLowerN0 = 2131624132;
    public static int layoutLowerO0 = 2131624138;
    /**
     * The widest gap in this file is here: layoutLowerP0 is 65 above layoutLowerO0.
     */
    public static int layoutLowerP0 = 2131624203;
    public static int layoutLowerQ0 = 2131624231;
    public static int layoutLowerR0 = 2131624232;
    public static int layoutLowerS0 = 2131624233;
    public static int layoutLowerT0 = 2131624241;
    public static int layoutLowerU0 = 2131624242;
    public static int layoutLowerV0 = 2131624244;
    public static int layoutLowerW0 = 2131624245;
    public static int layoutLowerX0 = 2131624246;
    public static int layoutLowerY0 = 2131624248;
    public static int layoutLowerZ0 = 2131624249;
    public static int layoutA0 = 2131624252;
    public static int layoutB0 = 2131624262;
    public static int layoutC0 = 2131624263;
    public static int layoutD0 = 2131624264;
    public static int layoutE0 = 2131624266;
    public static int layoutF0 = 2131624267;
    public static int layoutG0 = 2131624268;
    public static int layoutH0 = 2131624269;
}

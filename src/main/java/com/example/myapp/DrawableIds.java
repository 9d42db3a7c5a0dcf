package com.example.myapp;

/**
 * Abstract holder of drawable id values that nothing here instantiates. The fields are mutable
 * statics rather than constants, so an assignment anywhere changes what every later reader sees.
 * They also cannot serve as case labels in a switch.
 */
public abstract class DrawableIds {
    /**
     * Names and values rise together down the file: the lower-case run, then the upper-case run,
     * then both runs again with a 0 suffix. Every value is distinct, from 2131230851 here up to
     * 2131231584 at drawableZ0.
     */
    public static int drawableLowerA = 2131230851;
    public static int drawableLowerB = 2131230894;
    public static int drawableLowerC = 2131230896;
    public static int drawableLowerD = 2131230897;
    public static int drawableLowerE = 2131230898;
    public static int drawableLowerF = 2131230920;
    public static int drawableLowerG = 2131230927;
    public static int drawableLowerH = 2131230930;
    public static int drawableLowerI = 2131230931;
    public static int drawableLowerJ = 2131230932;
    public static int drawableLowerK = 2131230933;
    public static int drawableLowerL = 2131230934;
    public static int drawableLowerM = 2131230936;
    public static int drawableLowerN = 2131230937;
    public static int drawableLowerO = 2131230939;
    public static int drawableLowerP = 2131230946;
    public static int drawableLowerQ = 2131230947;
    public static int drawableLowerR = 2131230988;
    public static int drawableLowerS = 2131230999;
    public static int drawableLowerT = 2131231089;
    public static int drawableLowerU = 2131231091;
    public static int drawableLowerV = 2131231111;
    public static int drawableLowerW = 2131231112;
    public static int drawableLowerX = 2131231113;
    public static int drawableLowerY = 2131231114;
    public static int drawableLowerZ = 2131231115;
    /**
     * Gaps between neighbours vary. For example, drawableB minus drawableA is 1 but drawableD
     * minus drawableC is 9, so a value in between need not belong to any field.
     */
    public static int drawableA = 2131231116;
    public static int drawableB = 2131231117;
    public static int drawableC = 2131231119;
    public static int drawableD = 2131231128;
    public static int drawableE = 2131231136;
    public static int drawableF = 2131231139;
    public static int drawableG = 2131231143;
    public static int drawableH = 2131231144;
    public static int drawableI = 2131231157;
    public static int drawableJ = 2131231158;
    public static int drawableK = 2131231159;
    public static int drawableL = 2131231161;
    public static int drawableM = 2131231162;
    public static int drawableN = 2131231165;
    public static int drawableO = 2131231166;
    public static int drawableP = 2131231167;
    public static int drawableQ = 2131231179;
    public static int drawableR = 2131231183;
    public static int drawableS = 2131231185;
    public static int drawableT = 2131231196;
    public static int drawableU = 2131231197;
    public static int drawableV = 2131231201;
    public static int drawableW = 2131231214;
    public static int drawableX = 2131231216;
    public static int drawableY = 2131231237;
    public static int drawableZ = 2131231238;
    /**
     * The 0 suffix only continues the naming after the single letters run out. drawableLowerA0 is
     * 5 above drawableZ and sorts after it like any other field.
     */
    public static int drawableLowerA0 = 2131231243;
    public static int drawableLowerB0 = 2131231244;
    public static int drawableLowerC0 = 2131231245;
    public static int drawableLowerD0 = 2131231261;
    public static int drawableLowerE0 = 2131231264;
    public static int drawableLowerF0 = 2131231265;
    public static int drawableLowerG0 = 2131231266;
    public static int drawableLowerH0 = 2131231267;
    public static int drawableLowerI0 = 2131231268;
    public static int drawableLowerJ0 = 2131231269;
    public static int drawableLowerK0 = 2131231271;
    public static int drawableLowerL0 = 2131231276;
    public static int drawableLowerM0 = 2131231284;
    public static int drawableLowerN0 = 2131231285;
    public static int drawableLowerO0 = 2131231287;
    public static int drawableLowerP0 = 2131231288;
    public static int drawableLowerQ0 = 2131231302;
    public static int drawableLowerR0 = 2131231303;
    public static int drawableLowerS0 = 2131231304;
    public static int drawableLowerT0 = 2131231306;
    public static int drawableLowerU0 = 2131231354;
    public static int drawableLowerV0 = 2131231355;
    public static int drawableLowerW0 = 2131231357;
    public static int drawableLowerX0 = 2131231400;
    public static int drawableLowerY0 = 2131231412;
    public static int drawableLowerZ0 = 2131231435;
    public static int drawableA0 = 2131231437;
    public static int drawableB0 = 2131231478;
    public static int drawableC0 = 2131231479;
    public static int drawableD0 = 2131231480;
    public static int drawableE0 = 2131231481;
    public static int drawableF0 = 2131231484;
    public static int drawableG0 = 2131231485;
    public static int drawableH0 = 2131231499;
    public static int drawableI0 = 2131231502;
    public static int drawableJ0 = 2131231503;
    public static int drawableK0 = 2131231504;
    public static int drawableL0 = 2131231505;
    public static int drawableM0 = 2131231520;
    public static int drawableN0 = 2131231521;
    /**
     * drawableO0 through drawableX0 are the longest run of consecutive values here: ten ids,
     * 2131231564 to 2131231573.
     */
    public static int drawableO0 = 2131231564;
    public static int drawableP0 = 2131231565;
    public static int drawableQ0 = 2131231566;
    public static int drawableR0 = 2131231567;
    public static int drawableS0 = 2131231568;
    public static int drawableT0 = 2131231569;
    public static int drawableU0 = 2131231570;
    public static int drawableV0 = 2131231571;
    public static int drawableW0 = 2131231572;
    public static int drawableX0 = 2131231573;
    public static int drawableY0 = 2131231579;
    public static int drawableZ0 = 2131231584;
}

package com.example.myapp;

/**
 * Color resource IDs. The values sit in several ranges and are not in letter order, so a field
 * can't be derived from its neighbours. Each must match the app's generated ID, or it resolves to
 * another resource or none. The fields aren't final, so code can reassign them.
 */
public abstract class ColorStringIds {

    public static int colorStringA = 2131100116;
    public static int colorStringB = 2131100117;
    public static int colorStringC = 2131100119;
    public static int colorStringD = 2131100121;
    public static int colorStringE = 2131100122;
    public static int colorStringF = 2131100124;
    public static int colorStringG = 2131100126;
    public static int colorStringH = 2131100127;
    public static int colorStringI = 2131100128;
    public static int colorStringJ = 2131100129;
    public static int colorStringK = 2131100130;
    public static int colorStringL = 2131100132;
    public static int colorStringM = 2131100140;
    public static int colorStringN = 2131100141;
    public static int colorStringO = 2131100148;
    public static int colorStringP = 2131100149;
    public static int colorStringQ = 2131100150;
    public static int colorStringR = 2131100151;
    public static int colorStringS = 2131100159;
    public static int colorStringT = 2131100160;
    public static int colorStringU = 2131100821;
    public static int colorStringV = 2131100825;
    public static int colorStringW = 2131100826;
    public static int colorStringX = 2131100827;
    public static int colorStringY = 2131100876;
    public static int colorStringZ = 2131101233;
    public static int colorStringLowerA = 2131099681;
    public static int colorStringLowerA0 = 2131101234;
    public static int colorStringLowerB = 2131099682;
    public static int colorStringLowerB0 = 2131101249;
    public static int colorStringLowerC = 2131099688;
    public static int colorStringLowerC0 = 2131101289;
    public static int colorStringLowerD = 2131099695;
    public static int colorStringLowerD0 = 2131101290;
    public static int colorStringLowerE = 2131099696;
    public static int colorStringLowerE0 = 2131101291;
    public static int colorStringLowerF = 2131099717;
    public static int colorStringLowerG = 2131099718;
    public static int colorStringLowerH = 2131099719;
    public static int colorStringLowerI = 2131099722;
    public static int colorStringLowerJ = 2131099754;
    public static int colorStringLowerK = 2131099798;
    public static int colorStringLowerL = 2131099799;
    public static int colorStringLowerM = 2131099800;
    public static int colorStringLowerN = 2131099801;
    public static int colorStringLowerO = 2131099802;
    public static int colorStringLowerP = 2131099803;
    public static int colorStringLowerQ = 2131099821;
    public static int colorStringLowerR = 2131099824;
    public static int colorStringLowerS = 2131100094;
    public static int colorStringLowerT = 2131100096;
    public static int colorStringLowerU = 2131100103;
    public static int colorStringLowerV = 2131100110;
    public static int colorStringLowerW = 2131100111;
    public static int colorStringLowerX = 2131100113;
    public static int colorStringLowerY = 2131100114;
    public static int colorStringLowerZ = 2131100115;
}

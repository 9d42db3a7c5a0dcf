package com.example.myapp;

/**
 * Resource IDs that must match the app's generated values. The fields aren't final, so code can
 * reassign them.
 */
public abstract class AttributeIds {

    public static int attrA = 2130771999;
    public static int attrB = 2130772000;
    public static int attrC = 2130772002;
    public static int attrD = 2130772003;
    public static int attrE = 2130772005;
    public static int attrF = 2130772025;
    public static int attrG = 2130772028;
    public static int attrH = 2130772029;
    public static int attrI = 2130772030;
    public static int attrJ = 2130772031;
    public static int attrK = 2130772033;
    public static int attrL = 2130772034;
    public static int attrM = 2130772035;

    /**
     * Fields the code reads by name, each set from the generated R: the resource
     * name is the field name in snake_case, of the type the code uses it as.
     */
    public static int fadeIn = R.anim.fade_in;
    public static int legalEnter = R.anim.legal_enter;
    public static int legalExit = R.anim.legal_exit;
}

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

    /**
     * Fields the code reads by name, each set from the generated R: the resource
     * name is the field name in snake_case, of the type the code uses it as.
     */
    public static int marketingMessagesMenu = R.menu.marketing_messages_menu;
    public static int menu_chatview = R.menu.menu_chatview;
    public static int own_profile_menu = R.menu.own_profile_menu;
    public static int radarMenu = R.menu.radar_menu;
    public static int user_profile_menu = R.menu.user_profile_menu;
}

/*
 * Lists the login and registration states the app can be in, with one block per sign-in route
 * (normal, Google, Facebook, Instagram, Apple) placed between an unknown state and a logged-out
 * state.
 */
package com.example.myapp.DataServices.DataModel.NumericIdentifier;

public enum AppCurrentLoginStatus{

    App_Unknown_Login_Status,

    /**
     * Each route's block keeps the same six-step order: login with empty or full data,
     * registration with empty or full data, registered, then logged in. The Normal block holds
     * ordinals 1 to 6, and each later block sits six ordinals higher.
     */
    App_Normal_Login_Empty_Data,
    App_Normal_Login_Full_Data,
    App_Normal_Registration_Empty_Data,
    App_Normal_Registration_Full_Data,
    App_Normal_Registered_Full_Data,
    App_Logged_In_Normally,

    App_Google_Login_Empty_Data,
    App_Google_Login_Full_Data,
    App_Google_Registration_Empty_Data,
    App_Google_Registration_Full_Data,
    App_Google_Registered_Full_Data,
    App_Logged_In_Google,

    App_Facebook_Login_Empty_Data,
    App_Facebook_Login_Full_Data,
    App_Facebook_Registration_Empty_Data,
    App_Facebook_Registration_Full_Data,
    App_Facebook_Registered_Full_Data,
    App_Logged_In_Facebook,

    App_Instagram_Login_Empty_Data,
    App_Instagram_Login_Full_Data,
    App_Instagram_Registration_Empty_Data,
    App_Instagram_Registration_Full_Data,
    App_Instagram_Registered_Full_Data,
    App_Logged_In_Instagram,

    App_Apple_Login_Empty_Data,
    App_Apple_Login_Full_Data,
    App_Apple_Registration_Empty_Data,
    App_Apple_Registration_Full_Data,
    App_Apple_Registered_Full_Data,
    App_Logged_In_Apple,

    App_Logged_Out
}

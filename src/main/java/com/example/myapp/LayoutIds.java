package com.example.myapp;

/**
 * Layout resource ID that must match the app's generated value.
 */
public abstract class LayoutIds {

    public static int layoutA = 2130969756;

    /**
     * Fields the code reads by name, each set from the generated R: the resource
     * name is the field name in snake_case, of the type the code uses it as.
     */
    public static int forgotPassword = R.layout.forgot_password;
    public static int fragmentContactsContainer = R.layout.fragment_contacts_container;
    public static int fragmentUsername = R.layout.fragment_username;
    public static int galleryAccessListLayout = R.layout.gallery_access_list_layout;
    public static int photoGalleryLayout = R.layout.photo_gallery_layout;
}

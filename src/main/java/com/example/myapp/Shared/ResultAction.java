package com.example.myapp.Shared;

/**
 * Activities started for a result by the image picker and the camera capture. The request code
 * sent with startActivityForResult is the ordinal, and onActivityResult maps it back with fromInt.
 */
public enum ResultAction {
    UserProfileTakePictureFromGallery,
    UserProfileTakePictureFromCamera;

    /**
     * The action whose ordinal is requestCode, or null for a request code this enum did not give.
     */
    public static ResultAction fromInt(int requestCode) {
        ResultAction[] values = values();
        if (requestCode >= 0 && requestCode < values.length) {
            return values[requestCode];
        }
        return null;
    }
}

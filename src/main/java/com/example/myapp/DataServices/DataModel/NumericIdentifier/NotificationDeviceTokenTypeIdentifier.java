/*
 * Decodes device token type codes 1 (APPLE) and 2 (ANDROID); each code is one above the constant's
 * ordinal.
 */
package com.example.myapp.DataServices.DataModel.NumericIdentifier;

public enum NotificationDeviceTokenTypeIdentifier {

    APPLE,
    ANDROID;

    public static NotificationDeviceTokenTypeIdentifier fromInt(final int identifier){
        switch(identifier){
            case 1:
                return APPLE;
            case 2:
                return ANDROID;
        }
        // Any other code, including 0, gives APPLE.
        return APPLE;
    }
}

/*
 * Converts hidden gallery statuses between their lowercase text form and enum constants. For the
 * three known values, fromHiddenGalleryStatusString and getStringValueOf are inverses of each
 * other.
 */
package com.example.myapp.DataServices.DataModel.NumericIdentifier;

public enum HiddenGalleryStatusIdentifier {

    HIDDEN,
    REQUEST,
    VISIBLE;

    public static HiddenGalleryStatusIdentifier fromHiddenGalleryStatusString(final String hiddenGalleryStatus){
        // Null input reads as HIDDEN instead of reaching toLowerCase and throwing.
        if (hiddenGalleryStatus == null){
            return HIDDEN;
        }

        // Lowercasing first makes the match case-insensitive, so "Visible" gives VISIBLE. Unknown
        // text such as "shown" falls through to HIDDEN.
        switch (hiddenGalleryStatus.toLowerCase()) {
            case "visible":
                return VISIBLE;
            case "request":
                return REQUEST;
            case "hidden":
                return HIDDEN;
            default:
                return HIDDEN;
        }
    }

    public static String getStringValueOf(HiddenGalleryStatusIdentifier hiddenGalleryStatus){
        switch (hiddenGalleryStatus){
            case REQUEST:
                return "request";
            case HIDDEN:
                return "hidden";
            case VISIBLE:
                return "visible";
        }
        return "hidden";
    }
}

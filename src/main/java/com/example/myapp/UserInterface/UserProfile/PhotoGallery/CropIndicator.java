/*
 * Names the two crop shapes a photo crop can use.
 */
package com.example.myapp.UserInterface.UserProfile.PhotoGallery;

import java.io.Serializable;

public enum CropIndicator implements Serializable {
    RECTANGLE, OVAL;
}

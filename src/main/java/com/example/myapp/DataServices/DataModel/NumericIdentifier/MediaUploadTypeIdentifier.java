/*
 * Names the two kinds of media upload: profile images and chat media.
 */
package com.example.myapp.DataServices.DataModel.NumericIdentifier;

public enum MediaUploadTypeIdentifier {

    profile_image,
    chat_media
}

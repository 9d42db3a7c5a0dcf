/*
 * Packs one media file from a Uri for upload: its bytes become a Base64 string, and its MIME type,
 * pixel width and height and two flags travel with it. The constructor does all reading up front;
 * getters then return the stored values, and JSON-named setters let Jackson fill the same fields
 * under the keys type, src, width, height, hidden and avatar. equals and hashCode cover all six
 * fields, including the full encoded data.
 */
package com.example.myapp.DataServices.RequestDataContainer;

import app.util.AppUtils;
import app.util.Logger;

import android.net.Uri;
import android.util.Base64;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Objects;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MediaUploadItem implements Serializable
{
    private String _mediaMimeType;
    private String _mediaEncodedDataString;
    private int _mediaWidth;
    private int _mediaHeight;
    private boolean _isHidden;
    private boolean _isAvatar;

    /**
     * When the read yields null or no bytes, nothing is assigned, so the item keeps a null type
     * and data, zero width and height and both flags false, whatever arguments were passed.
     */
    public MediaUploadItem(Uri uri, String mediaMimeType, boolean isHidden, boolean isAvatar)
    {
        byte[] myByteArray = AppUtils.readBytesFromUri(uri);
        if(myByteArray != null && myByteArray.length > 0)
        {
            _mediaMimeType = mediaMimeType;
            // Dimensions are read from the Uri separately from the bytes; index 0 is the width and
            // index 1 the height.
            int[] widthAndHeight = AppUtils.getImageDimensions(uri);
            _mediaWidth = widthAndHeight[0];
            _mediaHeight = widthAndHeight[1];
            // Android's Base64.DEFAULT wraps its output into lines, so the stored string may
            // contain line breaks.
            _mediaEncodedDataString = Base64.encodeToString(myByteArray, Base64.DEFAULT);
            _isHidden = isHidden;
            _isAvatar = isAvatar;

            // Logs only the encoded length and the metadata, not the data itself.
            Logger.log("MediaUploadItem", "imageDebug:    MediaUploadItem - constructor - _mediaEncodedDataString.length() = " + _mediaEncodedDataString.length());
            Logger.log("MediaUploadItem", "imageDebug:    MediaUploadItem - constructor - width = " + _mediaWidth + " ; height = " + _mediaHeight + " ; MIME-Type = " + _mediaMimeType);
        }
    }

    @Override public boolean equals(Object o)
    {
        if(this == o) return true;
        if(o == null || getClass() != o.getClass()) return false;
        MediaUploadItem that = (MediaUploadItem) o;
        // Boxing with valueOf and comparing to the other side's autoboxed primitive gives the same
        // result as ==.
        return Integer.valueOf(_mediaWidth).equals(that._mediaWidth) &&
                Integer.valueOf(_mediaHeight).equals(that._mediaHeight) &&
                Boolean.valueOf(_isHidden).equals(that._isHidden) &&
                Boolean.valueOf(_isAvatar).equals(that._isAvatar) &&
                Objects.equals(_mediaMimeType, that._mediaMimeType) &&
                Objects.equals(_mediaEncodedDataString, that._mediaEncodedDataString);
    }

    public boolean getIsAvatar()
    {
        return this._isAvatar;
    }
    public boolean getIsHidden()
    {
        return this._isHidden;
    }
    public String getMediaEncodedDataString()
    {
        return this._mediaEncodedDataString;
    }
    public int getMediaHeight()
    {
        return this._mediaHeight;
    }
    public String getMediaMimeType()
    {
        return this._mediaMimeType;
    }
    public int getMediaWidth()
    {
        return this._mediaWidth;
    }
    @Override public int hashCode()
    {
        return Objects.hash(_mediaMimeType, _mediaEncodedDataString, _mediaWidth, _mediaHeight, _isHidden, _isAvatar);
    }
    @JsonProperty("avatar")
    public void setIsAvatar(boolean isAvatar)
    {
        this._isAvatar = isAvatar;
    }
    @JsonProperty("hidden")
    public void setIsHidden(boolean isHidden)
    {
        this._isHidden = isHidden;
    }
    @JsonProperty("src")
    public void setMediaEncodedDataString(String mediaEncodedDataString)
    {
        this._mediaEncodedDataString = mediaEncodedDataString;
    }
    @JsonProperty("height")
    public void setMediaHeight(int mediaHeight)
    {
        this._mediaHeight = mediaHeight;
    }
    @JsonProperty("type")
    public void setMediaMimeType(String mediaMimeType)
    {
        this._mediaMimeType = mediaMimeType;
    }
    @JsonProperty("width")
    public void setMediaWidth(int mediaWidth)
    {
        this._mediaWidth = mediaWidth;
    }
}

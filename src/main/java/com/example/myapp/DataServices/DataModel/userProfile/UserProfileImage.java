/*
 * Holds one profile image's id, URL and three flags as read from JSON, and repairs URLs that lack
 * a scheme by prefixing "https". Each flag's getter and setter map to a JSON key of the same name,
 * and equals and hashCode compare all five values.
 */
package com.example.myapp.DataServices.DataModel.userProfile;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Objects;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserProfileImage implements Serializable {
    private String url = null;
    private int id;
    private boolean hidden;
    private boolean avatar;
    private boolean checked;

    /**
     * Becomes true only when setChecked runs, so callers can tell a payload that sent "checked"
     * from one where it kept the false default; it is left out of JSON and of equals.
     */
    @JsonIgnore
    private boolean isCheckedParameterAvailable;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        UserProfileImage that = (UserProfileImage) o;
        // A null URL makes two otherwise equal images unequal unless they are the same object.
        return id == that.id && hidden == that.hidden && avatar == that.avatar && checked == that.checked && url != null && url.equals(that.url);
    }

    @JsonProperty("id")
    public int getImageId() {
        return id;
    }

    @JsonProperty("url")
    public String getUrl() {
        if (url != null) {
            if (url.startsWith("://")) {
                url = "https" + url;
            }
            if (url.startsWith("https:///pm")) {
                url = url.replace("https://", "https://api.myapp.example");
            }
        }

        return url;
    }

    @Override
    public int hashCode() {
        return Objects.hash(url, id, hidden, avatar, checked);
    }

    @JsonProperty("avatar")
    public boolean isAvatar() {
        return avatar;
    }

    @JsonProperty("checked")
    public boolean isChecked() {
        return checked;
    }

    @JsonIgnore
    public boolean isCheckedParameterAvailable() {
        return isCheckedParameterAvailable;
    }

    @JsonProperty("hidden")
    public boolean isHidden() {
        return hidden;
    }


    @JsonProperty("avatar")
    public void setAvatar(boolean avatar) {
        this.avatar = avatar;
    }

    @JsonProperty("checked")
    public void setChecked(boolean checked) {
        this.checked = checked;
        this.isCheckedParameterAvailable = true;
    }

    @JsonProperty("hidden")
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    @JsonProperty("id")
    public void setId(int id) {
        this.id = id;
    }

    @JsonProperty("url")
    public void setUrl(String imageUrl) {
        // Only the missing-scheme case is repaired here; the host is inserted on the first getUrl
        // call.
        if (imageUrl != null && imageUrl.startsWith("://"))
            this.url = "https" + imageUrl;
        else
            this.url = imageUrl;
    }
}

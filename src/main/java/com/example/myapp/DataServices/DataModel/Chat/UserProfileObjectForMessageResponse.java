/*
 * Holds the small part of a user profile that comes with a message response: username, slug and
 * avatar image, under the JSON keys username, slug and image. Unknown keys are skipped when
 * reading. An instance can be read from JSON or built from an existing UserProfile through the
 * public constructor.
 */
package com.example.myapp.DataServices.DataModel.Chat;

import androidx.annotation.NonNull;

import com.example.myapp.DataServices.DataModel.UserProfile;
import com.example.myapp.DataServices.DataModel.userProfile.UserProfileImage;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserProfileObjectForMessageResponse {


    private UserProfileImage image;
    private String username;
    private String slug;


    UserProfileObjectForMessageResponse() {

    }

    /**
     * Takes username, slug and the avatar image from the profile's getters, and carries over no
     * other profile fields.
     */
    public UserProfileObjectForMessageResponse(@NonNull UserProfile existingProfile) {
        this.username = existingProfile.getUsername();
        this.slug = existingProfile.getSlug();
        this.image = existingProfile.getAvatarImage();
    }

    @JsonProperty("image")
    public UserProfileImage getImage() {
        return image;
    }

    @JsonProperty("slug")
    public String getSlug() { return slug; }

    @JsonProperty("username")
    public String getUsername() {
        return username;
    }


    @JsonProperty("image")
    public void setImage(UserProfileImage image) {
        this.image = image;
    }

    @JsonProperty("slug")
    public void setSlug(String slug) {
        this.slug = slug;
    }

    @JsonProperty("username")
    public void setUsername(String username) {
        this.username = username;
    }

}

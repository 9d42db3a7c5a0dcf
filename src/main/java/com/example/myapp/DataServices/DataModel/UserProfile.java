/*
 * Holds a user's profile as Jackson reads it from and writes it to JSON, with each JSON key bound
 * through @JsonProperty on an accessor pair and derived values marked @JsonIgnore. Dates arrive as
 * strings: the string setters store the raw text, which the annotated getter writes back, and also
 * store a Date parsed by CustomDateParser. Some values depend on singletons: last-action dates and
 * the Facebook flag go through DataCachingManager, and minutes since registration use
 * AppConfigService's synced clock. Most gallery helpers swap in a new image array rather than
 * editing the old one. Equality covers nearly every field, and ordering is by distance, then slug.
 */
package com.example.myapp.DataServices.DataModel;

import app.util.AppUtils;


import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataAdapter.CustomJsonParser.CustomDateParser;
import com.example.myapp.DataServices.DataCachingManager;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.GenderIdentifier;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.HiddenGalleryStatusIdentifier;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.NotificationDeviceTokenTypeIdentifier;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.VoteIdentifier;
import com.example.myapp.DataServices.DataModel.userProfile.UserProfileImage;
import com.example.myapp.DataServices.DataModel.userProfile.UserProfilePreferences;
import com.example.myapp.DataServices.DataModel.userProfile.UserProfileProperties;
import com.example.myapp.DataServices.DataModel.userProfile.UserProfileSettings;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;

/**
 * Unknown JSON keys are skipped instead of failing deserialization, and null-valued properties are
 * left out when writing; primitive fields such as gender or distance can't be null, so they are
 * always written.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class UserProfile implements Cloneable, Comparable<UserProfile>, Serializable {

    /**
     * Sorts ascending by distance and breaks ties by slug, so both slugs must be non-null whenever
     * distances are equal; e.g. two profiles at 2.5 with slugs "anna" and "ben" give a negative
     * result.
     */
    public static final Comparator<UserProfile> COMPARATOR_USER_PROFILE_DISTANCE = (displayUser1, displayUser2) -> {
        int comp = Double.compare(displayUser1.distance, displayUser2.distance);
        if (comp != 0) {
            return comp;
        }
        return displayUser1.slug.compareTo(displayUser2.slug);
    };

    private String city;
    private String slogan;
    /**
     * Cache for getAge, where 0 means the age has not been worked out yet.
     */
    @JsonIgnore
    private int ageInYears;
    private Date registration_at;
    private String unparsedRegistrationAt;
    private UserProfileImage avatar;
    private UserProfileProperties properties;
    private UserProfilePreferences preferences;
    private UserProfileSettings settings;
    private Date birthday;
    private Date last_action_at;
    /**
     * Stays -1 until updateAndGetLastActionDate runs, which is the only method that assigns it.
     */
    private int lastUsedOnlineStateIdentifier = -1;
    private Date last_visit;
    private Date createdAt;
    private String unparsedBirthday;
    private String unparsedLastActionAt;
    private String unparsedLastVisit;
    private String unparsedcreatedAt;
    private String username;
    private String slug;
    private String email;
    private boolean email_anonymous;
    private String lastNotificationDeviceId;
    private int lastNotificationDeviceIdType;
    private String relationship;
    private String zip_code;
    private String country;
    private String description;
    private String hiddenGalleryStatus;
    private int gender;
    private int hiddenGalleryPrice;
    private boolean isPremium;
    private boolean is_unlocked;
    private boolean fb_connected;
    private double distance = 0;
    private String[] similarities;
    private UserProfileImage[] gallery;
    private boolean isNew = false;

    public UserProfile() {
        super();
    }

    @JsonIgnore
    public int getAge() {
        if (ageInYears == 0) {
            if (birthday == null) {
                return 18;
            }
            ageInYears = AppUtils.calculateAge(birthday);
        }
        return ageInYears;
    }

    @JsonProperty("avatar")
    public UserProfileImage getAvatarImage() {
        return avatar;
    }

    @JsonProperty("avatar")
    public void setAvatarImage(final UserProfileImage avatar) {
        this.avatar = avatar;
    }

    @JsonIgnore
    public String getAvatarImageUrl(final boolean isCensored) {
        // The censored path also returns null when the avatar's image id is 0, which the
        // uncensored getAvatarImageUrl() does not check; it only tests the avatar for null.
        if (isCensored) {
            if (avatar == null || avatar.getImageId() == 0) {
                return null;
            }
            return avatar.getUrl();
        }
        return getAvatarImageUrl();
    }

    @JsonIgnore
    public Date getBirthday() {
        return birthday;
    }

    @JsonIgnore
    @Nullable
    public Date getCreatedAt() {
        return createdAt;
    }

    @JsonIgnore
    public VoteIdentifier getVoteIdentifier() {
        // Derived from the relationship string on each call, and the setter below writes back the
        // string form, so the JSON relationship key and this identifier always stay in step.
        return VoteIdentifier.fromRelationshipString(relationship);
    }

    public void setVoteIdentifier(final VoteIdentifier voteIdentifier) {
        relationship = VoteIdentifier.getStringValueOf(voteIdentifier);
    }

    @JsonIgnore
    public Date getLastVisit() {
        return last_visit;
    }

    @JsonProperty("city")
    public String getCity() {
        return city;
    }

    @JsonProperty("city")
    public void setCity(final String city) {
        this.city = city;
    }

    @JsonProperty("email")
    public String getEmail() {
        return email;
    }

    @JsonProperty("email")
    public void setEmail(final String email) {
        this.email = email;
    }

    @JsonProperty("email_anonymous")
    public boolean isEmailAnonymous() {
        return email_anonymous;
    }

    @JsonProperty("email_anonymous")
    public void setIsEmailAnonymous(final boolean isEmailAnonymous) {
        this.email_anonymous = isEmailAnonymous;
    }

    @JsonProperty("fb_connected")
    public boolean isFacebookConnected() {
        // The serialized fb_connected value comes from this getter, so it may be written as true
        // while the field is false: that happens when DataCachingManager says this slug is the
        // current user's and reports itself loaded.
        if (fb_connected) {
            return true;
        }

        final DataCachingManager dataCachingManager = DataCachingManager.getInstance();
        boolean isCachedUser = dataCachingManager.isCurrentUserSlug(slug);
        if (isCachedUser) {
            boolean metadataLoaded = dataCachingManager.isLoaded();
            if (metadataLoaded) {
                return true;
            }
        }

        return false;
    }

    @JsonProperty("fb_connected")
    public void setFb_connected(final boolean fbConnected) {
        this.fb_connected = fbConnected;
    }

    @JsonProperty("relationship")
    public String getRelationship() {
        return relationship;
    }

    @JsonProperty("relationship")
    public void setRelationship(final String relationship) {
        this.relationship = relationship;
    }

    @JsonProperty("slogan")
    public String getSlogan() {
        return slogan;
    }

    @JsonProperty("slogan")
    public void setSlogan(final String slogan) {
        this.slogan = slogan;
    }

    @JsonProperty("zip_code")
    public String getZip() {
        return zip_code;
    }

    @JsonProperty("zip_code")
    public void setZip(final String zip_code) {
        this.zip_code = zip_code;
    }

    @JsonProperty("country")
    public String getCountry() {
        return country;
    }

    @JsonProperty("country")
    public void setCountry(final String country) {
        this.country = country;
    }

    @JsonProperty("username")
    public String getUsername() {
        return username;
    }

    @JsonProperty("username")
    public void setUsername(final String username) {
        // A null username is reported to the crash reporter but still stored, so later code must
        // handle a null name.
        if (username == null) {
            CrashReporter.logException(new NullPointerException(), "user with slug " + getSlug() + " has value null as username");
        }
        this.username = username;
    }

    @JsonIgnore
    public GenderIdentifier getGenderIdentifier() {
        return GenderIdentifier.fromInt(gender);
    }

    public void setGenderIdentifier(GenderIdentifier genderIdentifier) {
        // Stores the enum's ordinal, and GenderIdentifier.fromInt reverses it, so reordering the
        // enum's constants would change which gender an existing int value means.
        gender = genderIdentifier.ordinal();
    }

    @JsonProperty("gender")
    public int getGender() {
        return gender;
    }

    @JsonProperty("gender")
    public void setGender(final int gender) {
        this.gender = gender;
    }

    @JsonProperty("properties")
    public UserProfileProperties getProperties() {
        return properties;
    }

    @JsonProperty("properties")
    public void setProperties(final UserProfileProperties properties) {
        this.properties = properties;
    }

    @JsonProperty("preferences")
    public UserProfilePreferences getPreferences() {
        return preferences;
    }

    @JsonProperty("preferences")
    public void setPreferences(final UserProfilePreferences preferences) {
        this.preferences = preferences;
    }

    @JsonProperty("settings")
    public UserProfileSettings getSettings() {
        return settings;
    }

    @JsonProperty("settings")
    public void setSettings(final UserProfileSettings settings) {
        this.settings = settings;
    }

    @JsonProperty("slug")
    public String getSlug() {
        return slug;
    }

    @JsonProperty("slug")
    public void setSlug(final String slug) {
        if (slug == null) {
            // The message uses whatever username has been set so far, which is null if the slug is
            // read from JSON first; the null slug is still stored.
            CrashReporter.logException(new NullPointerException(), "user with username " + username + " has value null as slug");
        }
        this.slug = slug;
    }

    @JsonProperty("similarities")
    public String[] getSimilarities() {
        return similarities;
    }

    @JsonProperty("similarities")
    public void setSimilarities(final String[] similarities) {
        this.similarities = similarities;
    }

    @JsonProperty("description")
    public String getDescription() {
        return description;
    }

    @JsonProperty("description")
    public void setDescription(final String description) {
        this.description = description;
    }

    @JsonIgnore
    @JsonProperty("hidden_gallery_status")
    public String getHiddenGalleryStatus() {
        return hiddenGalleryStatus;
    }

    @JsonProperty("hidden_gallery_status")
    public void setHiddenGalleryStatus(String hiddenGalleryStatus) {
        this.hiddenGalleryStatus = hiddenGalleryStatus;
    }

    @JsonIgnore
    public HiddenGalleryStatusIdentifier getHiddenGalleryStatusIdentifier() {
        return HiddenGalleryStatusIdentifier.fromHiddenGalleryStatusString(hiddenGalleryStatus);
    }

    public void setHiddenGalleryStatusIdentifier(HiddenGalleryStatusIdentifier hiddenGalleryStatusIdentifier) {
        // Writes the string form to hiddenGalleryStatus, the same field the hidden_gallery_status
        // JSON setter fills.
        hiddenGalleryStatus = HiddenGalleryStatusIdentifier.getStringValueOf(hiddenGalleryStatusIdentifier);
    }

    @JsonIgnore
    @JsonProperty("hidden_gallery_price")
    public int getHiddenGalleryPrice() {
        return hiddenGalleryPrice;
    }

    @JsonProperty("hidden_gallery_price")
    public void setHiddenGalleryPrice(int hiddenGalleryPrice) {
        this.hiddenGalleryPrice = hiddenGalleryPrice;
    }

    @JsonProperty("gallery")
    public UserProfileImage[] getGallery() {
        return gallery;
    }

    @JsonProperty("gallery")
    public void setGallery(UserProfileImage[] gallery) {
        // Keeps only the first 10 images; e.g. a 12-image array keeps indexes 0 to 9 and drops the
        // last two. addImageToGallery and the other helpers do not apply this cap.
        if (gallery != null && gallery.length > 10) {
            UserProfileImage[] newGallery = new UserProfileImage[10];
            System.arraycopy(gallery, 0, newGallery, 0, 10);
            gallery = newGallery;
        }
        this.gallery = gallery;
    }

    @JsonIgnore
    public void addImageToGallery(UserProfileImage image) {

        // Arrays.asList gives a fixed-size view, so it is copied into an ArrayList before adding;
        // the new array is then assigned, leaving any array a caller got earlier from getGallery
        // unchanged.
        List<UserProfileImage> galleryList = gallery == null ? new ArrayList<UserProfileImage>() : new ArrayList<UserProfileImage>(Arrays.asList(gallery));
        galleryList.add(image);
        this.gallery = galleryList.toArray(new UserProfileImage[0]);
    }

    @JsonIgnore
    public void deleteImageFromGallery(int imageId) {
        if (gallery == null) {
            return;
        }
        List<UserProfileImage> galleryList = new ArrayList<UserProfileImage>(Arrays.asList(gallery));
        for (int i = 0; i < galleryList.size(); i++) {
            if (galleryList.get(i).getImageId() == imageId) {
                galleryList.remove(i);
                break;
            }
        }
        this.gallery = galleryList.toArray(new UserProfileImage[0]);
    }

    @JsonIgnore
    public void updateImage(UserProfileImage image) {
        // Unlike the other gallery helpers, this replaces the element inside the existing array,
        // so callers holding that array see the change. Every element must be non-null, because
        // getImageId is called on each until a match is found.
        if (image == null || this.gallery == null) {
            return;
        }

        for (int i = 0; i < gallery.length; i++) {
            if (gallery[i].getImageId() == image.getImageId()) {
                gallery[i] = image;
                return;
            }
        }
    }

    @JsonIgnore
    public void setImageAsAvatar(int imageId) {
        if (gallery == null) {
            return;
        }
        List<UserProfileImage> galleryList = new ArrayList<UserProfileImage>(Arrays.asList(gallery));
        for (UserProfileImage galleryImage: galleryList) {
            if (galleryImage.getImageId() == imageId) {
                galleryImage.setAvatar(true);
                setAvatarImage(galleryImage);
            } else {
                galleryImage.setAvatar(false);
            }
        }
        this.gallery = galleryList.toArray(new UserProfileImage[0]);
    }


    @JsonProperty("last_action_at")
    public String getUnparsedLastActionDate() {
        return unparsedLastActionAt;
    }

    @JsonIgnore
    public Date getRegistration_at() {
        return registration_at;
    }

    @JsonProperty("registration_at")
    public String getUnparsedRegistrationAt() {
        return unparsedRegistrationAt;
    }

    @JsonProperty("registration_at")
    public void setRegistration_at(String registrationAt) {
        // Raw text is kept for serialization while the parsed Date is what the time helpers read.
        unparsedRegistrationAt = registrationAt;
        registration_at = CustomDateParser.parse(registrationAt);
    }

    @JsonProperty("last_action_at")
    public void setLast_action_at(String last_action_at) {
        // The slug passed to DataCachingManager is whatever has been set so far, so if
        // last_action_at is read before slug, the lookup gets null. The stored date is the
        // manager's answer, not always the parsed value.
        this.unparsedLastActionAt = last_action_at;
        this.last_action_at = DataCachingManager.getInstance().getLastActionDate(slug, CustomDateParser.parse(last_action_at));;
    }

    @JsonIgnore
    public Date updateAndGetLastActionDate() {
        // Re-queries the cache with the current date, then derives the online state from the
        // result, so the state field always matches the date most recently returned here.
        last_action_at = DataCachingManager.getInstance().getLastActionDate(slug, last_action_at);

        lastUsedOnlineStateIdentifier = AppUtils.getHourWindowState(last_action_at);

        return last_action_at;
    }

    public int getLastUsedOnlineStateIdentifier() {
        return lastUsedOnlineStateIdentifier;
    }

    @JsonIgnore
    public Date getLastActionDate() {
        return last_action_at;
    }

    @JsonProperty("last_visit")
    public String getUnparsedLastVisit() {
        return unparsedLastVisit;
    }

    @JsonProperty("last_visit")
    public void setLastVisit(String last_visit) {
        this.unparsedLastVisit = last_visit;
        // A null string clears the raw text but leaves the previously parsed last_visit Date in
        // place.
        if (last_visit != null) {
            this.last_visit = CustomDateParser.parse(last_visit);
        }
    }

    @JsonIgnore
    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    @JsonProperty("created_at")
    public void setCreatedAt(String createdAt) {
        this.unparsedcreatedAt = createdAt;
        this.createdAt = CustomDateParser.parse(createdAt);
    }

    @JsonProperty("created_at")
    @Nullable
    public String getUnparsedCreatedAt() {
        return unparsedcreatedAt;
    }

    @JsonIgnore
    @JsonProperty("distance")
    public double getDistance() {
        return distance;
    }

    @JsonProperty("distance")
    public void setDistance(final double distance) {
        this.distance = distance;
    }

    @Override
    public int compareTo(UserProfile userProfile) {
        // Two profiles with the same distance and slug compare as 0 even when equals returns false
        // because other fields differ.
        return COMPARATOR_USER_PROFILE_DISTANCE.compare(this, userProfile);
    }

    @JsonIgnore
    public String getAvatarImageUrl() {
        if (avatar != null) {
            return avatar.getUrl();
        }
        return null;
    }

    @JsonProperty("birthday")
    public void setBirthday(String birthday) {
        // For null, "false" or "true", unparsedBirthday is not touched and keeps any earlier
        // value, so the fallback date is never written back under the birthday key.
        if (birthday == null || birthday.equals("false") || birthday.equals("true")) {
            // fallback: 30 years of 365 days before now
            this.birthday = new Date(System.currentTimeMillis() - 946080000000L);
            CrashReporter.logException(new Throwable("birthday was null for slug " + slug), "birthday was null for slug " + slug);
        } else {
            this.unparsedBirthday = birthday;
            this.birthday = CustomDateParser.parse(birthday);

            // The parsed instant is shifted forward by Berlin's UTC offset at that moment; e.g. a
            // one-hour offset adds 3,600,000 ms, and the offset is larger during daylight saving.
            TimeZone tz = TimeZone.getTimeZone("Europe/Berlin");
            int offset = tz.getOffset(this.birthday.getTime());
            this.birthday = new Date(this.birthday.getTime() + offset);
        }
    }

    @JsonProperty("birthday")
    public String getUnparsedBirthday() {
        return unparsedBirthday;
    }

    @JsonProperty("is_unlocked")
    public boolean isUnlocked() {
        return is_unlocked;
    }

    @JsonProperty("is_unlocked")
    public void setIs_unlocked(boolean is_unlocked) {
        this.is_unlocked = is_unlocked;
    }

    /**
     * Bound to the JSON key "premium", not "isPremium".
     */
    @JsonProperty("premium")
    public boolean getIsPremium() {
        return isPremium;
    }

    @JsonProperty("premium")
    public void setIsPremium(boolean premium) {
        isPremium = premium;
    }

    /**
     * Bound to the JSON key "new".
     */
    @JsonProperty("new")
    public boolean isNew() {
        return isNew;
    }
    @JsonProperty("new")
    public void setIsNew(boolean aNew) {
        isNew = aNew;
    }

    /**
     * Bound to the JSON key "deviceID"; equals and hashCode ignore this field and its type.
     */
    @JsonProperty("deviceID")
    public String getLastRegisteredNotificationDeviceToken() {
        return lastNotificationDeviceId;
    }

    @JsonProperty("deviceID")
    public void setLastRegisteredNotificationDeviceToken(String lastNotificationDeviceId) {
        this.lastNotificationDeviceId = lastNotificationDeviceId;
    }

    @JsonProperty("type")
    public int getLastRegisteredNotificationDeviceTokenType() {
        return lastNotificationDeviceIdType;
    }

    @JsonProperty("type")
    public void setLastRegisteredNotificationDeviceTokenType(int lastNotificationDeviceIdType) {
        this.lastNotificationDeviceIdType = lastNotificationDeviceIdType;
    }

    public NotificationDeviceTokenTypeIdentifier getLastRegisteredNotificationDeviceTokenTypeIdentifier() {
        // Reverses the ordinal stored by the setter below, so the order of the enum's constants
        // fixes the meaning of the stored int.
        return NotificationDeviceTokenTypeIdentifier.fromInt(this.lastNotificationDeviceIdType);
    }

    public void setLastRegisteredNotificationDeviceTokenTypeIdentifier(NotificationDeviceTokenTypeIdentifier type) {
        this.lastNotificationDeviceIdType = type.ordinal();
    }

    @JsonIgnore
    public long getMinutesAfterRegistration() {
        if (getRegistration_at() != null) {
            // Integer division by 60,000 drops partial minutes; e.g. 150,000 ms after registration
            // gives 2. A registration date later than the synced clock is clamped to 0, as is a
            // missing date.
            long timeDif = (AppConfigService.getInstance().getSyncedTimeMillis(true) - getRegistration_at().getTime()) / (60 * 1000);
            if (timeDif < 0) {
                return 0;
            }
            return timeDif;
        }
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        // By default the last-action date and online state are left out, matching hashCode, which
        // hashes neither field.
        return equals(o, false, false);
    }

    public boolean equals(Object o, final boolean compareLastActionDates) {
        return equals(o, compareLastActionDates, false);
    }

    public boolean equals(Object o, final boolean compareLastActionDates, final boolean compareLastActionStates) {
        if (this == o) return true;
        // Exact class match means a subclass instance never equals a plain UserProfile, even with
        // identical fields.
        if (o == null || getClass() != o.getClass()) return false;

        UserProfile that = (UserProfile) o;
        // Compares the raw fb_connected field, not isFacebookConnected, so the cache lookup plays
        // no part in equality; Double.compare treats NaN as equal to NaN but 0.0 as different from
        // -0.0.
        return gender == that.gender &&
                hiddenGalleryPrice == that.hiddenGalleryPrice &&
                isPremium == that.isPremium &&
                is_unlocked == that.is_unlocked &&
                email_anonymous == that.email_anonymous &&
                fb_connected == that.fb_connected &&
                Double.compare(that.distance, distance) == 0 &&
                isNew == that.isNew &&
                Objects.equals(avatar, that.avatar) &&
                Objects.equals(properties, that.properties) &&
                Objects.equals(preferences, that.preferences) &&
                Objects.equals(settings, that.settings) &&
                Arrays.equals(gallery, that.gallery) &&
                Objects.equals(birthday, that.birthday) &&
                Objects.equals(registration_at, that.registration_at) &&
                (!compareLastActionDates || Objects.equals(last_action_at, that.last_action_at)) &&
                (!compareLastActionStates || lastUsedOnlineStateIdentifier == that.lastUsedOnlineStateIdentifier) &&
                Objects.equals(last_visit, that.last_visit) &&
                Objects.equals(createdAt, that.createdAt) &&
                Arrays.equals(similarities, that.similarities) &&
                Objects.equals(unparsedBirthday, that.unparsedBirthday) &&
                Objects.equals(hiddenGalleryStatus, that.hiddenGalleryStatus) &&
                Objects.equals(unparsedRegistrationAt, that.unparsedRegistrationAt) &&
                Objects.equals(unparsedLastActionAt, that.unparsedLastActionAt) &&
                Objects.equals(unparsedLastVisit, that.unparsedLastVisit) &&
                Objects.equals(unparsedcreatedAt, that.unparsedcreatedAt) &&
                Objects.equals(username, that.username) &&
                Objects.equals(slug, that.slug) &&
                Objects.equals(email, that.email) &&
                Objects.equals(city, that.city) &&
                Objects.equals(relationship, that.relationship) &&
                Objects.equals(slogan, that.slogan) &&
                Objects.equals(zip_code, that.zip_code) &&
                Objects.equals(country, that.country) &&
                Objects.equals(description, that.description);
    }

    @Override
    public int hashCode() {
        // Covers the same fields as the default equals. gallery and similarities are folded in
        // afterwards with Arrays.hashCode, since hashing an array object directly would use its
        // identity and break agreement with Arrays.equals.
        int result = Objects.hash(
                avatar,
                properties,
                preferences,
                settings,
                birthday,
                registration_at,
                last_visit,
                createdAt,
                unparsedBirthday,
                unparsedRegistrationAt,
                unparsedLastActionAt,
                unparsedLastVisit,
                unparsedcreatedAt,
                username,
                slug,
                email,
                city,
                relationship,
                slogan,
                zip_code,
                country,
                description,
                hiddenGalleryStatus,
                gender,
                hiddenGalleryPrice,
                isPremium,
                is_unlocked,
                email_anonymous,
                fb_connected,
                distance,
                isNew
        );
        // deal with arrays in another way
        result = 31 * result + Arrays.hashCode(gallery);
        result = 31 * result + Arrays.hashCode(similarities);
        return result;
    }

    @NonNull
    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies field references, so only the Date fields are given fresh copies
        // here. The clone shares avatar, properties, preferences, settings and the gallery and
        // similarities arrays with the original, so updateImage on one changes the other's
        // gallery, while add, delete and set-avatar replace the array on one side only.
        UserProfile cloned = (UserProfile) super.clone();

        if (birthday != null) {
            cloned.birthday = new Date(birthday.getTime());
        }
        if (registration_at != null) {
            cloned.registration_at = new Date(registration_at.getTime());
        }
        if (last_action_at != null) {
            cloned.last_action_at = new Date(last_action_at.getTime());
        }
        if (last_visit != null) {
            cloned.last_visit = new Date(last_visit.getTime());
        }
        if (createdAt != null) {
            cloned.createdAt = new Date(createdAt.getTime());
        }

        return cloned;
    }

}

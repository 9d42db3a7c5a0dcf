/*
 * Holds a user's profile attributes as ints together with privacy and consent flags, and maps them
 * to JSON keys. Attribute ints can also be read or set through identifier enums, converting with
 * fromInt and ordinal. Consent values come either from JSON setters or from setPrivacy, which
 * derives them from the user's answers through AnalyticsService.ConsentResolver, and
 * getClientDMAConsentState folds the ad-related ones into one value. The consent fields start at
 * -2 and keep it until one of those paths writes them.
 */
package com.example.myapp.DataServices.DataModel.userProfile;

import app.util.Logger;

import com.example.myapp.Analytics.AnalyticsService;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.BodyIdentifier;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.HousingIdentifier;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.IntentionIdentifier;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.KidsIdentifier;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.ProfessionIdentifier;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.RelationshipIdentifier;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.SportIdentifier;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserProfileProperties implements Serializable {

    public static final String PROPERTY_GOOGLE_ANALYTICS_PERMISSION = "analytics_" + UserProfileProperties.PROPERTY_GA_ANALYTICS_PERMISSION;
    public static final String PROPERTY_FACEBOOK_ANALYTICS_PERMISSION = "facebook_" + UserProfileProperties.PROPERTY_FB_ANALYTICS_PERMISSION;
    /**
     * Parent and child names are joined with "_", giving "gdpr_marketing_permission" here and
     * "gdpr_terms_of_service_accepted" on the next line.
     */
    public static final String PROPERTY_GDPR_MARKETING_PERMISSION = UserProfileProperties.PROPERTY_PARENT_GDPR + "_" + UserProfileProperties.PROPERTY_MARKETING_PERMISSION;
    public static final String PROPERTY_GDPR_TOS_ACCEPTED = UserProfileProperties.PROPERTY_PARENT_GDPR + "_" + UserProfileProperties.PROPERTY_TOS_ACCEPTED;
    public static final String PROPERTY_GOOGLE_EEA = UserProfileProperties.PROPERTY_PARENT_GOOGLE + "_" + UserProfileProperties.PROPERTY_EEA;
    /**
     * Yields "google_eea_settime", the same key written as a literal on setEEASetTime; likewise
     * PROPERTY_GOOGLE_NPA is "google_npa", the key on setNpa.
     */
    public static final String PROPERTY_GOOGLE_EEA_SETTIME = PROPERTY_GOOGLE_EEA + "_settime";
    public static final String PROPERTY_GOOGLE_NPA = UserProfileProperties.PROPERTY_PARENT_GOOGLE + "_" + UserProfileProperties.PROPERTY_NPA;
    public static final String PROPERTY_GOOGLE_AD_PERSONALIZATION = UserProfileProperties.PROPERTY_PARENT_GOOGLE + "_" + UserProfileProperties.PROPERTY_AD_PERSONALIZATION;
    public static final String PROPERTY_GOOGLE_AD_USER_DATA = UserProfileProperties.PROPERTY_PARENT_GOOGLE + "_" + UserProfileProperties.PROPERTY_AD_USER_DATA;
    private static final String PROPERTY_PARENT_GDPR = "gdpr";
    private static final String PROPERTY_MARKETING_PERMISSION = "marketing_permission";
    private static final String PROPERTY_TOS_ACCEPTED = "terms_of_service_accepted";
    private static final String PROPERTY_PARENT_FACEBOOK_ANALYTICS = "facebook";
    private static final String PROPERTY_FB_ANALYTICS_PERMISSION = "fb_analytics_permission";
    private static final String PROPERTY_PARENT_GOOGLE_ANALYTICS = "analytics";
    private static final String PROPERTY_GA_ANALYTICS_PERMISSION = "ga_analytics_permission";
    private static final String PROPERTY_PARENT_GOOGLE = "google";
    private static final String PROPERTY_EEA = "eea";
    private static final String PROPERTY_NPA = "npa"; // non-personalized ads
    private static final String PROPERTY_AD_PERSONALIZATION = "ad_personalization";
    private static final String PROPERTY_AD_USER_DATA = "ad_user_data";
    private String emailConfirmed;
    private long eeaSetTime;
    private int adultContent;
    private int body;
    private int housing;
    private int kids;
    private int profession;
    private int relationship;
    private int size;
    private int sport;
    private int wants;
    /**
     * Consent fields start at -2 and keep it until their JSON setter or setPrivacy writes them; -2
     * is also the no-decision result of getClientDMAConsentState.
     */
    private int isUserInEEA = -2;
    private int adPersonalization = -2;
    private int adUserData = -2;
    private int npa = -2;
    private int googleAnalyticsPermission = -2;
    private int facebookAnalyticsPermission = -2;
    private int marketingPermission = -2;
    private int acceptedTOS = -2;

    @JsonIgnore
    public int getAdPersonalization() {
        return adPersonalization;
    }

    @JsonIgnore
    public int getAdUserData() {
        return adUserData;
    }

    @JsonProperty("adultcontent")
    public int getAdultContent() {
        return adultContent;
    }

    @JsonProperty("body")
    public int getBody() {
        return body;
    }

    /**
     * Converts the stored int with the enum's fromInt; the other identifier getters below do the
     * same for their field.
     */
    public BodyIdentifier getBodyIdentifier() {
        return BodyIdentifier.fromInt(body);
    }

    @JsonIgnore
    public int getClientDMAConsentState() {
        // A marketing permission of 0 overrides both ad fields and yields -2. Otherwise a 1 in
        // either ad field wins over a 0, so adPersonalization 0 with adUserData 1 gives 1, and -2
        // comes back only when neither field is 0 or 1.
        if (marketingPermission == 0) {
            return -2;
        }
        if (adPersonalization == 1 || adUserData == 1) {
            return 1;
        }
        if (adPersonalization == 0 || adUserData == 0) {
            return 0;
        }
        return -2;
    }

    @JsonIgnore
    public long getEEASetTime() {
        return eeaSetTime;
    }

    @JsonProperty("emailconfirmed")
    public String getEmailConfirmed() {
        return emailConfirmed;
    }

    @JsonProperty("housing")
    public int getHousing() {
        return housing;
    }

    public HousingIdentifier getHousingIdentifier() {
        return HousingIdentifier.fromInt(housing);
    }

    @JsonProperty("kids")
    public int getKids() {
        return kids;
    }

    public KidsIdentifier getKidsIdentifier() {
        return KidsIdentifier.fromInt(kids);
    }

    @JsonIgnore
    public int getNpa() {
        return npa;
    }

    @JsonProperty("profession")
    public int getProfession() {
        return profession;
    }

    public ProfessionIdentifier getProfessionIdentifier() {
        return ProfessionIdentifier.fromInt(profession);
    }

    @JsonProperty("relationship")
    public int getRelationship() {
        return relationship;
    }

    public RelationshipIdentifier getRelationshipIdentifier() {
        return RelationshipIdentifier.fromInt(relationship);
    }

    @JsonProperty("size")
    public int getSize() {
        return size;
    }

    @JsonProperty("sport")
    public int getSport() {
        return sport;
    }

    public SportIdentifier getSportIdentifier() {
        return SportIdentifier.fromInt(sport);
    }

    @JsonProperty("wants")
    public int getWants() {
        return wants;
    }

    public IntentionIdentifier getWantsIdentifier() {
        return IntentionIdentifier.fromInt(wants);
    }

    @JsonIgnore
    public int hasFacebookAnalyticsPermission() {
        return facebookAnalyticsPermission;
    }

    @JsonIgnore
    public int hasGoogleAnalyticsPermission() {
        return googleAnalyticsPermission;
    }

    @JsonIgnore
    public int hasMarketingPermission() {
        return marketingPermission;
    }

    @JsonIgnore
    public int isUserInEEA() {
        return isUserInEEA;
    }

    @JsonProperty("google_ad_personalization")
    public void setAdPersonalization(int adPersonalization) {
        this.adPersonalization = adPersonalization;
    }

    @JsonProperty("google_ad_user_data")
    public void setAdUserData(int adUserData) {
        this.adUserData = adUserData;
    }

    @JsonProperty("adultcontent")
    public void setAdultContent(int adultContent) {
        this.adultContent = adultContent;
    }

    @JsonProperty("body")
    public void setBody(int body) {
        this.body = body;
    }

    public void setBodyIdentifier(BodyIdentifier bodyIdentifier) {
        // Stores the enum's ordinal, so the enum's declaration order decides the number written
        // under "body"; a null argument throws. The other identifier setters follow the same rule.
        body = bodyIdentifier.ordinal();
    }

    @JsonProperty("google_eea_settime")
    public void setEEASetTime(long eeaSetTime) {
        // JSON supplies seconds and the field holds milliseconds, so 1,500 becomes 1,500,000;
        // getEEASetTime returns the millisecond value.
        this.eeaSetTime = eeaSetTime * 1000; // msec
    }

    @JsonProperty("emailconfirmed")
    public void setEmailConfirmed(String emailconfirmed) {
        // Values shorter than four characters become null, so "abc" is stored as null while "abcd"
        // is kept.
        if (emailconfirmed != null && emailconfirmed.length() < 4) emailconfirmed = null;
        emailConfirmed = emailconfirmed;
    }

    @JsonProperty(PROPERTY_FACEBOOK_ANALYTICS_PERMISSION)
    public void setFacebookAnalyticsPermission(int facebookAnalyticsPermission) {
        this.facebookAnalyticsPermission = facebookAnalyticsPermission;
    }

    @JsonProperty(PROPERTY_GOOGLE_ANALYTICS_PERMISSION)
    public void setGoogleAnalyticsPermission(int googleAnalyticsPermission) {
        this.googleAnalyticsPermission = googleAnalyticsPermission;
    }

    @JsonProperty("housing")
    public void setHousing(int housing) {
        this.housing = housing;
    }

    public void setHousingIdentifier(HousingIdentifier housingIdentifier) {
        housing = housingIdentifier.ordinal();
    }

    @JsonProperty("kids")
    public void setKids(int kids) {
        this.kids = kids;
    }

    public void setKidsIdentifier(KidsIdentifier kidsIdentifier) {
        kids = kidsIdentifier.ordinal();
    }

    @JsonProperty(PROPERTY_GDPR_MARKETING_PERMISSION)
    public void setMarketingPermission(int marketingPermission) {
        this.marketingPermission = marketingPermission;
    }

    @JsonProperty("google_npa")
    public void setNpa(int npa) {
        this.npa = npa;
    }

    /**
     * Overwrites six stored consent values on every call, and the region and TOS acceptance only
     * when asked, deriving them from the raw answers instead of storing them as given.
     */
    public void setPrivacy(boolean setIsUserInEU, int userInEU, boolean acceptTOS, int marketingPermission, int trackingPermission) {
        // This resolved value becomes the stored marketing permission whatever the region.
        int resolvedMarketingPermission = AnalyticsService.ConsentResolver.resolveConsentState(marketingPermission, false);
        int npa;
        int adPersonalization;

        // A userInEU of exactly 0 sets the ad-personalization and analytics values to 1 without
        // consulting either permission argument; any other value, including -2, resolves them from
        // marketingPermission and trackingPermission.
        if (userInEU == 0) {
            npa = 1;
            adPersonalization = 1;
        }
        else {
            adPersonalization = AnalyticsService.ConsentResolver.resolveConsentState(marketingPermission, false);
            npa = AnalyticsService.ConsentResolver.resolveConsentState(trackingPermission, false);
        }

        // The region is stored only when setIsUserInEU is true, so callers can update consent
        // without changing it.
        if (setIsUserInEU)
            this.isUserInEEA = userInEU;

        this.marketingPermission = resolvedMarketingPermission;
        // Both analytics permissions take the local npa: 1 when userInEU is 0, otherwise the
        // resolved trackingPermission.
        this.googleAnalyticsPermission = npa;
        this.facebookAnalyticsPermission = npa;
        // adPersonalization and adUserData both take the local adPersonalization, so they always
        // match after this call and getClientDMAConsentState then depends only on that value and
        // marketingPermission.
        this.adPersonalization = adPersonalization; // dma
        this.adUserData = adPersonalization; // dma
        this.npa = adPersonalization;
        // Acceptance is only raised to 1 here; a false acceptTOS leaves the earlier value as it
        // was.
        if (acceptTOS)
            acceptedTOS = 1;

        Logger.log("properties", "set client side. isUserInEEA: " + isUserInEEA + " marketingPermission: " + this.marketingPermission + " adPersonalization: " + adPersonalization + " adUserData: " + adUserData + " npa: " + this.npa + " googleAnalyticsPermission: " + googleAnalyticsPermission + " facebookAnalyticsPermission: " + facebookAnalyticsPermission);
    }

    @JsonProperty("profession")
    public void setProfession(int profession) {
        this.profession = profession;
    }

    public void setProfessionIdentifier(ProfessionIdentifier professionIdentifier) {
        profession = professionIdentifier.ordinal();
    }

    @JsonProperty("relationship")
    public void setRelationship(int relationship) {
        this.relationship = relationship;
    }

    public void setRelationshipIdentifier(RelationshipIdentifier relationshipIdentifier) {
        relationship = relationshipIdentifier.ordinal();
    }

    @JsonProperty("size")
    public void setSize(int size) {
        this.size = size;
    }

    @JsonProperty("sport")
    public void setSport(int sport) {
        this.sport = sport;
    }

    public void setSportIdentifier(SportIdentifier sportIdentifier) {
        sport = sportIdentifier.ordinal();
    }

    @JsonProperty(PROPERTY_GDPR_TOS_ACCEPTED)
    public void setTOSAccepted(int tosAccepted) {
        acceptedTOS = tosAccepted;
    }

    @JsonProperty(PROPERTY_GOOGLE_EEA)
    public void setUserInEEA(int userInEEA) {
        isUserInEEA = userInEEA;
    }

    @JsonProperty("wants")
    public void setWants(int wants) {
        this.wants = wants;
    }

    public void setWantsIdentifier(IntentionIdentifier wantsIdentifier) {
        wants = wantsIdentifier.ordinal();
    }

    @JsonIgnore
    public boolean showAdultContent() {
        // Only exactly 1 counts as showing adult content; 0, -1 or any other value hides it.
        return adultContent == 1;
    }

    @JsonIgnore
    public int wasTOSAccepted() {
        // Returns -2 until JSON or setPrivacy sets the acceptance.
        return acceptedTOS;
    }
}

/*
 * Declares the app's shared identifier enums: radar view modes, image width classes, notification
 * and dialog kinds, page identifiers, parameter keys and user list types. The one piece of logic
 * is PageIdentifier.pageIdentifierOf, which turns a fragment or activity class name, possibly
 * followed by "?" and GET parameters, into the page it stands for. For the profile fragment it
 * reads the cached current user from DataCachingManager to tell the user's own profile from
 * someone else's, so that answer depends on login state at call time. Any name it does not list
 * makes it throw rather than return a fallback page.
 */
package com.example.myapp.constants;

import androidx.annotation.NonNull;
import com.example.myapp.DataServices.DataCachingManager;

/**
 * Holds the app-wide identifier enums (pages, parameter keys, list types, notifications, radar modes, image widths).
 */
public final class Identifiers {

    /**
     * A private constructor keeps the holder from being instantiated; only its nested enums are
     * meant to be used.
     */
    private Identifiers() {
    }

    /**
     * UNSPECIFIED is declared first, so it has ordinal 0 and comes before both real view modes in
     * compareTo.
     */
    public enum FlirtRadarMode {
            UNSPECIFIED,
            /** FlirtRadar in circular view */
            RADAR,
            /** FlirtRadar in list view */
            LIST;
        }

    /**
     * Declaration order fixes the ordinals (EXTRA_FULL_DISPLAY_WIDTH is 0, EIGHTH_DISPLAY_WIDTH is
     * 4), so reordering the constants changes any ordinal-based value.
     */
    public enum ImageWidthIdentifier {
            EXTRA_FULL_DISPLAY_WIDTH, FULL_DISPLAY_WIDTH, HALF_DISPLAY_WIDTH, QUARTER_DISPLAY_WIDTH, EIGHTH_DISPLAY_WIDTH
        }

    /**
     * Only declaration order gives these constants their ordinals; the blank lines group them but
     * do not affect any value.
     */
    public enum NotificationIdentifier {
            Unspecified,

            Notification_Delete_User_Image,
            Notification_Delete_User_Profile,
            Notification_DeleteDefinite_User_Profile,
            Notification_Message,
            /** Generic error with button for optional reporting */
            Notification_Error_WithReportOption,
            /** Generic error, without report option */
            Notification_General_Error,
            Notification_Email_Received,
            Notification_Email_Validation_Failure,
            Notification_City_Failure,
            Notification_Password_Failure,
            Notification_Profile_Image_Teaser,
            Notification_Save_Success,

            Notification_Match_Received,
            /** Chat message received */
            Notification_ChatMessage_Received,
            Notification_Complete_Profile,

            Notification_Follower_Received,
            Notification_ProfileVisit_Received,
            Notification_Credits_Received,
            Notification_DailyLogin_Received,

            Notification_Cash_In_Question,
            Notification_No_Credits,
            Notification_No_BlockedUsers,
            Notification_Unlock_Profile,
            Notification_NetworkConnectionLost,
            Notification_CloseApp,
            Notification_DeclineLegals,
            Notification_Profile_Image_Updated,
            Notification_Settings_Saved,
            /** A dialog where the user can choose between gallery and camera */
            Dialog_UserProfileGalleryOrCamera,

            NOTIFICATION_LOCATION_REQUIRED,

            Notification_ToCasino,

            Notification_FullRegistered,
            /**
             * With the constants above, Count has ordinal 33, the number of constants declared
             * before it; each constant added above it raises that by one.
             */
            Count // IMPORTANT!: keep Count last item
        }

    /**
     * Several constants, such as PAGE_RADAR_CONTAINER, PAGE_FAVORITES_LIST and
     * PAGE_CHATS_AND_MATCHES_CONTAINER, have no class name that maps to them in pageIdentifierOf.
     */
    public enum PageIdentifier {
            SOURCE_CONTROL,
            PAGE_INITIAL_APP_START,
            PAGE_LOGIN,
            PAGE_WEB_LOGIN,
            PAGE_FORGOT_PASSWORD,
            PAGE_REGISTRATION_GENDER,
            PAGE_REGISTRATION_AGE,
            PAGE_REGISTRATION_LOCATION,
            PAGE_REGISTRATION_USERNAME,
            PAGE_REGISTRATION_LEGAL_CONSENT,
            PAGE_REGISTRATION_EMAIL_VERIFICATION,
            PAGE_REGISTRATION_FACEBOOK_OVERVIEW,
            PAGE_MAIN,
            PAGE_CONTACTS_CONTAINER,
            PAGE_LIKE_ME_LIST,
            PAGE_LIKE_LIST,
            PAGE_VISITORS_LIST,
            PAGE_FAVORITES_LIST,
            PAGE_MATCHES_LIST,
            PAGE_GALLERY_CONTAINER,
            PAGE_GALLERY_ACCESS_LIST,
            PAGE_GALLERY_REQUESTS_LIST,
            PAGE_CHATS_AND_MATCHES_CONTAINER,
            PAGE_CONVERSATIONS_LIST,
            PAGE_LEGAL_CONTAINER,
            Page_Legal_Imprint,
            Page_Legal_GeneralTerms,
            Page_Legal_DataPrivacy,

            /** The container for flirt radar, for both view modes: circle and list */
            PAGE_RADAR_CONTAINER,
            /** Circular FlirtRadar */
            PAGE_RADAR_CIRCULAR,
            /** FlirtRadar as list */
            PAGE_RADAR_LIST,

            Page_BonusCredits,
            Page_MatchGame,
            PAGE_SEARCH,
            /** Another user's profile page */
            Page_Profile,
            Page_Profile_Own,
            Page_Chat,
            PAGE_MARKETING_MESSAGES,
            Page_UserGallery,
            Page_ReportUser,
            Page_Settings,
            Page_PasswordReset,
            Page_BlockedUserList,
            Page_BuyCredits,
            Page_CreditDetailsHistory,
            Page_RedeemCoupon,
            Page_Payment_Methods,
            Page_Micropayments_Browser,
            /** The promo tile shown in fullscreen */
            PAGE_PROMO_TILE_FULLSCREEN;

            /** Converts a class name, optionally followed by GET parameters, to its page identifier */
            @NonNull
            public static PageIdentifier pageIdentifierOf(@NonNull String className)
            {
                // Only an empty string reaches this throw; a null argument breaks the @NonNull
                // contract and stops at the isEmpty call with a NullPointerException.
                if (className.isEmpty()) {
                    throw new RuntimeException("Null or empty className is not expected here!");
                }

                // cut off any GET parameters
                String fragmentSimpleName = className.contains("?")
                        ? className.substring(0, className.indexOf("?"))
                        : className;

                // Matching is exact and case-sensitive on the text before the first "?". For
                // example, "ChatviewRedesignedFragment?id=7" is cut to
                // "ChatviewRedesignedFragment" and gives Page_Chat, while a package-qualified name
                // matches no case.
                switch (fragmentSimpleName)
                {
                    // Two class names map to the same circular radar page, so both screens report
                    // as one page.
                    case "NewRadarAsCircleViewFragment":
                    case "RadarFragment":
                        return PAGE_RADAR_CIRCULAR;
                    case "FlirtRadarAsListFragment":
                        return PAGE_RADAR_LIST;
                    case "MainFragment":
                        return PAGE_MAIN;
                    case "GeneralTermsFragment":
                    // The legal container reports as its general terms page, not as
                    // PAGE_LEGAL_CONTAINER.
                    case "LegalContainerFragment":
                        return Page_Legal_GeneralTerms;
                    case "DataPrivacyFragment":
                        return Page_Legal_DataPrivacy;
                    case "ImprintFragment":
                        return Page_Legal_Imprint;
                    case "FacebookRegistrationOverviewFragmentRedesigned":
                        return PAGE_REGISTRATION_FACEBOOK_OVERVIEW;

                    // The slug check runs on the full className, parameters included, not on the
                    // trimmed name. For example, "UserProfileRedesignedFragment?user=abc" gives
                    // Page_Profile_Own when the cached user's slug is "abc". With no cached user,
                    // or with a bare class name, the result is Page_Profile.
                    case "UserProfileRedesignedFragment":
                        if (DataCachingManager.getInstance().getCurrentUser() != null
                                && className.endsWith(DataCachingManager.getInstance().getCurrentUser().getSlug())) {
                            return Page_Profile_Own;
                        } else {
                            return Page_Profile;
                        }

                    case "ChatviewRedesignedFragment":
                        return Page_Chat;
                    case "InitialAppStartFragment":
                        return PAGE_INITIAL_APP_START;
                    case "FirstRegistrationStepGenderFragment":
                        return PAGE_REGISTRATION_GENDER;
                    case "SecondRegistrationStepAgeFragment":
                        return PAGE_REGISTRATION_AGE;
                    case "ThirdRegistrationStepLocationFragment":
                        return PAGE_REGISTRATION_LOCATION;
                    case "FourthRegistrationStepUsernameFragment":
                        return PAGE_REGISTRATION_USERNAME;
                    case "SixthRegistrationStepLegalConsentFragment":
                        return PAGE_REGISTRATION_LEGAL_CONSENT;
                    case "SeventhRegistrationStepEmailVerification":
                        return PAGE_REGISTRATION_EMAIL_VERIFICATION;
                    case "ForgotPasswordFragment":
                        return PAGE_FORGOT_PASSWORD;
                    case "ReportUserFragment":
                        return Page_ReportUser;
                    case "LoginFragment":
                        return PAGE_LOGIN;
                    case "WebLoginFragment":
                        return PAGE_WEB_LOGIN;
                    // A container fragment reports as the list page it shows, here the like list.
                    case "LikeListFragment":
                    case "FavoritesContainerFragment":
                        return PAGE_LIKE_LIST;
                    case "VisitorsListFragment":
                    // The contacts container reports as the visitors list, not as
                    // PAGE_CONTACTS_CONTAINER.
                    case "ContactsContainerFragment":
                        return PAGE_VISITORS_LIST;
                    case "MatchesListFragment":
                        return PAGE_MATCHES_LIST;
                    case "GalleryAccessAndRequestsContainerFragment":
                        return PAGE_GALLERY_CONTAINER;
                    case "GalleryAccessListFragment":
                        return PAGE_GALLERY_ACCESS_LIST;
                    case "GalleryRequestsListFragment":
                        return PAGE_GALLERY_REQUESTS_LIST;
                    case "ChatConversationsFragment":
                        return PAGE_CONVERSATIONS_LIST;
                    case "MatchGameFragment":
                        return Page_MatchGame;
                    case "SearchUsersListFragment":
                        return PAGE_SEARCH;
                    case "BlockedUsersListFragment":
                        return Page_BlockedUserList;
                    case "CreditsOperationsFragment":
                        return Page_BuyCredits;
                    case "CreditsDetailedHistoryFragment":
                        return Page_CreditDetailsHistory;
                    case "CouponsRedeemFragment":
                        return Page_RedeemCoupon;
                    case "PaymentMethodsFragment":
                        return Page_Payment_Methods;
                    case "MicropaymentsBrowserFragment":
                        return Page_Micropayments_Browser;

                    case "SettingsContainerFragment":
                        return Page_Settings;

                    case "SlotMachineFragment":
                        return Page_BonusCredits;

                    case "PhotoGalleryFragment":
                        return Page_UserGallery;

                    // An activity name is accepted too; MainActivity maps to SOURCE_CONTROL rather
                    // than to a page.
                    case "MainActivity":
                        return SOURCE_CONTROL;

                    case "LikeMeListFragment":
                        return PAGE_LIKE_ME_LIST;

                    case "MarketingMessagesFragment":
                        return PAGE_MARKETING_MESSAGES;

                    case "PromoTileFullscreenFragment":
                        return PAGE_PROMO_TILE_FULLSCREEN;

                    // Every class name without a case here ends in this exception, so a new page
                    // needs a case added before it can be passed in; the message carries the
                    // trimmed name.
                    default:
                        throw new RuntimeException("Please support the callName: " + fragmentSimpleName + "!");
                }
            }
        }

    public enum ParameterKeysIdentifiers
        {
            param1,
            param2
        }

    /**
     * RADAR also exists in FlirtRadarMode, so code that imports both constants statically has to
     * qualify one of them.
     */
    public enum UserListTypeIdentifier {
            BOOKMARK,
            BOOKMARK_ME,
            LIKE,
            LIKE_ME,
            VISITORS,
            MATCHES,
            BLOCKED,
            SEARCH,
            EYECATCHER,
            MATCH_GAME,
            RADAR,
            GALLERY_REQUEST,
            GALLERY_ACCESS,
            CONVERSATION_PROPOSAL
        }
}

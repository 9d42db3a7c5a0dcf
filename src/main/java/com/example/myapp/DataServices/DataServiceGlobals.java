/*
 * Groups the data layer's shared identifiers in a holder that cannot be instantiated. Its nested
 * RequestIdentifier enum names the request kinds, from logins and profile edits to media, chat,
 * payments, socket events and chained start-up requests. A constant's position fixes its ordinal
 * and its spelling fixes its name, so both matter wherever a value is stored, compared or sent.
 */
package com.example.myapp.DataServices;

/**
 * Holds the data layer's shared identifiers, such as the request codes of its broadcasts.
 */
public final class DataServiceGlobals {

    /**
     * The private constructor keeps the holder from being instantiated, and the final class cannot
     * be subclassed either.
     */
    private DataServiceGlobals() {
    }

    /**
     * ordinal() follows declaration order, so inserting or reordering constants shifts every later
     * ordinal. Renaming a constant changes its name(), and valueOf() then fails for the old string.
     */
    public enum RequestIdentifier {

        /**
         * Declared first, so its ordinal is 0.
         */
        Unspecified,

        /**
         * Counting by position, APIConfiguration is 1 and AssignCreditsInquiry is 2. A value kept
         * as an ordinal keeps this meaning only while this order stays.
         */
        APIConfiguration,

        AssignCreditsInquiry,

        GetStickers,
        /**
         * Two constants share this line, and both follow the declaration-order rule like the rest.
         */
        BuySticker, BUY_FREE_STICKER_GROUPS_AS_CHAIN,

        PreLoginUser,
        /**
         * LoginUser has ordinal 7, because six constants come before it: Unspecified at 0 through
         * PreLoginUser at 6, including both sticker constants.
         */
        LoginUser,
        LoginWithFacebook,
        LoginWithInstagram,
        LoginWithGoogle,
        LoginWithApple,
        ConnectUserFacebook,
        RegisterUserFacebook,
        RegisterUserInstagram,
        RegisterUserGoogle,
        RegisterUserApple,
        LogoutUser,

        UpdateUserProfile,
        /**
         * Names mix camel case and upper case. valueOf is case-sensitive, so
         * valueOf("SET_PROPERTY") resolves while valueOf("SetProperty") throws
         * IllegalArgumentException.
         */
        SET_PROPERTY,
        ASSIGN_PREFERENCE,
        REMOVE_ALL_PREFERENCE,
        RequestResetPassword,
        ChangeUserPassword,
        ChangeUserBirthDate,
        ChangeUserEmail,

        UserProfileDetails,
        UserProfileUsingApiKey,
        VoteAction,
        ContactInquiryList,
        ContactsList,
        ProposalsList,
        DeleteContactAction,
        UserImagesList,

        /**
         * These two have ordinals 34 and 35. Blank lines between blocks group the constants for
         * the eye only and do not affect numbering.
         */
        PREPARE_MEDIA_UPLOAD,
        MEDIA_UPLOAD,

        UploadImage,
        DeleteImage,
        SET_IMAGE_HIDDEN,
        REMOVE_IMAGE_HIDDEN,
        CREATE_GALLERY_REQUEST,
        RESPOND_TO_GALLERY_REQUEST,
        ChangeImageState,

        Credits,
        IAPValidation,
        OpenPaymentProcess,
        AppPaymentReport,
        UpdateLocation,
        SendContactInquiry,
        SendContactInquiryAnswer,
        COUNTER_LIKE_ALL,
        COUNTER_FAVORITE_ALL,

        ChatConversations,
        ChatConversation,
        ChatMessages,
        MARKETING_MESSAGES,
        CONVERSATIONS_AND_MARKETING_MESSAGES_AS_CHAIN,
        CHAT_SEND_TEXT_MESSAGE,
        CHAT_SEND_STICKER_MESSAGE,
        CHAT_SEND_MEDIA_MESSAGE,
        ChatMessageMarkAsRead,
        ChatMessageReceived,

        BlockingUser,
        UnblockingUser,
        RequestBlockedUsersList,

        Settings,
        SettingsUpdate,

        CreateProfileLogin,
        GetProfileLogin,
        DeleteProfileLogin,
        RegisterFcmToken,
        UnregisterFcmToken,

        LoadConfiguration,
        UserRegistrationWithBasicSetup,
        REGISTER_CONFIRM,
        RegistrationProfileWithEmail,
        UserRegistrationStep1_InitialData,
        UserRegistrationStep2_ConfirmProfile,
        UserRegistrationStep3_BasicSetup,
        ReportUserOrContent,
        UnlockUserProfile,
        DeleteSelfUserProfile,

        Validate,

        LIKE_PROFILES_LIST,
        LIKE_ME_PROFILES_LIST,
        BOOKMARK_PROFILES_LIST,
        BOOKMARK_ME_PROFILES_LIST,
        VISITORS_PROFILES_LIST,
        MATCHES_PROFILES_LIST,
        EYECATCHER_PROFILES_LIST,
        CREATE_EYECATCHER,
        SEARCH_PROFILES_LIST,
        RADAR_PROFILES_LIST,
        RADAR_BACKGROUND_IMAGE_URL,
        GALLERY_REQUEST_PROFILES_LIST,
        GALLERY_ACCESS_PROFILES_LIST,
        DELETE_GALLERY_ACCESS,
        CONVERSATION_PROPOSAL_PROFILES_LIST,

        /**
         * SOCKET_CREDITS_RECEIVED is declared much further down, outside this run of six SOCKET_
         * constants, so the socket kinds do not form one contiguous ordinal range.
         */
        SOCKET_LIKE_ME,
        SOCKET_MATCH,
        SOCKET_PROFILE_WAKEUP,
        SOCKET_PROFILE_SLEEP,
        SOCKET_PROFILE_WRITING,
        SOCKET_VISITOR,

        LiveStreamGetNotViewed,
        LiveStreamSetViewed,

        HotOrNotUserList,
        HotOrNotUserRating,

        GenerateValmeLioUrl,
        RequestGetProduct,

        NotificationSettings,
        AnonymityCheck,
        CreateDailyCredit,

        CouponCodeValidate,
        CouponCodeRedeem,
        CouponCodeRedeemPromoEvent,

        CasinoStatus,
        CasinoStart,
        CasinoConfirm,

        AdjustTrackerToken,
        ServerStatus,
        SERVER_TIME,
        COUNTER_LIKE_NEW,
        COUNTER_FAVORITE_NEW,
        CounterCreditBalance,

        ValidateEmail,

        DEV_AD_ID,

        SOCKET_CREDITS_RECEIVED,
        CURRENCY_EXCHANGE_RATE,
        INSTAGRAM_API_REQUEST_USER_PROFILE,
        CREATE_PROFILE_DEBUG,
        GET_INITIAL_APP_DATA_AS_CHAIN,
        /**
         * This is the last constant and has no trailing comma, so appending one requires adding a
         * comma here.
         */
        AUTO_LOGIN_AND_GET_PROFILE_AS_CHAIN
    }
}

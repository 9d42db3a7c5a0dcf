package com.example.myapp.constants;

/**
 * Count is a sentinel, not a notification: its ordinal equals the number of constants above it,
 * Unspecified included. Add new identifiers above Count so that number stays correct.
 */
public enum Identifiers$NotificationIdentifier {
        /**
         * Ordinal 0, a default distinct from every real notification.
         */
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
        Count // IMPORTANT!: keep Count last item
    }

/*
 * Declares a closed set of enum constants that name the arguments a notification can carry: its
 * identity and look, its content, up to three actions with their listeners, timing, how it may be
 * dismissed, and a few marketing-specific values. Each constant carries no data beyond its name
 * and ordinal.
 */
package com.example.myapp.Notifications;

public enum NotificationArgs
{
    Args_NotificationIdentifier,
    Args_NotificationTitle,
    Args_NotificationColor,
    Args_NotificationIsBlocking,
    Args_NotificationBoundToFragmentTag,
    Args_NotificationDrawable,
    Args_NotificationContent,
    Args_NotificationFirstActionTitle,
    Args_NotificationFirstActionListener,
    Args_NotificationFirstActionTimerStartValueSeconds,
    Args_NotificationSecondActionTitle,
    Args_NotificationSecondActionListener,
    Args_NotificationThirdActionTitle,
    Args_NotificationThirdActionListener,
    Args_NotificationInteractiveActionListener,
    Args_NotificationTimeout,
    Args_NotificationBindToInput,
    Args_NotificationIsDismissibleByBackPress,
    Args_NotificationIsDismissibleByBackgroundClick,
    Args_NotificationMarketingMessageContent,
    Args_ReversedBoldOrder,
    Args_ImageUrl,
    Args_ReceivedCreditsCount
}

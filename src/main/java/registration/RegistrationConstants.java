package registration;

/**
 * Fixed limits of the registration and reminder sheets.
 */
public final class RegistrationConstants {

    /**
     * Most unread conversations the unread-messages sheet lists (one thumbnail and message each);
     * the list's view cache holds the same number, so none is rebound while it scrolls.
     */
    public static final int MAX_UNREAD_CONVERSATION_THUMBNAIL_COUNT = 10;

    private RegistrationConstants() {
    }
}

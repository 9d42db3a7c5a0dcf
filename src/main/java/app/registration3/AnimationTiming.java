package app.registration3;

import java.util.regex.Pattern;

/**
 * App-wide timing values, input patterns and a few process-wide values shared between screens
 * and services (push tokens, chat billing units, device flags).
 */
public final class AnimationTiming {

    private AnimationTiming() {
    }

    // ---- delays (milliseconds) ----

    /** Time the soft keyboard needs to open before focus is moved on. */
    private static final long KEYBOARD_OPEN_DURATION = 300L;
    /** Delay before hiding the keyboard again after a warm-up show. */
    private static final long KEYBOARD_WARMUP_DELAY = 100L;
    /** Pause after the last keystroke before an input field is validated. */
    private static final long VALIDATION_DELAY = 700L;

    public static long getKeyboardOpenDuration() {
        return KEYBOARD_OPEN_DURATION;
    }

    public static long getAnimationDelay() {
        return KEYBOARD_OPEN_DURATION;
    }

    public static long getKeyboardWarmupDelay() {
        return KEYBOARD_WARMUP_DELAY;
    }

    public static long getValidationDelay() {
        return VALIDATION_DELAY;
    }

    // ---- input patterns ----

    public static final Pattern PATTERN_EMAIL = Pattern.compile(
            "[a-zA-Z0-9+._%\\-]{1,256}@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");
    /** Letters, digits and the special characters '.', ' ', '-' and '_'. */
    public static final Pattern PATTERN_USERNAME_VALIDATION_ALLOWED_CHARACTERS = Pattern.compile("[\\p{L}\\p{N}. _\\-]+");
    /** Matched against the first character alone: a letter or a digit. */
    public static final Pattern PATTERN_USERNAME_VALIDATION_FIRST_CHAR = Pattern.compile("[\\p{L}\\p{N}]");
    /** No two special characters in a row. */
    public static final Pattern PATTERN_USERNAME_VALIDATION_SPECIAL_CHARACTERS_CONSECUTIVE = Pattern.compile("(?!.*[. _\\-]{2}).*");
    /** Every special character stands between letters or digits. */
    public static final Pattern PATTERN_USERNAME_VALIDATION_SPECIAL_CHARACTERS_PLACEMENT = Pattern.compile("[\\p{L}\\p{N}]+([. _\\-][\\p{L}\\p{N}]+)*");
    /** At least one letter; a name of digits only is refused. */
    public static final Pattern PATTERN_USERNAME_VALIDATION_DIGITS = Pattern.compile(".*\\p{L}.*");

    /** Links written with https:// or starting with www.; the scheme is added when missing. */
    public static final Pattern httpsLinkPattern = Pattern.compile("(?:https://|www\\.)[^\\s]+");
    /** Links written with http://, kept as written. */
    public static final Pattern plainLinkPattern = Pattern.compile("http://[^\\s]+");

    // ---- chat billing ----

    /** Characters billed as one unit of a chat message. */
    public static int charactersPerBillingUnit = 160;
    /** Characters per price level shown by the circular counter. */
    public static int charsPerPriceLevel = 160;
    /** Message length used for a locally built conversation. */
    public static int defaultMessageLength = 160;
    /** A media message counts as this many characters, whatever its text. */
    public static int mediaMessageCharacterCount = 160;
    /** Characters counted for the selected sticker group; set when a sticker is picked. */
    public static int stickerCharacterCount = 0;
    /** Image option handed to every sticker item. */
    public static int stickerImageOption = 0;

    // ---- push and identity ----

    /** Last FCM token handed to the server in this process. */
    public static String fcmToken;
    /** FCM token kept for unregistering when the session has none. */
    public static String storedFcmToken;
    public static boolean tokenRegistered;
    /** Advertising id, when known. */
    public static String gpsAdid;
    /** Identifier the anonymous e-mail address is built from, when known. */
    public static String anonymousIdentifier;
    /** Lower-case manufacturer names whose devices get an id built from the Android ID. */
    public static String[] manufacturers = new String[0];

    // ---- diagnostics and device flags ----

    /** Body of the last response seen by the logging interceptor. */
    public static String lastResponseBody;
    /** When set, request failures carrying an exception are not logged. */
    public static boolean reportingDisabled;
    /** Network state is read from the network capabilities when set. */
    public static boolean useNetworkCapabilities = true;
    /** Device-model flags that class a device as low memory (none set by default). */
    public static boolean l, m, n, o, p;
}

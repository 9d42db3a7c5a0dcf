package settings;

/**
 * Settings state kept for the running process.
 */
public class SettingsFlags {

    /**
     * Set while the user's opt-in to the daily notification e-mail still has to be sent; the next
     * settings answer that has it off sends it once and clears the flag.
     */
    public static boolean pendingDailyEmailOptIn;
}

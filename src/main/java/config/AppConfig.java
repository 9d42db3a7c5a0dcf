package config;

/**
 * Fixed values of the app build.
 */
public final class AppConfig {

    /**
     * Slug used when the own profile has none. There is no such default, so callers fall back to
     * their no-profile path.
     */
    public static final String DEFAULT_VALUE = null;

    private AppConfig() {
    }
}

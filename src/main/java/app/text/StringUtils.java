package app.text;

import android.util.Patterns;

/**
 * Null-safe checks on strings, shared by the whole app (one class for every package that asked
 * for a StringUtils, StringChecks or TextHelper).
 */
public final class StringUtils {

    private StringUtils() {
    }

    /** True when the string is null or has no characters. */
    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNullOrEmpty(String value) {
        return isEmpty(value);
    }

    /** True when the string has at least one character. */
    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }

    public static boolean isPresent(String value) {
        return !isEmpty(value);
    }

    public static boolean isValid(String value) {
        return !isEmpty(value);
    }

    /** True when the string is null or holds only whitespace. */
    public static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    public static boolean isNotBlank(String value) {
        return !isBlank(value);
    }

    /** True when the string holds at least one non-whitespace character. */
    public static boolean hasText(String value) {
        return !isBlank(value);
    }

    /** Null-safe equality: two nulls are equal. */
    public static boolean areEqual(String first, String second) {
        return first == null ? second == null : first.equals(second);
    }

    public static boolean equals(String first, String second) {
        return areEqual(first, second);
    }

    /** True for a syntactically valid e-mail address. */
    public static boolean isValidEmail(String email) {
        return hasText(email) && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /** True for a two-letter country code (ISO 3166 alpha-2, as the profile stores it). */
    public static boolean isValidCountry(String countryCode) {
        return countryCode != null && countryCode.length() == 2
                && Character.isLetter(countryCode.charAt(0)) && Character.isLetter(countryCode.charAt(1));
    }
}

package app.radar2;

/**
 * Tap on a profile image of a radar circle; RadarView opens the profile for the slug.
 */
public interface TouchListener {
    void onProfileClick(String slug, String username);
}

package registration;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A latitude/longitude pair, e.g. the reg_latlon of a validated registration address.
 */
public class Coordinates {

    private static final Pattern NUMBER = Pattern.compile("-?\\d+(?:\\.\\d+)?");

    private final float latitude;
    private final float longitude;

    public Coordinates(double latitude, double longitude) {
        this.latitude = (float) latitude;
        this.longitude = (float) longitude;
    }

    /**
     * Reads the first two numbers of a text such as "52.5,13.4" or "lat/lng: (52.5,13.4)";
     * a text without two numbers gives 0, 0.
     */
    public Coordinates(String latLon) {
        float lat = 0f;
        float lon = 0f;
        if (latLon != null) {
            Matcher m = NUMBER.matcher(latLon);
            if (m.find()) {
                String first = m.group();
                if (m.find()) {
                    lat = Float.parseFloat(first);
                    lon = Float.parseFloat(m.group());
                }
            }
        }
        this.latitude = lat;
        this.longitude = lon;
    }

    public float getLatitude() {
        return latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    /** "latitude,longitude", the form the registration sends. */
    @Override
    public String toString() {
        return latitude + "," + longitude;
    }
}

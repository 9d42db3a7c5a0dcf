/*
 * Immutable geographic position whose equals and hashCode compare both coordinates, so positions
 * with the same degrees count as one value.
 */
package app.registration3;

/**
 * A geographic position in degrees, as the registration location steps keep it.
 */
public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LatLng)) return false;
        LatLng that = (LatLng) o;
        // Double.compare makes NaN equal to itself and tells 0.0 from -0.0, which keeps equals
        // consistent with the Double.hashCode values below.
        return Double.compare(latitude, that.latitude) == 0 && Double.compare(longitude, that.longitude) == 0;
    }

    @Override
    public int hashCode() {
        return 31 * Double.hashCode(latitude) + Double.hashCode(longitude);
    }

    @Override
    public String toString() {
        return "LatLng(" + latitude + "," + longitude + ")";
    }
}

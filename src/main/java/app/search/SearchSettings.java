/*
 * Value object for one set of search filters: coordinates, city, gender, intention, age range,
 * radius and sort order. Value equality lets an edited copy be compared with a cached one.
 */
package app.search;

import java.util.Objects;

public class SearchSettings implements Cloneable{

    private float latitude = 0;
    private float longitude = 0;
    private String city;
    /**
     * The -1 and -2 starting values mark fields as unset; the view holder fills -1 values from
     * user settings.
     */
    private int searchGender = -1
    , leaIntention = -2
    , ageFrom = -1, ageTo = -1
    , radius = 0
    , sortOrder = -1;


    public float getLatitude() {
        return latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    // The radius only counts while no coordinates are set
    public int getRadius() {
        // Radius applies only while both coordinates are 0; e.g. latitude 0, longitude 0 and
        // radius 10 give 10, while any non-zero coordinate gives -1.
        return (latitude == 0 && longitude == 0) ?
                radius
                : -1;
    }

    /**
     * Object.clone makes a shallow copy; all fields are primitives or an immutable String, so the
     * copy shares nothing mutable.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public int getAgeFrom() {
        return ageFrom;
    }

    public int getAgeTo() {
        return ageTo;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SearchSettings that = (SearchSettings)o;
        // Float.compare treats NaN as equal to itself and 0.0 as different from -0.0; the raw
        // radius field is compared, not getRadius.
        return Float.compare(that.latitude, latitude) == 0 && Float.compare(that.longitude, longitude) == 0 && searchGender == that.searchGender && leaIntention == that.leaIntention && ageFrom == that.ageFrom && ageTo == that.ageTo && radius == that.radius && sortOrder == that.sortOrder && Objects.equals(city, that.city);
    }

    public String getCity() {
        return city;
    }

    public int getSearchGender() {
        return searchGender;
    }

    public int getLeaIntention() {
        return leaIntention;
    }

    @Override
    public int hashCode() {
        // Hashes the same nine fields that equals compares, keeping the two consistent.
        return Objects.hash(city, latitude, longitude, searchGender, leaIntention, ageFrom, ageTo, radius, sortOrder);
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public void setAgeFrom(int ageFrom) {
        this.ageFrom = ageFrom;
    }

    public void setAgeTo(int ageTo) {
        this.ageTo = ageTo;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setSearchGender(int searchGender) {
        this.searchGender = searchGender;
    }

    public void setLeaIntention(int leaIntention) {
        this.leaIntention = leaIntention;
    }


}

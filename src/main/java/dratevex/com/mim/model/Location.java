/*
 * Holds one store location of the site as a plain bean: an int id plus seven strings for name,
 * address parts and phone. Each field is read and written through its own accessor with no checks,
 * so a string stays null until set. DatabaseService.insertLocations writes every field into its
 * own column of the location table, one row per location.
 */
package dratevex.com.mim.model;

/**
 * A store location of the site, with its address flattened into plain fields.
 */
public class Location {
    /**
     * locationId is stored as given, so a location never given one is written with 0.
     */
    private int locationId;
    private String name;
    private String street;
    private String city;
    private String region;
    private String country;
    private String postalCode;
    private String phone;

    public int getLocationId() {
        return locationId;
    }

    public void setLocationId(int locationId) {
        this.locationId = locationId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}

/*
 * Holds one named unit query with its count and location, storing each value exactly as set, with
 * no checks.
 */
package dratevex.com.mim.model;

/**
 * A named unit query. storeLocationId is 0 for filters that belong to no location.
 */
public class Filter {
    private String name;
    private int count;
    /**
     * The query text that Stream hands to the unit service once the site has been verified.
     */
    private String query;
    private String location;
    private int storeLocationId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getStoreLocationId() {
        return storeLocationId;
    }

    public void setStoreLocationId(int storeLocationId) {
        this.storeLocationId = storeLocationId;
    }
}

/*
 * Holds one visibility, copies itself field by field and sorts by name. Unit's copy constructor
 * copies each visibility through it. DatabaseService writes every field but localId as a column
 * and reads all of them back.
 */
package dratevex.com.mim.model;

/**
 * A place a unit can be shown (a showroom or a sales channel). A site's visibilities carry its
 * site id; a unit's carry its unit id (site id -1) and localUnitId, the unit's row id.
 * Visibilities sort by name.
 */
public class Visibility implements Comparable<Visibility> {
    /**
     * localId is the row id that insertVisibilities sets; updateVisibility finds the row by it
     * when it is above 0, and otherwise by visibilityId together with unitId.
     */
    private long localId;
    private int visibilityId;
    private int siteId;
    private int unitId;
    private long localUnitId;
    private String name;
    private String type;
    private boolean active;

    public Visibility() {
    }

    public Visibility(Visibility visibility) {
        localId = visibility.localId;
        visibilityId = visibility.visibilityId;
        siteId = visibility.siteId;
        unitId = visibility.unitId;
        localUnitId = visibility.localUnitId;
        name = visibility.name;
        type = visibility.type;
        active = visibility.active;
    }

    @Override
    public int compareTo(Visibility other) {
        // A null name compares as an empty one, so it sorts before any named visibility and two
        // unnamed ones compare equal; e.g. null against "Lot" gives a negative result.
        String a = name == null ? "" : name;
        String b = other.name == null ? "" : other.name;
        // Case is ignored, so "lot" and "Lot" compare equal whatever the other fields hold.
        return a.compareToIgnoreCase(b);
    }

    public long getLocalId() {
        return localId;
    }

    public void setLocalId(long localId) {
        this.localId = localId;
    }

    public int getVisibilityId() {
        return visibilityId;
    }

    public void setVisibilityId(int visibilityId) {
        this.visibilityId = visibilityId;
    }

    public int getSiteId() {
        return siteId;
    }

    public void setSiteId(int siteId) {
        this.siteId = siteId;
    }

    public int getUnitId() {
        return unitId;
    }

    public void setUnitId(int unitId) {
        this.unitId = unitId;
    }

    public long getLocalUnitId() {
        return localUnitId;
    }

    public void setLocalUnitId(long localUnitId) {
        this.localUnitId = localUnitId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}

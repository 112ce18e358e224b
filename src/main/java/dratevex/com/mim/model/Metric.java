/*
 * Holds one usage metric of a unit as a plain bean. DatabaseService.insertMetrics writes every
 * field into the metric table, and selectMetricsForUnit builds a Metric back from each row,
 * ordered by sequence and then row id.
 */
package dratevex.com.mim.model;

/**
 * A usage metric of a unit (hours, miles...). JsonParser stores -1 for a value it cannot use.
 */
public class Metric {
    private int metricId;
    /**
     * unitId is the server's unit id, and it is the only link between a metric and its unit in the
     * database.
     */
    private int unitId;
    private int profileId;
    private int sequence;
    /**
     * value is a whole number and is stored and read back as an int, so the -1 marker survives a
     * round trip through the database.
     */
    private int value;
    private boolean selected;
    private String abbreviation;
    private String name;

    public int getMetricId() {
        return metricId;
    }

    public void setMetricId(int metricId) {
        this.metricId = metricId;
    }

    public int getUnitId() {
        return unitId;
    }

    public void setUnitId(int unitId) {
        this.unitId = unitId;
    }

    public int getProfileId() {
        return profileId;
    }

    public void setProfileId(int profileId) {
        this.profileId = profileId;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    public void setAbbreviation(String abbreviation) {
        this.abbreviation = abbreviation;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

/*
 * Holds one attribute set on a unit. DatabaseService stores it in the unit attribute table and
 * finds and deletes it by unitId, the server's unit id, returning rows in row id order.
 */
package dratevex.com.mim.model;

/**
 * An attribute set on one unit, linked to it by the server unit id.
 */
public class UnitAttribute {
    /**
     * attributeId is a long and is stored and read back as one.
     */
    private long attributeId;
    private int unitId;
    private String name;
    private String type;
    private String value;

    public long getAttributeId() {
        return attributeId;
    }

    public void setAttributeId(long attributeId) {
        this.attributeId = attributeId;
    }

    public int getUnitId() {
        return unitId;
    }

    public void setUnitId(int unitId) {
        this.unitId = unitId;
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

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}

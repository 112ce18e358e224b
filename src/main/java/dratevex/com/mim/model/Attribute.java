/*
 * Holds one attribute of an industry as plain fields with getters and setters, storing each value
 * as set, with no checks.
 */
package dratevex.com.mim.model;

/**
 * An attribute an industry's units can carry. value is null when the service sent none.
 */
public class Attribute {
    private long attributeId;
    private String name;
    private String type;
    /**
     * industryId ties the attribute to the industry whose units can carry it. type is kept as the
     * raw string given.
     */
    private int industryId;
    private String value;

    public long getAttributeId() {
        return attributeId;
    }

    public void setAttributeId(long attributeId) {
        this.attributeId = attributeId;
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

    public int getIndustryId() {
        return industryId;
    }

    public void setIndustryId(int industryId) {
        this.industryId = industryId;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}

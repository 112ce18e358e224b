package dratevex.com.mim.model;

/**
 * A style of the catalog, within one equipment type.
 */
public class StyleType {
    private int styleTypeId;
    private int typeId;
    private String name;

    public void setStyleTypeId(int styleTypeId) {
        this.styleTypeId = styleTypeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public void setName(String name) {
        this.name = name;
    }
}

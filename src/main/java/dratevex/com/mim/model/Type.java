package dratevex.com.mim.model;

/**
 * An equipment type of the catalog, within one make.
 */
public class Type {
    private int typeId;
    private int makeId;
    private String name;

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public void setMakeId(int makeId) {
        this.makeId = makeId;
    }

    public void setName(String name) {
        this.name = name;
    }
}

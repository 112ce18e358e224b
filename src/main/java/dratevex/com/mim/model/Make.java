/*
 * Holds one make with its own id, the id of its industry and its name; only the make id can be
 * read back, the other two are set but never returned.
 */
package dratevex.com.mim.model;

/**
 * A manufacturer of the catalog, within one industry.
 */
public class Make {
    private int makeId;
    private int industryId;
    private String name;

    public int getMakeId() {
        return makeId;
    }

    public void setMakeId(int makeId) {
        this.makeId = makeId;
    }

    public void setIndustryId(int industryId) {
        this.industryId = industryId;
    }

    public void setName(String name) {
        this.name = name;
    }
}

package dratevex.com.mim.model;

/**
 * An industry of the catalog, the first level of the year/make/model walk.
 */
public class Industry {
    private int industryId;
    private String name;

    public int getIndustryId() {
        return industryId;
    }

    public void setIndustryId(int industryId) {
        this.industryId = industryId;
    }

    public void setName(String name) {
        this.name = name;
    }
}

/*
 * Carries one unit to and from the database as plain fields with an accessor pair each, four child
 * lists and a copy constructor. DatabaseService writes every scalar field through unitValues and
 * reads it back through cursorToUnit. The lists are stored through separate inserts, keyed by
 * localId for images and visibilities and by unitId for metrics and attributes. Catalog product
 * results share the class and the table, told apart only by the productResult flag, so inventory
 * queries filter on it. None of the setters check their input.
 */
package dratevex.com.mim.model;

import java.util.ArrayList;

/**
 * A unit of the dealer's inventory, or a catalog product result (productResult). localId is its
 * row id; unitId is the server's id, 0 until the server has the unit. The new, updated and delete
 * flags mark changes still to be sent.
 */
public class Unit {
    /**
     * localId is the unit table's row id: 0 until insertUnit stores the unit and writes the new id
     * back, and the key that updateUnit and deleteUnit find the row by.
     */
    private long localId;
    /**
     * unitId is what metrics and attributes are linked by; images and visibilities fall back to it
     * only when they have no row id of a unit, and updateUnit pushes it to them once it is above
     * 0.
     */
    private int unitId;
    private int year;
    private int makeId;
    /**
     * Prices are doubles, stored and read back as given with no rounding here.
     */
    private double price;
    /**
     * equipmentTypeId and the equipmentType string, like makeId and make, are separate columns;
     * nothing here checks that they agree.
     */
    private int equipmentTypeId;
    private int styleId;
    /**
     * linkedProductId and linkedProductName are stored side by side, and nothing keeps them in
     * step.
     */
    private int linkedProductId;
    private int industryId;
    private int hitsSeven;
    private int hitsThirty;
    private int hitsNinety;
    private int hitsThreeSixFive;
    private double dmsPrice;
    private int locationId;
    private int titleStatus;
    private int condition;
    private int priceLabel;
    private int usageStatus;
    private double salePrice;
    private double bestPrice;
    /**
     * Each boolean is stored as 1 or 0 and read back as true only for 1.
     */
    private boolean callForPrice;
    private boolean publishedOnWeb;
    private boolean useStockImages;
    private boolean displayInShowcaseCount;
    private boolean saleActive;
    /**
     * isNew, updated and delete each have their own column; DatabaseService counts a unit as
     * offline when any of them is 1, so only with all three cleared can deleteSyncedUnits remove
     * the row.
     */
    private boolean isNew;
    private boolean updated;
    private boolean delete;
    /**
     * productResult keeps catalog results in the same table as inventory: selectAllUnits,
     * selectOfflineUnits, selectUnitWithUnitId and deleteSyncedUnits leave out rows where it is 1.
     */
    private boolean productResult;
    /**
     * model, stockNumber and vin are free strings with no format check, and a null one is stored
     * as NULL.
     */
    private String model;
    private String stockNumber;
    private String vin;
    private String globalIdentifier;
    private String inventoryStatusValue;
    private String make;
    private String description;
    private String equipmentType;
    private String linkedProductName;
    private String primaryColor;
    private String trimColor;
    /**
     * lastUpdate and the sale dates are strings, stored and returned as given; nothing here parses
     * or compares them as dates.
     */
    private String lastUpdate;
    private String saleType;
    private String saleStartDate;
    private String saleEndDate;
    private String unfinalizedUnitId;
    private String url;
    /**
     * The four lists start empty, so code can loop over them without a null check; only a setter
     * given null changes that.
     */
    private ArrayList<Image> images = new ArrayList<Image>();
    private ArrayList<Visibility> visibilities = new ArrayList<Visibility>();
    private ArrayList<Metric> metrics = new ArrayList<Metric>();
    private ArrayList<UnitAttribute> unitAttributes = new ArrayList<UnitAttribute>();

    /**
     * Fields keep Java defaults, numbers 0, flags false and strings null, which is also what
     * unitValues writes for anything left unset.
     */
    public Unit() {
    }

    /**
     * A copy is a new unit: it takes every field but the two ids, and copies of the lists and of
     * each image and visibility, so changing the copy's leaves the original's as they are.
     */
    public Unit(Unit unit) {
        // Both ids stay 0, so updateUnit or deleteUnit on the copy matches no unit row until
        // insertUnit gives it a row id.
        year = unit.year;
        makeId = unit.makeId;
        price = unit.price;
        equipmentTypeId = unit.equipmentTypeId;
        styleId = unit.styleId;
        linkedProductId = unit.linkedProductId;
        industryId = unit.industryId;
        hitsSeven = unit.hitsSeven;
        hitsThirty = unit.hitsThirty;
        hitsNinety = unit.hitsNinety;
        hitsThreeSixFive = unit.hitsThreeSixFive;
        dmsPrice = unit.dmsPrice;
        locationId = unit.locationId;
        titleStatus = unit.titleStatus;
        condition = unit.condition;
        priceLabel = unit.priceLabel;
        usageStatus = unit.usageStatus;
        salePrice = unit.salePrice;
        bestPrice = unit.bestPrice;
        callForPrice = unit.callForPrice;
        publishedOnWeb = unit.publishedOnWeb;
        useStockImages = unit.useStockImages;
        displayInShowcaseCount = unit.displayInShowcaseCount;
        saleActive = unit.saleActive;
        // The pending-change flags and productResult are copied unchanged, so a copy of a unit
        // flagged updated is flagged updated too.
        isNew = unit.isNew;
        updated = unit.updated;
        delete = unit.delete;
        productResult = unit.productResult;
        model = unit.model;
        stockNumber = unit.stockNumber;
        vin = unit.vin;
        globalIdentifier = unit.globalIdentifier;
        inventoryStatusValue = unit.inventoryStatusValue;
        make = unit.make;
        description = unit.description;
        equipmentType = unit.equipmentType;
        linkedProductName = unit.linkedProductName;
        primaryColor = unit.primaryColor;
        trimColor = unit.trimColor;
        lastUpdate = unit.lastUpdate;
        saleType = unit.saleType;
        saleStartDate = unit.saleStartDate;
        saleEndDate = unit.saleEndDate;
        unfinalizedUnitId = unit.unfinalizedUnitId;
        url = unit.url;
        // Visibility's copy keeps the original's localId and localUnitId, so each copied
        // visibility still names the original's rows until those ids are set again.
        for (Image image : unit.images) {
            images.add(new Image(image));
        }
        for (Visibility visibility : unit.visibilities) {
            visibilities.add(new Visibility(visibility));
        }
        // Metrics and attributes are not copied: the new lists hold the same objects, so setting a
        // value on one unit's metric changes the other's.
        metrics.addAll(unit.metrics);
        unitAttributes.addAll(unit.unitAttributes);
    }

    public long getLocalId() {
        return localId;
    }

    public void setLocalId(long localId) {
        this.localId = localId;
    }

    public int getUnitId() {
        return unitId;
    }

    public void setUnitId(int unitId) {
        this.unitId = unitId;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMakeId() {
        return makeId;
    }

    public void setMakeId(int makeId) {
        this.makeId = makeId;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getEquipmentTypeId() {
        return equipmentTypeId;
    }

    public void setEquipmentTypeId(int equipmentTypeId) {
        this.equipmentTypeId = equipmentTypeId;
    }

    public int getStyleId() {
        return styleId;
    }

    public void setStyleId(int styleId) {
        this.styleId = styleId;
    }

    public int getLinkedProductId() {
        return linkedProductId;
    }

    public void setLinkedProductId(int linkedProductId) {
        this.linkedProductId = linkedProductId;
    }

    public int getIndustryId() {
        return industryId;
    }

    public void setIndustryId(int industryId) {
        this.industryId = industryId;
    }

    public int getHitsSeven() {
        return hitsSeven;
    }

    public void setHitsSeven(int hitsSeven) {
        this.hitsSeven = hitsSeven;
    }

    public int getHitsThirty() {
        return hitsThirty;
    }

    public void setHitsThirty(int hitsThirty) {
        this.hitsThirty = hitsThirty;
    }

    /**
     * The accessors of hitsNinety are spelled Nintey, and DatabaseService uses that spelling for
     * the HITS_NINETY column.
     */
    public int getHitsNintey() {
        return hitsNinety;
    }

    public void setHitsNintey(int hitsNinety) {
        this.hitsNinety = hitsNinety;
    }

    public int getHitsThreeSixFive() {
        return hitsThreeSixFive;
    }

    public void setHitsThreeSixFive(int hitsThreeSixFive) {
        this.hitsThreeSixFive = hitsThreeSixFive;
    }

    public double getDmsPrice() {
        return dmsPrice;
    }

    public void setDmsPrice(double dmsPrice) {
        this.dmsPrice = dmsPrice;
    }

    public int getLocationId() {
        return locationId;
    }

    public void setLocationId(int locationId) {
        this.locationId = locationId;
    }

    public int getTitleStatus() {
        return titleStatus;
    }

    public void setTitleStatus(int titleStatus) {
        this.titleStatus = titleStatus;
    }

    public int getCondition() {
        return condition;
    }

    public void setCondition(int condition) {
        this.condition = condition;
    }

    public int getPriceLabel() {
        return priceLabel;
    }

    public void setPriceLabel(int priceLabel) {
        this.priceLabel = priceLabel;
    }

    public int getUsageStatus() {
        return usageStatus;
    }

    public void setUsageStatus(int usageStatus) {
        this.usageStatus = usageStatus;
    }

    public double getSalePrice() {
        return salePrice;
    }

    public void setSalePrice(double salePrice) {
        this.salePrice = salePrice;
    }

    public double getBestPrice() {
        return bestPrice;
    }

    public void setBestPrice(double bestPrice) {
        this.bestPrice = bestPrice;
    }

    public boolean isCallForPrice() {
        return callForPrice;
    }

    public void setCallForPrice(boolean callForPrice) {
        this.callForPrice = callForPrice;
    }

    public boolean isPublishedOnWeb() {
        return publishedOnWeb;
    }

    public void setPublishedOnWeb(boolean publishedOnWeb) {
        this.publishedOnWeb = publishedOnWeb;
    }

    public boolean isUseStockImages() {
        return useStockImages;
    }

    public void setUseStockImages(boolean useStockImages) {
        this.useStockImages = useStockImages;
    }

    public boolean isDisplayInShowcaseCount() {
        return displayInShowcaseCount;
    }

    public void setDisplayInShowcaseCount(boolean displayInShowcaseCount) {
        this.displayInShowcaseCount = displayInShowcaseCount;
    }

    public boolean isSaleActive() {
        return saleActive;
    }

    public void setSaleActive(boolean saleActive) {
        this.saleActive = saleActive;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public boolean isUpdated() {
        return updated;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }

    public boolean isDelete() {
        return delete;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    public boolean isProductResult() {
        return productResult;
    }

    public void setProductResult(boolean productResult) {
        this.productResult = productResult;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getStockNumber() {
        return stockNumber;
    }

    public void setStockNumber(String stockNumber) {
        this.stockNumber = stockNumber;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getGlobalIdentifier() {
        return globalIdentifier;
    }

    public void setGlobalIdentifier(String globalIdentifier) {
        this.globalIdentifier = globalIdentifier;
    }

    public String getInventoryStatusValue() {
        return inventoryStatusValue;
    }

    public void setInventoryStatusValue(String inventoryStatusValue) {
        this.inventoryStatusValue = inventoryStatusValue;
    }

    public String getMake() {
        return make;
    }

    public void setMake(String make) {
        this.make = make;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getEquipmentType() {
        return equipmentType;
    }

    public void setEquipmentType(String equipmentType) {
        this.equipmentType = equipmentType;
    }

    public String getLinkedProductName() {
        return linkedProductName;
    }

    public void setLinkedProductName(String linkedProductName) {
        this.linkedProductName = linkedProductName;
    }

    public String getPrimaryColor() {
        return primaryColor;
    }

    public void setPrimaryColor(String primaryColor) {
        this.primaryColor = primaryColor;
    }

    public String getTrimColor() {
        return trimColor;
    }

    public void setTrimColor(String trimColor) {
        this.trimColor = trimColor;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public String getSaleType() {
        return saleType;
    }

    public void setSaleType(String saleType) {
        this.saleType = saleType;
    }

    public String getSaleStartDate() {
        return saleStartDate;
    }

    public void setSaleStartDate(String saleStartDate) {
        this.saleStartDate = saleStartDate;
    }

    public String getSaleEndDate() {
        return saleEndDate;
    }

    public void setSaleEndDate(String saleEndDate) {
        this.saleEndDate = saleEndDate;
    }

    public String getUnfinalizedUnitId() {
        return unfinalizedUnitId;
    }

    public void setUnfinalizedUnitId(String unfinalizedUnitId) {
        this.unfinalizedUnitId = unfinalizedUnitId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The list getters return the live lists, not copies; insertUnitWithData sets each image's and
     * visibility's unit row id in place through them.
     */
    public ArrayList<Image> getImages() {
        return images;
    }

    /**
     * setImages and the other list setters keep the list passed in, so later changes the caller
     * makes to it show in the unit; selectAllProductResults fills images this way.
     */
    public void setImages(ArrayList<Image> images) {
        this.images = images;
    }

    public ArrayList<Visibility> getVisibilities() {
        return visibilities;
    }

    public void setVisibilities(ArrayList<Visibility> visibilities) {
        this.visibilities = visibilities;
    }

    public ArrayList<Metric> getMetrics() {
        return metrics;
    }

    public void setMetrics(ArrayList<Metric> metrics) {
        this.metrics = metrics;
    }

    public ArrayList<UnitAttribute> getUnitAttributes() {
        return unitAttributes;
    }

    public void setUnitAttributes(ArrayList<UnitAttribute> unitAttributes) {
        this.unitAttributes = unitAttributes;
    }
}

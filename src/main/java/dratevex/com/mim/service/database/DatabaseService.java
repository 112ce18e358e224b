/*
 * Moves the model objects in and out of SQLite tables, using one DatabaseHelper and fetching its
 * writable database on every call. Units sit at the centre: insertUnitWithData writes the unit row
 * first and then its child rows tied to the new row id, and updateUnit passes a newly known server
 * id down to images and visibilities. Deletes remove child rows before the unit row, which the
 * bulk deletes need because their subqueries read the unit table. Rows with any of the new,
 * updated or delete flags at 1 count as offline and survive the bulk delete of synced units. Each
 * query closes its cursor in a finally block.
 */
package dratevex.com.mim.service.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import dratevex.com.mim.model.Attribute;
import dratevex.com.mim.model.Filter;
import dratevex.com.mim.model.Image;
import dratevex.com.mim.model.Location;
import dratevex.com.mim.model.Metric;
import dratevex.com.mim.model.Site;
import dratevex.com.mim.model.Unit;
import dratevex.com.mim.model.UnitAttribute;
import dratevex.com.mim.model.Visibility;

import java.util.ArrayList;

/**
 * Reads and writes the model objects in the tables DatabaseHelper builds. Callers share one
 * instance. Deletes that clear a table or a unit's rows return true once they ran, also when
 * nothing was stored; inserts return the new row id (-1 on failure).
 *
 * Images and unit visibilities belong to a unit through its row id (unit_local_id). A row with
 * no row id of its unit is matched by the server unit id instead.
 */
public class DatabaseService {
    private static DatabaseService instance = null;

    /**
     * The helper supplies the database and the table and column names every statement here is
     * built from.
     */
    private DatabaseHelper helper;

    // rows that carry a change still to be sent
    private static final String OFFLINE = "(" + DatabaseHelper.NEW + " IS 1 OR " + DatabaseHelper.UPDATED + " IS 1 OR "
            + DatabaseHelper.DELETE + " IS 1)";
    /**
     * Because IS never yields NULL, OFFLINE is always 0 or 1, so this negation is exact: a row
     * whose three flags are all 0 or NULL counts as synced.
     */
    private static final String NOT_OFFLINE = "NOT " + OFFLINE;
    /**
     * IFNULL counts a row with no product result value as inventory; a plain = 0 would leave it
     * out, as NULL = 0 is never true.
     */
    private static final String NOT_PRODUCT_RESULT = "IFNULL(" + DatabaseHelper.PRODUCT_RESULT + ", 0) = 0";

    /**
     * Private, so getInstance is the only way in; the helper comes from its own getInstance with
     * the same context.
     */
    private DatabaseService(Context context) {
        helper = DatabaseHelper.getInstance(context);
    }

    /**
     * Synchronized so two threads cannot both see null and build two services; only the first
     * call's context reaches DatabaseHelper.getInstance, and later contexts are ignored.
     */
    public static synchronized DatabaseService getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseService(context);
        }
        return instance;
    }

    /**
     * Asks the helper for the writable database at each call instead of keeping it in a field.
     */
    private SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }

    /**************************************
     * Site
     **************************************/
    public long insertSite(Site site) {
        // current goes in as a Boolean, which ContentValues stores as 1 or 0, the form getBoolean
        // expects.
        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.SITE_ID, site.getSiteId());
        values.put(DatabaseHelper.ACCOUNT_GUID, site.getAccountGuid());
        values.put(DatabaseHelper.ORGANIZATION_GUID, site.getOrganizationGuid());
        values.put(DatabaseHelper.EXPIRES, site.getExpires());
        values.put(DatabaseHelper.EMAIL, site.getEmail());
        values.put(DatabaseHelper.TOKEN, site.getToken());
        values.put(DatabaseHelper.CURRENT, site.isCurrent());
        return db().insert(DatabaseHelper.TABLE_SITE, null, values);
    }

    /**
     * The current site, or the newest stored one; null when none is stored.
     */
    public Site selectSite() {
        // Sorting by the current flag first puts a row flagged 1 ahead of those at 0, then the
        // higher row id first, and the limit keeps one row; e.g. rows 1 (current) and 2 (not
        // current) give row 1, and with neither current, row 2.
        Cursor cursor = db().query(DatabaseHelper.TABLE_SITE, null, null, null, null, null,
                DatabaseHelper.CURRENT + " DESC, " + DatabaseHelper.COLUMN_ID + " DESC", "1");
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            Site site = new Site();
            site.setSiteId(getInt(cursor, DatabaseHelper.SITE_ID));
            site.setAccountGuid(getString(cursor, DatabaseHelper.ACCOUNT_GUID));
            site.setOrganizationGuid(getString(cursor, DatabaseHelper.ORGANIZATION_GUID));
            site.setExpires(getString(cursor, DatabaseHelper.EXPIRES));
            site.setEmail(getString(cursor, DatabaseHelper.EMAIL));
            String token = getString(cursor, DatabaseHelper.TOKEN);
            // A stored null token comes back as "", so the Site built here holds the same default
            // as a new Site().
            site.setToken(token == null ? "" : token);
            site.setCurrent(getBoolean(cursor, DatabaseHelper.CURRENT));
            return site;
        } finally {
            cursor.close();
        }
    }

    /**
     * Only the site table is cleared; visibilities stored for a site stay until
     * deleteVisibilitiesForSite removes them by site id.
     */
    public boolean deleteSites() {
        db().delete(DatabaseHelper.TABLE_SITE, null, null);
        return true;
    }

    /**************************************
     * Filter, location and attribute
     **************************************/
    public long insertFilter(Filter filter) {
        // The five filter fields map one to one to columns, and the row is added with a plain
        // insert, with no lookup of an existing filter first.
        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.NAME, filter.getName());
        values.put(DatabaseHelper.COUNT, filter.getCount());
        values.put(DatabaseHelper.QUERY, filter.getQuery());
        values.put(DatabaseHelper.LOCATION, filter.getLocation());
        values.put(DatabaseHelper.STORE_LOCATION_ID, filter.getStoreLocationId());
        return db().insert(DatabaseHelper.TABLE_FILTER, null, values);
    }

    public boolean deleteFilters() {
        db().delete(DatabaseHelper.TABLE_FILTER, null, null);
        return true;
    }

    /**
     * Returns the number of rows stored.
     */
    public int insertLocations(ArrayList<Location> locations) {
        // Each location gets its own plain insert with no transaction around the loop; a rejected
        // row (-1) is left out of the count and the loop goes on, e.g. five locations with one
        // rejected return 4.
        int inserted = 0;
        for (Location location : locations) {
            ContentValues values = new ContentValues();
            values.put(DatabaseHelper.LOCATION_ID, location.getLocationId());
            values.put(DatabaseHelper.NAME, location.getName());
            values.put(DatabaseHelper.STREET, location.getStreet());
            values.put(DatabaseHelper.CITY, location.getCity());
            values.put(DatabaseHelper.REGION, location.getRegion());
            values.put(DatabaseHelper.COUNTRY, location.getCountry());
            values.put(DatabaseHelper.POSTAL_CODE, location.getPostalCode());
            values.put(DatabaseHelper.PHONE, location.getPhone());
            if (db().insert(DatabaseHelper.TABLE_LOCATION, null, values) > 0) {
                inserted++;
            }
        }
        return inserted;
    }

    public boolean deleteLocations() {
        db().delete(DatabaseHelper.TABLE_LOCATION, null, null);
        return true;
    }

    /**
     * Returns the number of rows stored.
     */
    public int insertAttributes(ArrayList<Attribute> attributes) {
        // Works like insertLocations: one plain insert per attribute, no transaction, rejected
        // rows not counted.
        int inserted = 0;
        for (Attribute attribute : attributes) {
            ContentValues values = new ContentValues();
            values.put(DatabaseHelper.ATTRIBUTE_ID, attribute.getAttributeId());
            values.put(DatabaseHelper.NAME, attribute.getName());
            values.put(DatabaseHelper.TYPE, attribute.getType());
            values.put(DatabaseHelper.INDUSTRY_ID, attribute.getIndustryId());
            values.put(DatabaseHelper.VALUE, attribute.getValue());
            if (db().insert(DatabaseHelper.TABLE_ATTRIBUTE, null, values) > 0) {
                inserted++;
            }
        }
        return inserted;
    }

    public boolean deleteAttributes() {
        db().delete(DatabaseHelper.TABLE_ATTRIBUTE, null, null);
        return true;
    }

    /**************************************
     * Unit
     **************************************/

    /**
     * Stores the unit's own row only; its images and visibilities are inserted by the caller.
     */
    public long insertUnit(Unit unit) {
        // On success the row id is written back into the unit, and updateUnit, deleteUnit and the
        // image and visibility links all use that id; after -1 the unit keeps the localId it had.
        long id = db().insert(DatabaseHelper.TABLE_UNIT, null, unitValues(unit));
        if (id > 0) {
            unit.setLocalId(id);
        }
        return id;
    }

    /**
     * Stores a unit as fetched from the service: its row, then its images, visibilities, metrics
     * and attributes, linked to the new row. Images of this server unit left behind by an older
     * row (offline images) are moved to the new one and stand for the fetched images of the same
     * id. A product result's images are flagged as such. Returns the unit's row id.
     */
    public long insertUnitWithData(Unit unit) {
        // A failed unit insert returns its -1 here before any child row is written, so no images
        // or visibilities are left without a unit row.
        long localId = insertUnit(unit);
        if (localId <= 0) {
            return localId;
        }
        // Images with this server id whose unit_local_id is null, 0 or the id of a row no longer
        // in the unit table move to the new row; e.g. offline images left when deleteSyncedUnits
        // removed row 7 of server unit 42 move to the new row of unit 42. Product results and
        // units with unit id 0 skip this, so a product result never takes over an inventory unit's
        // images.
        if (unit.getUnitId() > 0 && !unit.isProductResult()) {
            ContentValues values = new ContentValues();
            values.put(DatabaseHelper.UNIT_LOCAL_ID, localId);
            db().update(DatabaseHelper.TABLE_IMAGE, values, DatabaseHelper.UNIT_ID + " = ? AND IFNULL(" + DatabaseHelper.UNIT_LOCAL_ID
                    + ", 0) NOT IN (SELECT " + DatabaseHelper.COLUMN_ID + " FROM " + DatabaseHelper.TABLE_UNIT + ")",
                    new String[]{String.valueOf(unit.getUnitId())});
        }
        // Null entries are skipped. E.g. fetched image 15, whose stored row is flagged updated, is
        // not stored again and only the offline row stays; fetched image 16 with no such row, and
        // any image with id 0 or below, is stored.
        for (Image image : unit.getImages()) {
            // A server image whose stored row carries an unsent change keeps that row until it is sent.
            if (image != null && (image.getImageId() <= 0 || selectImages(DatabaseHelper.IMAGE_ID + " = ? AND " + OFFLINE,
                    new String[]{String.valueOf(image.getImageId())}).isEmpty())) {
                // The image is tied to the new row and marked with the unit's product result flag,
                // and insertImage then sets its localId.
                image.setUnitLocalId(localId);
                image.setProductResult(unit.isProductResult());
                insertImage(image);
            }
        }
        // The row id is set on the unit's own visibility objects before the batch insert, so
        // afterwards each one holds its localUnitId and, when stored, its new localId.
        for (Visibility visibility : unit.getVisibilities()) {
            visibility.setLocalUnitId(localId);
        }
        insertVisibilities(unit.getVisibilities());
        // Metrics and attributes keep the unitId they already carry; nothing here copies it from
        // the unit, and they are stored even when it is 0.
        insertMetrics(unit.getMetrics());
        insertUnitAttributes(unit.getUnitAttributes());
        return localId;
    }

    /**
     * Writes the unit's row by its local id and returns the rows changed. A unit that has its
     * server id passes it on to its images and visibilities.
     */
    public int updateUnit(Unit unit) {
        // The row is found by localId alone, so a unit never stored (localId 0) changes nothing
        // and returns 0, and its images and visibilities are left untouched.
        String[] args = new String[]{String.valueOf(unit.getLocalId())};
        int updated = db().update(DatabaseHelper.TABLE_UNIT, unitValues(unit), DatabaseHelper.COLUMN_ID + " = ?", args);
        // Once a server id is known it is written onto the images and visibilities under this row
        // id; e.g. a unit first stored with unitId 0 and later set to 42 gives its images unit_id
        // 42, which the image lookup by server id and insertUnitWithData's take-over then match.
        if (updated > 0 && unit.getUnitId() > 0) {
            ContentValues values = new ContentValues();
            values.put(DatabaseHelper.UNIT_ID, unit.getUnitId());
            db().update(DatabaseHelper.TABLE_IMAGE, values, DatabaseHelper.UNIT_LOCAL_ID + " = ?", args);
            db().update(DatabaseHelper.TABLE_VISIBILITY, values, DatabaseHelper.UNIT_LOCAL_ID + " = ?", args);
        }
        return updated;
    }

    /**
     * Product results are included here, unlike the lookup by server id.
     */
    public Unit selectUnitWithLocalUnitId(long localUnitId) {
        ArrayList<Unit> units = selectUnits(DatabaseHelper.COLUMN_ID + " = ?", new String[]{String.valueOf(localUnitId)});
        return units.isEmpty() ? null : units.get(0);
    }

    /**
     * The stored unit with this server id, product results left out; the oldest row if several.
     */
    public Unit selectUnitWithUnitId(int unitId) {
        // Product result rows can hold a server id too; NOT_PRODUCT_RESULT keeps them out of this
        // lookup.
        ArrayList<Unit> units = selectUnits(DatabaseHelper.UNIT_ID + " = ? AND " + NOT_PRODUCT_RESULT,
                new String[]{String.valueOf(unitId)});
        return units.isEmpty() ? null : units.get(0);
    }

    /**
     * Every unit but product results and units flagged deleted.
     */
    public ArrayList<Unit> selectAllUnits() {
        // Units flagged new or updated are included; only the delete flag hides a unit, with
        // IFNULL counting a null flag as not deleted.
        return selectUnits(NOT_PRODUCT_RESULT + " AND IFNULL(" + DatabaseHelper.DELETE + ", 0) = 0", null);
    }

    /**
     * Units flagged new, updated or deleted.
     */
    public ArrayList<Unit> selectOfflineUnits() {
        // Unlike selectAllUnits, this keeps units flagged deleted, so they are returned alongside
        // new and updated ones.
        return selectUnits(NOT_PRODUCT_RESULT + " AND " + OFFLINE, null);
    }

    /**
     * Product results, each with its images.
     */
    public ArrayList<Unit> selectAllProductResults() {
        // Only a product result flag of exactly 1 matches, while NOT_PRODUCT_RESULT counts a null
        // flag as inventory, so a row with a null flag falls on the inventory side in both.
        ArrayList<Unit> units = selectUnits(DatabaseHelper.PRODUCT_RESULT + " = 1", null);
        for (Unit unit : units) {
            // Images are filled in here only; the other unit selects return units with empty
            // lists. selectImagesForUnit skips images with a pending change.
            unit.setImages(selectImagesForUnit(unit));
        }
        return units;
    }

    /**
     * Deletes a unit's row, its images and visibilities, and, when it has a server id, its metrics
     * and attributes.
     */
    public boolean deleteUnit(Unit unit) {
        // Children go first and the unit row last: images and visibilities by row id, then metrics
        // and attributes by server id.
        String[] localArgs = new String[]{String.valueOf(unit.getLocalId())};
        db().delete(DatabaseHelper.TABLE_IMAGE, DatabaseHelper.UNIT_LOCAL_ID + " = ?", localArgs);
        db().delete(DatabaseHelper.TABLE_VISIBILITY, DatabaseHelper.UNIT_LOCAL_ID + " = ?", localArgs);
        // With unitId 0 metrics and attributes are kept, since a delete by unit id 0 would match
        // those of every other unit stored with unit id 0.
        if (unit.getUnitId() > 0) {
            deleteMetricsForUnit(unit);
            deleteUnitAttributesForUnit(unit);
        }
        db().delete(DatabaseHelper.TABLE_UNIT, DatabaseHelper.COLUMN_ID + " = ?", localArgs);
        return true;
    }

    /**
     * Deletes the stored units that carry no change still to be sent (product results left out),
     * with their visibilities, metrics, attributes and the images that carry no change either.
     */
    public boolean deleteSyncedUnits() {
        // Appending NOT_OFFLINE to the image delete keeps offline images even though their unit
        // row goes; insertUnitWithData later moves them to a new row of the same server unit.
        deleteUnitsWithData(NOT_PRODUCT_RESULT + " AND " + NOT_OFFLINE, " AND " + NOT_OFFLINE);
        return true;
    }

    /**
     * Deletes every product result and its images, visibilities, metrics and attributes.
     */
    public boolean deleteProductResults() {
        // An empty image condition removes every image of the product results, whatever their
        // flags.
        deleteUnitsWithData(DatabaseHelper.PRODUCT_RESULT + " = 1", "");
        return true;
    }

    /**
     * Deletes the units that the selection matches, with their visibilities, metrics and
     * attributes, and their images that also match imageCondition.
     */
    private void deleteUnitsWithData(String selection, String imageCondition) {
        // The %s template yields two subqueries over the same selection, one for row ids and one
        // for server ids; the selection is pasted in as raw SQL, as no arguments are bound here.
        String units = "SELECT %s FROM " + DatabaseHelper.TABLE_UNIT + " WHERE " + selection;
        String localIds = String.format(units, DatabaseHelper.COLUMN_ID);
        String unitIds = String.format(units, DatabaseHelper.UNIT_ID);
        // Child rows go first because these subqueries read the unit table and would match nothing
        // once its rows were deleted.
        db().delete(DatabaseHelper.TABLE_IMAGE, DatabaseHelper.UNIT_LOCAL_ID + " IN (" + localIds + ")" + imageCondition, null);
        db().delete(DatabaseHelper.TABLE_VISIBILITY, DatabaseHelper.UNIT_LOCAL_ID + " IN (" + localIds + ")", null);
        db().delete(DatabaseHelper.TABLE_METRIC, DatabaseHelper.UNIT_ID + " IN (" + unitIds + ")", null);
        db().delete(DatabaseHelper.TABLE_UNIT_ATTRIBUTE, DatabaseHelper.UNIT_ID + " IN (" + unitIds + ")", null);
        // The unit rows go last, by the same selection the subqueries used.
        db().delete(DatabaseHelper.TABLE_UNIT, selection, null);
    }

    private ArrayList<Unit> selectUnits(String selection, String[] selectionArgs) {
        ArrayList<Unit> units = new ArrayList<Unit>();
        // Units come back in row id order, so the single-unit lookups take the lowest row id that
        // matches.
        Cursor cursor = db().query(DatabaseHelper.TABLE_UNIT, null, selection, selectionArgs, null, null, DatabaseHelper.COLUMN_ID);
        try {
            while (cursor.moveToNext()) {
                units.add(cursorToUnit(cursor));
            }
        } finally {
            cursor.close();
        }
        return units;
    }

    /**
     * Every column but the row id is written, so updateUnit replaces the whole row from the object
     * and a field left unset overwrites the stored value with 0, false or null; unitId is written
     * even when 0.
     */
    private ContentValues unitValues(Unit unit) {
        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.UNIT_ID, unit.getUnitId());
        values.put(DatabaseHelper.YEAR, unit.getYear());
        values.put(DatabaseHelper.MAKE_ID, unit.getMakeId());
        values.put(DatabaseHelper.PRICE, unit.getPrice());
        values.put(DatabaseHelper.EQUIPMENT_TYPE_ID, unit.getEquipmentTypeId());
        values.put(DatabaseHelper.STYLE_ID, unit.getStyleId());
        values.put(DatabaseHelper.LINKED_PRODUCT_ID, unit.getLinkedProductId());
        values.put(DatabaseHelper.INDUSTRY_ID, unit.getIndustryId());
        values.put(DatabaseHelper.HITS_SEVEN, unit.getHitsSeven());
        values.put(DatabaseHelper.HITS_THIRTY, unit.getHitsThirty());
        values.put(DatabaseHelper.HITS_NINETY, unit.getHitsNintey());
        values.put(DatabaseHelper.HITS_THREE_SIXTY_FIVE, unit.getHitsThreeSixFive());
        values.put(DatabaseHelper.DMS_PRICE, unit.getDmsPrice());
        values.put(DatabaseHelper.LOCATION_ID, unit.getLocationId());
        values.put(DatabaseHelper.TITLE_STATUS, unit.getTitleStatus());
        values.put(DatabaseHelper.CONDITION, unit.getCondition());
        values.put(DatabaseHelper.PRICE_LABEL, unit.getPriceLabel());
        values.put(DatabaseHelper.USAGE_STATUS, unit.getUsageStatus());
        values.put(DatabaseHelper.SALE_PRICE, unit.getSalePrice());
        values.put(DatabaseHelper.BEST_PRICE, unit.getBestPrice());
        values.put(DatabaseHelper.CALL_FOR_PRICE, unit.isCallForPrice());
        values.put(DatabaseHelper.PUBLISHED_ON_WEB, unit.isPublishedOnWeb());
        values.put(DatabaseHelper.USE_STOCK_IMAGES, unit.isUseStockImages());
        values.put(DatabaseHelper.DISPLAY_IN_SHOWCASE_COUNT, unit.isDisplayInShowcaseCount());
        values.put(DatabaseHelper.SALE_ACTIVE, unit.isSaleActive());
        values.put(DatabaseHelper.NEW, unit.isNew());
        values.put(DatabaseHelper.UPDATED, unit.isUpdated());
        values.put(DatabaseHelper.DELETE, unit.isDelete());
        values.put(DatabaseHelper.PRODUCT_RESULT, unit.isProductResult());
        values.put(DatabaseHelper.MODEL, unit.getModel());
        values.put(DatabaseHelper.STOCK_NUMBER, unit.getStockNumber());
        values.put(DatabaseHelper.VIN, unit.getVin());
        values.put(DatabaseHelper.GLOBAL_IDENTIFIER, unit.getGlobalIdentifier());
        values.put(DatabaseHelper.INVENTORY_STATUS_VALUE, unit.getInventoryStatusValue());
        values.put(DatabaseHelper.MAKE, unit.getMake());
        values.put(DatabaseHelper.DESCRIPTION, unit.getDescription());
        values.put(DatabaseHelper.EQUIPMENT_TYPE, unit.getEquipmentType());
        values.put(DatabaseHelper.LINKED_PRODUCT_NAME, unit.getLinkedProductName());
        values.put(DatabaseHelper.PRIMARY_COLOR, unit.getPrimaryColor());
        values.put(DatabaseHelper.TRIM_COLOR, unit.getTrimColor());
        values.put(DatabaseHelper.LAST_UPDATE, unit.getLastUpdate());
        values.put(DatabaseHelper.SALE_TYPE, unit.getSaleType());
        values.put(DatabaseHelper.SALE_START_DATE, unit.getSaleStartDate());
        values.put(DatabaseHelper.SALE_END_DATE, unit.getSaleEndDate());
        values.put(DatabaseHelper.UNFINALIZED_UNIT_ID, unit.getUnfinalizedUnitId());
        values.put(DatabaseHelper.URL, unit.getUrl());
        return values;
    }

    private Unit cursorToUnit(Cursor cursor) {
        Unit unit = new Unit();
        // Only the row's own columns are read; the four lists stay empty and are loaded by their
        // own selects.
        unit.setLocalId(getLong(cursor, DatabaseHelper.COLUMN_ID));
        unit.setUnitId(getInt(cursor, DatabaseHelper.UNIT_ID));
        unit.setYear(getInt(cursor, DatabaseHelper.YEAR));
        unit.setMakeId(getInt(cursor, DatabaseHelper.MAKE_ID));
        unit.setPrice(getDouble(cursor, DatabaseHelper.PRICE));
        unit.setEquipmentTypeId(getInt(cursor, DatabaseHelper.EQUIPMENT_TYPE_ID));
        unit.setStyleId(getInt(cursor, DatabaseHelper.STYLE_ID));
        unit.setLinkedProductId(getInt(cursor, DatabaseHelper.LINKED_PRODUCT_ID));
        unit.setIndustryId(getInt(cursor, DatabaseHelper.INDUSTRY_ID));
        unit.setHitsSeven(getInt(cursor, DatabaseHelper.HITS_SEVEN));
        unit.setHitsThirty(getInt(cursor, DatabaseHelper.HITS_THIRTY));
        unit.setHitsNintey(getInt(cursor, DatabaseHelper.HITS_NINETY));
        unit.setHitsThreeSixFive(getInt(cursor, DatabaseHelper.HITS_THREE_SIXTY_FIVE));
        unit.setDmsPrice(getDouble(cursor, DatabaseHelper.DMS_PRICE));
        unit.setLocationId(getInt(cursor, DatabaseHelper.LOCATION_ID));
        unit.setTitleStatus(getInt(cursor, DatabaseHelper.TITLE_STATUS));
        unit.setCondition(getInt(cursor, DatabaseHelper.CONDITION));
        unit.setPriceLabel(getInt(cursor, DatabaseHelper.PRICE_LABEL));
        unit.setUsageStatus(getInt(cursor, DatabaseHelper.USAGE_STATUS));
        unit.setSalePrice(getDouble(cursor, DatabaseHelper.SALE_PRICE));
        unit.setBestPrice(getDouble(cursor, DatabaseHelper.BEST_PRICE));
        unit.setCallForPrice(getBoolean(cursor, DatabaseHelper.CALL_FOR_PRICE));
        unit.setPublishedOnWeb(getBoolean(cursor, DatabaseHelper.PUBLISHED_ON_WEB));
        unit.setUseStockImages(getBoolean(cursor, DatabaseHelper.USE_STOCK_IMAGES));
        unit.setDisplayInShowcaseCount(getBoolean(cursor, DatabaseHelper.DISPLAY_IN_SHOWCASE_COUNT));
        unit.setSaleActive(getBoolean(cursor, DatabaseHelper.SALE_ACTIVE));
        unit.setNew(getBoolean(cursor, DatabaseHelper.NEW));
        unit.setUpdated(getBoolean(cursor, DatabaseHelper.UPDATED));
        unit.setDelete(getBoolean(cursor, DatabaseHelper.DELETE));
        unit.setProductResult(getBoolean(cursor, DatabaseHelper.PRODUCT_RESULT));
        unit.setModel(getString(cursor, DatabaseHelper.MODEL));
        unit.setStockNumber(getString(cursor, DatabaseHelper.STOCK_NUMBER));
        unit.setVin(getString(cursor, DatabaseHelper.VIN));
        unit.setGlobalIdentifier(getString(cursor, DatabaseHelper.GLOBAL_IDENTIFIER));
        unit.setInventoryStatusValue(getString(cursor, DatabaseHelper.INVENTORY_STATUS_VALUE));
        unit.setMake(getString(cursor, DatabaseHelper.MAKE));
        unit.setDescription(getString(cursor, DatabaseHelper.DESCRIPTION));
        unit.setEquipmentType(getString(cursor, DatabaseHelper.EQUIPMENT_TYPE));
        unit.setLinkedProductName(getString(cursor, DatabaseHelper.LINKED_PRODUCT_NAME));
        unit.setPrimaryColor(getString(cursor, DatabaseHelper.PRIMARY_COLOR));
        unit.setTrimColor(getString(cursor, DatabaseHelper.TRIM_COLOR));
        unit.setLastUpdate(getString(cursor, DatabaseHelper.LAST_UPDATE));
        unit.setSaleType(getString(cursor, DatabaseHelper.SALE_TYPE));
        unit.setSaleStartDate(getString(cursor, DatabaseHelper.SALE_START_DATE));
        unit.setSaleEndDate(getString(cursor, DatabaseHelper.SALE_END_DATE));
        unit.setUnfinalizedUnitId(getString(cursor, DatabaseHelper.UNFINALIZED_UNIT_ID));
        unit.setUrl(getString(cursor, DatabaseHelper.URL));
        return unit;
    }

    /**************************************
     * Image
     **************************************/
    public long insertImage(Image image) {
        // As with units, the new row id is written back into the image only on success.
        long id = db().insert(DatabaseHelper.TABLE_IMAGE, null, imageValues(image));
        if (id > 0) {
            image.setLocalId(id);
        }
        return id;
    }

    /**
     * Writes the image by its local id, or by its image id when it has no local id. Returns the
     * rows changed.
     */
    public int updateImage(Image image) {
        // A positive localId picks that one row; otherwise every row with the image id is
        // rewritten, e.g. image id 15 stored under two unit rows updates both and returns 2.
        if (image.getLocalId() > 0) {
            return db().update(DatabaseHelper.TABLE_IMAGE, imageValues(image), DatabaseHelper.COLUMN_ID + " = ?",
                    new String[]{String.valueOf(image.getLocalId())});
        }
        return db().update(DatabaseHelper.TABLE_IMAGE, imageValues(image), DatabaseHelper.IMAGE_ID + " = ?",
                new String[]{String.valueOf(image.getImageId())});
    }

    /**
     * Returns the first match in sequence, then row id order; null when none.
     */
    public Image selectImageWithImageId(int imageId) {
        ArrayList<Image> images = selectImages(DatabaseHelper.IMAGE_ID + " = ?", new String[]{String.valueOf(imageId)});
        return images.isEmpty() ? null : images.get(0);
    }

    /**
     * Matches the exact path string; the first row in sequence order wins if several share it.
     */
    public Image selectImageWithLocalPath(String localPath) {
        ArrayList<Image> images = selectImages(DatabaseHelper.LOCAL_PATH + " = ?", new String[]{localPath});
        return images.isEmpty() ? null : images.get(0);
    }

    /**
     * The unit's images that carry no change still to be sent, in sequence order; ImageService
     * adds the offline ones.
     */
    public ArrayList<Image> selectImagesForUnit(Unit unit) {
        return selectImagesOfUnit(unit, NOT_OFFLINE);
    }

    /**
     * Same matching as selectImagesForUnit, but keeps only images with a pending change.
     */
    public ArrayList<Image> selectOfflineImagesForUnit(Unit unit) {
        return selectImagesOfUnit(unit, OFFLINE);
    }

    /**
     * Offline images of every unit, product results included, in sequence then row id order.
     */
    public ArrayList<Image> selectOfflineImages() {
        return selectImages(OFFLINE, null);
    }

    /**
     * Deletes the unit's server images (image id above 0), by its local id.
     */
    public boolean deleteServerImagesForUnit(Unit unit) {
        // Rows with image id 0 or below are kept; rows above 0 go whatever their change flags, so
        // a server image with a pending change is removed too.
        db().delete(DatabaseHelper.TABLE_IMAGE, DatabaseHelper.UNIT_LOCAL_ID + " = ? AND " + DatabaseHelper.IMAGE_ID + " > 0",
                new String[]{String.valueOf(unit.getLocalId())});
        return true;
    }

    /**
     * Removes every row with this image id, whichever unit it belongs to.
     */
    public boolean deleteImageWithImageId(int imageId) {
        db().delete(DatabaseHelper.TABLE_IMAGE, DatabaseHelper.IMAGE_ID + " = ?", new String[]{String.valueOf(imageId)});
        return true;
    }

    /**
     * Deletes the row of an image kept as a local file: by its local id, or by its path when it
     * has no local id.
     */
    public boolean deleteLocalImage(Image image) {
        // Unlike the table deletes, this reports whether a row went: true only when the delete
        // removed one or more rows.
        if (image.getLocalId() > 0) {
            return db().delete(DatabaseHelper.TABLE_IMAGE, DatabaseHelper.COLUMN_ID + " = ?",
                    new String[]{String.valueOf(image.getLocalId())}) > 0;
        }
        // With neither a local id nor a path there is nothing to match, so nothing is deleted and
        // the result is false.
        if (image.getLocalPath() == null) {
            return false;
        }
        return db().delete(DatabaseHelper.TABLE_IMAGE, DatabaseHelper.LOCAL_PATH + " = ?", new String[]{image.getLocalPath()}) > 0;
    }

    private ArrayList<Image> selectImagesOfUnit(Unit unit, String condition) {
        if (unit.getUnitId() > 0) {
            // The OR is parenthesised so the flag condition applies to both ways of matching; e.g.
            // unit row 5 with server id 42 gets rows with unit_local_id 5, plus rows with unit_id
            // 42 whose unit_local_id is null, 0 or negative.
            return selectImages("(" + DatabaseHelper.UNIT_LOCAL_ID + " = ? OR (" + DatabaseHelper.UNIT_ID + " = ? AND IFNULL("
                    + DatabaseHelper.UNIT_LOCAL_ID + ", 0) <= 0)) AND " + condition,
                    new String[]{String.valueOf(unit.getLocalId()), String.valueOf(unit.getUnitId())});
        }
        // Without a server id only the row id links images to the unit.
        return selectImages(DatabaseHelper.UNIT_LOCAL_ID + " = ? AND " + condition, new String[]{String.valueOf(unit.getLocalId())});
    }

    private ArrayList<Image> selectImages(String selection, String[] selectionArgs) {
        ArrayList<Image> images = new ArrayList<Image>();
        // Ordered by sequence, with row id breaking ties between equal sequences.
        Cursor cursor = db().query(DatabaseHelper.TABLE_IMAGE, null, selection, selectionArgs, null, null,
                DatabaseHelper.SEQUENCE + ", " + DatabaseHelper.COLUMN_ID);
        try {
            while (cursor.moveToNext()) {
                Image image = new Image();
                image.setLocalId(getLong(cursor, DatabaseHelper.COLUMN_ID));
                image.setImageId(getInt(cursor, DatabaseHelper.IMAGE_ID));
                image.setStockImageId(getInt(cursor, DatabaseHelper.STOCK_IMAGE_ID));
                image.setUnitId(getInt(cursor, DatabaseHelper.UNIT_ID));
                image.setUnitLocalId(getLong(cursor, DatabaseHelper.UNIT_LOCAL_ID));
                image.setSequence(getInt(cursor, DatabaseHelper.SEQUENCE));
                image.setPrimary(getBoolean(cursor, DatabaseHelper.IS_PRIMARY));
                image.setNew(getBoolean(cursor, DatabaseHelper.NEW));
                image.setUpdated(getBoolean(cursor, DatabaseHelper.UPDATED));
                image.setDelete(getBoolean(cursor, DatabaseHelper.DELETE));
                image.setLocation(getString(cursor, DatabaseHelper.LOCATION));
                image.setThumbLocation(getString(cursor, DatabaseHelper.THUMB_LOCATION));
                image.setLocalPath(getString(cursor, DatabaseHelper.LOCAL_PATH));
                image.setProductResult(getBoolean(cursor, DatabaseHelper.PRODUCT_RESULT));
                images.add(image);
            }
        } finally {
            cursor.close();
        }
        return images;
    }

    /**
     * Every column but the row id, so updateImage rewrites the whole row from the object.
     */
    private ContentValues imageValues(Image image) {
        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.IMAGE_ID, image.getImageId());
        values.put(DatabaseHelper.STOCK_IMAGE_ID, image.getStockImageId());
        values.put(DatabaseHelper.UNIT_ID, image.getUnitId());
        values.put(DatabaseHelper.UNIT_LOCAL_ID, image.getUnitLocalId());
        values.put(DatabaseHelper.SEQUENCE, image.getSequence());
        values.put(DatabaseHelper.IS_PRIMARY, image.isPrimary());
        values.put(DatabaseHelper.NEW, image.isNew());
        values.put(DatabaseHelper.UPDATED, image.isUpdated());
        values.put(DatabaseHelper.DELETE, image.isDelete());
        values.put(DatabaseHelper.LOCATION, image.getLocation());
        values.put(DatabaseHelper.THUMB_LOCATION, image.getThumbLocation());
        values.put(DatabaseHelper.LOCAL_PATH, image.getLocalPath());
        values.put(DatabaseHelper.PRODUCT_RESULT, image.isProductResult());
        return values;
    }

    /**************************************
     * Visibility
     **************************************/

    /**
     * Returns the number of rows stored.
     */
    public int insertVisibilities(ArrayList<Visibility> visibilities) {
        // Each stored visibility gets its new row id; a rejected one keeps its old localId and is
        // left out of the count.
        int inserted = 0;
        for (Visibility visibility : visibilities) {
            long id = db().insert(DatabaseHelper.TABLE_VISIBILITY, null, visibilityValues(visibility));
            if (id > 0) {
                visibility.setLocalId(id);
                inserted++;
            }
        }
        return inserted;
    }

    /**
     * Writes the visibility by its local id, or by its visibility id and unit id when it has no
     * local id. Returns the rows changed.
     */
    public int updateVisibility(Visibility visibility) {
        // A positive localId picks one row; otherwise the visibility id together with the unit id
        // keeps the write to that unit's rows, not the same visibility id under another unit.
        if (visibility.getLocalId() > 0) {
            return db().update(DatabaseHelper.TABLE_VISIBILITY, visibilityValues(visibility), DatabaseHelper.COLUMN_ID + " = ?",
                    new String[]{String.valueOf(visibility.getLocalId())});
        }
        return db().update(DatabaseHelper.TABLE_VISIBILITY, visibilityValues(visibility),
                DatabaseHelper.VISIBILITY_ID + " = ? AND " + DatabaseHelper.UNIT_ID + " = ?",
                new String[]{String.valueOf(visibility.getVisibilityId()), String.valueOf(visibility.getUnitId())});
    }

    public ArrayList<Visibility> selectVisibilitiesForUnit(Unit unit) {
        if (unit.getUnitId() > 0) {
            // Matches the same way as images: by row id, or by server id for rows with no row id
            // of a unit, with no filter on any flag.
            return selectVisibilities("(" + DatabaseHelper.UNIT_LOCAL_ID + " = ? OR (" + DatabaseHelper.UNIT_ID + " = ? AND IFNULL("
                    + DatabaseHelper.UNIT_LOCAL_ID + ", 0) <= 0))",
                    new String[]{String.valueOf(unit.getLocalId()), String.valueOf(unit.getUnitId())});
        }
        return selectVisibilities(DatabaseHelper.UNIT_LOCAL_ID + " = ?", new String[]{String.valueOf(unit.getLocalId())});
    }

    /**
     * Site visibilities are found by site id alone, in row id order.
     */
    public ArrayList<Visibility> selectVisibilitiesForSite(Site site) {
        return selectVisibilities(DatabaseHelper.SITE_ID + " = ?", new String[]{String.valueOf(site.getSiteId())});
    }

    public boolean deleteVisibilitiesForSite(Site site) {
        db().delete(DatabaseHelper.TABLE_VISIBILITY, DatabaseHelper.SITE_ID + " = ?", new String[]{String.valueOf(site.getSiteId())});
        return true;
    }

    private ArrayList<Visibility> selectVisibilities(String selection, String[] selectionArgs) {
        ArrayList<Visibility> visibilities = new ArrayList<Visibility>();
        // Row id order, not name order; Visibility's compareTo gives name order when the list is
        // sorted.
        Cursor cursor = db().query(DatabaseHelper.TABLE_VISIBILITY, null, selection, selectionArgs, null, null, DatabaseHelper.COLUMN_ID);
        try {
            while (cursor.moveToNext()) {
                Visibility visibility = new Visibility();
                visibility.setLocalId(getLong(cursor, DatabaseHelper.COLUMN_ID));
                visibility.setVisibilityId(getInt(cursor, DatabaseHelper.VISIBILITY_ID));
                visibility.setSiteId(getInt(cursor, DatabaseHelper.SITE_ID));
                visibility.setUnitId(getInt(cursor, DatabaseHelper.UNIT_ID));
                visibility.setLocalUnitId(getLong(cursor, DatabaseHelper.UNIT_LOCAL_ID));
                visibility.setName(getString(cursor, DatabaseHelper.NAME));
                visibility.setType(getString(cursor, DatabaseHelper.TYPE));
                visibility.setActive(getBoolean(cursor, DatabaseHelper.ACTIVE));
                visibilities.add(visibility);
            }
        } finally {
            cursor.close();
        }
        return visibilities;
    }

    private ContentValues visibilityValues(Visibility visibility) {
        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.VISIBILITY_ID, visibility.getVisibilityId());
        values.put(DatabaseHelper.SITE_ID, visibility.getSiteId());
        values.put(DatabaseHelper.UNIT_ID, visibility.getUnitId());
        // UNIT_LOCAL_ID receives the visibility's localUnitId, the link that
        // selectVisibilitiesForUnit and deleteUnit use.
        values.put(DatabaseHelper.UNIT_LOCAL_ID, visibility.getLocalUnitId());
        values.put(DatabaseHelper.NAME, visibility.getName());
        values.put(DatabaseHelper.TYPE, visibility.getType());
        values.put(DatabaseHelper.ACTIVE, visibility.isActive());
        return values;
    }

    /**************************************
     * Metric and unit attribute
     **************************************/

    /**
     * Returns the number of rows stored.
     */
    public int insertMetrics(ArrayList<Metric> metrics) {
        // One plain insert per metric; rejected rows are skipped and not counted.
        int inserted = 0;
        for (Metric metric : metrics) {
            ContentValues values = new ContentValues();
            values.put(DatabaseHelper.METRIC_ID, metric.getMetricId());
            values.put(DatabaseHelper.UNIT_ID, metric.getUnitId());
            values.put(DatabaseHelper.PROFILE_ID, metric.getProfileId());
            values.put(DatabaseHelper.SEQUENCE, metric.getSequence());
            values.put(DatabaseHelper.VALUE, metric.getValue());
            values.put(DatabaseHelper.SELECTED, metric.isSelected());
            values.put(DatabaseHelper.ABBREVIATION, metric.getAbbreviation());
            values.put(DatabaseHelper.NAME, metric.getName());
            if (db().insert(DatabaseHelper.TABLE_METRIC, null, values) > 0) {
                inserted++;
            }
        }
        return inserted;
    }

    /**
     * The unit's metrics (by its server id) in sequence order.
     */
    public ArrayList<Metric> selectMetricsForUnit(Unit unit) {
        ArrayList<Metric> metrics = new ArrayList<Metric>();
        // Found by server id alone, as metrics hold no row id of their unit; ordered by sequence,
        // then row id.
        Cursor cursor = db().query(DatabaseHelper.TABLE_METRIC, null, DatabaseHelper.UNIT_ID + " = ?",
                new String[]{String.valueOf(unit.getUnitId())}, null, null, DatabaseHelper.SEQUENCE + ", " + DatabaseHelper.COLUMN_ID);
        try {
            while (cursor.moveToNext()) {
                Metric metric = new Metric();
                metric.setMetricId(getInt(cursor, DatabaseHelper.METRIC_ID));
                metric.setUnitId(getInt(cursor, DatabaseHelper.UNIT_ID));
                metric.setProfileId(getInt(cursor, DatabaseHelper.PROFILE_ID));
                metric.setSequence(getInt(cursor, DatabaseHelper.SEQUENCE));
                // value is read back as an int, so a stored -1 comes back unchanged.
                metric.setValue(getInt(cursor, DatabaseHelper.VALUE));
                metric.setSelected(getBoolean(cursor, DatabaseHelper.SELECTED));
                metric.setAbbreviation(getString(cursor, DatabaseHelper.ABBREVIATION));
                metric.setName(getString(cursor, DatabaseHelper.NAME));
                metrics.add(metric);
            }
        } finally {
            cursor.close();
        }
        return metrics;
    }

    public boolean deleteMetricsForUnit(Unit unit) {
        // Deletes by server id, so it covers every metric stored with the unit's unitId.
        db().delete(DatabaseHelper.TABLE_METRIC, DatabaseHelper.UNIT_ID + " = ?", new String[]{String.valueOf(unit.getUnitId())});
        return true;
    }

    /**
     * Returns the number of rows stored. The table's columns are NOT NULL, so an attribute
     * without a name or type is not stored.
     */
    public int insertUnitAttributes(ArrayList<UnitAttribute> unitAttributes) {
        int inserted = 0;
        for (UnitAttribute unitAttribute : unitAttributes) {
            ContentValues values = new ContentValues();
            values.put(DatabaseHelper.ATTRIBUTE_ID, unitAttribute.getAttributeId());
            values.put(DatabaseHelper.UNIT_ID, unitAttribute.getUnitId());
            values.put(DatabaseHelper.NAME, unitAttribute.getName());
            values.put(DatabaseHelper.TYPE, unitAttribute.getType());
            values.put(DatabaseHelper.VALUE, unitAttribute.getValue());
            // The loop goes on past a rejected row, so the count can be lower than the list size.
            if (db().insert(DatabaseHelper.TABLE_UNIT_ATTRIBUTE, null, values) > 0) {
                inserted++;
            }
        }
        return inserted;
    }

    public ArrayList<UnitAttribute> selectUnitAttributesForUnit(Unit unit) {
        ArrayList<UnitAttribute> unitAttributes = new ArrayList<UnitAttribute>();
        // Found by server id and returned in row id order.
        Cursor cursor = db().query(DatabaseHelper.TABLE_UNIT_ATTRIBUTE, null, DatabaseHelper.UNIT_ID + " = ?",
                new String[]{String.valueOf(unit.getUnitId())}, null, null, DatabaseHelper.COLUMN_ID);
        try {
            while (cursor.moveToNext()) {
                UnitAttribute unitAttribute = new UnitAttribute();
                unitAttribute.setAttributeId(getLong(cursor, DatabaseHelper.ATTRIBUTE_ID));
                unitAttribute.setUnitId(getInt(cursor, DatabaseHelper.UNIT_ID));
                unitAttribute.setName(getString(cursor, DatabaseHelper.NAME));
                unitAttribute.setType(getString(cursor, DatabaseHelper.TYPE));
                unitAttribute.setValue(getString(cursor, DatabaseHelper.VALUE));
                unitAttributes.add(unitAttribute);
            }
        } finally {
            cursor.close();
        }
        return unitAttributes;
    }

    public boolean deleteUnitAttributesForUnit(Unit unit) {
        // Deletes by server id, like deleteMetricsForUnit.
        db().delete(DatabaseHelper.TABLE_UNIT_ATTRIBUTE, DatabaseHelper.UNIT_ID + " = ?", new String[]{String.valueOf(unit.getUnitId())});
        return true;
    }

    /**************************************
     * Cursor values
     **************************************/
    private static int getInt(Cursor cursor, String column) {
        // Columns are looked up by name, and a name missing from the cursor throws
        // IllegalArgumentException instead of reading another column.
        return cursor.getInt(cursor.getColumnIndexOrThrow(column));
    }

    private static long getLong(Cursor cursor, String column) {
        return cursor.getLong(cursor.getColumnIndexOrThrow(column));
    }

    private static double getDouble(Cursor cursor, String column) {
        return cursor.getDouble(cursor.getColumnIndexOrThrow(column));
    }

    private static String getString(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    // booleans are stored as 1 or 0
    private static boolean getBoolean(Cursor cursor, String column) {
        // Only a stored 1 is true; 0, 2 or any other integer reads as false.
        return cursor.getInt(cursor.getColumnIndexOrThrow(column)) == 1;
    }
}

/*
 * Tests of the local SQLite layer. They cover the schema version and the upgrade through
 * DatabaseHelper, site storage through SiteService, and the storage of units, images, metrics and
 * visibilities. Rows are written straight through DatabaseService and read back through
 * UnitService and ImageService, so the tests check how those services join, order and filter the
 * stored rows.
 */
package dratevex.com.mim.service.database;

import static org.junit.Assert.*;

import android.database.sqlite.SQLiteDatabase;

import dratevex.com.mim.MimTestCase;
import dratevex.com.mim.model.*;
import dratevex.com.mim.service.image.ImageService;
import dratevex.com.mim.service.site.SiteService;
import dratevex.com.mim.service.unit.UnitService;

import java.util.*;

import org.junit.Test;

public class DatabaseServiceTest extends MimTestCase {

    /**
     * Inserts a unit with the given server id and new/updated/delete flags, then returns it. It is
     * public static so other tests can seed units with it.
     */
    public static Unit unit(DatabaseService db, int unitId, boolean isNew, boolean updated, boolean delete) {
        Unit unit = new Unit();
        unit.setUnitId(unitId);
        unit.setNew(isNew);
        unit.setUpdated(updated);
        unit.setDelete(delete);
        db.insertUnit(unit);
        return unit;
    }

    @Test
    public void createsSchemaEightAndUpgradesAnOlderFile() {
        SQLiteDatabase db = DatabaseHelper.getInstance(app).getWritableDatabase();
        // A fresh database must be at version 8 and must have unit.industry_id and
        // unit_attribute.attribute_id.
        assertEquals(8, db.getVersion());
        // a query of a missing table or column throws
        db.rawQuery("select industry_id from unit", null).close();
        db.rawQuery("select attribute_id from unit_attribute", null).close();
        db.close();
        // The file is closed and deleted so the next part can build an older file in its place.
        app.deleteDatabase("mim.db");

        // Builds a version-7 file by hand, with a minimal unit table and one row, so the next open
        // has to upgrade it.
        SQLiteDatabase old = app.openOrCreateDatabase("mim.db", 0, null);
        old.execSQL("create table unit(id integer primary key autoincrement, unit_id integer)");
        old.execSQL("insert into unit(unit_id) values (5)");
        old.setVersion(7);
        old.close();
        // A new helper instance rather than the singleton, so the file is opened again and the
        // upgrade from 7 to 8 runs.
        SQLiteDatabase upgraded = new DatabaseHelper(app).getWritableDatabase();
        assertEquals(8, upgraded.getVersion());
        // The old row survives the upgrade, and the new industry_id column can be queried beside
        // it.
        assertEquals(1, upgraded.rawQuery("select unit_id, industry_id from unit", null).getCount());
        upgraded.rawQuery("select industry_id, value from attribute", null).close();
        upgraded.rawQuery("select unit_id from unit_attribute", null).close();
    }

    @Test
    public void firstActivationStoresTheSiteAndRemovalClearsIt() {
        Site site = activate();
        assertEquals(101, site.getSiteId());
        assertTrue(site.getToken().length() > 0);
        SiteService.getInstance().deleteSite(app);
        assertNull(SiteService.getInstance().getSite(app));
    }

    @Test
    public void unitReadsBackWholeAndItsDuplicateTakesCopies() {
        DatabaseService db = DatabaseService.getInstance(app);
        Unit unit = new Unit();
        unit.setUnitId(7);
        long localId = db.insertUnit(unit);
        // The images are inserted out of order, with sequence 1 marked primary. They read back as
        // 1, 0, 2, so the primary image comes first and the rest follow by sequence.
        for (int sequence : new int[] {2, 0, 1}) {
            Image image = new Image();
            image.setUnitId(7);
            image.setUnitLocalId(localId);
            image.setSequence(sequence);
            image.setPrimary(sequence == 1);
            ImageService.getInstance().addImage(app, image);
        }
        Metric metric = new Metric();
        metric.setUnitId(7);
        db.insertMetrics(new ArrayList<>(Arrays.asList(metric)));
        Visibility visibility = new Visibility();
        visibility.setLocalUnitId(localId);
        db.insertVisibilities(new ArrayList<>(Arrays.asList(visibility)));

        Unit read = UnitService.getInstance().getUnitWithLocalUnitId(app, localId);
        List<Integer> order = new ArrayList<>();
        for (Image i : read.getImages()) order.add(i.getSequence());
        assertEquals(Arrays.asList(1, 0, 2), order);
        assertEquals(1, read.getMetrics().size());
        assertEquals(1, read.getVisibilities().size());
        // Looking up server id 7 must find the same row as the lookup by local id.
        assertEquals(localId, UnitService.getInstance().getUnitWithUnitId(app, 7).getLocalId());

        // the original keeps its own
        UnitService.getInstance().duplicateUnit(app, read);
        assertEquals(localId, read.getImages().get(0).getUnitLocalId());
        assertEquals(localId, read.getVisibilities().get(0).getLocalUnitId());
        // The database still gives the original its three images after the duplicate is made.
        assertEquals(3, UnitService.getInstance().getUnitWithLocalUnitId(app, localId).getImages().size());
        // The duplicate is the first offline unit. It has its own three images and one visibility.
        Unit duplicate = UnitService.getInstance().getOfflineUnits(app).get(0);
        assertEquals(3, duplicate.getImages().size());
        assertEquals(1, db.selectVisibilitiesForUnit(duplicate).size());
    }

    @Test
    public void listedUnitsLeaveOutDeletedOnesAndProductResults() {
        DatabaseService db = DatabaseService.getInstance(app);
        // Seeds unit 1 as plain, unit 2 marked for delete, and a product-result unit. Only unit 1
        // may appear in the listing.
        Unit synced = unit(db, 1, false, false, false);
        unit(db, 2, false, false, true);
        Unit product = new Unit();
        product.setProductResult(true);
        db.insertUnit(product);
        Image local = new Image();
        local.setUnitLocalId(synced.getLocalId());
        // A new image with a local path counts as offline, and the listing attaches it to unit 1.
        local.setNew(true);
        local.setLocalPath("/tmp/a.jpeg");
        db.insertImage(local);

        List<Unit> all = UnitService.getInstance().getAllUnits(app);
        assertEquals(1, all.size());
        assertEquals(1, all.get(0).getImages().size());
        assertEquals(1, ImageService.getInstance().getOfflineImages(app).size());
    }
}

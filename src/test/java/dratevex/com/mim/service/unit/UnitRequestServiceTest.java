/*
 * Drives UnitService's network calls through the request service and checks both the reply tagged
 * "unit_request_service" and what ends up in the local database. The cases cover a fetch that
 * replaces stored units but keeps offline edits, search and product results kept in separate
 * stores, and adding, updating, deleting and duplicating a unit. Most cases call activate first,
 * because the first assertion shows that a fetch without it is cancelled.
 */
package dratevex.com.mim.service.unit;

import static android.app.Activity.*;
import static org.junit.Assert.*;

import android.content.Intent;

import dratevex.com.mim.model.Unit;
import dratevex.com.mim.service.ServiceTestCase;
import dratevex.com.mim.service.database.DatabaseService;

import java.util.ArrayList;

import org.junit.Test;

public class UnitRequestServiceTest extends ServiceTestCase {
    private static final String U = "unit_request_service";
    private final UnitService units = UnitService.getInstance();

    /**
     * This starts the query and returns its reply. The stored units are read afterwards through
     * UnitService.
     */
    private Intent fetch(String query) {
        units.getUnitsForQuery(app, query);
        return reply(U);
    }

    /**
     * Joins the unit ids with single spaces so an order can be compared as one string, such as
     * "503 501 502". An empty list gives "".
     */
    private String ids(ArrayList<Unit> list) {
        String ids = "";
        for (Unit unit : list) ids += " " + unit.getUnitId();
        return ids.trim();
    }

    @Test
    public void fetchedUnitsReplaceTheStoredOnesButNotOfflineChanges() {
        // There is no activation yet, so this fetch must be cancelled.
        assertEquals(RESULT_CANCELED, result(fetch("sort=popular")));
        activate();
        Intent reply = fetch("sort=popular");
        assertEquals(RESULT_OK, result(reply));
        assertTrue(reply.getBooleanExtra("get", false));
        // The stored order must follow the popular sort of the reply, not the order of the ids.
        assertEquals("503 501 502 504 505", ids(units.getAllUnits(app)));
        Unit unit = units.getUnitWithUnitId(app, 501);
        assertEquals(3, unit.getImages().size());
        assertEquals(3, unit.getVisibilities().size());
        assertEquals(2, unit.getMetrics().size());
        assertEquals(2, unit.getUnitAttributes().size());

        // Marking the unit updated makes this edit an unsynced offline change. The next fetch for
        // location 11 replaces the stored list with "501 505 502", but it must keep this unit's
        // local model.
        unit.setModel("Changed offline");
        unit.setUpdated(true);
        DatabaseService.getInstance(app).updateUnit(unit);
        fetch("sort=recent&storeLocationId=11");
        assertEquals("501 505 502", ids(units.getAllUnits(app)));
        assertEquals("Changed offline", units.getUnitWithUnitId(app, 501).getModel());
    }

    @Test
    public void searchAndProductResultsAreStoredApart() {
        activate();
        // A search replaces the stored units with its matches, which are 501 and 505 for "john
        // deere".
        units.getUnitsForSearch(app, "john deere");
        Intent reply = reply(U);
        assertTrue(reply.getBooleanExtra("search", false));
        assertEquals("501 505", ids(units.getAllUnits(app)));

        // Product results go to their own store, so the unit list left by the search must stay
        // "501 505" after this call.
        units.getProductDataForQuery(app, "year=2018&makeId=10");
        reply = reply(U);
        assertEquals(RESULT_OK, result(reply));
        assertTrue(reply.getBooleanExtra("get_products", false));
        ArrayList<Unit> products = units.getProductDataResults(app);
        assertEquals("901", ids(products));
        assertEquals(9111, products.get(0).getImages().get(0).getStockImageId());
        assertEquals("501 505", ids(units.getAllUnits(app)));
    }

    @Test
    public void anAddedUnitTakesItsIdAndComesBackAsSent() {
        activate();
        Unit unit = new Unit();
        unit.setYear(2021);
        unit.setModel("Added");
        unit.setTitleStatus(2);
        unit.setPriceLabel(5);
        unit.setUsageStatus(2);
        unit.setDmsPrice(10.5);
        // The unit is inserted locally first so it has a local id to be found by. The reply to
        // this add must carry the "offline_request" flag.
        DatabaseService.getInstance(app).insertUnit(unit);
        units.addUnit(app, unit, true);
        Intent reply = reply(U);
        assertEquals(RESULT_OK, result(reply));
        assertTrue(reply.getBooleanExtra("add", false));
        assertTrue(reply.getBooleanExtra("offline_request", false));
        Unit added = units.getUnitWithLocalUnitId(app, unit.getLocalId());
        // The server id must be new (above the largest fetched id, 505), and the local row must no
        // longer count as new.
        assertTrue(added.getUnitId() > 505);
        assertFalse(added.isNew());

        // Fetching the unit back by its model checks that title status, price label, usage status
        // and DMS price survive the trip to the server unchanged.
        units.getUnitsForSearch(app, "Added");
        reply(U);
        Unit fetched = units.getUnitWithUnitId(app, added.getUnitId());
        assertEquals(2, fetched.getTitleStatus());
        assertEquals(5, fetched.getPriceLabel());
        assertEquals(2, fetched.getUsageStatus());
        assertEquals(10.5, fetched.getDmsPrice(), 0);
    }

    @Test
    public void updatesAndDeletesAUnit() {
        activate();
        fetch("sort=popular");
        Unit unit = units.getUnitWithUnitId(app, 502);
        unit.setModel("L2501 HST");
        units.updateUnit(app, unit, false);
        Intent reply = reply(U);
        assertEquals(RESULT_OK, result(reply));
        assertTrue(reply.getBooleanExtra("put", false));
        // The refetch shows that the new model reached the server, not just the local row.
        fetch("sort=popular");
        assertEquals("L2501 HST", units.getUnitWithUnitId(app, 502).getModel());

        units.deleteUnit(app, units.getUnitWithUnitId(app, 502), false);
        reply = reply(U);
        assertEquals(RESULT_OK, result(reply));
        assertTrue(reply.getBooleanExtra("delete", false));
        // The delete must remove the local row at once. The refetch then shows that 502 is gone
        // from the server's list as well.
        assertNull(DatabaseService.getInstance(app).selectUnitWithUnitId(502));
        fetch("sort=popular");
        assertEquals("503 501 504 505", ids(units.getAllUnits(app)));
    }

    @Test
    public void aDuplicateGetsItsOwnIdAndImages() {
        activate();
        fetch("sort=popular");
        units.duplicateUnit(app, units.getUnitWithUnitId(app, 501));
        Intent reply = reply(U);
        assertEquals(RESULT_OK, result(reply));
        assertTrue(reply.getBooleanExtra("duplicate", false));
        // The duplicate is expected to be stored after the five fetched units, at index 5.
        Unit copy = units.getAllUnits(app).get(5);
        assertTrue(copy.getUnitId() > 505);
        assertEquals(3, copy.getImages().size());
        // Each copied image must point to the copy, while the source unit's images keep unit id
        // 501.
        assertEquals(copy.getUnitId(), copy.getImages().get(0).getUnitId());
        assertEquals(3, copy.getVisibilities().size());
        assertEquals(501, units.getUnitWithUnitId(app, 501).getImages().get(0).getUnitId());
    }
}

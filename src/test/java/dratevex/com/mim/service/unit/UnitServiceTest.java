/*
 * Tests UnitService logic that works on the local database without a reply from a request service:
 * mapping text to numeric codes, moving a unit's selected metric, the order of the sync requests
 * built from offline units, and finalizing a unit from a product result. Units are seeded through
 * DatabaseServiceTest.unit, and syncing is checked by reading the queued service intents from the
 * Robolectric shadow of the app.
 */
package dratevex.com.mim.service.unit;

import static dratevex.com.mim.service.database.DatabaseServiceTest.unit;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import dratevex.com.mim.MimTestCase;
import dratevex.com.mim.model.*;
import dratevex.com.mim.service.database.DatabaseService;

import java.util.*;

import org.junit.Test;

public class UnitServiceTest extends MimTestCase {
    private final UnitService units = UnitService.getInstance();

    @Test
    public void mapsTextToNumbers() {
        assertEquals(4, units.getPriceLabelIntFromString("MakeAnOffer"));
        assertEquals(6, units.getPriceLabelIntFromString("Sold"));
        // Text that matches no price label maps to 0.
        assertEquals(0, units.getPriceLabelIntFromString("Other"));
        assertEquals(3, units.getTitleIntFromString("Flood"));
        // Both the short and the long form of a usage status are accepted: "N" gives 2 and "Used"
        // gives 1.
        assertEquals(2, units.getUsageStatusIntFromString("N"));
        assertEquals(1, units.getUsageStatusIntFromString("Used"));
        assertEquals(7, units.getSaleTypeIntFromString("Season's End"));
    }

    @Test
    public void selectingAMetricMovesTheValueOntoIt() {
        DatabaseService db = DatabaseService.getInstance(app);
        Unit unit = unit(db, 7, false, false, false);
        ArrayList<Metric> metrics = new ArrayList<>();
        // Seeds two metrics: Hours with the value 120, selected, and Miles with -1, not selected.
        for (int value : new int[] {120, -1}) {
            Metric metric = new Metric();
            metric.setUnitId(7);
            metric.setName(value > 0 ? "Hours" : "Miles");
            metric.setValue(value);
            metric.setSelected(value > 0);
            metrics.add(metric);
        }
        db.insertMetrics(metrics);
        // Selecting by the display name "Miles (mi)" must move the selection to Miles and carry
        // the value 120 over from Hours.
        units.updateSelectedMetricForUnitWithName(app, unit, "Miles (mi)");
        List<Metric> stored = db.selectMetricsForUnit(unit);
        assertFalse(stored.get(0).isSelected());
        assertTrue(stored.get(1).isSelected());
        assertEquals(120, stored.get(1).getValue());
    }

    @Test
    public void syncSendsOneRequestPerUnitDeleteFirst() {
        DatabaseService db = DatabaseService.getInstance(app);
        unit(db, 5, true, false, true);
        Unit added = unit(db, 0, true, true, false);
        unit(db, 6, false, true, false);
        unit(db, 8, false, false, false);
        // Four seeded units must yield three requests, in this order: a delete for unit 5, an add
        // identified by its local id, and a put for unit 6. Unit 8 sends nothing.
        units.syncOfflineData(app, units.getOfflineUnits(app));
        Intent first = shadowOf(app).getNextStartedService();
        assertTrue(first.getBooleanExtra("delete", false));
        assertEquals(5, first.getIntExtra("unit_id", 0));
        assertTrue(first.getBooleanExtra("offline_request", false));
        Intent second = shadowOf(app).getNextStartedService();
        assertTrue(second.getBooleanExtra("add", false));
        assertEquals(added.getLocalId(), second.getLongExtra("local_unit_id", 0));
        Intent third = shadowOf(app).getNextStartedService();
        assertEquals(6, third.getIntExtra("unit_id", 0));
        assertTrue(third.getBooleanExtra("put", false));
        // No fourth service start may be queued.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void finalizationTakesTheProductResultsStockImages() {
        DatabaseService db = DatabaseService.getInstance(app);
        Unit result = new Unit();
        result.setProductResult(true);
        result.setMake("A");
        // The product result gets one image with stock image id 5 and one with stock id 0.
        for (int stockImageId : new int[] {5, 0}) {
            Image image = new Image();
            image.setStockImageId(stockImageId);
            result.getImages().add(image);
        }
        db.insertUnitWithData(result);
        Unit unit = unit(db, 7, false, false, false);
        unit.setLinkedProductId(3);

        // After finalization, the linked product id set beforehand must stay 3, and the unit must
        // get one image, reassigned to unit 7. The product result must still hold both of its
        // images.
        units.updateUnitWithUnitDataForFinalization(app, unit, units.getProductDataResults(app).get(0));
        assertEquals(3, unit.getLinkedProductId());
        assertEquals("Finalized", unit.getInventoryStatusValue());
        List<Image> images = units.getUnitWithLocalUnitId(app, unit.getLocalId()).getImages();
        assertEquals(1, images.size());
        assertEquals(7, images.get(0).getUnitId());
        assertEquals(2, db.selectAllProductResults().get(0).getImages().size());
    }
}

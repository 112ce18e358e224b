/*
 * Tests of the services that fetch reference data: filters, locations, unit attributes and the
 * year/make/model catalog. Each service answers with a broadcast whose "result" extra is checked
 * against RESULT_OK or RESULT_CANCELED. Requests are run twice, and the tables are then expected
 * to hold a single copy, so each fetch must replace the stored rows. A refused token or a stopped
 * server must give RESULT_CANCELED.
 */
package dratevex.com.mim.service;

import static android.app.Activity.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.database.Cursor;

import dratevex.com.mim.service.database.DatabaseHelper;
import dratevex.com.mim.service.filter.FilterRequestService;
import dratevex.com.mim.service.location.LocationRequestService;
import dratevex.com.mim.service.unitAttribute.UnitAttributeRequestService;
import dratevex.com.mim.service.yearMakeModel.YearMakeModelService;

import java.util.ArrayList;

import org.junit.Test;

public class ReferenceDataRequestTest extends ServiceTestCase {
    /**
     * Reads one column or SQL expression from every row of a table, ordered by id, as strings. The
     * column and table are pasted into the SQL, so only fixed names from the test belong here.
     */
    private ArrayList<String> rows(String column, String table) {
        ArrayList<String> names = new ArrayList<>();
        Cursor c = DatabaseHelper.getInstance(app).getReadableDatabase().rawQuery("select " + column + " from " + table + " order by id", null);
        while (c.moveToNext()) names.add(c.getString(0));
        c.close();
        return names;
    }

    @Test
    public void filtersAndLocationsReplaceTheStoredOnes() {
        activate();
        // The loop runs twice so that any duplicate rows would show in the contents checked below.
        for (int i = 0; i < 2; i++) {
            assertEquals(RESULT_OK, result(request(FilterRequestService.class, "get", "filter_request_service")));
            Intent reply = request(LocationRequestService.class, "get", "location_request_service");
            assertEquals(RESULT_OK, result(reply));
            assertTrue(reply.getBooleanExtra("get", false));
        }
        // The refused filter request is cancelled, and the rows from the earlier successful
        // fetches are still the ones checked below.
        refuseToken();
        assertEquals(RESULT_CANCELED, result(request(FilterRequestService.class, "get", "filter_request_service")));
        // The expected filter rows are the two location filters followed by the fixed filters, in
        // id order.
        assertEquals("[Northfield Main, Northfield South, images, details, visibility, unfinalized]", rows("name", "filter").toString());
        assertEquals("[Northfield Main, Northfield South]", rows("name", "location").toString());
    }

    @Test
    public void unitAttributesReplaceTheStoredOnesAndAreBroadcast() {
        activate();
        for (int i = 0; i < 2; i++) {
            // unitId 501 chooses the unit whose attributes are fetched.
            app.startService(new Intent(app, UnitAttributeRequestService.class).putExtra("get", true).putExtra("unitId", 501));
            Intent reply = reply("unit_attribute_request_service");
            assertEquals(RESULT_OK, result(reply));
            assertTrue(reply.getBooleanExtra("get", false));
        }
        // The SQL expression joins each attribute's name and value with a space.
        assertEquals("[Horsepower 75, Drive 4WD]", rows("name || ' ' || value", "attribute").toString());
    }

    @Test
    public void catalogWalkBroadcastsWhenTheLastStylesArrive() {
        activate();
        app.startService(new Intent(app, YearMakeModelService.class));
        assertEquals(RESULT_OK, result(reply("year_make_model_request_service")));

        // With the server stopped, the catalog walk cannot complete and its reply is cancelled.
        webService.stop();
        app.startService(new Intent(app, YearMakeModelService.class));
        assertEquals(RESULT_CANCELED, result(reply("year_make_model_request_service")));
    }
}

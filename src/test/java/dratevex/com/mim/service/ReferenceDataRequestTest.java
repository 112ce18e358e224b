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

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import org.junit.Test;

public class ReferenceDataRequestTest extends ServiceTestCase {
    private ArrayList<String> names(String table) {
        ArrayList<String> names = new ArrayList<>();
        Cursor c = DatabaseHelper.getInstance(app).getReadableDatabase().rawQuery("select name from " + table + " order by id", null);
        while (c.moveToNext()) names.add(c.getString(0));
        c.close();
        return names;
    }

    @Test
    public void filtersAndLocationsReplaceTheStoredOnes() {
        activate();
        for (int i = 0; i < 2; i++) {
            assertEquals(RESULT_OK, result(request(FilterRequestService.class, "get", "filter_request_service")));
            Intent reply = request(LocationRequestService.class, "get", "location_request_service");
            assertEquals(RESULT_OK, result(reply));
            assertTrue(reply.getBooleanExtra("get", false));
        }
        assertEquals("[Northfield Main, Northfield South, images, details, visibility, unfinalized]", names("filter").toString());
        assertEquals("[Northfield Main, Northfield South]", names("location").toString());
    }

    @Test
    public void unitAttributesAreRequestedForTheUnit() {
        activate();
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        app.startService(new Intent(app, UnitAttributeRequestService.class).putExtra("get", true).putExtra("unitId", 501));
        runStartedServices();
        System.setOut(out);
        assertTrue(printed.toString(), printed.toString().contains("\"name\":\"Drive\",\"industryId\":1,\"type\":\"Text\",\"value\":\"4WD\""));
    }

    @Test
    public void catalogWalkBroadcastsWhenTheLastStylesArrive() {
        activate();
        app.startService(new Intent(app, YearMakeModelService.class));
        assertEquals(RESULT_OK, result(reply("year_make_model_request_service")));
    }
}

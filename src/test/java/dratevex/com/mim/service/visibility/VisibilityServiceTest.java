/*
 * Tests VisibilityService after activation: site visibilities fetched twice must be replaced, not
 * duplicated, and listed in a fixed grouped order, and an update to one unit visibility must
 * return that unit's full list as written.
 */
package dratevex.com.mim.service.visibility;

import static android.app.Activity.*;
import static org.junit.Assert.*;

import dratevex.com.mim.model.Site;
import dratevex.com.mim.model.Unit;
import dratevex.com.mim.model.Visibility;
import dratevex.com.mim.service.ServiceTestCase;
import dratevex.com.mim.service.unit.UnitService;

import java.util.ArrayList;

import org.junit.Test;

public class VisibilityServiceTest extends ServiceTestCase {
    @Test
    public void siteVisibilitiesAreFetchedReplacedAndGrouped() {
        Site site = activate();
        // Fetching twice checks that the second fetch replaces the first, so the list has three
        // names, not six.
        for (int i = 0; i < 2; i++) {
            assertEquals(RESULT_OK, result(request(VisibilityRequestService.class, "get", "visibility_request_service")));
        }
        ArrayList<String> names = new ArrayList<>();
        for (Visibility v : VisibilityService.getInstance().getVisibilitiesForSite(app, site)) names.add(v.getName());
        assertEquals("[Marketplace, Website, Main Showroom]", names.toString());
    }

    @Test
    public void updateVisibilityReturnsTheListAsWritten() {
        activate();
        UnitService.getInstance().getUnitsForQuery(app, "sort=popular");
        reply("unit_request_service");
        Unit unit = UnitService.getInstance().getUnitWithUnitId(app, 501);
        // Index 2 of unit 501's visibilities is expected to be an inactive Marketplace entry, and
        // after the update the written list must show it active.
        Visibility marketplace = unit.getVisibilities().get(2);
        assertFalse(marketplace.isActive());
        marketplace.setActive(true);
        ArrayList<Visibility> written = VisibilityService.getInstance().updateVisibility(app, marketplace);
        assertEquals(3, written.size());
        assertTrue(written.get(2).isActive());
    }
}

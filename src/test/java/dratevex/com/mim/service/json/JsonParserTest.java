/*
 * Tests of JsonParser against hand-written JSON in single quotes, which q() turns into valid JSON.
 * Unit parsing covers the mapping of fields to codes, defaults for odd values, the nested images,
 * visibility, metrics and attributes, and skipping entries. The reply parsers for filters,
 * locations, visibilities, site auth and verify are fed HttpResponse bodies built by response().
 */
package dratevex.com.mim.service.json;

import static org.junit.Assert.*;

import dratevex.com.mim.MimTestCase;
import dratevex.com.mim.model.*;
import dratevex.com.mim.service.database.DatabaseService;

import com.google.gson.JsonArray;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.junit.Test;

public class JsonParserTest extends MimTestCase {

    /**
     * A full unit with id 12 and one of each nested list. The unit assertions below check the
     * mapped values of its fields.
     */
    static final String UNIT = "{'id':12,'year':2018,'makeId':1,'price':1500.5,'equipmentTypeId':2,'styleId':3,"
            + "'linkedProductId':4,'industryId':5,'dmsPrice':1499.99,'titleStatus':'Flood','condition':'Poor',"
            + "'priceLabel':'MakeAnOffer','usageStatus':'N','locationId':6,'callForPrice':false,'publishedOnWeb':true,"
            + "'useStockImages':false,'displayInShowcaseCount':true,'saleActive':false,'stockNumber':'(null)',"
            + "'images':[{'id':1,'stockImageId':0,'location':'//l','thumbLocation':'//t','isPrimary':true,'unitId':12,'sequence':0}],"
            + "'visibility':[{'id':3,'name':'Web','type':'SalesChannel','active':true}],"
            + "'metrics':[{'id':8,'profileId':1,'sequence':0,'value':'n/a','selected':'true','abbreviation':'hrs','name':'Hours'}],"
            + "'attributes':[{'id':9,'name':'Color','type':'text'}]}";

    /**
     * Swaps every single quote for a double quote, so no JSON string in these tests may contain an
     * apostrophe.
     */
    static String q(String json) {
        return json.replace('\'', '"');
    }

    /**
     * Wraps the body in an HTTP/1.1 200 OK response with a string entity.
     */
    static HttpResponse response(String body) throws Exception {
        BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
        response.setEntity(new StringEntity(q(body)));
        return response;
    }

    @Test
    public void parsesUnitsAndSkipsOneWithoutId() {
        // The first entry has no id and is skipped, leaving only the one unit.
        JsonArray array = com.google.gson.JsonParser.parseString(q("[{'year':2018}," + UNIT + "]")).getAsJsonArray();
        ArrayList<Unit> units = JsonParser.parseSearchResults(array);
        assertEquals(1, units.size());
        // The array now holds four entries: no id, UNIT, id 13 with a null year, and UNIT again.
        // Only two of them come back.
        array.add(com.google.gson.JsonParser.parseString(q("{'id':13,'year':null}")));
        array.add(com.google.gson.JsonParser.parseString(q(UNIT)));
        assertEquals(2, JsonParser.parseSearchResults(array).size());
        // Index 2 is the id-13 entry, for which parseAddResult gives null.
        assertNull(JsonParser.parseAddResult(array.get(2).getAsJsonObject()));
        Unit unit = units.get(0);
        assertEquals(1499.99, unit.getDmsPrice(), 0.001);
        // The asserted mappings are: "Flood" gives 3, "MakeAnOffer" gives 4, usage "N" gives 2,
        // "(null)" gives an empty stock number, a metric value "n/a" gives -1, and an attribute
        // without a value gives null. The visibility takes unit id 12 from its parent.
        assertEquals(3, unit.getTitleStatus());
        assertEquals(4, unit.getPriceLabel());
        assertEquals(2, unit.getUsageStatus());
        assertEquals("", unit.getStockNumber());
        assertEquals(12, unit.getVisibilities().get(0).getUnitId());
        assertEquals(-1, unit.getMetrics().get(0).getValue());
        assertNull(unit.getUnitAttributes().get(0).getValue());
        // Text that is not JSON gives null instead of an error.
        assertNull(JsonParser.parseImageResult("not json"));
        assertEquals(5, JsonParser.parseImageResult("{\"id\":5}").getImageId());
    }

    @Test
    public void parsesServiceReplies() throws Exception {
        // The third filter, "x" with query "y", is dropped. The location filter keeps
        // storeLocationId 3.
        ArrayList<Filter> filters = JsonParser.parseFilterResult(response("[{'name':'images','count':2,'query':'filter=images'},"
                + "{'name':'Lot','count':1,'query':'storeLocationId=3','location':'Lot','storeLocationId':3},{'name':'x','count':1,'query':'y'}]"));
        assertEquals(2, filters.size());
        assertEquals(3, filters.get(1).getStoreLocationId());

        String address = "'address':{'street':'s','city':'c','region':'r','country':'u','postalCode':'p'}";
        // The second location, whose address has only a city, is dropped.
        assertEquals(1, JsonParser.parseLocationResult(response("[{'id':1,'name':'A','phone':'1'," + address
                + "},{'id':2,'name':'B','phone':'2','address':{'city':'c'}}]")).size());

        // The inactive visibility is dropped, and the site id 101 passed in is set on the one
        // kept.
        ArrayList<Visibility> visibilities = JsonParser.parseVisibilityResult(response(
                "[{'id':1,'name':'A','type':'Showroom','active':true},{'id':2,'name':'B','type':'Showroom','active':false}]"), 101, 0);
        assertEquals(1, visibilities.size());
        assertEquals(101, visibilities.get(0).getSiteId());

        // A body with an error field gives a null site.
        assertNull(JsonParser.parseSiteAuthResult(response("{'error':'bad code'}")));
        Site site = JsonParser.parseSiteAuthResult(response("{'id':101,'accountGuid':'a','organizationGuid':'o','expires':'e','email':'m','token':'t'}"));
        // The site is stored so verify can compare ids. The result is true only when the id
        // matches the stored site and activated is true.
        DatabaseService.getInstance(app).insertSite(site);
        assertTrue(JsonParser.parseVerifyAuthResult(app, response("[{'id':101,'activated':true}]")));
        assertFalse(JsonParser.parseVerifyAuthResult(app, response("[{'id':101,'activated':false}]")));
        assertFalse(JsonParser.parseVerifyAuthResult(app, response("[{'id':5,'activated':true}]")));
    }
}

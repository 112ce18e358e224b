/*
 * Turns one intent from UnitService into one authorised HTTP call against the base_url resource
 * and reports the outcome as a broadcast. onHandleIntent picks the operation, loads the stored
 * site and keeps its token in a field, then hands off to getUnits, postUnit, putUnit or
 * deleteUnit. The write operations first read the unit from local storage, serialise it with
 * jsonFromUnit, and on a reply that succeeded judges successful write the server's answer back
 * through DatabaseService. Each path, including every early exit after an operation is chosen,
 * ends in exactly one publishResults call.
 */
package dratevex.com.mim.service.unit;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;

import dratevex.com.mim.R;
import dratevex.com.mim.model.Image;
import dratevex.com.mim.model.Metric;
import dratevex.com.mim.model.Site;
import dratevex.com.mim.model.Unit;
import dratevex.com.mim.model.UnitAttribute;
import dratevex.com.mim.model.Visibility;
import dratevex.com.mim.service.database.DatabaseService;
import dratevex.com.mim.service.json.JsonParser;
import dratevex.com.mim.service.site.SiteService;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import java.util.ArrayList;

/**
 * Sends the unit requests that UnitService starts, one operation per intent, checked in the order
 * get, search, get_products, add, duplicate, put, delete. The Ion calls are asynchronous, so the
 * database is kept in step and the broadcast sent from their callbacks. Every broadcast carries
 * RESULT, SENDER, the operation's flag and OFFLINE_REQUEST.
 */
public class UnitRequestService extends IntentService {
    /**
     * Action of every result broadcast; receivers filter on it, and sendBroadcast makes it a
     * system-wide broadcast rather than a local one.
     */
    public static final String NOTIFICATION = "dratevex.com.mim.service.receiver";
    public static final String RESULT = "result";
    public static final String SENDER = "sender";
    /**
     * The operation keys are boolean extras both ways: UnitService sets one to true to request it,
     * and publishResults sets the same key to true so a receiver can tell which operation
     * finished.
     */
    public static final String GET = "get";
    public static final String SEARCH = "search";
    public static final String GET_PRODUCTS = "get_products";
    public static final String ADD = "add";
    public static final String DUPLICATE = "duplicate";
    public static final String PUT = "put";
    public static final String DELETE = "delete";
    /**
     * For get and get_products the value is appended to the URL unchanged; for search it is the
     * free text and is URL-encoded first.
     */
    public static final String QUERY = "query";
    /**
     * Read as a long for add and duplicate, while UNIT_ID is read as an int for put and delete; a
     * missing extra arrives as 0.
     */
    public static final String LOCAL_UNIT_ID = "local_unit_id";
    public static final String UNIT_ID = "unit_id";
    public static final String OFFLINE_REQUEST = "offline_request";
    /**
     * succeeded accepts only this exact status, so any other 2xx reply counts as a failure.
     */
    public static final int OKAY = 200;

    /**
     * Sent as SENDER in every broadcast, so a receiver can tell these results apart from those of
     * other services sharing the action.
     */
    private String sender = "unit_request_service";
    /**
     * Set in onHandleIntent before any request method runs and read only while a request is built,
     * which happens synchronously there, so a later intent replacing it does not alter a request
     * already sent.
     */
    private String token;

    public UnitRequestService() {
        super("UnitRequestService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Boolean get = intent.getBooleanExtra(GET, false);
        Boolean search = intent.getBooleanExtra(SEARCH, false);
        Boolean getProducts = intent.getBooleanExtra(GET_PRODUCTS, false);
        Boolean add = intent.getBooleanExtra(ADD, false);
        Boolean duplicate = intent.getBooleanExtra(DUPLICATE, false);
        Boolean put = intent.getBooleanExtra(PUT, false);
        Boolean delete = intent.getBooleanExtra(DELETE, false);
        // Never changes how a request is made; it is only echoed back so the receiver can tell
        // sync replays from user actions.
        boolean offlineRequest = intent.getBooleanExtra(OFFLINE_REQUEST, false);
        String query = intent.getStringExtra(QUERY);
        // The paths below are concatenated directly, so this resource must end with the path
        // separator.
        String url = getResources().getString(R.string.base_url);
        // The first flag set wins: an intent carrying both add and put gives ADD, and the dispatch
        // below takes the same branch.
        String flag = get ? GET : search ? SEARCH : getProducts ? GET_PRODUCTS : add ? ADD
                : duplicate ? DUPLICATE : put ? PUT : delete ? DELETE : null;

        // No flag means no operation to report, so nothing is broadcast and a caller waiting for a
        // result hears nothing.
        if (flag == null) {
            return;
        }
        // With no stored site or an empty token no request is made.
        Site site = SiteService.getInstance().getSite(getApplicationContext());
        if (site == null || site.getToken().length() == 0) {
            // Still broadcast with the flag, so the screen waiting for this operation can stop.
            publishResults(flag, Activity.RESULT_CANCELED, offlineRequest);
            return;
        }
        token = site.getToken();

        if (get) {
            // The Stream filters produce, for example, base_url + "Units?sort=popular".
            getUnits(url + "Units?" + query, GET, offlineRequest);
        } else if (search) {
            // Encoding keeps spaces and ampersands inside the text parameter: "red truck" becomes
            // "text=red%20truck".
            getUnits(url + "Units/Search?text=" + Uri.encode(query), SEARCH, offlineRequest);
        } else if (getProducts) {
            getUnits(url + "Products?" + query, GET_PRODUCTS, offlineRequest);
        } else if (add || duplicate) {
            // Both flags share one request; flag is passed along only so the broadcast names the
            // operation asked for.
            postUnit(url + "Units", intent.getLongExtra(LOCAL_UNIT_ID, 0), flag, offlineRequest);
        } else if (put) {
            putUnit(url + "Units/", intent.getIntExtra(UNIT_ID, 0), offlineRequest);
        } else {
            // Reached only for delete, because flag is non-null and every other flag was tested
            // above.
            deleteUnit(url + "Units/", intent.getIntExtra(UNIT_ID, 0), offlineRequest);
        }
    }

    /**
     * The fetched units replace the stored ones that carry no offline change. A fetched unit that
     * is still stored after that carries a change not yet sent, so the stored copy is kept.
     * Product results replace the stored product results.
     */
    private void getUnits(String url, final String flag, final boolean offlineRequest) {
        // With only a URL, load issues a GET; the reply arrives on Ion's callback after
        // onHandleIntent has returned.
        Ion.with(getApplicationContext())
                .load(url)
                .setHeader("Authorization", token)
                .asJsonArray()
                .withResponse()
                .setCallback(new FutureCallback<Response<JsonArray>>() {
                    @Override
                    public void onCompleted(Exception e, Response<JsonArray> response) {
                        // Starts cancelled, so a failed request, parse or database step all report
                        // RESULT_CANCELED.
                        int result = Activity.RESULT_CANCELED;
                        if (succeeded(e, response)) {
                            boolean products = flag.equals(GET_PRODUCTS);
                            ArrayList<Unit> units = products ? JsonParser.parseProductResult(response.getResult())
                                    : JsonParser.parseSearchResults(response.getResult());
                            DatabaseService databaseService = DatabaseService.getInstance(getApplicationContext());
                            // Inserting happens only when the clear succeeded; otherwise nothing
                            // is written and the result stays cancelled.
                            if (products ? databaseService.deleteProductResults() : databaseService.deleteSyncedUnits()) {
                                for (Unit unit : units) {
                                    // Marking the rows lets the next product fetch remove exactly
                                    // these with deleteProductResults.
                                    unit.setProductResult(products);
                                    // For example, stored unit 42 with an unsent edit survives
                                    // deleteSyncedUnits, so fetched 42 is skipped and the edit
                                    // kept, while fetched 43 finds no row and is inserted.
                                    if (products || databaseService.selectUnitWithUnitId(unit.getUnitId()) == null) {
                                        databaseService.insertUnitWithData(unit);
                                    }
                                }
                                // Also reached for an empty reply, which simply leaves the synced
                                // units or product results cleared.
                                result = Activity.RESULT_OK;
                            }
                        }
                        publishResults(flag, result, offlineRequest);
                    }
                });
    }

    /**
     * Adds and duplicates alike post the stored unit. The unit then takes the server's id, which
     * updateUnit passes on to its images and visibilities, and loses its new flag; the reply's
     * images, with their server ids, replace its stored server images.
     */
    private void postUnit(String url, long localUnitId, final String flag, final boolean offlineRequest) {
        // Looked up by local id because an added or duplicated unit has no server id until this
        // request returns.
        final Unit unit = UnitService.getInstance().getUnitWithLocalUnitId(getApplicationContext(), localUnitId);
        if (unit == null) {
            publishResults(flag, Activity.RESULT_CANCELED, offlineRequest);
            return;
        }
        // A unit without a server id gets no visibilities from UnitService, but may have some stored.
        unit.setVisibilities(DatabaseService.getInstance(getApplicationContext()).selectVisibilitiesForUnit(unit));
        // The body is built now, synchronously, so the request carries the unit as stored at this
        // moment.
        Ion.with(getApplicationContext())
                .load("POST", url)
                .setHeader("Authorization", token)
                .setJsonObjectBody(jsonFromUnit(unit))
                .asJsonObject()
                .withResponse()
                .setCallback(new FutureCallback<Response<JsonObject>>() {
                    @Override
                    public void onCompleted(Exception e, Response<JsonObject> response) {
                        int result = Activity.RESULT_CANCELED;
                        if (succeeded(e, response)) {
                            Unit added = JsonParser.parseAddResult(response.getResult());
                            // A reply the parser cannot read as a unit gives null and leaves the
                            // result cancelled.
                            if (added != null) {
                                unit.setUnitId(added.getUnitId());
                                unit.setNew(false);
                                DatabaseService databaseService = DatabaseService.getInstance(getApplicationContext());
                                // The && order matters: when updateUnit changes no row, the server
                                // images are not deleted and nothing is inserted.
                                if (databaseService.updateUnit(unit) > 0 && databaseService.deleteServerImagesForUnit(unit)) {
                                    for (Image image : added.getImages()) {
                                        if (image != null) {
                                            // Images are tied by the local id, which the post does
                                            // not change, rather than by the server id just
                                            // assigned.
                                            image.setUnitLocalId(unit.getLocalId());
                                            databaseService.insertImage(image);
                                        }
                                    }
                                    // Set even when the reply lists no images, in which case the
                                    // unit is left with no stored server images.
                                    result = Activity.RESULT_OK;
                                }
                            }
                        }
                        publishResults(flag, result, offlineRequest);
                    }
                });
    }

    private void putUnit(String url, int unitId, final boolean offlineRequest) {
        // Put looks the unit up by server id through UnitService, which supplies its images,
        // metrics, attributes and visibilities for jsonFromUnit.
        final Unit unit = UnitService.getInstance().getUnitWithUnitId(getApplicationContext(), unitId);
        if (unit == null) {
            publishResults(PUT, Activity.RESULT_CANCELED, offlineRequest);
            return;
        }
        Ion.with(getApplicationContext())
                .load("PUT", url + unitId)
                .setHeader("Authorization", token)
                .setJsonObjectBody(jsonFromUnit(unit))
                .asJsonObject()
                .withResponse()
                .setCallback(new FutureCallback<Response<JsonObject>>() {
                    @Override
                    public void onCompleted(Exception e, Response<JsonObject> response) {
                        int result = Activity.RESULT_CANCELED;
                        // On failure the updated flag stays, so syncOfflineData sends it later.
                        if (succeeded(e, response)) {
                            // If updateUnit then changes no row, the broadcast says cancelled even
                            // though the server accepted the change.
                            unit.setUpdated(false);
                            if (DatabaseService.getInstance(getApplicationContext()).updateUnit(unit) > 0) {
                                result = Activity.RESULT_OK;
                            }
                        }
                        publishResults(PUT, result, offlineRequest);
                    }
                });
    }

    private void deleteUnit(String url, int unitId, final boolean offlineRequest) {
        // Only the row is needed here, to delete it after the reply, so it is read straight from
        // the database.
        final Unit unit = DatabaseService.getInstance(getApplicationContext()).selectUnitWithUnitId(unitId);
        if (unit == null) {
            publishResults(DELETE, Activity.RESULT_CANCELED, offlineRequest);
            return;
        }
        Ion.with(getApplicationContext())
                .load("DELETE", url + unitId)
                .setHeader("Authorization", token)
                .asString()
                .withResponse()
                .setCallback(new FutureCallback<Response<String>>() {
                    @Override
                    public void onCompleted(Exception e, Response<String> response) {
                        int result = Activity.RESULT_CANCELED;
                        // On failure the delete flag stays, so syncOfflineData sends it later.
                        if (succeeded(e, response)) {
                            // The result follows the server's status alone; the return value of
                            // deleteUnit is not consulted.
                            DatabaseService.getInstance(getApplicationContext()).deleteUnit(unit);
                            result = Activity.RESULT_OK;
                        }
                        publishResults(DELETE, result, offlineRequest);
                    }
                });
    }

    /**
     * Ion reports a failed connection as e and a body it could not read in the response; an error
     * status arrives as a plain response, so its code is checked too.
     */
    private boolean succeeded(Exception e, Response<?> response) {
        // Checked before response is touched; a failed connection is reported through e rather
        // than in a response.
        if (e != null) {
            e.printStackTrace();
            return false;
        }
        if (response.getException() != null) {
            response.getException().printStackTrace();
            return false;
        }
        // For example a 401 for an expired token or a 204 reply both return false here.
        return response.getHeaders().code() == OKAY;
    }

    /**
     * Builds the unit with the keys JsonParser.parseUnit reads. Statuses go as the texts
     * UnitService maps back to numbers. Only server images are sent: local files are uploaded by
     * ImageService once the unit has its id.
     */
    private JsonObject jsonFromUnit(Unit unit) {
        // The status fields are stored as indexes into these UnitService arrays and sent as the
        // matching text.
        UnitService unitService = UnitService.getInstance();
        JsonObject json = new JsonObject();
        json.addProperty("id", unit.getUnitId());
        json.addProperty("year", unit.getYear());
        json.addProperty("makeId", unit.getMakeId());
        json.addProperty("price", unit.getPrice());
        json.addProperty("equipmentTypeId", unit.getEquipmentTypeId());
        json.addProperty("styleId", unit.getStyleId());
        json.addProperty("linkedProductId", unit.getLinkedProductId());
        json.addProperty("industryId", unit.getIndustryId());
        json.addProperty("dmsPrice", unit.getDmsPrice());
        // An index outside the array, such as 5 for a three-entry array, sends the first text.
        json.addProperty("titleStatus", textAt(unitService.getTitleStatus(), unit.getTitleStatus()));
        json.addProperty("condition", textAt(unitService.getConditions(), unit.getCondition()));
        // getPriceLabelIntFromString maps the labels from index 3 on to 4, 5 and 6.
        json.addProperty("priceLabel", textAt(unitService.getPriceLabels(), unit.getPriceLabel() > 3 ? unit.getPriceLabel() - 1 : unit.getPriceLabel()));
        // Only the value 2 counts as new; every other stored value, including 0, is sent as used.
        json.addProperty("usageStatus", unit.getUsageStatus() == 2 ? "New" : "Used");
        json.addProperty("locationId", unit.getLocationId());
        // A negative price marks one the unit does not have, as parseUnit stores a missing key.
        if (unit.getSalePrice() >= 0) {
            json.addProperty("salePrice", unit.getSalePrice());
        }
        if (unit.getBestPrice() >= 0) {
            json.addProperty("bestPrice", unit.getBestPrice());
        }
        // Booleans are always sent, so the server sees false explicitly rather than a missing key.
        json.addProperty("callForPrice", unit.isCallForPrice());
        json.addProperty("publishedOnWeb", unit.isPublishedOnWeb());
        json.addProperty("useStockImages", unit.isUseStockImages());
        json.addProperty("displayInShowcaseCount", unit.isDisplayInShowcaseCount());
        json.addProperty("saleActive", unit.isSaleActive());
        addText(json, "model", unit.getModel());
        addText(json, "stockNumber", unit.getStockNumber());
        addText(json, "vin", unit.getVin());
        addText(json, "globalIdentifier", unit.getGlobalIdentifier());
        addText(json, "inventoryStatusValue", unit.getInventoryStatusValue());
        addText(json, "make", unit.getMake());
        addText(json, "description", unit.getDescription());
        addText(json, "equipmentType", unit.getEquipmentType());
        addText(json, "linkedProductName", unit.getLinkedProductName());
        addText(json, "primaryColor", unit.getPrimaryColor());
        addText(json, "trimColor", unit.getTrimColor());
        // The stored last-update text travels under the key the server uses, lastModified.
        addText(json, "lastModified", unit.getLastUpdate());
        addText(json, "saleType", unit.getSaleType());
        addText(json, "saleStartDate", unit.getSaleStartDate());
        addText(json, "saleEndDate", unit.getSaleEndDate());
        addText(json, "unfinalizedUnitId", unit.getUnfinalizedUnitId());
        addText(json, "url", unit.getUrl());

        // Sent even when empty, so a unit without server images posts an empty images array.
        JsonArray images = new JsonArray();
        for (Image image : unit.getImages()) {
            // Images without a server id are local files; they are left out here and uploaded
            // separately.
            if (image != null && image.getImageId() > 0) {
                JsonObject i = new JsonObject();
                i.addProperty("id", image.getImageId());
                i.addProperty("stockImageId", image.getStockImageId());
                addText(i, "location", image.getLocation());
                addText(i, "thumbLocation", image.getThumbLocation());
                i.addProperty("isPrimary", image.isPrimary());
                i.addProperty("unitId", image.getUnitId());
                i.addProperty("sequence", image.getSequence());
                images.add(i);
            }
        }
        json.add("images", images);

        JsonArray visibilities = new JsonArray();
        // For put these come from UnitService, for add and duplicate from the database in
        // postUnit.
        for (Visibility visibility : unit.getVisibilities()) {
            JsonObject v = new JsonObject();
            v.addProperty("id", visibility.getVisibilityId());
            addText(v, "name", visibility.getName());
            addText(v, "type", visibility.getType());
            v.addProperty("active", visibility.isActive());
            visibilities.add(v);
        }
        // The key is the singular visibility, matching what parseUnit reads.
        json.add("visibility", visibilities);

        JsonArray metrics = new JsonArray();
        for (Metric metric : unit.getMetrics()) {
            JsonObject m = new JsonObject();
            m.addProperty("id", metric.getMetricId());
            m.addProperty("profileId", metric.getProfileId());
            m.addProperty("sequence", metric.getSequence());
            // parseUnit stores a missing value as -1.
            if (metric.getValue() >= 0) {
                m.addProperty("value", metric.getValue());
            }
            m.addProperty("selected", metric.isSelected());
            addText(m, "abbreviation", metric.getAbbreviation());
            addText(m, "name", metric.getName());
            metrics.add(m);
        }
        json.add("metrics", metrics);

        JsonArray attributes = new JsonArray();
        // Attribute values are text; a null value is left out by addText like the other texts.
        for (UnitAttribute unitAttribute : unit.getUnitAttributes()) {
            JsonObject a = new JsonObject();
            a.addProperty("id", unitAttribute.getAttributeId());
            addText(a, "name", unitAttribute.getName());
            addText(a, "type", unitAttribute.getType());
            addText(a, "value", unitAttribute.getValue());
            attributes.add(a);
        }
        json.add("attributes", attributes);
        return json;
    }

    // A null text is left out: parseUnit reads a missing key as empty, but a JSON null throws.
    private void addText(JsonObject json, String key, String value) {
        if (value != null) {
            json.addProperty(key, value);
        }
    }

    // An index outside the texts gives the first, the one UnitService maps unmatched text to.
    private String textAt(String[] values, int index) {
        // The array must hold at least one entry, since the fallback reads values[0].
        return index >= 0 && index < values.length ? values[index] : values[0];
    }

    private void publishResults(String flag, int result, boolean offlineRequest) {
        Intent intent = new Intent(NOTIFICATION);
        intent.putExtra(RESULT, result);
        intent.putExtra(SENDER, sender);
        // The operation's own key is set true, mirroring the request intent, so receivers test the
        // same boolean they sent.
        intent.putExtra(flag, true);
        intent.putExtra(OFFLINE_REQUEST, offlineRequest);
        // Sent once per intent, from the callback or an early exit, so each request gets one
        // broadcast.
        sendBroadcast(intent);
    }
}

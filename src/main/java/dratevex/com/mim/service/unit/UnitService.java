/*
 * Reads units from the local database through DatabaseService and fills each one with its images
 * and, once it has a server id, its metrics, visibilities and attributes. Write operations (add,
 * update, delete, duplicate) first set a flag on the Unit and save it locally, then start
 * UnitRequestService with an intent whose boolean extra names the action, so network work and
 * results happen outside these methods. syncOfflineData replays saved flags through the same write
 * methods. The remaining methods translate between display strings and integer codes using fixed
 * arrays built on each call.
 */
package dratevex.com.mim.service.unit;

import android.content.Context;
import android.content.Intent;

import dratevex.com.mim.model.Image;
import dratevex.com.mim.model.Metric;
import dratevex.com.mim.model.Unit;
import dratevex.com.mim.model.Visibility;
import dratevex.com.mim.service.connection.ConnectionService;
import dratevex.com.mim.service.database.DatabaseService;
import dratevex.com.mim.service.image.ImageService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class UnitService {
    private static UnitService instance = null;

    /**
     * The single instance is created lazily on the first call and reused afterwards.
     */
    public static UnitService getInstance(){
        if(instance == null){
            instance = new UnitService();
        }
        return instance;
    }

    /**
     * Returns nothing; UnitRequestService reads the "get" flag and the query extra and does the
     * fetch, so callers must wait for its results elsewhere.
     */
    public void getUnitsForQuery(Context context, String query){
        Intent intent = new Intent(context.getApplicationContext(), UnitRequestService.class);
        intent.putExtra("get", true);
        intent.putExtra("query", query);
        context.getApplicationContext().startService(intent);
    }

    /**
     * Same as getUnitsForQuery but flags the intent with "search" instead of "get".
     */
    public void getUnitsForSearch(Context context, String query){
        Intent intent = new Intent(context.getApplicationContext(), UnitRequestService.class);
        intent.putExtra("search", true);
        intent.putExtra("query", query);
        context.getApplicationContext().startService(intent);
    }

    public Unit getUnitWithUnitId(Context context, int unitId){
        Unit unit = DatabaseService.getInstance(context.getApplicationContext()).selectUnitWithUnitId(unitId);
        // If no row matches, the null unit passes through populateUnitObject untouched and null is
        // returned.
        populateUnitObject(context, unit);
        return unit;
    }

    public Unit getUnitWithLocalUnitId(Context context, long localUnitId){
        Unit unit = DatabaseService.getInstance(context.getApplicationContext()).selectUnitWithLocalUnitId(localUnitId);
        populateUnitObject(context, unit);
        return unit;
    }

    public ArrayList<Unit> getAllUnits(Context context){
        ArrayList<Unit> units = DatabaseService.getInstance(context.getApplicationContext()).selectAllUnits();
        // Each unit costs one image lookup plus up to three more database queries in
        // populateUnitObject.
        for(Unit unit : units){
            populateUnitObject(context, unit);
        }
        return units;
    }

    public ArrayList<Unit> getOfflineUnits(Context context){
        ArrayList<Unit> units = DatabaseService.getInstance(context.getApplicationContext()).selectOfflineUnits();
        for(Unit unit : units){
            populateUnitObject(context, unit);
        }
        return units;
    }

    /**
     * Images are always attached, but metrics, visibilities and attributes are loaded only when
     * the unit has a positive server id; a unit with id 0 keeps whatever those fields already
     * held.
     */
    private void populateUnitObject(Context context, Unit unit){
        if(unit == null){
            return;
        }
        unit.setImages(ImageService.getInstance().getImagesForUnit(context.getApplicationContext(), unit));

        if(unit.getUnitId() > 0){
            unit.setMetrics(DatabaseService.getInstance(context.getApplicationContext()).selectMetricsForUnit(unit));
            unit.setVisibilities(DatabaseService.getInstance(context.getApplicationContext()).selectVisibilitiesForUnit(unit));
            unit.setUnitAttributes(DatabaseService.getInstance(context.getApplicationContext()).selectUnitAttributesForUnit(unit));
        }
    }

    /**
     * The unit is saved with updateUnit, not inserted, so its row must already exist under its
     * local id. The request service is started only when at least one row changed, and it is given
     * the local id because a new unit has no server id yet.
     */
    public void addUnit(Context context, Unit unit, boolean offlineRequest){
        unit.setNew(true);
        unit.setProductResult(false);
        int unitsUpdated = DatabaseService.getInstance(context).updateUnit(unit);
        if(unitsUpdated > 0){
            Intent intent = new Intent(context, UnitRequestService.class);
            intent.putExtra("add", true);
            intent.putExtra("local_unit_id", unit.getLocalId());
            intent.putExtra("offline_request", offlineRequest);
            context.startService(intent);
        }
    }

    /**
     * The unit is saved locally whether or not the device is online, and the saved updated flag is
     * what syncOfflineData later checks.
     */
    public void updateUnit(Context context, Unit unit, boolean offlineRequest){
        unit.setUpdated(true);
        DatabaseService.getInstance(context.getApplicationContext()).updateUnit(unit);
        if(ConnectionService.getInstance().isOnline(context)) {
            Intent intent = new Intent(context, UnitRequestService.class);
            intent.putExtra("put", true);
            intent.putExtra("unit_id", unit.getUnitId());
            intent.putExtra("offline_request", offlineRequest);
            context.startService(intent);
        }
        else{
            // When offline, listeners on this action get a broadcast with result -1 right away
            // instead of a service run; this broadcast always carries offline_request false,
            // whatever argument was passed.
            Intent intent = new Intent("dratevex.com.mim.service.receiver");
            intent.putExtra("result", -1);
            intent.putExtra("sender", "unit_request_service");
            intent.putExtra("put", true);
            intent.putExtra("offline_request", false);
            context.sendBroadcast(intent);
        }
    }

    public void deleteUnit(Context context, Unit unit, boolean offlineRequest){
        unit.setDelete(true);
        // The delete flag is saved before any network call, so a local-only unit stays marked for
        // deletion in the database.
        DatabaseService.getInstance(context.getApplicationContext()).updateUnit(unit);
        //If unit is new, we don't need to delete it from web
        if(unit.getUnitId() > 0){
            Intent intent = new Intent(context, UnitRequestService.class);
            intent.putExtra("delete", true);
            intent.putExtra("unit_id", unit.getUnitId());
            intent.putExtra("offline_request", offlineRequest);
            context.startService(intent);
        }
    }

    public void duplicateUnit(Context context, Unit unit){
        Unit duplicate = new Unit(unit);
        duplicate.setNew(true);
        // The insert must come first because its returned local id is what the copied images and
        // visibilities are pointed at below.
        long localId = DatabaseService.getInstance(context).insertUnit(duplicate);
        duplicate.setLocalId(localId);
        // Images are inserted one by one and visibilities in a single batch; metrics and
        // attributes are not written for the copy here.
        for(Image image : duplicate.getImages()) {
            image.setUnitLocalId(localId);
            DatabaseService.getInstance(context.getApplicationContext()).insertImage(image);
        }
        for(Visibility visibility : duplicate.getVisibilities()) {
            visibility.setLocalUnitId(localId);
        }
        DatabaseService.getInstance(context.getApplicationContext()).insertVisibilities(duplicate.getVisibilities());
        Intent intent = new Intent(context, UnitRequestService.class);
        intent.putExtra("duplicate", true);
        intent.putExtra("local_unit_id", duplicate.getLocalId());
        context.startService(intent);
    }

    /**
     * Starts a product lookup; its results are later read from the database with
     * getProductDataResults.
     */
    public void getProductDataForQuery(Context context, String query){
        Intent intent = new Intent(context, UnitRequestService.class);
        intent.putExtra("get_products", true);
        intent.putExtra("query", query);
        context.startService(intent);
    }

    public ArrayList<Unit> getProductDataResults(Context context){
        // The product results are returned as stored, without going through populateUnitObject.
        return DatabaseService.getInstance(context).selectAllProductResults();
    }

    public void syncOfflineData(Context context, ArrayList<Unit> offlineUnits){
        // Flags are checked in order delete, new, updated, so a unit both new and deleted is only
        // deleted; a unit with none of the three flags is skipped. Each call passes offlineRequest
        // true, and when offline each updated unit triggers its own -1 broadcast.
        for(Unit unit : offlineUnits){
            if(unit.isDelete()){
                deleteUnit(context, unit, true);
            }
            else if(unit.isNew()){
                addUnit(context, unit, true);
            }
            else if(unit.isUpdated()){
                updateUnit(context, unit, true);
            }
        }
    }

    /**
     * This method will use the product result data to update set the attribute data on a Unit.
     * @param context    Current activity
     * @param unit        The Unit in the Finalize Unit process
     * @param result    The product result data that will be set to the Unit
     * @return The updated Unit
     */
    public Unit updateUnitWithUnitDataForFinalization(Context context, Unit unit, Unit result){
        // Identification fields are copied over from the product result, and the unit is marked
        // Finalized and published whatever its earlier status.
        unit.setEquipmentTypeId(result.getEquipmentTypeId());
        unit.setMake(result.getMake());
        unit.setMakeId(result.getMakeId());
        unit.setModel(result.getModel());
        unit.setYear(result.getYear());
        unit.setStyleId(result.getStyleId());
        unit.setInventoryStatusValue("Finalized");
        unit.setPublishedOnWeb(true);
        // The linked product id is replaced only when the result has a positive one, so an
        // existing link survives a result without one.
        if(result.getLinkedProductId() > 0){
            unit.setLinkedProductId(result.getLinkedProductId());
        }
        // Only images with a positive stock image id are copied; each copy is tied to this unit's
        // local id, gets the server unit id when there is one, and is both added to the in-memory
        // list and saved through ImageService.
        for(Image image : result.getImages()){
            if(image.getStockImageId() > 0){
                Image stockImage = new Image(image);
                stockImage.setUnitLocalId(unit.getLocalId());
                if(unit.getUnitId() > 0) {
                    stockImage.setUnitId(unit.getUnitId());
                }
                unit.getImages().add(stockImage);
                ImageService.getInstance().addImage(context, stockImage);
            }
        }
        return unit;
    }

    /**
     * Returns the matching index into getTitleStatus, e.g. "Salvage" gives 2; any unmatched string
     * gives 0, the same code as "Clean".
     */
    public int getTitleIntFromString(String value){
        String[] values = getTitleStatus();
        if(value.equals(values[0])){
            return 0;
        }
        else if(value.equals(values[1])){
            return 1;
        }
        else if(value.equals(values[2])){
            return 2;
        }
        else if(value.equals(values[3])){
            return 3;
        }
        else{
            return 0;
        }
    }

    /**
     * Codes are indexes into getConditions, so "Good" gives 2; unmatched strings fall back to 0,
     * the same as "Excellent".
     */
    public int getConditionIntFromString(String value){
        String[] values = getConditions();
        if(value.equals(values[0])){
            return 0;
        }
        else if(value.equals(values[1])){
            return 1;
        }
        else if(value.equals(values[2])){
            return 2;
        }
        else if(value.equals(values[3])){
            return 3;
        }
        else{
            return 0;
        }
    }

    /**
     * Codes are not the array indexes: "MakeAnOffer" at index 3 gives 4, "WebPrice" 5 and "Sold"
     * 6, so 3 is never returned. These codes match positions in getUsageStatus, where "None" sits
     * at 3. Unmatched strings give 0, the same as "CallForPrice".
     */
    public int getPriceLabelIntFromString(String value){
        String[] values = getPriceLabels();
        if(value.equals(values[0])){
            return 0;
        }
        else if(value.equals(values[1])){
            return 1;
        }
        else if(value.equals(values[2])){
            return 2;
        }
        else if(value.equals(values[3])){
            return 4;
        }
        else if(value.equals(values[4])){
            return 5;
        }
        else if(value.equals(values[5])){
            return 6;
        }
        else{
            return 0;
        }
    }

    /**
     * "New" or "N" map to 2 and every other string, including the empty one, maps to 1.
     */
    public int getUsageStatusIntFromString(String value){
        if(value.equals("New")){
            return 2;
        }
        else if(value.equals("N")){
            return 2;
        }
        else{
            return 1;
        }
    }

    public ArrayList<Metric> updateSelectedMetricForUnitWithName(Context context, Unit unit, String name){
        ArrayList<Metric> metrics = DatabaseService.getInstance(context.getApplicationContext()).selectMetricsForUnit(unit);
        Metric selected = null;
        int value = -1;
        // Every metric whose name is a substring of the given name is selected, and the last such
        // match becomes selected. value ends as the last positive metric value in list order; e.g.
        // Hours with 0 and Miles with 1200, name "Hours": Hours is selected and receives 1200,
        // while Miles keeps its own 1200.
        for(Metric metric : metrics){
            if(name.contains(metric.getName())){
                metric.setSelected(true);
                selected = metric;
            }
            else{
                metric.setSelected(false);
            }
            if(metric.getValue() > 0){
                value = metric.getValue();
            }
        }
        if(selected != null){
            if(value > -1){
                selected.setValue(value);
            }
        }
        // Rows are replaced by deleting all metrics for the unit and reinserting the list; if the
        // delete reports false nothing is written, yet the changed list is still returned.
        if(DatabaseService.getInstance(context.getApplicationContext()).deleteMetricsForUnit(unit)){
            DatabaseService.getInstance(context.getApplicationContext()).insertMetrics(metrics);
        }
        return metrics;
    }

    /**
     * Unlike the method above, the given value is written onto every matching metric, and
     * non-matching metrics keep their values.
     */
    public ArrayList<Metric> updateSelectedMetricValueForUnitWithName(Context context, Unit unit, String name, int value){
        ArrayList<Metric> metrics = DatabaseService.getInstance(context.getApplicationContext()).selectMetricsForUnit(unit);
        for(Metric metric : metrics){
            if(name.contains(metric.getName())){
                metric.setSelected(true);
                metric.setValue(value);
            }
            else{
                metric.setSelected(false);
            }
        }
        if(DatabaseService.getInstance(context.getApplicationContext()).deleteMetricsForUnit(unit)){
            DatabaseService.getInstance(context.getApplicationContext()).insertMetrics(metrics);
        }
        return metrics;
    }

    public int getSaleTypeIntFromString(String value){
        String[] saleTypes = getSaleTypes();
        // Returns the position in getSaleTypes, e.g. "Sale" gives 6; unmatched strings give 0, the
        // same as "Blowout".
        for(int i = 0; i < saleTypes.length; i++){
            if(value.equals(saleTypes[i])){
                return i;
            }
        }
        return 0;
    }

    public void sortUnits(ArrayList<Unit> units){
        // Sorts the caller's list in place, highest thirty-day hit count first.
        Collections.sort(units, unitComparator);
    }

    Comparator unitComparator = new Comparator<Unit>(){
        @Override
        public int compare(Unit unit, Unit unit2) {
            // Subtracting the first unit's hits from the second's orders descending: with 40 and
            // 12 this gives 12 - 40 = -28, so the 40-hit unit comes first.
            return unit2.getHitsThirty() - unit.getHitsThirty();

        }
    };

    /**************************************
     * Unit Data
     **************************************/
    private String[] getUsageStatus(){
        // The positions here are the codes that getPriceLabelIntFromString returns, with "None"
        // filling position 3.
        String[] statuses = new String[7];
        statuses[0] = "CallForPrice";
        statuses[1] = "DMSPrice";
        statuses[2] = "Pending";
        statuses[3] = "None";
        statuses[4] = "MakeAnOffer";
        statuses[5] = "WebPrice";
        statuses[6] = "Sold";
        return statuses;
    }
    public String[] getConditions(){
        // Each getter builds a new array on every call, so a caller changing its copy does not
        // affect later lookups.
        String[] conditions = new String[4];
        conditions[0] = "Excellent";
        conditions[1] = "Fair";
        conditions[2] = "Good";
        conditions[3] = "Poor";
        return conditions;
    }
    public String[] getPriceLabels(){
        String[] priceLabels = new String[6];
        priceLabels[0] = "CallForPrice";
        priceLabels[1] = "DMSPrice";
        priceLabels[2] = "Pending";
        priceLabels[3] = "MakeAnOffer";
        priceLabels[4] = "WebPrice";
        priceLabels[5] = "Sold";
        return priceLabels;
    }
    public String[] getSaleTypes(){
        String[] saleTypes = new String[8];
        saleTypes[0] = "Blowout";
        saleTypes[1] = "Clearance";
        saleTypes[2] = "Liquidation";
        saleTypes[3] = "New";
        saleTypes[4] = "Promotion";
        saleTypes[5] = "Rebate";
        saleTypes[6] = "Sale";
        saleTypes[7] = "Season's End";
        return saleTypes;
    }
    public String[] getTitleStatus(){
        String[] statuses = new String[4];
        statuses[0] = "Clean";
        statuses[1] = "Rental";
        statuses[2] = "Salvage";
        statuses[3] = "Flood";
        return statuses;
    }
}

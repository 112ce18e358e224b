/*
 * Walks the server's equipment catalogue from industries down through makes and types to style
 * types, sending one asynchronous Ion request per item with the site token as the Authorization
 * header. Each level parses its array with this package's JsonParser and starts the next level for
 * every item. It passes down a flag that is true only along the path of last items.
 * publishComplete broadcasts the end of the walk, triggered by the request at the end of that path
 * or by an empty list along it.
 */
package dratevex.com.mim.service.yearMakeModel;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;

import dratevex.com.mim.R;
import dratevex.com.mim.model.Industry;
import dratevex.com.mim.model.Make;
import dratevex.com.mim.model.Site;
import dratevex.com.mim.model.Type;
import dratevex.com.mim.service.site.SiteService;

import com.google.gson.JsonArray;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;

public class YearMakeModelService extends IntentService {
    public static final String RESULT = "result";
    public static final String NOTIFICATION = "dratevex.com.mim.service.receiver";
    public static final String SENDER = "sender";
    private int result = Activity.RESULT_CANCELED;
    private String sender = "year_make_model_request_service";
    /**
     * Set in getIndustries and read by the deeper levels, so getMakes, getTypes and getStyleTypes
     * rely on getIndustries having run first.
     */
    private String token;

    public YearMakeModelService() {
        super("YearMakeModelService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The intent's extras are not read, so every intent starts the full walk.
        getIndustries();
    }

    private void getIndustries(){

        SiteService siteService = SiteService.getInstance();
        Site site = siteService.getSite(getApplicationContext());
        token = site.getToken();

        // With an empty token nothing is requested and no completion broadcast is sent.
        if (token.length() > 0) {
            String url = getResources().getString(R.string.base_url) + "Industries";
            // Executed on background thread
            Ion.with(getApplicationContext())
                    .load(url)
                    .setHeader("Authorization", token)
                    .asJsonArray()
                    .setCallback(new FutureCallback<JsonArray>() {
                        @Override
                        public void onCompleted(Exception e, JsonArray result) {
                            // Load complete
                            if(e != null){
                                e.printStackTrace();
                                publishComplete(Activity.RESULT_CANCELED);
                            }else{
                                ArrayList<Industry> industries = JsonParser.parseIndustryResults(result);
                                // i counts from 1, so i == size marks the final industry; with 3
                                // industries only the third getMakes call gets true.
                                int i = 0;
                                for (Industry industry : industries){
                                    i++;
                                    if(i == industries.size()){
                                        System.out.println("last industry");
                                    }
                                    getMakes(industry.getIndustryId(), i == industries.size());
                                }
                                // An empty industry list has no last path, so completion is sent
                                // here directly.
                                if(industries.isEmpty()){
                                    publishComplete(Activity.RESULT_OK);
                                }
                            }
                        }
                    });
        }
    }

    private void getMakes(final int industryId, final boolean lastIndustry){
        if (token.length() > 0) {
            String url = getResources().getString(R.string.base_url) + "Manufacturers/" + industryId;
            // Executed on background thread
            Ion.with(getApplicationContext())
                    .load(url)
                    .setHeader("Authorization", token)
                    .asJsonArray()
                    .setCallback(new FutureCallback<JsonArray>() {
                        @Override
                        public void onCompleted(Exception e, JsonArray result) {
                            // Load complete
                            if(e != null){
                                e.printStackTrace();
                                // A failure sends RESULT_CANCELED only on the last-industry path;
                                // failures elsewhere are just printed.
                                if(lastIndustry){
                                    publishComplete(Activity.RESULT_CANCELED);
                                }
                            }else{
                                ArrayList<Make> makes = JsonParser.parseMakeResults(result, industryId);
                                int i = 0;
                                for (Make make : makes){
                                    i++;
                                    // The flag stays true only when both the industry and this
                                    // make are last: under the last industry, 2 makes give false
                                    // and then true.
                                    getTypes(make.getMakeId(), lastIndustry && i == makes.size());
                                }
                                // An empty make list under the last industry ends the walk with
                                // RESULT_OK.
                                if(lastIndustry && makes.isEmpty()){
                                    publishComplete(Activity.RESULT_OK);
                                }
                            }
                        }
                    });
        }
    }

    private void getTypes(final int makeId, final boolean lastMake){
        if (token.length() > 0) {
            String url = getResources().getString(R.string.base_url) + "EquipmentTypes/" + makeId;
            // Executed on background thread
            Ion.with(getApplicationContext())
                    .load(url)
                    .setHeader("Authorization", token)
                    .asJsonArray()
                    .setCallback(new FutureCallback<JsonArray>() {
                        @Override
                        public void onCompleted(Exception e, JsonArray result) {
                            // Load complete
                            if(e != null){
                                e.printStackTrace();
                                // Only a failure on the last path reports RESULT_CANCELED.
                                if(lastMake){
                                    publishComplete(Activity.RESULT_CANCELED);
                                }
                            }else{
                                ArrayList<Type> types = JsonParser.parseTypeResults(result, makeId);
                                int i = 0;
                                for (Type type : types){
                                    i++;
                                    getStyleTypes(type.getTypeId(), lastMake && i == types.size());
                                }
                                // An empty type list at the end of the last path ends the walk
                                // with RESULT_OK.
                                if(lastMake && types.isEmpty()){
                                    publishComplete(Activity.RESULT_OK);
                                }
                            }
                        }
                    });
        }
    }

    private void getStyleTypes(final int typeId, final boolean lastType){
        if (token.length() > 0) {
            String url = getResources().getString(R.string.base_url) + "TypeStyles/" + typeId;
            // Executed on background thread
            Ion.with(getApplicationContext())
                    .load(url)
                    .setHeader("Authorization", token)
                    .setTimeout(10 * 60 * 1000)
                    .asJsonArray()
                    .setCallback(new FutureCallback<JsonArray>() {
                        @Override
                        public void onCompleted(Exception e, JsonArray result) {
                            // Load complete
                            if(e != null){
                                e.printStackTrace();
                                if(lastType){
                                    publishComplete(Activity.RESULT_CANCELED);
                                }
                            }else{
                                JsonParser.parseStyleTypeResults(result, typeId);


                                // Only the successful callback of the marked request sends
                                // RESULT_OK. A failed request on the last path sends
                                // RESULT_CANCELED, and an empty list on it RESULT_OK.
                                if(lastType){
                                    // The callback parameter named result hides the field, so the
                                    // outer instance is named explicitly.
                                    YearMakeModelService.this.result = Activity.RESULT_OK;
                                    // Send result to move forward
                                    publishComplete(YearMakeModelService.this.result);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Unlike the attribute service's broadcast, this one carries no GET extra.
     */
    private void publishComplete(int result) {
        // The action string is shared with UnitAttributeRequestService, so receivers tell the
        // sources apart by the SENDER extra.
        Intent intent = new Intent(NOTIFICATION);
        intent.putExtra(RESULT, result);
        intent.putExtra(SENDER, sender);
        sendBroadcast(intent);
    }
}

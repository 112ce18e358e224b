/*
 * Fetches the attribute list for one unit from the server and stores it locally, working as an
 * IntentService. onHandleIntent reads the GET flag and unit id, then requestUnitAttributesForUnit
 * takes the token from the stored site and sends an authorized HTTP GET. On a 200 response it
 * swaps the stored attributes for the parsed ones. The outcome goes out as a broadcast on the
 * NOTIFICATION action, built from the result field, which is reset before each request.
 */
package dratevex.com.mim.service.unitAttribute;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;

import dratevex.com.mim.R;
import dratevex.com.mim.model.Attribute;
import dratevex.com.mim.model.Site;
import dratevex.com.mim.service.database.DatabaseService;
import dratevex.com.mim.service.json.JsonParser;
import dratevex.com.mim.service.site.SiteService;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UnitAttributeRequestService extends IntentService {
    public static final String GET = "get";
    public static final String RESULT = "result";
    public static final String NOTIFICATION = "dratevex.com.mim.service.receiver";

    public static final String UNIT_ID = "unitId";
    public static final String SENDER = "sender";
    /**
     * Starts as RESULT_CANCELED and becomes RESULT_OK only after a 200 response has been handled.
     */
    private int result = Activity.RESULT_CANCELED;
    /**
     * Placed in the SENDER extra so receivers on the shared action can tell this service's
     * broadcasts apart.
     */
    private String sender = "unit_attribute_request_service";

    public UnitAttributeRequestService() {
        super("UnitAttributeRequestService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Boolean get = intent.getBooleanExtra(GET, false);
        // A missing unit id defaults to 0, which the request method treats as no unit and skips.
        int unitId = intent.getIntExtra(UNIT_ID, 0);
        if (get) {
            requestUnitAttributesForUnit(unitId);
        }
    }

    private void requestUnitAttributesForUnit(int unitId){
        // Search service for mim site id
        SiteService siteService = SiteService.getInstance();
        Site site = siteService.getSite(getApplicationContext());
        // For example, unit 42 gives base_url followed by "Attribute?id=42".
        String url = getResources().getString(R.string.base_url) + "Attribute?id=" + unitId;
        // The field survives between intents, so without this reset a previous RESULT_OK would be
        // broadcast after a later request that throws.
        result = Activity.RESULT_CANCELED;

        // With no stored site, a non-positive id or an empty token, no request is made and no
        // broadcast is sent.
        if(site != null && unitId > 0) {
            String token = site.getToken();
            if (token.length() > 0) {
                try {
                    HttpClient client = new DefaultHttpClient();
                    HttpGet get = new HttpGet(url);
                    get.setHeader("Authorization", token);
                    HttpResponse responseGet = client.execute(get);
                    // On a 200 response the stored attributes are replaced by the parsed ones.
                    if (responseGet.getStatusLine().getStatusCode() == 200) {
                        ArrayList<Attribute> attributes = JsonParser.parseAttributeResult(responseGet);
                        // Insertion happens only when the delete reports success; otherwise the
                        // old rows stay, yet result is still set to RESULT_OK.
                        if (DatabaseService.getInstance(getApplicationContext()).deleteAttributes()) {
                            DatabaseService.getInstance(getApplicationContext()).insertAttributes(attributes);
                        }
                        result = Activity.RESULT_OK;
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Runs after success, another status code or an exception, so each request
                    // that reaches the try sends exactly one broadcast.
                    publishAttributeResults(result);
                }
            }
        }
    }

    /**
     * This method pushes the result of the service call to the engine that sent the request.
     *
     * @param resultCode
     *        the code that represents the result.
     */
    private void publishAttributeResults(int resultCode) {
        Intent intent = new Intent(NOTIFICATION);
        intent.putExtra(RESULT, resultCode);
        intent.putExtra(SENDER, sender);
        // GET is set so receivers can tell that this reply answers a fetch request.
        intent.putExtra(GET, true);
        sendBroadcast(intent);
    }
}

package dratevex.com.mim.service.location;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;

import dratevex.com.mim.R;
import dratevex.com.mim.model.Location;
import dratevex.com.mim.model.Site;
import dratevex.com.mim.service.database.DatabaseService;
import dratevex.com.mim.service.json.JsonParser;
import dratevex.com.mim.service.site.SiteService;

import com.newrelic.agent.android.instrumentation.ApacheInstrumentation;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * LocationRequestService sends an HTTP request that queries for a list of the latest location scans.
 */
public class LocationRequestService extends IntentService {
    /**
     * Reset to canceled for each request and set to RESULT_OK only after a 200 response has been
     * handled.
     */
    private int result = Activity.RESULT_CANCELED;
    private String sender = "location_request_service";

    public static final String NOTIFICATION = "dratevex.com.mim.service.receiver";
    public static final String RESULT = "result";
    public static final String SENDER = "sender";
    public static final String GET = "get";

    public LocationRequestService() {
        super("LocationRequestService");
    }

    /**
     * This method fetches the latest location scans when the intent asks for them.
     *
     * @param intent
     *        the intent that contains the command sent by the sender.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing extra reads as false, so an intent without GET does nothing.
        Boolean get = intent.getBooleanExtra(GET, false);

        if (get) {
            getLocations();
        }
    }

    /**
     * This method requests the latest location scans and stores them in the database.
     */
    private void getLocations() {
        Site site = SiteService.getInstance().getSite(getApplicationContext());
        result = Activity.RESULT_CANCELED;

        if (site != null) {
            String token = site.getToken();
            // "Locations" is appended with no separator, so base_url must supply the trailing
            // slash itself.
            String url = getResources().getString(R.string.base_url) + "Locations";
            // An empty token skips the request, and nothing is published.
            if (token.length() > 0) {

                try {
                    // initialize of DefaultHttpClient
                    HttpClient httpClient = new DefaultHttpClient();
                    // initialize object of the HttpGet with the url link as the parameter
                    HttpGet httpGet = new HttpGet(url);
                    // set the headers and the values for the headers
                    httpGet.setHeader("Authorization", token);
                    httpGet.setHeader("Accept", "application/json");
                    httpGet.setHeader("Content-type", "application/json");
                    // make the response object and initialize it with the HttpGet object
                    HttpResponse response = ApacheInstrumentation.execute(httpClient, httpGet);
                    // get status code to know if the request was successful or not
                    int statusCode = response.getStatusLine().getStatusCode();
                    // On a 200 response the location table is cleared first and refilled only if
                    // the clear reports success, so stored rows are never mixed from two
                    // responses.
                    if (statusCode == 200) {
                        // parse result
                        ArrayList<Location> locations = JsonParser.parseLocationResult(response);
                        // delete all records from location table
                        if (DatabaseService.getInstance(getApplicationContext()).deleteLocations()) {
                            // insert all records in the list into the location table
                            DatabaseService.getInstance(getApplicationContext()).insertLocations(locations);
                        }
                        result = Activity.RESULT_OK;
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Runs after a response and after a caught IO failure alike, so each request
                    // attempt reports a result.
                    publishLocationResults(result);
                }
            }
        } else {
            // With no stored site no request is made, and the default canceled result is reported.
            publishLocationResults(result);
        }
    }

    /**
     * This method pushes the result of the service call to the engine that sent the request.
     *
     * @param resultCode
     *        the code that represents the result.
     */
    private void publishLocationResults(int resultCode) {
        Intent intent = new Intent(NOTIFICATION);
        intent.putExtra(RESULT, resultCode);
        intent.putExtra(SENDER, sender);
        intent.putExtra(GET, true);
        sendBroadcast(intent);
    }
}

/*
 * Fetches the filter list from the server in the background, replaces the locally stored filters
 * with it, then broadcasts the outcome. An intent with the GET extra set to true reaches
 * requestFilters. That method reads the site token and sends an authorized GET to the base URL
 * plus "Filters". On a 200 it clears the table and inserts each parsed filter. The outcome goes
 * out on the NOTIFICATION action with RESULT, SENDER and GET extras, so a receiver shared with
 * other services can tell which one sent it.
 */
package dratevex.com.mim.service.filter;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;

import dratevex.com.mim.R;
import dratevex.com.mim.model.Filter;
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

public class FilterRequestService extends IntentService {
    /**
     * Shared broadcast action; ImageRequestService uses the same string, so receivers tell the two
     * apart by the SENDER extra.
     */
    public static final String NOTIFICATION = "dratevex.com.mim.service.receiver";
    public static final String RESULT = "result";
    public static final String SENDER = "sender";
    public static final String GET = "get";

    /**
     * Reset for each request and set to RESULT_OK only when a 200 response replaced every stored
     * filter without an exception.
     */
    private int result = Activity.RESULT_CANCELED;
    private String sender = "filter_request_service";

    public FilterRequestService() {
        super("FilterRequestService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents without GET, or with it set to false, are ignored and produce no broadcast.
        Boolean get = intent.getBooleanExtra(GET, false);

        if (get) {
            requestFilters();
        }
    }

    private void requestFilters() {
        Site site = SiteService.getInstance().getSite(getApplicationContext());
        String token = "";
        String url = getResources().getString(R.string.base_url);
        url += "Filters";
        result = Activity.RESULT_CANCELED;
        if (site != null) {
            token = site.getToken();
            if (token.length() > 0) {
                try {
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpGet httpget = new HttpGet(url);
                    // The token is sent as the raw Authorization header value, with no scheme
                    // prefix.
                    httpget.setHeader("Authorization", token);
                    HttpResponse response = httpclient.execute(httpget);
                    // On a 200 response the existing filters are cleared before it is parsed, so
                    // the table ends up holding only what this response returned.
                    if (response.getStatusLine().getStatusCode() == 200) {
                        DatabaseService.getInstance(getApplicationContext()).deleteFilters();
                        ArrayList<Filter> filters = JsonParser.parseFilterResult(response);
                        for (Filter f : filters) {
                            DatabaseService.getInstance(getApplicationContext()).insertFilter(f);
                        }
                        result = Activity.RESULT_OK;
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Runs whether the call succeeded or threw, so an attempted request broadcasts
                    // once; an exception leaves result at RESULT_CANCELED.
                    publishGetResults(result);
                }
            }
        } else {
            // With no stored site there is no token, so cancellation is reported without
            // contacting the server.
            publishGetResults(result);
        }
    }

    private void publishGetResults(int result) {
        Intent intent = new Intent(NOTIFICATION);
        intent.putExtra(RESULT, result);
        intent.putExtra(SENDER, sender);
        // GET is set to true so receivers can match this broadcast to the filter request.
        intent.putExtra(GET, true);
        sendBroadcast(intent);
    }
}

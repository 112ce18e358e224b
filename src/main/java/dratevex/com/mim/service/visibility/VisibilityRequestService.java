package dratevex.com.mim.service.visibility;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;

import dratevex.com.mim.R;
import dratevex.com.mim.model.Site;
import dratevex.com.mim.model.Visibility;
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

/**
 * Fetches the site's visibilities and replaces the stored ones. Handles only intents with the GET
 * extra set and answers by broadcast on NOTIFICATION, told apart from other services by SENDER.
 */
public class VisibilityRequestService extends IntentService {
    public static final String NOTIFICATION = "dratevex.com.mim.service.receiver";
    public static final String RESULT = "result";
    public static final String SENDER = "sender";
    public static final String GET = "get";

    /**
     * Reset for each request and set to RESULT_OK only when a 200 response replaced the site's
     * stored visibilities.
     */
    private int result = Activity.RESULT_CANCELED;
    private String sender = "visibility_request_service";

    public VisibilityRequestService() {
        super("VisibilityRequestService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Boolean get = intent.getBooleanExtra(GET, false);

        if (get) {
            requestVisibilities();
        }
    }

    private void requestVisibilities() {
        Site site = SiteService.getInstance().getSite(getApplicationContext());
        String url = getResources().getString(R.string.base_url);
        url += "Visibilities";
        result = Activity.RESULT_CANCELED;
        if (site != null && site.getToken().length() > 0) {
            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpGet httpget = new HttpGet(url);
                httpget.setHeader("Authorization", site.getToken());
                HttpResponse response = httpclient.execute(httpget);
                if (response.getStatusLine().getStatusCode() == 200) {
                    ArrayList<Visibility> visibilities = JsonParser.parseVisibilityResult(response, site.getSiteId(), 0);
                    // The site's stored visibilities are cleared first, so the table ends up
                    // holding only what this response returned.
                    if (DatabaseService.getInstance(getApplicationContext()).deleteVisibilitiesForSite(site)) {
                        DatabaseService.getInstance(getApplicationContext()).insertVisibilities(visibilities);
                        result = Activity.RESULT_OK;
                    }
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                publishGetResults(result);
            }
        } else {
            publishGetResults(result);
        }
    }

    private void publishGetResults(int result) {
        Intent intent = new Intent(NOTIFICATION);
        intent.putExtra(RESULT, result);
        intent.putExtra(SENDER, sender);
        intent.putExtra(GET, true);
        sendBroadcast(intent);
    }
}

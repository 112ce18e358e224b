package dratevex.com.mim.service.unitAttribute;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;

import dratevex.com.mim.R;
import dratevex.com.mim.model.Site;
import dratevex.com.mim.service.site.SiteService;

import java.io.IOException;
import java.net.MalformedURLException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Each intent is handled on the IntentService worker thread, so the blocking HTTP call below does
 * not run on the main thread.
 */
public class UnitAttributeRequestService extends IntentService {
    public static final String GET = "get";
    public static final String RESULT = "result";
    public static final String NOTIFICATION = "dratevex.com.mim.service.receiver";

    public static final String UNIT_ID = "unitId";
    public static final String SENDER = "sender";
    private int result = Activity.RESULT_CANCELED;
    private String sender = "unit_attribute_request_service";

    public UnitAttributeRequestService() {
        super("UnitAttributeRequestService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Nothing is requested unless the caller sets GET to true. A missing UNIT_ID becomes 0,
        // which the id check below skips.
        Boolean get = intent.getBooleanExtra(GET, false);
        int unitId = intent.getIntExtra(UNIT_ID, 0);
        if (get) {
            requestUnitAttributesForUnit(unitId);
        }
    }

    private void requestUnitAttributesForUnit(int unitId){
        // Search service for mim site id
        SiteService siteService = SiteService.getInstance();
        Site site = siteService.getSite(getApplicationContext());
        String url = getResources().getString(R.string.base_url) + "Attribute?id=" + unitId;

        // A request needs a stored site, a positive unit id and a non-empty token.
        if(site != null && unitId > 0) {
            String token = site.getToken();
            if (token.length() > 0) {
                try {
                    HttpClient client = new DefaultHttpClient();
                    HttpGet get = new HttpGet(url);
                    // The token is sent as the whole header value, with no scheme prefix.
                    get.setHeader("Authorization", token);
                    HttpResponse responseGet = client.execute(get);
                    HttpEntity resEntityGet = responseGet.getEntity();
                    System.out.println(EntityUtils.toString(resEntityGet));
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

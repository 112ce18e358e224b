package dratevex.com.mim.service.site;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;

import dratevex.com.mim.R;
import dratevex.com.mim.model.Site;
import dratevex.com.mim.service.connection.ConnectionService;
import dratevex.com.mim.service.database.DatabaseService;
import dratevex.com.mim.service.json.JsonParser;

import com.newrelic.agent.android.instrumentation.ApacheInstrumentation;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * SiteRequestService sends an HTTP request either adding this site to a list of authorized sites, verifiying this site is authorized or removing this site from list of authorized sites.
 */
public class SiteRequestService extends IntentService {

    /**
     * Sent in every broadcast so receivers of the shared NOTIFICATION action can tell these
     * results apart from those of other services using the same action.
     */
    private String sender = "site_request_service";

    /**
     * Same action string as LocationRequestService, so one receiver gets broadcasts from both.
     */
    public static final String NOTIFICATION = "dratevex.com.mim.service.receiver";
    public static final String RESULT = "result";
    public static final String SENDER = "sender";
    public static final String ADD = "add";
    public static final String VERIFY = "verify";
    public static final String REMOVE = "remove";
    public static final String CODE = "code";

    /**
     * The CODE extra carries either an HTTP status or one of these values; OFFLINE is negative so
     * it cannot clash with a real status.
     */
    public static final int OFFLINE = -1;
    /**
     * Also reported for refused connections and unresolved hosts, not only for an HTTP 408 reply.
     */
    public static final int TIMEOUT = 408;
    public static final int BAD_REQUEST = 400;
    public static final int EXCEPTION = 500;
    public static final int OKAY = 200;

    public SiteRequestService() {
        super("SiteRequestService");
    }

    /**
     * This method determines which command the engine is sending to the service.
     *
     * @param intent
     *        the intent that contains the command sent by the sender.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Flags are checked in the order add, verify, remove; if several are set only the first
        // runs, and missing extras read as false.
        Boolean add = intent.getBooleanExtra(ADD, false);
        Boolean verify = intent.getBooleanExtra(VERIFY, false);
        Boolean remove = intent.getBooleanExtra(REMOVE, false);
        String code;

        if (add) {
            // get ActivationCode
            code = intent.getStringExtra(CODE);

            addSite(code);
        } else if (verify){
            // if online, verify this site is a trusted site
            if (ConnectionService.getInstance().isOnline(getApplicationContext())) {
                verifySites();
            } else {
                publishVerifyResults(Activity.RESULT_CANCELED, OFFLINE);
            }
        } else if (remove) {
            // remove this site from trusted sites
            deleteSite();
        }
    }

    /**
     * This method sends an HTTP POST understandable by the web server.
     *
     * @param code
     *        the activation code.
     */
    private void addSite(String code) {
        HttpClient httpClient;
        HttpPost httpPost;
        HttpResponse response;
        List<NameValuePair> params;
        Site site;
        int result = Activity.RESULT_CANCELED;
        // Stays 0 when no response arrived and neither network-specific exception was caught.
        int statusCode = 0;

        try {
            // initialize of DefaultHttpClient
            httpClient = new DefaultHttpClient();
            // initialize object of the HttpPost with the url link as the parameter
            httpPost = new HttpPost(getResources().getString(R.string.base_url) + "Activate");
            // initialize params ArrayList to pass as a parameter
            params = new ArrayList<NameValuePair>();
            // add the form parameters and their values
            params.add(new BasicNameValuePair("Code", code));
            params.add(new BasicNameValuePair("Device", "1"));
            // UrlEncodedFormEntity can throw UnsupportedEncodingException, which the IOException
            // catch below handles.
            httpPost.setEntity(new UrlEncodedFormEntity(params));
            // make the response object and initialize it with the HttpPost object
            response = ApacheInstrumentation.execute(httpClient, httpPost);
            // get status code to know if the request was successful or not
            statusCode = response.getStatusLine().getStatusCode();

            if (statusCode == OKAY) {
                // parse result
                site = JsonParser.parseSiteAuthResult(response);
                if (site != null) {
                    // Existing sites are deleted before the new one is inserted, so at most one
                    // site is stored; RESULT_OK needs the delete to succeed and the insert to
                    // return a positive value.
                    if (DatabaseService.getInstance(getApplicationContext()).deleteSites()) {
                        if (DatabaseService.getInstance(getApplicationContext()).insertSite(site) > 0) {
                            result = Activity.RESULT_OK;
                        }
                    }
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (HttpHostConnectException e) {
            // There was a network error
            e.printStackTrace();
            // A refused connection is mapped to TIMEOUT so the receiver treats it like a timeout.
            statusCode = TIMEOUT;
        } catch (UnknownHostException e) {
            // The host could not be resolved
            e.printStackTrace();
            statusCode = TIMEOUT;
        } catch (IOException e) {
            // HttpHostConnectException and UnknownHostException are IOException subclasses and
            // must stay above this catch; here statusCode keeps its last value, 0 if no response
            // arrived.
            e.printStackTrace();
        } finally {
            // Runs on every path, so each add request yields exactly one ADD broadcast.
            publishAddResults(result, statusCode);
        }
    }

    /**
     * This method sends an HTTP GET understandable by the web server.
     */
    private void verifySites() {
        HttpClient httpClient;
        HttpGet httpGet;
        HttpResponse response;
        Site site;
        int result = Activity.RESULT_CANCELED;
        int statusCode = 0;

        site = DatabaseService.getInstance(getApplicationContext()).selectSite();

        // With no stored site or an empty token no request is made, and a canceled result with
        // code 0 is broadcast.
        if (site != null && site.getToken().length() > 0) {

            try {
                // initialize of DefaultHttpClient
                httpClient = new DefaultHttpClient();
                // initialize object of the HttpGet with the url link as the parameter
                httpGet = new HttpGet(getResources().getString(R.string.base_url) + "Activate");
                // set the headers and the values for the headers
                httpGet.setHeader("Authorization", site.getToken());
                // make the response object and initialize it with the HttpGet object
                response = ApacheInstrumentation.execute(httpClient, httpGet);
                // get status code to know if the request was successful or not
                statusCode = response.getStatusLine().getStatusCode();

                // A 200 status is not enough on its own: the parsed body must also confirm
                // authorization.
                if (statusCode == OKAY) {
                    // parse result
                    if (JsonParser.parseVerifyAuthResult(getApplicationContext(), response)) {
                        result = Activity.RESULT_OK;
                    }
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (HttpHostConnectException e) {
                // There was a network error
                e.printStackTrace();
                statusCode = TIMEOUT;
            } catch (UnknownHostException e) {
                // The host could not be resolved
                e.printStackTrace();
                statusCode = TIMEOUT;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                publishVerifyResults(result, statusCode);
            }
        } else {
            publishVerifyResults(result, statusCode);
        }

    }

    /**
     * This method sends an HTTP DELETE understandable by the web server.
     */
    private void deleteSite() {
        HttpClient httpClient;
        HttpDelete httpDelete;
        HttpResponse response;
        Site site;
        int result = Activity.RESULT_CANCELED;
        int statusCode = 0;

        site = DatabaseService.getInstance(getApplicationContext()).selectSite();
        if (site != null && site.getToken().length() > 0) {

            try {
                // initialize of DefaultHttpClient
                httpClient = new DefaultHttpClient();
                // initialize object of the HttpDelete with the url link as the parameter
                httpDelete = new HttpDelete(getResources().getString(R.string.base_url) + "Activate/" + site.getSiteId());
                // set the headers and the values for the headers
                httpDelete.setHeader("Authorization", site.getToken());
                // make the response object and initialize it with the HttpDelete object
                response = ApacheInstrumentation.execute(httpClient, httpDelete);
                // get status code to know if the request was successful or not
                statusCode = response.getStatusLine().getStatusCode();

                // The local site is removed only after the server answers 200; this method has no
                // network-specific catches, so any IOException reports canceled.
                if (statusCode == OKAY) {
                    result = Activity.RESULT_OK;
                    SiteService.getInstance().deleteSite(getApplicationContext());
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                publishDeleteResults(result);
            }
        } else {
            publishDeleteResults(result);
        }
    }

    /**
     * This method pushes the result of the service call to the engine that sent the request.
     *
     * @param resultAdd
     *        the code that represents the result.
     * @param statusCode
     *        the status code that represents the result.
     */
    private void publishAddResults(int resultAdd, int statusCode) {
        Intent intent = new Intent(NOTIFICATION);
        intent.putExtra(RESULT, resultAdd);
        intent.putExtra(SENDER, sender);
        intent.putExtra(ADD, true);
        // CODE is the key for the activation code string on incoming intents and for the int
        // status on outgoing broadcasts.
        intent.putExtra(CODE, statusCode);
        sendBroadcast(intent);
    }

    /**
     * This method pushes the result of the service call to the engine that sent the request.
     *
     * @param resultVerify
     *        the code that represents the result.
     * @param statusCode
     *        the status code that represents the result.
     */
    private void publishVerifyResults(int resultVerify, int statusCode) {
        Intent intent = new Intent(NOTIFICATION);
        intent.putExtra(RESULT, resultVerify);
        intent.putExtra(SENDER, sender);
        intent.putExtra(VERIFY, true);
        intent.putExtra(CODE, statusCode);
        sendBroadcast(intent);
    }

    /**
     * This method pushes the result of the service call to the engine that sent the request.
     *
     * @param resultDelete
     *        the code that represents the result.
     */
    private void publishDeleteResults(int resultDelete) {
        Intent intent = new Intent(NOTIFICATION);
        intent.putExtra(RESULT, resultDelete);
        intent.putExtra(SENDER, sender);
        intent.putExtra(REMOVE, true);
        // Remove broadcasts carry no CODE extra, so receivers only learn success or cancellation.
        sendBroadcast(intent);
    }
}

/*
 * Performs the network half of creating, updating and deleting images in the background and
 * broadcasts each outcome. onHandleIntent picks one branch from the POST, PUT or DELETE extra, in
 * that order. It checks connectivity and looks up the image in the local database, then hands off
 * to postImage, putImage or deleteImage. The POST upload and the DELETE run asynchronously through
 * Ion and publish from their callbacks, while PUT runs synchronously with Apache HttpClient. Each
 * broadcast uses the shared NOTIFICATION action and carries RESULT, SENDER, an operation flag and
 * a CODE that is either an HTTP status or one of the app-defined codes below.
 */
package dratevex.com.mim.service.image;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;

import dratevex.com.mim.R;
import dratevex.com.mim.model.Image;
import dratevex.com.mim.model.Unit;
import dratevex.com.mim.service.connection.ConnectionService;
import dratevex.com.mim.service.database.DatabaseService;
import dratevex.com.mim.service.json.JsonParser;
import dratevex.com.mim.service.site.SiteService;
import dratevex.com.mim.service.unit.UnitService;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageRequestService extends IntentService {
    public static final String NOTIFICATION = "dratevex.com.mim.service.receiver";
    public static final String RESULT = "result";
    public static final String SENDER = "sender";
    public static final String POST = "post";
    public static final String PUT = "put";
    public static final String DELETE = "delete";
    public static final String LOCAL_PATH = "local_path";
    public static final String IMAGE_ID = "image_id";
    public static final String OFFLINE_REQUEST = "offline_request";
    /**
     * Extra holding a status, which is either a server HTTP code or one of the constants below.
     */
    public static final String CODE = "code";
    public static final String IMAGE_COUNT = "image_count";
    public static final String DOWNLOADED = "downloaded";
    public static final String PROGRESS = "progress";
    public static final String TOTAL = "total";

    /**
     * Values placed in the CODE extra; the first four share numbers with HTTP statuses, and a
     * status read from the server in putImage or deleteImage arrives in the same extra.
     */
    public static final int BAD_REQUEST = 400;
    public static final int TIMEOUT = 408;
    public static final int EXCEPTION = 500;
    public static final int OKAY = 200;
    /**
     * Set in the Ion callbacks when the client exception is exactly HttpHostConnectException.
     */
    public static final int CONNECTION_CLOSED = 600;
    /**
     * Sent when ConnectionService reports the device offline, before any request is made.
     */
    public static final int NO_NETWORK_CONNECTION = 700;

    /**
     * Reset for each intent and set to RESULT_OK only by putImage, so the early-failure broadcasts
     * for PUT and DELETE carry RESULT_CANCELED.
     */
    private int result = Activity.RESULT_CANCELED;
    private String sender = "image_request_service";

    public ImageRequestService() {
        super("ImageRequestService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Only one operation runs per intent: POST is checked first, then PUT, then DELETE, so an
        // intent with several flags set performs just the first.
        Boolean post = intent.getBooleanExtra(POST, false);
        Boolean put = intent.getBooleanExtra(PUT, false);
        Boolean delete = intent.getBooleanExtra(DELETE, false);
        Boolean offlineRequest = intent.getBooleanExtra(OFFLINE_REQUEST, false);
        String localPath;
        int imageId;
        // The same service instance handles intents one after another, so without this reset a
        // RESULT_OK left by an earlier putImage would leak into the next early-failure broadcast.
        result = Activity.RESULT_CANCELED;

        if (post) {
            if (ConnectionService.getInstance().isOnline(getApplicationContext())) {
                Image image = null;
                // Posts find their stored row by local file path, whereas PUT and DELETE use
                // IMAGE_ID.
                localPath = intent.getStringExtra(LOCAL_PATH);
                if (localPath != null) {
                    image = ImageService.getInstance().getImageWithLocalPath(getApplicationContext(), localPath);
                    if (image != null) {
                        postImage(image, offlineRequest);
                    } else {
                        // Image not found
                        publishPost(Activity.RESULT_CANCELED, offlineRequest, BAD_REQUEST);
                    }
                } else {
                    // Local path not received
                    publishPost(Activity.RESULT_CANCELED, offlineRequest, BAD_REQUEST);
                }
            } else {
                // No network connection
                publishPost(Activity.RESULT_CANCELED, offlineRequest, NO_NETWORK_CONNECTION);
            }
        } else if (put) {
            if (ConnectionService.getInstance().isOnline(getApplicationContext())) {
                Image image = null;
                imageId = intent.getIntExtra(IMAGE_ID, -1);
                // getIntExtra returns -1 when IMAGE_ID is absent, and zero or negative ids are
                // rejected with BAD_REQUEST.
                if (imageId > 0) {
                    image = ImageService.getInstance().getImageWithImageId(getApplicationContext(), imageId);
                    if (image != null) {
                        putImage(image, offlineRequest);
                    } else {
                        // Image not found
                        publishPut(result, offlineRequest, BAD_REQUEST);
                    }
                } else {
                    // ImageId not valid
                    publishPut(result, offlineRequest, BAD_REQUEST);
                }
            } else {
                // No network connection
                publishPut(result, offlineRequest, NO_NETWORK_CONNECTION);
            }
        } else if (delete) {
            if (ConnectionService.getInstance().isOnline(getApplicationContext())) {
                Image image = null;
                imageId = intent.getIntExtra(IMAGE_ID, -1);
                if (imageId > 0) {
                    image = ImageService.getInstance().getImageWithImageId(getApplicationContext(), imageId);
                    if (image != null) {
                        // DELETE broadcasts carry no OFFLINE_REQUEST extra.
                        deleteImage(image);
                    } else {
                        // Image not found
                        publishDelete(result, BAD_REQUEST);
                    }
                } else {
                    // ImageId not valid
                    publishDelete(result, BAD_REQUEST);
                }
            } else {
                // No network connection
                publishDelete(result, NO_NETWORK_CONNECTION);
            }
        }
    }

    /**
     * Uploads the file as a multipart part named image.jpeg to Upload/<unitId> with a 60-second
     * timeout. On success it swaps the local-only row for the record the server returned.
     */
    private void postImage(final Image image, final boolean offlineRequest) {
        String token = "";
        String url = getResources().getString(R.string.base_url);
        url += "Upload/" + image.getUnitId();
        // Assumes a site is stored; its token becomes the Authorization header value.
        token = SiteService.getInstance().getSite(getApplicationContext()).getToken();
        Ion.with(getApplicationContext())
                .load("POST", url)
                .setHeader("Authorization", token)
                .setTimeout(60000)
                .setMultipartFile("image.jpeg", new File(image.getLocalPath()))
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        boolean success = false;
                        int result_code = Activity.RESULT_CANCELED;
                        int code = EXCEPTION;
                        if (e != null) {
                            // The comparison is on the exact class, so a subclass of either
                            // exception, like any other exception, stays EXCEPTION (500).
                            if (e.getClass() == TimeoutException.class) {
                                code = TIMEOUT;
                            } else if (e.getClass() == HttpHostConnectException.class) {
                                code = CONNECTION_CLOSED;
                            }
                            result_code = Activity.RESULT_CANCELED;
                            publishPost(result_code, offlineRequest, code);
                        } else {
                            if (result != null) {
                                Image savedImage = JsonParser.parseImageResult(result.toString());
                                if (savedImage != null) {
                                    // The server's reply is accepted only if it names the same
                                    // unit the image was uploaded for.
                                    if (savedImage.getUnitId() == image.getUnitId()) {
                                        Unit u = UnitService.getInstance().getUnitWithUnitId(getApplicationContext(), image.getUnitId());
                                        if (u != null) {
                                            // Copies both the server unit id and the unit's local
                                            // id onto the saved record so it links to the local
                                            // unit row.
                                            savedImage.setUnitId(u.getUnitId());
                                            savedImage.setUnitLocalId(u.getLocalId());
                                            // addImage returns the inserted row id, and only a
                                            // positive id counts. Only then are the local-only row
                                            // and its file removed, so a failed insert keeps the
                                            // pending image for a later sync.
                                            if (ImageService.getInstance().addImage(getApplicationContext(), savedImage) > 0) {
                                                ImageService.getInstance().deleteLocalImage(getApplicationContext(), image);
                                                success = true;
                                                code = OKAY;
                                            }
                                        }
                                    }
                                }
                                // A failure in parsing, unit lookup or insert leaves code at
                                // EXCEPTION (500) and reports RESULT_CANCELED even though the
                                // server answered.
                                result_code = success ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
                                publishPost(result_code, offlineRequest, code);
                            }
                        }
                    }
                });
    }

    /**
     * Sends the image's Sequence and IsPrimary as JSON in a blocking PUT to Images?id=<imageId>.
     * On 200 it clears the updated flag so the image is no longer pending.
     */
    private void putImage(Image image, boolean offlineRequest) {
        String token = SiteService.getInstance().getSite(getApplicationContext()).getToken();
        String url = getResources().getString(R.string.base_url);
        url += "Images?id=" + image.getImageId();
        int code = EXCEPTION;
        if (token.length() > 0) {
            if (image != null) {
                try {
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPut httpput = new HttpPut(url);
                    httpput.setHeader("Authorization", token);
                    JSONObject field = jObjectFromImage(image);
                    StringEntity se = new StringEntity(field.toString());
                    httpput.setEntity(se);
                    httpput.setHeader("Accept", "application/json");
                    httpput.setHeader("Content-type", "application/json");
                    HttpResponse response = httpclient.execute(httpput);
                    // code holds whatever status the server sent, so a 404 reaches the receiver as
                    // 404 with RESULT_CANCELED.
                    code = response.getStatusLine().getStatusCode();
                    if (code == OKAY) {
                        result = Activity.RESULT_OK;
                        // Clearing the flag before saving marks the change as synced; after a
                        // non-200 reply the flag set by ImageService.updateImage stays true.
                        image.setUpdated(false);
                        DatabaseService.getInstance(getApplicationContext()).updateImage(image);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (HttpHostConnectException e) {
                    e.printStackTrace();
                    // Unreachable-host and DNS failures are both reported as TIMEOUT (408); other
                    // IO errors keep EXCEPTION (500).
                    code = TIMEOUT;
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                    code = TIMEOUT;
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Publishes once per attempted request with the field result, which is
                    // RESULT_OK only after a 200.
                    publishPut(result, offlineRequest, code);
                }
            }
        } else {
            // An empty token is reported as BAD_REQUEST without calling the server.
            publishPut(result, offlineRequest, BAD_REQUEST);
        }
    }

    /**
     * Builds the PUT body with just two keys, Sequence and IsPrimary; no other image field is
     * sent.
     */
    private JSONObject jObjectFromImage(Image image) {
        JSONObject jObject = null;
        try {
            jObject = new JSONObject();
            jObject.put("Sequence", image.getSequence());
            jObject.put("IsPrimary", image.isPrimary());
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return jObject;
    }

    /**
     * Sends an asynchronous DELETE to Images?imageId=<id>&unitId=<unitId> and requests the
     * response wrapper so the status code can be read alongside the body.
     */
    private void deleteImage(final Image image) {
        String token = SiteService.getInstance().getSite(getApplicationContext()).getToken();
        String url = getResources().getString(R.string.base_url);
        url += "Images?imageId=" + image.getImageId() + "&unitId=" + image.getUnitId();
        Ion.with(getApplicationContext())
                .load("DELETE", url)
                .setHeader("Authorization", token)
                .asString()
                .withResponse()
                .setCallback(new FutureCallback<Response<String>>() {
                    @Override
                    public void onCompleted(Exception e, Response<String> response) {
                        int result_code = Activity.RESULT_CANCELED;
                        int code = EXCEPTION;
                        // Exceptions map to codes as in postImage: exactly TimeoutException to
                        // 408, exactly HttpHostConnectException to 600, anything else to 500.
                        if (e != null) {
                            if (e.getClass() == TimeoutException.class) {
                                code = TIMEOUT;
                            } else if (e.getClass() == HttpHostConnectException.class) {
                                code = CONNECTION_CLOSED;
                            }
                            result_code = Activity.RESULT_CANCELED;
                        } else {
                            // CODE carries the server's status, and only a 200 is reported as
                            // RESULT_OK. The local row is removed only when a body came back.
                            code = response.getHeaders().code();
                            if (code == OKAY) {
                                if (response.getResult() != null) {
                                    DatabaseService.getInstance(getApplicationContext()).deleteImageWithImageId(image.getImageId());
                                }
                                result_code = Activity.RESULT_OK;
                            }
                        }
                        // Publishes once from the callback for errors and server replies alike.
                        publishDelete(result_code, code);
                    }
                });
    }

    /**
     * The three broadcast helpers differ only in which operation flag they set and whether they
     * include OFFLINE_REQUEST, which the delete variant omits.
     */
    private void publishPost(int result, boolean offlineRequest, int code) {
        Intent intent = new Intent(NOTIFICATION);
        intent.putExtra(RESULT, result);
        intent.putExtra(SENDER, sender);
        intent.putExtra(POST, true);
        intent.putExtra(OFFLINE_REQUEST, offlineRequest);
        intent.putExtra(CODE, code);
        sendBroadcast(intent);
    }

    private void publishPut(int result, boolean offlineRequest, int code) {
        Intent intent = new Intent(NOTIFICATION);
        intent.putExtra(RESULT, result);
        intent.putExtra(SENDER, sender);
        intent.putExtra(PUT, true);
        intent.putExtra(OFFLINE_REQUEST, offlineRequest);
        intent.putExtra(CODE, code);
        sendBroadcast(intent);
    }

    private void publishDelete(int result, int code) {
        Intent intent = new Intent(NOTIFICATION);
        intent.putExtra(RESULT, result);
        intent.putExtra(SENDER, sender);
        intent.putExtra(DELETE, true);
        intent.putExtra(CODE, code);
        sendBroadcast(intent);
    }
}

/*
 * Tests of ImageService's server requests for images. Before each test the site is activated and a
 * recent-units query stores the server's units. The field unit then holds unit 501, whose server
 * images have ids 601 to 603. Tests post, sync, reorder and delete images and read the
 * "image_request_service" broadcast. serverImages() re-fetches from the server to confirm what was
 * kept.
 */
package dratevex.com.mim.service.image;

import static android.app.Activity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import dratevex.com.mim.model.Image;
import dratevex.com.mim.model.Unit;
import dratevex.com.mim.service.ServiceTestCase;
import dratevex.com.mim.service.unit.UnitService;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ImageServiceTest extends ServiceTestCase {
    private final ImageService images = ImageService.getInstance();
    /**
     * Unit 501 as last loaded by serverImages(). It is replaced on each call, so image indexes
     * refer to the latest fetch.
     */
    private Unit unit;

    @Before
    public void fetchUnits() {
        activate();
        serverImages();
    }

    /**
     * Writes a one-byte file in the cache dir and returns an image for unit 501 that points at it.
     * The image is flagged new so it counts as offline until it is uploaded.
     */
    private Image localImage(String name) throws Exception {
        File file = new File(app.getCacheDir(), name);
        Files.write(file.toPath(), new byte[] {1});
        Image image = new Image();
        image.setUnitId(501);
        image.setUnitLocalId(unit.getLocalId());
        image.setLocalPath(file.getPath());
        image.setNew(true);
        return image;
    }

    /**
     * Re-runs the recent query so the stored units match the server, reloads unit 501 into the
     * field and returns its images.
     */
    private ArrayList<Image> serverImages() {
        UnitService.getInstance().getUnitsForQuery(app, "sort=recent");
        reply("unit_request_service");
        unit = UnitService.getInstance().getUnitWithUnitId(app, 501);
        return unit.getImages();
    }

    @Test
    public void uploadsNewLocalImagesNowOrOnSync() throws Exception {
        Image image = localImage("a.jpeg");
        images.postImage(app, image, false);
        Intent reply = reply("image_request_service");
        assertEquals(RESULT_OK, result(reply));
        // A successful upload deletes the local file.
        assertFalse(new File(image.getLocalPath()).exists());
        // Index 3 is the fourth image: the unit had three server images before this upload.
        Image uploaded = images.getImagesForUnit(app, unit).get(3);
        assertTrue(uploaded.getImageId() > 0);
        assertTrue(uploaded.getLocation().contains("/api/files/"));

        // The second image is only stored at first, then sent by the sync. Its reply carries the
        // offline_request flag.
        images.addImage(app, localImage("b.jpeg"));
        images.syncOfflineImages(app, images.getOfflineImages(app));
        reply = reply("image_request_service");
        assertEquals(RESULT_OK, result(reply));
        assertTrue(reply.getBooleanExtra("offline_request", false));
        assertTrue(images.getOfflineImages(app).isEmpty());
        // Three server images plus the two uploaded ones give 5.
        assertEquals(5, serverImages().size());
    }

    @Test
    public void putSendsTheNewOrderOfAStoredImageOnly() {
        Image first = unit.getImages().get(0);
        first.setSequence(7);
        images.putImage(app, first, false);
        Image missing = new Image();
        missing.setImageId(9999);
        images.putImage(app, missing, false);
        // Both intents queued on one service, as Android hands them to it.
        ImageRequestService service = Robolectric.buildIntentService(ImageRequestService.class).create().get();
        service.onHandleIntent(shadowOf(app).getNextStartedService());
        assertEquals(RESULT_OK, result(lastBroadcast("image_request_service")));
        // A successful put clears the updated flag on image 601.
        assertFalse(images.getImageWithImageId(app, 601).isUpdated());
        service.onHandleIntent(shadowOf(app).getNextStartedService());
        Intent reply = lastBroadcast("image_request_service");
        // The image id 9999 is not stored, and the reply is cancelled with code BAD_REQUEST.
        assertEquals(RESULT_CANCELED, result(reply));
        assertEquals(ImageRequestService.BAD_REQUEST, reply.getIntExtra("code", 0));
        serverImages();
        // Fetching again from the server shows that sequence 7 was kept.
        assertEquals(7, images.getImageWithImageId(app, 601).getSequence());
    }

    @Test
    public void deletesAServerImage() {
        // Deletes image 602. The server then lists two images.
        images.deleteImage(app, unit.getImages().get(1));
        assertEquals(RESULT_OK, result(reply("image_request_service")));
        assertNull(images.getImageWithImageId(app, 602));
        assertEquals(2, serverImages().size());

        refuseToken();
        // After the refresh the unit's images are 601 and 603, so index 1 is 603. With the token
        // refused, the delete fails with 401 and the image stays.
        images.deleteImage(app, unit.getImages().get(1));
        Intent reply = reply("image_request_service");
        assertEquals(RESULT_CANCELED, result(reply));
        assertEquals(401, reply.getIntExtra("code", 0));
        assertNotNull(images.getImageWithImageId(app, 603));
    }
}

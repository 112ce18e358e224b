/*
 * Coordinates image changes between the local database, files on disk and ImageRequestService.
 * Each change is first applied locally, by inserting the row, saving it flagged as updated, or
 * setting its delete flag. An intent then starts the request service, which clears or replaces the
 * local row when the server confirms. Pending images can be replayed through syncOfflineImages,
 * and getImagesForUnit merges stored and offline images into one sorted list. A single lazily
 * created instance holds no state of its own.
 */
package dratevex.com.mim.service.image;

import android.content.Context;
import android.content.Intent;

import dratevex.com.mim.model.Image;
import dratevex.com.mim.model.Unit;
import dratevex.com.mim.service.database.DatabaseService;
import dratevex.com.mim.service.toolkit.ToolkitService;

import java.io.File;
import java.util.ArrayList;

public class ImageService {
    private static ImageService instance = null;

    /**
     * Lazily creates the shared instance on first call; it has no fields, so every caller gets the
     * same stateless helper.
     */
    public static ImageService getInstance() {
        if (instance == null) instance = new ImageService();
        return instance;
    }

    /**
     * Returns the id from DatabaseService.insertImage; ImageRequestService treats a positive value
     * as a successful insert.
     */
    public long addImage(Context context, Image image) {
        return DatabaseService.getInstance(context).insertImage(image);
    }

    public void postImage(Context context, Image image, boolean offlineRequest) {
        // Add this image to local db, it will be removed if successfully
        // posted to remote service.
        if (!offlineRequest) {
            // Offline images are already stored locally
            addImage(context, image);
        }
        // The request service looks the image up again by local path, so the row must exist before
        // it runs; for offline requests it already does.
        Intent intent = new Intent(context, ImageRequestService.class);
        intent.putExtra(ImageRequestService.POST, true);
        intent.putExtra(ImageRequestService.LOCAL_PATH, image.getLocalPath());
        intent.putExtra(ImageRequestService.OFFLINE_REQUEST, offlineRequest);
        context.startService(intent);
    }

    /**
     * Starts from the stored images for the unit and appends each offline image whose local path
     * matches none of them, ignoring case. Images with null paths are never treated as duplicates,
     * and null entries are dropped. Example: stored a.jpg and B.JPG plus offline b.jpg and c.jpg
     * give a.jpg, B.JPG and c.jpg before sorting.
     */
    public ArrayList<Image> getImagesForUnit(Context context, Unit unit) {
        ArrayList<Image> images = DatabaseService.getInstance(context).selectImagesForUnit(unit);
        ArrayList<Image> offlineImages = getOfflineImagesForUnit(context, unit);
        if (offlineImages.size() > 0) {
            for(Image o : offlineImages) {
                boolean add = true;
                for (Image i : images) {
                    if (i != null && i.getLocalPath() != null && o != null && o.getLocalPath() != null) {
                        if (o.getLocalPath().equalsIgnoreCase(i.getLocalPath())) {
                            add = false;
                            break;
                        }
                    }
                }
                if (add && o != null) images.add(o);
            }
        }
        return ToolkitService.getInstance().sortImageArray(images);
    }

    public ArrayList<Image> getOfflineImagesForUnit(Context context, Unit unit) {
        return ToolkitService.getInstance().sortImageArray(DatabaseService.getInstance(context).selectOfflineImagesForUnit(unit));
    }

    public Image getImageWithLocalPath(Context context, String localPath) {
        return DatabaseService.getInstance(context).selectImageWithLocalPath(localPath);
    }

    public Image getImageWithImageId(Context context, int imageId) {
        return DatabaseService.getInstance(context).selectImageWithImageId(imageId);
    }

    public ArrayList<Image> getOfflineImages(Context context) {
        return DatabaseService.getInstance(context).selectOfflineImages();
    }

    public void updateImage(Context context, Image image) {
        // Sets the updated flag before saving, so the row stays marked pending until
        // ImageRequestService clears it after a 200 PUT.
        image.setUpdated(true);
        DatabaseService.getInstance(context).updateImage(image);
    }

    public void putImage(Context context, Image image, boolean offlineRequest) {
        // Save the image to local db and put to remote. If
        // put not successful, then local db offline tracking
        // will take care of it.
        updateImage(context, image);
        // Send the image to remote service with servicerequest
        Intent intent = new Intent(context, ImageRequestService.class);
        intent.putExtra(ImageRequestService.PUT, true);
        intent.putExtra(ImageRequestService.IMAGE_ID, image.getImageId());
        intent.putExtra(ImageRequestService.OFFLINE_REQUEST, offlineRequest);
        context.startService(intent);
    }

    /**
     * deleteLocalImage returns true only when a local file existed and was deleted, and then no
     * server request is sent. Otherwise, for example for an image with no local path, a DELETE
     * request goes out with its image id.
     */
    public void deleteImage(Context context, Image image) {
        image.setDelete(true);
        if (!deleteLocalImage(context, image)) {
            Intent intent = new Intent(context, ImageRequestService.class);
            intent.putExtra(ImageRequestService.DELETE, true);
            intent.putExtra(ImageRequestService.IMAGE_ID, image.getImageId());
            context.startService(intent);
        }
    }

    /**
     * A null or empty path returns false without touching the database. Otherwise the local row is
     * removed first, and the result reflects only whether the file existed and was deleted.
     */
    public boolean deleteLocalImage(Context context, Image image) {
        if (image.getLocalPath() != null) {
            if (image.getLocalPath().length() > 0) {
                DatabaseService.getInstance(context).deleteLocalImage(image);
                File imageFile = new File(image.getLocalPath());
                if (imageFile.exists()) {
                    return imageFile.delete();
                }
            }
        }
        return false;
    }

    public void syncOfflineImages(Context context, ArrayList<Image> images) {
    for (Image i : images) {
            // Flags are checked in the order new, updated, delete, so each image triggers at most
            // one action per sync. postImage gets offlineRequest true so the existing row is not
            // inserted again.
            if (i.isNew()) {
                // We have a new image here, post it
                postImage(context, i, true);
            } else if (i.isUpdated()) {
                // We have an updated image, put it
                putImage(context, i, true);
            } else if (i.isDelete()) {
                deleteImage(context, i);
            }
        }
    }
}

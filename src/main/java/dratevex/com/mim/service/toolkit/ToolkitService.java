package dratevex.com.mim.service.toolkit;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.widget.Toast;

import dratevex.com.mim.model.Image;

import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;

import org.apache.commons.io.IOUtils;

/**
 * Common miscellaneous functions used throughout the application
 */
public class ToolkitService {
    /**
     * Single shared instance, created lazily on the first getInstance() call and reused after
     * that.
     */
    private static ToolkitService instance = null;

    public static ToolkitService getInstance(){
        if(instance == null){
            instance = new ToolkitService();
        }
        return instance;
    }

    /**
     * Protected rather than private, so a subclass can still be created.
     */
    protected ToolkitService(){

    }

    /**
     * Shorter way to create Toast Popups
     * @param context   The current Activity
     * @param message   The message to be displayed by the Toast popup
     */
    public void makeToast(Context context, String message){
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns a pixel based on an inputted density pixel value and the screen's
     * density pixel to pixel ratio
     * @param dp        The inputted density pixel value
     * @param context   The current Activity
     * @return  The calculated pixel value
     */
    public float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Android's baseline density is 160 dpi. For example, 10 dp on a 320 dpi screen gives 10 *
        // 2 = 20 px.
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    /**
     * Compute an appropriate sample size when loading an image
     * @param options   The bitmap options when loading an image
     * @param reqWidth  The desired image output width in pixels
     * @param reqHeight The desired image output height in pixels
     * @return The actual sample size that will be used for loading the image
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // The result is always a power of two and is 1 when the image already fits. For example,
        // 4000x3000 with a request of 1600x1200 halves to 2000x1500. A factor of 2 still leaves
        // both halves above the request, and 4 would not, so the result is 2.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    public void copyfile(String srFile, String dtFile){
        try{
            File f1 = new File(srFile);
            File f2 = new File(dtFile);
            // The source is opened before the destination, so a missing source never truncates an
            // existing destination file.
            InputStream in = new FileInputStream(f1);

            //For Overwrite the file.
            OutputStream out = new FileOutputStream(f2);

            byte[] buf = new byte[1024];
            int len;
            // The file is copied in 1024-byte chunks until read() reports no more data.
            while ((len = in.read(buf)) > 0){
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
        }
        catch(FileNotFoundException ex){
            System.out.println(ex.getMessage() + " in the specified directory.");
        }
        catch(IOException e){
            System.out.println(e.getMessage());
        }
    }

    public String makeImageFileName(String baseFileName, boolean externalDirectory){
        String timeStamp;
        Date date = new Date();
        // The timestamp only goes down to the second, so two calls with the same base name in the
        // same second give the same name. No extension is added.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        timeStamp = sdf.format(date);
        if(externalDirectory){
            // This only builds the path under the "MIM" folder. The folder is not created here.
            return Environment.getExternalStorageDirectory() + File.separator + "MIM" + File.separator + baseFileName + "_" + timeStamp;
        }
        else{
            return baseFileName + "_" + timeStamp;
        }
    }

    public Bitmap decodeSampledBitmap(InputStream inputStream, String imgPath){
        try{
            // Read all bytes from the input stream
            byte[] input = IOUtils.toByteArray(inputStream);

            // Get the dimensions of the bitmap
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first pass only fills outWidth/outHeight without allocating pixels. The stream
            // was read into a byte array first because it cannot be rewound for the second decode.
            options.inJustDecodeBounds = true;
            BitmapFactoryInstrumentation.decodeByteArray(input, 0, input.length, options);

            int reqWidth;
            int reqHeight;
            boolean landscape;
            int MAX_SIZE = 1600;

            // The longer side is capped at 1600 and the other side is scaled to match, with
            // squares treated as portrait. For example, a 4000x3000 landscape image gives scale
            // 0.4 and a request of 1600x1200. That yields inSampleSize 2, so the decode is
            // 2000x1500.
            landscape = options.outHeight < options.outWidth;
            double scale = 1;
            if(landscape){
                if(options.outWidth > MAX_SIZE){
                    scale = (double) MAX_SIZE / (double) options.outWidth;
                }
                reqHeight = (int) (scale * (double) options.outHeight);
                reqWidth = MAX_SIZE;
            }
            else{
                if(options.outHeight > MAX_SIZE){
                    scale = (double) MAX_SIZE / (double) options.outHeight;
                }
                reqWidth = (int) (scale * (double) options.outWidth);
                reqHeight = MAX_SIZE;
            }

            // Compute the sample size for the requested dimensions
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            options.inPurgeable = true;
            options.inInputShareable = true;

            // Once the correct sample size is found, decode the bitmap with the sample size
            options.inJustDecodeBounds = false;
            // Set preferred configuration
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitmapToScale = BitmapFactoryInstrumentation.decodeByteArray(input, 0, input.length, options);

            //Get the Image's EXIF Data to check the Image Orientation
            ExifInterface exif = new ExifInterface(imgPath);
            // Orientation is read from the file at imgPath, not from the stream, so both must
            // refer to the same image. A missing tag gives -1 and falls through to the last
            // branch.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            Bitmap rotatedBitmap;
            // EXIF orientation 6, 3 and 8 mean the stored pixels must be turned 90, 180 and 270
            // degrees clockwise for display.
            if(orientation == 6){
                rotatedBitmap = RotateBitmap(bitmapToScale, 90.0f);
            }
            else if(orientation == 3){
                rotatedBitmap = RotateBitmap(bitmapToScale, 180.0f);
            }
            else if(orientation == 8){
                rotatedBitmap = RotateBitmap(bitmapToScale, 270.0f);
            }
            else{
                rotatedBitmap = RotateBitmap(bitmapToScale, 360.0f);
            }
            return rotatedBitmap;
        }
        catch(Exception ex){
            ex.printStackTrace();
            return null;
        }
    }

    public static Bitmap RotateBitmap(Bitmap source, float angle){
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // filter=true smooths the resampled pixels. A 90 or 270 degree turn swaps the result's
        // width and height.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    public ProgressDialog makeDeterminateDialog(Context context, String title, String message){
        ProgressDialog pd = new ProgressDialog(context);
        pd.setMessage(message);
        pd.setTitle(title);
        pd.setIndeterminate(false);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setCanceledOnTouchOutside(false);
        // Null formats hide the number and percent text under the bar.
        pd.setProgressNumberFormat(null);
        pd.setProgressPercentFormat(null);
        return pd;
    }

    public ProgressDialog makeIndeterminateDialog(Context context, String title, String message){
        ProgressDialog pd = new ProgressDialog(context);
        pd.setMessage(message);
        pd.setTitle(title);
        pd.setIndeterminate(true);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setCanceledOnTouchOutside(false);
        pd.setProgressNumberFormat(null);
        pd.setProgressPercentFormat(null);
        return pd;
    }

    /**
     * The input list is modified: the first primary image is removed from it. The result puts that
     * primary image first, followed by the rest in Image's natural order.
     */
    public ArrayList<Image> sortImageArray(ArrayList<Image> images){
        Image mainImage = null;
        Iterator iterator = images.iterator();
        while(iterator.hasNext()){
            Image curImage = (Image) iterator.next();
            if(curImage.isPrimary()){
                mainImage = curImage;
                images.remove(curImage);
                // The loop stops right after the removal, so the iterator is never advanced over
                // the changed list.
                break;
            }
        }
        Collections.sort(images);
        ArrayList<Image> newArray = new ArrayList<Image>();
        if(mainImage != null){
            newArray.add(mainImage);
        }
        newArray.addAll(images);
        return newArray;
    }

    public String formatDateStringForDisplay(String dateString){
        // dateString must not be null. Empty or unparseable input is returned as given. Parsed
        // input is reformatted from ISO-style date-time to month-day-year.
        if(dateString.length() > 0){
            String inputPattern = "yyyy-MM-dd'T'HH:mm:ss";
            String outputPattern = "MM-dd-yyyy";
            SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);

            Date date = null;
            try {
                date = inputFormat.parse(dateString);
            } catch (ParseException e) {
                e.printStackTrace();
                return dateString;
            }

            SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);
            return outputFormat.format(date);
        }
        else{
            return dateString;
        }
    }

    /**
     * Decimals, blanks and values outside the int range give false.
     */
    public static boolean isInteger(String str) {
        try {
            Integer.parseInt(str);
            return true;
        } catch (NumberFormatException ex) {
            return false;
        }
    }

    /**
     * Anything Double.parseDouble accepts counts, including "NaN", "Infinity" and surrounding
     * whitespace.
     */
    public static boolean isDouble(String str) {
        try {
            Double.parseDouble(str);
            return true;
        } catch (NumberFormatException ex) {
            return false;
        }
    }
}

/*
 * Tests helpers on the shared ToolkitService singleton: bitmap sample size, primary-first image
 * ordering, date display, numeric checks, and copying a missing file.
 */
package dratevex.com.mim.service.toolkit;

import static org.junit.Assert.*;

import android.graphics.BitmapFactory;

import dratevex.com.mim.MimTestCase;
import dratevex.com.mim.model.Image;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class ToolkitServiceTest extends MimTestCase {
    private final ToolkitService toolkit = ToolkitService.getInstance();

    @Test
    public void sampleSizeIsTheLargestPowerOfTwoAboveTheRequest() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 4000;
        options.outHeight = 3000;
        // Worked case: halving 4000×3000 once gives 2000×1500, which still covers 1600×1200, but
        // halving again to 1000×750 would not, so the expected size is 2. Asking for the full size
        // gives 1.
        assertEquals(2, toolkit.calculateInSampleSize(options, 1600, 1200));
        assertEquals(1, toolkit.calculateInSampleSize(options, 4000, 3000));
    }

    @Test
    public void sortsPrimaryFirstThenBySequence() {
        ArrayList<Image> images = new ArrayList<>();
        for (int sequence : new int[] {3, 1, 2}) {
            Image image = new Image();
            image.setSequence(sequence);
            // The sequences are 3, 1 and 2, and only 2 is primary. The primary must come first and
            // the rest follow in ascending sequence, giving 2, 1, 3.
            image.setPrimary(sequence == 2);
            images.add(image);
        }
        ArrayList<Integer> order = new ArrayList<>();
        for (Image image : toolkit.sortImageArray(images)) order.add(image.getSequence());
        assertEquals(Arrays.asList(2, 1, 3), order);
    }

    @Test
    public void formatsDatesAndChecksNumbers() {
        // An ISO date-time is shown month-day-year. The text "March 4" does not match that form
        // and must come back unchanged.
        assertEquals("03-04-2018", toolkit.formatDateStringForDisplay("2018-03-04T10:11:12"));
        assertEquals("March 4", toolkit.formatDateStringForDisplay("March 4"));
        assertTrue(ToolkitService.isInteger("-12"));
        assertFalse(ToolkitService.isInteger("1.5"));
        assertTrue(ToolkitService.isDouble("1.5"));
        assertFalse(ToolkitService.isDouble("n/a"));
    }

    @Test
    public void copyingAMissingFileCopiesNothing() {
        File copy = new File(app.getCacheDir(), "copy.jpeg");
        // Copying from a source that does not exist must not create an empty destination file.
        toolkit.copyfile(new File(app.getCacheDir(), "missing.jpeg").getPath(), copy.getPath());
        assertFalse(copy.exists());
    }
}

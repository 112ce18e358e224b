/*
 * Tests of two list adapters. CameraAdapter is given a click callback and an outside list it
 * fills, and is fed images one at a time. The test lays out a real RecyclerView to get its rows
 * and compares three orders: what is displayed, what getAllImage returns, and the outside list.
 * ProductResultAdapter turns a Unit into a "year make model" row and rebinds a recycled row when
 * the unit changes.
 */
package dratevex.com.mim.adapter;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dratevex.com.mim.MimTestCase;
import dratevex.com.mim.R;
import dratevex.com.mim.model.Image;
import dratevex.com.mim.model.Unit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class AdaptersTest extends MimTestCase {

    /**
     * Maps images to their sequence numbers in list order, so orders can be compared as plain
     * lists.
     */
    private static List<Integer> sequences(List<Image> images) {
        List<Integer> sequences = new ArrayList<>();
        for (Image image : images) sequences.add(image.getSequence());
        return sequences;
    }

    @Test
    public void cameraAdapterShowsNewestFirstAndGivesCaptureOrder() throws IOException {
        ArrayList<Image> shown = new ArrayList<>();
        List<Integer> clicked = new ArrayList<>();
        CameraAdapter adapter = new CameraAdapter(app, (position, image) -> clicked.add(image.getSequence()), shown);
        RecyclerView view = new RecyclerView(app);
        view.setLayoutManager(new LinearLayoutManager(app));
        view.setAdapter(adapter);
        for (int sequence = 1; sequence <= 4; sequence++) {
            Image image = new Image();
            image.setSequence(sequence);
            // Only image 2 gets a real file, a 1x1 PNG in the cache dir, so just one image has a
            // local path to load.
            if (sequence == 2) {
                File file = new File(app.getCacheDir(), "captured.png");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                image.setLocalPath(file.getPath());
            }
            adapter.addImage(image);
        }
        // After this call sequence 3 is gone. In the newest-first display [4, 3, 2, 1], it sat at
        // position 1.
        adapter.deleteImage(1);
        // RecyclerView only creates child views after measure and layout. 1000 px of height is
        // room for all three rows.
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 1000);

        assertEquals(3, view.getChildCount());
        // Child 1 of the display [4, 2, 1] is sequence 2, so the callback must receive that image.
        view.getChildAt(1).performClick();
        assertEquals(List.of(2), clicked);
        assertEquals(List.of(1, 2, 4), sequences(adapter.getAllImage()));
        // The call is repeated to show that reading the capture order does not reorder the
        // adapter's data.
        assertEquals(List.of(1, 2, 4), sequences(adapter.getAllImage()));
        // The list passed to the constructor holds the display order, newest first.
        assertEquals(List.of(4, 2, 1), sequences(shown));
    }

    @Test
    public void productResultRowsReadYearMakeModel() {
        Unit unit = new Unit();
        unit.setYear(2018);
        unit.setMake("A");
        unit.setModel("B");
        List<Unit> units = new ArrayList<>(List.of(unit));
        ProductResultAdapter adapter = new ProductResultAdapter(app, R.layout.grid_product_result_item, units);
        View row = adapter.getView(0, null, new ListView(app));
        assertEquals("2018 A B", ((TextView) row.findViewById(R.id.text)).getText().toString());
        unit.setModel("C");
        // Passing the earlier row as convertView must return that same view, rebound to the
        // changed model "C".
        assertSame(row, adapter.getView(0, row, null));
        assertEquals("2018 A C", ((TextView) row.findViewById(R.id.text)).getText().toString());
    }
}

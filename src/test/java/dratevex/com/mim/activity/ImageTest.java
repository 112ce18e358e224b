/*
 * Tests the unit's image grid in ImageManager and the ImageSlider it opens, against units fetched
 * from WebServiceStandIn. Drags are replayed as raw touch events on DynamicGridView, the services
 * the app starts are run by runStartedServices, and their replies and stored results are checked.
 * Calling fetchUnit again serves as a refresh that shows what the stored order became.
 */
package dratevex.com.mim.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.viewpager.widget.ViewPager;

import dratevex.com.mim.MimTestCase;
import dratevex.com.mim.R;
import dratevex.com.mim.model.Image;
import dratevex.com.mim.model.Unit;
import dratevex.com.mim.service.image.ImageService;
import dratevex.com.mim.service.unit.UnitService;
import dratevex.com.mim.vendor.dynamicgrid.DynamicGridView;


import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ImageTest extends MimTestCase {

    /** Unit 501 as fetched from the server, with its images 601 (primary), 602 and 603. */
    private Unit fetchUnit() {
        // Each call activates anew and requests the units again, so later calls act as a refresh
        // from the server.
        activate();
        unitRequest(() -> UnitService.getInstance().getUnitsForQuery(app, "sort=popular"));
        for (Unit unit : UnitService.getInstance().getAllUnits(app)) {
            if (unit.getUnitId() == 501) return unit;
        }
        throw new AssertionError("unit 501 not stored");
    }

    /** Runs the unit request that the call starts and waits for its reply. */
    private void unitRequest(Runnable call) {
        // Clearing first keeps an older unit reply from ending the wait at once.
        shadowOf(app).clearBroadcastIntents();
        call.run();
        runStartedServices();
        waitFor(() -> lastBroadcast("unit_request_service") != null);
    }

    private ImageManager open(Unit unit) {
        Intent intent = new Intent(app, ImageManager.class).putExtra("local_unit_id", unit.getLocalId());
        ImageManager manager = Robolectric.buildActivity(ImageManager.class, intent).setup().get();
        // Idling runs work the activity posted during setup before the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return manager;
    }

    private static List<Integer> ids(List<Image> images) {
        List<Integer> ids = new ArrayList<>();
        for (Image image : images) ids.add(image.getImageId());
        return ids;
    }

    private static void touch(View grid, int action, View cell) {
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action,
                cell.getLeft() + cell.getWidth() / 2f, cell.getTop() + cell.getHeight() / 2f, 0);
        grid.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void drag(ImageManager manager, int fromIndex, int toIndex) {
        DynamicGridView grid = manager.findViewById(R.id.image_grid);
        View from = grid.getChildAt(fromIndex);
        View to = grid.getChildAt(toIndex);
        touch(grid, MotionEvent.ACTION_DOWN, from);
        // Advancing the clock past the long-press timeout, with 500 ms to spare, lets a long press
        // register on the first cell before the move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 500));
        touch(grid, MotionEvent.ACTION_MOVE, to);
        touch(grid, MotionEvent.ACTION_UP, to);
    }

    @Test
    public void aDragSavesAndSendsTheNewOrderWithTheFirstPrimary() {
        Unit unit = fetchUnit();
        // An image taken offline: saved locally, never sent by its (missing) server id.
        Image local = new Image();
        local.setUnitLocalId(unit.getLocalId());
        local.setUnitId(501);
        local.setLocalPath("/nowhere/taken.jpg");
        // Sequence 3 places it after 601, 602 and 603; having no server id it reads as 0, hence
        // the 0 last.
        local.setSequence(3);
        local.setNew(true);
        ImageService.getInstance().addImage(app, local);
        ImageManager manager = open(unit);
        assertEquals(List.of(601, 602, 603, 0), ids(manager.images));

        // Dragging index 3 onto 0 moves the local image first and shifts the others right by one.
        drag(manager, 3, 0);
        assertEquals(List.of(0, 601, 602, 603), ids(manager.images));

        // Only the server's images go out, each once.
        List<Integer> put = new ArrayList<>();
        for (Intent started : shadowOf(app).getAllStartedServices()) {
            // Only services started with the put extra count; -1 would mark one sent without an
            // image id.
            if (started.getBooleanExtra("put", false)) put.add(started.getIntExtra("image_id", -1));
        }
        assertEquals(List.of(601, 602, 603), put);
        runStartedServices();
        int accepted = 0;
        for (Intent reply : shadowOf(app).getBroadcastIntents()) {
            if ("image_request_service".equals(reply.getStringExtra("sender"))) {
                assertEquals(Activity.RESULT_OK, reply.getIntExtra("result", 0));
                accepted++;
            }
        }
        assertEquals(3, accepted);

        List<Image> stored = ImageService.getInstance().getImagesForUnit(app, unit);
        assertEquals(List.of(0, 601, 602, 603), ids(stored));
        assertTrue(stored.get(0).isPrimary());
        assertFalse(stored.get(1).isPrimary());
        // Sequences follow the new positions 0 to 3, so 603, now last, holds 3.
        assertEquals(3, stored.get(3).getSequence());
    }

    @Test
    public void anImageReorderedOfflineIsListedOnceAfterARefresh() {
        Unit unit = fetchUnit();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the app sees no connection while the drag is saved; the saved
        // info is put back before the refresh.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        drag(open(unit), 2, 0);
        runStartedServices();
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Dragging index 2 onto 0 gives 603, 601, 602; after refetching, each image must appear
        // once in that order.
        assertEquals(List.of(603, 601, 602), ids(open(fetchUnit()).images));
    }

    @Test
    public void aDuplicatesImagesTakeTheRepliedIdsSoItsReorderLeavesTheOriginalAlone() {
        Unit unit = fetchUnit();
        unitRequest(() -> UnitService.getInstance().duplicateUnit(app, unit));
        // Index 5 of the stored units is taken as the copy; its images carry 915, 916 and 917 from
        // the duplicate reply, not the original's ids.
        ImageManager copy = open(UnitService.getInstance().getAllUnits(app).get(5));
        assertEquals(List.of(915, 916, 917), ids(copy.images));
        drag(copy, 2, 0);
        runStartedServices();
        // The original unit, refetched, keeps 601, 602, 603, so the reorder touched only the
        // copy's images.
        assertEquals(List.of(601, 602, 603), ids(open(fetchUnit()).images));
    }

    @Test
    public void aTapOpensTheSliderAtThatImage() {
        ImageManager manager = open(fetchUnit());
        DynamicGridView grid = manager.findViewById(R.id.image_grid);
        grid.performItemClick(grid.getChildAt(1), 1, grid.getItemIdAtPosition(1));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ImageSlider.class.getName(), intent.getComponent().getClassName());
        // The slider gets the tapped position, zero-based; its label counts from one, so index 1
        // shows 2/3 and index 2 shows 3/3.
        assertEquals(1, intent.getIntExtra(ImageSlider.CURRENT_INDEX, -1));

        ImageSlider slider = Robolectric.buildActivity(ImageSlider.class, intent).setup().get();
        assertEquals(List.of(601, 602, 603), ids(slider.images));
        assertEquals("2/3", slider.sliderTv.getText().toString());
        ((ViewPager) slider.findViewById(R.id.pager)).setCurrentItem(2);
        assertEquals("3/3", slider.sliderTv.getText().toString());
    }
}

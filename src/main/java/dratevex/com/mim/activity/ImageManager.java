package dratevex.com.mim.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import dratevex.com.mim.R;
import dratevex.com.mim.adapter.ImageGridAdapter;
import dratevex.com.mim.model.Image;
import dratevex.com.mim.model.Unit;
import dratevex.com.mim.service.image.ImageService;
import dratevex.com.mim.service.unit.UnitService;
import dratevex.com.mim.vendor.dynamicgrid.DynamicGridView;

import java.util.ArrayList;

/**
 * A unit's images in a grid: a long press starts a drag to a new place, a tap opens the slider.
 */
public class ImageManager extends Activity {
    private static final int COLUMNS = 3;

    /**
     * The adapter reorders this same list, so it always holds the grid's order.
     */
    ArrayList<Image> images;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_manager);
        Unit unit = UnitService.getInstance().getUnitWithLocalUnitId(this, getIntent().getLongExtra("local_unit_id", -1));
        if (unit == null) {
            finish();
            return;
        }
        images = ImageService.getInstance().getImagesForUnit(this, unit);

        final DynamicGridView grid = (DynamicGridView) findViewById(R.id.image_grid);
        grid.setNumColumns(COLUMNS);
        grid.setAdapter(new ImageGridAdapter(this, images, COLUMNS));
        grid.setOnDropListener(new ImageManagerDropListener(this));
        grid.setOnItemClickListener(new ImageManagerItemClickListener(this));
        grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                grid.startEditMode(position);
                return true;
            }
        });
    }

    /**
     * The grid's order becomes each image's sequence and the first image becomes the primary one.
     * Only images that changed are saved; those the server knows are sent to it as well.
     */
    void refreshImageSequence() {
        for (int i = 0; i < images.size(); i++) {
            Image image = images.get(i);
            boolean primary = i == 0;
            if (image.getSequence() != i || image.isPrimary() != primary) {
                image.setSequence(i);
                image.setPrimary(primary);
                if (image.getImageId() > 0) {
                    ImageService.getInstance().putImage(this, image, false);
                } else {
                    ImageService.getInstance().updateImage(this, image);
                }
            }
        }
    }
}

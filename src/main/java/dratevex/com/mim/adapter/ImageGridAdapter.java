/*
 * Adapter for the reorderable image grid, built on BaseDynamicGridAdapter with a given column
 * count. Each cell is an ImageGridRelativeLayout that is told which Image it holds and contains a
 * square thumbnail. The thumbnail loads from a remote location through Picasso. Failing that, it
 * comes from a local file decoded in two passes into a small, downsampled bitmap to limit memory
 * use.
 */
package dratevex.com.mim.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import dratevex.com.mim.R;
import dratevex.com.mim.model.Image;
import dratevex.com.mim.service.toolkit.ToolkitService;
import dratevex.com.mim.vendor.dynamicgrid.BaseDynamicGridAdapter;
import dratevex.com.mim.view.ImageGridRelativeLayout;
import dratevex.com.mim.view.SquareImageView;

import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class ImageGridAdapter extends BaseDynamicGridAdapter {
    private List<Image> imageList;
    private Context mContext;

    public ImageGridAdapter(Context context, List<Image> items, int columnCount) {
        super(context, items, columnCount);
        mContext = context;
        imageList = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Items come from the base adapter's list and are cast to Image.
        Image currentItem = (Image) getItem(position);

        if (convertView == null) {
            RelativeLayout view = (RelativeLayout) LayoutInflater.from(getContext()).inflate(
                    R.layout.grid_image_item, null);
            convertView = (ImageGridRelativeLayout)view;
        }
        ImageGridRelativeLayout gridView = (ImageGridRelativeLayout)convertView;
        gridView.setImage(currentItem);

        SquareImageView imageView = (SquareImageView) convertView.findViewById(R.id.image_view);
        imageView.setTag(position);

        // A remote location takes precedence over a local path, and it has http: prepended before
        // loading.
        if (currentItem.getThumbLocation() != null) {
            Picasso.get().load("http:" + currentItem.getThumbLocation()).placeholder(getContext().getResources().getDrawable(R.drawable.placeholder_offline)).into(imageView);
        }
        else if (currentItem.getLocalPath() != null){
            File imgFile = new File(currentItem.getLocalPath());
            // If the local file is missing, nothing is decoded and a reused cell keeps its
            // previous image.
            if (imgFile.exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first pass reads only the image dimensions without allocating pixels, so a
                // sample size can be chosen before the real decode.
                options.inJustDecodeBounds = true;
                BitmapFactoryInstrumentation.decodeFile(imgFile.getAbsolutePath(), options);
                int REQUIRED_SIZE =100;
                // The target is 100 by 100 pixels. calculateInSampleSize derives the downscale
                // factor from the dimensions measured in the first pass.
                options.inSampleSize = ToolkitService
                        .getInstance().calculateInSampleSize(
                                options, REQUIRED_SIZE, REQUIRED_SIZE);
                options.inPurgeable = true;
                options.inInputShareable = true;
                // The second pass decodes the actual pixels at the reduced size. RGB_565 stores
                // two bytes per pixel instead of four and has no alpha channel.
                options.inJustDecodeBounds = false;
                options.inPreferredConfig = Bitmap.Config.RGB_565;

                Bitmap bitmap = BitmapFactoryInstrumentation.decodeFile(imgFile.getAbsolutePath(), options);
                imageView.setImageBitmap(bitmap);
            }
        }

        return convertView;
    }
}

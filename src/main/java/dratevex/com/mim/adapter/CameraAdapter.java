/*
 * RecyclerView adapter that shows images as square thumbnail cells. The caller's list is used
 * directly rather than copied, so addImage and deleteImage change that same list, and new images
 * go to the front. Remote thumbnails load through Picasso and local files through Glide. Taps are
 * reported through the ImageClick callback with the cell's position and its image.
 */
package dratevex.com.mim.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import dratevex.com.mim.R;
import dratevex.com.mim.model.Image;
import dratevex.com.mim.view.SquareImageView;

import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CameraAdapter extends RecyclerView.Adapter<CameraAdapter.CameraVH> {

    private Context mContext;
    private List<Image> imageList;
    private ImageClick imageClickListener;

    public CameraAdapter(Context context, ImageClick imageClickListener, List<Image> imageList){
        this.mContext = context;
        this.imageList = imageList;
        this.imageClickListener = imageClickListener;
    }

    public void addImage(Image image){
        // Inserting at index 0 keeps the newest image first. The full data-set refresh rebinds
        // every cell, which also renews each cell's stored position tag.
        imageList.add(0, image);
        notifyDataSetChanged();
    }

    public void deleteImage(int i){
        // Throws IndexOutOfBoundsException unless i is between 0 and size minus 1.
        imageList.remove(i);
        notifyDataSetChanged();
    }

    public ArrayList<Image> getAllImage(){
        // The list runs newest first, so a reversed copy gives the capture order and leaves the
        // adapter's own list as it is.
        ArrayList<Image> images = new ArrayList<Image>(imageList);
        Collections.reverse(images);
        return images;
    }

    @NonNull
    @Override
    public CameraVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CameraVH(LayoutInflater.from(mContext).inflate(R.layout.row_camera_image_layout, parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull CameraVH holder, final int position) {
        Image image = imageList.get(position);
        // A thumbnail location takes precedence over a local path. If both are null, nothing is
        // loaded and a reused cell keeps the image it last showed.
        if (image.getThumbLocation() != null) {
            Picasso.get().load("http:" + image.getThumbLocation()).placeholder(mContext.getResources().getDrawable(R.drawable.placeholder_offline)).into(holder.imageView);
        } else if (image.getLocalPath() != null){
            File imgFile = new  File(image.getLocalPath());
            Glide.with(mContext).load(imgFile).into(holder.imageView);
        }
        // The position is stored on the view so the shared click handler can read it back. On a
        // tap it looks that index up again in the list and passes both the index and the image to
        // the callback.
        holder.imageView.setTag(position);
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = (int) view.getTag();
                imageClickListener.onImageClick(position, imageList.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        return (imageList == null ? 0 : imageList.size());
    }

    public class CameraVH extends RecyclerView.ViewHolder {
        private SquareImageView imageView;
        public CameraVH(@NonNull View itemView) {
            super(itemView);
            imageView = (SquareImageView) itemView.findViewById(R.id.image_view);
        }
    }

    /**
     * Callback for taps on a thumbnail, given the adapter position and the image found at that
     * position.
     */
    public interface ImageClick {
        void onImageClick(int position, Image image);
    }

}

/*
 * Holds one image's server and local identity, its place in the order, and its state flags. The
 * copy constructor copies every field one for one. The Parcel form writes all fields in a fixed
 * order and reads them back in that same order. compareTo orders images by sequence alone, so
 * sorted images follow the grid order that ImageManager assigns.
 */
package dratevex.com.mim.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An image of a unit: a server image (imageId, location and thumbLocation without a scheme) or a
 * local one waiting to be uploaded (localPath, flagged new). unitLocalId is the unit's row id.
 * Images sort by sequence; Parcelable so a list can be handed to the slider.
 */
public class Image implements Parcelable, Comparable<Image> {
    private long localId;
    /**
     * ImageManager treats an imageId above 0 as an image the server already knows. It sends that
     * image to the server and only updates the others locally.
     */
    private int imageId;
    private int stockImageId;
    private int unitId;
    private long unitLocalId;
    /**
     * Zero-based position in the unit's grid. ImageManager gives 0 to the image it marks primary.
     */
    private int sequence;
    private boolean primary;
    private boolean isNew;
    private boolean updated;
    private boolean delete;
    private String location;
    private String thumbLocation;
    private String localPath;
    private boolean productResult;

    public Image() {
    }

    /**
     * All other fields are primitives or immutable strings. Changing the copy therefore never
     * changes the original.
     */
    public Image(Image image) {
        localId = image.localId;
        imageId = image.imageId;
        stockImageId = image.stockImageId;
        unitId = image.unitId;
        unitLocalId = image.unitLocalId;
        sequence = image.sequence;
        primary = image.primary;
        isNew = image.isNew;
        updated = image.updated;
        delete = image.delete;
        location = image.location;
        thumbLocation = image.thumbLocation;
        localPath = image.localPath;
        productResult = image.productResult;
    }

    /**
     * Must read the fields in exactly the order that writeToParcel writes them. A field added to
     * only one of the two shifts every later read onto the wrong bytes.
     */
    protected Image(Parcel in) {
        localId = in.readLong();
        imageId = in.readInt();
        stockImageId = in.readInt();
        unitId = in.readInt();
        unitLocalId = in.readLong();
        sequence = in.readInt();
        // Booleans travel as one byte each: 1 or 0 when written, and any non-zero byte reads as
        // true.
        primary = in.readByte() != 0;
        isNew = in.readByte() != 0;
        updated = in.readByte() != 0;
        delete = in.readByte() != 0;
        // A null string written to a Parcel reads back as null. An image without a server location
        // therefore still reaches the slider's local-path branch.
        location = in.readString();
        thumbLocation = in.readString();
        localPath = in.readString();
        productResult = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(localId);
        dest.writeInt(imageId);
        dest.writeInt(stockImageId);
        dest.writeInt(unitId);
        dest.writeLong(unitLocalId);
        dest.writeInt(sequence);
        dest.writeByte((byte) (primary ? 1 : 0));
        dest.writeByte((byte) (isNew ? 1 : 0));
        dest.writeByte((byte) (updated ? 1 : 0));
        dest.writeByte((byte) (delete ? 1 : 0));
        dest.writeString(location);
        dest.writeString(thumbLocation);
        dest.writeString(localPath);
        dest.writeByte((byte) (productResult ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Parcelable needs this CREATOR. getParcelableArrayListExtra uses it in the slider to rebuild
     * each Image.
     */
    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel in) {
            return new Image(in);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };

    @Override
    public int compareTo(Image other) {
        // Integer.compare avoids the overflow that subtracting two sequences could cause. For
        // sequences 2 and 0 it returns a positive number, so the image with 0 sorts first, and
        // equal sequences compare as 0.
        return Integer.compare(sequence, other.sequence);
    }

    public long getLocalId() {
        return localId;
    }

    public void setLocalId(long localId) {
        this.localId = localId;
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public int getStockImageId() {
        return stockImageId;
    }

    public void setStockImageId(int stockImageId) {
        this.stockImageId = stockImageId;
    }

    public int getUnitId() {
        return unitId;
    }

    public void setUnitId(int unitId) {
        this.unitId = unitId;
    }

    public long getUnitLocalId() {
        return unitLocalId;
    }

    public void setUnitLocalId(long unitLocalId) {
        this.unitLocalId = unitLocalId;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public boolean isPrimary() {
        return primary;
    }

    public void setPrimary(boolean primary) {
        this.primary = primary;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public boolean isUpdated() {
        return updated;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }

    public boolean isDelete() {
        return delete;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getThumbLocation() {
        return thumbLocation;
    }

    public void setThumbLocation(String thumbLocation) {
        this.thumbLocation = thumbLocation;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public boolean isProductResult() {
        return productResult;
    }

    public void setProductResult(boolean productResult) {
        this.productResult = productResult;
    }
}

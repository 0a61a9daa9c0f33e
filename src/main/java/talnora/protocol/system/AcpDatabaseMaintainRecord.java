/*
 * Serializable thumbnail settings made of an on/off flag, a size and a quality factor. The
 * no-argument constructor sets defaults, the copy constructor copies all three fields, and equals
 * and hashCode use the same three.
 */
package talnora.protocol.system;

import java.io.Serializable;

public class AcpDatabaseMaintainRecord implements Serializable {
    private static final long serialVersionUID = -6759385093376995101L;

    /**
     * The presets run from 0.0 to 0.75, but setThumbnailQuality accepts any float, not only these
     * values.
     */
    public static final float THUMBNAIL_QUALITY_LOW = 0.0f;
    public static final float THUMBNAIL_QUALITY_MEDIUM = 0.50f;
    public static final float THUMBNAIL_QUALITY_HIGH = 0.75f;

    /**
     * Defaults are thumbnails enabled, size 150 and medium quality 0.5.
     */
    public AcpDatabaseMaintainRecord() {
        thumbnailEnable = true;
        thumbnailSize = 150;
        thumbnailQuality = THUMBNAIL_QUALITY_MEDIUM;
    }

    public AcpDatabaseMaintainRecord(AcpDatabaseMaintainRecord aRecord) {

        this.thumbnailEnable = aRecord.thumbnailEnable;
        this.thumbnailSize = aRecord.thumbnailSize;
        this.thumbnailQuality = aRecord.thumbnailQuality;
    }

    /**
     * Accepts subclasses through instanceof and compares quality with ==, so 0.0f and -0.0f count
     * as equal.
     */
    public boolean equals(Object o) {
        if (!(o instanceof AcpDatabaseMaintainRecord)) {
            return false;
        }

        AcpDatabaseMaintainRecord r = (AcpDatabaseMaintainRecord) o;
        if ((thumbnailEnable == r.thumbnailEnable)
                && (thumbnailSize == r.thumbnailSize)
                && (thumbnailQuality == r.thumbnailQuality)) {
            return true;
        }
        return false;
    }

    public int hashCode() {
        int h = thumbnailEnable ? 1231 : 1237;
        h = 31 * h + thumbnailSize;
        // Mapping 0.0f to 0 makes -0.0f, which == treats as equal to 0.0f, hash to the same value.
        // floatToIntBits alone would give the two different bits.
        h = 31 * h + (thumbnailQuality == 0.0f ? 0 : Float.floatToIntBits(thumbnailQuality));
        return h;
    }

    public boolean getThumbnailEnable() {
        return thumbnailEnable;
    }

    public int getThumbnailSize() {
        return thumbnailSize;
    }

    public float getThumbnailQuality() {
        return thumbnailQuality;
    }

    public void setThumbnailEnable(boolean aFlag) {
        thumbnailEnable = aFlag;
    }

    public void setThumbnailSize(int aSize) {
        thumbnailSize = aSize;
    }

    public void setThumbnailQuality(float aQuality) {
        thumbnailQuality = aQuality;
    }

    public String toString() {
        return "AcpDatabaseMaintainRecord";
    }

    private boolean thumbnailEnable;
    private int thumbnailSize;
    private float thumbnailQuality;
}

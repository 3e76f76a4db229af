/*
 * Request body for a view: the inherited name plus floor_id, image, pitch, roll and category_slug.
 * All values are set once in the constructor. Pitch and roll are sent exactly as passed, with no
 * rounding of their own.
 */
package co.galbelor.app.data.models.request;

import com.google.gson.annotations.SerializedName;

public class RViewRequest extends RModel {
    @SerializedName("floor_id")
    private long floorId;

    @SerializedName("image")
    private String image;

    @SerializedName("pitch")
    private double pitch;

    @SerializedName("roll")
    private double roll;

    @SerializedName("category_slug")
    private String categorySlug;

    public RViewRequest(final String name, final long floorId,
                        final String image, final double pitch, final double roll,
                        final String categorySlug) {
        super(name);
        this.floorId = floorId;
        this.image = image;
        this.pitch = pitch;
        this.roll = roll;
        this.categorySlug = categorySlug;
    }
}

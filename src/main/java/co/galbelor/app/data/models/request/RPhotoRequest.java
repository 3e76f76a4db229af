/*
 * Request body for a photo with house_id, category_slug and image. The constructor takes image
 * before categorySlug, which is the reverse of the field order.
 */
package co.galbelor.app.data.models.request;

import com.google.gson.annotations.SerializedName;

public class RPhotoRequest {
    @SerializedName("house_id")
    private long houseId;

    @SerializedName("category_slug")
    private String categorySlug;

    @SerializedName("image")
    private String image;

    public RPhotoRequest(long houseId, String image, String categorySlug) {
        this.houseId = houseId;
        this.categorySlug = categorySlug;
        this.image = image;
    }
}

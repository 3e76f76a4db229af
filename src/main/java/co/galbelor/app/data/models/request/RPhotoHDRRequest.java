/*
 * Photo request that adds an hdr_images list to the RPhotoRequest fields, and its type argument
 * becomes category_slug. Each addHdrImage call appends one map holding the image under the key
 * image. Calls with a and then b serialize as [{image: a}, {image: b}].
 */
package co.galbelor.app.data.models.request;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RPhotoHDRRequest extends RPhotoRequest {
    @SerializedName("hdr_images")
    private List<Map<String, Object>> hdrImages = new ArrayList<>();

    public RPhotoHDRRequest(long houseId, String image, String type) {
        super(houseId, image, type);
    }

    public void addHdrImage(String image) {
        Map<String, Object> hdrImages = new HashMap<>();
        hdrImages.put("image", image);
        this.hdrImages.add(hdrImages);
    }
}

/*
 * Request body for a floor: the inherited name plus house_id.
 */
package co.galbelor.app.data.models.request;

import com.google.gson.annotations.SerializedName;

public class RFloorRequest extends RModel {
    @SerializedName("house_id")
    private long houseId;

    public RFloorRequest(String name, long houseId) {
        super(name);
        this.houseId = houseId;
    }
}

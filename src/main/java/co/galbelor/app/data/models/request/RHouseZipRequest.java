/*
 * Request body carrying a house id as a string under house_id.
 */
package co.galbelor.app.data.models.request;

import com.google.gson.annotations.SerializedName;

public class RHouseZipRequest {
    @SerializedName("house_id")
    private String houseId;

    public RHouseZipRequest(String houseId) {
        this.houseId = houseId;
    }
}

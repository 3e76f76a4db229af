/*
 * Request body for a house: the inherited name plus ref, address, lat and lon. Latitude and
 * longitude are boxed Doubles, so they may be null, and Gson leaves null fields out by default.
 */
package co.galbelor.app.data.models.request;

import com.google.gson.annotations.SerializedName;

public class RHouseRequest extends RModel {
    @SerializedName("ref")
    private String ref;

    @SerializedName("address")
    private String address;

    @SerializedName("lat")
    private Double latitude;

    @SerializedName("lon")
    private Double longitude;

    public RHouseRequest(String name, String ref, String address,
                         Double latitude, Double longitude) {
        super(name);
        this.ref = ref;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
    }

}

/*
 * Holds a house id string and a numeric id, both read from snake_case JSON keys.
 */
package co.galbelor.app.data.models.response;

import com.google.gson.annotations.SerializedName;

public class RZipResponse {

    @SerializedName("house_id")
    private String houseId;

    @SerializedName("id")
    private int id;

}

/*
 * Request body naming the start view by its server id under start_view_id.
 */
package co.galbelor.app.data.models.request;

import com.google.gson.annotations.SerializedName;

public class RHouseStartViewRequest {
    @SerializedName("start_view_id")
    private long startViewId;

    public RHouseStartViewRequest(long startViewId) {
        this.startViewId = startViewId;
    }
}

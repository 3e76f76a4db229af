/*
 * Declares the draft endpoints under api/v4 that ApiClient turns into Retrofit calls. Each returns
 * a Call that NetworkManager executes synchronously, and request bodies are serialised as JSON by
 * ApiClient's Gson.
 */
package co.galbelor.app.oldnetwork;

import co.galbelor.app.data.models.RFloor;
import co.galbelor.app.data.models.RHouse;
import co.galbelor.app.data.models.RPhoto;
import co.galbelor.app.data.models.RView;
import co.galbelor.app.data.models.request.RFloorRequest;
import co.galbelor.app.data.models.request.RHouseRequest;
import co.galbelor.app.data.models.request.RPhotoHDRRequest;
import co.galbelor.app.data.models.request.RPhotoRequest;
import co.galbelor.app.data.models.request.RViewRequest;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface DraftApi {

    @POST("api/v4/photo/")
    Call<RPhoto> uploadPhoto(@Body RPhotoRequest rPhotoRequest);

    @POST("api/v4/housedraft/")
    Call<RHouse> createHouseDraft(@Body RHouseRequest rHouseRequest);

    /**
     * houseId fills the {houseId} segment, and the trailing slash is part of the path.
     */
    @GET("api/v4/housedraft/{houseId}/")
    Call<RHouse> getHouseDraft(@Path("houseId") long houseId);

    @POST("api/v4/photo/hdr/")
    Call<RPhoto> uploadHdrPhoto(@Body RPhotoHDRRequest request);

    @POST("api/v4/floordraft/")
    Call<RFloor> createFloorDraft(@Body RFloorRequest request);

    /**
     * PATCH sends only the keys present in fields, so the map holds just the house fields to
     * change.
     */
    @PATCH("api/v4/housedraft/{houseId}/")
    Call<RHouse> updateHouseDraft(@Path("houseId") long houseId, @Body HashMap<String, Object> fields);

    @POST("api/v4/viewdraft/")
    Call<RView> createViewDraft(@Body RViewRequest request);

}

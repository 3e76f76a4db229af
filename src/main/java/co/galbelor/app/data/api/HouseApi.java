/*
 * Declares Retrofit endpoints for house drafts, photo zip info, account actions and a speed-test
 * upload, each returned as an RxJava Observable. Paths without a leading slash resolve under the
 * base URL's path. /ping.html starts with a slash, so it resolves against the host root.
 * RemoteHouseDataSource wraps every method here and adds error mapping.
 */
package co.galbelor.app.data.api;

import co.galbelor.app.data.models.RHouse;
import co.galbelor.app.data.models.request.AuthPwdRecoverConfirmRequest;
import co.galbelor.app.data.models.request.AuthPwdRecoverRequest;
import co.galbelor.app.data.models.request.RAcceptTermsRequest;
import co.galbelor.app.data.models.request.RHouseStartViewRequest;
import co.galbelor.app.data.models.request.RHouseZipRequest;
import co.galbelor.app.data.models.request.RSignUpRequest;
import co.galbelor.app.data.models.response.RHousesResponse;
import co.galbelor.app.data.models.response.RUser;
import co.galbelor.app.data.models.response.RZipResponse;

import io.reactivex.rxjava3.core.Observable;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface HouseApi {

    /**
     * Publishing sends no request body; only the house id in the path picks the draft.
     */
    @POST("api/v4/housedraft/{houseId}/publish_or_update/")
    Observable<RHouse> publishHouse(@Path("houseId") long houseId);

    @POST("api/v4/housedraft/{houseId}/unpublish/")
    Observable<RHouse> unpublishHouse(@Path("houseId") long houseId);

    @POST("api/v4/photozipball/")
    Observable<RZipResponse> getZipInfo(@Body RHouseZipRequest request);

    /**
     * PATCH sends only the fields in RHouseStartViewRequest and returns the updated house.
     */
    @PATCH("api/v4/housedraft/{houseId}/")
    Observable<RHouse> startHouseView(@Path("houseId") long houseId, @Body RHouseStartViewRequest request);

    /**
     * Each map entry becomes one query parameter, so the caller's map alone decides filtering and
     * paging.
     */
    @GET("api/v4/housedraft/")
    Observable<RHousesResponse> getHouses(@QueryMap Map<String, Object> params);

    /**
     * RemoteHouseDataSource.getHouse calls this with its params map as query parameters.
     */
    @GET("api/v4/housedraft/{houseId}/")
    Observable<RHouse> getHouse(@Path("houseId") long houseId, @QueryMap Map<String, Object> params);

    @GET("api/v4/auth/me/")
    Observable<RUser> getCurrentUser(@QueryMap Map<String, Object> params);

    @POST("api/v4/auth/")
    Observable<RUser> signUp(@Body RSignUpRequest request);

    /**
     * A raw ResponseBody is returned because callers only need to know that the call succeeded,
     * not its content.
     */
    @POST("api/v4/auth/{userId}/accept-terms/")
    Observable<ResponseBody> acceptTerms(@Path("userId") long userId, @Body RAcceptTermsRequest request);

    @POST("api/v4/auth/password/reset/")
    Observable<ResponseBody> requestPasswordReset(@Body AuthPwdRecoverRequest request);

    @POST("api/v4/auth/password/reset/confirm/")
    Observable<ResponseBody> confirmPasswordReset(@Body AuthPwdRecoverConfirmRequest request);

    /**
     * Multipart upload with one part, used by RemoteHouseDataSource.testSpeed to time sending a
     * fixed payload.
     */
    @POST("/ping.html")
    @retrofit2.http.Multipart
    Observable<ResponseBody> pingServer(@Part MultipartBody.Part body);
}

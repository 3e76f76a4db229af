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

import g.a.r.b.l;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.z.a;
import retrofit2.z.f_2;
import retrofit2.z.n;
import retrofit2.z.o;
import retrofit2.z.q;
import retrofit2.z.s;
import retrofit2.z.u;

/**
 * The "api/v4/" paths are relative and resolve under the base URL. pingServer's leading slash
 * makes it resolve from the host root instead.
 */
public interface HouseApi {

    @o("api/v4/housedraft/{houseId}/publish_or_update/")
    l<RHouse> publishHouse(@s("houseId") long houseId);

    @o("api/v4/housedraft/{houseId}/unpublish/")
    l<RHouse> unpublishHouse(@s("houseId") long houseId);

    @o("api/v4/photozipball/")
    l<RZipResponse> getZipInfo(@a RHouseZipRequest request);

    /**
     * Sends the chosen front view id in the request body for the given house draft.
     */
    @n("api/v4/housedraft/{houseId}/")
    l<RHouse> startHouseView(@s("houseId") long houseId, @a RHouseStartViewRequest request);

    /**
     * Query params are passed through unchanged. The response wraps the houses, and the caller
     * unwraps its results list.
     */
    @f_2("api/v4/housedraft/")
    l<RHousesResponse> getHouses(@u Map<String, Object> params);

    /**
     * RemoteHouseDataSource.updateHouse calls this with its params map as query parameters.
     */
    @f_2("api/v4/housedraft/{houseId}/")
    l<RHouse> getHouse(@s("houseId") long houseId, @u Map<String, Object> params);

    @f_2("api/v4/auth/me/")
    l<RUser> getCurrentUser(@u Map<String, Object> params);

    @o("api/v4/auth/")
    l<RUser> signUp(@a RSignUpRequest request);

    /**
     * Only success or failure matters here. The caller discards the body.
     */
    @o("api/v4/auth/{userId}/accept-terms/")
    l<ResponseBody> acceptTerms(@s("userId") long userId, @a RAcceptTermsRequest request);

    @o("api/v4/auth/password/reset/")
    l<ResponseBody> requestPasswordReset(@a AuthPwdRecoverRequest request);

    @o("api/v4/auth/password/reset/confirm/")
    l<ResponseBody> confirmPasswordReset(@a AuthPwdRecoverConfirmRequest request);

    /**
     * This is a multipart request. RemoteHouseDataSource uploads 1 MiB in the "data" part to time
     * upload speed. The response body is ignored.
     */
    @o("/ping.html")
    @retrofit2.z.l
    l<ResponseBody> pingServer(@q MultipartBody.Part body);
}

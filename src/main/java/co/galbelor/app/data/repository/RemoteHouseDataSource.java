/*
 * Turns HouseApi and ConfigService calls into the Observables and Singles the rest of the app
 * uses. Most calls pass through errorTransformer from ApiErrorMapper, so server errors reach
 * subscribers already mapped. Calls that reply with an empty body are reduced to a single true.
 * Config loading replaces errors with an empty map. testSpeed uploads a fixed payload to the ping
 * endpoint and reports progress, then a throughput figure.
 */
package co.galbelor.app.data.repository;

import android.util.Pair;

import co.galbelor.app.data.ProgressRequestBody;
import co.galbelor.app.data.datasources.base.ApiErrorMapper;
import co.galbelor.app.data.models.RHouse;
import co.galbelor.app.data.models.request.AuthPwdRecoverConfirmRequest;
import co.galbelor.app.data.models.request.AuthPwdRecoverRequest;
import co.galbelor.app.data.models.request.RAcceptTermsRequest;
import co.galbelor.app.data.models.request.RHouseStartViewRequest;
import co.galbelor.app.data.models.request.RHouseZipRequest;
import co.galbelor.app.data.models.request.RSignUpRequest;
import co.galbelor.app.data.models.response.RUser;
import co.galbelor.app.data.models.response.RZipResponse;
import co.galbelor.app.data.api.ConfigService;
import co.galbelor.app.data.api.HouseApi;

import com.google.gson.internal.LinkedTreeMap;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.Single;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

public class RemoteHouseDataSource extends ApiErrorMapper {

    private final ConfigService apiService;
    private final HouseApi houseApi;

    public RemoteHouseDataSource(ConfigService apiService, HouseApi houseApi) {
        this.apiService = apiService;
        this.houseApi = houseApi;
    }

    /**
     * The reply body is dropped, and any success becomes one true. errorTransformer is applied
     * after flatMap, so request failures are mapped too.
     */
    public Observable<Boolean> recoverPassword(String email) {
        return houseApi.requestPasswordReset(new AuthPwdRecoverRequest(email))
                .flatMap(body -> Observable.just(true))
                .compose(errorTransformer());
    }

    public Observable<Boolean> confirmPasswordRecovery(String uid, String ref, String password) {
        return houseApi.confirmPasswordReset(new AuthPwdRecoverConfirmRequest(uid, ref, password))
                .flatMap(body -> Observable.just(true))
                .compose(errorTransformer());
    }

    /**
     * The id is sent as a decimal string, so 42 becomes "42".
     */
    public Observable<RZipResponse> getZipInfo(long id) {
        return houseApi.getZipInfo(new RHouseZipRequest(Long.toString(id)))
                .compose(errorTransformer());
    }

    /**
     * fronViewId is placed in the PATCH body, and the server returns the updated house.
     */
    public Observable<RHouse> startHouseView(long houseId, long fronViewId) {
        return houseApi.startHouseView(houseId, new RHouseStartViewRequest(fronViewId))
                .compose(errorTransformer());
    }

    public Observable<RUser> signUp(String firstName, String lastName, String email, String password, String code, String phoneNumber) {
        return houseApi.signUp(new RSignUpRequest(firstName, lastName, email, password, code, phoneNumber))
                .compose(errorTransformer());
    }

    /**
     * Emits Pair(uploaded, 0) while uploading, then one Pair(-1, speed) when the upload finishes.
     * -1 in the first slot marks the final result. Progress comes from the main thread and the
     * result from the upload's, so the emitter is serialized.
     */
    public Observable<Pair<Integer, Long>> testSpeed() {
        // 1 Mb
        return Observable.create(emitter -> measureSpeed(emitter.serialize()));
    }

    private void measureSpeed(ObservableEmitter emitter) {
        long startTime = System.currentTimeMillis();

        // The payload is 1048576 zero bytes, which is 1024 × 1024. ProgressRequestBody reports the
        // uploaded count through the callback as the bytes are written.
        MultipartBody.Part body = MultipartBody.Part.createFormData(
                "data",
                "speedTest",
                new ProgressRequestBody(new byte[1048576], uploaded -> {
                    // emit upload progress
                    emitter.onNext(new Pair(uploaded, 0L));
                }));

        houseApi.pingServer(body).subscribe(
                resultBody -> {
                    // convert and emit speed
                    long elapsedTimeMillis = System.currentTimeMillis() -  startTime;

                    // measure for at least 100 millis
                    elapsedTimeMillis = elapsedTimeMillis < 100 ? 100 : elapsedTimeMillis;

                    // The result is 1024 divided by elapsed seconds, a KiB-per-second figure for
                    // the 1024 KiB payload. For example, 2000 ms gives 1024 / 2.0 = 512. A 40 ms
                    // upload is clamped to 100 ms and gives 10240.
                    long speed = (long) (1024.0 / (elapsedTimeMillis / 1000.0));

                    emitter.onNext(new Pair(-1, speed));
                },
                throwable -> emitter.onError(throwable),
                () -> emitter.onComplete());
    }

    /**
     * As with the password calls, the empty reply becomes true once the terms are accepted.
     */
    public Observable<Boolean> acceptTerms(long userId, RAcceptTermsRequest request) {
        return houseApi.acceptTerms(userId, request)
                .flatMap(body -> Observable.just(true))
                .compose(errorTransformer());
    }

    public Observable<RHouse> publishHouse(long houseId) {
        return houseApi.publishHouse(houseId)
                .compose(errorTransformer());
    }

    /**
     * errorTransformer is not applied here. Any failure becomes an empty LinkedTreeMap, so
     * subscribers never get an error and must handle a missing key.
     */
    public Single<Map<String, Object>> getConfig() {
        // fall back to an empty map on error
        return apiService.getConfig()
                .compose(single -> single.onErrorResumeNext(error -> Single.just(new LinkedTreeMap<>())));
    }

    public Observable<RHouse> unpublishHouse(long houseId) {
        return houseApi.unpublishHouse(houseId)
                .compose(errorTransformer());
    }

    public Observable<RHouse> getHouse(long houseId, Map<String, Object> params) {
        return houseApi.getHouse(houseId, params)
                .compose(errorTransformer());
    }

    /**
     * Errors are mapped before the map step, which unwraps the results list from the page
     * response.
     */
    public Observable<List<RHouse>> getHouses(Map<String, Object> params) {
        return houseApi.getHouses(params)
                .compose(errorTransformer())
                .map(medias -> medias.getResults());
    }

    public Observable<RUser> getCurrentUser(Map<String, Object> params) {
        return houseApi.getCurrentUser(params)
                .compose(errorTransformer());
    }
}

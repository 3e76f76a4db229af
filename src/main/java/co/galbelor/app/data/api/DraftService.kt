/*
 * Retrofit calls for draft houses, floors and photos. Each POST sends a request model as the JSON
 * body and emits the created model once. A house draft can also be read by its id, or partly
 * changed by its id.
 */
package co.galbelor.app.data.api

import co.galbelor.app.data.models.RFloor
import co.galbelor.app.data.models.RHouse
import co.galbelor.app.data.models.RPhoto
import co.galbelor.app.data.models.request.RFloorRequest
import co.galbelor.app.data.models.request.RHouseRequest
import co.galbelor.app.data.models.request.RPhotoHDRRequest
import co.galbelor.app.data.models.request.RPhotoRequest
import io.reactivex.rxjava3.core.Single
import java.util.HashMap
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path

interface DraftService {

    @POST("api/v4/housedraft/")
    fun createHouse(@Body houseModel: RHouseRequest): Single<RHouse>

    @POST("api/v4/photo/hdr/")
    fun uploadHdrPhoto(@Body hdrPhoto: RPhotoHDRRequest): Single<RPhoto>

    @POST("api/v4/photo/")
    fun uploadPhoto(@Body photo: RPhotoRequest): Single<RPhoto>

    @POST("api/v4/floordraft/")
    fun createFloor(@Body floor: RFloorRequest): Single<RFloor>

    @GET("api/v4/housedraft/{houseId}/")
    fun getHouse(@Path("houseId") houseId: Long): Single<RHouse>

    /**
     * Only the entries in the map are sent in the body, keyed by field name.
     */
    @PATCH("api/v4/housedraft/{houseId}/")
    fun updateHouse(@Path("houseId") houseId: Long, @Body fields: HashMap<String, Any>): Single<RHouse>
}

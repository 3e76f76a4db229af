package co.galbelor.app.data.repository

import co.galbelor.app.data.api.ConfigService
import co.galbelor.app.data.api.DraftService
import co.galbelor.app.data.datasources.base.ErrorHandlingDataSource
import co.galbelor.app.data.models.RFloor
import co.galbelor.app.data.models.RHouse
import co.galbelor.app.data.models.RPhoto
import co.galbelor.app.data.models.request.RFloorRequest
import co.galbelor.app.data.models.request.RHouseRequest
import co.galbelor.app.data.models.request.RPhotoHDRRequest
import co.galbelor.app.data.models.request.RPhotoRequest

import io.reactivex.rxjava3.core.Single

import java.util.HashMap

/**
 * Each method passes its argument unchanged to DraftService and applies errorTransformer() to the
 * result, so every remote call here gets the same error handling.
 */
open class RemoteModelSource(private val appApi: ConfigService, private val api: DraftService) : ErrorHandlingDataSource() {

    fun createHouse(houseRequest: RHouseRequest): Single<RHouse> = api.createHouse(houseRequest).compose(errorTransformer())

    fun getHouse(houseId: Long): Single<RHouse> = api.house(houseId).compose(errorTransformer())

    fun patchHouse(houseId: Long, bodyParameter: HashMap<String, Any>): Single<RHouse> = api.patchHouse(houseId,
            bodyParameter).compose(
            errorTransformer())

    fun createFloor(floorRequest: RFloorRequest): Single<RFloor> = api.createFloor(floorRequest).compose(errorTransformer())

    fun createPhoto(photoRequest: RPhotoRequest): Single<RPhoto> = api.createPhoto(photoRequest).compose(errorTransformer())

    /**
     * The HDR variant takes its own request type but returns the same RPhoto as createPhoto.
     */
    fun createPhotoHdr(photoRequest: RPhotoHDRRequest): Single<RPhoto> = api.createPhotoHDR(photoRequest).compose(
            errorTransformer())


}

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

import g.a.r.b.s

import java.util.HashMap

/**
 * Each method passes its argument unchanged to DraftService and applies errorTransformer() to the
 * result, so every remote call here gets the same error handling.
 */
open class RemoteModelSource(private val appApi: ConfigService, private val api: DraftService) : ErrorHandlingDataSource() {

    fun createHouse(houseRequest: RHouseRequest): s<RHouse> = api.createHouse(houseRequest).c(errorTransformer())

    fun getHouse(houseId: Long): s<RHouse> = api.house(houseId).c(errorTransformer())

    fun patchHouse(houseId: Long, bodyParameter: HashMap<String, Any>): s<RHouse> = api.patchHouse(houseId,
            bodyParameter).c(
            errorTransformer())

    fun createFloor(floorRequest: RFloorRequest): s<RFloor> = api.createFloor(floorRequest).c(errorTransformer())

    fun createPhoto(photoRequest: RPhotoRequest): s<RPhoto> = api.createPhoto(photoRequest).c(errorTransformer())

    /**
     * The HDR variant takes its own request type but returns the same RPhoto as createPhoto.
     */
    fun createPhotoHdr(photoRequest: RPhotoHDRRequest): s<RPhoto> = api.createPhotoHDR(photoRequest).c(
            errorTransformer())


}

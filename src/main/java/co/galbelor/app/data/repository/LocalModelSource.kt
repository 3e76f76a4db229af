/*
 * Keeps houses, floors, photos and views in the local Realm store and exposes lookups, saves and
 * deletes as RxJava types. Deletes cascade downward: a house removes its floors and photos, and
 * each floor removes its views, with each level finishing before its parent row is removed. The
 * update methods merge an incoming copy into the stored graph by matching remote IDs. Matches are
 * saved under the stored local ID, unmatched incoming children are appended, and stored children
 * missing from the incoming copy are deleted before the parent row is written.
 */
package co.galbelor.app.data.repository

import co.galbelor.app.RealmProvider
import co.galbelor.app.data.datasources.base.RealmDataSource2
import co.galbelor.app.data.models.ModelStatus
import co.galbelor.app.data.models.RFloor
import co.galbelor.app.data.models.RHouse
import co.galbelor.app.data.models.RPhoto
import co.galbelor.app.data.models.RView
import co.galbelor.app.data.models.RefError

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single

/**
 * Every lookup here queries the "localID" field, so all public methods take local IDs, and remote
 * IDs only drive matching inside the update methods.
 */
class LocalModelSource(realmManager: RealmProvider) : RealmDataSource2(realmManager) {
    fun getHouse(
            houseLocalID: String): Single<RHouse> = findFirst(RHouse::class.java, "localID", houseLocalID)

    fun getHouseObservable(
            houseLocalID: String): Flowable<RHouse> = findAll(RHouse::class.java, "localID", houseLocalID)

    fun deleteHouse(houseLocalID: String): Completable {
        // Children are deleted one after another through concat, and the house row is deleted only
        // after all of them complete, so if a child delete errors the house row stays.
        return getHouse(houseLocalID).flatMapCompletable { house ->
            val completables = mutableListOf<Completable>()
            house.floors.forEach { completables.add(deleteFloor(it.localId)) }
            house.photos.forEach { completables.add(deletePhoto(it.localId)) }
            Completable.concat(completables).andThen(deleteByLocalId(RHouse::class.java, houseLocalID))
        }
    }

    fun savePhoto(
            photoLocalID: String, photo: RPhoto): Single<RPhoto> = updateByLocalId(RPhoto::class.java, photoLocalID, photo)


    fun getPhoto(
            photoLocalID: String): Single<RPhoto> = findFirst(RPhoto::class.java, "localID", photoLocalID)

    fun deletePhoto(photoLocalID: String): Completable = deleteByLocalId(RPhoto::class.java, photoLocalID)

    fun getFloor(
            floorLocalID: String): Single<RFloor> = findFirst(RFloor::class.java, "localID", floorLocalID)

    fun deleteFloor(floorLocalID: String): Completable {
        return getFloor(floorLocalID).flatMapCompletable { floor ->
            val completables = mutableListOf<Completable>()
            // Views are read from the stored floor, so only views already linked to it are removed
            // before the floor row.
            floor.readViews().forEach { completables.add(deleteView(it.localId)) }
            Completable.concat(completables).andThen(deleteByLocalId(RFloor::class.java, floorLocalID))
        }
    }

    fun saveView(viewLocalID: String, view: RView): Single<RView> = updateByLocalId(RView::class.java, viewLocalID, view)

    fun deleteView(viewLocalID: String): Completable = deleteByLocalId(RView::class.java, viewLocalID)

    fun setPhotoStatus(photoLocalID: String, remoteError: ModelStatus?): Single<RPhoto> {
        // The status is set on the found object, which is then emitted as is, and no save is
        // issued here.
        return findFirst(RPhoto::class.java, "localID", photoLocalID).flatMap {
            it.localStatus = remoteError
            Single.just(it)
        }
    }

    fun setHouseError(houseLocalID: String, remoteError: RefError?): Single<RHouse> {
        return findFirst(RHouse::class.java, "localID", houseLocalID).flatMap {
            // The error is applied to the found house, which is emitted without a separate save,
            // as in setPhotoStatus.
            it.setRefError(remoteError)
            Single.just(it)
        }
    }

    // Updates known floors and photos, attaches new ones and deletes stored ones missing from the update
    fun updateHouse(houseLocalID: String, updatedHouse: RHouse): Single<RHouse> = getHouse(houseLocalID).flatMap { house ->
        val realm = realmManager.getRealm()
        val floorCompletables = mutableListOf<Single<RFloor>>()
        val photoCompletables = mutableListOf<Single<RPhoto>>()
        val floorDeleteCompletables = mutableListOf<Completable>()
        val photoDeleteCompletables = mutableListOf<Completable>()

        val savedFloorRemoteIds = mutableListOf<Long>()
        // With a null floors list nothing is matched and savedFloorRemoteIds stays empty, so the
        // query below matches every floor of the house and all of them are deleted.
        updatedHouse.floors?.forEach { floor ->
            savedFloorRemoteIds.add(floor.readRemoteId())
            val storedFloor = house.floors.firstOrNull { exitedFloor -> exitedFloor.readRemoteId() == floor.readRemoteId() }
            if (storedFloor != null) {
                // updateByLocalId reads the row back by the incoming floor's localID.
                floor.writeLocalId(storedFloor.localId)
                // Matched floors go through updateFloor, so their views are merged the same way.
                floorCompletables.add(updateFloor(storedFloor.localId, floor))
            } else {
                // New floors are appended to the stored house's list rather than saved one by one.
                house.floors.add(floor)
            }
        }

        val savedPhotoRemoteIds = mutableListOf<Long>()
        updatedHouse.photos?.forEach { photo ->
            savedPhotoRemoteIds.add(photo.remoteID)
            val storedPhoto = house.photos.firstOrNull { exitedPhoto -> exitedPhoto.remoteID == photo.remoteID }
            if (storedPhoto != null) {
                // Gives the incoming photo the stored local ID so savePhoto targets the existing
                // row.
                photo.setLocalID(storedPhoto.localId)
                photoCompletables.add(savePhoto(photo.localId, photo))
            } else {
                house.photos.add(photo)
            }
        }

        // Each notEqualTo is ANDed onto the query, which leaves the floors of this house whose
        // remote ID is absent from the update; with stored floors 5, 7 and 9 and an update holding
        // 5 and 7, only 9 is selected.
        val allFloors = realm.where(RFloor::class.java).equalTo("parentHouses.remoteID", house.remoteID)
        savedFloorRemoteIds.forEach { allFloors.notEqualTo("remoteID", it) }

        allFloors.findAll().forEach {
            floorDeleteCompletables.add(deleteFloor(it.localId))
        }

        val allPhotos = realm.where(RPhoto::class.java).equalTo("parentHouses.remoteID", house.remoteID)
        savedPhotoRemoteIds.forEach { allPhotos.notEqualTo("remoteID", it) }

        allPhotos.findAll().forEach {
            photoDeleteCompletables.add(deletePhoto(it.localId))
        }

        // The steps run in this order: photo saves, then photo deletes, then floor updates and
        // deletes, and the house row last; toList waits for every save before the deletes start.
        val photoCompletable = Single.concat(photoCompletables).toList().flatMapCompletable { Completable.concat(photoDeleteCompletables) }
        val floorCompletable = Single.concat(floorCompletables).toList().flatMapCompletable { Completable.concat(floorDeleteCompletables) }

        RHouse()
        photoCompletable.andThen(floorCompletable.andThen(updateByLocalId(RHouse::class.java, houseLocalID, updatedHouse)))
    }

    // Updates known views, attaches new ones and deletes stored ones missing from the update
    fun updateFloor(floorLocalID: String, updatedFloor: RFloor): Single<RFloor> = getFloor(floorLocalID).flatMap { floor ->
        val realm = realmManager.getRealm()
        val viewCompletables = mutableListOf<Single<RView>>()
        val viewDeleteCompletables = mutableListOf<Completable>()

        val savedViewRemoteIds = mutableListOf<Long>()
        updatedFloor.readViews()?.forEach { view ->
            savedViewRemoteIds.add(view.readRemoteID())
            val storedView = floor.readViews().firstOrNull { exitedView -> exitedView.readRemoteID() == view.readRemoteID() }
            if (storedView != null) {
                // Copies the stored view's local ID into the incoming view so saveView writes to
                // the existing row.
                view.`realmSet$localID`(storedView.localId)
                viewCompletables.add(saveView(view.localId, view))
            } else {
                floor.readViews().add(view)
            }
        }

        // This is the same exclusion query as in updateHouse, and a null views list excludes
        // nothing, so every view of the floor is deleted.
        val allViews = realm.where(RView::class.java).equalTo("parentFloors.remoteID", floor.readRemoteId())
        savedViewRemoteIds.forEach { allViews.notEqualTo("remoteID", it) }

        allViews.findAll().forEach {
            viewDeleteCompletables.add(deleteView(it.localId))
        }

        // View saves finish before stale views are deleted, and the floor row is written last.
        Single.concat(viewCompletables).toList().flatMapCompletable {
            Completable.concat(viewDeleteCompletables)
        }.andThen(updateByLocalId(RFloor::class.java, floorLocalID, updatedFloor))
    }
}

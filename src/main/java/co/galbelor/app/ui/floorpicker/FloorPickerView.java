/*
 * Callbacks FloorPickerPresenter uses to show a floor list, close the picker, open floor adding
 * for a house, or finish with a chosen floor's local id.
 */
package co.galbelor.app.ui.floorpicker;

import co.galbelor.app.data.models.RFloor;
import co.galbelor.app.base.mvp.MvpView;

import io.realm.OrderedRealmCollection;

public interface FloorPickerView extends MvpView {
    void showFloors(OrderedRealmCollection<RFloor> floors);

    void close();

    void showFloorAdd(String houseId);

    void finishWithResult(String localId);
}

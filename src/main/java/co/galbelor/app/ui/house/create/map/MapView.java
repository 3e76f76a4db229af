/*
 * Callbacks MapPresenter uses to move the map camera, show the address or onboarding, and return
 * the chosen address.
 */
package co.galbelor.app.ui.house.create.map;

import android.location.Location;

import co.galbelor.app.base.mvp.MvpView;

import com.google.android.libraries.places.compat.Place;

public interface MapView extends MvpView {

    void moveToLocation(Location location);

    void showAddress(String address);

    void moveToPlace(Place place);

    void finishWithResult(String message, Double lat, Double lng);

    void showOnboarding();
}

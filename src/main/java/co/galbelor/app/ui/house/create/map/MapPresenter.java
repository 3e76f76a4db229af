/*
 * Keeps the map screen's state: the chosen address string and the last known device location. The
 * address comes either from reverse-geocoding the camera target or from a place-search result.
 * confirmAddress returns the latest address with the stored coordinates through the view.
 * Asynchronous reads and writes go through the base class's executeInternal, whose callbacks drive
 * the view, and every resume checks whether onboarding must be shown.
 */
package co.galbelor.app.ui.house.create.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.text.TextUtils;

import co.galbelor.app.R;
import co.galbelor.app.data.repository2.LocationProvider;
import co.galbelor.app.data.repository2.RealisticoRepository;
import co.galbelor.app.base.mvp.BasePresenter;
import co.galbelor.app.base.mvp.Loader;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.compat.Place;
import com.google.android.libraries.places.compat.ui.PlaceAutocomplete;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class MapPresenter extends
        BasePresenter<MapView> {

    private String address;

    private Location lastLocation;

    private RealisticoRepository preferenceStorage;

    private LocationProvider locationSource;

    public MapPresenter(RealisticoRepository preferenceStorage, LocationProvider locationSource){
        this.preferenceStorage = preferenceStorage;
        this.locationSource = locationSource;
    }

    /**
     * Acts only while the view is attached, and stores lastLocation only then too, so a fix
     * arriving after detach is dropped entirely.
     */
    private void onLocationUpdated(Location location){
        if(getView().isViewAttached()){
            getView().moveToLocation(location);
            this.lastLocation = location;
        }
    }

    /**
     * A false flag from the repository shows onboarding.
     */
    private void onOnboardingChecked(Boolean showedInd){
        if(!showedInd){
            getView().showOnboarding();
        }
    }

    /**
     * Builds "street number, city". For example, thoroughfare Main St, sub-thoroughfare 12 and
     * locality Springfield give "Main St 12, Springfield". Without a thoroughfare it returns the
     * placeholder string, which confirmAddress treats as having no address.
     */
    private String formatAddress(Context context, Address address){
        String addressString;
        if(!TextUtils.isEmpty(address.getThoroughfare())){
            addressString = address.getThoroughfare();
            if(!TextUtils.isEmpty(address.getSubThoroughfare())){
                addressString += " " + address.getSubThoroughfare();
            }
            if(!TextUtils.isEmpty(address.getLocality())){
                addressString += ", " + address.getLocality();
            }
        }
        else{
            addressString = context.getString(R.string.app_loading_address_ph);
        }

        return addressString;
    }

    void markOnboardingShown(){
        // Writes the flag through the repository with an empty loader and ignores the result.
        executeInternal("MAP_ONBOARDING_SHOWED", preferenceStorage.setNotificationsEnabled(true), aBoolean -> {}, Loader.empty(), true);
    }

    void requestLastLocation(){
        executeInternal("GET_LAST_LOCATION", locationSource.getLastLocation(), location -> onLocationUpdated(location), standardLoader, false);
    }

    @SuppressWarnings("deprecation")
    void handlePlaceResult(Context context, int requestCode, int resultCode, Intent data){
        // 956 is the request code openPlaceSearch uses. A place without an address falls back to
        // the placeholder, so confirmAddress will refuse it.
        if (resultCode == Activity.RESULT_OK && requestCode == 956) {
            Place p = PlaceAutocomplete.getPlace(context, data);
            CharSequence placeAddress = p.getAddress();
            this.address = placeAddress != null ? placeAddress.toString() : context.getString(R.string.app_loading_address_ph);
            getView().moveToPlace(p);
            getView().showAddress(address);
        }
        else if(resultCode == PlaceAutocomplete.RESULT_ERROR) {
            PlaceAutocomplete.getStatus(context, data);
        }
    }

    void confirmAddress(Context context){
        // Refuses both "no address yet" and the placeholder, comparing against the placeholder in
        // the current locale.
        if(this.address == null || this.address.equals(context.getString(R.string.app_loading_address_ph))){
            getView().showMessageRes(R.string.rq_no_address);
        }
        else{
            // Both stay null when no last location arrived, such as without location permission.
            Double lat = null, lng = null;
            if(this.lastLocation != null){
                lat = this.lastLocation.getLatitude();
                lng = this.lastLocation.getLongitude();
            }
            getView().finishWithResult(this.address, lat, lng);
        }
    }

    @Override
    public void resume() {
        super.resume();
        // Runs on every resume, so onboarding reappears until the stored flag says it was shown.
        executeInternal("HAS_TOSHOW_MAP_ONBOARDING", preferenceStorage.hasConsent(), showedInd -> onOnboardingChecked(showedInd), Loader.empty(), true);
    }

    /**
     * Calls Geocoder synchronously on the caller's thread and asks for one result. An empty list,
     * an I/O error or out-of-range coordinates all leave the previous address in place.
     */
    void reverseGeocode(Context context, LatLng latLng){
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        try{
            List<Address> addressList = geocoder
                    .getFromLocation(latLng.latitude, latLng.longitude, 1);
            if(addressList != null && addressList.size() > 0){
                this.address = formatAddress(context, addressList.get(0));
                getView().showAddress(this.address);
            }
        }
        catch (IOException | IllegalArgumentException ignored){}
    }
}

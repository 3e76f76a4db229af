/*
 * Wraps fused location updates in an Observable that emits at most one location and then
 * completes. The constructor prepares a balanced-power request every five seconds, at most every
 * two, and each subscription registers its own callback. The callback emits the first non-null
 * location in a result, removes itself from the client and completes; disposing the subscription
 * also removes the callback. The stored SchedulerProvider is kept but not read by the code here.
 */
package co.galbelor.app.data.repository2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;

import co.galbelor.app.AppUtils;
import co.galbelor.app.util.scheduler.SchedulerProvider;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;

public class LocationProvider {
    public static final String TAG = "b4";

    private FusedLocationProviderClient locationClient;
    private LocationRequest locationRequest;
    private SchedulerProvider settings;

    public LocationProvider(Context context, SchedulerProvider settings) {
        this.settings = settings;
        this.locationClient = LocationServices.getFusedLocationProviderClient(context);
        locationRequest = LocationRequest.create();
        // Balanced power accuracy, with a five-second interval and updates no more often than
        // every two seconds.
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        locationRequest.setInterval(5000);
        locationRequest.setFastestInterval(2000);
    }

    private void startLocationUpdates(ObservableEmitter<? super Location> emitter) {
        LocationCallback callback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                AppUtils.logCrashlyticsMessage(TAG, "onLocationResult");

                // A null result returns without completing, so the subscriber keeps waiting for
                // the next result.
                if (locationResult == null) {
                    AppUtils.logCrashlyticsMessage(TAG, "locationResult == null");
                    return;
                }

                for (Location location : locationResult.getLocations()) {
                    if (location != null) {
                        AppUtils.logCrashlyticsMessage(TAG, "found location");
                        emitter.onNext(location);
                        if (locationClient != null) {
                            // Stops further updates for this callback once a location has been
                            // emitted.
                            locationClient.removeLocationUpdates(this);
                        }
                        break;
                    }
                }
                // Completes after any non-null result, even one whose list holds only null
                // locations, in which case the stream completes without emitting.
                emitter.onComplete();
            }
        };
        // Set before the request so that disposing the subscription removes this callback from the
        // client.
        emitter.setCancellable(() -> locationClient.removeLocationUpdates(callback));
        locationClient.requestLocationUpdates(locationRequest, callback, null);
    }

    /**
     * Requests location updates and emits the first non-null location received.
     *
     * @return observable that emits a Location if one is found and then completes.
     */
    @SuppressLint("MissingPermission")
    public Observable<Location> getLastLocation() {
        AppUtils.logCrashlyticsMessage(TAG,"start retreive last location");

        // Nothing is requested until subscription, and each subscriber starts its own update
        // request.
        return Observable.create(this::startLocationUpdates);
    }
}

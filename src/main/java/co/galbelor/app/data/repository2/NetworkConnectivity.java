/*
 * Streams connectivity changes from ReactiveNetwork and pairs each Connectivity event with the
 * current Wi-Fi SSID. observeConnectivity flatMaps every event through wrapWithSsid. That method
 * reads WifiManager's connection info at that moment and emits a single pair.
 */
package co.galbelor.app.data.repository2;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Pair;

import androidx.annotation.CheckResult;

import com.github.pwittchen.reactivenetwork.library.rx3.Connectivity;
import com.github.pwittchen.reactivenetwork.library.rx3.ReactiveNetwork;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;

public final class NetworkConnectivity {

    private Context context;

    public NetworkConnectivity(Context context) {
        this.context = context;
    }

    private ObservableSource wrapWithSsid(Connectivity connectivity) {
        String wifiSsid = "";

        // The SSID is looked up only on API 28 and above. On older versions, or when the manager
        // or its info is missing, the pair carries an empty string.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

            if (manager != null) {
                WifiInfo connectionInfo = manager.getConnectionInfo();

                if (connectionInfo != null && connectionInfo.getSSID() != null) {
                    // Removes every double quote, so an SSID reported as "Home" in quotes becomes
                    // Home.
                    wifiSsid = connectionInfo.getSSID().replace("\"", "");
                }
            }
        }

        return Observable.just(Pair.create(connectivity, wifiSsid));
    }

    @CheckResult
    public Observable<Pair<Connectivity, String>> observeConnectivity() {
        return ReactiveNetwork.observeNetworkConnectivity(context).flatMap(connectivity -> {
            return wrapWithSsid(connectivity);
        });
    }
}

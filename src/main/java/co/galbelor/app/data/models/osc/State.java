/*
 * Holds device state fields that are never assigned here; only batteryLevel is exposed.
 */
package co.galbelor.app.data.models.osc;

public class State {
    private float batteryLevel;
    private String storageUri;
    private String sessionId;
    private boolean storageChanged;

    public float getBatteryLevel() {
        return batteryLevel;
    }
}

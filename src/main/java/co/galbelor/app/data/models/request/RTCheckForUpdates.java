/*
 * Holds one stateFingerprint field that is never assigned here.
 */
package co.galbelor.app.data.models.request;

public class RTCheckForUpdates {
    private String stateFingerprint;

}

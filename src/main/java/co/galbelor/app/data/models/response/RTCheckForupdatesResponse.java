/*
 * Holds a single fingerprint string, bound by the field name stateFingerprint.
 */
package co.galbelor.app.data.models.response;

public class RTCheckForupdatesResponse {
    private String stateFingerprint;
}

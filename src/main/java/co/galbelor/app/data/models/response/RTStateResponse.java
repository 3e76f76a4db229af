/*
 * Pairs a fingerprint string with an untyped state map keyed by string.
 */
package co.galbelor.app.data.models.response;

import java.util.HashMap;

public class RTStateResponse {

    private String fingerprint;

    private HashMap<String,Object> state;
}

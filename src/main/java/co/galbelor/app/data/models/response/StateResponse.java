/*
 * Wraps a typed State object and its fingerprint string; only the state has a getter.
 */
package co.galbelor.app.data.models.response;

import co.galbelor.app.data.models.osc.State;

public class StateResponse {

    private State state;

    private String fingerprint;

    public State getState() {
        return state;
    }

}

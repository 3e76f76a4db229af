/*
 * Adds a name and a state to GenericResponse; only the state has a getter.
 */
package co.galbelor.app.data.models.response;

public class StatusResponse extends GenericResponse {

    private String name;

    private String state;

    public String getState() {
        return state;
    }

}

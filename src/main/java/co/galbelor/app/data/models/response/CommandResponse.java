/*
 * Response that adds a command id and its state to the error and results map inherited from
 * GenericResponse.
 */
package co.galbelor.app.data.models.response;

public class CommandResponse extends GenericResponse {

    private String id;

    private String state;

    public String getId(){
        return id;
    }

    public String getState() {
        return state;
    }
}

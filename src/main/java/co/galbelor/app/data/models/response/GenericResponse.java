/*
 * Base response holding an error and a free-form results map; subclasses add their own fields and
 * inherit getResults.
 */
package co.galbelor.app.data.models.response;

import co.galbelor.app.data.models.Error;

import java.util.Map;

public class GenericResponse {

    private Error error;

    private Map<String, Object> results;

    public Map<String, Object> getResults() {
        return results;
    }
}

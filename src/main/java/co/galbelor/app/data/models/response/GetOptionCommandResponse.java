/*
 * Like GenericResponse, but each top-level results key maps to a nested string-keyed map, and it
 * does not extend GenericResponse.
 */
package co.galbelor.app.data.models.response;

import co.galbelor.app.data.models.Error;

import java.util.Map;

public class GetOptionCommandResponse {

    private Error error;

    private Map<String, Map<String, Object>> results;

    public Map<String, Map<String, Object>> getResults() {
        return results;
    }
}

/*
 * Holds a results map whose keys and values are both strings.
 */
package co.galbelor.app.data.models.response;

import java.util.HashMap;

public class RTExecuteResponse {

    private HashMap<String, String> results;
}

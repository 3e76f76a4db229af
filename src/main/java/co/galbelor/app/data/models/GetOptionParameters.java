/*
 * Parameters that request options by name within a session; implementing the Parameters marker
 * lets a Command carry them.
 */
package co.galbelor.app.data.models;

import java.util.List;

public class GetOptionParameters implements Parameters{
    private List<String> optionNames;
    private String sessionId;

    public void setOptionNames(List<String> optionNames) {
        this.optionNames = optionNames;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}

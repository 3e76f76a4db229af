/*
 * Holds the parameters of a command: named options plus file, session and timeout fields set
 * through setters. It implements the Parameters marker, so a Command can carry it.
 */
package co.galbelor.app.data.models;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnyParameters implements Parameters {
    /**
     * Backed by a HashMap, so option order is not kept, and putOption with an existing key
     * replaces the earlier value.
     */
    Map<String, Object> options = new HashMap<>();
    private String fileUri;
    private List<String> fileUrls;
    private List<String> optionNames;
    private String sessionId;
    private Long timeout;

    public void putOption(String key, Object option) {
        options.put(key, option);
    }

    public void setFileUri(String fileUri) {
        this.fileUri = fileUri;
    }

    public void setFileUrls(List<String> fileUrls) {
        this.fileUrls = fileUrls;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setTimeout(Long timeout) {
        this.timeout = timeout;
    }
}

/*
 * Holds a name and a string parameter map, neither assigned here.
 */
package co.galbelor.app.data.models.request;

import java.util.HashMap;

public class RTExecute {
    private String name;
    private HashMap<String, String> parameters;
}

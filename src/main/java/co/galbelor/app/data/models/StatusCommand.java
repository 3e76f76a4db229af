/*
 * Wraps a single id string set in the constructor and not exposed.
 */
package co.galbelor.app.data.models;

public class StatusCommand {
    private String id;

    public StatusCommand (String id) {
        this.id = id;
    }
}

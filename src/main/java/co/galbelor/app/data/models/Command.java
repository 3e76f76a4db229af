/*
 * A named command together with its parameters, filled only through setters.
 */
package co.galbelor.app.data.models;

public class Command {
    private String name;
    private Parameters parameters;

    public void setName(String name) {
        this.name = name;
    }

    public void setParameters(Parameters parameters) {
        this.parameters = parameters;
    }
}

/*
 * A code and message pair with no accessors or setters.
 */
package co.galbelor.app.data.models;

public class Error {
    private String code;
    private String message;
}

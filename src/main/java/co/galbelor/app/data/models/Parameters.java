/*
 * Marker interface with no methods, implemented by AnyParameters and GetOptionParameters and used
 * as the type of Command's parameters.
 */
package co.galbelor.app.data.models;

public interface Parameters {
}

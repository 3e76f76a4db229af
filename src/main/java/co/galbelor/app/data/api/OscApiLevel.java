/*
 * Three API level constants; ordinals follow declaration order, zero to two.
 */
package co.galbelor.app.data.api;

public enum OscApiLevel {
    API_LEVEL_1,
    API_LEVEL_2,
    API_LEVEL_2_1
}

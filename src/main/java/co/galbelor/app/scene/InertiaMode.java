/*
 * Three fixed inertia settings, as bare constants with no data.
 */
package co.galbelor.app.scene;

public enum InertiaMode {
  INERTIA_0, INERTIA_50, INERTIA_100
}

/*
 * Mode of the category screen; PHOTO enables the first-photo tutorial and camera path in
 * CategoryPresenter.
 */
package co.galbelor.app.ui.category;

public enum CategoryCallback {
    VIEW,
    PHOTO
}

/*
 * Enumerates the tracked analytics events and gives each one two names: a lower-case key with
 * underscores, returned by getFirebase, and a readable label with spaces, returned by getMixpanel.
 * Callers pick a constant and read whichever name their tracking call needs. The enum holds no
 * other state, and both names are fixed when the constant is declared.
 */
package co.galbelor.app.util;

public enum AnalyticsEvent {
    SIGN_IN("sign_in", "Sign in"),
    CAMERA_360_SHOOT("camera_360_shoot", "camera 360 shoot"),
    PHOTO_GALLERY("photo_gallery", "Create photo from gallery"),
    PHOTO_CAMERA("photo_camera", "Create photo from device camera"),
    PHOTO_360_GALLERY("photo_360_gallery", "Create photo 360 from gallery"),
    PHOTO_360_CAMERA("photo_360_camera", "Create photo 360 from device camera"),
    SYNC_NEW_HOUSE("sync_new_house", "Sync new property"),

    RETRIEVE_PHOTOS("retrieve_photos", "Retrieve photos"),
    SELECT_CATEGORY("select_category", "Select category"),

    CREATE_PROPERTY("create_property", "Create property"),
    CREATE_PHOTO("create_photo", "Create photo"),
    CREATE_PROPERTY_WIZARD("create_property_wizard", "Create property wizard"),
    CREATE_PHOTO_WIZARD("create_photo_wizard", "Create photo wizard"),

    MENU_MY_PROPERTIES("menu_my_properties", "Menu my properties"),
    MENU_VIRTUAL_TOUR("menu_virtual_tour", "Menu virtual tour"),
    MENU_TERMS("menu_terms", "Menu terms"),
    MENU_LEGAL("menu_legal", "Menu legal"),
    MENU_LOGOUT("menu_logout", "Menu logout"),

    ACTIVATE_HOUSE("activate_house", "Activate house"),
    DEACTIVATE_HOUSE("deactivate_house", "Deactivate house"),
    /**
     * The label here says "active" while the key says "published", so the two names of one
     * constant need not match word for word.
     */
    UPDATE_PUBLISHED_HOUSE("update_published_house", "Update active house"),

    SHARE("share", "Share");

    /**
     * Key form, for example "sign_in" for SIGN_IN.
     */
    private final String firebase;
    /**
     * Label form, for example "Sign in"; capitalisation varies, since CAMERA_360_SHOOT has the all
     * lower-case label "camera 360 shoot".
     */
    private final String mixpanel;

    AnalyticsEvent(String firebase, String mixpanel) {
        this.firebase = firebase;
        this.mixpanel = mixpanel;
    }

    public String getFirebase() {
        return firebase;
    }

    public String getMixpanel() {
        return mixpanel;
    }
}

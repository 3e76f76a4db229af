/*
 * Enumerates reference errors, each pairing a raw code with a display string resource and a color
 * resource. fromText maps stored text back to a constant and returns null when nothing matches,
 * including for null text. toString resolves the display text through the application instance.
 */
package co.galbelor.app.data.models;

import co.galbelor.app.R;
import co.galbelor.app.RealisticoApplication;

public enum RefError {
    REF_DUPLICATE("R_D", R.string.h_ref_duplicate, R.color.cf8);

    private final String rawString;

    private final int resourceId;
    private final int colorResourceId;

    RefError(String rawString, int resourceId, int colorResourceId) {
        this.rawString = rawString;
        this.resourceId = resourceId;
        this.colorResourceId = colorResourceId;
    }

    public static RefError fromText(String text) {
        for (RefError refError : values()) {
            if (refError.getRawString().equals(text)) {
                return refError;
            }
        }
        return null;
    }

    public int getColorResourceId() {
        return colorResourceId;
    }

    public String getRawString() {
        return rawString;
    }

    @Override
    public String toString() {
        return RealisticoApplication.getInstance().getString(resourceId);
    }
}

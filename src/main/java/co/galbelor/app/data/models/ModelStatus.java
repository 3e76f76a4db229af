/*
 * Local sync state of a model, stored as a short raw code with a string resource for its label;
 * RFloor treats a null status as having no local status.
 */
package co.galbelor.app.data.models;

import co.galbelor.app.RealisticoApplication;

public enum ModelStatus {
  LOCAL_CREATED("L_C", 2131689667),
  PROCESSING("L_P", 2131689605), // local status model in processing
  UPLOADING("U_S", 2131689668);

  private final String rawString;
  private final int resourceId;

  ModelStatus(String rawString, int resourceId) {
    this.rawString = rawString;
    this.resourceId = resourceId;
  }

  /**
   * Scans the codes with a case-sensitive match; no match, including null input, returns null.
   */
  public static ModelStatus fromText(String rawString) {

    for (ModelStatus status : ModelStatus.values()) {
      if (status.getRawString().equals(rawString)) {
        return status;
      }
    }

    return null;
  }

  public String getRawString() {
    return rawString;
  }

  /**
   * The label comes from string resources through the application instance.
   */
  @Override
  public String toString() {
    return RealisticoApplication.getInstance().getString(resourceId);
  }
}

/*
 * Status of a photo: each constant has a short server code, a string resource for its label and a
 * color resource returned by getColorResId.
 */
package co.galbelor.app.data.models;

import co.galbelor.app.RealisticoApplication;

public enum PhotoStatus {
  NEED_UPDATE("NU", 2131689669, 2131034188),
  DRAFT("D", 2131689665, 2131034188),
  PUBLISHED("P", 2131689673, 2131034215),
  WORKING("PE", 2131689674, 2131034188),
  ERROR("F", 2131689666, 2131034309);

  private final String statusString;
  private final int stringResId;
  private final int colorResId;

  PhotoStatus(String rawString, int resId, int colorResId) {
    this.statusString = rawString;
    this.stringResId = resId;
    this.colorResId = colorResId;
  }

  /**
   * Linear, case-sensitive search over the codes; an unknown code or null returns null, so "D"
   * gives DRAFT and "d" gives null.
   */
  public static PhotoStatus fromText(String statusString) {

    for (PhotoStatus status : PhotoStatus.values()) {
      if (status.getStatusString().equals(statusString)) {
        return status;
      }
    }

    return null;
  }

  public int getColorResId() {
    return colorResId;
  }

  public String getStatusString() {
    return statusString;
  }

  /**
   * Resolving the label needs the application instance to be running.
   */
  @Override
  public String toString() {
    return RealisticoApplication.getInstance().getString(stringResId);
  }

}

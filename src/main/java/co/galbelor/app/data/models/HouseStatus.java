/*
 * Status of a house: each value pairs a short server code with a string resource for its label and
 * a color resource.
 */
package co.galbelor.app.data.models;

import co.galbelor.app.RealisticoApplication;

public enum HouseStatus {
  NEED_UPDATE("NU", 2131689669, 2131034188),
  DRAFT("D", 2131689665, 2131034188),
  PUBLISHED("P", 2131689673, 2131034215),
  WORKING("PE", 2131689674, 2131034188),
  ERROR("F", 2131689666, 2131034309);

  private final String statusString;
  private final int stringResId;
  private final int colorResId;

  HouseStatus(String rawString, int resId, int colorResId) {
    this.statusString = rawString;
    this.stringResId = resId;
    this.colorResId = colorResId;
  }

  /**
   * Compares codes exactly and case-sensitively; unknown codes and null both give null, so "PE"
   * gives WORKING and "pe" gives null.
   */
  public static HouseStatus fromText(String statusString) {

    for (HouseStatus status : HouseStatus.values()) {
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
   * The label is read through the running application instance, so that instance must already
   * exist.
   */
  @Override
  public String toString() {
    return RealisticoApplication.getInstance().getString(stringResId);
  }

}

/*
 * Calls the start view presenter makes on its screen: floor name, no-views flag, live views,
 * scrolling, error dialog, floor picker and finishing.
 */
package co.galbelor.app.ui.house.startView;

import co.galbelor.app.base.mvp.MvpView;
import co.galbelor.app.data.models.RView;

import io.realm.OrderedRealmCollection;

public interface StartViewSelectionView extends MvpView {
  void showErrorDialog();

  void showViews(OrderedRealmCollection<RView> views);

  void finishWithResult();

  void setNoViews(boolean noViews);

  void scrollToTop();

  void openFloorPicker(String houseId);

  void setFloorName(String floorName);
}

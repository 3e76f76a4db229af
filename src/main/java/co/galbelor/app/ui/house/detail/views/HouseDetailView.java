/*
 * Declares the screen operations a presenter can invoke for house details: navigation, showing the
 * house and its RView list, the empty state flag, the refresh indicator and scrolling;
 * HouseDetailFragment implements them.
 */
package co.galbelor.app.ui.house.detail.views;

import co.galbelor.app.base.mvp.MvpView;
import co.galbelor.app.data.models.RHouse;
import co.galbelor.app.data.models.RView;

import io.realm.OrderedRealmCollection;

/**
 * View contract for the details of a {@link RHouse}.
 */
public interface HouseDetailView extends MvpView {

    void openStartViewSelection(String houseId, String floorId);

    void openViewCategory(String houseId, String floorId);

    void showViews(OrderedRealmCollection<RView> items);

    void openView360(String viewId);

    void setEmptyStateEnabled(boolean enabled);

    void scrollToTop();

    void hideRefreshing();

    void showDialog(String message, String caption);

    void openFloorPicker(String houseId);

    void showRefreshing();

    void setFloorName(String floorName);

    void showHouse(RHouse house);
}

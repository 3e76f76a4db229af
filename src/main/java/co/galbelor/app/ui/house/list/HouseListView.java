/*
 * Lists the calls the presenter makes into the house list screen: swapping the adapter's data,
 * toggling the placeholder, paging and spinner, showing dialogs and navigating. The fragment
 * implements it and hands itself over through asView, which a subclass can override.
 */
package co.galbelor.app.ui.house.list;

import android.view.View;

import co.galbelor.app.base.mvp.MvpView;
import co.galbelor.app.data.models.RHouse;

import io.realm.OrderedRealmCollection;

import java.util.HashMap;

/**
 * View interface for {@link HouseListFragment}
 */
public interface HouseListView extends MvpView {

    void setLoadMoreDisabled(boolean loadMoreDisabled);

    void showConfirmDialog();

    void showLoadError();

    void openHouse(String id);

    void openHouseWithExtras(String houseId, HashMap<String, Object> dataMap);

    void openPropertyWizard();

    void showHouses(OrderedRealmCollection<RHouse> results);

    void closeScreen();

    void setEmptyState(boolean empty);

    void showSyncError();

    void scrollToTop();

    void openWifiSettings();

    void showBalloon(View view);

    void hideRefreshing();

    void startRefreshing();

    void showWizardDialog();

    void showRefreshError();

    void notifyDataChanged();

    void openSync();

    /**
     * The fragment shows the offline search message here.
     */
    void showMessage();
}

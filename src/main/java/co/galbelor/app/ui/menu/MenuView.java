/*
 * Defines the callbacks MenuPresenter uses to update the drawer menu: the list and current
 * section, user name, app version, logout row and dialog, and navigation.
 */
package co.galbelor.app.ui.menu;

import co.galbelor.app.base.mvp.MvpView;
import co.galbelor.app.data.models.MenuItem;

import java.util.List;

public interface MenuView extends MvpView {
    void navigateToLegal();

    void showAppVersion(String versionName, int versionCode);

    void showLogoutDialog();

    void setLogoutVisible(boolean visible);

    void logout();

    void navigateToTerms();

    void showUserName(String s);

    void showMenu(List<MenuItem> menu, MenuItem.Section curSection);
}

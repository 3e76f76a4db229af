/*
 * Drives the menu screen. loadMenuItems asks MenuManager2 for the menu, keeps only the
 * top-position entries, flags the one matching the chosen section, and fills in the version,
 * logout visibility and user name. It refetches the current user only when the manager reports
 * stale data. A confirmed result for request code 2002 starts a logout through the same manager,
 * after which the view is told to log out.
 */
package co.galbelor.app.ui.menu;

import android.app.Activity;
import android.content.Intent;

import co.galbelor.app.base.mvp.BasePresenter;
import co.galbelor.app.base.mvp.Loader;
import co.galbelor.app.data.models.MenuItem;
import co.galbelor.app.data.models.response.RUser;
import co.galbelor.app.data.repository2.MenuManager2;
import co.galbelor.app.data.repository2.RealisticoRepository;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;

import java.util.List;

public class MenuPresenter extends BasePresenter<MenuView> {

    private final RealisticoRepository apiService;
    private final MenuManager2 userRepository;

    public MenuPresenter(MenuManager2 usersRepository, RealisticoRepository restService) {
        this.userRepository = usersRepository;
        this.apiService = restService;
    }

    void onViewReady() {
        getView().showLogoutDialog();
    }

    void handleActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        if (2002 == requestCode && Activity.RESULT_OK == resultCode) {
            // Both conditions must hold; any other request code or a cancelled result leaves the
            // session untouched.
            executeInternal("MENU_LOGOUT", userRepository.logoutUser(true), this::onLogoutResult, standardLoader, true);
        }
    }

    private void onLogoutResult(Boolean result) {
        // The Boolean from logoutUser is not inspected; any delivered result leads to the view's
        // logout.
        getView().logout();
    }

    void loadMenuItems(MenuItem.Section selectedSection) {
        executeWithLoader("MENU_GET_ITEMS",
            userRepository
                .buildMenuItems()
                .flatMap(menuItems ->
                    Observable.fromIterable(menuItems)
                        .filter(menuItem -> menuItem.position == MenuItem.Position.TOP)
                        .doOnNext(menuItem -> menuItem.selected = menuItem.section == selectedSection)
                        .toList()
                        .toObservable()), menuItems -> showMenuItems(selectedSection, menuItems), Loader.empty());
        getView().showAppVersion("2.6.3", 338);
        // This runs before the refresh below completes, so the view first shows the guest state
        // and name the manager holds now.
        updateMenu();
        permissionsEnabled = false;
        // filter passes only true, so when the data is not stale nothing is emitted,
        // getCurrentUser is never called and onUserLoaded does not run.
        executeInternal("MENU_REFRESH_USER", userRepository.isDataStale().filter(today -> today).flatMap(i -> loadUser(i)), this::onUserLoaded, Loader.empty(), true);
    }

    private void showMenuItems(MenuItem.Section selectedSection, List<MenuItem> menuItems) {
        getView().showMenu(menuItems, selectedSection);
    }

    private ObservableSource loadUser(Boolean refresh) {
        return apiService.getCurrentUser();
    }

    private void onUserLoaded(RUser user) {
        // The loaded RUser is not used; updateMenu reads the guest state and name from
        // MenuManager2 again.
        updateMenu();
    }

    /**
     * Logout stays hidden while isGuest() is true.
     */
    private void updateMenu() {
        getView().setLogoutVisible(!userRepository.isGuest());
        getView().showUserName(userRepository.getUserName());
    }

    void onSettingsClick(){
        getView().navigateToTerms();
    }

    void onBackClick(){
        getView().navigateToLegal();
    }
}

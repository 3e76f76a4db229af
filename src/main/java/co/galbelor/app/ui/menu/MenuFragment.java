/*
 * Drawer menu with a RecyclerView of section items plus fixed logout, terms and about rows, the
 * user name and the app version. The section to highlight arrives as a string argument and is
 * parsed in onCreate. It is sent to the presenter on every resume, and the presenter answers
 * through MenuView callbacks such as showMenu, showUserName and setLogoutVisible. Taps on the
 * fixed rows go to the presenter. Taps on list items close the drawer and navigate after a delay.
 * The host must be a DrawerActivity, because it is cast to call closeDrawer.
 */
package co.galbelor.app.ui.menu;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.galbelor.app.AppUtils;
import co.galbelor.app.R;
import co.galbelor.app.base.DrawerActivity;
import co.galbelor.app.base.fragment.MvpFragment;
import co.galbelor.app.base.mvp.MvpView;
import co.galbelor.app.data.models.MenuItem;
import co.galbelor.app.navigation.Navigator;
import co.galbelor.app.util.AnalyticsEvent;

import java.util.List;

public class MenuFragment extends MvpFragment implements MenuView {

    /**
     * Field initializers run before onCreate, so the adapter created there gets a listener that is
     * already set.
     */
    private MenuAdapter.OnMenuItemClickListener menuItemClickListener = this::onMenuItemSelected;

    @BindView(R.id.rv)
    RecyclerView mRv;

    @BindView(R.id.menu_user_textview)
    TextView menuUserTextView;

    @BindView(R.id.menu_logout_layout)
    LinearLayout menuLogoutLayout;

    @BindView(R.id.menu_logout_imageview)
    ImageView menuLogoutImage;

    @BindView(R.id.menu_logout_textview)
    TextView menuLogoutText;

    @BindView(R.id.menu_terms_imageview)
    ImageView menuTermsImage;

    @BindView(R.id.menu_terms_textview)
    TextView menuTermsText;

    @BindView(R.id.menu_terms_underline_view)
    View menuTermsUnderline;

    @BindView(R.id.menu_about_imageview)
    ImageView menuAboutImage;

    @BindView(R.id.menu_about_textview)
    TextView menuAboutText;


    @BindView(R.id.menu_about_underline_view)
    View menuAboutUnderline;

    @BindView(R.id.menu_app_version_textview)
    TextView menuAppVersionTextView;

    private View.OnClickListener logoutClickListener = this::onLogoutClick;

    private View.OnClickListener termsClickListener = this::onTermsClick;

    private View.OnClickListener aboutClickListener = this::onAboutClick;

    private MenuAdapter adapter;
    /**
     * Parsed once in onCreate and sent with every loadMenuItems call.
     */
    private MenuItem.Section section;

    /**
     * Logout taps go through the presenter, which asks for confirmation before logging out.
     */
    private void onLogoutClick(View v) {
        ((MenuPresenter) presenter).onViewReady();
    }

    private void onTermsClick(View v) {
        // The underline is shown at tap time. The next showMenu hides it again unless the current
        // section is TERMS.
        menuTermsUnderline.setVisibility(View.VISIBLE);
        ((MenuPresenter) presenter).onSettingsClick();
    }

    private void onAboutClick(View v) {
        // Shown at tap time, like the terms underline; showMenu hides it unless the section is
        // ABOUT.
        menuAboutUnderline.setVisibility(View.VISIBLE);
        ((MenuPresenter) presenter).onBackClick();
    }

    /**
     * The drawer closes at once and navigation is scheduled. Only the terms underline is hidden
     * here; the about underline is left as it is.
     */
    private void onMenuItemSelected(MenuItem menuItem) {
        ((DrawerActivity) getActivity()).closeDrawer();
        selectItemWithDelay(menuItem);

        menuTermsUnderline.setVisibility(View.INVISIBLE);
    }

    /**
     * Only HOME and VIRTUAL_TOUR lead anywhere. Any other section leaves the switch with no event
     * and no navigation.
     */
    private void navigateToSection(MenuItem menuItem) {
        switch (menuItem.section) {
            case HOME: {
                AppUtils.logAnalyticsEvent(AnalyticsEvent.MENU_MY_PROPERTIES, null);
                Navigator.openHouseList(this);
                break;
            }
            case VIRTUAL_TOUR: {
                AppUtils.logAnalyticsEvent(AnalyticsEvent.MENU_VIRTUAL_TOUR, null);
                Navigator.openVirtualTour(this);
                break;
            }
        }
    }

    /**
     * onCreate reads this argument back and falls back to NONE when it is missing or null.
     */
    public static MenuFragment newInstance(String item) {
        MenuFragment fragment = new MenuFragment();
        Bundle args = new Bundle();
        args.putString("ARG_MENU_ITEM", item);
        fragment.setArguments(args);
        return fragment;
    }

    private void selectItemWithDelay(final MenuItem menuItem) {
        // Tapping the item that is already selected does nothing, so the current screen is not
        // reopened.
        if (menuItem.selected) {
            return;
        }
        // The no-argument Handler posts to the calling thread's looper, here the main thread.
        // Navigation therefore runs 300 ms after closeDrawer was called.
        new Handler().postDelayed(() -> navigateToSection(menuItem), 300);
    }

    @Override
    public void navigateToLegal() {
        AppUtils.logAnalyticsEvent(AnalyticsEvent.MENU_LEGAL, null);
        Navigator.openAbout(this);
    }

    @Override
    public void setLogoutVisible(boolean visible) {
        // GONE removes the logout row's space entirely, so the rows below it move up.
        if (visible) {
            menuLogoutLayout.setVisibility(View.VISIBLE);
        } else {
            menuLogoutLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void showAppVersion(String versionName, int versionCode) {
        // versionName and versionCode fill the format arguments of menu_app_version in that order.
        menuAppVersionTextView.setText(getString(R.string.menu_app_version, versionName, versionCode));
    }

    @Override
    public void showLogoutDialog() {
        ((DrawerActivity) getActivity()).closeDrawer();
        Navigator.showIconDialog(this, R.drawable.dialog_logout, getString(R.string.dialog_logout_title), getString(R.string.dialog_logout_descr), getString(R.string.dialog_log_out));
    }

    @Override
    public void logout() {
        AppUtils.logEvent("logut");
        AppUtils.logAnalyticsEvent(AnalyticsEvent.MENU_LOGOUT, null);
        // The login screen opens first, and then the host activity finishes, so Back cannot return
        // to it.
        Navigator.openLogin(this);
        getActivity().finish();
    }

    @Override
    public MvpView getPresenterView() {
        return getMenuView();
    }

    @Override
    public void navigateToTerms() {
        AppUtils.logAnalyticsEvent(AnalyticsEvent.MENU_TERMS, null);
        Navigator.openTerms(this);
    }

    @Override
    public void showUserName(String message) {
        menuUserTextView.setText(message);
    }

    @Override
    public void showMenu(List<MenuItem> menu, MenuItem.Section section) {
        // A null list is accepted; the adapter then shows no rows.
        adapter.setItems(menu);
        if (menu != null) {
            for (MenuItem mi : menu) {
                if (mi.selected) {
                    break;
                }
            }
        }
        // Each fixed-row underline stays visible only when its own section is current. Otherwise
        // it is hidden, undoing the show done in onTermsClick or onAboutClick.
        if (section != MenuItem.Section.TERMS) {
            menuTermsUnderline.setVisibility(View.INVISIBLE);
        }
        if (section != MenuItem.Section.ABOUT) {
            menuAboutUnderline.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ((MenuPresenter) presenter).handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createComponent().inject(this);

        // The default is NONE's string form, so toSection always receives a non-null string.
        String section = MenuItem.Section.NONE.toString();
        if (getArguments() != null) {
            final String arg = getArguments().getString("ARG_MENU_ITEM");
            if (arg != null) {
                section = arg;
            }
        }

        this.section = MenuItem.Section.toSection(section);

        // The adapter lives in a field across view recreation and is attached to the new
        // RecyclerView in each onCreateView.
        adapter = new MenuAdapter(menuItemClickListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.d_menu, container, false);
        unbinder = ButterKnife.bind(this, view);

        // Each fixed row gives the same listener to its text and its icon, so tapping either part
        // triggers it.
        menuLogoutText.setText(getString(R.string.menu_logout));
        menuLogoutText.setOnClickListener(logoutClickListener);
        menuLogoutText.setTypeface(null, Typeface.NORMAL);

        menuLogoutImage.setOnClickListener(logoutClickListener);
        menuLogoutImage.setImageResource(R.drawable.menu_logout);

        menuTermsText.setText(getString(R.string.menu_terms));
        menuTermsText.setOnClickListener(termsClickListener);
        menuTermsText.setTypeface(null, Typeface.NORMAL);

        menuTermsImage.setOnClickListener(termsClickListener);
        menuTermsImage.setImageResource(R.drawable.menu_terms);

        menuAboutText.setText(getString(R.string.menu_about));
        menuAboutText.setOnClickListener(aboutClickListener);
        menuAboutText.setTypeface(null, Typeface.NORMAL);

        menuAboutImage.setOnClickListener(aboutClickListener);
        menuAboutImage.setImageResource(R.drawable.menu_about);

        // Tells RecyclerView that item changes will not change its own size.
        mRv.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        mRv.setLayoutManager(llm);
        mRv.setAdapter(adapter);
        // The divider uses the layout manager's vertical orientation, so a line is drawn between
        // rows.
        mRv.addItemDecoration(new DividerItemDecoration(mRv.getContext(), llm.getOrientation()));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        ((MenuPresenter) presenter).loadMenuItems(section);
    }

    public MenuView getMenuView() {
        return this;
    }
}

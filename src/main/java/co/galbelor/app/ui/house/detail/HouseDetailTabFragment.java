/*
 * Tabbed house view driven by HouseDetailTabPresenter. The fragment forwards tab clicks, menu
 * actions, activity results and errors to the presenter. The presenter calls back through
 * HouseDetailView to recolor the two tab headers, switch the ViewPager2 page, toggle the pulsing
 * labels, and open dialogs or other screens. Each onResume passes the stored arguments to
 * bindArguments, which may load the house and then reach showHouse, where the pager adapter is
 * created once. Views are bound in onCreateView, and onDestroyView stops both animators before the
 * views go away.
 */
package co.galbelor.app.ui.house.detail;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.galbelor.app.AppUtils;
import co.galbelor.app.R;
import co.galbelor.app.base.fragment.MvpFragment;
import co.galbelor.app.base.mvp.MvpView;
import co.galbelor.app.data.models.RHouse;
import co.galbelor.app.navigation.Navigator;
import co.galbelor.app.ui.house.detail.photos.HousePhotosFragment;
import co.galbelor.app.ui.house.detail.views.HouseDetailFragment;

public class HouseDetailTabFragment extends MvpFragment implements HouseDetailView {

    private final static String LOG_TAG = HouseDetailTabFragment.class.getSimpleName();

    @BindView(R.id.left_layout)
    LinearLayout leftLayout;
    @BindView(R.id.right_layout)
    LinearLayout rightLayout;
    @BindView(R.id.left_text)
    TextView leftText;
    @BindView(R.id.right_text)
    TextView rightText;

    @BindView(R.id.photo_new)
    TextView photoNewText;

    @BindView(R.id.photo_reminder)
    FrameLayout photoReminderView;

    @BindView(R.id.view_pager)
    ViewPager2 viewPager;

    /**
     * Pulse on the "new" label. It is non-null from start until stopped, which is how
     * setPhotoNewPulsing avoids starting a second animator.
     */
    private ObjectAnimator newPhotoAnimator;

    /**
     * Created on the first non-null house in showHouse and kept afterwards, so later reloads do
     * not replace the pager's adapter.
     */
    private TabPagerAdapter tabAdapter;

    /**
     * Follows the same scheme as newPhotoAnimator, applied to the reminder view: it is non-null
     * while that view pulses.
     */
    private ObjectAnimator reminderAnimator;

    /**
     * These listeners are fields, so the same objects are attached in onViewCreated each time the
     * view is recreated.
     */
    private View.OnClickListener leftClickListener = v -> onLeftClick(v);
    private View.OnClickListener rightClickListener = v -> onRightClick(v);

    /**
     * Both values go into the arguments bundle so they survive fragment recreation; onResume reads
     * them back under the same keys.
     */
    public static HouseDetailTabFragment newInstance(String floorId, String tabToOpen) {
        HouseDetailTabFragment fragment = new HouseDetailTabFragment();
        Bundle args = new Bundle();
        args.putString("ARG_FLOOR_ID", floorId);
        args.putString("ARG_TAB_TO_OPEN", tabToOpen);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Clicks go through the presenter rather than straight to showDetailTab or showPhotoTab, so
     * selecting the photo tab also stops the "new" label pulsing.
     */
    private void onLeftClick(View view) {
        ((HouseDetailTabPresenter) presenter).selectDetailTab();
    }

    private void onRightClick(View view) {
        ((HouseDetailTabPresenter) presenter).selectPhotoTab();
    }

    /**
     * Marks the right header as selected and the left as not selected, and restyles the "new"
     * label to match. It then jumps to page 1 (HousePhotosFragment) without a smooth scroll.
     */
    @Override
    public void showPhotoTab() {
        int selectedColor = ContextCompat.getColor(requireContext(), R.color.tab_selected);
        int selectedTextColor = ContextCompat.getColor(requireContext(), R.color.text_tab_selected);
        int notSelectedTextColor = ContextCompat.getColor(requireContext(), R.color.text_tab_not_selected);
        int notSelectedColor = ContextCompat.getColor(requireContext(), R.color.tab_not_selected);

        leftLayout.setBackgroundColor(notSelectedColor);
        rightLayout.setBackgroundColor(selectedColor);

        leftText.setTextColor(notSelectedTextColor);
        rightText.setTextColor(selectedTextColor);

        photoNewText.setTextColor(notSelectedTextColor);
        photoNewText.setBackgroundResource(R.drawable.bg_new_photo);

        viewPager.setCurrentItem(1, false);
    }

    /**
     * Showing builds and starts the animator only when none exists, so repeated calls keep the
     * running pulse. Hiding drops listeners, then cancels and clears the animator, so the next
     * show starts fresh. Each cycle scales from the current size to 1.2 over 500 ms, then back,
     * repeating until cancelled.
     */
    @Override
    public void setReminderVisible(boolean visible) {
        if (visible) {
            photoReminderView.setVisibility(View.VISIBLE);
            if (reminderAnimator == null) {
                PropertyValuesHolder propertyX = PropertyValuesHolder.ofFloat("scaleX", 1.2f);
                PropertyValuesHolder propertyY = PropertyValuesHolder.ofFloat("scaleY", 1.2f);
                reminderAnimator = ObjectAnimator.ofPropertyValuesHolder(photoReminderView, propertyX, propertyY);
                reminderAnimator.setDuration(500);
                reminderAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                reminderAnimator.setRepeatMode(ObjectAnimator.REVERSE);
                reminderAnimator.setInterpolator(new FastOutSlowInInterpolator());
                reminderAnimator.start();
            }
        } else {
            if (reminderAnimator != null){
                reminderAnimator.removeAllUpdateListeners();
                reminderAnimator.removeAllListeners();
                reminderAnimator.cancel();
                reminderAnimator = null;
            }
            photoReminderView.setVisibility(View.GONE);
        }
    }

    /**
     * Mirror of showPhotoTab: the left header is selected and the label takes the selected text
     * color on its other background. The pager moves to page 0 (HouseDetailFragment).
     */
    @Override
    public void showDetailTab() {
        int selectedColor = ContextCompat.getColor(requireContext(), R.color.tab_selected);
        int selectedTextColor = ContextCompat.getColor(requireContext(), R.color.text_tab_selected);
        int notSelectedTextColor = ContextCompat.getColor(requireContext(), R.color.text_tab_not_selected);
        int notSelectedColor = ContextCompat.getColor(requireContext(), R.color.tab_not_selected);

        leftLayout.setBackgroundColor(selectedColor);
        rightLayout.setBackgroundColor(notSelectedColor);

        leftText.setTextColor(selectedTextColor);
        rightText.setTextColor(notSelectedTextColor);

        photoNewText.setTextColor(selectedTextColor);
        photoNewText.setBackgroundResource(R.drawable.bg_new_360);

        viewPager.setCurrentItem(0, false);

    }

    /**
     * The presenter reacts to dialog id 5145, in a RESULT_OK result with request code 2002, by
     * opening Wi-Fi settings and closing the screen.
     */
    @Override
    public void showNoNetworkDialog() {
        Navigator.showDialogWithFlag(this, R.drawable.ic_connection_restored, getString(R.string.dialog_wifi_no_network_title),
                getString(R.string.dialog_wifi_no_network_message), getString(R.string.dialog_wifi_no_network_ok),
                null, 5145, true);
    }

    /**
     * Logs the viewer-opened event before opening the URL in a web view; the presenter's embed
     * action calls this.
     */
    @Override
    public void openUrl(String url, String title) {
        AppUtils.logEvent(getString(R.string.event_action_viewer_opened));
        Navigator.openWebView(this, url, title);
    }

    /**
     * Opens the login screen first, then finishes the host activity, so this screen is not left
     * underneath.
     */
    @Override
    public void finishScreen() {
        Navigator.openLogin(this);
        requireActivity().finish();
    }

    @Override
    public void close() {
        requireActivity().finish();
    }

    @Override
    public void onProgressChanged(boolean loading) {
        // Intentionally left blank
    }

    /**
     * The base class handles the error first. The presenter then adds a dialog only for a
     * NetworkException of type NO_NETWORK and does nothing for other errors.
     */
    @Override
    public void showError(Throwable e) {
        super.showError(e);
        ((HouseDetailTabPresenter) presenter).handleError(e);
    }


    /**
     * Returns the view through self(), which is protected and overridable.
     */
    @Override
    protected MvpView getPresenterView() {
        return self();
    }

    @Override
    public void openWifiSettings() {
        Navigator.openWifiSettings(this);
    }

    /**
     * The presenter matches dialog id 5012 and closes the screen when that dialog returns
     * RESULT_OK with request code 2002.
     */
    @Override
    public void showErrorDialog() {
        Navigator.showDialogWithFlag(this, R.drawable.ic_connection_restored, getString(R.string.dialog_wifi_no_connection_title),
                getString(R.string.dialog_wifi_no_connection_message), getString(R.string.dialog_wifi_no_connection_ok),
                null, 5012, true);
    }

    /**
     * Every result is forwarded; the presenter acts only on the dialog results it recognises.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ((HouseDetailTabPresenter) presenter).handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Intentionally left blank
    }

    /**
     * Turns on options menu callbacks and runs injection here, before onCreateView, onResume or
     * any menu callback reaches the presenter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        createComponent().inject(this);
    }

    /**
     * The items kept depend on the presenter. If canDelete() is true, share and embed are removed;
     * else if canEdit() is true, edit is removed; otherwise all three are removed.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.action_floor_detail, menu);
        if (((HouseDetailTabPresenter) presenter).canDelete()) {
            menu.removeItem(R.id.action_share);
            menu.removeItem(R.id.action_embed);
        } else if (((HouseDetailTabPresenter) presenter).canEdit()) {
            menu.removeItem(R.id.action_edit);
        } else {
            menu.removeItem(R.id.action_share);
            menu.removeItem(R.id.action_embed);
            menu.removeItem(R.id.action_edit);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_floor_detail, container, false);
        // The base class receives the unbinder; the bound fields stay null until this call.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    /**
     * Handled items still fall through to the superclass, whose return value is what the framework
     * receives.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_edit:
                ((HouseDetailTabPresenter) presenter).exit();
                break;
            case R.id.action_share:
                ((HouseDetailTabPresenter) presenter).shareHouseFromDb(getContext());
                break;
            case R.id.action_embed:
                ((HouseDetailTabPresenter) presenter).onEmbedClick();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs on every resume, not only the first. It records the screen name and rebinds the
     * arguments, which reapplies the label and reminder state each time while the presenter
     * decides whether to reload.
     */
    @Override
    public void onResume() {
        super.onResume();
        String screenName = getString(R.string.screen_floor_detail);
        AppUtils.setCurrentScreen(getActivity(), screenName);

        if (getArguments() != null) {
            String houseId = getArguments().getString("ARG_FLOOR_ID");
            String tabToOpen = getArguments().getString("ARG_TAB_TO_OPEN");
            ((HouseDetailTabPresenter) presenter).bindArguments(houseId, tabToOpen);
        }

    }

    /**
     * Both headers start in the not-selected colors until the presenter picks a tab once the house
     * has loaded.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        leftLayout.setOnClickListener(leftClickListener);
        rightLayout.setOnClickListener(rightClickListener);

        int tabTextNotSelected = ContextCompat.getColor(requireContext(), R.color.text_tab_not_selected);
        int tabNotSelected = ContextCompat.getColor(requireContext(), R.color.tab_not_selected);
        leftLayout.setBackgroundColor(tabNotSelected);
        rightLayout.setBackgroundColor(tabNotSelected);
        leftText.setTextColor(tabTextNotSelected);
        rightText.setTextColor(tabTextNotSelected);

    }

    /**
     * A null house is ignored. Swiping is disabled, so pages change only through showDetailTab and
     * showPhotoTab.
     */
    @Override
    public void showHouse(RHouse house) {
        if (house != null) {
            ((HouseDetailActivity) requireActivity()).setToolbarTitle(house.getName());
            if (tabAdapter == null) {
                tabAdapter = new TabPagerAdapter(this, house.getLocalId(), ((HouseDetailTabPresenter) presenter).canEdit());
                viewPager.setAdapter(tabAdapter);
                viewPager.setUserInputEnabled(false);
            }
        }

    }

    /**
     * Starting does nothing while a pulse already runs. Stopping removes listeners, then cancels
     * and clears the animator, and is harmless when none exists. Example: true, true, false
     * creates one animator, leaves it running on the second call, then stops it.
     */
    @Override
    public void setPhotoNewPulsing(boolean isPulsing) {
        if (isPulsing && newPhotoAnimator == null) {
            PropertyValuesHolder propertyX = PropertyValuesHolder.ofFloat("scaleX", 1.2f);
            PropertyValuesHolder propertyY = PropertyValuesHolder.ofFloat("scaleY", 1.2f);
            newPhotoAnimator = ObjectAnimator.ofPropertyValuesHolder(photoNewText, propertyX, propertyY);
            newPhotoAnimator.setDuration(500);
            newPhotoAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            newPhotoAnimator.setRepeatMode(ObjectAnimator.REVERSE);
            newPhotoAnimator.setInterpolator(new FastOutSlowInInterpolator());
            newPhotoAnimator.start();
        } else if (!isPulsing) {
            if (newPhotoAnimator != null){
                newPhotoAnimator.removeAllUpdateListeners();
                newPhotoAnimator.removeAllListeners();
                newPhotoAnimator.cancel();
                newPhotoAnimator = null;
            }
        }
    }

    @Override
    public void setPhotoNewVisible(boolean visible) {
        if (visible) {
            photoNewText.setVisibility(View.VISIBLE);
        } else {
            photoNewText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        // Stop both pulses so they do not outlive the views; the presenter can start them again.
        setPhotoNewPulsing(false);
        setReminderVisible(false);
        super.onDestroyView();
    }

    /**
     * getPresenterView returns whatever this gives, so a subclass can supply another
     * HouseDetailView.
     */
    protected HouseDetailView self() {
        return this;
    }


    /**
     * Holds two fixed pages keyed by position: 0 is HouseDetailFragment and 1 is
     * HousePhotosFragment, both built from the same house id. These positions must match the
     * setCurrentItem calls in showDetailTab and showPhotoTab.
     */
    private static class TabPagerAdapter extends FragmentStateAdapter {

        private String houseId;

        TabPagerAdapter(@NonNull Fragment fragment, String houseId, boolean canEdit) {
            super(fragment);
            this.houseId = houseId;
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Each page creation is logged with its position.
            AppUtils.logCrashlyticsMessage(LOG_TAG, "createFragment with position: " + position);
            Fragment fragment;
            switch (position) {
                case 1:
                    fragment = HousePhotosFragment.newInstance(houseId);
                    break;

                case 0:
                    fragment = HouseDetailFragment.newInstance(houseId);
                    break;

                default:
                    fragment = null;

            }
            return fragment;
        }

        @Override
        public int getItemCount() {
            return 2;
        }
    }

}

/*
 * Runs a paged tutorial: a ViewPager2 of page fragments with a dot indicator, a next button that
 * advances one page or closes after the last, and a skip button that closes at once. currentPage
 * is shared by the page callback, which updates it on swipes, and by the next button, which
 * advances it. The current page's tooltips are dismissed before each advance and as soon as a drag
 * starts. Closing ends the host activity with RESULT_OK.
 */
package co.galbelor.app.ui.photo.tutorial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.galbelor.app.R;
import co.galbelor.app.base.fragment.MvpFragment;
import co.galbelor.app.base.mvp.MvpView;

import com.google.android.material.button.MaterialButton;
import com.tbuonomo.viewpagerdotsindicator.SpringDotsIndicator;

public class PhotoTutorialFragment extends MvpFragment implements PhotoTutorialView {
    private PhotoTutorialAdapter pagerAdapter;
    /**
     * Index of the page in view: set to 0 in onCreateView, then kept in step by onPageSelected and
     * goToNextPage.
     */
    private int currentPage;

    @BindView(R.id.pager)
    ViewPager2 pager;

    @BindView(R.id.spring_dots_indicator)
    SpringDotsIndicator springDotsIndicator;

    @BindView(R.id.skip_btn)
    MaterialButton skipBtn;

    @BindView(R.id.next_btn)
    MaterialButton nextBtn;

    private final View.OnClickListener nextClickListener = this::onNextClicked;
    private final View.OnClickListener skipClickListener = this::onSkipClicked;

    /**
     * Has no null check of its own; goToNextPage calls it only after checking that the same page
     * is non-null.
     */
    private void dismissTooltips() {
        PhotoTutorialPageFragment pageFragment = pagerAdapter.getPage(currentPage);
        pageFragment.dismissTooltips();
    }

    private void onNextClicked(View view) {
        goToNextPage();
    }

    private void onSkipClicked(View view) {
        skip();
    }

    public static PhotoTutorialFragment newInstance() {
        return new PhotoTutorialFragment();
    }

    /**
     * Example with 3 pages: from page 0 or 1 this moves to the next index, while on page 2, which
     * equals getItemCount() - 1, it closes instead. A null or incomplete page leaves the tutorial
     * where it is.
     */
    private void goToNextPage() {
        PhotoTutorialPageFragment pageFragment = pagerAdapter.getPage(currentPage);
        if (pageFragment != null && pageFragment.isPageComplete()) {
            dismissTooltips();

            if (currentPage < pagerAdapter.getItemCount() - 1) {
                currentPage++;
                pager.setCurrentItem(currentPage);
            } else {
                close();
            }
        }
    }

    private void skip() {
        close();
    }

    @Override
    public void close() {
        // Passes the activity's own launch intent back as the result data with RESULT_OK, so
        // skipping and finishing look the same to the caller.
        Activity activity = requireActivity();
        activity.setResult(Activity.RESULT_OK, activity.getIntent());
        activity.finish();
    }

    @Override
    protected MvpView getPresenterView() {
        asView();
        return this;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result codes go to the presenter cast as a PhotoTutorialResultHandler; the intent data
        // is not passed on.
        super.onActivityResult(requestCode, resultCode, data);
        ((PhotoTutorialResultHandler) presenter).handleActivityResult(requestCode, resultCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createComponent().inject(this);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_photo_tutorial, container, false);
        unbinder = ButterKnife.bind(this, view);
        // A new adapter is built each time the view is created, and currentPage is reset with it,
        // so a recreated view starts again at the first page.
        pagerAdapter = new PhotoTutorialAdapter(getActivity());
        pager.setAdapter(pagerAdapter);
        springDotsIndicator.setViewPager2(pager);
        currentPage = 0;
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                Log.d("Rea", "onPageScrolled");
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                Log.d("Rea", "onPageSelected");
                // Keeps currentPage in line with swipes, which do not go through goToNextPage.
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                // Tooltips are removed when a drag starts, before the page changes, so they are
                // dismissed on the page that is still current.
                if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                    PhotoTutorialPageFragment pageFragment = pagerAdapter.getPage(currentPage);
                    if (pageFragment != null) {
                        pageFragment.dismissTooltips();
                    }
                }
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The listeners are attached here because the buttons are bound only in onCreateView.
        nextBtn.setOnClickListener(nextClickListener);
        skipBtn.setOnClickListener(skipClickListener);
    }

    protected PhotoTutorialView asView() {
        return this;
    }
}

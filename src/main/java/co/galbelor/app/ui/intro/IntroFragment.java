/*
 * Runs the intro slide pager with a dot indicator and Next and Skip buttons. Next moves one page
 * forward. On the last page Next, like Skip, asks IntroPresenter where to go: the house list when
 * a user or guest session exists, otherwise login, which also finishes this activity. Both the
 * Next button and the page callback update currentPage, so swiping and tapping stay in step.
 */
package co.galbelor.app.ui.intro;

import android.content.Intent;
import android.os.Bundle;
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
import co.galbelor.app.navigation.Navigator;

import com.google.android.material.button.MaterialButton;
import com.tbuonomo.viewpagerdotsindicator.SpringDotsIndicator;

public class IntroFragment extends MvpFragment implements IntroView {


    private int currentPage;

    @BindView(R.id.pager)
    ViewPager2 pager;
    @BindView(R.id.spring_dots_indicator)
    SpringDotsIndicator springDotsIndicator;
    @BindView(R.id.skip_btn)
    MaterialButton skipBtn;
    @BindView(R.id.next_btn)
    MaterialButton nextBtn;

    private IntroPagerAdapter pagerAdapter;

    private View.OnClickListener nextClickListener = this::onNextClicked;
    private View.OnClickListener skipClickListener = this::onSkipClicked;

    private void onNextClicked(View view) {
        advancePage();
    }

    private void onSkipClicked(View view) {
        skipIntro();
    }

    public static IntroFragment newInstance() {
        IntroFragment fragment = new IntroFragment();
        return fragment;
    }

    private void advancePage() {

        // canAdvance lets a page keep the user on it. getPage reads the adapter's cached fragment,
        // which is filled only once the pager has created that page.
        if (!pagerAdapter.getPage(currentPage).canAdvance()) {
            return;
        }

        // With two pages, Next on page 0 goes to page 1. On page 1 the test 1 < 1 fails, so the
        // presenter routes away.
        if (currentPage < pagerAdapter.getItemCount() - 1) {
            pager.setCurrentItem(++currentPage);
        } else {
            ((IntroPresenter) presenter).routeAfterIntro();
        }

    }

    private void skipIntro() {
        ((IntroPresenter) presenter).routeAfterIntro();
    }

    @Override
    public void finishIntro() {
        // Opens login and finishes this activity, whereas navigateToHome below opens the house
        // list without finishing it.
        Navigator.openLogin(this);
        requireActivity().finish();
    }

    @Override
    public void navigateToHome() {
        Navigator.openHouseList(this);
    }

    @Override
    protected MvpView getPresenterView() {
        return getIntroView();
    }

    protected IntroView getIntroView() {
        return this;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        ((IntroPresenter) presenter).onActivityResult(requestCode, resultCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_intro, container, false);
        unbinder = ButterKnife.bind(this, v);

        pagerAdapter = new IntroPagerAdapter(getActivity());
        pager.setAdapter(pagerAdapter);
        springDotsIndicator.setViewPager2(pager);
        // Starts at the first page each time the view is created, which matches the newly made
        // adapter.
        currentPage = 0;

        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                currentPage = position;
                // The first page labels Next with photo_upload, and every other page uses next.
                if(currentPage == 0) {
                    nextBtn.setText(getString(R.string.photo_upload));
                }else{
                    nextBtn.setText(getString(R.string.next));
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nextBtn.setOnClickListener(nextClickListener);
        skipBtn.setOnClickListener(skipClickListener);
    }

}

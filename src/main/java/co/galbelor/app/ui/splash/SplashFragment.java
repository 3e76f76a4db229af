/*
 * Shows the splash screen and carries out the presenter's navigation. The presenter is injected in
 * onCreate. The splash content fades in over 500 ms when the view is created. Every resume starts
 * the presenter's migration and startup sequence, which ends by calling one of the three open
 * methods. Only openLogin also finishes this activity.
 */
package co.galbelor.app.ui.splash;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.galbelor.app.R;
import co.galbelor.app.base.fragment.MvpFragment;
import co.galbelor.app.base.mvp.MvpView;
import co.galbelor.app.navigation.Navigator;

public class SplashFragment extends MvpFragment implements SplashView {

    @BindView(R.id.splash_content)
    View mSplashContent;

    public static SplashFragment newInstance() {
        return new SplashFragment();
    }

    protected SplashView getViewContract() {
        return this;
    }

    /**
     * Supplies this fragment as the presenter's view. getViewContract returns the same object.
     */
    @Override
    protected MvpView getPresenterView() {
        getViewContract();
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.do_fragment_splash, container, false);

        unbinder = ButterKnife.bind(this, rootView);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // Alpha runs from fully transparent to opaque over 500 ms.
        final AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(500);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Visibility is set as the fade begins, so content that is not visible beforehand
                // appears only once the animation starts.
                mSplashContent.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // The animation is started from onViewCreated, so it replays whenever the view is
        // recreated.
        mSplashContent.startAnimation(animation);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        createComponent().inject(this);
    }

    @Override
    public void onResume() {
        // The migration and startup sequence runs on each resume, so coming back to this screen
        // runs it again. The application context is passed to the background work.
        super.onResume();
        ((SplashPresenter) presenter).runMigration(getActivity().getApplicationContext());
    }

    @Override
    public void openIntro() {
        Navigator.openIntro(this);
    }

    /**
     * Unlike openIntro and openHouseList, this also finishes the splash activity.
     */
    @Override
    public void openLogin() {
        Navigator.openLogin(this);
        requireActivity().finish();
    }

    @Override
    public void openHouseList() {
        Navigator.openHouseList(this);
    }
}

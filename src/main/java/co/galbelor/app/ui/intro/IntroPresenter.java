package co.galbelor.app.ui.intro;

import android.app.Activity;

import co.galbelor.app.base.mvp.BasePresenter;
import co.galbelor.app.data.repository2.MenuManager2;

public class IntroPresenter extends BasePresenter<IntroView> {

    private MenuManager2 userRepository;

    public IntroPresenter(MenuManager2 userRepository) {
        this.userRepository = userRepository;
    }

    void onActivityResult(int requestCode, int resultCode){
        // An OK result for request 2000 runs the routing again.
        if (2000 == requestCode && Activity.RESULT_OK == resultCode){
            routeAfterIntro();
        }
    }

    void routeAfterIntro() {
        // A stored user or a guest session both lead to the house list. Without either, the
        // user goes to login.
        boolean logged = userRepository.hasUser() || userRepository.isGuest();
        if (logged) {
            getView().navigateToHome();
        } else {
            getView().finishIntro();
        }
    }


}

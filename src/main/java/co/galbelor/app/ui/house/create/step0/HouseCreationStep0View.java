package co.galbelor.app.ui.house.create.step0;

import co.galbelor.app.base.mvp.MvpView;

import java.util.HashMap;

/**
 * Callbacks the step-0 presenter drives on its fragment.
 */
public interface HouseCreationStep0View extends MvpView {

    void showAddress(String address);

    void openNextStep();

    void finishWizard(HashMap<String, Object> bundle);
}

/*
 * Callbacks the step-1 presenter uses to refresh the count, open step 2 or close the wizard.
 */
package co.galbelor.app.ui.house.create.step1;

import co.galbelor.app.base.mvp.MvpView;

import java.util.HashMap;

public interface HouseCreationStep1View extends MvpView {

    void finishWizard(HashMap<String, Object> bundle);

    void openNextStep();

    void updateFloorsCount(int floorsCount);
}

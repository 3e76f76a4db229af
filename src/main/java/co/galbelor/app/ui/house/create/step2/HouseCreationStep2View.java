/*
 * Callbacks the step-2 presenter uses to build the floor fields, show the tour dialog and close
 * the wizard.
 */
package co.galbelor.app.ui.house.create.step2;

import co.galbelor.app.base.mvp.MvpView;

import java.util.HashMap;

public interface HouseCreationStep2View extends MvpView {

    void renderFloors(int floorsCount);

    void showTourDialog();

    void finishWizard(HashMap<String, Object> bundle);
}

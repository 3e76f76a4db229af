package co.galbelor.app.ui.dialog.bottom;

import co.galbelor.app.ui.dialog.DialogPresenter;

/**
 * Answers like the centred dialog: positive confirms, negative dismisses.
 */
public class BottomDialogPresenter extends DialogPresenter {
}

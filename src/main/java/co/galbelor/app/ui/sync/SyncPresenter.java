/*
 * Holds the logic behind the sync screen. startSpeedTest shows the testing state and runs the
 * repository's testSpeed under the SPEED_TEST key, and each Pair it reports becomes a view call.
 * handleActivityResult routes dialog answers, and resultOk, set by the fragment after a sync, is
 * what close and the last result branch finish with.
 */
package co.galbelor.app.ui.sync;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import androidx.work.WorkManager;

import co.galbelor.app.base.mvp.BasePresenter;
import co.galbelor.app.data.repository2.HouseRepository;

public class SyncPresenter extends BasePresenter<SyncView> {

    private HouseRepository repository;


    private boolean resultOk = false;

    public SyncPresenter(HouseRepository repository) {
        this.repository = repository;
    }


    private void onSpeedResult(final Pair pair) {

        // A first value of -1 marks the final report, with the speed in second; any other first
        // value is progress, so (40, x) moves the donut to 40.
        if ((int)pair.first == -1) {
            long speed = (long) pair.second;
            getView().showSpeed(speed);

            if (speed <= 70) {
                getView().showSlowSpeed();
            } else {
                getView().showFastSpeed();
            }
        } else {
            getView().updateProgress((int)pair.first);
        }

    }

    void handleActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Checked in order: dialog 3672 acts only on RESULT_OK, dialog 9875 acts on any result and
        // passes whether it was OK, and any other OK result with code 2002 finishes the screen.
        if (2002 == requestCode && data != null && data.getIntExtra("EXTRA_DIALOG_ID", 0) == 3672 && resultCode == Activity.RESULT_OK) {

            getView().onRetryRequested();
        } else if (2002 == requestCode && data != null && data.getIntExtra("EXTRA_DIALOG_ID", 0) == 9875) {
            getView().startSyncing(Activity.RESULT_OK == resultCode);
        } else if (2002 == requestCode && Activity.RESULT_OK == resultCode){
            getView().finishWithResult(resultOk);
        }
    }

    void cancelSpeedTest(final Context context ) {
        WorkManager.getInstance(context).cancelAllWorkByTag("SYNC");
    }

    void setResultOk(boolean resultOk) {
        this.resultOk = resultOk;
    }

    void startSpeedTest() {
        getView().showSpeedTesting();
                executeRequest("SPEED_TEST",
                repository.testSpeed(),
                pair -> onSpeedResult(pair));
    }

    void close() {
        getView().finishWithResult(resultOk);
    }
}

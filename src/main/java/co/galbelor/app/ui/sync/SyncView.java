/*
 * Calls the presenter makes on the sync screen, covering the speed test, dialog outcomes, sync
 * start, progress and finishing.
 */
package co.galbelor.app.ui.sync;

import co.galbelor.app.base.mvp.MvpView;

public interface SyncView extends MvpView {
    void showSlowSpeed();

    void onRetryRequested();

    void startSyncing(final boolean hasImages);

    void updateProgress(final int progress);

    void showSpeed(final long speed);

    void showSpeedTesting();

    void showFastSpeed();

    void finishWithResult(final boolean ok);

}

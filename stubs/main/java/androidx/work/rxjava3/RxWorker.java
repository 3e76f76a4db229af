/*
 * Stand-in for WorkManager's RxJava 3 worker (androidx.work:work-rxjava3): its served builds need a
 * later WorkManager runtime than the 2.7.1 that the app is built on (they ask its task executor for
 * a member that 2.7.1 lacks), and no build of it for 2.7 is served. startWork() runs createWork()
 * on the worker's background executor and completes with its result; stopping the worker disposes
 * the work.
 */
package androidx.work.rxjava3;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;
import androidx.work.impl.utils.futures.SettableFuture;

import com.google.common.util.concurrent.ListenableFuture;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

public abstract class RxWorker extends ListenableWorker {

    private Disposable work;

    public RxWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public abstract Single<Result> createWork();

    @Override
    public final ListenableFuture<Result> startWork() {
        SettableFuture<Result> result = SettableFuture.create();
        work = createWork().subscribeOn(Schedulers.from(getBackgroundExecutor())).subscribe(result::set, result::setException);
        return result;
    }

    @Override
    public void onStopped() {
        super.onStopped();
        if (work != null) {
            work.dispose();
        }
    }
}

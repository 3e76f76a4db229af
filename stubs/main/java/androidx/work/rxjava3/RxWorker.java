/*
 * Replacement for RxWorker of androidx.work:work-rxjava3. The registry serves that library only as
 * 2.11.2, which calls a member that the build's work-runtime (2.7.1) lacks; work-runtime 2.11.2 does
 * not resolve with the app's other AndroidX libraries. As the library's worker does, it runs the
 * Single of createWork() on the worker's background executor and completes startWork()'s future with
 * its result or error; a stopped worker disposes it.
 */
package androidx.work.rxjava3;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;
import androidx.work.impl.utils.futures.SettableFuture;

import com.google.common.util.concurrent.ListenableFuture;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

public abstract class RxWorker extends ListenableWorker {

    private Disposable work;

    public RxWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    public abstract Single<Result> createWork();

    @NonNull
    @Override
    public ListenableFuture<Result> startWork() {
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

/*
 * Base class for RxJava workers that use a local Realm while they run. createWork first checks the
 * input with the subclass's validateInputData, then opens the Realm, then runs createMainWork. On
 * success it closes the Realm and returns Result.success(). On any error it closes the Realm and
 * passes the error on.
 */
package co.galbelor.app.workers

import android.content.Context
import androidx.work.WorkerParameters
import androidx.work.rxjava3.RxWorker
import co.galbelor.app.AppUtils
import co.galbelor.app.RealmProvider
import co.galbelor.app.util.scheduler.SchedulerProvider
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import java.util.concurrent.Executor
import java.util.concurrent.Executors

abstract class RxRealmWorker(context: Context,
                        workerParams: WorkerParameters,
                        private val realmManager: RealmProvider,
                        private val schedulerProvider: SchedulerProvider
)
    : RxWorker(context, workerParams) {

    protected val workerName = javaClass.simpleName
    abstract fun validateInputData(): Completable
    abstract fun createMainWork(): Completable

    private fun finishWithResult(result: Result): Single<Result> {
        // The Realm is closed before the result is emitted, so WorkManager gets the result only
        // after the close.
        return closeRealm().andThen(Single.just(result))
    }

    private fun finishWithError(throwable: Throwable): Single<Result> {
        return closeRealm().andThen(Single.error(throwable))
    }

    /**
     * Opening happens inside a Completable, so it runs only when the chain reaches it, which is
     * after validation has passed.
     */
    private fun openRealm(): Completable = Completable.create {
        realmManager.openLocalInstance()
        it.onComplete()
    }

    private fun closeRealm(): Completable = Completable.create {
        realmManager.close()
        it.onComplete()
    }

    override fun getBackgroundExecutor(): Executor {
        // RxWorker runs the work on this executor. All workers share one two-thread pool.
        return BACKGROUND_EXECUTOR
    }

    private companion object {
        /**
         * This pool lives in the companion object, so it is created once per process and every
         * subclass shares it.
         */
        private val BACKGROUND_EXECUTOR: Executor = Executors.newFixedThreadPool(2)
    }

    override fun createWork(): Single<Result>   {
        AppUtils.logCrashlyticsMessage(workerName, "Starting worker")

        // Validations
        return validateInputData()
                .andThen(openRealm())
                .andThen(createMainWork())
                .andThen(finishWithResult(Result.success()))
                .onErrorResumeNext { finishWithError(it) }
    }
}

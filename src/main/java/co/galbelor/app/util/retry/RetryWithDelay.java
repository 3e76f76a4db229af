/*
 * Used as a retryWhen handler: each upstream error becomes either a timer, after which the source
 * is subscribed again, or, once retries run out, an error that ends the chain. A maxRetries of -1
 * retries without limit.
 */
package co.galbelor.app.util.retry;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Function;

import java.util.concurrent.TimeUnit;

public class RetryWithDelay implements Function<Observable<? extends Throwable>, Observable<?>> {

    private final int maxRetries;
    private final int delayMillis;
    /**
     * Lives on the instance and is never reset, so one instance counts errors across every chain
     * it is used with.
     */
    private int retryCount;

    public RetryWithDelay(final int maxRetries, final int delayMillis) {
        this.maxRetries = maxRetries;
        this.delayMillis = delayMillis;
        this.retryCount = 0;
    }

    @Override
    public Observable<?> apply(final Observable<? extends Throwable> attempts) {
        return attempts
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.newThread())
                .flatMap(
                        new Function<Throwable, Observable<?>>() {
                            @Override
                            public Observable<?> apply(final Throwable throwable) {
                                // The count is incremented before the comparison, so maxRetries 3
                                // retries after errors one and two and fails on the third. Values
                                // 0 or 1 allow no retry.
                                if (maxRetries == -1 || ++retryCount < maxRetries) {
                                    return Observable.timer(delayMillis, TimeUnit.MILLISECONDS);
                                }

                                return Observable.error(throwable);
                            }
                        }
                );
    }
}

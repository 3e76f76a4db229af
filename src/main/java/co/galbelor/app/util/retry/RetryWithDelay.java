package co.galbelor.app.util.retry;

import g.a.r.b.l;
import g.a.r.d.e_2;

import java.util.concurrent.TimeUnit;

public class RetryWithDelay implements e_2<l<? extends Throwable>, l<?>> {

    /**
     * A maxRetries of -1 means no limit. Otherwise it counts total attempts.
     */
    private final int maxRetries;
    private final int delayMillis;
    private int retryCount;

    public RetryWithDelay(final int maxRetries, final int delayMillis) {
        this.maxRetries = maxRetries;
        this.delayMillis = delayMillis;
        this.retryCount = 0;
    }

    @Override
    public l<?> apply(final l<? extends Throwable> attempts) {
        return attempts
                .h0(g.a.r.h.a.d())
                .H(
                        new e_2<Throwable, l<?>>() {
                            @Override
                            public l<?> apply(final Throwable throwable) {
                                // retryCount counts errors and is never reset. With maxRetries 3,
                                // the first two errors take the delayMillis branch and the third
                                // takes the throwable branch.
                                if (maxRetries == -1 || ++retryCount < maxRetries) {
                                    return l.l0(delayMillis, TimeUnit.MILLISECONDS);
                                }

                                return l.E(throwable);
                            }
                        }
                );
    }
}

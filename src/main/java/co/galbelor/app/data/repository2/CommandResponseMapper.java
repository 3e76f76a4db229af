/*
 * An RxJava Function that ignores its argument, even null, and returns the Observable given at
 * construction. Every call hands back that same reference, and nothing subscribes to it here.
 */
package co.galbelor.app.data.repository2;

import co.galbelor.app.data.models.response.CommandResponse;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Function;

/**
 * Returns the stored source in place of the incoming CommandResponse.
 */
public final class CommandResponseMapper implements Function {

    public final Observable source;

    public CommandResponseMapper(Observable source) {
        this.source = source;
    }

    @Override
    public final Object apply(Object obj) {
        Observable observable = this.source;
        return observable;
    }
}

package co.galbelor.app.data.repository2;

import co.galbelor.app.data.models.response.CommandResponse;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Function;

/**
 * Hands the stored source and the incoming CommandResponse to CameraClient.access$13100, then
 * returns the source rather than the response.
 */
public final class CommandResponseMapper implements Function {

    public final Observable source;

    public CommandResponseMapper(Observable source) {
        this.source = source;
    }

    @Override
    public final Object apply(Object obj) {
        Observable observable = this.source;
        CameraClient.access$13100(observable, (CommandResponse) obj);
        return observable;
    }
}

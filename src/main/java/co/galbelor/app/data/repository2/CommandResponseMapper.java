package co.galbelor.app.data.repository2;

import co.galbelor.app.data.models.response.CommandResponse;

import g.a.r.b.l;
import g.a.r.d.e_2;

/**
 * Hands the stored source and the incoming CommandResponse to CameraClient.access$13100, then
 * returns the source rather than the response.
 */
public final class CommandResponseMapper implements e_2 {

    public final l source;

    public CommandResponseMapper(l source) {
        this.source = source;
    }

    @Override
    public final Object apply(Object obj) {
        l observable = this.source;
        CameraClient.access$13100(observable, (CommandResponse) obj);
        return observable;
    }
}

package co.galbelor.app.data.repository;

import co.galbelor.app.data.datasources.base.ApiErrorMapper;
import co.galbelor.app.data.models.Command;
import co.galbelor.app.data.models.StatusCommand;
import co.galbelor.app.data.models.osc.Info;
import co.galbelor.app.data.models.response.CommandResponse;
import co.galbelor.app.data.models.response.GetOptionCommandResponse;
import co.galbelor.app.data.models.response.StateResponse;
import co.galbelor.app.data.models.response.StatusResponse;
import co.galbelor.app.data.api.OscApi;

import io.reactivex.rxjava3.core.Observable;

import okhttp3.ResponseBody;

/**
 * Forwards every call to OscApi and passes the result through compose(errorTransformer()) from
 * ApiErrorMapper, so errors share one mapping.
 */
public class ApiServiceImpl extends ApiErrorMapper implements ApiService {

    private final OscApi api;

    public ApiServiceImpl(OscApi api) {
        this.api = api;
    }

    @Override
    public Observable<StateResponse> state() {
        return api.state()
                .compose(errorTransformer());
    }

    @Override
    public Observable<Info> getInfo() {
        return api.getOscInfo()
                .compose(errorTransformer());
    }

    @Override
    public Observable<GetOptionCommandResponse> getOptionCommand(Command params) {
        // Goes to executeCommand, which is not the same call sendCommand uses.
        return api.executeCommand(params)
                .compose(errorTransformer());
    }

    @Override
    public Observable<StatusResponse> getStatus(StatusCommand params) {
        return api.getStatus(params)
                .compose(errorTransformer());
    }

    @Override
    public Observable<CommandResponse> sendCommand(Command params) {
        // Goes to executeCommandResponse; getOptionCommand uses executeCommand.
        return api.executeCommandResponse(params)
                .compose(errorTransformer());
    }

    @Override
    public Observable<ResponseBody> fetchRaw(String url) {
        return api.getFile(url)
                .compose(errorTransformer());
    }

    @Override
    public Observable<ResponseBody> sendRawCommand(Command paramas) {
        // Goes to executeCommandRaw, which returns the body unparsed.
        return api.executeCommandRaw(paramas)
                .compose(errorTransformer());
    }
}

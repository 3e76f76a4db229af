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

import g.a.r.b.l;

import okhttp3.ResponseBody;

/**
 * Forwards every call to OscApi and passes the result through e(errorTransformer()) from
 * ApiErrorMapper, so errors share one mapping.
 */
public class ApiServiceImpl extends ApiErrorMapper implements ApiService {

    private final OscApi api;

    public ApiServiceImpl(OscApi api) {
        this.api = api;
    }

    @Override
    public l<StateResponse> state() {
        return api.state()
                .e(errorTransformer());
    }

    @Override
    public l<Info> getInfo() {
        return api.getOscInfo()
                .e(errorTransformer());
    }

    @Override
    public l<GetOptionCommandResponse> getOptionCommand(Command params) {
        return api.executeGetOptionCommand(params)
                .e(errorTransformer());
    }

    @Override
    public l<StatusResponse> getStatus(StatusCommand params) {
        return api.getStatus(params)
                .e(errorTransformer());
    }

    @Override
    public l<CommandResponse> sendCommand(Command params) {
        return api.executeCommand(params)
                .e(errorTransformer());
    }

    @Override
    public l<ResponseBody> fetchRaw(String url) {
        return api.getFile(url)
                .e(errorTransformer());
    }

    @Override
    public l<ResponseBody> sendRawCommand(Command paramas) {
        // Goes to executeCommandRaw, which returns the body unparsed.
        return api.executeCommandRaw(paramas)
                .e(errorTransformer());
    }
}

package co.galbelor.app.data.repository;

import co.galbelor.app.data.models.Command;
import co.galbelor.app.data.models.StatusCommand;
import co.galbelor.app.data.models.osc.Info;
import co.galbelor.app.data.models.response.CommandResponse;
import co.galbelor.app.data.models.response.GetOptionCommandResponse;
import co.galbelor.app.data.models.response.StateResponse;
import co.galbelor.app.data.models.response.StatusResponse;

import g.a.r.b.l;

import okhttp3.ResponseBody;

/**
 * Camera operations. Each one maps to exactly one OscApi call in ApiServiceImpl.
 */
public interface ApiService {
    l<StateResponse> state();

    l<Info> getInfo();

    l<GetOptionCommandResponse> getOptionCommand(Command command);

    l<StatusResponse> getStatus(StatusCommand command);

    l<CommandResponse> sendCommand(Command params);

    /**
     * Returns the unparsed ResponseBody; the caller must read and close it.
     */
    l<ResponseBody> fetchRaw(String url);

    l<ResponseBody> sendRawCommand(Command params);
}

package co.galbelor.app.data.api;

import co.galbelor.app.data.models.Command;
import co.galbelor.app.data.models.StatusCommand;
import co.galbelor.app.data.models.osc.Info;
import co.galbelor.app.data.models.response.CommandResponse;
import co.galbelor.app.data.models.response.GetOptionCommandResponse;
import co.galbelor.app.data.models.response.StateResponse;
import co.galbelor.app.data.models.response.StatusResponse;

import g.a.r.b.l;

import okhttp3.ResponseBody;

import retrofit2.z.a;
import retrofit2.z.f_2;
import retrofit2.z.o;
import retrofit2.z.y;

/**
 * Paths start with "/", so they resolve from the host root, not under any path in the base URL.
 */
public interface OscApi {
    @f_2("/osc/info")
    l<Info> getOscInfo();

    /**
     * The same execute endpoint is declared three times with different response types. Callers
     * choose how each command's reply is parsed. The raw variant leaves the body unparsed.
     */
    @o("/osc/commands/execute")
    l<CommandResponse> executeCommand(@a Command body);

    @o("/osc/commands/execute")
    l<GetOptionCommandResponse> executeGetOptionCommand(@a Command body);

    @o("/osc/commands/execute")
    l<ResponseBody> executeCommandRaw(@a Command body);

    @o("/osc/commands/status")
    l<StatusResponse> getStatus(@a StatusCommand command);

    @o("/osc/state")
    l<StateResponse> state();

    /**
     * No fixed path is given. The full file URL is passed on each call.
     */
    @f_2
    l<ResponseBody> getFile(@y String url);
}

/*
 * Declares Retrofit endpoints under /osc, all rooted at the host because each path starts with a
 * slash. The same execute path is declared three times, and only the response conversion differs.
 * getFile takes its whole URL at call time.
 */
package co.galbelor.app.data.api;

import co.galbelor.app.data.models.Command;
import co.galbelor.app.data.models.StatusCommand;
import co.galbelor.app.data.models.osc.Info;
import co.galbelor.app.data.models.response.CommandResponse;
import co.galbelor.app.data.models.response.GetOptionCommandResponse;
import co.galbelor.app.data.models.response.StateResponse;
import co.galbelor.app.data.models.response.StatusResponse;

import io.reactivex.rxjava3.core.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface OscApi {
    @GET("/osc/info")
    Observable<Info> getOscInfo();

    @POST("/osc/commands/execute")
    Observable<CommandResponse> executeCommand(@Body Command body);

    /**
     * Same endpoint as executeCommand, but the reply is parsed as a GetOptionCommandResponse.
     */
    @POST("/osc/commands/execute")
    Observable<GetOptionCommandResponse> executeGetOptionCommand(@Body Command body);

    /**
     * The unparsed body is returned, for replies that neither typed response fits.
     */
    @POST("/osc/commands/execute")
    Observable<ResponseBody> executeCommandRaw(@Body Command body);

    @POST("/osc/commands/status")
    Observable<StatusResponse> getStatus(@Body StatusCommand command);

    @POST("/osc/state")
    Observable<StateResponse> state();

    @GET
    Observable<ResponseBody> getFile(@Url String url);
}

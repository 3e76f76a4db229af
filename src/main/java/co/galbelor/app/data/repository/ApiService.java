/*
 * Declares the remote calls the app makes, each returned as an RxJava Observable: state, info,
 * option and status queries and commands yield parsed response models, while fetchRaw and
 * sendRawCommand yield the unparsed ResponseBody for a URL or a command.
 */
package co.galbelor.app.data.repository;

import co.galbelor.app.data.models.Command;
import co.galbelor.app.data.models.StatusCommand;
import co.galbelor.app.data.models.osc.Info;
import co.galbelor.app.data.models.response.CommandResponse;
import co.galbelor.app.data.models.response.GetOptionCommandResponse;
import co.galbelor.app.data.models.response.StateResponse;
import co.galbelor.app.data.models.response.StatusResponse;

import io.reactivex.rxjava3.core.Observable;

import okhttp3.ResponseBody;

public interface ApiService {
    Observable<StateResponse> state();

    Observable<Info> getInfo();

    Observable<GetOptionCommandResponse> getOptionCommand(Command command);

    Observable<StatusResponse> getStatus(StatusCommand command);

    Observable<CommandResponse> sendCommand(Command params);

    Observable<ResponseBody> fetchRaw(String url);

    Observable<ResponseBody> sendRawCommand(Command params);
}

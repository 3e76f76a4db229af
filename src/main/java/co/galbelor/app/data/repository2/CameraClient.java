/*
 * Drives a camera over HTTP through ApiService using OSC-style commands such as
 * camera.startSession, camera.takePicture and camera.getOptions. connect finds the camera address
 * from the Wi-Fi DHCP server, reads the camera info and records manufacturer, model, API level and
 * port, opens a session on level 1 and fetches the supported options. takePictureAndDownload sets
 * capture mode and options, takes a picture, polls the command until its state is done, then
 * downloads, deletes and post-processes the image. The fields model, manufacturer, apiLevel,
 * cameraPort and sessionId are shared mutable state filled by connect and read by the later
 * chains, so connect has to run first; several steps branch on the API level or on substrings of
 * the model name.
 */
package co.galbelor.app.data.repository2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import co.galbelor.app.RealisticoManager;
import co.galbelor.app.AppUtils;
import co.galbelor.app.data.OSCCameraWaitException;
import co.galbelor.app.data.api.OscApiLevel;
import co.galbelor.app.data.models.AnyParameters;
import co.galbelor.app.data.models.Command;
import co.galbelor.app.data.models.GetOptionParameters;
import co.galbelor.app.data.models.StatusCommand;
import co.galbelor.app.data.models.osc.Info;
import co.galbelor.app.data.models.response.CommandResponse;
import co.galbelor.app.data.models.response.GenericResponse;
import co.galbelor.app.data.models.response.GetOptionCommandResponse;
import co.galbelor.app.data.models.response.StateResponse;
import co.galbelor.app.data.repository.ApiService;
import co.galbelor.app.util.HostOverrideInterceptor;
import co.galbelor.app.util.IpAddressFormatter;
import co.galbelor.app.util.retry.RetryWithDelay;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.functions.Predicate;

import insta360.melsatra.com.sdk.support.SDKApi;
import insta360.melsatra.com.sdk.support.work.LocalWork;
import insta360.melsatra.com.sdk.support.work.OneWork;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

public class CameraClient {
    public static final String TAG = "d4";
    private final ApiService oscClient;
    private final Context appContext;
    /**
     * Given the base URL that updateEndpoint builds from cameraAddress and cameraPort each time
     * the endpoint is refreshed.
     */
    private final HostOverrideInterceptor endpoint;
    private final RealisticoRepository sessionEvents;
    private String cameraAddress;
    /**
     * Comes from the info endpoints in applyInfo or from resetPort, and is only used by the next
     * updateEndpoint call.
     */
    private int cameraPort;
    private String manufacturer;
    private String model;
    /**
     * Stays at level 1 until applyInfo runs; level 1 uses sessions and fileUri, the other levels
     * are sessionless and use fileUrl.
     */
    private OscApiLevel apiLevel = OscApiLevel.API_LEVEL_1;
    /**
     * Set from a startSession response on level 1 and set back to null after a close session
     * completes; on the other levels it is passed to commands as null.
     */
    private String sessionId;
    /**
     * Replaced only when a getOptions response has non-null results; then it holds that response's
     * "options" entry.
     */
    private Map<String, Object> options;

    public CameraClient(Context appContext, ApiService oscClient, HostOverrideInterceptor endpoint, RealisticoRepository sessionEvents) {
        this.oscClient = oscClient;
        this.appContext = appContext;
        this.endpoint = endpoint;
        this.sessionEvents = sessionEvents;
    }

    private ObservableSource<GetOptionCommandResponse> fetchOptions(GenericResponse response) {
        // For the model equal to this literal, ignoring case, the camera is not asked and an empty
        // response is emitted instead.
        return "RICOH THETA SC2".equalsIgnoreCase(model)?
                Observable.just(new GetOptionCommandResponse()):
                oscClient.getOptionCommand(this.buildGetOptionsCommand(sessionId));
    }

    private void storeOptions(GetOptionCommandResponse o) {
        if (o.getResults() != null) {
            this.options = (Map<String, Object>) o.getResults().get("options");
        }
    }

    private void clearModel(Throwable throwable) {
        // Any error in connect blanks the model, so the later equalsIgnoreCase and contains checks
        // on it match none of the model literals.
        this.model = "";
    }

    /**
     * The interval tick value is ignored; each tick sends one state request.
     */
    private ObservableSource requestState(Long d) {
        return oscClient.state();
    }

    private void storeSessionId(CommandResponse response) {
        // Read on the level 1 picture path so the following setCaptureMode, setOptions and
        // takePicture commands carry this session.
        this.sessionId = (String) response.getResults().get("sessionId");
    }

    private ObservableSource<CommandResponse> setCaptureMode(CommandResponse response) {
        return this.oscClient.sendCommand(buildSetCaptureModeCommand(this.sessionId));
    }

    /**
     * Ignores the command response and loads the config map that setOptionsFromMap turns into
     * setOptions parameters.
     */
    private SingleSource<Map<String, Object>> listenerDone(CommandResponse response) {
        return sessionEvents.loadConfig();
    }

    private ObservableSource<CommandResponse> setOptionsFromMap(Map<String, Object> map) {
        return oscClient.sendCommand(this.buildSetOptionsCommand(this.sessionId, map));
    }

    private ObservableSource<CommandResponse> takePicture(CommandResponse response) {
        return oscClient.sendCommand(this.buildTakePictureCommand(this.sessionId));
    }

    private SingleSource<Map<String, Object>> listenerDoneAfterOptions(CommandResponse commandResponse) {
        return sessionEvents.loadConfig();
    }

    private ObservableSource<CommandResponse> setOptionsForCamera(Map<String, Object> map) {
        // The session id is null here because this is the sessionless path of
        // takePictureAndDownload.
        return oscClient.sendCommand(this.buildSetOptionsCommand(null, map));
    }

    private ObservableSource<CommandResponse> takePictureAfterDelay(Boolean aBoolean) {
        return oscClient.sendCommand(this.buildTakePictureCommand(this.sessionId));
    }

    private ObservableSource<CommandResponse> waitThenTakePicture(CommandResponse response) {
        // For the model matching this literal, takePicture is sent 500 ms after setOptions; for
        // every other model a single true is passed on at once.
        return ("RICOH THETA Z1".equalsIgnoreCase(this.model)?
                Observable.just(true)
                        .delay(500, TimeUnit.MILLISECONDS):
                Observable.just(true)).flatMap(this::takePictureAfterDelay);
    }

    private Command buildCloseSessionCommand(String sessionId) {
        AnyParameters parameters = new AnyParameters();
        parameters.setSessionId(sessionId);
        Command command = new Command();
        command.setName("camera.closeSession");
        command.setParameters(parameters);
        return command;
    }

    private Command buildDeleteCommand(String fileUri) {
        AnyParameters parameters = new AnyParameters();
        parameters.setFileUri(fileUri);
        Command command = new Command();

        command.setName("camera.delete");
        command.setParameters(parameters);
        return command;
    }

    /**
     * Builds the list form of camera.delete used on levels above 1, with a one-element fileUrls
     * list holding param.
     */
    private Command buildDeleteListCommand(final String param) {
        ArrayList<String> params = new ArrayList<String>() {
            {
                add(param);
            }
        };
        AnyParameters parameters = new AnyParameters();
        parameters.setFileUrls(params);
        Command command = new Command();

        command.setName("camera.delete");
        command.setParameters(parameters);
        return command;
    }

    /**
     * Collects the options for the current camera: depth 0 reads the manufacturer
     * sections, depth 1 the model sections and depth 2 takes the given options as they are.
     * Each level starts from its "default" entries.
     */
    private HashMap<String, Object> mergeOptions(Map<String, Object> in, int depth) {
        // Depth 2 copies the given map whole; depths 0 and 1 copy only "default" plus the matched
        // nested section.
        Integer DEPTH_MID = 1;
        Integer DEPTH_MAX = 2;

        HashMap<String, Object> cameraOptions = new HashMap<>();

        // Defaults go in first so the matched manufacturer or model section, merged afterwards,
        // overrides them key by key.
        Map<String, Object> defaultOptions = (Map<String, Object>) in.get("default");


        if (defaultOptions != null) {
            cameraOptions.putAll(defaultOptions);
        }

        // Example with manufacturer "ACME" and model "X1": in = {default:{iso:100},
        // manufacturer:{acme:{default:{hdr:off}, model:{x1:{iso:200}}}}}. Depth 0 starts with
        // {iso:100}, then acme matches ignoring case and gives {hdr:off, iso:200} from depth 1, so
        // the result is {iso:200, hdr:off}.
        switch (depth) {
            case 2: {
                // Copies every key, including a "default" key if the map has one.
                cameraOptions.putAll(in);
                break;
            }
            case 1: {
                Map<String, Object> models = (Map<String, Object>) in.get("model");
                if (models != null) {

                    for (Map.Entry<String, Object> model : models.entrySet()) {
                        // Several keys can match ignoring case; each match is merged in map
                        // iteration order, later ones overwriting earlier ones.
                        if (model.getKey().equalsIgnoreCase(this.model)) {
                            cameraOptions.putAll(mergeOptions((Map<String, Object>) model.getValue(), DEPTH_MAX));
                        }
                    }
                }
                break;
            }
            case 0: {
                Map<String, Object> manufacturerOptions = (Map<String, Object>) in.get("manufacturer");
                if (manufacturerOptions != null) {
                    for (Map.Entry<String, Object> manufacturer : manufacturerOptions.entrySet()) {
                        if (manufacturer.getKey().equalsIgnoreCase(this.manufacturer)) {
                            cameraOptions.putAll(mergeOptions((Map<String, Object>) manufacturer.getValue(), DEPTH_MID));
                        }
                    }
                }
                break;
            }
        }
        return cameraOptions;
    }

    /**
     * Level 1 download command; downloadImage sends it through sendRawCommand so the body stays
     * raw image bytes.
     */
    private Command buildGetImageCommand(String fileUri) {
        AnyParameters parameters = new AnyParameters();
        parameters.setFileUri(fileUri);
        Command command = new Command();
        command.setName("camera.getImage");
        command.setParameters(parameters);
        return command;
    }


    private ObservableSource<Map<String, Object>> pollUntilDone(final CommandResponse response) {
        // A command already done in its first response needs no polling and its results are passed
        // on directly.
        if ("done".equalsIgnoreCase(response.getState())) {
            return Observable.just(response.getResults());
        }
        return this.oscClient.getStatus(new StatusCommand(response.getId()))
                .flatMap(rs -> {
                    if (!rs.getState().equalsIgnoreCase("done")) {
                        // A not-done status is turned into this marker error so retryWhen can
                        // resubscribe to getStatus.
                        return Observable.error((Throwable) new OSCCameraWaitException("continue"));
                    }
                    return Observable.just(rs.getResults());
                })
                .retryWhen(c -> c
                        .flatMap(e -> {
                            if (e instanceof OSCCameraWaitException) {
                                // A marker error resubscribes after one second, which sends
                                // another getStatus; this repeats until the state is done or a
                                // different error arrives, which ends the chain.
                                return Observable.just(new Object()).delay(1L, TimeUnit.SECONDS);
                            }
                            return Observable.error((Throwable) e);
                        }));
    }

    private Command buildGetOptionsCommand(String sessionId) {
        GetOptionParameters parameters = new GetOptionParameters();
        parameters.setSessionId(sessionId);
        // Fifteen base names are always requested; the rest depend on model and level.
        List<String> optionNames = new ArrayList<>();
        optionNames.add("captureModeSupport");
        optionNames.add("exposureProgramSupport");
        optionNames.add("isoSupport");
        optionNames.add("shutterSpeedSupport");
        optionNames.add("apertureSupport");
        optionNames.add("whiteBalanceSupport");
        optionNames.add("exposureCompensationSupport");
        optionNames.add("exposureDelaySupport");
        optionNames.add("sleepDelaySupport");
        optionNames.add("offDelaySupport");
        optionNames.add("hdrSupport");
        optionNames.add("exposureBracketSupport");
        optionNames.add("gyroSupport");
        optionNames.add("gpsSupport");
        optionNames.add("imageStabilizationSupport");

        // Example: a model not containing this literal gets 16 names on level 1 and 21 on level 2,
        // while one containing it gets 19 on level 2.
        if (!this.model.toLowerCase().contains("insta360")) {
            optionNames.add("fileFormatSupport");
        }

        if (this.apiLevel == OscApiLevel.API_LEVEL_2) {
            if (!this.model.toLowerCase().contains("insta360")) {
                optionNames.add("previewFormatSupport");
            }

            optionNames.add("captureIntervalSupport");
            optionNames.add("captureNumberSupport");
            optionNames.add("pollingDelay");
            optionNames.add("delayProcessingSupport");
        } else if (this.apiLevel == OscApiLevel.API_LEVEL_2_1) {
            optionNames.add("photoStitchingSupport");
        }
        parameters.setOptionNames(optionNames);
        Command command = new Command();
        command.setName("camera.getOptions");
        command.setParameters(parameters);
        return command;
    }

    private void clearSessionId() {
        this.sessionId = null;
    }


    private void exportToFile(File inputFile, File outputFile, ObservableEmitter<? super byte[]> emitter) {
        OneWork oneWork = new OneWork();
        LocalWork localWork = new LocalWork(new String[]{inputFile.getAbsolutePath()});
        oneWork.setLocalWork(localWork);
        // The emitter gets exactly one terminal event from whichever callback the export calls.
        SDKApi.getInstance().export(this.appContext, oneWork, outputFile.getAbsolutePath(), 6080, 3040, new SDKApi.IOperationResult() {
            public void onSuccess() {
                // The byte array is sized from the exported file length, which is cast to int.
                int size = (int) outputFile.length();
                byte[] bytes = new byte[size];
                try (BufferedInputStream buf = new BufferedInputStream(new FileInputStream(outputFile))) {
                    buf.read(bytes, 0, bytes.length);
                    emitter.onNext(bytes);
                    emitter.onComplete();
                } catch (IOException e) {
                    e.printStackTrace();
                    emitter.onError(e);
                } finally {
                    if (inputFile.exists()) {
                        inputFile.delete();
                    }
                    if (outputFile.exists()) {
                        outputFile.delete();
                    }
                }
            }

            // Deletes both files before signalling the error, and carries the SDK error code in
            // the message.
            public void onFail(int err) {
                Log.d("REA", "SDKApi export error: " + err);
                if (inputFile.exists()) {
                    inputFile.delete();
                }
                if (outputFile.exists()) {
                    outputFile.delete();
                }
                emitter.onError(new RuntimeException("SDKApi export error: " + err));
            }
        });
    }

    private ObservableSource processImageBytes(byte[] bytes, CommandResponse response) {
        // Two model families are told apart by substring; one passes the bytes through, the other
        // is exported via SDKApi, and any other model passes them through too.
        if (this.model.toLowerCase().contains("yi360")) {
            return Observable.just(bytes);
        }
        if (this.model.toLowerCase().contains("insta360")) {
            // The downloaded bytes are written to a temporary file in the tmp folder so the export
            // can read them from disk.
            String previewPath = AppUtils.saveImageBytesAs("tmp", "insta360Preview.insp", bytes);
            File previewFile = RealisticoManager.getInstance().getFileInFilesDir(previewPath);
            File panoFile = RealisticoManager.getInstance().getFileInFilesDir("tmp" + File.separator + "insta360Pano.insp");
            // A leftover output file from an earlier export is removed before exporting to the
            // same path.
            if (panoFile.exists()) {
                panoFile.delete();
            }
            return this.exportPanorama(previewFile, panoFile);
        }
        return Observable.just(bytes);
    }

    private ObservableSource processDownloadBody(Observable deleteImage, Observable closeSession, ResponseBody body) throws IOException {
        // Reads the whole response body into memory.
        byte[] bytes = body.bytes();
        // For this model family the bytes are returned at once and neither deleteImage nor
        // closeSession is subscribed.
        if (this.model.toLowerCase().contains("yi360")) {
            return Observable.just(bytes);
        }
        // concatMap keeps the order: the delete command first, then the step built with
        // closeSession, then image processing on the bytes read above.
        return deleteImage
                .concatMap(new CommandResponseMapper(closeSession))
                .concatMap(commandResponse -> this.processImageBytes(bytes, (CommandResponse) commandResponse));
    }

    private void onSessionError(Throwable err) {
        // Only this model family forgets the session id when closing fails; for other models
        // sessionId keeps its value.
        if (this.model.toLowerCase().contains("yi360")) {
            this.sessionId = null;
        }
    }

    private ObservableSource downloadImage(Map<String, Object> response) {
        Observable deleteImage;
        Observable closeSession;
        Observable downloadImage;
        // Level 1 works with a fileUri and a session; other levels get a fileUrl, delete by list
        // and have no session to close, so an empty response stands in for the close step.
        if (this.apiLevel == OscApiLevel.API_LEVEL_1) {
            String fileUri = (String) response.get("fileUri");
            downloadImage = oscClient.sendRawCommand(buildGetImageCommand(fileUri));
            closeSession = oscClient.sendCommand(buildCloseSessionCommand(sessionId))
                    .doOnComplete(this::clearSessionId);
            deleteImage = oscClient.sendCommand(buildDeleteCommand(fileUri));
        } else {
            String fileUrl = (String) response.get("fileUrl");

            downloadImage = oscClient.fetchRaw(fileUrl);
            closeSession = Observable.just(new CommandResponse());
            deleteImage = oscClient.sendCommand(buildDeleteListCommand(fileUrl));
        }
        // The delete and close observables are built first and handed to processDownloadBody,
        // which decides whether to use them.
        return downloadImage.concatMap((Function<ResponseBody, ObservableSource>) imageBody -> processDownloadBody(deleteImage, closeSession, imageBody));
    }

    private void clearSession() {
        this.sessionId = null;
    }

    private void closeSession() {
        // Runs when connect completes; on level 1 it closes that session without waiting, clearing
        // sessionId on completion and calling onSessionError on failure.
        if (this.apiLevel == OscApiLevel.API_LEVEL_1) {
            this.oscClient
                    .sendCommand(buildCloseSessionCommand(sessionId))
                    .subscribe(commandResponse -> {
                    }, e -> this.onSessionError(e), () -> this.clearSession());
        }
    }

    private Command buildSetCaptureModeCommand(String sessionId) {
        AnyParameters parameters = new AnyParameters();
        parameters.setSessionId(sessionId);
        // The only option set here is captureMode "image"; the configured options are sent in a
        // separate setOptions command.
        parameters.putOption("captureMode", "image");
        Command command = new Command();
        command.setName("camera.setOptions");
        command.setParameters(parameters);
        return command;
    }

    private void subscribeInfo(ObservableEmitter<? super Info> emitter) {
        // The endpoint is refreshed before each info request, so every resubscription from
        // connect's retry rereads the DHCP address.
        this.updateEndpoint();
        this.oscClient.getInfo().subscribe(info -> {
            emitter.onNext(info);
        }, err -> {
            emitter.onError(err);
        }, () -> {
            emitter.onComplete();
        });
    }

    private Command buildSetOptionsCommand(String sessionId, Map<String, Object> cameraOptions) {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        for (String key : cameraOptions.keySet()) {
            sb.append(key).append("=").append(cameraOptions.get(key)).append(", ");
        }
        // Trims the trailing ", " but never the opening brace. Example: {a=1} builds "{a=1, "
        // (length 6), deletes from index 4 and appends "}" to give "{a=1}"; an empty map gives "{"
        // then "{}".
        sb.delete(Math.max(1, sb.length() - 2), sb.length()).append("}");
        AppUtils.logCrashlyticsMessage(TAG, sb.toString());
        AnyParameters parameters = new AnyParameters();
        parameters.setSessionId(sessionId);

        // Only the "360_camera" entry's "options" map is sent, merged from depth 0 with the
        // current manufacturer and model.
        Map<String, Object> camera360 = (Map<String, Object>) cameraOptions.get("360_camera");

        if (camera360 != null) {
            Map<String, Object> options = (Map<String, Object>) camera360.get("options");
            if (options != null) {
                for (Map.Entry<String, Object> entry : mergeOptions(options, 0).entrySet()) {
                    // Null values are left out of the parameters.
                    if (entry.getValue() != null) {
                        parameters.putOption(entry.getKey(), entry.getValue());
                    }
                }
            }
        }

        Command command = new Command();
        command.setName("camera.setOptions");
        command.setParameters(parameters);
        return command;
    }

    private Command buildStartSessionCommand() {
        AnyParameters parameters = new AnyParameters();
        // Asks for a session timeout of 60.
        parameters.setTimeout(60L);
        Command command = new Command();
        command.setName("camera.startSession");
        command.setParameters(parameters);
        return command;
    }

    private void applyInfo(Info info) {
        this.manufacturer = info.getManufacturer();
        this.model = info.getModel();
        // Example: a level list of [1, 2] or null gives level 1, [2] gives level 2, and a list
        // without 1 or 2 gives level 2.1.
        if (info.getApiLevel() != null && !info.getApiLevel().contains(1)) {
            if (info.getApiLevel().contains(2)) {
                this.apiLevel = OscApiLevel.API_LEVEL_2;
            } else {
                this.apiLevel = OscApiLevel.API_LEVEL_2_1;
            }
        } else {
            this.apiLevel = OscApiLevel.API_LEVEL_1;
        }
        // This port takes effect only at the next updateEndpoint.
        this.cameraPort = info.getEndpoints().getHttpPort();
    }

    private Command buildTakePictureCommand(String sessionId) {
        AnyParameters parameters = new AnyParameters();
        parameters.setSessionId(sessionId);
        Command command = new Command();
        command.setName("camera.takePicture");
        command.setParameters(parameters);
        return command;
    }

    private ObservableSource<? extends GenericResponse> startSessionIfLevel1(Info info) {
        if (this.apiLevel == OscApiLevel.API_LEVEL_1) {
            return this.oscClient.sendCommand(buildStartSessionCommand());
        }
        // Other levels skip startSession and emit an empty response so the chain keeps flowing.
        return Observable.just(new GenericResponse());
    }

    private void updateEndpoint() {
        WifiManager wifiManager = (WifiManager) this.appContext.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = wifiManager.getDhcpInfo();
        // The DHCP server address of the current Wi-Fi network is used as the camera address.
        this.cameraAddress = IpAddressFormatter.formatIpAddress(dhcp.serverAddress);
        this.endpoint.setBaseUrl("http://" + this.cameraAddress + ":" + this.cameraPort);
    }

    private void storeSessionIdLevel1(GenericResponse response) {
        if (this.apiLevel == OscApiLevel.API_LEVEL_1) {
            // The level check keeps the empty placeholder response of the other levels from being
            // read.
            this.sessionId = (String) response.getResults().get("sessionId");
        }
    }

    public Observable<byte[]> exportPanorama(File inputFile, File outputFile) {
        // Nothing is exported until subscription, and each subscription runs a new export.
        return Observable.create(emitter -> {
            exportToFile(inputFile, outputFile, emitter);
        });
    }

    /**
     * The info request is retried through RetryWithDelay; setInfo sees the info before applyInfo
     * stores it, and the session and options steps then use the stored level and model. Any error
     * blanks the model, and only successful completion closes the level 1 session.
     */
    @SuppressLint("CheckResult")
    public Observable<GetOptionCommandResponse> connect(Consumer<Info> setInfo) {
        return Observable.create(this::subscribeInfo)
                .retryWhen(new RetryWithDelay(15, 2000))
                .doOnNext(setInfo)
                .doOnNext(this::applyInfo)
                .flatMap(this::startSessionIfLevel1)
                .doOnNext(this::storeSessionIdLevel1)
                .flatMap(this::fetchOptions)
                .doOnNext(this::storeOptions)
                .doOnError(this::clearModel)
                .doOnComplete(this::closeSession);
    }

    /**
     * Polls the camera state every five seconds; the given predicate ends the polling.
     *
     * @return observable of the camera state responses.
     */
    public Observable<StateResponse> pollState(Predicate<Long> stop) {
        // The endpoint is refreshed once when polling starts, not on each tick.
        this.updateEndpoint();
        // The first tick comes after five seconds; takeUntil still passes on the tick that
        // satisfies the predicate, so one more state request is sent before completion.
        return Observable.interval(5000, TimeUnit.MILLISECONDS)
                .takeUntil(stop)
                .flatMap(this::requestState);
    }

    /**
     * Resets the camera port to 80.
     */
    public void resetPort() {
        // Takes effect at the next updateEndpoint, for example the one at the start of connect.
        this.cameraPort = 80;
    }

    /**
     * Takes a picture and downloads it from the camera.
     *
     * @return observable of the image bytes.
     */
    public Observable<byte[]> takePictureAndDownload() {
        // The level is read when this is called. Level 1 starts a session and sends every command
        // with its id; other levels send capture mode and options with a null session and may wait
        // before takePicture. Both paths then wait 500 ms, poll the command until done and
        // download the result.
        return (apiLevel == OscApiLevel.API_LEVEL_1 ?
                oscClient.sendCommand(buildStartSessionCommand())
                        .doOnNext(this::storeSessionId)
                        .flatMap(this::setCaptureMode)
                        .flatMapSingle(this::listenerDone)
                        .flatMap(this::setOptionsFromMap)
                        .flatMap(this::takePicture) :
                oscClient.sendCommand(buildSetCaptureModeCommand(null))
                        .flatMapSingle(this::listenerDoneAfterOptions)
                        .flatMap(this::setOptionsForCamera)
                        .flatMap(this::waitThenTakePicture))
                .delay(500, TimeUnit.MILLISECONDS)
                .concatMap(this::pollUntilDone)
                .concatMap(this::downloadImage);
    }
}

/*
 * Holds a process-wide NetworkManager that owns one ApiClient and exposes blocking calls that
 * create, read and update drafts and upload photos. init must run once with a Context before
 * getInstance, which throws otherwise. Each call runs its Retrofit Call on the calling thread and
 * returns the parsed body when the status is successful. An error status becomes a
 * RealisticoNetworkException with the parsed server message and the HTTP code. An I/O failure
 * becomes one with the connection_error text.
 */
package co.galbelor.app.oldnetwork;

import android.content.Context;

import co.galbelor.app.R;
import co.galbelor.app.data.models.RFloor;
import co.galbelor.app.data.models.RHouse;
import co.galbelor.app.data.models.RPhoto;
import co.galbelor.app.data.models.RView;
import co.galbelor.app.data.models.request.RFloorRequest;
import co.galbelor.app.data.models.request.RHouseRequest;
import co.galbelor.app.data.models.request.RPhotoHDRRequest;
import co.galbelor.app.data.models.request.RPhotoRequest;
import co.galbelor.app.data.models.request.RViewRequest;

import com.google.gson.internal.LinkedTreeMap;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.Response;

public class NetworkManager {

  /**
   * Set once by init and never cleared.
   */
  private static NetworkManager instance = null;

  private Context context;
  private ApiClient apiClient;

  private NetworkManager(Context context) {
    this.context = context;
  }

  /**
   * Later calls are ignored, even with a different Context, so the first Context is the one kept
   * for string lookups.
   */
  public static void init(Context context) {
    if (instance == null) {
      if (context == null)
        throw new RuntimeException("Error, RealisticoNetworkManager with no context");
      instance = new NetworkManager(context);
      instance.initClient(context);
    }

  }

  public static NetworkManager getInstance() {
    if (instance == null)
      throw new RuntimeException("Error, RealisticoNetworkManager with no context");
    return instance;
  }

  /**
   * Builds the ApiClient with the same Context, from which ApiClient reads the base URL and the
   * auth resources.
   */
  private void initClient(Context context) {
    this.context = context;
    apiClient = new ApiClient(context);
  }

  /**
   * Reads the JSON error body as a map. A "code" of "duplicated_rif" is returned as is. Otherwise
   * the first value in "data" is used, or its first element when that value is a list.
   * {"code":"x","data":{"name":["Required"]}} yields "Required". An empty map or a read failure
   * returns null, and a missing or empty "data" returns the "code" string.
   */
  private String parseErrorBody(ResponseBody errorBody) {
    // Uses the Retrofit instance's Gson converter, so the error JSON object becomes a map and JSON
    // arrays inside it become ArrayList.
    Converter errorConverter = apiClient.getRetrofit().responseBodyConverter(HashMap.class, new Annotation[0]);
    try {
      HashMap error = (HashMap) errorConverter.convert(errorBody);
      if (error != null && error.size() > 0) {
        String errorMessage = (String) error.get("code");
        if ("duplicated_rif".equals(errorMessage)) {
          return errorMessage;
        }
        Object data = error.get("data");
        if (!(data instanceof Map) || ((Map) data).isEmpty()) {
          return errorMessage;
        }
        // First entry of "data" holds either a message or a list of messages
        Object value = ((Map.Entry)
                ((Map) data).entrySet().iterator().next()
        ).getValue();
        // These are exact class checks. A list arrives as ArrayList, and any other value type,
        // such as a number, leaves errorMessage as the "code" value.
        if (value.getClass().equals(String.class)) {
          errorMessage = (String) value;
        } else if (value.getClass().equals(ArrayList.class)) {
          // Only the first message of the list is kept: {"data":{"name":["Too long","Bad"]}}
          // yields "Too long".
          errorMessage = (String) ((ArrayList) value).get(0);
        }
        return errorMessage;
      }
    } catch (IOException e) {
      return null;
    }
    // Reached when the body converts to null or to an empty map.
    return null;
  }

  /**
   * Blocks while the request runs, so it must be called off the main thread. Any non-2xx status
   * sets errorBody, which is how the check below tells server errors from success.
   */
  public RFloor createFloor(String name, long houseId) throws RealisticoNetworkException {

    Call<RFloor> call = apiClient.getApi().createFloorDraft(
            new RFloorRequest(name, houseId));

    try {
      Response<RFloor> response = call.execute();
      if (response.errorBody() != null) {
        // The message may be null when parseErrorBody finds no usable text. The code is the HTTP
        // status, for example 400.
        throw new RealisticoNetworkException(parseErrorBody(response.errorBody()), response.raw().code());
      }
      // May be null when a successful response has no body.
      return response.body(); //floor
    } catch (IOException e) {
      // IOException covers network failures. The exception then keeps errorCode 0 because it uses
      // the other constructor.
      throw new RealisticoNetworkException(context.getString(R.string.connection_error), true);
    }
  }

  public RHouse createHouse(String name, String address, String status, Double aLatitude, Double aLongitude)
          throws RealisticoNetworkException {

    Call<RHouse> call = apiClient.getApi().createHouseDraft(
            new RHouseRequest(name, address, status, aLatitude, aLongitude));

    try {
      Response<RHouse> response = call.execute();
      if (response.errorBody() != null) {
        throw new RealisticoNetworkException(parseErrorBody(response.errorBody()), response.raw().code());
      }
      return response.body(); //house
    } catch (IOException e) {
      throw new RealisticoNetworkException(context.getString(R.string.connection_error), true);
    }
  }

  /**
   * The request body is Gson JSON rather than a MultipartBody, so ApiClient's interceptor may send
   * it up to three times.
   */
  public RPhoto uploadPhoto(long floorId, String categorySlug, String filePath) throws RealisticoNetworkException {

    Call<RPhoto> call = apiClient.getApi().uploadPhoto(
            new RPhotoRequest(floorId, categorySlug, filePath));

    try {
      Response<RPhoto> response = call.execute();
      if (response.errorBody() != null) {
        throw new RealisticoNetworkException(parseErrorBody(response.errorBody()), response.raw().code());
      }
      return response.body(); //photo
    } catch (IOException e) {
      throw new RealisticoNetworkException(context.getString(R.string.connection_error), true);
    }
  }

  public RPhoto uploadHdrPhoto(long floorId, String categorySlug, List<String> brFilePaths,
                               String finFilePath) throws RealisticoNetworkException {

    // Each path in brFilePaths is added in list order, and an empty list adds none.
    RPhotoHDRRequest request = new RPhotoHDRRequest(floorId, categorySlug, finFilePath);

    for (String filePath : brFilePaths) {
      request.addHdrImage(filePath);
    }

    Call<RPhoto> call = apiClient.getApi().uploadHdrPhoto(request);

    try {
      Response<RPhoto> response = call.execute();
      if (response.errorBody() != null) {
        throw new RealisticoNetworkException(parseErrorBody(response.errorBody()), response.raw().code());
      }
      return response.body(); //photo
    } catch (IOException e) {
      throw new RealisticoNetworkException(context.getString(R.string.connection_error), true);
    }
  }

  public RView createView(String name, long houseId, String buildingType, double latitude,
                          double longitude, String photoFilename)
          throws RealisticoNetworkException {
    Call<RView> call = apiClient.getApi().createViewDraft(
            new RViewRequest(name, houseId, buildingType, latitude, longitude, photoFilename));

    try {
      Response<RView> response = call.execute();
      if (response.errorBody() != null) {
        throw new RealisticoNetworkException(parseErrorBody(response.errorBody()), response.raw().code());
      }
      return response.body(); //view
    } catch (IOException e) {
      throw new RealisticoNetworkException(context.getString(R.string.connection_error), true);
    }
  }

  /**
   * Uses the same error mapping as the create methods. A 404 stops ApiClient's retry loop at once
   * and is raised here with code 404.
   */
  public RHouse getHouse(long houseId) throws RealisticoNetworkException {
    Call<RHouse> call = apiClient.getApi().getHouseDraft(houseId);

    try {
      Response<RHouse> response = call.execute();
      if (response.errorBody() != null) {
        throw new RealisticoNetworkException(parseErrorBody(response.errorBody()), response.raw().code());
      }
      return response.body(); //house
    } catch (IOException e) {
      throw new RealisticoNetworkException(context.getString(R.string.connection_error), true);
    }
  }

  /**
   * Sends only the map's keys as a PATCH, and an empty map still issues the request.
   */
  public RHouse updateHouse(long houseId, HashMap<String, Object> aFieldsToUpdate)
          throws RealisticoNetworkException {
    Call<RHouse> call = apiClient.getApi().updateHouseDraft(houseId, aFieldsToUpdate);

    try {
      Response<RHouse> response = call.execute();
      if (response.errorBody() != null) {
        throw new RealisticoNetworkException(parseErrorBody(response.errorBody()), response.raw().code());
      }
      return response.body(); //house
    } catch (IOException e) {
      throw new RealisticoNetworkException(context.getString(R.string.connection_error), true);
    }
  }
}

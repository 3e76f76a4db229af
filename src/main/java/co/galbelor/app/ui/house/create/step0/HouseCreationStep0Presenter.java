package co.galbelor.app.ui.house.create.step0;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import co.galbelor.app.R;
import co.galbelor.app.base.mvp.BasePresenter;
import co.galbelor.app.data.repository2.HouseRepository;
import co.galbelor.app.data.repository2.LocationProvider;
import co.galbelor.app.data.repository2.MenuManager2;
import co.galbelor.app.data.repository2.RealisticoRepository;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;

/**
 * First step of the property wizard: name, reference and the address picked on the map start the
 * new house, then step 1 asks for the floors.
 */
public class HouseCreationStep0Presenter extends BasePresenter<HouseCreationStep0View> {

    private final HouseRepository houseRepository;
    private String address;
    private Double latitude;
    private Double longitude;

    public HouseCreationStep0Presenter(MenuManager2 menuManager, RealisticoRepository repository, HouseRepository houseRepository, LocationProvider locationProvider) {
        this.houseRepository = houseRepository;
    }

    /**
     * The name is required; the reference and the address may stay empty.
     */
    void createHouse(String name, String ref) {
        if (TextUtils.isEmpty(name)) {
            getView().showMessageRes(R.string.error_house_name);
            return;
        }
        executeInternal("NEW_HOUSE_0", houseRepository.updateHouse(name, ref, address, latitude, longitude),
                house -> getView().openNextStep(), standardLoader, true);
    }

    /**
     * Request 2001 answers both the map (EXTRA_MESSAGE is the address, EXTRA_OBJ the position as
     * {"first":lat,"second":lng}) and step 1 (EXTRA_MESSAGE is "closeWizard").
     */
    @SuppressWarnings("unchecked")
    void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (2001 != requestCode || Activity.RESULT_OK != resultCode || data == null) return;
        String message = data.getStringExtra("EXTRA_MESSAGE");
        if ("closeWizard".equals(message)) {
            getView().finishWizard((HashMap<String, Object>) data.getSerializableExtra("EXTRA_MAP"));
            return;
        }
        address = message;
        String position = data.getStringExtra("EXTRA_OBJ");
        if (position != null) {
            JsonObject pair = JsonParser.parseString(position).getAsJsonObject();
            latitude = pair.has("first") ? pair.get("first").getAsDouble() : null;
            longitude = pair.has("second") ? pair.get("second").getAsDouble() : null;
        }
        getView().showAddress(address);
    }
}

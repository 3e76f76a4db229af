/*
 * Form for the wizard's first step: it reads name and reference from its fields, lets a tap on the
 * address field open the map, and forwards every activity result to the presenter. The presenter
 * calls back to show the picked address, to open step 1 once the house is saved, or to end the
 * wizard with step 1's result.
 */
package co.galbelor.app.ui.house.create.step0;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.Nullable;

import co.galbelor.app.R;
import co.galbelor.app.base.fragment.MvpFragment;
import co.galbelor.app.base.mvp.MvpView;
import co.galbelor.app.navigation.Navigator;

import java.util.HashMap;

/**
 * Name and reference are typed; a tap on the address opens the map.
 */
public class HouseCreationStep0Fragment extends MvpFragment implements HouseCreationStep0View {

    private EditText nameEditText;
    private EditText refEditText;
    /**
     * Only shows the picked address; the presenter keeps its own copy together with the position,
     * so only name and reference are read from the fields.
     */
    private EditText addressEditText;

    public static HouseCreationStep0Fragment newInstance() {
        return new HouseCreationStep0Fragment();
    }

    @Override
    protected MvpView getPresenterView() {
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_house_creation_step0, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nameEditText = view.findViewById(R.id.house_name);
        refEditText = view.findViewById(R.id.house_ref);
        addressEditText = view.findViewById(R.id.house_address);
        addressEditText.setOnClickListener(v -> Navigator.openMap(this));
        // Name and reference are read at tap time; the presenter adds the address and position it
        // already holds.
        view.findViewById(R.id.next_btn).setOnClickListener(v -> ((HouseCreationStep0Presenter) presenter)
                .createHouse(nameEditText.getText().toString(), refEditText.getText().toString()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes on to the presenter, which acts only on request code 2001 with
        // RESULT_OK and non-null data.
        super.onActivityResult(requestCode, resultCode, data);
        ((HouseCreationStep0Presenter) presenter).handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void showAddress(String address) {
        addressEditText.setText(address);
    }

    @Override
    public void openNextStep() {
        Navigator.openHouseCreationStep1(this);
    }

    /**
     * Passes step 1's "closeWizard" result on to the list.
     */
    @Override
    public void finishWizard(HashMap<String, Object> bundle) {
        Activity context = requireActivity();
        // The host's own starting intent is reused as the result data, so the caller gets its
        // original extras back plus EXTRA_MESSAGE and EXTRA_MAP.
        Intent output = context.getIntent();
        Bundle b = new Bundle();
        b.putString("EXTRA_MESSAGE", "closeWizard");
        b.putSerializable("EXTRA_MAP", bundle);
        output.putExtras(b);
        // RESULT_OK before finish passes the close one level up, the same way step 1 had to report
        // it here for the presenter to accept it.
        context.setResult(Activity.RESULT_OK, output);
        context.finish();
    }
}

/*
 * Step-2 screen that asks for a name for each floor. On each resume the presenter loads the
 * current house and calls renderFloors, which rebuilds one prefilled text field per floor and
 * keeps parallel lists of the fields and their layouts. The next button checks that every field is
 * filled, then passes the names to the presenter, which saves and syncs the house and calls
 * showTourDialog. The dialog's result returns through onActivityResult, after which finishWizard
 * returns the closing result to the caller.
 */
package co.galbelor.app.ui.house.create.step2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.galbelor.app.AppUtils;
import co.galbelor.app.R;
import co.galbelor.app.base.fragment.MvpFragment;
import co.galbelor.app.base.mvp.MvpView;
import co.galbelor.app.navigation.Navigator;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HouseCreationStep2Fragment extends MvpFragment implements HouseCreationStep2View {

    @BindView(R.id.floors_layout)
    LinearLayout floorsLayout;
    @BindView(R.id.next_btn)
    AppCompatButton nextBtn;

    private View.OnClickListener nextClickListener = this::onNextClicked;

    /**
     * Index i in both lists is floor i+1. renderFloors fills them together, and onNextClicked
     * relies on the matching indices.
     */
    private List<TextInputLayout> floorLayouts = new ArrayList<>();
    private List<TextInputEditText> floorEditTexts = new ArrayList<>();

    private void clearErrors() {
        for (int i = 0; i < floorLayouts.size(); i++) {
            floorLayouts.get(i).setErrorEnabled(false);
        }
    }

    /**
     * Stops at the first empty field, marks only that field with an error and saves nothing;
     * otherwise the names go to the presenter in floor order. Example: with three floors and the
     * second blank, floorNames holds one name when the loop breaks and is then dropped.
     */
    private void onNextClicked(View view) {
        // Reset errors.
        clearErrors();
        ArrayList<String> floorNames = new ArrayList<>();
        boolean cancel = false;
        for (int i = 0; i < floorEditTexts.size(); i++) {
            String value = floorEditTexts.get(i).getText().toString();
            if (TextUtils.isEmpty(value)) {
                floorLayouts.get(i).setErrorEnabled(true);
                floorLayouts.get(i).setError(getString(R.string.enter_floor_name));
                cancel = true;
                break;
            } else {
                floorNames.add(value);
            }
        }

        if (!cancel) {
            ((HouseCreationStep2Presenter) presenter).saveFloorNames(getContext(), floorNames);
        }
    }

    public static HouseCreationStep2Fragment newInstance() {
        HouseCreationStep2Fragment hf = new HouseCreationStep2Fragment();
        return hf;
    }

    protected HouseCreationStep2View getStepView() {
        return this;
    }

    @Override
    protected MvpView getPresenterView() {
        return getStepView();
    }

    @Override
    public void finishWizard(HashMap<String, Object> bundle) {
        AppUtils.warmUp();
        Activity context = requireActivity();
        // The activity's own start intent carries the result back, with the closeWizard message
        // that the step-1 presenter checks.
        Intent output = context.getIntent();
        Bundle b = new Bundle();
        b.putString("EXTRA_MESSAGE", "closeWizard");
        b.putSerializable("EXTRA_MAP", bundle);
        output.putExtras(b);
        context.setResult(Activity.RESULT_OK, output);
        context.finish();
    }

    /**
     * Every result is forwarded, and the presenter acts only on request code 2002.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ((HouseCreationStep2Presenter) presenter).handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        createComponent().inject(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootLayout = inflater.inflate(R.layout.fragment_house_creation_step2, container, false);
        unbinder = ButterKnife.bind(this, rootLayout);
        return rootLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Because loadHouse runs on every resume, the fields are rebuilt and any typed names go
        // back to the defaults when the user returns here.
        AppUtils.setCurrentScreen(getActivity(), getString(R.string.add_floors_name_screen));
        ((HouseCreationStep2Presenter) presenter).loadHouse();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nextBtn.setOnClickListener(nextClickListener);
    }

    @Override
    public void renderFloors(int floorsCount) {
        floorsLayout.removeAllViews();
        // The previous fields were removed from the layout, so forget them as well.
        floorLayouts.clear();
        floorEditTexts.clear();
        // Floors are numbered from 1. A single floor gets the ground-floor label, and otherwise
        // floor_x is formatted with i, so 3 floors give floor_x with 1, 2 and 3.
        for (int i = 1; i <= floorsCount; i++) {
            View floorLayout = getLayoutInflater().inflate(R.layout.floor_item_edittext_view, null);
            // Tags each row with its floor number, for example FLOOR_NAME_TAG2.
            floorLayout.setTag("FLOOR_NAME_TAG" + String.valueOf(i));
            // The layout shows the hint and any error, and the edit text holds the prefilled name
            // the user can change.
            TextInputLayout tempTil = (TextInputLayout) floorLayout.findViewById(R.id.til_password);
            TextInputEditText tempTiet = (TextInputEditText) floorLayout.findViewById(R.id.password);
            if (floorsCount == 1) {
                tempTil.setHint(getString(R.string.ground_floor));
                tempTiet.setText(getString(R.string.ground_floor));
            } else {
                tempTil.setHint(getString(R.string.floor_x, i));
                tempTiet.setText(getString(R.string.floor_x, i));
            }

            floorsLayout.addView(floorLayout);
            floorLayouts.add(tempTil);
            floorEditTexts.add(tempTiet);
        }
    }

    /**
     * The presenter calls this after the house is saved and its sync work has finished.
     */
    @Override
    public void showTourDialog() {
        // 4917 is the dialog id the presenter checks in the activity result.
        Navigator.showDialogWithFlag(
                this,
                R.drawable.dialog_360_icon,
                getString(R.string.tour_360_icon),
                getString(R.string.tour_360_message),
                getString(R.string.yes),
                getString(R.string.no),
                4917,
                false);
    }
}

/*
 * Shows one text field with cancel and confirm buttons for naming a new floor, and passes each
 * action to FloorAddPresenter, which answers through the FloorAddView methods here. The house id
 * arrives as the "ARG_VIEW_ID" argument and is pushed to the presenter on every resume. When the
 * floor is saved, its local id becomes the activity result under "EXTRA_MESSAGE" and the activity
 * finishes.
 */
package co.galbelor.app.ui.flooradd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.galbelor.app.AppUtils;
import co.galbelor.app.R;
import co.galbelor.app.base.fragment.MvpFragment;
import co.galbelor.app.base.mvp.MvpView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class FloorAddFragment extends MvpFragment implements FloorAddView {
    @BindView(R.id.text_input_layout)
    TextInputLayout floorNameLayout;
    @BindView(R.id.input_text)
    TextInputEditText floorNameEditText;
    @BindView(R.id.cancel_text_view)
    TextView cancelTextView;
    @BindView(R.id.confirm_text_view)
    TextView confirmTextView;

    /**
     * The listeners are fields that onViewCreated attaches, after ButterKnife has bound the views
     * in onCreateView.
     */
    private View.OnClickListener cancelClickListener = view -> onCancelClick(view);
    private View.OnClickListener confirmClickListener = view -> onConfirmClick(view);

    private void onCancelClick(View view) {
        ((FloorAddPresenter) presenter).onCancel();
    }

    /**
     * The presenter decides whether the typed text is acceptable; an empty field leads to a
     * showError call instead of a request.
     */
    private void onConfirmClick(View view) {
        ((FloorAddPresenter) presenter).addFloor(getContext(), floorNameEditText.getText().toString());
    }

    public static FloorAddFragment newInstance(String houseViewId) {
        FloorAddFragment fragment = new FloorAddFragment();
        Bundle args = new Bundle();
        args.putString("ARG_VIEW_ID", houseViewId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void close() {
        getActivity().finish();
    }

    @Override
    public void clearError() {
        // The presenter calls this at the start of each confirm, so a message from an earlier
        // attempt does not stay on screen.
        floorNameLayout.setErrorEnabled(false);
    }

    @Override
    public void showError(@StringRes int stringResId) {
        floorNameLayout.setErrorEnabled(true);
        floorNameLayout.setError(getString(stringResId));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(2131427385, container, false);
        // The unbinder is kept so these bindings can be released later through
        // FloorAddFragment_ViewBinding.unbind.
        unbinder = ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.setCurrentScreen(getActivity(), getString(2131689705));

        // The house id is handed over on every resume, so it is in place before the user can tap
        // confirm. With no arguments, the presenter keeps whatever id it already had.
        if (getArguments() != null) {
            String houseId = getArguments().getString("ARG_VIEW_ID");
            ((FloorAddPresenter) presenter).setHouseId(houseId);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        cancelTextView.setOnClickListener(cancelClickListener);
        confirmTextView.setOnClickListener(confirmClickListener);
    }

    @Override
    protected MvpView getPresenterView() {
        return getViewContract();
    }

    @Override
    public void finishWithResult(String localId) {
        Bundle bundle = new Bundle();
        // The launching intent is reused as the result data, so any extras it already carries go
        // back along with the new local id under "EXTRA_MESSAGE", the key the floor picker reads.
        Intent intent = getActivity().getIntent();
        getActivity().setResult(Activity.RESULT_OK, intent);
        bundle.putString("EXTRA_MESSAGE", localId);
        intent.putExtras(bundle);
        getActivity().finish();
    }

    protected FloorAddView getViewContract() {
        return this;
    }
}

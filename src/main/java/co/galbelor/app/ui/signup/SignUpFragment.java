/*
 * Collects the sign-up form and hands it to the presenter, which reports back through the
 * SignUpView callbacks. The base class's presenter is injected in onCreate and cast to
 * SignUpPresenter wherever it is called. Views are bound in onCreateView, and click listeners are
 * attached in onViewCreated. Tapping sign up trims the five text inputs, adds a fixed country and
 * passes all six values to the presenter. The presenter then marks each empty field, closes the
 * screen, or reports success, which returns RESULT_OK to the caller.
 */
package co.galbelor.app.ui.signup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.galbelor.app.AppUtils;
import co.galbelor.app.R;
import co.galbelor.app.base.fragment.MvpFragment;
import co.galbelor.app.base.mvp.MvpView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class SignUpFragment extends MvpFragment implements SignUpView {

    @BindView(R.id.nameLayout)
    TextInputLayout nameLayout;

    @BindView(R.id.lastNameLayout)
    TextInputLayout lastNameLayout;

    @BindView(R.id.emailLayout)
    TextInputLayout emailLayout;

    @BindView(R.id.phoneLayout)
    TextInputLayout phoneLayout;

    @BindView(R.id.agencyLayout)
    TextInputLayout agencyLayout;

    @BindView(R.id.nameEditText)
    TextInputEditText nameEditText;

    @BindView(R.id.lastNameEditText)
    TextInputEditText lastNameEditText;

    @BindView(R.id.emailEditText)
    TextInputEditText emailEditText;

    @BindView(R.id.phoneEditText)
    TextInputEditText phoneEditText;

    @BindView(R.id.agencyNameEditText)
    TextInputEditText agencyNameEditText;

    @BindView(R.id.cancelBtn)
    Button cancelBtn;

    @BindView(R.id.signUpBtn)
    Button signUpBtn;

    public static SignUpFragment newInstance() {
        return new SignUpFragment();
    }

    protected SignUpView getViewContract() {
        return this;
    }

    /**
     * Supplies this fragment as the presenter's view. The getViewContract call returns the same
     * object, so the result is this either way.
     */
    @Override
    protected MvpView getPresenterView() {
        getViewContract();
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.do_fragment_sign_up, container, false);

        // Fills the @BindView fields and stores the unbinder in the base class field. The buttons
        // used in onViewCreated are null until this runs.
        unbinder = ButterKnife.bind(this, rootView);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // Listeners are attached here rather than in onCreateView because the buttons are bound
        // only once the layout is inflated.
        cancelBtn.setOnClickListener(cancelClickListener);
        signUpBtn.setOnClickListener(signUpClickListener);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenter must be injected before any callback below uses it. onActivityResult and
        // the click handler both cast it to SignUpPresenter.
        createComponent().inject(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded to the presenter, which closes this screen only for its own
        // request code with RESULT_OK.
        super.onActivityResult(requestCode, resultCode, data);

        ((SignUpPresenter) presenter).handleActivityResult(requestCode, resultCode);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reports the sign-up screen name on every resume, not just on first display.
        AppUtils.setCurrentScreen(getActivity(), getString(R.string.sign_up_screen));
    }

    private void onCancelClicked(View v) {
        // No result is set, so the caller receives the platform default of RESULT_CANCELED.
        requireActivity().finish();
    }

    private void onSignUpClicked(View v) {

        // Trimming turns whitespace-only input into an empty string, so "   " fails the
        // presenter's emptiness check just as "" does.
        String name = nameEditText.getText().toString().trim();

        String lastName = lastNameEditText.getText().toString().trim();

        String email = emailEditText.getText().toString().trim();

        // The country is not read from any input; every sign-up sends "IT".
        String country = "IT";

        String phone = phoneEditText.getText().toString().trim();

        String agencyName = agencyNameEditText.getText().toString().trim();

        ((SignUpPresenter) presenter).signUp(name, lastName, email, country, phone, agencyName);
    }

    @Override
    public void closeScreen() {
        requireActivity().finish();
    }

    @Override
    public void onSignUpSuccess() {

        Bundle extras = new Bundle();

        Activity activity = requireActivity();
        Intent intent = activity.getIntent();

        // Returns the launching intent itself as the result data, with RESULT_OK.
        activity.setResult(Activity.RESULT_OK, intent);

        intent.putExtras(extras);

        activity.finish();
    }

    /**
     * The listener fields are initialised when the fragment is constructed, so they exist before
     * onViewCreated assigns them to the buttons.
     */
    private View.OnClickListener signUpClickListener = v -> onSignUpClicked(v);

    private View.OnClickListener cancelClickListener = v -> onCancelClicked(v);

    /**
     * Disabling the error removes any message shown before. The message is set only when show is
     * true, so a call with true then false shows and then clears "wrong_form".
     */
    @Override
    public void setNameError(boolean show) {
        nameLayout.setErrorEnabled(show);
        if (show) nameLayout.setError(getString(R.string.wrong_form));
    }

    @Override
    public void setLastNameError(boolean show) {
        lastNameLayout.setErrorEnabled(show);
        if (show) lastNameLayout.setError(getString(R.string.wrong_form));
    }

    @Override
    public void setEmailError(boolean show) {
        emailLayout.setErrorEnabled(show);
        if (show) emailLayout.setError(getString(R.string.wrong_form));
    }

    @Override
    public void setPhoneError(boolean show) {
        phoneLayout.setErrorEnabled(show);
        if (show) phoneLayout.setError(getString(R.string.wrong_form));
    }

    @Override
    public void setAgencyError(boolean show) {
        agencyLayout.setErrorEnabled(show);
        if (show) agencyLayout.setError(getString(R.string.wrong_form));
    }
}

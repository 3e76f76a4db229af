/*
 * Registration form that serves as the view for RegistrationPresenter. The register button reads
 * name, email and phone as typed and passes them to the presenter. The login link asks the
 * presenter to cancel. Both paths end in close, which finishes the host activity. A forwarded
 * result for request 2002 with RESULT_OK also leads to close.
 */
package co.galbelor.app.ui.registration;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.galbelor.app.AppUtils;
import co.galbelor.app.R;
import co.galbelor.app.base.fragment.MvpFragment;
import co.galbelor.app.base.mvp.MvpView;

public class RegistrationFragment extends MvpFragment implements RegistrationView {

    @BindView(R.id.nameEditText)
    EditText nameEditText;
    @BindView(R.id.emailEditText)
    EditText emailEditText;
    @BindView(R.id.phoneEditText)
    EditText phoneEditText;
    @BindView(R.id.registerButton)
    Button registerButton;
    @BindView(R.id.loginButton)
    TextView loginButton;

    /**
     * Both listeners are fields built when the fragment is constructed. They are attached in
     * onViewCreated, once the bound views exist.
     */
    private View.OnClickListener onLoginClickListener = view -> handleLoginClick(view);

    private View.OnClickListener onRegisterClickListener = view -> handleRegisterClick(view);

    public static RegistrationFragment newInstance() {
        RegistrationFragment fragment = new RegistrationFragment();
        return fragment;
    }

    @Override
    protected MvpView getPresenterView() {
        return getRegistrationView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class handles the result first. The presenter then closes the screen only for
        // request 2002 with RESULT_OK.
        super.onActivityResult(requestCode, resultCode, data);
        ((RegistrationPresenter) presenter).handleActivityResult(requestCode, resultCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View fragmentView = inflater.inflate(R.layout.fragment_registration, container, false);

        unbinder = ButterKnife.bind(this, fragmentView);
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.setCurrentScreen(getActivity(), getString(R.string.screen_registration));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loginButton.setOnClickListener(onLoginClickListener);
        registerButton.setOnClickListener(onRegisterClickListener);
    }

    @Override
    public void close() {
        // Finishes the whole host activity, not just this fragment.
        getActivity().finish();
    }

    /**
     * Login works by cancelling: the presenter calls close, which finishes the activity.
     */
    private void handleLoginClick(View view) {
        ((RegistrationPresenter) presenter).cancel();
    }

    private void handleRegisterClick(View view) {
        // Text is passed as typed, with no trimming or checks here, so an empty field arrives as
        // an empty string.
        String name = nameEditText.getText().toString();
        String email = emailEditText.getText().toString();
        String phone = phoneEditText.getText().toString();
        ((RegistrationPresenter) presenter).register(name, email, phone);
    }

    /**
     * Returned through getPresenterView as the presenter's view.
     */
    protected RegistrationView getRegistrationView() {
        return this;
    }

}

/*
 * Shows the username and password form and passes each tap to a LoginPresenter. The presenter
 * answers through the LoginView callbacks implemented here: navigation, dialogs, and starting the
 * provider sign-in activity. Every handler casts the inherited presenter field to LoginPresenter,
 * so injection in onCreate must come before any click or resume. Views are bound in onCreateView
 * and listeners are attached in onViewCreated. Activity results flow back into the presenter's
 * handleAuthResult.
 */
package co.galbelor.app.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.galbelor.app.AppUtils;
import co.galbelor.app.R;
import co.galbelor.app.base.fragment.MvpFragment;
import co.galbelor.app.base.mvp.MvpView;
import co.galbelor.app.navigation.Navigator;

public class LoginFragment extends MvpFragment implements LoginView {

    @BindView(R.id.login_edit_text)
    EditText loginEditText;

    @BindView(R.id.pwd_edit_text)
    EditText pwdEditText;

    @BindView(R.id.login_btn)
    AppCompatButton loginButton;

    @BindView(R.id.login_other_providers_btn)
    AppCompatButton otherProvidersBtn;

    @BindView(R.id.forgot_pwd_text)
    TextView forgotPwdText;

    /**
     * These listeners are held as fields and attached only in onViewCreated, once the bound views
     * exist.
     */
    private View.OnClickListener forgotPwdClickListener = this::onForgotPwdClick;

    private View.OnClickListener loginClickListener = this::onLoginClick;

    private View.OnClickListener otherProvidersClickListener = this::onOtherProvidersClick;

    private void onForgotPwdClick(View v) {
        ((LoginPresenter) presenter).forgotPassword();
    }

    /**
     * Both fields are read at tap time; the presenter rejects empty values before any request is
     * made.
     */
    private void onLoginClick(View v) {
        ((LoginPresenter) presenter).loginWithPassword(loginEditText.getText().toString(), pwdEditText.getText().toString());
    }

    private void onOtherProvidersClick(View v) {
        ((LoginPresenter) presenter).loginWithProviders();
    }

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Override
    public void openForgotPassword() {
        Navigator.openPasswordRecover(this);
    }

    /**
     * Also hides the loader, so a message that ends a login attempt does not leave the progress
     * indicator showing.
     */
    @Override
    public void showMessageRes(int messageRes) {
        super.showMessageRes(messageRes);
        hideLoader();
    }

    /**
     * The presenter calls this to launch the provider sign-in intent; its result returns through
     * onActivityResult below.
     */
    @Override
    public void startIntentForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void navigateToHome() {
        Navigator.openHouseList(this);
    }

    /**
     * Also hides the loader, because loginWithProviders shows it and leaves it up until a result
     * or an error arrives.
     */
    @Override
    public void showError(Throwable error) {
        super.showError(error);
        hideLoader();
    }

    /**
     * Gives the base class the view the presenter talks to; subclasses can change it by overriding
     * getLoginView.
     */
    @Override
    protected MvpView getPresenterView() {
        return getLoginView();
    }

    @Override
    public void navigateToSignUp() {
        Navigator.openAuthTerms(this);
    }

    protected LoginView getLoginView() {
        return this;
    }

    /**
     * Every result is forwarded. The presenter acts only on its own request code with RESULT_OK;
     * for any other result it just hides the loader.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ((LoginPresenter) presenter).handleAuthResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before onResume and the click handlers, since both use the presenter.
        createComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.d_login, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen name is recorded before the presenter is told the view is visible.
        AppUtils.setCurrentScreen(getActivity(), getString(R.string.screen_login));
        ((LoginPresenter) presenter).onViewResumed();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        forgotPwdText.setOnClickListener(forgotPwdClickListener);
        loginButton.setOnClickListener(loginClickListener);
        otherProvidersBtn.setOnClickListener(otherProvidersClickListener);
        // Whenever the password field gains focus its text is wiped, so the user always retypes
        // the whole password.
        pwdEditText.setOnFocusChangeListener((v, hasFocus) -> onPwdFocusChanged(v, hasFocus));
        // Masks the typed characters.
        pwdEditText.setTransformationMethod(new PasswordTransformationMethod());
    }

    private void onPwdFocusChanged(View view, boolean hasFocus) {
        if (hasFocus) {
            pwdEditText.setText("", TextView.BufferType.EDITABLE);
        }
    }

    @Override
    public void showAccountErrorDialog() {
        // The last argument is null, where the menu's logout dialog passes a button label.
        Navigator.showIconDialog(this, R.drawable.dialog_info, getString(R.string.account_error_dialog_title), getString(R.string.account_error_dialog_descr), null);
    }
}

/*
 * Shows the recovery form, with an email field and send and cancel buttons. Send passes the email
 * text to PasswordRecoverPresenter.requestRecover. Cancel, and a confirmed result for request code
 * 2002, close the host activity through the presenter. The presenter calls showRecoverSent once
 * the request returns.
 */
package co.galbelor.app.ui.password.recover;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.galbelor.app.AppUtils;
import co.galbelor.app.R;
import co.galbelor.app.base.fragment.MvpFragment;
import co.galbelor.app.base.mvp.MvpView;
import co.galbelor.app.navigation.Navigator;

public class PasswordRecoverFragment extends MvpFragment implements PasswordRecoverView {

    @BindView(R.id.cancelBtn)
    Button cancelBtn;

    @BindView(R.id.sendBtn)
    Button sendBtn;

    @BindView(R.id.emailEditText)
    EditText emailEditText;
    
    /**
     * The listeners are built when the fragment is constructed and attached in onViewCreated, once
     * binding has filled the button fields.
     */
    private View.OnClickListener cancelClickListener = (view) -> onCancelClick(view);

    private View.OnClickListener sendClickListener = (view) -> onSendClick(view);

    public static PasswordRecoverFragment newInstance() {
        PasswordRecoverFragment fragment = new PasswordRecoverFragment();
        // No arguments Bundle is set, and nothing is read from getArguments.
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(2131427402, container, false);
        // Binding fills cancelBtn, sendBtn and emailEditText; they are null before this returns.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injects the presenter before any click, resume or activity result can use it.
        createComponent().inject(this);
    }

    @Override
    protected MvpView getPresenterView() {
        getMvpView();
        return this;
    }

    protected PasswordRecoverView getMvpView() {
        return this;
    }

    private void onCancelClick(View view) {
        ((PasswordRecoverPresenter) presenter).onCancel();
    }

    /**
     * The email is passed as typed, without trimming; the presenter rejects only empty text.
     */
    private void onSendClick(View view) {
        ((PasswordRecoverPresenter) presenter).requestRecover(emailEditText.getText().toString());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        cancelBtn.setOnClickListener(cancelClickListener);
        sendBtn.setOnClickListener(sendClickListener);
    }

    @Override
    public void showRecoverSent() {
        Navigator.showIconDialog(this,
            2131165352,
            getString(2131689630),
            getString(2131689629), null);
    }

    @Override
    public void close() {
        getActivity().finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is forwarded; the presenter closes the screen only for request code 2002
        // with RESULT_OK.
        super.onActivityResult(requestCode, resultCode, data);
        ((PasswordRecoverPresenter) presenter).handleActivityResult(requestCode, resultCode);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen name from a string resource to AppUtils each time the screen resumes.
        AppUtils.setCurrentScreen(getActivity(), getString(2131689797));
    }
}

/*
 * Shows the new-password form for a reset link. onResume hands the stored link path to
 * PasswordRecoverConfirmPresenter for parsing, and the send button passes both password fields to
 * its changePassword. The presenter answers through showSuccess, showLinkExpired or close. The
 * inherited presenter field is cast on each use.
 */
package co.galbelor.app.ui.password.confirm;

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

public class PasswordRecoverConfirmFragment extends MvpFragment implements PasswordRecoverConfirmView {

    /**
     * Bundle key under which newInstance stores the link path that onResume reads back.
     */
    private static final String ARG_PATH = "ARG_PATH";

    @BindView(R.id.sendBtn)
    Button sendBtn;

    @BindView(R.id.pwdConfirmEdit)
    EditText pwdConfirmEdit;

    @BindView(R.id.pwdEdit)
    EditText pwdEdit;

    private View.OnClickListener sendClickListener = (view) -> onSendClick(view);

    public static PasswordRecoverConfirmFragment newInstance(String path) {
        PasswordRecoverConfirmFragment fragment = new PasswordRecoverConfirmFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PATH, path);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(2131427403, container, false);
        // Until this binding runs the view fields are null, so the click listener is attached in
        // onViewCreated rather than onCreate.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection happens in onCreate, before onResume or any click can reach the presenter.
        createComponent().inject(this);
    }

    @Override
    protected MvpView getPresenterView() {
        getMvpView();
        // The fragment itself serves as the presenter's view; getMvpView also returns this.
        return this;
    }

    protected PasswordRecoverConfirmView getMvpView() {
        return this;
    }

    /**
     * The raw text of both fields is sent; emptiness and equality are checked in the presenter.
     */
    private void onSendClick(View view) {
        ((PasswordRecoverConfirmPresenter) presenter).changePassword(pwdEdit.getText().toString(), pwdConfirmEdit.getText().toString());
    }

    @Override
    public void showLinkExpired() {
        Navigator.showIconDialog(this,
            2131165353,
            getString(2131689799),
            getString(2131689798), null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is forwarded; the presenter acts only on request code 2002 with RESULT_OK,
        // closing the screen.
        super.onActivityResult(requestCode, resultCode, data);
        ((PasswordRecoverConfirmPresenter) presenter).handleActivityResult(requestCode, resultCode);
    }

    @Override
    public void close() {
        getActivity().finish();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sendBtn.setOnClickListener(sendClickListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.setCurrentScreen(getActivity(), getString(2131689802));

        // Parsing repeats on every resume, so returning to the screen runs parseResetLink again
        // and can show the expired dialog again.
        if (getArguments() != null) {
            String path = getArguments().getString(ARG_PATH);
            ((PasswordRecoverConfirmPresenter) presenter).parseResetLink(path);
        }
    }

    @Override
    public void showSuccess() {
        Navigator.showIconDialog(this,
                2131165356,
                getString(2131689801),
                getString(2131689800), null);
    }
}

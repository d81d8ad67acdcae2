/*
 * Registers an account. Tapping sign-up checks the email with Utils.validateEmail and checks that
 * both password fields match; only then does it post the email and password as JSON to the
 * register endpoint. onResponse always toasts the server message and returns to the previous
 * screen when the status is 1.
 */
package co.syteren.wallet.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;

import co.syteren.wallet.R;
import co.syteren.wallet.network.RequestApi;
import co.syteren.wallet.utils.Utils;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class Login_SignUp extends BaseFragment implements View.OnClickListener {
    private AppCompatEditText etEmail;
    private AppCompatEditText etPass;
    /**
     * Used only for the match check; its value is never sent to the server.
     */
    private AppCompatEditText etConfirmPass;

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.tvSignUp);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.login_sign_up;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        view.findViewById(R.id.llRoot).setOnClickListener(this);
        etEmail = view.findViewById(R.id.etEmail);
        etPass = view.findViewById(R.id.etPass);
        etConfirmPass = view.findViewById(R.id.etConfirmPass);
        view.findViewById(R.id.rlSignUp).setOnClickListener(this);
    }

    @Override
    public void onResponse(JSONObject result, int responseCode) throws Exception {
        int status = result.getInt("status");
        String message = result.getString("message");
        // The message is shown for every status, successful or not.
        Utils.showShortToast(getContext(), message);
        if (status == 1) {
            // Status 1 leaves this screen through the activity's back handling; any other status
            // keeps the form open so the user can retry.
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llRoot:
                Utils.hideKeyboard(getActivity());
                break;
            case R.id.rlSignUp:
                String email = etEmail.getText().toString().trim();
                String password = etPass.getText().toString().trim();
                String confirmPass = etConfirmPass.getText().toString().trim();
                // Both checks must pass. For example, a valid email with "abc" and "abc"
                // continues, while "abc" and "abd" shows the generic toast and returns without
                // sending a request.
                if (!(Utils.validateEmail(email) && validatePassword(password, confirmPass))) {
                    Utils.showShortToast(getContext(), "email or password not valid");
                    return;
                }
                try {
                    JSONObject jsonBody = new JSONObject();
                    // The fields are read and trimmed again here, giving the same values that were
                    // just validated.
                    jsonBody.put("email", etEmail.getText().toString().trim());
                    jsonBody.put("password", etPass.getText().toString().trim());
                    RequestBody body = RequestBody.create(RequestApi.JSON, jsonBody.toString());
                    new RequestApi.Builder(getContext(), this).showMessage(true).body(body).method("POST").build().execute("https://api.wallet-service.example/auth/register");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private boolean validatePassword(String password, String confirmPass) {
        // The trimmed strings are compared case-sensitively, and two empty fields count as
        // matching.
        return password.equals(confirmPass);
    }
}

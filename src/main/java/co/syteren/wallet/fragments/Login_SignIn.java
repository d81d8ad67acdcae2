/*
 * Signs a user in by posting the trimmed email and password as JSON to the login endpoint, with
 * this fragment passed to the request builder and the reply handled in onResponse. onViewCreated
 * caches the two input fields and wires the click handlers. onClick dispatches on the view id to
 * hide the keyboard, send the request, or open the forgot-password or sign-up screen through the
 * hosting LoginActivity. A reply with status 0 only shows its message. Otherwise need_verify
 * decides between saving the session and opening the main screen, or passing the credentials on to
 * the verification screen.
 */
package co.syteren.wallet.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;

import co.syteren.wallet.R;
import co.syteren.wallet.activities.LoginActivity;
import co.syteren.wallet.models.User;
import co.syteren.wallet.network.RequestApi;
import co.syteren.wallet.utils.Utils;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class Login_SignIn extends BaseFragment implements View.OnClickListener {

    /**
     * Set in onViewCreated and read again in onResponse, so the verification screen receives
     * whatever text the fields hold at that moment.
     */
    private AppCompatEditText etEmail;
    private AppCompatEditText etPass;

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.tvSignIn);
    }

    @Override
    protected boolean showBackButton() {
        return false;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.login_sign_in;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Tapping the root layout outside the fields dismisses the keyboard.
        view.findViewById(R.id.llRoot).setOnClickListener(this);
        view.findViewById(R.id.rlSignin).setOnClickListener(this);
        etEmail = view.findViewById(R.id.etEmail);
        etPass = view.findViewById(R.id.etPass);
        view.findViewById(R.id.tvForgotPass).setOnClickListener(this);
        view.findViewById(R.id.tvSignUp).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llRoot:
                Utils.hideKeyboard(getActivity());
                break;
            case R.id.rlSignin:
                String email = etEmail.getText().toString().trim();
                String password = etPass.getText().toString().trim();
                try {
                    JSONObject requestBody = new JSONObject();
                    requestBody.put("email", email);
                    requestBody.put("password", password);
                    RequestBody body = RequestBody.create(RequestApi.JSON, requestBody.toString());
                    new RequestApi.Builder(getContext(), this).method("POST").body(body).showMessage(true).build().execute("https://api.wallet-service.example/auth/login");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tvForgotPass:
                ((LoginActivity) getActivity()).transaction(new Login_ForgotPass());
                break;
            case R.id.tvSignUp:
                ((LoginActivity) getActivity()).transaction(new Login_SignUp());
                break;
        }
    }

    @Override
    public void onResponse(JSONObject result, int responseCode) throws Exception {
        // getInt and getString throw if the key is missing, and the exception leaves onResponse
        // through its throws clause.
        int status = result.getInt("status");
        String message = result.getString("message");
        // Status 0 marks a failed login: the server message is shown and nothing else changes.
        if (status == 0) {
            Utils.showShortToast(getContext(), message);
            return;
        }
        JSONObject data = result.getJSONObject("data");
        // 0 means the login is complete and 1 means a code is required; any other value falls
        // through both branches and does nothing.
        int need_verify = data.getInt("need_verify");
        if (need_verify == 0) {
            JSONObject expand = data.optJSONObject("expand");
            if (expand != null) {
                // These shared static values are overwritten only when expand is present;
                // optString yields an empty string for a missing key.
                Utils.POLICY = expand.optString("policy");
                Utils.ABOUT_US = expand.optString("about_us");
            }
            User.getInstance().setData(data.getJSONObject("info"), data.getString("token"));
            // The token goes into the private "Wallet" preferences, and apply() writes it
            // asynchronously.
            SharedPreferences.Editor editor = getContext().getSharedPreferences("Wallet", Context.MODE_PRIVATE).edit();
            editor.putString("token", User.getInstance().getToken());
            editor.apply();
            ((LoginActivity) getActivity()).startMainActivity();
        } else if (need_verify == 1) {
            // The server message becomes the verification screen's toolbar title (newInstance's
            // title parameter), and verify_message becomes its body text.
            String verifyMessage = data.optString("verify_message");
            String email = etEmail.getText().toString().trim();
            String password = etPass.getText().toString().trim();
            ((LoginActivity) getActivity()).transaction(Login_Verify.newInstance(email, password, message, verifyMessage));
        }
    }

    private boolean validatePassword(String password) {
        return true;
    }
}

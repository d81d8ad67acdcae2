/*
 * Forgot-password screen. When the email field holds a valid address, it posts that address as
 * JSON to the forgot-password endpoint through RequestApi and shows the response's "message" field
 * as a toast. Tapping the root layout hides the keyboard.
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

public class Login_ForgotPass extends BaseFragment implements View.OnClickListener {
    private AppCompatEditText etEmail;

    @Override
    protected int getLayoutResId() {
        return R.layout.login_forgot_password;
    }

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.forgotPassword);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        view.findViewById(R.id.llRoot).setOnClickListener(this);
        etEmail = view.findViewById(R.id.etEmail);
        view.findViewById(R.id.rlSend).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llRoot:
                Utils.hideKeyboard(getActivity());
                break;
            case R.id.rlSend:
                String email = etEmail.getText().toString().trim();
                // An invalid email only shows a toast and sends no request.
                if (!Utils.validateEmail(email)) {
                    Utils.showShortToast(getContext(), "email not valid");
                    break;
                }
                try {
                    JSONObject o = new JSONObject();
                    o.put("email", email);
                    // The body is a JSON object with a single "email" key holding the trimmed
                    // input.
                    RequestBody body = RequestBody.create(RequestApi.JSON, o.toString());
                    // Passing this fragment as the listener makes RequestApi send the response to
                    // onResponse below.
                    new RequestApi.Builder(getContext(), this)
                            .showMessage(true)
                            .body(body)
                            .method("POST")
                            .build()
                            .execute("https://api.wallet-service.example/auth/forgotpassword");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onResponse(JSONObject o, int requestId) throws Exception {
        // getString throws JSONException when "message" is missing, and onResponse declares
        // Exception, so that error goes back to RequestApi instead of being caught here.
        String message = o.getString("message");
        Utils.showShortToast(getContext(), message);
    }
}

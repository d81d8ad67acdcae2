/*
 * Completes a login that the server answered with need_verify 1. newInstance packs the title,
 * message and credentials into the fragment arguments, and onViewCreated unpacks them and shows
 * the message. Tapping verify posts the same email and password to the login endpoint together
 * with the typed code. onResponse treats any status other than 0 as success: it stores the user
 * and token in the same way the sign-in screen does, then starts the main activity.
 */
package co.syteren.wallet.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import co.syteren.wallet.R;
import co.syteren.wallet.activities.LoginActivity;
import co.syteren.wallet.models.User;
import co.syteren.wallet.network.RequestApi;
import co.syteren.wallet.utils.Utils;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class Login_Verify extends BaseFragment implements View.OnClickListener {

    private AppCompatEditText etVerify;
    private String email;
    private String password;

    /**
     * The parameter order is email, password, title, message; title feeds the toolbar and message
     * fills tvMessage.
     */
    public static Login_Verify newInstance(String email, String password, String title, String message) {
        Login_Verify fragment = new Login_Verify();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("email", email);
        args.putString("password", password);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getToolbarTitle() {
        // Arguments exist only when the fragment is built through newInstance; a fragment created
        // with the bare constructor would fail here.
        return getArguments().getString("title");
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.login_verify;
    }

    @Override
    public void onResponse(JSONObject result, int responseCode) throws Exception {
        int status = result.getInt("status");
        // Unlike the sign-in screen, need_verify is not checked here, so every non-zero status is
        // handled as a completed login.
        if (status == 0) {
            String message = result.getString("message");
            Utils.showShortToast(getContext(), message);
        } else {
            // getJSONObject and getString throw if data, info or token is absent, and the
            // exception propagates out of onResponse.
            JSONObject data = result.getJSONObject("data");
            JSONObject expand = data.optJSONObject("expand");
            if (expand != null) {
                Utils.POLICY = expand.optString("policy");
                Utils.ABOUT_US = expand.optString("about_us");
            }
            User.getInstance().setData(data.getJSONObject("info"), data.getString("token"));
            // The preferences name and key match the sign-in screen, so both login paths leave the
            // token in the same place.
            SharedPreferences.Editor editor = getContext().getSharedPreferences("Wallet", Context.MODE_PRIVATE).edit();
            editor.putString("token", User.getInstance().getToken());
            editor.apply();
            ((LoginActivity) getActivity()).startMainActivity();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The credentials are copied into fields once, so onClick does not need to read the
        // arguments again.
        email = getArguments().getString("email");
        password = getArguments().getString("password");
        view.findViewById(R.id.llRoot).setOnClickListener(this);
        view.findViewById(R.id.rlVerify).setOnClickListener(this);
        etVerify = view.findViewById(R.id.etVerify);
        ((AppCompatTextView)view.findViewById(R.id.tvMessage)).setText(getArguments().getString("message"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llRoot:
                Utils.hideKeyboard(getActivity());
                break;
            case R.id.rlVerify:
                try {
                    JSONObject requestBody = new JSONObject();
                    requestBody.put("email", email);
                    requestBody.put("password", password);
                    // The code is sent exactly as typed, without trimming.
                    requestBody.put("verify_code", etVerify.getText().toString());
                    RequestBody body = RequestBody.create(RequestApi.JSON, requestBody.toString());
                    new RequestApi.Builder(getContext(), this).method("POST").body(body).showMessage(true).build().execute("https://api.wallet-service.example/auth/login");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}

/*
 * Entry screen that chooses between signing in and resuming a saved session. With no token in the
 * "Wallet" preferences, it shows the sign-in fragment and a toolbar that fragments drive through
 * setToolbarTitle, showBackButton and transaction. With a token, it shows a splash and loads the
 * user's info. startMainActivity then goes either straight to MainActivity or first through
 * ConfirmPinCodeActivity, whose result onActivityResult handles.
 */
package co.syteren.wallet.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import co.syteren.wallet.R;
import co.syteren.wallet.fragments.Login_SignIn;
import co.syteren.wallet.models.AppDatabase;
import co.syteren.wallet.models.PinCode;
import co.syteren.wallet.models.User;
import co.syteren.wallet.network.RequestApi;
import co.syteren.wallet.utils.Utils;

import java.util.List;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
    private Toolbar toolbar;
    private AppCompatTextView tvTitle;
    /**
     * Request code matched in onActivityResult to recognize the pin screen's result.
     */
    public static final int REQUEST_CODE_CONFIRM_PIN = 0x05;

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences prefs = getSharedPreferences("Wallet", Context.MODE_PRIVATE);
        // A stored token means an earlier sign-in; null means the sign-in flow is shown.
        String token = prefs.getString("token", null);

        if (token == null) {
            // Offset the root layout by the status bar and navigation bar heights
            int statusBarHeight = Utils.getStatusBarHeight(this);
            int navigationHeight = Utils.getBottomNavigationHeight(this);

            setContentView(R.layout.activity_login);

            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) findViewById(R.id.rlRoot).getLayoutParams();
            layoutParams.setMargins(0,statusBarHeight,0,navigationHeight);

            toolbar = findViewById(R.id.toolbar);
            // The custom toolbar serves as the action bar with its built-in title off; tvTitle
            // inside it shows the text instead.
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            // toolbar and tvTitle are assigned only in this branch, so setToolbarTitle and
            // showBackButton work only while the sign-in layout is shown.
            tvTitle = toolbar.findViewById(R.id.tvTitle);


            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();

            Login_SignIn login_signIn = new Login_SignIn();
            transaction.replace(R.id.content_frame, login_signIn);
            // The first fragment is not added to the back stack, so back from it leaves the
            // activity.
            transaction.commit();
        } else {
            // The saved token is put on the User singleton and also sent with the info request.
            User.getInstance().setToken(token);

            setContentView(R.layout.activity_login_splash);

            new RequestApi.Builder(this, new RequestApi.Listener() {
                @Override
                public void onResponse(JSONObject jsonObject, int requestCode) throws Exception {
                    JSONObject data = jsonObject.getJSONObject("data");

                    User user = User.getInstance();
                    // expand is optional; when present, its policy and about texts go into Utils'
                    // static fields, with an empty string for a missing key.
                    JSONObject expandData = data.optJSONObject("expand");
                    if (expandData != null) {
                        Utils.POLICY = expandData.optString("policy");
                        Utils.ABOUT_US = expandData.optString("about_us");
                    }
                    // User data must be set before startMainActivity, which looks up pins by the
                    // user's id.
                    user.setData(data.optJSONObject("info"));

                    startMainActivity();
                }
            }).authorized(token)
                    .build()
                    .execute("https://api-wallet.example/user/info");
        }


    }

    public void setToolbarTitle(String title) {
        tvTitle.setText(title);
    }

    public void showBackButton(boolean isShow) {
        if (isShow) {
            Drawable drawable = ContextCompat.getDrawable(this, R.mipmap.ic_back);
            // mutate() keeps the tint from changing the ic_back drawable state shared with other
            // users of that resource.
            drawable.mutate().setColorFilter(getResources().getColor(R.color.textColor), PorterDuff.Mode.SRC_IN);
            toolbar.setNavigationIcon(drawable);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        } else {
            // Clearing the icon also removes the navigation button.
            toolbar.setNavigationIcon(null);
        }

    }


    /**
     * Swaps in the next sign-in step with a forward slide and adds it to the back stack, so back
     * pops to the previous fragment using the reverse slides given as pop animations.
     */
    public void transaction(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);

        transaction.replace(R.id.content_frame, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public void startMainActivity() {
        List<PinCode> dbPinCodes = AppDatabase.getDB(this).pinCodeDAO().findByUserId(User.getInstance().getId());
        // No saved pin for this user id, so the app goes straight to MainActivity.
        if (dbPinCodes.isEmpty()) {
            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
            // Clearing the task removes this activity, so back from MainActivity does not return
            // to login.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else {
            Intent intent = new Intent(this, ConfirmPinCodeActivity.class);
            // A saved pin sends the user through the pin screen first; onActivityResult continues
            // from there.
            startActivityForResult(intent, REQUEST_CODE_CONFIRM_PIN);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results for other request codes, and pin results other than 0 or 1, are ignored and
        // leave this activity open.
        if (requestCode == REQUEST_CODE_CONFIRM_PIN) {
            // 0: pin verified, 1: cancelled by the user
            if (resultCode == 0) {
                Toast.makeText(this, "Pin is correct :)", Toast.LENGTH_SHORT).show();

                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            } else if (resultCode == 1) {
                Toast.makeText(this, "Pin confirm cancelled :|", Toast.LENGTH_SHORT).show();
                // Cancelling closes the login screen instead of entering the app.
                finish();
            }
        }
    }
}

/*
 * Shows the outcome of a coin send, passed in the status and message extras, and reports back
 * whether the user chose to return home. Status 1 shows the success view with "Send More"; any
 * other value shows the failure view with "Send Again". Each button on this screen, as well as
 * system back, goes through onBackPressed, which returns a RESULT_OK result holding backToHome to
 * the caller.
 */
package co.syteren.wallet.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import co.syteren.wallet.R;
import co.syteren.wallet.utils.Utils;

public class SendCoinResultActivity extends AppCompatActivity {

    /**
     * Sent back as the backToHome extra; it stays false after the back arrow or system back and
     * becomes true only after tapping home.
     */
    private boolean backToHome;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int statusBarHeight = Utils.getStatusBarHeight(this);
        int navBarHeight = Utils.getBottomNavigationHeight(this);

        setContentView(R.layout.activity_send_coin_result);

        // Insets the root layout by the status bar height at top and the navigation bar height at
        // bottom, after the layout is set.
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams)
                findViewById(R.id.rlRoot).getLayoutParams();

        lp.setMargins(0, statusBarHeight, 0, navBarHeight);
        ((AppCompatTextView)findViewById(R.id.tvTitle)).setText("Result");
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        int status = getIntent().getExtras().getInt("status");
        String message = getIntent().getExtras().getString("message");

        AppCompatTextView ivSuccess = findViewById(R.id.ivSuccess);
        AppCompatTextView ivFailed = findViewById(R.id.ivFailed);
        AppCompatTextView tvSendMore = findViewById(R.id.tvSendMore);

        if(status == 1){
            ivSuccess.setVisibility(View.VISIBLE);
            ivFailed.setVisibility(View.GONE);
            tvSendMore.setText("Send More");
        }else{
            ivSuccess.setVisibility(View.GONE);
            ivFailed.setVisibility(View.VISIBLE);
            tvSendMore.setText("Send Again");
        }

        ((AppCompatTextView)findViewById(R.id.tvMessage)).setText(message);

        findViewById(R.id.tvHome).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToHome = true;
                onBackPressed();
            }
        });

        tvSendMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToHome = false;
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("backToHome",backToHome);
        // The result is set before super.onBackPressed finishes the activity, so the caller
        // receives it; the slide transition runs opposite to the one used on opening.
        setResult(Activity.RESULT_OK, intent);
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
 }

/*
 * Subclasses decide through isPinCorrect whether the typed PIN is right and what onForgotPin does.
 * This class only wires the views, shows the wrong-PIN message and finishes with the result code.
 */
package wallet.pincode;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import co.syteren.wallet.R;

/**
 * Asks for the PIN. Result 0: the PIN was right; result 1: back or "Forgot PIN?".
 */
public abstract class ConfirmPinActivity extends AppCompatActivity implements View.OnClickListener {

    private AppCompatEditText etPin;
    private AppCompatTextView tvMessage;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_pin);

        etPin = findViewById(R.id.etPin);
        tvMessage = findViewById(R.id.tvMessage);
        findViewById(R.id.btOk).setOnClickListener(this);
        findViewById(R.id.tvForgotPin).setOnClickListener(this);
    }

    public abstract boolean isPinCorrect(String pin);

    public abstract void onForgotPin();

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btOk:
                if (isPinCorrect(etPin.getText().toString())) {
                    // Result 0 has the value of Activity.RESULT_CANCELED, so callers must test for
                    // 0 itself, not RESULT_OK.
                    setResult(0);
                    finish();
                } else {
                    // On a wrong PIN the screen stays open and the field is cleared for another
                    // try.
                    tvMessage.setText("Wrong PIN");
                    etPin.setText("");
                }
                break;
            case R.id.tvForgotPin:
                // onForgotPin runs before onBackPressed, so the subclass acts while the activity
                // is still open, and the result then becomes 1.
                onForgotPin();
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        setResult(1);
        finish();
    }
}

/*
 * Works as a two-step state machine on firstPin. The first OK stores the PIN and the second
 * compares; only a match reaches the subclass through onPinSet.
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
 * Asks for a PIN twice; when both are equal it hands the PIN to onPinSet and closes.
 */
public abstract class SetPinActivity extends AppCompatActivity implements View.OnClickListener {

    private AppCompatEditText etPin;
    private AppCompatTextView tvMessage;
    /**
     * The PIN of the first step, null while that step is shown.
     */
    private String firstPin;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pin);

        etPin = findViewById(R.id.etPin);
        tvMessage = findViewById(R.id.tvMessage);
        findViewById(R.id.btOk).setOnClickListener(this);
    }

    public abstract void onPinSet(String pin);

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btOk:
                String pin = etPin.getText().toString();
                // An empty field is ignored and the step does not change.
                if (pin.isEmpty()) {
                    break;
                }
                // Cleared before comparing, so every step starts with an empty field.
                etPin.setText("");
                if (firstPin == null) {
                    firstPin = pin;
                    tvMessage.setText("Enter the same PIN again");
                } else if (firstPin.equals(pin)) {
                    onPinSet(pin);
                    finish();
                } else {
                    // Example: 1234 then 1243 clears firstPin and starts over at step one, while
                    // 1234 then 1234 calls onPinSet with 1234 before finishing.
                    firstPin = null;
                    tvMessage.setText("PINs don't match. Enter a PIN");
                }
                break;
        }
    }
}

/*
 * Saves the PIN chosen in the inherited PIN entry screen to the local database, tied to the
 * current user's id.
 */
package co.syteren.wallet.activities;

import co.syteren.wallet.models.AppDatabase;
import co.syteren.wallet.models.PinCode;
import co.syteren.wallet.models.User;

import wallet.pincode.SetPinActivity;

public class SetPinCodeActivity extends SetPinActivity {

    @Override
    public void onPinSet(String pin) {
        PinCode pinCode = new PinCode(User.getInstance().getId(), pin);
        AppDatabase.getDB(this).pinCodeDAO().insertAll(pinCode);
    }
}

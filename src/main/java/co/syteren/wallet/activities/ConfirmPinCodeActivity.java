/*
 * Supplies the pin check and the forgot-pin handling for the pin screen, using the PinCode rows
 * stored for the current User.
 */
package co.syteren.wallet.activities;

import co.syteren.wallet.models.AppDatabase;
import co.syteren.wallet.models.PinCode;
import co.syteren.wallet.models.User;

import java.util.List;

import wallet.pincode.ConfirmPinActivity;

public class ConfirmPinCodeActivity extends ConfirmPinActivity {
    /**
     * Returns true only when the user has a stored pin and the first stored code equals the input
     * exactly; no rows gives false.
     */
    public boolean isPinCorrect(String pinInput) {
        List<PinCode> dbPinCodes = AppDatabase.getDB(ConfirmPinCodeActivity.this).pinCodeDAO().findByUserId(User.getInstance().getId());
        if (!dbPinCodes.isEmpty() && dbPinCodes.get(0).getCode().equals(pinInput)) {
            return true;
        }

        return false;
    }

    /**
     * Deletes every stored pin row for the current user, so a later pin lookup for that user finds
     * none.
     */
    public void onForgotPin () {
        List<PinCode> dbPinCodes = AppDatabase.getDB(ConfirmPinCodeActivity.this).pinCodeDAO().findByUserId(User.getInstance().getId());
        for (int i = 0; i < dbPinCodes.size(); i++) {
            AppDatabase.getDB(ConfirmPinCodeActivity.this).pinCodeDAO().delete(dbPinCodes.get(i));
        }
    }
}

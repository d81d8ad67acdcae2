/*
 * Checks the send tab end to end for a signed-in account. A valid send opens
 * SendCoinResultActivity and moves the balance on both accounts. An amount over the balance shows
 * the failed state with Send Again. The coin picker switches the wallet and balance being sent
 * from, and bad address or amount input stays on MainActivity with a toast.
 */
package co.syteren.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import co.syteren.wallet.activities.MainActivity;
import co.syteren.wallet.activities.SendCoinResultActivity;
import co.syteren.wallet.start.Phone;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** Send. */
public class SendTest extends AppTest {

    @Test
    public void sendToAnotherAccountThenOverBalance() throws Exception {
        // The receiving address belongs to a second account, so its balance can be read back over
        // the API after the send.
        String other = account(newEmail());
        String to = wallet(other, "etm").getString("address");
        Phone phone = signedIn(account(newEmail()));
        phone.tap("bottom_nav_send");
        assertEquals("Elite", text(phone, "tvCoinName"));
        assertEquals("1000 ETM", text(phone, "tvBalance"));

        phone.type("etAddress", to);
        phone.type("etAmount", "12.5");
        phone.tap("rlSend");
        assertTrue(phone.top() instanceof SendCoinResultActivity);
        assertEquals(View.VISIBLE, phone.find("ivSuccess").getVisibility());
        assertEquals("Send More", text(phone, "tvSendMore"));
        // Both accounts start at 1000 ETM, so the receiver holds 1000 + 12.5 = 1012.5. After Send
        // More, the sender shows 1000 - 12.5 = 987.5.
        assertEquals("1012.5", wallet(other, "etm").getString("balance"));

        phone.tap("tvSendMore");
        assertTrue(phone.top() instanceof MainActivity);
        assertEquals("987.5 ETM", text(phone, "tvBalance"));
        // 5000 is more than the 987.5 left, so the result screen shows ivFailed and its button
        // reads Send Again.
        phone.type("etAmount", "5000");
        phone.tap("rlSend");
        assertEquals(View.VISIBLE, phone.find("ivFailed").getVisibility());
        assertEquals("Send Again", text(phone, "tvSendMore"));

        phone.tap("tvHome");
        assertEquals("Dashboard", text(phone, "tvTitle"));
        // The home tab still reads 987.5, so the refused send took nothing from the wallet.
        assertEquals("Volume: 987.5", text(phone, "tvCoinValue"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text takes room, as on a phone
    public void chosenWalletAndFieldsAreCheckedBeforeSending() throws Exception {
        Phone phone = signedIn(account(newEmail()));
        phone.tap("bottom_nav_send");
        phone.tap("llCoin");
        String dialog = phone.show();
        // The picker lists the three wallets in the order ETM, BTC, ETH, so row 1 is Bitcoin.
        assertTrue(dialog, dialog.contains("[0] ETM (Elite)\n") && dialog.contains("[1] BTC (Bitcoin)\n")
                && dialog.contains("[2] ETH (Ethereum)\n"));
        phone.tap("rvCoin", 1);
        // A new account holds 0.5 BTC, and choosing that row switches the shown balance to it.
        assertEquals("0.5 BTC", text(phone, "tvBalance"));
        phone.type("etAmount", "0.1");
        // This first tap has an amount but no address. The next one has an address but a negative
        // amount. Each gives the same toast, which is why the list holds it twice and the top
        // activity is still MainActivity.
        phone.tap("rlSend");
        phone.type("etAddress", "somewhere");
        phone.type("etAmount", "-1");
        phone.tap("rlSend");
        assertEquals(Arrays.asList("address or amount not valid", "address or amount not valid"), phone.toasts());
        assertTrue(phone.top() instanceof MainActivity);
    }
}

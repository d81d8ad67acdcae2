/*
 * Covers the PIN check at start and setting a PIN, reading and seeding PINs directly in the app's
 * local database. startWithPin creates an account, stores PIN 1234 under its server user id and
 * launches signed in, which must open ConfirmPinCodeActivity. Later tests check what back and
 * forgot PIN leave in the database.
 */
package co.syteren.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import co.syteren.wallet.activities.ConfirmPinCodeActivity;
import co.syteren.wallet.activities.MainActivity;
import co.syteren.wallet.models.AppDatabase;
import co.syteren.wallet.models.PinCode;
import co.syteren.wallet.models.PinCodeDAO;
import co.syteren.wallet.models.User;
import co.syteren.wallet.start.Phone;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The PIN check at start, and setting a PIN. */
public class PinTest extends AppTest {

    private static PinCodeDAO pins() {
        // Same database instance the app uses, reset by endProcess after each test.
        return AppDatabase.getDB(RuntimeEnvironment.getApplication()).pinCodeDAO();
    }

    /** A signed-in user whose PIN is 1234, starting the app. */
    private static Phone startWithPin() throws Exception {
        String token = account(newEmail());
        // The user id from the server's user info, the id the stored PIN is keyed by.
        String id = call("GET", "/user/info", token, null).getJSONObject("data").getJSONObject("info").getString("id");
        pins().insertAll(new PinCode(id, "1234"));
        Phone phone = signedIn(token);
        assertTrue(phone.top() instanceof ConfirmPinCodeActivity);
        return phone;
    }

    @Test
    public void setPinStoresItOnlyWhenEnteredTwiceAlike() throws Exception {
        Phone phone = signedIn(account(newEmail()));
        phone.tap("bottom_nav_settings");
        phone.tap("llSetPin");
        phone.type("etPin", "1234");
        phone.tap("btOk");
        // The second entry differs from the first, so nothing may be stored.
        phone.type("etPin", "9999");
        phone.tap("btOk");
        assertEquals("PINs don't match. Enter a PIN", text(phone, "tvMessage"));
        assertTrue(pins().getAll().isEmpty());

        phone.type("etPin", "1234");
        phone.tap("btOk");
        phone.type("etPin", "1234");
        phone.tap("btOk");
        assertTrue(phone.top() instanceof MainActivity);
        List<PinCode> stored = pins().findByUserId(User.getInstance().getId());
        assertEquals(1, stored.size());
        assertEquals("1234", stored.get(0).getCode());
    }

    @Test
    public void wrongPinStaysAndRightPinOpensMain() throws Exception {
        Phone phone = startWithPin();
        phone.type("etPin", "1111");
        phone.tap("btOk");
        assertEquals("Wrong PIN", text(phone, "tvMessage"));
        // A wrong PIN also clears the field.
        assertEquals("", text(phone, "etPin"));
        assertTrue(phone.top() instanceof ConfirmPinCodeActivity);

        phone.type("etPin", "1234");
        phone.tap("btOk");
        assertTrue(phone.top() instanceof MainActivity);
    }

    @Test
    public void backOnPinClosesTheApp() throws Exception {
        Phone phone = startWithPin();
        phone.back();
        assertTrue(phone.closed());
        // Closing with back leaves the stored PIN in place.
        assertEquals(1, pins().getAll().size());
    }

    @Test
    public void forgotPinDeletesTheUsersPins() throws Exception {
        Phone phone = startWithPin();
        // Another user's PIN, which forgot PIN must keep.
        pins().insertAll(new PinCode("someone-else", "5555"));
        phone.tap("tvForgotPin");
        // Forgot PIN closes the app outright.
        assertTrue(phone.closed());
        assertEquals(1, pins().getAll().size());
        assertEquals("someone-else", pins().getAll().get(0).getUserId());
    }
}

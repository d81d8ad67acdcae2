/*
 * Covers the sign-in screens through Phone: starting with no saved token, a valid one or an
 * unknown one, then sign in, the verification code, sign-up checks and forgot password. Each test
 * launches its own Phone. It checks the top activity, the toasts since the last read, the token in
 * the app's preferences and the mail the server recorded.
 */
package co.syteren.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import co.syteren.wallet.activities.LoginActivity;
import co.syteren.wallet.activities.MainActivity;
import co.syteren.wallet.start.Phone;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Start, sign in, verify, sign up, forgot password. */
public class LoginTest extends AppTest {

    private static String savedToken() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Wallet", Context.MODE_PRIVATE)
                .getString("token", null);
    }

    @Test
    public void startWithoutTokenShowsSignIn() throws Exception {
        Phone phone = Phone.launch();
        assertTrue(phone.top() instanceof LoginActivity);
        assertEquals("Sign in", text(phone, "tvTitle"));
        // find throws if etEmail isn't shown, so this line works as an assertion.
        phone.find("etEmail");
    }

    @Test
    public void startWithTokenLoadsUserAndOpensMain() throws Exception {
        String email = newEmail();
        Phone phone = signedIn(account(email));
        assertTrue(phone.top() instanceof MainActivity);
        assertEquals(email, co.syteren.wallet.models.User.getInstance().getEmail());
    }

    @Test
    public void startWithUnknownTokenStaysOnSplashQuietly() throws Exception {
        Phone phone = signedIn("no-such-token");
        // An unknown token leaves the app on LoginActivity and shows no toast.
        assertTrue(phone.top() instanceof LoginActivity);
        assertEquals(Collections.emptyList(), phone.toasts());
    }

    private static Phone signIn(String email, String password) throws Exception {
        Phone phone = Phone.launch();
        // Padded with spaces, so a successful sign-in also shows that the app trims the email.
        phone.type("etEmail", " " + email + " ");
        phone.type("etPass", password);
        phone.tap("rlSignin");
        return phone;
    }

    @Test
    public void signInRefusedToastsServerMessage() throws Exception {
        // No account exists for this address, so the server refuses the sign-in.
        Phone phone = signIn(newEmail(), "secret1");
        assertEquals(Arrays.asList("Wrong email or password"), phone.toasts());
        assertNull(savedToken());
    }

    @Test
    public void signInSavesTokenAndOpensMain() throws Exception {
        String email = newEmail();
        account(email);
        Phone phone = signIn(email, "secret1");
        assertTrue(phone.top() instanceof MainActivity);
        assertEquals(co.syteren.wallet.models.User.getInstance().getToken(), savedToken());
    }

    @Test
    public void verifyRejectsWrongCodeThenSignsInWithMailedOne() throws Exception {
        String email = newEmail();
        // Registered but not yet verified, so sign-in goes on to ask for a code.
        call("POST", "/auth/register", null, new org.json.JSONObject().put("email", email).put("password", "secret1"));
        Phone phone = signIn(email, "secret1");
        phone.find("etVerify");
        phone.type("etVerify", "000000");
        phone.tap("rlVerify");
        assertEquals(Arrays.asList("Wrong verification code"), phone.toasts());
        assertNull(savedToken());

        phone.type("etVerify", verifyCode(email));
        phone.tap("rlVerify");
        assertTrue(phone.top() instanceof MainActivity);
        assertTrue(savedToken() != null);
    }

    @Test
    public void signUpChecksFieldsBeforeSending() throws Exception {
        Phone phone = Phone.launch();
        phone.tap("tvSignUp");
        String email = newEmail();
        phone.type("etEmail", "not-an-email");
        phone.type("etPass", "secret1");
        phone.type("etConfirmPass", "secret1");
        phone.tap("rlSignUp");
        phone.type("etEmail", email);
        phone.type("etConfirmPass", "secret2");
        phone.tap("rlSignUp");
        // A malformed email and a mismatched confirmation each give the same toast, and no mail
        // goes out.
        assertEquals(Arrays.asList("email or password not valid", "email or password not valid"), phone.toasts());
        assertNull(server.lastMail(email));

        phone.type("etConfirmPass", "secret1");
        phone.tap("rlSignUp");
        // Exactly one toast, for the server's reply, whatever its text.
        assertEquals(1, phone.toasts().size());
        assertEquals("Sign in", text(phone, "tvTitle"));
        assertTrue(server.lastMail(email).contains("verification code"));
    }

    @Test
    public void forgotPasswordChecksEmailThenToastsReply() throws Exception {
        String email = newEmail();
        account(email);
        Phone phone = Phone.launch();
        phone.tap("tvForgotPass");
        phone.type("etEmail", "bad@");
        phone.tap("rlSend");
        assertEquals(Arrays.asList("email not valid"), phone.toasts());

        phone.type("etEmail", newEmail());
        phone.tap("rlSend");
        // An unknown address still gives exactly one reply toast.
        assertEquals(1, phone.toasts().size());

        phone.type("etEmail", email);
        phone.tap("rlSend");
        assertEquals(1, phone.toasts().size());
        assertTrue(server.lastMail(email).contains("password"));
    }

    @Test
    public void failedRequestIsToastedWhenAsked() throws Exception {
        Phone phone = Phone.launch();
        phone.tap("tvForgotPass");
        phone.type("etEmail", newEmail());
        // Nothing listens on port 1 here, so the connection is refused; the finally block restores
        // the property so later tests reach the server.
        System.setProperty("wallet.api", "http://127.0.0.1:1");
        try {
            phone.tap("rlSend");
        } finally {
            System.setProperty("wallet.api", server.url());
        }
        assertTrue(phone.toasts().get(0).contains("ConnectException"));
    }
}

/*
 * Checks the settings tab after signing in through the form. The policy and about rows each load a
 * page under the server's url into the wv WebView, and the set-pin row opens SetPinCodeActivity.
 */
package co.syteren.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import co.syteren.wallet.activities.SetPinCodeActivity;
import co.syteren.wallet.start.Phone;

import org.junit.Test;

/** Settings. */
public class SettingsTest extends AppTest {

    @Test
    public void rowsOpenSetPinAndTheSignInPages() throws Exception {
        // Goes through the sign-in form by hand, with the account's email and password, instead of
        // through signedIn.
        Phone phone = Phone.launch();
        String email = newEmail();
        account(email);
        phone.type("etEmail", email);
        phone.type("etPass", "secret1");
        phone.tap("rlSignin");
        phone.tap("bottom_nav_settings");
        assertEquals("Settings", text(phone, "tvTitle"));

        phone.tap("llPolicy");
        assertEquals(server.url() + "/policy", shadowOf((WebView) phone.find("wv")).getLastLoadedUrl());
        // back and ivBack each leave the WebView screen, so every row is tapped from the settings
        // tab.
        phone.back();
        phone.tap("llAboutUs");
        assertEquals(server.url() + "/about", shadowOf((WebView) phone.find("wv")).getLastLoadedUrl());
        phone.tap("ivBack");

        phone.tap("llSetPin");
        assertTrue(phone.top() instanceof SetPinCodeActivity);
    }
}

/*
 * Base for the app tests. It starts one WalletApiServer for the whole JVM and points the app at it
 * through the wallet.api system property. Helpers create accounts and call the server over HTTP
 * directly, outside the app. After each test the app's static database and user instances are
 * reset, so the next launch starts cold. Tests start the app through Phone, optionally with a
 * token already saved as after an earlier sign-in.
 */
package co.syteren.wallet;

import android.content.Context;

import co.syteren.wallet.models.AppDatabase;
import co.syteren.wallet.models.User;
import co.syteren.wallet.start.Phone;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import walletapi.WalletApiServer;

/**
 * Runs the app as a user runs it: from its launcher activity, against the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Static and created once; later test classes reuse the same server.
     */
    protected static WalletApiServer server;
    private static final OkHttpClient http = new OkHttpClient();
    /**
     * Counts addresses made in this JVM, to keep each one unique.
     */
    private static int accounts;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) server = WalletApiServer.start(0);
        // The app reads its API base from this property; failedRequestIsToastedWhenAsked relies on
        // changing it mid-test.
        System.setProperty("wallet.api", server.url());
    }

    /** The app's process ends with each test: its database and signed-in user go with it. */
    @After
    public void endProcess() {
        // Closed before the field is cleared, so the next getDB opens a new instance instead of
        // reusing the old one.
        AppDatabase db = ReflectionHelpers.getStaticField(AppDatabase.class, "instance");
        if (db != null) db.close();
        ReflectionHelpers.setStaticField(AppDatabase.class, "instance", null);
        ReflectionHelpers.setStaticField(User.class, "instance", null);
    }

    protected static String newEmail() {
        // Counter plus nanoTime keeps addresses unique across classes that share the server.
        return "user" + (++accounts) + "." + System.nanoTime() + "@example.com";
    }

    protected static JSONObject call(String method, String path, String token, JSONObject body) throws Exception {
        Request.Builder request = new Request.Builder().url(server.url() + path)
                .method(method, body == null ? null : RequestBody.create(MediaType.parse("application/json"), body.toString()));
        if (token != null) request.header("Authorization", "Bearer " + token);
        // Parses the body as JSON whatever the response status.
        return new JSONObject(http.newCall(request.build()).execute().body().string());
    }

    protected static String verifyCode(String email) {
        String mail = server.lastMail(email);
        // Takes the last six characters of the latest mail to that address as the code.
        return mail.substring(mail.length() - 6);
    }

    /** A verified account with password "secret1"; returns its token. */
    protected static String account(String email) throws Exception {
        JSONObject credentials = new JSONObject().put("email", email).put("password", "secret1");
        call("POST", "/auth/register", null, credentials);
        call("POST", "/auth/login", null, credentials);
        credentials.put("verify_code", verifyCode(email));
        // The second login carries the mailed code, and the token is read from data.token of its
        // reply.
        return call("POST", "/auth/login", null, credentials).getJSONObject("data").getString("token");
    }

    protected static JSONObject wallet(String token, String key) throws Exception {
        return call("GET", "/api/wallet/" + key, token, null).getJSONObject("data");
    }

    protected static JSONObject send(String token, String key, String address, String amount) throws Exception {
        return call("POST", "/api/send", token, new JSONObject().put("key", key).put("address", address).put("amount", amount));
    }

    protected static void saveToken(String token) {
        // commit writes synchronously, so the token is stored before Phone.launch reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("Wallet", Context.MODE_PRIVATE)
                .edit().putString("token", token).commit();
    }

    /** The app started by a user who signed in before. */
    protected static Phone signedIn(String token) throws Exception {
        saveToken(token);
        return Phone.launch();
    }

    protected static String text(Phone phone, String id) {
        return ((android.widget.TextView) phone.find(id)).getText().toString();
    }
}

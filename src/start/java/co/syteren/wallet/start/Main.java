package co.syteren.wallet.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import walletapi.WalletApiServer;

/**
 * The start: the API stand-in on a free localhost port, and the app, pointed at it, in Robolectric.
 */
public class Main {
    public static void main(String[] args) throws Exception {
        WalletApiServer server = WalletApiServer.start(0);
        System.out.println("wallet API stub listening on " + server.url());
        System.setProperty("wallet.api", server.url());
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(PhoneSession.class);
        for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}

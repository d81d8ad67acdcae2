/*
 * Covers the home, receive, transaction detail and coin info screens of a signed-in account, plus
 * leaving the app with back. Accounts and sends are set up over the API with account, wallet and
 * send before the phone signs in. The helpers read back what the screens hold: the clipboard text,
 * a RecyclerView's row count, and the wallet list of /api/index/ turned into Coin objects for
 * fragments handed to MainActivity.transaction directly. tapBeforeReplies clicks a QR button while
 * its screen is still loading, and the tests then check that no dialog is left behind.
 */
package co.syteren.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import co.syteren.wallet.activities.CoinInfoActivity;
import co.syteren.wallet.activities.CoinInfoDetailActivity;
import co.syteren.wallet.activities.MainActivity;
import co.syteren.wallet.fragments.Main_Home;
import co.syteren.wallet.fragments.Main_Receive;
import co.syteren.wallet.models.Coin;
import co.syteren.wallet.start.Phone;
import co.syteren.wallet.widget.CustomViewPager;

import java.time.Duration;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Home, transaction detail, receive, leave, coin info, older screens. */
public class WalletTest extends AppTest {

    /**
     * Reads the first item of the primary clip as text. If nothing was copied, getPrimaryClip
     * gives null and this throws.
     */
    private static String clipboard() {
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /**
     * Counts the adapter's items rather than its child views, so rows scrolled out of sight still
     * count.
     */
    private static int rows(Phone phone, String id) {
        return ((RecyclerView) phone.find(id)).getAdapter().getItemCount();
    }

    /**
     * Builds one Coin per wallet in the order /api/index/ lists them, with the 256x256 icon URL
     * and an empty last argument. A wallet's place in this list is the row the tests tap later.
     */
    private static ArrayList<Coin> coins(String token) throws Exception {
        JSONArray wallets = call("GET", "/api/index/", token, null).getJSONObject("data").getJSONArray("wallets");
        ArrayList<Coin> coins = new ArrayList<>();
        for (int i = 0; i < wallets.length(); i++) {
            JSONObject w = wallets.getJSONObject(i);
            coins.add(new Coin(w.getString("key"), w.getString("name"), w.getString("ticker"),
                    w.getJSONObject("icon").getString("s256x256"), w.getString("balance"), w.getInt("status"), ""));
        }
        return coins;
    }

    /** Opens a screen by OPENER and taps its QR button before the screen's requests are answered. */
    private static void tapBeforeReplies(Phone phone, View opener, String qrButton) throws Exception {
        opener.performClick();
        // idle runs only the tasks already queued on the main looper, so the opened screen exists
        // but the QR click lands before settle.
        shadowOf(Looper.getMainLooper()).idle();
        phone.find(qrButton).performClick();
        phone.settle();
        // The early click must not leave a dialog open, even after settle has let the pending work
        // finish.
        assertFalse(phone.show().contains("== dialog =="));
    }

    @Test
    public void homeShowsEtmWalletPendingFirstAndLoadsNextPage() throws Exception {
        String token = account(newEmail());
        String to = wallet(account(newEmail()), "etm").getString("address");
        // Eleven sends of 1 ETM take the 1000 ETM a new account shows down to 1000 - 11 = 989,
        // which the volume line reads.
        for (int i = 0; i < 11; i++) send(token, "etm", to, "1");
        Phone phone = signedIn(token);
        assertEquals("Elite", text(phone, "tvCoinName"));
        assertEquals("Volume: 989", text(phone, "tvCoinValue"));
        assertEquals("1 ETM = $0.25", text(phone, "tvRate"));
        assertEquals(11, rows(phone, "rvTransaction"));
        // Row 0 is one of the 1 ETM sends, and at least one row is still shown as Pending.
        assertTrue(phone.show().contains("[0] 1 | ETM | "));
        assertTrue(phone.show().contains("| Pending"));

        // a fling slows down, so each step moves less than the one before
        ((RecyclerView) phone.find("rvTransaction")).fling(0, 8000);
        // The row count goes from 11 to 12 only after the fling settles, so scrolling to the end
        // loads one more row.
        phone.settle();
        assertEquals(12, rows(phone, "rvTransaction"));
    }

    @Test
    public void qrDialogCopiesSavesAndCloses() throws Exception {
        String token = account(newEmail());
        String address = wallet(token, "etm").getString("address");
        Phone phone = signedIn(token);
        phone.tap("bottom_nav_receive");
        // The early QR tap from home must leave nothing open, so the following btQrCode tap is the
        // one that opens the dialog.
        tapBeforeReplies(phone, phone.find("bottom_nav_home"), "btQrCode");
        phone.tap("btQrCode");
        assertEquals(address, text(phone, "tvAddress"));
        phone.tap("btCopyAddress");
        assertEquals(address, clipboard());
        phone.tap("btSaveImage");
        phone.allow();
        // Index 1 because one toast came before the save one. The save toast is checked only after
        // allow.
        assertTrue(phone.toasts().get(1).startsWith("Save success: "));
        phone.tap("btClose");
        assertFalse(phone.show().contains("== dialog =="));
    }

    @Test
    public void tappingTransactionOpensDetailAndCopiesTxid() throws Exception {
        String token = account(newEmail());
        String to = wallet(account(newEmail()), "etm").getString("address");
        // The txid from the send reply is what the detail screen and the clipboard must show.
        String txid = send(token, "etm", to, "2.5").getJSONObject("data").getString("txid");
        Phone phone = signedIn(token);
        phone.tap("rvTransaction", 0);
        assertTrue(phone.top() instanceof CoinInfoDetailActivity);
        assertEquals("ETM", text(phone, "tvCoin"));
        assertEquals("2.5", text(phone, "tvAmount"));
        // The send was just made, so its detail reads Pending with 0 confirmations.
        assertEquals("Pending", text(phone, "tvStatus"));
        assertEquals("0", text(phone, "tvConfirm"));
        assertEquals(to, text(phone, "tvAddress"));
        assertEquals(txid, text(phone, "tvTxId"));
        phone.tap("tvCopyTxId");
        assertEquals(txid, clipboard());
        phone.back();
        assertTrue(phone.top() instanceof MainActivity);
    }

    @Test
    public void receiveShowsFirstWalletAndCopiesAddress() throws Exception {
        String token = account(newEmail());
        String address = wallet(token, "etm").getString("address");
        Phone phone = signedIn(token);
        // ETM is the first wallet, so after the early tap the receive tab shows its name and the
        // address read over the API.
        tapBeforeReplies(phone, phone.find("bottom_nav_receive"), "llShowQrCode");
        assertEquals("ETM", text(phone, "tvCoinName"));
        assertEquals(address, text(phone, "tvAddress"));
        phone.tap("llCopyAddress");
        assertEquals(address, clipboard());
        phone.tap("llShowQrCode");
        assertTrue(phone.show().contains("btSaveImage"));
    }

    @Test
    public void backTwiceWithinTwoSecondsCloses() throws Exception {
        Phone phone = signedIn(account(newEmail()));
        phone.back();
        assertEquals("Press again to exit", phone.toasts().get(0));
        // 2100 ms is past the two-second window, so the next back only prompts again and the app
        // stays open. Only the back right after it closes it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        phone.back();
        assertFalse(phone.closed());
        phone.back();
        assertTrue(phone.closed());
    }

    @Test
    public void coinListOpensCoinInfoWithTransactionsAndChart() throws Exception {
        String token = account(newEmail());
        Phone phone = signedIn(token);
        CoinInfoActivity early = Robolectric.buildActivity(CoinInfoActivity.class, new Intent().putExtra("Info", "eth")).setup().get();
        // This CoinInfoActivity is built apart from the phone, and its QR button is clicked
        // straight after setup. It must still end with a single fragment.
        early.findViewById(R.id.btQrCode).performClick();
        phone.settle();
        assertEquals(1, early.getSupportFragmentManager().getFragments().size());
        ((MainActivity) phone.top()).transaction(Main_Home.newInstance("$1", "", "rate", coins(token)));
        // Main_Home is given the Coin list from coins(token) in ETM, BTC, ETH order, so row 2
        // opens Ethereum.
        phone.settle();
        phone.tap("rvCoin", 2);
        assertTrue(phone.top() instanceof CoinInfoActivity);
        assertEquals("Ethereum", text(phone, "tvTitle"));
        // A new account holds 2 ETH, and its list shows a single transaction row.
        assertEquals("Volume: 2", text(phone, "tvCoinValue"));
        assertEquals(1, rows(phone, "rvTransaction"));

        CustomViewPager pager = (CustomViewPager) phone.find("vp");
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        // The pager takes this touch on the first tab and refuses the same touch once tab 1 is
        // chosen, so swiping is off on the chart tab.
        assertTrue(pager.onTouchEvent(down));
        ((android.support.design.widget.TabLayout) phone.find("tabs")).getTabAt(1).select();
        phone.settle();
        assertFalse(pager.onTouchEvent(down));
        // The chart tab's WebView loads the chart_link that the eth wallet reply gives under
        // explorer.
        assertEquals(wallet(token, "eth").getJSONObject("wallet_struct").getJSONObject("explorer").getString("chart_link"),
                shadowOf((WebView) phone.find("wv")).getLastLoadedUrl());

        ((android.support.design.widget.TabLayout) phone.find("tabs")).getTabAt(0).select();
        phone.settle();
        // Back on tab 0, the single row opens the detail screen for ETH.
        phone.tap("rvTransaction", 0);
        assertTrue(phone.top() instanceof CoinInfoDetailActivity);
        assertEquals("ETH", text(phone, "tvCoin"));
    }

    @Test
    public void olderReceiveListOpensTheTappedCoin() throws Exception {
        String token = account(newEmail());
        Phone phone = signedIn(token);
        ((MainActivity) phone.top()).transaction(Main_Receive.newInstance(coins(token)));
        // The Main_Receive fragment takes the same Coin list, so row 1 is BTC and shows that
        // wallet's address from the API.
        phone.settle();
        phone.tap("rvReceive", 1);
        assertEquals("BTC", text(phone, "tvCoinName"));
        assertEquals(wallet(token, "btc").getString("address"), text(phone, "tvAddress"));
    }
}

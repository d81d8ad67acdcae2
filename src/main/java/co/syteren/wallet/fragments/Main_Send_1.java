/*
 * Shows a send form for one wallet and posts the send request. The arguments supply the coin list,
 * a prefilled address and amount, and a ticker. findCoin turns that ticker, and later the chosen
 * key, into the wallet shown, and setCoin is the one place that changes the coin field and its
 * views. Tapping the coin row opens CoinDialog to switch wallets. Tapping send checks the input
 * and posts key, address and amount with the user's token; onResponse then hands the reply's
 * status and message to MainActivity.
 */
package co.syteren.wallet.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import co.syteren.wallet.R;
import co.syteren.wallet.activities.MainActivity;
import co.syteren.wallet.models.Coin;
import co.syteren.wallet.network.RequestApi;
import co.syteren.wallet.utils.Utils;
import co.syteren.wallet.widget.dialogs.CoinDialog;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Send form: the chosen wallet with its available balance, the address and the amount. The reply
 * of the send request is shown by MainActivity's result screen.
 */
public class Main_Send_1 extends BaseFragment implements View.OnClickListener {

    private SimpleDraweeView ivCoin;
    private AppCompatTextView tvCoinName, tvBalance;
    private AppCompatEditText etAddress, etAmount;

    /**
     * Replaced by updateAvailableBalance whenever the coins are reloaded; findCoin always searches
     * this list.
     */
    private ArrayList<Coin> listCoin;
    /**
     * The chosen wallet, null while the coin list is empty.
     */
    private Coin coin;

    public Main_Send_1() {
        // Required empty contructor
    }

    /**
     * The wallet first chosen is the one whose key or ticker equals ticker, ignoring case, else the
     * first of the list.
     */
    public static Main_Send_1 newInstance(ArrayList<Coin> coins, String address, String amount, String ticker) {
        Main_Send_1 fragment = new Main_Send_1();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("coins", coins);
        bundle.putString("address", address);
        bundle.putString("amount", amount);
        bundle.putString("ticker", ticker);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.main_send_1;
    }

    @Override
    protected String getToolbarTitle() {
        return "Send";
    }

    @Override
    protected boolean showBackButton() {
        return false;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listCoin = getArguments().getParcelableArrayList("coins");
        String address = getArguments().getString("address");
        String amount = getArguments().getString("amount");

        ivCoin = view.findViewById(R.id.ivCoin);
        tvCoinName = view.findViewById(R.id.tvCoinName);
        tvBalance = view.findViewById(R.id.tvBalance);
        etAddress = view.findViewById(R.id.etAddress);
        etAmount = view.findViewById(R.id.etAmount);
        view.findViewById(R.id.llCoin).setOnClickListener(this);
        view.findViewById(R.id.rlSend).setOnClickListener(this);

        // Null arguments become empty fields rather than the text null.
        etAddress.setText(address != null ? address : "");
        etAmount.setText(amount != null ? amount : "");
        // A null ticker, or one that matches nothing, leaves the first coin chosen. An empty list
        // leaves coin null and the views unfilled.
        setCoin(findCoin(getArguments().getString("ticker")));
    }

    /**
     * Takes the reloaded coins and shows the balance of the chosen wallet again.
     */
    public void updateAvailableBalance(ArrayList<Coin> coins) {
        listCoin = coins;
        // Searching by the chosen coin's key keeps the same wallet after a reload and shows its
        // new balance; if that wallet is gone, the first coin is taken. With nothing chosen yet,
        // it falls back to the ticker from the arguments.
        setCoin(findCoin(coin != null ? coin.getKey() : getArguments().getString("ticker")));
    }

    /**
     * The coin whose key or ticker equals keyOrTicker, ignoring case, else the first one, or null
     * for an empty list.
     */
    private Coin findCoin(String keyOrTicker) {
        // With coins whose keys are eth and btc, "BTC" returns the btc coin and "doge" falls back
        // to the eth coin. A null argument matches nothing, since equalsIgnoreCase(null) is false.
        for (Coin c : listCoin) {
            if (c.getKey().equalsIgnoreCase(keyOrTicker) || c.getTicker().equalsIgnoreCase(keyOrTicker)) {
                return c;
            }
        }
        return listCoin.isEmpty() ? null : listCoin.get(0);
    }

    @SuppressLint("SetTextI18n")
    private void setCoin(Coin coin) {
        this.coin = coin;
        // With null, the old icon, name and balance stay on screen, but the null coin field blocks
        // sending until a wallet is chosen.
        if (coin == null)
            return;
        ivCoin.setImageURI(coin.getIcon());
        tvCoinName.setText(coin.getName());
        tvBalance.setText(coin.getBalance() + " " + coin.getTicker());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llCoin:
                CoinDialog coinDialog = CoinDialog.newInstance(listCoin);
                coinDialog.setListener(new CoinDialog.ItemClickListener() {
                    @Override
                    public void onItemClick(Coin selected) {
                        // The dialog's pick becomes the chosen wallet; the address and amount
                        // fields keep what was typed.
                        setCoin(selected);
                    }
                });
                coinDialog.show(getFragmentManager(), null);
                break;
            case R.id.rlSend:
                // Without a wallet there is no key to send, so no request is built.
                if (coin == null) {
                    Utils.showShortToast(getContext(), "Please choose a wallet");
                    break;
                }
                String address = etAddress.getText().toString().trim();
                String amount = etAmount.getText().toString().trim();
                // Both fields are trimmed first. An amount such as "0", "-1" or "abc" is refused,
                // while "0.25" passes.
                if (address.isEmpty() || !isPositiveNumber(amount)) {
                    Utils.showShortToast(getContext(), "address or amount not valid");
                    break;
                }
                try {
                    JSONObject jsonBody = new JSONObject();
                    jsonBody.put("key", coin.getKey());
                    jsonBody.put("address", address);
                    // The trimmed text is sent, not the parsed double, so "0.50" goes out as
                    // "0.50".
                    jsonBody.put("amount", amount);
                    RequestBody body = RequestBody.create(RequestApi.JSON, jsonBody.toString());
                    // authorized(true) attaches the signed-in user's token, and showMessage(true)
                    // lets network and parse errors appear as toasts.
                    new RequestApi.Builder(getContext(), this)
                            .authorized(true)
                            .showMessage(true)
                            .method("POST")
                            .body(body)
                            .build()
                            .execute("https://api.wallet.example/api/send");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private boolean isPositiveNumber(String amount) {
        try {
            return Double.parseDouble(amount) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    public void onResponse(JSONObject result, int requestCode) throws Exception {
        // A reply without an integer status makes getInt throw. RequestApi catches that and toasts
        // its message, since this request was built with showMessage(true).
        int status = result.getInt("status");
        String message = result.optString("message");
        ((MainActivity) getActivity()).startSendResultActivity(status, message);
    }
}

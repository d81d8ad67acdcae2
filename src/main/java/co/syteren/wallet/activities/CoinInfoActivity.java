/*
 * Shows one coin's details and its transaction history, keyed by the "Info" string extra of the
 * launching Intent. onCreate attaches a CoinInfoFragment, then fires two authorized RequestApi
 * calls. Their replies come back through onResponse, which tells them apart by request code. The
 * info reply fills the title and the fragment. The transaction reply is parsed into
 * CoinTransaction objects and handed to the fragment as one list. requestTransaction advances the
 * shared page counter, and openTransactionDetail passes the loaded coin and a chosen transaction
 * on to CoinInfoDetailActivity.
 */
package co.syteren.wallet.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import co.syteren.wallet.R;
import co.syteren.wallet.fragments.CoinInfoFragment;
import co.syteren.wallet.models.CoinInfo;
import co.syteren.wallet.models.CoinTransaction;
import co.syteren.wallet.network.RequestApi;
import co.syteren.wallet.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CoinInfoActivity extends AppCompatActivity implements RequestApi.Listener {
    /**
     * Coin key from the "Info" extra, used to build both request URLs.
     */
    private String key;
    /**
     * Null until the GET_COIN_INFO reply has been handled.
     */
    private CoinInfo coinInfo;
    private AppCompatTextView tvTitle;
    private CoinInfoFragment coinInfoFragment;

    /**
     * Request codes echoed back in onResponse to route each reply to its parser.
     */
    private static final int GET_COIN_INFO = 1;
    private static final int GET_COIN_TRANSACTION = 2;

    /**
     * Last transaction page requested; 0 means none yet, so the first requestTransaction asks for
     * page 1.
     */
    private int page = 0;

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Offset the root layout by the status bar and navigation bar heights
        int statusBarHeight = Utils.getStatusBarHeight(this);
        int navigationHeight = Utils.getBottomNavigationHeight(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coin_info);

        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) findViewById(R.id.rlRoot).getLayoutParams();
        layoutParams.setMargins(0,statusBarHeight,0,navigationHeight);

        tvTitle = findViewById(R.id.tvTitle);

        AppCompatImageView ivBack = findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        // Committing is asynchronous, so the fragment may not be added yet when the first reply
        // arrives; onResponse checks isAdded for that reason.
        coinInfoFragment = new CoinInfoFragment();
        transaction.replace(R.id.content_frame, coinInfoFragment);
        transaction.commit();

        // The launching Intent must carry an "Info" string extra.
        key = getIntent().getExtras().getString("Info");

        new RequestApi.Builder(CoinInfoActivity.this, CoinInfoActivity.this)
                .requestCode(GET_COIN_INFO)
                .authorized(true)
                .build()
                .execute(Utils.URL_GET_COIN_INFO(key));

        // Runs with page 0, so page 1 is requested at once, alongside the info request.
        requestTransaction();
    }


    @Override
    public void onResponse(JSONObject jsonObject, int requestCode) throws Exception {
        if (requestCode == GET_COIN_INFO) {
            // Info reply: the "data" object becomes the CoinInfo kept for openTransactionDetail.
            coinInfo = new CoinInfo(jsonObject.getJSONObject("data"));
            tvTitle.setText(coinInfo.getName());
            // If the fragment is not yet added, the coin is still stored in coinInfo but is not
            // pushed to the fragment.
            if (coinInfoFragment != null && coinInfoFragment.isAdded()) {
                coinInfoFragment.updateData(coinInfo);
            }
        } else if (requestCode == GET_COIN_TRANSACTION) {
            JSONObject data = jsonObject.getJSONObject("data");

            // Each transaction's explorer link is link plus tx with "%s" swapped for the txid; for
            // example, link "L" and tx "/tx/%s" with txid "ab" give "L/tx/ab".
            JSONObject explorer = data.getJSONObject("wallet_info").getJSONObject("explorer");
            String explorerLink = explorer.getString("link");
            String explorerTx = explorer.getString("tx");

            String ticker = data.getJSONObject("wallet_info").getString("ticker");

            String amount;
            String address;
            String confirmation;
            String txId;
            String link;
            String time;

            JSONObject transactionObj;

            JSONArray pendingTransactions = data.getJSONArray("pending_transactions");
            ArrayList<CoinTransaction> transactions = new ArrayList<>();

            // Pending entries are read only for non-ETH tickers and go first in the list, flagged
            // pending; any category other than "receive" counts as a send.
            if (!ticker.equals("ETH")) {
                for (int i = 0; i < pendingTransactions.length(); i++) {
                    transactionObj = pendingTransactions.getJSONObject(i);
                    boolean isSend = !transactionObj.getString("category").equals("receive");

                    amount = transactionObj.getString("amount");
                    address = transactionObj.getString("address");
                    txId = transactionObj.getString("txid");
                    link = explorerLink + explorerTx.replace("%s", txId);
                    time = transactionObj.getString("timereceived");
                    confirmation = transactionObj.getString("confirmations");

                    transactions.add(new CoinTransaction(isSend, amount, ticker, address, txId, link, time, true, confirmation));
                }
            }

            JSONArray transactionObjects;
            // ETH replies nest the confirmed list under transactions.data; other tickers give
            // transactions as a plain array.
            if (ticker.equals("ETH")) {
                transactionObjects = data.getJSONObject("transactions").getJSONArray("data");
            } else {
                transactionObjects = data.getJSONArray("transactions");
            }

            for (int i = 0; i < transactionObjects.length(); i++) {
                transactionObj = transactionObjects.getJSONObject(i);
                // Confirmed entries take their direction from method == "send"; for a send the
                // address is the recipient ("to" or "to_address"), otherwise "from" for ETH and
                // "address" for other tickers.
                boolean isSend = transactionObj.getString("method").equals("send");
                if (ticker.equals("ETH")) {
                    amount = transactionObj.getString("amount");
                    address = isSend ? transactionObj.getString("to") : transactionObj.getString("from");
                } else {
                    amount = transactionObj.getString("amount");
                    address = isSend ? transactionObj.getString("to_address") : transactionObj.getString("address");
                }
                time = transactionObj.getString("timereceived");
                txId = transactionObj.getString("txid");
                link = explorerLink + explorerTx.replace("%s", txId);
                confirmation = transactionObj.getString("confirmations");

                transactions.add(new CoinTransaction(isSend, amount, ticker, address, txId, link, time, false, confirmation));
            }

            // The combined pending and confirmed list is handed over only when the fragment is
            // attached; otherwise this page's list is not shown.
            if (coinInfoFragment != null && coinInfoFragment.isAdded()) {
                coinInfoFragment.updateTransaction(transactions);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Reverse slide animation, set after super so it replaces the default finish transition.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Each call advances page by one and requests that page; only the call made while page is 0
     * fires immediately.
     */
    public void requestTransaction() {
        if (page == 0) {
            page++;
            new RequestApi.Builder(CoinInfoActivity.this, CoinInfoActivity.this)
                    .requestCode(GET_COIN_TRANSACTION)
                    .authorized(true)
                    .build()
                    .execute(Utils.URL_GET_COIN_TRANSACTION(key, page));
        } else {
            // Request the next page after a one second delay
            final Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // page is incremented inside the delayed task, so the page number is fixed
                    // only when the request actually fires.
                    page++;
                    new RequestApi.Builder(CoinInfoActivity.this, CoinInfoActivity.this)
                            .requestCode(GET_COIN_TRANSACTION)
                            .authorized(true)
                            .build()
                            .execute(Utils.URL_GET_COIN_TRANSACTION(key, page));
                }
            }, 1 * 1000);
        }
    }

    /**
     * coinInfo and transaction travel as Parcelable extras under "info" and "transaction", the
     * keys CoinInfoDetailActivity reads.
     */
    public void openTransactionDetail(CoinTransaction transaction) {
        Intent intent = new Intent(this, CoinInfoDetailActivity.class);
        intent.putExtra("info", coinInfo);
        intent.putExtra("transaction", transaction);
        startActivityForResult(intent, 1000);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}

/*
 * Shows one coin's dashboard: a header with its images, name, volume, total and rate, and a paged
 * list of its transactions. setCoin stores the coin key and fires two authorized requests, one for
 * coin info and one for the first transaction page. onResponse routes each reply by request code
 * to one of the two updateData overloads. Scrolling down to the last row appends a null
 * placeholder row, sets isLoadMore and asks for the next page after a one-second delay. The
 * following transaction reply drops that placeholder before appending its rows.
 */
package co.syteren.wallet.fragments;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import co.syteren.wallet.R;
import co.syteren.wallet.activities.MainActivity;
import co.syteren.wallet.adapters.RvCoinTransactionAdapter;
import co.syteren.wallet.models.Coin;
import co.syteren.wallet.models.CoinInfo;
import co.syteren.wallet.models.CoinTransaction;
import co.syteren.wallet.network.RequestApi;
import co.syteren.wallet.utils.Utils;
import co.syteren.wallet.widget.dialogs.QrCodeDialog;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Main_Home_New extends BaseFragment implements View.OnClickListener {

    /**
     * Request codes passed to RequestApi and echoed back to onResponse, which uses them to tell a
     * coin-info reply from a transaction-page reply.
     */
    private final static int GET_COIN_INFO = 1;
    private final static int GET_COIN_TRANSACTION = 2;

    private SimpleDraweeView ivCover, ivCoin;
    private AppCompatTextView tvCoinName, tvCoinValue, tvEstimate, tvRate;
    private RvCoinTransactionAdapter adapter;
    /**
     * Runs the delayed next-page requests; onDetach clears it so none fire after the fragment is
     * detached.
     */
    private Handler handler = new Handler();
    private String key;
    /**
     * Null until the first coin-info reply arrives; the QR button and item taps read it.
     */
    private CoinInfo coinInfo;
    /**
     * Last transaction page requested, where 0 means none yet; requestTransaction increments it
     * before each request, so the first page sent is 1.
     */
    private int page = 0;

    /**
     * The adapter renders from this same list, and while a next page is in flight it may end with
     * a null entry that acts as a loading row. It is only created when null, so rows survive view
     * recreation.
     */
    private ArrayList<CoinTransaction> listTransaction;

    private int totalItemCount, lastVisibleItem;
    /**
     * True from the moment a next page is requested until its reply reaches updateData; it blocks
     * further load-more triggers in between.
     */
    private boolean isLoadMore;

    public Main_Home_New() {
        // Required empty contructor
    }

    /**
     * Stores the coin in the arguments under the key that onViewCreated reads back, so a recreated
     * fragment gets the same coin.
     */
    public static Main_Home_New newInstance(Coin coin) {
        Main_Home_New mainHomeNew = new Main_Home_New();
        Bundle bundle = new Bundle();
        bundle.putParcelable("Coin", coin);
        mainHomeNew.setArguments(bundle);
        return mainHomeNew;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ivCover = view.findViewById(R.id.ivCover);
        ivCoin = view.findViewById(R.id.ivCoin);
        tvCoinName = view.findViewById(R.id.tvCoinName);
        tvCoinValue = view.findViewById(R.id.tvCoinValue);
        tvEstimate = view.findViewById(R.id.tvEstimate);
        tvRate = view.findViewById(R.id.tvRate);
        view.findViewById(R.id.btQrCode).setOnClickListener(this);

        RecyclerView rvTransaction = view.findViewById(R.id.rvTransaction);
        final LinearLayoutManager llm = new LinearLayoutManager(getContext());
        rvTransaction.setLayoutManager(llm);

        DividerItemDecoration decoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        decoration.setDrawable(new ColorDrawable(ContextCompat.getColor(getContext(), R.color.darker_gray)));
        rvTransaction.addItemDecoration(decoration);

        if (listTransaction == null)
            listTransaction = new ArrayList<>();
        // Item taps hand the transaction and the current coinInfo, which may still be null, to the
        // hosting activity, which must be a MainActivity for the cast.
        adapter = new RvCoinTransactionAdapter(listTransaction, new RvCoinTransactionAdapter.ItemClickListener() {
            @Override
            public void onItemClickListener(CoinTransaction item) {
                ((MainActivity) getActivity()).openTransactionDetail(item, coinInfo);
            }
        });

        rvTransaction.setAdapter(adapter);

        rvTransaction.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = llm.getItemCount();
                lastVisibleItem = llm.findLastVisibleItemPosition();
                // Fires when the last item is visible, the list is not empty and no load is
                // pending. For example, 20 items with last visible position 19 give 20 <= 20. The
                // dy > 0 check limits this to downward scrolls.
                if (!isLoadMore && (totalItemCount <= (lastVisibleItem + 1)) && totalItemCount > 0) {
                    if (dy > 0) {
                        listTransaction.add(null);
                        // The insert notification is posted rather than sent directly, so the
                        // adapter is not changed inside the scroll callback.
                        rvTransaction.post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyItemInserted(listTransaction.size() - 1);
                            }
                        });
                        isLoadMore = true;
                        requestTransaction();
                    }
                }
            }
        });

        // Without arguments no coin is set and no request is made, leaving the header and list
        // empty.
        if (getArguments() == null)
            return;
        Coin curCoin = getArguments().getParcelable("Coin");
        if (curCoin != null)
            setCoin(curCoin);
    }

    @Override
    public void onResponse(JSONObject response, int requestCode) throws Exception {
        if (requestCode == GET_COIN_INFO) {
            // updateData stores the parsed info as well, so this assignment and the one there hold
            // the same object.
            coinInfo = new CoinInfo(response.getJSONObject("data"));
            updateData(coinInfo);
        } else if (requestCode == GET_COIN_TRANSACTION) {
            JSONObject jsonObject = response.getJSONObject("data");
            // Every explorer link is the link value followed by the tx template with %s replaced
            // by the hash. For example, link "L", tx "t/%s" and hash "h" give "Lt/h".
            JSONObject objectExplorer = jsonObject.getJSONObject("wallet_info").getJSONObject("explorer");
            String linkExplorer = objectExplorer.getString("link");
            String txExplorer = objectExplorer.getString("tx");
            String ticker = jsonObject.getJSONObject("wallet_info").getString("ticker");


            // The pending array is read for every ticker, so a reply without it throws a
            // JSONException. Its entries become rows, flagged pending and placed first in the
            // page, only when the ticker is not ETH.
            JSONArray pendingArray = jsonObject.getJSONArray("pending_transactions");
            ArrayList<CoinTransaction> listTransaction = new ArrayList<>();

            if (!ticker.equals("ETH")) {
                for (int i = 0; i < pendingArray.length(); i++) {
                    JSONObject object = pendingArray.getJSONObject(i);
                    // Any category other than receive counts as sent.
                    boolean isSent = !object.getString("category").equals("receive");
                    String amount = object.getString("amount");
                    String address = object.getString("address");
                    String hash = object.getString("txid");
                    String linkHash = linkExplorer + txExplorer.replace("%s", hash);
                    String time = object.getString("timereceived");
                    String confirm = object.getString("confirmations");
                    listTransaction.add(new CoinTransaction(isSent, amount, ticker, address, hash, linkHash, time, true, confirm));
                }
            }

            JSONArray transactionArray;
            // ETH replies nest the confirmed rows under transactions.data and name the counterpart
            // fields to and from; other tickers give a flat array with to_address and address.
            if (ticker.equals("ETH")) {
                transactionArray = jsonObject.getJSONObject("transactions").getJSONArray("data");
            } else {
                transactionArray = jsonObject.getJSONArray("transactions");
            }

            for (int i = 0; i < transactionArray.length(); i++) {
                JSONObject object = transactionArray.getJSONObject(i);
                // For confirmed rows the direction comes from method, and only the value send
                // marks a row as sent.
                boolean isSend = object.getString("method").equals("send");
                String amount, address;
                if (ticker.equals("ETH")) {
                    amount = object.getString("amount");
                    address = isSend ? object.getString("to") : object.getString("from");
                } else {
                    amount = object.getString("amount");
                    address = isSend ? object.getString("to_address") : object.getString("address");
                }
                String time = object.getString("timereceived");
                String hash = object.getString("txid");
                String linkHash = linkExplorer + txExplorer.replace("%s", hash);
                String confirm = object.getString("confirmations");
                listTransaction.add(new CoinTransaction(isSend, amount, ticker, address, hash, linkHash, time, false, confirm));
            }
            // The new page is appended after the rows already shown, not in place of them.
            updateData(listTransaction);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btQrCode:
                // coinInfo is set only after the GET_COIN_INFO response arrives; a tap before that
                // does nothing.
                if (coinInfo == null) break;
                QrCodeDialog.newInstance(coinInfo.getQrImg(), coinInfo.getAddress()).show(getFragmentManager(), null);
                break;
        }
    }

    public void setCoin(Coin coin) {
        key = coin.getKey();
        // Both requests go out together and their replies may arrive in either order; building the
        // transaction rows does not depend on coinInfo.
        new RequestApi.Builder(getContext(), this).requestCode(GET_COIN_INFO).authorized(true).build()
                .execute(Utils.URL_GET_COIN_INFO(key));

        requestTransaction();
    }

    /**
     * The first call sends page 1 at once. Later calls wait one second on the handler and
     * increment page only when the runnable runs, so a runnable dropped in onDetach leaves page
     * unchanged.
     */
    public void requestTransaction() {
        if (page == 0) {
            page++;
            new RequestApi.Builder(getContext(), this).requestCode(GET_COIN_TRANSACTION).authorized(true).build()
                    .execute(Utils.URL_GET_COIN_TRANSACTION(key, page));
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    page++;
                    new RequestApi.Builder(getContext(), Main_Home_New.this).requestCode(GET_COIN_TRANSACTION).authorized(true).build()
                            .execute(Utils.URL_GET_COIN_TRANSACTION(key, page));
                }
            }, 1000);
        }
    }

    @Override
    protected String getToolbarTitle() {
        return "Dashboard";
    }

    @Override
    protected boolean showBackButton() {
        return false;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.main_home_new;
    }

    @SuppressLint("SetTextI18n")
    public void updateData(CoinInfo info) {
        coinInfo = info;
        ivCover.setImageURI(info.getCoverImage());
        ivCoin.setImageURI(info.getIcon());
        tvCoinName.setText(info.getName());
        tvCoinValue.setText("Volume: " + info.getBalance1());
        tvEstimate.setText(info.getTotal());
        tvRate.setText(info.getRate());
    }

    /**
     * If a load-more was pending, the trailing null loading row is removed before appending, then
     * the whole list is redrawn. An empty page still clears the loading state, so a later downward
     * scroll can request the next page again.
     */
    public void updateData(ArrayList<CoinTransaction> list) {
        if (isLoadMore) {
            isLoadMore = false;
            if (listTransaction.size() > 0 && listTransaction.get(listTransaction.size() - 1) == null) {
                listTransaction.remove(listTransaction.size() - 1);
            }
        }
        listTransaction.addAll(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        handler.removeCallbacksAndMessages(null);
    }
}

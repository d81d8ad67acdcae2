/*
 * Lists the coins passed in its arguments and, when one is tapped, fetches that coin's info and
 * opens a Main_Receive_1 fragment showing it. The tap sends an authorized request with no request
 * code. onResponse treats every reply as coin info, parses its data object and hands the new
 * fragment to the hosting MainActivity.
 */
package co.syteren.wallet.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import co.syteren.wallet.R;
import co.syteren.wallet.activities.MainActivity;
import co.syteren.wallet.adapters.RvReceiveAdapter;
import co.syteren.wallet.models.Coin;
import co.syteren.wallet.models.CoinInfo;
import co.syteren.wallet.network.RequestApi;
import co.syteren.wallet.utils.Utils;

import java.util.ArrayList;

import org.json.JSONObject;

public class Main_Receive extends BaseFragment {

    /**
     * Shared with the adapter; setData refills it in place so the adapter keeps seeing the same
     * list object.
     */
    private ArrayList<Coin> listCoin;
    private RvReceiveAdapter adapter;

    public Main_Receive() {
        // Required empty contructor
    }

    public static Main_Receive newInstance(ArrayList<Coin> listCoins) {
        Main_Receive mainReceive = new Main_Receive();
        Bundle data = new Bundle();
        data.putParcelableArrayList("coins", listCoins);
        mainReceive.setArguments(data);
        return mainReceive;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView rvReceive = view.findViewById(R.id.rvReceive);
        rvReceive.setLayoutManager(new LinearLayoutManager(getContext()));
        rvReceive.setHasFixedSize(true);
        AppCompatTextView tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setText("Select your coin to show details");

        listCoin = new ArrayList<>();
        adapter = new RvReceiveAdapter(listCoin, new RvReceiveAdapter.ItemClickListener() {
            @Override
            public void onItemClickListener(Coin coin) {
                // The reply is not tied to the tapped row; onResponse builds the details view
                // purely from the returned data.
                new RequestApi.Builder(getContext(), Main_Receive.this).showMessage(true).authorized(true).build()
                        .execute(Utils.URL_GET_COIN_INFO(coin.getKey()));
            }
        });
        rvReceive.setAdapter(adapter);

        // Without arguments the list stays empty.
        if (getArguments() == null)
            return;
        ArrayList<Coin> listCoins = getArguments().getParcelableArrayList("coins");
        if (listCoins != null) {
            setData(listCoins);
        }
    }

    @Override
    public void onResponse(JSONObject response, int requestCode) throws Exception {
        // getActivity() is cast to MainActivity, so this fragment must be hosted by one.
        CoinInfo info = new CoinInfo(response.getJSONObject("data"));
        Main_Receive_1 fragment = Main_Receive_1.newInstance(info);
        ((MainActivity) getActivity()).transaction(fragment);
    }

    @Override
    protected String getToolbarTitle() {
        return "Receive";
    }

    @Override
    protected boolean showBackButton() {
        return false;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.main_receive;
    }

    /**
     * Replaces the whole list: three shown coins and two passed in leave two rows. onViewCreated
     * must have created the list and adapter first.
     */
    public void setData(ArrayList<Coin> listCoins) {
        this.listCoin.clear();
        this.listCoin.addAll(listCoins);
        adapter.notifyDataSetChanged();
    }
}

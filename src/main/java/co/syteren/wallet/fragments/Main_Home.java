/*
 * A dashboard that shows the user's greeting and avatar, a cover image, the total balance, a rate
 * and a list of coins. newInstance stores the balance, cover, rate and coin list in the arguments.
 * onViewCreated builds the views and the RecyclerView, then feeds those arguments to setData.
 * setData updates the text, the image and the shared coin list, so it can also be called later to
 * refresh the screen, but only after onViewCreated has created the views. Tapping a coin opens
 * CoinInfoActivity with that coin's key.
 */
package co.syteren.wallet.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import co.syteren.wallet.R;
import co.syteren.wallet.activities.CoinInfoActivity;
import co.syteren.wallet.adapters.RvCoinAdapter;
import co.syteren.wallet.models.Coin;
import co.syteren.wallet.models.User;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import org.json.JSONObject;

public class Main_Home extends BaseFragment {
    private AppCompatTextView tvTotalBalance;
    private AppCompatTextView tvRate;

    private RvCoinAdapter rvCoinAdapter;
    /**
     * This list instance is handed to the adapter when the adapter is created, and setData refills
     * it in place before notifying the adapter.
     */
    private ArrayList<Coin> listCoin = new ArrayList<>();
    private SimpleDraweeView ivCover;

    public static Main_Home newInstance(String totalBalance, String coverImg, String rate, ArrayList<Coin> arrayList) {
        Main_Home fragment = new Main_Home();
        Bundle bundle = new Bundle();
        // The balance is stored under "value", the same key onViewCreated reads back.
        bundle.putString("value", totalBalance);
        bundle.putString("coverImg", coverImg);
        bundle.putString("rate", rate);
        bundle.putParcelableArrayList("coins", arrayList);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.main_home;
    }

    @Override
    protected String getToolbarTitle() {
        return "Dashboard";
    }

    @Override
    protected boolean showBackButton() {
        return false;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ivCover = view.findViewById(R.id.ivCover);
        SimpleDraweeView ivAvatar = view.findViewById(R.id.ivAvatar);
        ivAvatar.setImageURI(User.getInstance().getAvatar());
        AppCompatTextView tvName = view.findViewById(R.id.tvUserName);
        User user = User.getInstance();
        // The full name is used unless it is empty or the literal text "null"; in those cases the
        // greeting becomes "Hi, " followed by the email.
        if (!user.getFullName().isEmpty() && !user.getFullName().equals("null"))
            tvName.setText(String.format("Hi, %s", user.getFullName()));
        else tvName.setText("Hi, " + user.getEmail());
        tvTotalBalance = view.findViewById(R.id.tvTotalBalance);
        tvRate = view.findViewById(R.id.tvRate);
        RecyclerView rvCoin = view.findViewById(R.id.rvCoin);
        // This tells the RecyclerView that content changes do not alter its own size.
        rvCoin.setHasFixedSize(true);
        rvCoin.setLayoutManager(new LinearLayoutManager(getContext()));
        DividerItemDecoration dividerItemDecorationProduct = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        // Rows are separated by a divider drawn in the darker_gray colour.
        dividerItemDecorationProduct.setDrawable(new ColorDrawable(ContextCompat.getColor(getContext(), R.color.darker_gray)));
        rvCoin.addItemDecoration(dividerItemDecorationProduct);
        rvCoinAdapter = new RvCoinAdapter(listCoin, new RvCoinAdapter.ItemClickListener() {
            @Override
            public void onItemClickListener(Coin coin) {
                Intent intent = new Intent(getActivity(), CoinInfoActivity.class);
                // Only the coin's key is passed, under the extra name "Info".
                intent.putExtra("Info", coin.getKey());
                startActivity(intent);
                // The slide animation is applied to the activity transition just started.
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
        rvCoin.setAdapter(rvCoinAdapter);
        // Without arguments, the balance, rate, cover and list stay empty until setData is called
        // directly.
        if (getArguments() != null) {
            setData(getArguments().getString("value"), getArguments().getString("coverImg"), getArguments().getString("rate"), getArguments().getParcelableArrayList("coins"));
        }
    }

    public void setData(String value, String coverImg, String rate, ArrayList<Coin> arrayList) {
        // The views used here are assigned in onViewCreated, so calling setData earlier hits null
        // fields; a null arrayList makes addAll throw after the views have already been updated.
        tvTotalBalance.setText(value);
        tvRate.setText(rate);
        ivCover.setImageURI(coverImg);
        // The list is cleared before refilling, so a refresh with three coins shows exactly those
        // three, not the old ones plus three.
        listCoin.clear();
        listCoin.addAll(arrayList);
        rvCoinAdapter.notifyDataSetChanged();
    }

    /**
     * Nothing in this class sends a request, so this callback is left empty.
     */
    @Override
    public void onResponse(JSONObject result, int responseCode) throws Exception {

    }
}

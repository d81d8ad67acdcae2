/*
 * Shows detail for one coin: a header with the cover image, icon, name, volume, estimate and rate,
 * and a two-page pager with a transaction list and a chart. The host pushes data in through
 * updateData and updateTransaction, which fill the header and forward the rest to the child
 * fragments created in onViewCreated. The last CoinInfo is kept so the QR button can open a dialog
 * with that coin's QR image and address, and so the data can be applied again when the views are
 * recreated. onResponse ignores every response.
 */
package co.syteren.wallet.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import co.syteren.wallet.R;
import co.syteren.wallet.models.CoinInfo;
import co.syteren.wallet.models.CoinTransaction;
import co.syteren.wallet.widget.CustomViewPager;
import co.syteren.wallet.widget.dialogs.QrCodeDialog;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import org.json.JSONObject;

public class CoinInfoFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Both child fragments are created again in each onViewCreated and kept here so that updates
     * can reach them. updateTransaction must not be called before then, because transaction is
     * still null.
     */
    private CoinInfo_Transaction transaction;
    private CoinInfo_Chart chart;
    private SimpleDraweeView ivCover;

    private SimpleDraweeView ivCoin;
    private AppCompatTextView tvCoinName;
    private AppCompatTextView tvCoinValue;
    private AppCompatTextView tvEstimate;
    private AppCompatTextView tvRate;

    private CoinInfo coinInfo;

    @Override
    protected int getLayoutResId() {
        return R.layout.coin_info;
    }

    @Override
    protected String getToolbarTitle() {
        // A null title makes BaseFragment set an empty toolbar title.
        return null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final CustomViewPager vp = view.findViewById(R.id.vp);
        transaction = new CoinInfo_Transaction();
        chart = new CoinInfo_Chart();
        // Page 0 always returns the held transaction fragment and page 1 returns the held chart
        // fragment, so data pushed to those fields shows on the pager's pages.
        vp.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0) return transaction;
                else return chart;
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                if (position == 0) return "Transactions";
                else return "Chart";
            }
        });
        TabLayout layout = view.findViewById(R.id.tabs);
        layout.setupWithViewPager(vp);
        layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The check compares the tab label with "Chart", so it depends on the exact title
                // returned by getPageTitle. Paging is turned off on the Chart tab and back on for
                // any other tab.
                if (tab.getText() != null && tab.getText().equals("Chart")) {
                    vp.setPagingEnabled(false);
                } else vp.setPagingEnabled(true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        ivCover = view.findViewById(R.id.ivCover);
        ivCoin = view.findViewById(R.id.ivCoin);
        tvCoinName = view.findViewById(R.id.tvCoinName);
        tvCoinValue = view.findViewById(R.id.tvCoinValue);
        tvEstimate = view.findViewById(R.id.tvEstimate);
        tvRate = view.findViewById(R.id.tvRate);

        view.findViewById(R.id.btQrCode).setOnClickListener(this);

        // Data that arrived before the views existed is applied here; updateData itself needs the
        // views to be set up, and the chart loads the link once its WebView exists.
        if (coinInfo != null) updateData(coinInfo);
    }

    @Override
    public void onClick(View v) {
        // A tap before coinInfo is set does nothing.
        if (v.getId() == R.id.btQrCode && coinInfo != null) {
            QrCodeDialog.newInstance(coinInfo.getQrImg(), coinInfo.getAddress()).show(getFragmentManager(), null);
        }
    }

    @SuppressLint("SetTextI18n")
    public void updateData(CoinInfo coinInfo) {
        this.coinInfo = coinInfo;
        ivCover.setImageURI(coinInfo.getCoverImage());

        ivCoin.setImageURI(coinInfo.getIcon());
        tvCoinName.setText(coinInfo.getName());
        // The volume line shows getBalance1 after the fixed prefix "Volume: ".
        tvCoinValue.setText("Volume: " + coinInfo.getBalance1());
        tvEstimate.setText(coinInfo.getTotal());
        tvRate.setText(coinInfo.getRate());
        // If the chart's WebView does not exist yet, load only stores the link, and the chart
        // loads it once its view is created.
        chart.load(coinInfo.getChartLink());
    }

    public void updateTransaction(ArrayList<CoinTransaction> list) {
        transaction.updateData(list);
    }

    @Override
    public void onResponse(JSONObject response, int requestId) throws Exception {

    }
}

/*
 * Shows one coin's icon, ticker and receiving address, with actions to copy that address and to
 * open its QR code dialog. It is built either from a CoinInfo that is already fetched, which is
 * shown at once, or from a coin key. With a key, onViewCreated requests the coin info and
 * onResponse fills the same views from the reply.
 */
package co.syteren.wallet.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import co.syteren.wallet.R;
import co.syteren.wallet.models.CoinInfo;
import co.syteren.wallet.network.RequestApi;
import co.syteren.wallet.utils.Utils;
import co.syteren.wallet.widget.dialogs.QrCodeDialog;

import com.facebook.drawee.view.SimpleDraweeView;

import org.json.JSONObject;

public class Main_Receive_1 extends BaseFragment implements View.OnClickListener {

    private SimpleDraweeView ivCoin;
    private AppCompatTextView tvCoinName, tvAddressTitle, tvAddress;

    /**
     * Set from the arguments, or from the reply when the fragment was opened by key; the QR action
     * needs it.
     */
    private CoinInfo info;
    private String key;

    public Main_Receive_1() {
        // Required empty contructor
    }

    public static Main_Receive_1 newInstance(CoinInfo info) {
        Main_Receive_1 mainReceive1 = new Main_Receive_1();
        Bundle data = new Bundle();
        data.putParcelable("info", info);
        mainReceive1.setArguments(data);
        return mainReceive1;
    }

    /**
     * The key path costs one network round trip before the address appears.
     */
    public static Main_Receive_1 newInstance(String coinKey) {
        Main_Receive_1 mainReceive1 = new Main_Receive_1();
        Bundle data = new Bundle();
        data.putString("key", coinKey);
        mainReceive1.setArguments(data);
        return mainReceive1;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getArguments() is dereferenced directly, so the fragment must be created through one of
        // the newInstance methods.
        info = getArguments().getParcelable("info");
        if (info == null) {
            key = getArguments().getString("key");
        }
        ivCoin = view.findViewById(R.id.ivCoin);
        tvCoinName = view.findViewById(R.id.tvCoinName);
        tvAddressTitle = view.findViewById(R.id.tvAddressTitle);
        tvAddress = view.findViewById(R.id.tvAddress);
        view.findViewById(R.id.llCopyAddress).setOnClickListener(this);
        view.findViewById(R.id.llShowQrCode).setOnClickListener(this);
        if (info != null) {
            ivCoin.setImageURI(info.getIcon());
            tvCoinName.setText(info.getTicker());
            tvAddressTitle.setText("Address");
            tvAddress.setText(info.getAddress());
        } else if (key != null) {
            setCoinKey(key);
        }
    }

    @Override
    public void onResponse(JSONObject response, int requestCode) throws Exception {
        // The request code is not checked: any reply is read as coin info and replaces info, which
        // makes the QR action available.
        info = new CoinInfo(response.getJSONObject("data"));
        ivCoin.setImageURI(info.getIcon());
        tvCoinName.setText(info.getTicker());
        tvAddressTitle.setText("Address");
        tvAddress.setText(info.getAddress());
    }

    @Override
    protected boolean showBackButton() {
        return false;
    }

    @Override
    protected String getToolbarTitle() {
        return "Request";
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.main_receive_1;
    }

    /**
     * Public, so it can also switch the fragment to another coin. A null key only clears the
     * stored key and sends nothing, and the reply writes the views, so they must already be bound.
     */
    public void setCoinKey(String key){
        this.key = key;
        if (this.key == null)
            return;
        new RequestApi.Builder(getContext(), this).showMessage(true).authorized(true).build()
                .execute(Utils.URL_GET_COIN_INFO(key));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llCopyAddress:
                ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the address exactly as displayed, trimmed; before a key-based reply
                // arrives, this is whatever text the layout initially holds.
                ClipData clip = ClipData.newPlainText(null, tvAddress.getText().toString().trim());
                cm.setPrimaryClip(clip);
                Utils.showLongToast(getContext(), "Copied to clipboard");
                break;
            case R.id.llShowQrCode:
                // info is null until the response arrives when the fragment was opened with a key
                // only; a tap before that does nothing.
                if (info == null) break;
                QrCodeDialog.newInstance(info.getQrImg(), info.getAddress()).show(getFragmentManager(), null);
                break;

        }
    }
}

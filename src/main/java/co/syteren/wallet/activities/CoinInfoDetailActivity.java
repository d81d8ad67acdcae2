/*
 * Displays one transaction of one coin, both received as Parcelable extras "info" and
 * "transaction" from CoinInfoActivity. onCreate pads the root layout for the system bars, fills
 * the views once and wires the copy button. onClick then copies the txid to the clipboard. The
 * transaction is kept in a field because onClick needs it after onCreate returns.
 */
package co.syteren.wallet.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import co.syteren.wallet.R;
import co.syteren.wallet.models.CoinInfo;
import co.syteren.wallet.models.CoinTransaction;
import co.syteren.wallet.utils.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

public class CoinInfoDetailActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Set in onCreate and read again by onClick for the copy action.
     */
    private CoinTransaction transaction;

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bar heights become the root's top and bottom margins, so content sits between the status
        // bar and the navigation bar.
        int statusBarHeight = Utils.getStatusBarHeight(this);
        int navigationHeight = Utils.getBottomNavigationHeight(this);

        setContentView(R.layout.activity_coin_info_detail);

        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) findViewById(R.id.rlRoot).getLayoutParams();
        layoutParams.setMargins(0,statusBarHeight,0,navigationHeight);

        // Both extras must be present; coinInfo supplies the icon, ticker and name, and
        // transaction supplies the rest.
        CoinInfo coinInfo = getIntent().getExtras().getParcelable("info");
        transaction = getIntent().getExtras().getParcelable("transaction");

        AppCompatTextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText("Transaction");

        AppCompatImageView ivBack = findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        SimpleDraweeView ivCoin = findViewById(R.id.ivCoin);
        AppCompatTextView tvCoin = findViewById(R.id.tvCoin);
        AppCompatTextView tvCoinName = findViewById(R.id.tvCoinName);
        AppCompatTextView tvAmount = findViewById(R.id.tvAmount);
        AppCompatTextView tvStatus = findViewById(R.id.tvStatus);
        AppCompatTextView tvConfirm = findViewById(R.id.tvConfirm);
        AppCompatTextView tvAddress = findViewById(R.id.tvAddress);
        AppCompatTextView tvTxId = findViewById(R.id.tvTxId);
        AppCompatTextView tvDate = findViewById(R.id.tvDate);


        // Fresco loads the icon from the coin info's URI string.
        ivCoin.setImageURI(coinInfo.getIcon());
        tvCoin.setText(coinInfo.getTicker());
        tvCoinName.setText(coinInfo.getName());
        tvAmount.setText(transaction.getAmount());
        // The status text depends only on the pending flag set while parsing in CoinInfoActivity.
        tvStatus.setText(transaction.isPending() ? "Pending" : "Complete");
        tvConfirm.setText(transaction.getConfirmations());
        tvAddress.setText(transaction.getAddress());
        tvTxId.setText(transaction.getTxid());
        tvDate.setText(transaction.getDate());


        // A txid of "move", in any case, hides both the txid row and its copy button; the listener
        // below is still set, but a gone view receives no clicks.
        if (transaction.getTxid().equalsIgnoreCase("move")) {
            findViewById(R.id.tvCopyTxId).setVisibility(View.GONE);
            findViewById(R.id.llTxtId).setVisibility(View.GONE);
        }
        findViewById(R.id.tvCopyTxId).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tvCopyTxId) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // The label is null; only the txid text goes onto the primary clip, replacing whatever
            // was there.
            ClipData clip = ClipData.newPlainText(null, transaction.getTxid());
            clipboard.setPrimaryClip(clip);
            Utils.showLongToast(this, "Copied to clipboard");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reverse slide animation for the return to the transaction list.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}

/*
 * Lists coins for the user to pick one to receive into. It reuses the rv_coin_item layout but
 * hides the message and balance views, so each row shows only the icon and a "KEY (Name)" label. A
 * tap passes the Coin at the row's current position to an ItemClickListener. The list is held by
 * reference, as in the other coin adapter.
 */
package co.syteren.wallet.adapters;

import android.annotation.SuppressLint;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.syteren.wallet.R;
import co.syteren.wallet.models.Coin;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class RvReceiveAdapter extends RecyclerView.Adapter<RvReceiveAdapter.RvReceiveViewHolder> {
    private ArrayList<Coin> listCoin;
    private ItemClickListener clickListener;

    public RvReceiveAdapter(ArrayList<Coin> listCoin, ItemClickListener clickListener) {
        this.listCoin = listCoin;
        this.clickListener = clickListener;
    }

    @Override
    public RvReceiveViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_coin_item, parent, false);
        return new RvReceiveViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RvReceiveViewHolder holder, int position) {
        Coin coin = listCoin.get(position);
        holder.ivIcon.setImageURI(coin.getIcon());
        // For example, key "btc" and name "Bitcoin" give "BTC (Bitcoin)". The key must not be
        // null, because toUpperCase is called on it.
        holder.tvName.setText(coin.getKey().toUpperCase() + " (" + coin.getName() + ")");
    }

    @Override
    public int getItemCount() {
        return listCoin.size();
    }

    class RvReceiveViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView ivIcon;
        AppCompatTextView tvName;
        AppCompatTextView tvMessage;
        AppCompatTextView tvBalance;
        AppCompatImageView ivNext;

        RvReceiveViewHolder(View view) {
            super(view);
            ivIcon = view.findViewById(R.id.ivIcon);
            tvName = view.findViewById(R.id.tvName);
            tvMessage = view.findViewById(R.id.tvMessage);
            // These views are hidden once, when the holder is created. onBindViewHolder never
            // shows them again, so recycled rows stay hidden too.
            tvMessage.setVisibility(View.GONE);
            tvBalance = view.findViewById(R.id.tvBalance);
            tvBalance.setVisibility(View.GONE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored while the adapter position is NO_POSITION or when no
                    // listener was given.
                    if (clickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION)
                        clickListener.onItemClickListener(listCoin.get(getAdapterPosition()));
                }
            });
            ivNext = view.findViewById(R.id.ivNext);
        }
    }

    public interface ItemClickListener {
        void onItemClickListener(Coin coin);
    }
}

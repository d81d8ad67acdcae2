/*
 * Binds a list of Coin objects to rows of rv_coin_item, each showing the icon, name and balance,
 * plus a message only for coins whose status is not 1. A tap on a row passes the Coin at that
 * row's current position to an ItemClickListener. The adapter keeps the caller's list reference
 * rather than a copy, so the caller must notify the adapter after changing that list.
 */
package co.syteren.wallet.adapters;

import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.syteren.wallet.R;
import co.syteren.wallet.models.Coin;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class RvCoinAdapter extends RecyclerView.Adapter<RvCoinAdapter.RvCoinViewHolder> {

    private ArrayList<Coin> listCoin;
    private ItemClickListener clickListener;

    public RvCoinAdapter(ArrayList<Coin> listCoin, ItemClickListener clickListener) {
        this.listCoin = listCoin;
        this.clickListener = clickListener;
    }

    @Override
    public RvCoinViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_coin_item, parent, false);
        return new RvCoinViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RvCoinViewHolder holder, int position) {
        Coin coin = listCoin.get(position);
        holder.ivIcon.setImageURI(coin.getIcon());
        holder.tvName.setText(coin.getName());
        // Any status other than 1, such as 0 or 2, shows the message and status 1 hides it with
        // GONE so it takes no space. Both branches set visibility because holders are recycled,
        // and a row that once showed a message would otherwise keep showing it.
        if (coin.getStatus() != 1) {
            holder.tvMessage.setVisibility(View.VISIBLE);
            holder.tvMessage.setText(coin.getMessage());
        } else holder.tvMessage.setVisibility(View.GONE);
        holder.tvBalance.setText(coin.getBalance());
    }

    @Override
    public int getItemCount() {
        return listCoin.size();
    }

    class RvCoinViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView ivIcon;
        AppCompatTextView tvName;
        AppCompatTextView tvMessage;
        AppCompatTextView tvBalance;

        RvCoinViewHolder(View view) {
            super(view);
            ivIcon = view.findViewById(R.id.ivIcon);
            tvName = view.findViewById(R.id.tvName);
            tvMessage = view.findViewById(R.id.tvMessage);
            tvBalance = view.findViewById(R.id.tvBalance);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns NO_POSITION while a row is being removed or the
                    // data is being refreshed, and this check stops the list from being indexed
                    // with -1. A null listener makes taps do nothing.
                    if (clickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION)
                        clickListener.onItemClickListener(listCoin.get(getAdapterPosition()));
                }
            });
        }
    }

    public interface ItemClickListener {
        void onItemClickListener(Coin coin);
    }
}

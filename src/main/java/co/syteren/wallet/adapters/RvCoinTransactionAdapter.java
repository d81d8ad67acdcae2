/*
 * Shows CoinTransaction rows in which a null entry stands for a "loading more" footer.
 * getItemViewType chooses the view type by whether the entry is null, onCreateViewHolder inflates
 * the progress row or the transaction row for that type, and onBindViewHolder fills the row
 * according to the holder's class. Only transaction rows respond to taps, and they pass their item
 * to an ItemClickListener. The caller owns the list, adds and removes the null placeholder, and
 * calls the notify methods.
 */
package co.syteren.wallet.adapters;

import android.graphics.Color;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import co.syteren.wallet.R;
import co.syteren.wallet.models.CoinTransaction;

import java.util.ArrayList;

public class RvCoinTransactionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These view type values are used only inside this adapter: 1 marks the loading footer and 0
     * marks a transaction row.
     */
    private static final int VIEW_TYPE_LOADING = 1;
    private static final int VIEW_TYPE_ITEM = 0;

    private ArrayList<CoinTransaction> listTransaction;
    private ItemClickListener listener;

    public RvCoinTransactionAdapter(ArrayList<CoinTransaction> listTransaction, ItemClickListener listener) {
        this.listTransaction = listTransaction;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_loading_more_item, parent, false);
            return new LoadingViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_coin_transaction_item, parent, false);
            return new RvCoinTransactionHolder(view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // For example, a list [t1, t2, null] gives the view types 0, 0 and 1, so only the last row
        // shows the progress bar.
        return listTransaction.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The branch is chosen by the holder's class, not by getItemViewType. Any holder that is
        // not a transaction holder is cast to LoadingViewHolder.
        if (holder instanceof RvCoinTransactionHolder) {
            RvCoinTransactionHolder transactionHolder = (RvCoinTransactionHolder) holder;
            CoinTransaction transaction = listTransaction.get(position);
            transactionHolder.ivMethod.setImageResource(transaction.isSend() ? R.mipmap.ic_send : R.mipmap.ic_receive);
            // Send rows clear the color filter because a recycled holder may still have the purple
            // tint set by an earlier receive row.
            if (transaction.isSend()) transactionHolder.ivMethod.setColorFilter(null);
            else transactionHolder.ivMethod.setColorFilter(Color.parseColor("#a5139e"));
            // The currency code is the transaction key in upper case, so the key must not be null
            // at bind time.
            transactionHolder.tvCurrency.setText(transaction.getKey().toUpperCase());
            transactionHolder.tvAmount.setText(transaction.getAmount());
            transactionHolder.tvTime.setText(transaction.getDate());
            // The status text is fixed English chosen only by isPending, so every non-pending
            // transaction shows "Completed".
            transactionHolder.tvStatus.setText(transaction.isPending() ? "Pending" : "Completed");
        } else {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            // In indeterminate mode the spinner animates without a progress value.
            loadingViewHolder.loadingMore.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        return listTransaction.size();
    }

    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar loadingMore;

        LoadingViewHolder(View view) {
            super(view);
            loadingMore = view.findViewById(R.id.loadingMore);
        }
    }

    class RvCoinTransactionHolder extends RecyclerView.ViewHolder {
        AppCompatImageView ivMethod;
        AppCompatTextView tvCurrency;
        AppCompatTextView tvAmount;
        AppCompatTextView tvTime;
        AppCompatTextView tvStatus;

        RvCoinTransactionHolder(View view) {
            super(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same guard as in the coin adapter: the tap is ignored while the position is
                    // unknown or when no listener was given.
                    if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION)
                        listener.onItemClickListener(listTransaction.get(getAdapterPosition()));
                }
            });
            ivMethod = view.findViewById(R.id.ivMethod);
            tvCurrency = view.findViewById(R.id.tvCurrency);
            tvAmount = view.findViewById(R.id.tvAmount);
            tvTime = view.findViewById(R.id.tvTime);
            tvStatus = view.findViewById(R.id.tvStatus);
        }
    }

    public interface ItemClickListener {
        void onItemClickListener(CoinTransaction transaction);
    }
}

/*
 * Shows a coin's transactions in a paged RecyclerView. Scrolling down to the last row appends a
 * null placeholder, which the adapter draws as a loading row, sets isLoadMore and asks the host
 * CoinInfoActivity for more. updateData later removes the placeholder, appends the new rows and
 * clears the flag. The list is shared by reference with the adapter, so every change here is what
 * the adapter shows.
 */
package co.syteren.wallet.fragments;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.syteren.wallet.R;
import co.syteren.wallet.activities.CoinInfoActivity;
import co.syteren.wallet.adapters.RvCoinTransactionAdapter;
import co.syteren.wallet.models.CoinTransaction;

import java.util.ArrayList;

public class CoinInfo_Transaction extends Fragment {
    private ArrayList<CoinTransaction> listTransaction;
    private RvCoinTransactionAdapter adapter;
    /**
     * True from a load-more request until the next updateData. While it is true, scrolling cannot
     * start another request.
     */
    private boolean isLoadMore;
    private int lastVisibleItem;
    private int totalItemCount;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.coin_info_transactions, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        final RecyclerView rvTransaction = view.findViewById(R.id.rvTransaction);
        final LinearLayoutManager llm = new LinearLayoutManager(getContext());
        rvTransaction.setLayoutManager(llm);
        DividerItemDecoration decoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        decoration.setDrawable(new ColorDrawable(ContextCompat.getColor(getContext(), R.color.darker_gray)));
        rvTransaction.addItemDecoration(decoration);
        // The existing list is kept when the view is recreated, so rows loaded earlier stay and
        // the new adapter shows them.
        if (listTransaction == null) listTransaction = new ArrayList<>();
        adapter = new RvCoinTransactionAdapter(listTransaction, new RvCoinTransactionAdapter.ItemClickListener() {
            @Override
            public void onItemClickListener(CoinTransaction transaction) {
                ((CoinInfoActivity) getActivity()).openTransactionDetail(transaction);
            }
        });
        rvTransaction.setAdapter(adapter);
        rvTransaction.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // For example, with 20 items the last visible position must reach 19, since 20 <=
                // 19 + 1, before a request is made.
                totalItemCount = llm.getItemCount();
                lastVisibleItem = llm.findLastVisibleItemPosition();
                // Fires only when not already loading, the list is non-empty, the last row is
                // visible, and this scroll moved down.
                if (!isLoadMore && totalItemCount <= (lastVisibleItem + 1) && totalItemCount > 0 && dy > 0) {
                    listTransaction.add(null);
                    // The insert notification is posted so it runs after this scroll callback
                    // returns instead of inside it. It targets the placeholder's index, which is
                    // the last one.
                    rvTransaction.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyItemInserted(listTransaction.size() - 1);
                        }
                    });
                    isLoadMore = true;
                    ((CoinInfoActivity) getActivity()).requestTransaction();
                }
            }
        });
    }

    public void updateData(ArrayList<CoinTransaction> list) {
        if (isLoadMore) {
            isLoadMore = false;
            // The last entry is removed only if it is the null placeholder, so a real transaction
            // is never dropped.
            if (listTransaction.size() > 0 && listTransaction.get(listTransaction.size() - 1) == null)
                listTransaction.remove(listTransaction.size() - 1);
        }
        // An empty result still removes the placeholder and resets the flag, so a later scroll can
        // request again. notifyDataSetChanged then rebinds every row.
        listTransaction.addAll(list);
        adapter.notifyDataSetChanged();
    }
}

/*
 * Shows a list of Coin items in a dialog and reports the one the user taps. newInstance puts the
 * list into the fragment arguments under "listCoin", and onViewCreated reads it back to fill a
 * RecyclerView through RvReceiveAdapter. A tap forwards the coin to the listener given through
 * setListener and then closes the dialog. The listener is a plain field rather than an argument,
 * so a recreated fragment has none until setListener is called again.
 */
package co.syteren.wallet.widget.dialogs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.syteren.wallet.R;
import co.syteren.wallet.adapters.RvReceiveAdapter;
import co.syteren.wallet.models.Coin;

import java.util.ArrayList;

public class CoinDialog extends DialogFragment{
    private ItemClickListener listener;

    public static CoinDialog newInstance(ArrayList<Coin> arrCoin){
        CoinDialog frag = new CoinDialog();
        // Drops the dialog's title bar; the content comes entirely from the inflated layout.
        frag.setStyle(STYLE_NO_TITLE, 0);
        Bundle b = new Bundle();
        b.putParcelableArrayList("listCoin", arrCoin);
        frag.setArguments(b);
        return frag;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_coin, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView rv = view.findViewById(R.id.rvCoin);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        rv.setHasFixedSize(true);

        // The key must match the one used in newInstance, otherwise the adapter receives null.
        ArrayList<Coin> arrCoin = getArguments().getParcelableArrayList("listCoin");
        rv.setAdapter(new RvReceiveAdapter(arrCoin, new RvReceiveAdapter.ItemClickListener() {
            @Override
            public void onItemClickListener(Coin coin) {
                // The null check lets a tap still close the dialog when no listener was set.
                if (listener != null)
                    listener.onItemClick(coin);
                CoinDialog.this.dismiss();
            }
        }));
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public interface ItemClickListener {
        void onItemClick(Coin coin);
    }
}

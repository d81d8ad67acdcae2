/*
 * Base class for screens that inflate the layout named by getLayoutResId. When the host activity
 * has a support action bar, the base class also sends the subclass's toolbar title and back-button
 * choice to the host. Subclasses must supply the layout and the title, and they show a back button
 * unless they override showBackButton.
 */
package co.syteren.wallet.fragments;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.syteren.wallet.activities.BaseActivity;
import co.syteren.wallet.network.RequestApi;

public abstract class BaseFragment extends Fragment implements RequestApi.Listener {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResId(), container, false);
        // The host is cast to AppCompatActivity and then to BaseActivity, so it must be a
        // BaseActivity. A null title from the subclass becomes an empty toolbar title.
        if (getActivity() != null && ((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((BaseActivity) getActivity()).setToolbarTitle(getToolbarTitle() != null ? getToolbarTitle() : "");
            ((BaseActivity) getActivity()).showBackButton(showBackButton());
        }
        return view;
    }

    @LayoutRes
    protected abstract int getLayoutResId();

    /**
     * Override this to return false on screens that should not show a back button.
     */
    protected boolean showBackButton() {
        return true;
    }

    protected abstract String getToolbarTitle();
}

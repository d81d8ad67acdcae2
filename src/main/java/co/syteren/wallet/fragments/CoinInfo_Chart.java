/*
 * Shows a coin chart page in a WebView with JavaScript enabled. load can be called before or after
 * the view exists: it always stores the link and loads it at once only if the WebView is already
 * there, and onViewCreated loads any stored link. Together the two methods ensure the latest link
 * is shown whichever one runs first.
 */
package co.syteren.wallet.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import co.syteren.wallet.R;

public class CoinInfo_Chart extends Fragment {

    private WebView wv;
    private String link;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With retain-instance off, this fragment instance is not kept across configuration
        // changes.
        setRetainInstance(false);
        return inflater.inflate(R.layout.coin_info_chart, container, false);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        wv = view.findViewById(R.id.wv);
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }
        });
        wv.getSettings().setJavaScriptEnabled(true);
        wv.setWebChromeClient(new WebChromeClient());
        wv.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // This loads a link that arrived through load before the WebView existed.
        if (link != null) wv.loadUrl(link);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Before onViewCreated has created the WebView, the link is kept and loaded there.
     */
    public void load(String link) {
        this.link = link;
        if (wv != null) wv.loadUrl(link);
    }
}

/*
 * Shows a web page full-screen inside a dialog. newInstance stores the link under "Link", and
 * onViewCreated loads it into a WebView with JavaScript enabled. The header text is updated with
 * the page title each time a page finishes loading. onResume stretches the dialog window to match
 * its parent on both axes, and the back icon closes the dialog.
 */
package co.syteren.wallet.widget.dialogs;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import co.syteren.wallet.R;

public class WebViewDialogFragment extends DialogFragment implements View.OnClickListener {

    public static WebViewDialogFragment newInstance(String link){
        WebViewDialogFragment frag = new WebViewDialogFragment();
        // The style resource sets the dialog's look; its size is forced later in onResume.
        frag.setStyle(STYLE_NO_TITLE, R.style.WebViewDialog);
        Bundle b = new Bundle();
        b.putString("Link", link);
        frag.setArguments(b);
        return frag;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_webview, container, false);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.ivBack).setOnClickListener(this);

        final AppCompatTextView tvTitle = view.findViewById(R.id.tvTitle);

        WebView mWebView = view.findViewById(R.id.wv);
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs after every finished load, including links followed inside the view, so the
                // header tracks the page currently shown.
                tvTitle.setText(view.getTitle());
                // A TextView only runs a marquee when selected, so this lets a long title scroll
                // if the layout uses marquee ellipsizing.
                tvTitle.setSelected(true);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Load errors are only logged; the dialog stays open and no message is shown to
                // the user.
                Log.d("Error", error.toString());
            }
        });
        final WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // Because a WebViewClient is set, links the page opens load inside this WebView rather
        // than in an external browser.
        mWebView.loadUrl(getArguments().getString("Link"));
    }

    @Override
    public void onResume() {
        super.onResume();

        // The window can be null, so the full-screen size is applied only when one exists.
        if(getDialog().getWindow() != null) {
            WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;

            getDialog().getWindow().setAttributes(params);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ivBack){
            this.dismiss();
        }
    }
}

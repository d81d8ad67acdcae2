/*
 * Scans barcodes with the camera and turns each decoded text into a call that opens the Send
 * screen. Text that parses as an ethereum payment URI gives its address, its value as the amount
 * and the ticker ETH; any other text becomes the address, with an empty amount. The format indices
 * picked in the selector dialog live in the fragment, outlive the view, and become a BarcodeFormat
 * list whenever the scanner view is made or a new choice is saved. The camera runs only between
 * onResume and onPause.
 */
package co.syteren.wallet.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import co.syteren.wallet.R;
import co.syteren.wallet.activities.MainActivity;
import co.syteren.wallet.utils.uri.EthereumPaymentURI;
import co.syteren.wallet.widget.dialogs.FormatSelectorDialogFragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.ArrayList;
import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONObject;

/**
 * QR scanner. An ethereum: URI opens Send with its address and value, any other text opens the
 * Send tab with the text as the address.
 */
public class Main_Scan extends BaseFragment implements View.OnClickListener,
        ZXingScannerView.ResultHandler, FormatSelectorDialogFragment.FormatSelectorDialogListener {

    private ZXingScannerView scannerView;
    /**
     * Positions in ZXingScannerView.ALL_FORMATS; all of them at first.
     */
    private ArrayList<Integer> selectedIndices;

    @Override
    protected int getLayoutResId() {
        return R.layout.main_scan;
    }

    @Override
    protected String getToolbarTitle() {
        return "Scan";
    }

    @Override
    protected boolean showBackButton() {
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Filled once per fragment instance, so a view rebuilt later keeps whatever the user
        // picked. With five formats, for example, the list starts as 0, 1, 2, 3, 4.
        selectedIndices = new ArrayList<>();
        for (int i = 0; i < ZXingScannerView.ALL_FORMATS.size(); i++) {
            selectedIndices.add(i);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        scannerView = view.findViewById(R.id.scannerView);
        // A view made again (back from Send) gets the kept selection too.
        scannerView.setFormats(getSelectedFormats());
        view.findViewById(R.id.btFormats).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler is set before the camera starts, so the first decoded frame has a receiver.
        scannerView.setResultHandler(this);
        scannerView.startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with startCamera in onResume, so the camera is held only while the fragment is
        // resumed.
        scannerView.stopCamera();
    }

    @Override
    public void handleResult(Result result) {
        String text = result.getText();
        EthereumPaymentURI uri;
        try {
            uri = EthereumPaymentURI.parse(text);
        } catch (IllegalArgumentException e) {
            // A bad value (NumberFormatException) or a bad percent escape: not an ethereum URI.
            uri = null;
        }
        // Parse may also return null, which takes the same path as a failed parse. A missing value
        // gives an empty amount rather than the text null.
        if (uri != null) {
            ((MainActivity) getActivity()).openMainSend(uri.getAddress(),
                    uri.getValue() != null ? String.valueOf(uri.getValue()) : "", "ETH");
        } else {
            ((MainActivity) getActivity()).openMainSend(text, "", "None");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btFormats:
                FormatSelectorDialogFragment.newInstance(this, selectedIndices)
                        .show(getFragmentManager(), "format_selector");
                break;
        }
    }

    @Override
    public void onFormatsSaved(ArrayList<Integer> selectedIndices) {
        // The dialog's list replaces the old one and is applied at once, so the running scanner
        // switches to the new formats.
        this.selectedIndices = selectedIndices;
        scannerView.setFormats(getSelectedFormats());
    }

    /**
     * Maps each stored index to its format in ALL_FORMATS; an empty selection gives an empty list.
     */
    private List<BarcodeFormat> getSelectedFormats() {
        List<BarcodeFormat> formats = new ArrayList<>();
        for (int index : selectedIndices) {
            formats.add(ZXingScannerView.ALL_FORMATS.get(index));
        }
        return formats;
    }

    /**
     * Scanning sends no requests, so the reply hook has nothing to do.
     */
    @Override
    public void onResponse(JSONObject response, int requestCode) throws Exception {

    }
}

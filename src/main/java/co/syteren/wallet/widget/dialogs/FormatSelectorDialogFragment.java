/*
 * Lets the user choose barcode formats from ZXingScannerView.ALL_FORMATS in a multi-choice dialog,
 * recording each choice as a position in that collection's iteration order. newInstance copies the
 * initial positions and stores the listener in fields, not arguments. setRetainInstance(true)
 * keeps this same instance, with those fields, across configuration changes. Ticking or unticking
 * an item edits mSelectedIndices, OK hands that list to the listener, and Cancel closes without
 * calling it.
 */
package co.syteren.wallet.widget.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import co.syteren.wallet.R;

import com.google.zxing.BarcodeFormat;

import java.util.ArrayList;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class FormatSelectorDialogFragment extends DialogFragment {
    private ArrayList<Integer> mSelectedIndices;
    private FormatSelectorDialogListener mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the instance across configuration changes, which is what preserves
        // mSelectedIndices and mListener since neither is saved to a Bundle.
        setRetainInstance(true);
    }

    public static FormatSelectorDialogFragment newInstance(FormatSelectorDialogListener fs, ArrayList<Integer> selectedIndices) {
        FormatSelectorDialogFragment fragment = new FormatSelectorDialogFragment();
        ArrayList<Integer> newSelectedIndices = selectedIndices;
        if(newSelectedIndices == null) {
            newSelectedIndices = new ArrayList<>();
        }
        // Copies the list so the toggling below does not change the caller's list; a null input
        // starts with nothing selected.
        fragment.mSelectedIndices = new ArrayList<>(newSelectedIndices);
        fragment.mListener = fs;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Both fields are set only by newInstance, so an instance made any other way closes itself
        // instead of building a dialog.
        if(mSelectedIndices == null || mListener == null) {
            dismiss();
            return null;
        }
        // Both arrays are sized to ALL_FORMATS so that position i in the dialog lines up with
        // index i in mSelectedIndices.
        String[] formats = new String[ZXingScannerView.ALL_FORMATS.size()];
        boolean[] selections = new boolean[ZXingScannerView.ALL_FORMATS.size()];
        int i = 0;
        for(BarcodeFormat format: ZXingScannerView.ALL_FORMATS) {
            formats[i] = format.toString();
            // i is boxed to an Integer here, so contains compares by value.
            if(mSelectedIndices.contains(i)) {
                selections[i] = true;
            } else {
                selections[i] = false;
            }
            i++;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Set the dialog title
        builder.setTitle(R.string.choose_formats)
                // Specify the list array, the items to be selected by default,
                // and the listener through which to receive callbacks when items are selected
                .setMultiChoiceItems(formats, selections, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which,
                                        boolean isChecked) {
                        if (isChecked) {
                            mSelectedIndices.add(which);
                        } else if (mSelectedIndices.contains(which)) {
                            // Removing by the found position avoids remove(int) treating which as
                            // a position. With list [5, 2], unticking 2 finds index 1 and removes
                            // the 2, where remove(2) would fail.
                            mSelectedIndices.remove(mSelectedIndices.indexOf(which));
                        }
                    }
                })
                // Set the action buttons
                .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if(mListener != null) {
                            // Passes the live list rather than a copy, so later toggles on this
                            // dialog would also show up in the listener's reference.
                            mListener.onFormatsSaved(mSelectedIndices);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                    }
                });
        return builder.create();
    }

    /* Receives the selected format indices when the user confirms the dialog. */
    public interface FormatSelectorDialogListener {
        void onFormatsSaved(ArrayList<Integer> selectedIndices);
    }

}

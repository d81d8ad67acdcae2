/*
 * Shows a QR image loaded from a link, together with an address, and offers buttons to copy the
 * address, save the image or close. newInstance stores both strings as arguments under "qrCode"
 * and "address". onCreateView records the screen width, which onResume uses to make the dialog
 * 80dp narrower than the screen. Saving first asks for storage write permission with request code
 * 1, and onRequestPermissionsResult resumes the save once it is granted. The save writes whatever
 * the image view currently draws to a PNG file in a Wallet folder on external storage.
 */
package co.syteren.wallet.widget.dialogs;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.AppCompatTextView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import co.syteren.wallet.R;
import co.syteren.wallet.utils.PermissionChecker;
import co.syteren.wallet.utils.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class QrCodeDialog extends DialogFragment implements View.OnClickListener {

    private SimpleDraweeView ivQrCode;
    /**
     * Measured in onCreateView, which runs before onResume reads it to size the window.
     */
    private int screenWidth;

    public static QrCodeDialog newInstance(String qrCodeLink, String address){
        QrCodeDialog frag = new QrCodeDialog();
        frag.setStyle(STYLE_NO_TITLE, 0);
        Bundle b = new Bundle();
        b.putString("qrCode", qrCodeLink);
        b.putString("address", address);
        frag.setArguments(b);
        return frag;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;

        return inflater.inflate(R.layout.dialog_qrcode, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ivQrCode = view.findViewById(R.id.ivQrCode);
        ivQrCode.setImageURI(getArguments().getString("qrCode"));

        AppCompatTextView tvAddress = view.findViewById(R.id.tvAddress);
        tvAddress.setText(getArguments().getString("address"));

        view.findViewById(R.id.btCopyAddress).setOnClickListener(this);
        view.findViewById(R.id.btSaveImage).setOnClickListener(this);
        view.findViewById(R.id.btClose).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        if(getDialog().getWindow() != null) {
            WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
            // With a 1080px wide screen at density 3, 80dp is 240px, giving a 840px wide dialog.
            params.width = screenWidth - convertDipToPixels(80);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;

            getDialog().getWindow().setAttributes(params);
        }
    }

    public int convertDipToPixels(float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 1dp at density 2.625 is
        // 2.625, plus 0.5 is 3.125, cast to 3.
        return (int) ((dp * getResources().getDisplayMetrics().density) + 0.5f);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btSaveImage:
                // Returns the permissions still missing; an empty array means the save can go
                // ahead now.
                String [] permission = PermissionChecker.checkWriteSdCardPermission(getContext());

                if (permission.length > 0){
                    // Request code 1 is the value onRequestPermissionsResult checks before saving.
                    requestPermissions(permission, 1);
                } else {
                    saveImageToSdCard();
                }
                break;

            case R.id.btCopyAddress:
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(null, getArguments().getString("address"));
                clipboard.setPrimaryClip(clip);

                Utils.showLongToast(getContext(), "Copied to clipboard");
                break;

            case R.id.btClose:
                this.dismiss();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 1) {
            // Only the first result is checked. A denial does nothing and shows no message.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                saveImageToSdCard();
            }
        }
    }

    private void saveImageToSdCard() {
        // Reads the view's drawing cache, so the saved bitmap is whatever the image view currently
        // displays.
        ivQrCode.buildDrawingCache();
        Bitmap bitmap = ivQrCode.getDrawingCache();
        try {
            File folder = new File(Environment.getExternalStorageDirectory() + File.separator
                    + "Wallet" + File.separator);
            // The result of mkdirs is ignored. If the folder cannot be made, opening the stream
            // throws and the catch reports the failure.
            folder.mkdirs();

            // The millisecond timestamp gives each save its own file name, so earlier saves are
            // not overwritten.
            File file = new File(folder, "qrcode_" + System.currentTimeMillis() + ".png");
            Uri uri = Uri.fromFile(file);
            // try-with-resources closes the stream even when compress or flush throws.
            try (OutputStream outputStream = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                outputStream.flush();
            }

            Utils.showShortToast(getContext(), "Save success: " + uri.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Utils.showShortToast(getContext(), "Save failed");
        }
    }
}

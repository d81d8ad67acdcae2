/*
 * Shows the settings screen, whose three rows open the PIN setup activity or a web view dialog
 * with the policy or about-us link.
 */
package co.syteren.wallet.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import co.syteren.wallet.R;
import co.syteren.wallet.activities.SetPinCodeActivity;
import co.syteren.wallet.utils.Utils;
import co.syteren.wallet.widget.dialogs.WebViewDialogFragment;

import org.json.JSONObject;

/**
 * Settings: set the PIN code, and the policy and about us pages given by sign-in.
 */
public class Main_Setting extends BaseFragment implements View.OnClickListener {

    @Override
    protected int getLayoutResId() {
        return R.layout.main_setting;
    }

    @Override
    protected String getToolbarTitle() {
        return "Settings";
    }

    @Override
    protected boolean showBackButton() {
        return false;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.llSetPin).setOnClickListener(this);
        view.findViewById(R.id.llPolicy).setOnClickListener(this);
        // All three rows share onClick, which tells them apart by view id.
        view.findViewById(R.id.llAboutUs).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llSetPin:
                // The PIN setup opens as its own activity, and this fragment stays in place under
                // it.
                startActivity(new Intent(getActivity(), SetPinCodeActivity.class));
                break;
            case R.id.llPolicy:
                // Utils.POLICY and Utils.ABOUT_US are read at tap time, so each dialog gets
                // whatever link was stored last.
                WebViewDialogFragment.newInstance(Utils.POLICY).show(getFragmentManager(), null);
                break;
            case R.id.llAboutUs:
                WebViewDialogFragment.newInstance(Utils.ABOUT_US).show(getFragmentManager(), null);
                break;
        }
    }

    /**
     * This screen sends no requests, so the reply hook is empty.
     */
    @Override
    public void onResponse(JSONObject response, int requestCode) throws Exception {

    }
}

/*
 * Hosts the wallet's main screen, where a bottom navigation bar swaps home, send, receive, scan
 * and settings fragments into content_frame. A wallet list fetched from the index endpoint fills
 * shared fields (listCoin, key, eliteCoin, totals), and later fragment instances are built from
 * those fields. Fragments call back into the activity to open send forms, push screens on the back
 * stack, show a back arrow or launch detail and result activities. Because the list arrives
 * asynchronously, onCreate shows home first, and getListCoin then pushes fresh data into whichever
 * send, receive or home fragment is attached.
 */
package co.syteren.wallet.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import co.syteren.wallet.R;
import co.syteren.wallet.fragments.Main_Home_New;
import co.syteren.wallet.fragments.Main_Receive_1;
import co.syteren.wallet.fragments.Main_Scan;
import co.syteren.wallet.fragments.Main_Send_1;
import co.syteren.wallet.fragments.Main_Setting;
import co.syteren.wallet.models.Coin;
import co.syteren.wallet.models.CoinInfo;
import co.syteren.wallet.models.CoinTransaction;
import co.syteren.wallet.network.RequestApi;
import co.syteren.wallet.utils.Logger;
import co.syteren.wallet.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

    /**
     * Request code for the camera permission; onRequestPermissionsResult handles only results
     * carrying this value.
     */
    private static final int ZXING_CAMERA_PERMISSION = 1;
    private Toolbar toolbar;
    private AppCompatTextView tvTitle;
    private BottomNavigationView bnv;
    private Handler handlerExitApp = new Handler();
    /**
     * Together with handlerExitApp, this marks a two-second window after the first back press in
     * which a second press finishes the activity.
     */
    private boolean canExitApp = false;
    private ArrayList<Coin> listCoin = new ArrayList<>();
    /**
     * Key of the first wallet in the latest list; it is null until the first response and is
     * passed to each new receive fragment.
     */
    private String key;
    /**
     * Address handed to the next send fragment built from the navigation bar; bnvItemSelected
     * clears it after one use.
     */
    private String main_send_address;
    private Main_Send_1 mainSend1;
    private Main_Receive_1 mainReceive1;
    private String totalValue, rate, coverImg;
    /**
     * The first wallet whose key matches "etm", ignoring case; it is null until found and is given
     * to each new home fragment.
     */
    private Coin eliteCoin;
    private Main_Home_New mainHomeNew;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int statusBarHeight = Utils.getStatusBarHeight(this);
        int navBarHeight = Utils.getBottomNavigationHeight(this);

        setContentView(R.layout.activity_main);

        // Insets the root layout by the status bar height at top and the navigation bar height at
        // bottom; this must follow setContentView so that rlRoot exists.
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams)
                findViewById(R.id.rlRoot).getLayoutParams();
        lp.setMargins(0, statusBarHeight, 0, navBarHeight);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The built-in title is hidden because the toolbar's own tvTitle view shows it through
        // setToolbarTitle.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        tvTitle = toolbar.findViewById(R.id.tvTitle);

        bnv = findViewById(R.id.bottom_navigation);
        Utils.removeShiftMode(bnv);
        bnv.setOnNavigationItemSelectedListener(new BottomNavigationView
                .OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                return bnvItemSelected(item.getItemId());
            }
        });
        // Reselecting the current tab does nothing, so the shown fragment is not rebuilt.
        bnv.setOnNavigationItemReselectedListener(new BottomNavigationView
                .OnNavigationItemReselectedListener() {
            @Override
            public void onNavigationItemReselected(@NonNull MenuItem item) {

            }
        });

        // Shows home at once while eliteCoin is still null; getListCoin passes the coin to this
        // fragment once the response arrives.
        bnvItemSelected(R.id.bottom_nav_home);

        getListCoin();
    }

    /**
     * Fetches the wallets with an authorized request, replaces listCoin and the summary fields,
     * then refreshes the attached fragment. The send fragment is checked before receive, so at
     * most one of the two is updated, and the home fragment is updated separately.
     */
    private void getListCoin() {
        Logger.d("Main", "getListCoin");

        RequestApi.Builder requestApi = new RequestApi.Builder(this, new RequestApi.Listener() {

            @Override
            public void onResponse(JSONObject object, int statusCode) throws Exception {
                JSONObject general = object.getJSONObject("data").getJSONObject("general");
                totalValue = general.getString("total_usd");
                // Joins the three rate strings with line separators, so the result holds one rate
                // per line.
                rate = general.getString("btc_rate") + System.lineSeparator()
                        + general.getString("eth_rate")+ System.lineSeparator()
                        + general.getString("coin_rate");
                coverImg = general.getString("cover_image");
                JSONArray coins = object.getJSONObject("data").getJSONArray("wallets");
                // Cleared before refilling so that a reload replaces the wallets rather than
                // appending duplicates.
                listCoin.clear();
                for (int i =0 ; i < coins.length(); i++ ) {
                    JSONObject coin = coins.getJSONObject(i);
                    String key = coin.getString("key");
                    String name = coin.getString("name");
                    String ticker = coin.getString("ticker");
                    // Only the 256x256 icon URL is kept; message is optional, and optString yields
                    // an empty string when it is absent.
                    String icon = coin.getJSONObject("icon").getString("s256x256");
                    String balance = coin.getString("balance");
                    int status = coin.getInt("status");
                    String message = coin.optString("message");
                    listCoin.add(new Coin(key, name, ticker, icon, balance, status,message));
                }
                // With an empty wallet list, key keeps its previous value.
                if (listCoin.size()>0) key = listCoin.get(0).getKey();
                if (mainSend1 != null && mainSend1.isAdded()) {
                    mainSend1.updateAvailableBalance(listCoin);
                } else if (mainReceive1 != null && mainReceive1.isAdded()) {
                    mainReceive1.setCoinKey(key);
                }
                // The home screen shows the "etm" wallet
                for (int i = 0; i < listCoin.size(); i++) {
                    if (listCoin.get(i).getKey().equalsIgnoreCase("etm")){
                        eliteCoin = listCoin.get(i);
                        if (mainHomeNew != null && mainHomeNew.isAdded()) {
                            mainHomeNew.setCoin(eliteCoin);
                        }
                        break;
                    }
                }
            }
        });
        requestApi.authorized(true).build().execute("https://api.wallet.example/api/index/");
    }

    @Override
    public void setToolbarTitle(String title){
        tvTitle.setText(title);
    }

    @Override
    public void showBackButton(boolean show){
        if(show){
            Drawable upArrow = ContextCompat.getDrawable(this, R.mipmap.ic_back);
            // mutate() keeps the tint from changing other users of the same drawable.
            upArrow.mutate().setColorFilter(getResources().getColor(R.color.textColor),
                    PorterDuff.Mode.SRC_IN);
            toolbar.setNavigationIcon(upArrow);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }else{
            toolbar.setNavigationIcon(null);
        }
    }

    /**
     * Builds a new fragment for the chosen tab and replaces content_frame without adding a back
     * stack entry. The return value tells the bar whether to mark the item as selected.
     */
    private boolean bnvItemSelected(int id) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        switch (id){
            case R.id.bottom_nav_home:
                mainHomeNew = Main_Home_New.newInstance(eliteCoin);

                ft.replace(R.id.content_frame, mainHomeNew);
                break;
            case R.id.bottom_nav_send:
                // The pending address is consumed here and reset, so a later tap on send opens
                // with an empty address; the default ticker is "etm".
                mainSend1 = Main_Send_1.newInstance(listCoin, main_send_address, "","etm");
                ft.replace(R.id.content_frame, mainSend1);
                main_send_address = "";
                break;
            case R.id.bottom_nav_receive:
                mainReceive1 = Main_Receive_1.newInstance(key);
                ft.replace(R.id.content_frame, mainReceive1);
                break;
            case R.id.bottom_nav_scan:
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                            ZXING_CAMERA_PERMISSION);
                    // Returning false leaves the bar on its current item; the permission callback
                    // selects scan again once permission is granted.
                    return false;
                }
                ft.replace(R.id.content_frame, new Main_Scan());
                break;
            case R.id.bottom_nav_settings:
                ft.replace(R.id.content_frame, new Main_Setting());
                break;
        }
        ft.commit();
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode != ZXING_CAMERA_PERMISSION){
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Selecting the item in code runs bnvItemSelected again, which now passes the
            // permission check.
            bnv.setSelectedItemId(R.id.bottom_nav_scan);
        } else {
            Utils.showShortToast(this, "Please grant camera permission to use the QR Scanner");
        }
    }

    @Override
    public void onBackPressed() {
        // A visible back arrow means a pushed screen, so back pops it as usual. Otherwise the
        // first press shows a hint and sets canExitApp, and a second press within 2000 ms finishes
        // the activity.
        if (toolbar.getNavigationIcon() != null) {
            super.onBackPressed();
        } else if (!canExitApp){
            Utils.showShortToast(this,"Press again to exit");
            handlerExitApp.postDelayed(new Runnable() {
                @Override
                public void run() {
                    canExitApp = false;
                }
            }, 2000);
            canExitApp = true;
        }else{
            handlerExitApp.removeCallbacks(null);
            finish();
        }
    }

    public void openMainSend(Coin coin, String address) {
        // A null address becomes an empty string before the fragment is built.
        if (address == null)  address = "";
        mainSend1 = Main_Send_1.newInstance(listCoin, address, "", coin.getTicker());
        transaction(mainSend1);
    }

    public void openMainSend(String toAddress, String amount, String ticker) {

        // The ticker "None" means no coin was chosen: the address is parked in main_send_address
        // and the send tab is selected, which builds the fragment with it. The amount is not used
        // on this path.
        if (!ticker.equals("None")) {
            mainSend1 = Main_Send_1.newInstance(listCoin, toAddress, amount, ticker);
            transaction(mainSend1);
        } else {
            this.main_send_address = toAddress;
            bnv.setSelectedItemId(R.id.bottom_nav_send);
        }
    }

    /**
     * Replaces content_frame with slide animations and adds the change to the back stack, so back
     * returns to the previous screen.
     */
    public void transaction(Fragment fm) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left,
                R.anim.slide_out_right);
        ft.replace(R.id.content_frame, fm);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Places fm in the separate pincode_frame container, with no back stack entry.
     */
    public void transactionPinCode(Fragment fm) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left,
                R.anim.slide_out_right);
        ft.replace(R.id.pincode_frame, fm);
        ft.commit();
    }

    public void openTransactionDetail(CoinTransaction coinTransaction, CoinInfo coinInfo) {
        Intent intent = new Intent(this, CoinInfoDetailActivity.class);
        intent.putExtra("info", coinInfo);
        intent.putExtra("transaction", coinTransaction);
        startActivityForResult(intent, 1000);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void startSendResultActivity(int status, String message) {
        Intent intent = new Intent(this, SendCoinResultActivity.class);
        intent.putExtra("status", status);
        intent.putExtra("message", message);
        // Request code 123 is matched in onActivityResult to read the user's choice on the result
        // screen.
        startActivityForResult(intent, 123);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reads the backToHome extra set by SendCoinResultActivity, returns to the home tab when
        // it is true, and reloads the wallets. If data or its extras are null, the exception is
        // caught, and the reload is skipped too.
        if (requestCode == 123) {
            try {
                boolean backToHome = data.getExtras().getBoolean("backToHome");
                if (backToHome) {
                    bnv.setSelectedItemId(R.id.bottom_nav_home);
                }
                getListCoin();
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public BottomNavigationView getBnv() {
        return bnv;
    }

}

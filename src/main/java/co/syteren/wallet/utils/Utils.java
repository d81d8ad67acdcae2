/*
 * Static helpers shared across the app: API URL builders, system bar sizes, toasts, keyboard and
 * email helpers, bottom navigation styling, and the policy and about links.
 */
package co.syteren.wallet.utils;

import android.app.Activity;
import android.content.Context;
import android.support.design.bottomnavigation.LabelVisibilityMode;
import android.support.design.widget.BottomNavigationView;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

public class Utils {
    /** Links of the policy and about pages, set from the sign-in and user info replies. */
    public static String POLICY;
    public static String ABOUT_US;

    private static final String API = "https://api.wallet.example/api";

    public static String URL_GET_COIN_INFO(String key) {
        return API + "/wallet/" + key;
    }

    public static String URL_GET_COIN_TRANSACTION(String key, int page) {
        // Key btc and page 2 end the URL with /wallet/btc/transactions?page=2.
        return API + "/wallet/" + key + "/transactions?page=" + page;
    }

    public static int getStatusBarHeight(Context context) {
        return getSystemDimen(context, "status_bar_height");
    }

    public static int getBottomNavigationHeight(Context context) {
        return getSystemDimen(context, "navigation_bar_height");
    }

    private static int getSystemDimen(Context context, String name) {
        // getIdentifier returns 0 when the platform has no such dimen, and the height is then 0
        // rather than an exception.
        int id = context.getResources().getIdentifier(name, "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static void showShortToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With no focused view there is no window token to close the keyboard from, so nothing
        // happens.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static boolean validateEmail(String email) {
        // Null gives false without reaching the matcher.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Always shows every item's label and keeps the items from shifting.
     */
    public static void removeShiftMode(BottomNavigationView view) {
        view.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        view.setItemHorizontalTranslationEnabled(false);
    }
}

/*
 * Abstract activity base that makes subclasses let their fragments set the toolbar title and
 * toggle the back button.
 */
package co.syteren.wallet.activities;

import android.support.v7.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {
    public abstract void setToolbarTitle(String title);
    public abstract void showBackButton(boolean isShow);
}

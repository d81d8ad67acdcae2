/*
 * Application entry point that initializes the Fresco image library once, when the process starts.
 */
package co.syteren.wallet;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;

public class Wallet extends Application{

    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(getApplicationContext());
    }
}

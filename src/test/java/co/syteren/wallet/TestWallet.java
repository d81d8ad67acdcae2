package co.syteren.wallet;

import com.facebook.soloader.SoLoader;

/**
 * The app under Robolectric: the JVM gives it no native library folder, so SoLoader is put in test
 * mode before Wallet initializes Fresco.
 */
public class TestWallet extends Wallet {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}

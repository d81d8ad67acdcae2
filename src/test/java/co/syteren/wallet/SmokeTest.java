package co.syteren.wallet;

import static org.junit.Assert.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import co.syteren.wallet.activities.LoginActivity;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test public void starts() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNotNull(a.findViewById(R.id.etEmail));
    }
}

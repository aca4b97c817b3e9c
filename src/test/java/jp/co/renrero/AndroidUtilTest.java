/*
 * Checks that AndroidUtil returns the device's Android ID from secure settings, with Robolectric
 * running a real Activity.
 */
package jp.co.renrero;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AndroidUtilTest {

    @Test
    public void getAndroidIDReturnsTheSecureSetting() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Setting a known ID first keeps the assertion independent of the emulated device's
        // default value.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "0123abcd");
        assertEquals("0123abcd", new AndroidUtil(activity).getAndroidID());
    }
}

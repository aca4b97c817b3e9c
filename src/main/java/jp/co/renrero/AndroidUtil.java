/*
 * Wraps an Activity so library code can read the device's Android ID through that activity's
 * content resolver.
 */
package jp.co.renrero;

import android.app.Activity;
import android.provider.Settings;

/**
 * ライブラリで使用しているAndroidのユーティリティ関数群
 */
public class AndroidUtil {

    /**
     * アクティビティを持つクラス
     */
    private Activity mActivity;

    /**
     * コンストラクタ
     * @param activity アクティビティを持つクラス
     */
    public AndroidUtil(Activity activity) {
        // getAndroidID dereferences this activity, so it must not be null.
        mActivity = activity;
    }
    /**
     * AndroidIDの取得
     * @return AndroidID
     */
    public String getAndroidID() {
        // Settings.Secure.getString returns null if the setting is absent.
        return Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}

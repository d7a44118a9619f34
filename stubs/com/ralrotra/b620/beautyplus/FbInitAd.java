// Stand-in for the app's ad-network glue: the ad network is not rebuilt here, so no ad loads and
// the containers stay empty.
package com.ralrotra.b620.beautyplus;

import android.app.Activity;
import android.view.View;

public class FbInitAd {
    public FbInitAd(Activity activity) {
    }

    public static void initNativeBanner(Activity activity, View container) {
    }

    public static void initNative(Activity activity, View container) {
    }
}

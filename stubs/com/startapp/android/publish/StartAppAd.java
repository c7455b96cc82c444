// Stand-in for the StartApp ad service, which is not rebuilt here: it shows no ad.
package com.startapp.android.publish;

import android.content.Context;

public class StartAppAd {

	public static void showAd(Context context) {
	}
}

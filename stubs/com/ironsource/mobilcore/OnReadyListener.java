// Stand-in for the MobileCore ad service's ready listener (not served here).
package com.ironsource.mobilcore;

public interface OnReadyListener {
	void onReady(MobileCore.AD_UNITS adUnit);
}

// Stand-in for the MobileCore ad service's callback (not served here).
package com.ironsource.mobilcore;

public interface CallbackResponse {
	enum TYPE {
		CONFIRMED
	}

	void onConfirmation(TYPE res);
}

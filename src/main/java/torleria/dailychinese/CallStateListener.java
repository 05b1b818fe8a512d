/*
 * Passes phone call state changes on to DailyApp. The first ringing event of a call asks for the
 * incoming-call popup, and returning to idle closes it. A single shared instance is used, and a
 * static flag keeps repeated ringing callbacks from asking more than once.
 */
package torleria.dailychinese;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

public class CallStateListener extends PhoneStateListener {

	/**
	 * Cleared on the first ringing event and set again on idle, so showPopup runs at most once
	 * between two idle states.
	 */
	private static boolean isFirstRinging = true;
	private static CallStateListener instance = null;
	public String TAG = this.getClass().getSimpleName();
	
	private DailyApp app;
	private CallStateListener(DailyApp _app) {
		this.app = _app;
	}
	
	/**
	 * Once the instance exists, the app passed on later calls is ignored.
	 */
	public static CallStateListener getInstance(DailyApp _app) {
		if (instance == null) {
			instance = new CallStateListener(_app);
		}
		
		return instance;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		
		switch (state) {
		case TelephonyManager.CALL_STATE_IDLE:
			onCallStateIdle();
			break;
		case TelephonyManager.CALL_STATE_RINGING:
			onCallStateRinging(incomingNumber);
			break;
		case TelephonyManager.CALL_STATE_OFFHOOK:
			Log.d(TAG, "CALL_STATE_OFFHOOK");
			break;
		default:
			break;
		}
		
	}

	private void onCallStateRinging(String incomingNumber) {
		Log.d(TAG, "CALL_STATE_RINGING");
		
		if (isFirstRinging) {
			isFirstRinging = false;
			app.showPopup(false);
		}
	}

	private void onCallStateIdle() {
		Log.d(TAG, "CALL_STATE_IDLE");
		
		isFirstRinging = true;
		app.closePopup();
	}

}

/*
 * Reacts to two telephony broadcasts. An outgoing call makes the app show its popup at once. A
 * phone state change attaches the shared CallStateListener to the telephony manager so that it
 * receives call-state events. Any other action is ignored.
 */
package torleria.dailychinese.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EReceiver;
import org.androidannotations.annotations.SystemService;

import torleria.dailychinese.CallStateListener;
import torleria.dailychinese.DailyApp;

/**
 * call state receiver
 */
@EReceiver
public class CallStateReceiver extends BroadcastReceiver {
    public String TAG = getClass().getSimpleName();
    @App DailyApp app;
    @SystemService TelephonyManager telephonyManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(action)) {
            onActionNewOutgoingCall(context, intent);
        }
        else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
            onActionPhoneStateChanged(context, intent);
        }
    }

    private void onActionNewOutgoingCall(Context context, Intent intent) {
        Log.d(TAG, "ACTION_NEW_OUTGOING_CALL");
        app.showPopup(true);
    }

    private void onActionPhoneStateChanged(Context context, Intent intent) {
        Log.d(TAG, "ACTION_PHONE_STATE_CHANGED");
        // Registering with LISTEN_CALL_STATE on every state change sends the following call-state
        // callbacks to the listener obtained for the app.
        CallStateListener listener = CallStateListener.getInstance(app);
        telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
    }
}

package torleria.dailychinese.receiver;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import torleria.dailychinese.DailyApp_;

/**
 * Subclass that injects app and the telephony service on each broadcast before
 * CallStateReceiver handles it.
 */
public final class CallStateReceiver_ extends CallStateReceiver {

    private Context context_;

    private void init_() {
        app = DailyApp_.getInstance();
        telephonyManager = ((TelephonyManager) context_.getSystemService(Context.TELEPHONY_SERVICE));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        context_ = context;
        init_();
        super.onReceive(context, intent);
    }

}

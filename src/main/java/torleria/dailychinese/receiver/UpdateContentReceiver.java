package torleria.dailychinese.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import torleria.dailychinese.service.ContentUpdateService_;

/**
 * Receives the update alarm set by DailyApp.setUpdateAlarm and starts the content update.
 */
public class UpdateContentReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ContentUpdateService_.intent(context).start();
	}
}

/*
 * The application object decides whether to start the popup service when a call happens, stops it
 * afterwards, and schedules the repeating content-update broadcast. showPopup runs a chain of
 * preference checks; each one throws IllegalStateException to reject, and isPassShowPopupOptions
 * turns the first failure into false. The static popupServiceComponentName records that the
 * service was started. It stops showPopup from starting the service again, and closePopup only
 * stops the service while it is set.
 */
package torleria.dailychinese;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.text.DateFormatSymbols;
import java.util.Calendar;

import org.androidannotations.annotations.EApplication;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.res.IntegerRes;
import org.androidannotations.annotations.sharedpreferences.Pref;

import torleria.dailychinese.data.Constant;
import torleria.dailychinese.data.DateTimeUtil;
import torleria.dailychinese.data.Prefs_;

@EApplication
public class DailyApp extends Application {

	public String TAG = this.getClass().getSimpleName();

	@SystemService
	AlarmManager alarmManager;

	/**
	 * Interval in milliseconds, from an integer resource. It is used both as the delay before the
	 * first alarm and as the repeat period.
	 */
	@IntegerRes
	int updateInterval;

	@Pref
	Prefs_ prefs;
	
	/**
	 * Indexed directly with Calendar.DAY_OF_WEEK values to label the day in the rejection message.
	 */
	private String[] dayOfWeekSymbols;
	
	public DailyApp() {
		dayOfWeekSymbols = DateFormatSymbols.getInstance().getShortWeekdays(); 
	}

	/**
	 * The broadcast is limited to this package. Rebuilding the same intent with request code 0
	 * gives a matching PendingIntent, so a repeat call replaces the earlier alarm instead of
	 * adding another.
	 */
	public void setUpdateAlarm() {

		Intent i = new Intent(Constant.ACTION_UPDATE_CONTENT);
		i.setPackage(getPackageName());

		PendingIntent pi = PendingIntent.getBroadcast(this, 0, i, 0);

		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis() + updateInterval, updateInterval, pi);
	}

	// 인터넷에 연결할 수 있는지 점검해주는 함수
	 public boolean isNetworkStat(Context context) {
		// Returns true when any of the mobile, Wi-Fi or WiMAX networks reports connected. A
		// network type with no info counts as not connected, and both branches give the same
		// result for that case.
		boolean success = false;
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo wimax = manager.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);

		boolean wimaxConnected = false;
		if (wimax != null)
			wimaxConnected = wimax.isConnected();

		if (mobile != null) {
			if (mobile.isConnected() || (wifi != null && wifi.isConnected()) || wimaxConnected)
				success = true;
		} else {
			if ((wifi != null && wifi.isConnected()) || wimaxConnected)
				success = true;
		}

		return success;
	}

	/**
	 * Static, so the state is shared across the process. It is non-null from a successful start
	 * until closePopup.
	 */
	private static ComponentName popupServiceComponentName = null;

	public void showPopup(boolean isOutgoingCall) {
		Log.d(TAG, "showPopup, isOutgoingCall : " + isOutgoingCall);

		// The option checks, which count the show, run only when no popup is up.
		if (popupServiceComponentName == null && isPassShowPopupOptions(isOutgoingCall)) {
			Intent intent = new Intent(Constant.ACTION_POPUP_VIEW);
			intent.setPackage(getPackageName());
			intent.putExtra(Constant.EXTRA_IS_OUTGOING_CALL, isOutgoingCall);
			// startService returns null when no matching service is found. The field then stays
			// null, and the next call tries again.
			popupServiceComponentName = startService(intent);
		}

	}

	/**
	 * checkShowCount runs last because it is the only check that increments the stored count. A
	 * later rejection would otherwise still use up a show.
	 */
	private boolean isPassShowPopupOptions(boolean isOutgoingCall) {
		boolean result = false;

		try {
			checkContent();
			checkDontShowToday();
			checkShowInOutOptions(isOutgoingCall);
			checkShowDayOfWeek();
			checkShowTime();
			checkShowCount();

			result = true;
		} catch (IllegalStateException e) {
			Log.d(TAG, getClass() + e.getMessage());
		}

		return result;
	}

	private void checkContent() {
		Log.d(TAG, "image path : " + prefs.image().get());

		// Rejects when the saved image path is empty or the file it names does not exist.
		if (TextUtils.isEmpty(prefs.image().get())) {
			throw new IllegalStateException("Content Image 정보가 없음");
		}

		File file = new File(prefs.image().get());
		if (!file.exists()) {
			throw new IllegalStateException("Image File 없음");
		}
		Log.d(TAG, "image file pass");
	}

	private void checkDontShowToday() {
		// While isCallOn is set, the date the user chose it on is kept, so the check below blocks
		// that day only; otherwise a fixed past time lets it pass.
		if(!prefs.isCallOn().get()){
			prefs.dontShowTodayDate().put("2014-01-01 00:00:00");
		}
		
		String currentTime = DateTimeUtil.getCurrentDateString();
		String dontShowDate = prefs.dontShowTodayDate().get();

		// This is a string comparison: a current time equal to or before the stored date rejects
		// the popup.
		if (currentTime.compareTo(dontShowDate) <= 0) {
			throw new IllegalStateException("오늘 하루 안 보기");
		}
		Log.d(TAG, "don't show tody pass");
	}

	private void checkShowInOutOptions(boolean isOutgoingCall) {
		if (isOutgoingCall) {
			if (!prefs.showOutCall().get()) {
				throw new IllegalStateException("발신 표시 안 함");
			}
			Log.d(TAG, "out call pass");
		} else {
			if (!prefs.showInCall().get()) {
				throw new IllegalStateException("수신 표시 안 함");
			}
			Log.d(TAG, "in call pass");
		}
	}

	private void checkShowDayOfWeek() {
		boolean passCheck = false;

		Calendar calendar = Calendar.getInstance();
		// DAY_OF_WEEK runs from 1 (SUNDAY) to 7 (SATURDAY). Each day maps to its own preference
		// flag.
		int today = calendar.get(Calendar.DAY_OF_WEEK);

		switch (today) {
		case Calendar.SUNDAY:
			passCheck = prefs.isShowSunday().get();
			break;
		case Calendar.MONDAY:
			passCheck = prefs.isShowMonday().get();
			break;
		case Calendar.TUESDAY:
			passCheck = prefs.isShowTuesday().get();
			break;
		case Calendar.WEDNESDAY:
			passCheck = prefs.isShowWednesday().get();
			break;
		case Calendar.THURSDAY:
			passCheck = prefs.isShowThursday().get();
			break;
		case Calendar.FRIDAY:
			passCheck = prefs.isShowFriday().get();
			break;
		case Calendar.SATURDAY:
			passCheck = prefs.isShowSaturday().get();
			break;
		default:
			throw new IllegalStateException("현재 요일을 가져오는데 실패 하였습니다.");
		}

		if (!passCheck) {
			throw new IllegalStateException(dayOfWeekSymbols[today] + "요일 표시 안 함");
		}
		Log.d(TAG, "day popup pass");
	}

	private void checkShowTime() {
		Calendar cal = Calendar.getInstance();
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int min = cal.get(Calendar.MINUTE);
		String currentTime = String.format(Constant.TIME_FORMAT, hour, min);

		String startTime = prefs.showTimeStart().get();
		String endTime = prefs.showTimeEnd().get();

		// The window includes the start and excludes the end: a current time equal to the start
		// passes, and one equal to the end is rejected. If the start is not before the end, every
		// time is rejected.
		if (currentTime.compareTo(startTime) < 0 || currentTime.compareTo(endTime) >= 0) {
			throw new IllegalStateException("표시 시간대: " + startTime + " ~ " + endTime);
		}
		Log.d(TAG, "time popup pass");
	}

	/**
	 * A limit of 0 or less means unlimited, and the counter is left untouched. On a new date the
	 * count resets to 0. Example: with max 3 and count 2, the call passes and stores 3; the next
	 * call that day throws.
	 */
	private void checkShowCount() {
		String today = DateTimeUtil.getCurrentDateString();
		int max = prefs.showLimitCount().get();
		String savedToday = prefs.todayDate().get();
		int currentCount = prefs.showCount().get();

		if (max > 0) {
			if (today.equals(savedToday)) {
				// 오늘 이면, count++, 아니면 count = 0
			} else {
				savedToday = today;
				prefs.todayDate().put(savedToday);
				currentCount = 0;
				prefs.showCount().put(currentCount);
			}

			if (currentCount >= max) {
				throw new IllegalStateException("표시 횟수 초과, 최대: " + max);
			} else {
				currentCount++;
				prefs.showCount().put(currentCount);
			}
			
		}
		Log.d(TAG, "popup limit pass");
	}

	public void closePopup() {
		Log.d(TAG, "closePopup()");

		// Nothing happens unless showPopup started the service. Clearing the field lets the next
		// call show a popup again.
		if(popupServiceComponentName != null) {
			Intent intent = new Intent(Constant.ACTION_POPUP_VIEW);
			intent.setPackage(getPackageName());
			stopService(intent);
			
			popupServiceComponentName = null;
		}
	}
	
}

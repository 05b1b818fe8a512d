/*
 * Declares an AndroidAnnotations shared-preferences interface. Each method names one key, and its
 * annotation gives the value returned before anything is stored. UNIQUE scope keeps a single
 * preferences file for the whole app. The keys cover first-run and ad flags, notification
 * switches, weekday and time-window limits, and call-related display options.
 */
package torleria.dailychinese.data;

import org.androidannotations.annotations.sharedpreferences.DefaultBoolean;
import org.androidannotations.annotations.sharedpreferences.DefaultInt;
import org.androidannotations.annotations.sharedpreferences.DefaultString;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(value = SharedPref.Scope.UNIQUE)
public interface Prefs {

	@DefaultBoolean(true)
	boolean first();

	@DefaultBoolean(true)
	boolean ad();

	@DefaultBoolean(true)
	boolean adDisp();

	@DefaultBoolean(true)
	boolean push();

	@DefaultBoolean(true)
	boolean alert();

	@DefaultBoolean(false)
	boolean market();

	@DefaultString("")
	String title();

	@DefaultString("")
	String image1();

	@DefaultString("")
	String image2();

	@DefaultString("")
	String image();

	@DefaultBoolean(true)
	boolean endAd();

	@DefaultString("")
	String url1();

	@DefaultString("")
	String url2();

	/**
	 * Dates default to the year-first form used by MemoryDB's keys, with an early year, so the
	 * default sorts before later dates.
	 */
	@DefaultString("1900-01-01")
	String todayDate();

	@DefaultString("1900-01-01")
	String dontShowTodayDate();

	/**
	 * Monday to Saturday default to shown, and Sunday defaults to hidden.
	 */
	@DefaultBoolean(true)
	boolean isShowMonday();

	@DefaultBoolean(true)
	boolean isShowTuesday();

	@DefaultBoolean(true)
	boolean isShowWednesday();

	@DefaultBoolean(true)
	boolean isShowThursday();

	@DefaultBoolean(true)
	boolean isShowFriday();

	@DefaultBoolean(true)
	boolean isShowSaturday();

	@DefaultBoolean(false)
	boolean isShowSunday();

	/**
	 * Both counters start at zero.
	 */
	@DefaultInt(0)
	int showLimitCount();

	@DefaultInt(0)
	int showCount();

	/**
	 * The default window spans the whole day, 00:00 to 23:59, in the two-digit colon form that
	 * Constant.TIME_FORMAT builds.
	 */
	@DefaultString("23:59")
	String showTimeEnd();

	@DefaultString("00:00")
	String showTimeStart();

	@DefaultBoolean(true)
	boolean showInCall();

	@DefaultBoolean(true)
	boolean showOutCall();

	@DefaultBoolean(false)
	boolean isCallOn();

	@DefaultBoolean(true)
	boolean isInFirst();

	@DefaultBoolean(true)
	boolean isOutFirst();

	@DefaultBoolean(false)
	boolean pushAlready();

	@DefaultString("무제한")
	String showCountInfinite();

}

/*
 * Three parallel static tables of sixteen share targets: display names, package ids and drawable
 * ids. The same index refers to the same target in all three, and ShareListAdapter reads them by
 * position.
 */
package torleria.dailychinese.data;

import torleria.dailychinese.R;

public class PackageInfo {

	public static String[] appName = { "WeChat", "Facebook", "WhatsApp",
			"Skype", "LINE", "Viber", "Snapchat", "Kakao Talk", "Twitter",
			"Kik Messenger", "Tango", "Pinterest", "LinkedIn", "Gmail",
			"BAND", "SMS" };

	/**
	 * Adding or removing a target means changing the same index in all three arrays, or names,
	 * packages and icons fall out of step.
	 */
	public static String[] packageName = { "com.tencent.mm",
			"com.facebook.katana", "com.whatsapp", "com.skype.raider",
			"jp.naver.line.android", "com.viber.voip", "com.snapchat.android",
			"com.kakao.talk", "com.twitter.android", "com.wKiKsMessenger",
			"com.sgiggle.production", "com.pinterest", "com.linkedin.android",
			"com.google.android.gm", "com.nhn.android.band", "com.android.mms" };

	public static int[] appIcon = { R.drawable.icon_wechat,
			R.drawable.icon_face, R.drawable.icon_whatsapp,
			R.drawable.icon_skype, R.drawable.icon_line, R.drawable.icon_viber,
			R.drawable.icon_snapchat, R.drawable.icon_kakao,
			R.drawable.icon_twi, R.drawable.icon_kikmessenger,
			R.drawable.icon_tango, R.drawable.icon_pin, R.drawable.icon_link,
			R.drawable.icon_gmail, R.drawable.icon_band, R.drawable.icon_mass };
}

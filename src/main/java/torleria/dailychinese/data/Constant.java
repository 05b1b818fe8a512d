/*
 * Holds string keys shared across the app: broadcast action names, an intent extra key and a
 * format that joins two zero-padded numbers, so 7 and 5 give "07:05".
 */
package torleria.dailychinese.data;

public class Constant {
	public static final String ACTION_UPDATE_CONTENT = "dailymemorization.japanese.action.UPDATE_CONTENT";
	public static final String ACTION_UPDATE_CONTENT_COMPLETE = "dailymemorization.japanese.action.UPDATE_CONTENT_COMPLETE";
	public static final String ACTION_POPUP_VIEW = "torleria.dailychinese.action.POPUP_VIEW";
	public static final String EXTRA_IS_OUTGOING_CALL = "isOutgoingCall";
	public static final String TIME_FORMAT = "%02d:%02d";
}

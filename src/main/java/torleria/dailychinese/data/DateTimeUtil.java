package torleria.dailychinese.data;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeUtil {

	/**
	 * Today as "yyyy-MM-dd", the form of the server's dates and the Prefs defaults.
	 */
	public static String getCurrentDateString() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}
}

/*
 * Robolectric tests of the settings page, driven through the real activity. The setup step seeds
 * three prefs, builds the main activity, taps the setting button and keeps the SettingItem found
 * among the pager's children. Each test then works that page's widgets and checks three things:
 * the stored pref, the text the page shows and the latest toast.
 */
package torleria.dailychinese;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import torleria.dailychinese.activity.Main_;
import torleria.dailychinese.data.DateTimeUtil;
import torleria.dailychinese.data.Prefs_;
import torleria.dailychinese.item.SettingItem;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	/**
	 * The tests compare these fields against what the page shows and writes, so they are expected
	 * to read the same preference store as the activity.
	 */
	Prefs_ prefs = new Prefs_(RuntimeEnvironment.getApplication());
	SettingItem page;

	@Before
	public void openTheSettingsPage() {
		// Seeded before the activity is built so the page starts from known values: in-call off,
		// Sunday on, start time 09:00, which timePickersKeepStartBeforeEnd checks.
		prefs.showInCall().put(false);
		prefs.isShowSunday().put(true);
		prefs.showTimeStart().put("09:00");
		Main_ main = Robolectric.buildActivity(Main_.class).setup().get();
		main.findViewById(R.id.setting).performClick();
		// Work the click posts runs only when the main looper is idled, so the pager is read after
		// this.
		idle();
		ViewPager pager = main.findViewById(R.id.pager);
		// If no child is a SettingItem, page stays null and every test fails on its first lookup.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i) instanceof SettingItem) {
				page = (SettingItem) pager.getChildAt(i);
			}
		}
	}

	/**
	 * Runs the tasks queued on the main looper, such as dialog results and page refreshes, before
	 * a test reads the result.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	String text(int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	@Test
	public void eachToggleShowsWritesItsOwnPrefAndToasts() {
		// Each row holds a button id, its pref, the toast expected when the pref becomes true, and
		// the toast expected when it becomes false.
		Object[][] toggles = {
				{ R.id.btnOutCall, prefs.showOutCall(), "발신 전화에 표시합니다.", "발신 전화에 표시하지 않습니다." },
				{ R.id.btnInCall, prefs.showInCall(), "수신 전화에 표시합니다.", "수신 전화에 표시하지 않습니다." },
				{ R.id.btnMon, prefs.isShowMonday(), "월요일에 표시합니다.", "월요일에 표시하지 않습니다." },
				{ R.id.btnTue, prefs.isShowTuesday(), "화요일에 표시합니다.", "화요일에 표시하지 않습니다." },
				{ R.id.btnWed, prefs.isShowWednesday(), "수요일에 표시합니다.", "수요일에 표시하지 않습니다." },
				{ R.id.btnThu, prefs.isShowThursday(), "목요일에 표시합니다.", "목요일에 표시하지 않습니다." },
				{ R.id.btnFri, prefs.isShowFriday(), "금요일에 표시합니다.", "금요일에 표시하지 않습니다." },
				{ R.id.btnSat, prefs.isShowSaturday(), "토요일에 표시합니다.", "토요일에 표시하지 않습니다." },
				{ R.id.btnSun, prefs.isShowSunday(), "일요일에 표시합니다.", "일요일에 표시하지 않습니다." },
				{ R.id.btnUsePush, prefs.push(), "알림을 받습니다.", "알림을 받지 않습니다." },
				{ R.id.btnUseToday, prefs.isCallOn(), "오늘 하루 보지 않습니다.", "오늘도 표시합니다." },
				{ R.id.btnExitPopup, prefs.ad(), "종료 팝업을 표시합니다.", "종료 팝업을 표시하지 않습니다." } };
		for (Object[] t : toggles) {
			ToggleButton toggle = page.findViewById((Integer) t[0]);
			BooleanPrefField pref = (BooleanPrefField) t[1];
			// The button must start in step with the stored value.
			boolean stored = pref.get();
			assertEquals(stored, toggle.isChecked());
			// Example: showInCall was seeded false, so this click writes true and expects t[2],
			// and the second click writes false and expects t[3].
			toggle.performClick();
			assertEquals(!stored, pref.get());
			assertEquals(stored ? t[3] : t[2], ShadowToast.getTextOfLatestToast());
			// The second click puts the pref back as it was, so later rows and tests see the same
			// starting values.
			toggle.performClick();
			assertEquals(stored, pref.get());
			assertEquals(stored ? t[2] : t[3], ShadowToast.getTextOfLatestToast());
		}
		// Turning don't show today on keeps the day for the popup's check.
		assertEquals(DateTimeUtil.getCurrentDateString(), prefs.dontShowTodayDate().get());
	}

	@Test
	public void limitDialogTakesFourDigitsAndZeroShowsTheUnlimitedLabel() {
		// The count is not seeded, so this relies on its stored value being 0, which shows the
		// unlimited label and leaves the unit text empty.
		assertEquals("무제한", text(R.id.txtShowLimitCount));
		assertEquals("", text(R.id.txtCount));

		page.findViewById(R.id.txtShowLimitCount).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The dialog's custom view is the EditText itself, prefilled with the stored count.
		EditText count = (EditText) shadowOf(dialog).getView();
		assertEquals("0", count.getText().toString());
		// Six digits go in but 1234 is stored, so only the first four digits are taken.
		count.setText("123456");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(1234, (int) prefs.showLimitCount().get());
		assertEquals("1234", text(R.id.txtShowLimitCount));
		// The unit label appears only while the count is nonzero.
		assertEquals("회", text(R.id.txtCount));

		page.findViewById(R.id.txtShowLimitCount).performClick();
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		count = (EditText) shadowOf(dialog).getView();
		assertEquals("1234", count.getText().toString());
		count.setText("0");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, (int) prefs.showLimitCount().get());
		assertEquals("무제한", text(R.id.txtShowLimitCount));
		assertEquals("", text(R.id.txtCount));

		// An emptied field is taken as 0.
		prefs.showLimitCount().put(7);
		// The count was put to 7 first, so the empty field's 0 cannot be mistaken for a value
		// already stored.
		page.findViewById(R.id.txtShowLimitCount).performClick();
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) shadowOf(dialog).getView()).setText("");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, (int) prefs.showLimitCount().get());
		assertEquals("무제한", text(R.id.txtShowLimitCount));
	}

	/**
	 * Opens the picker for the given field, sets the time, confirms and idles so the page updates.
	 */
	void pickTime(int field, int hour, int minute) {
		page.findViewById(field).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(hour, minute);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void timePickersKeepStartBeforeEnd() {
		assertEquals("09:00", text(R.id.txtShowTimeStart));
		// The end time is not seeded, so this relies on its stored value being 23:59.
		assertEquals("23:59", text(R.id.txtShowTimeEnd));

		pickTime(R.id.txtShowTimeStart, 7, 5);
		assertEquals("07:05", prefs.showTimeStart().get());
		assertEquals("07:05", text(R.id.txtShowTimeStart));

		// An end equal to the start is refused: equal does not count as later, so a toast is shown
		// and the end stays 23:59.
		pickTime(R.id.txtShowTimeEnd, 7, 5);
		assertEquals("시작 시간은 종료 시간보다 빨라야 합니다.", ShadowToast.getTextOfLatestToast());
		assertEquals("23:59", prefs.showTimeEnd().get());
		pickTime(R.id.txtShowTimeEnd, 21, 30);
		assertEquals("21:30", prefs.showTimeEnd().get());
		assertEquals("21:30", text(R.id.txtShowTimeEnd));

		// Clears the earlier toast, which has the same text, so the next check only passes if this
		// pick shows the toast again.
		ShadowToast.reset();
		// 22:00 is after the 21:30 end, so the start stays 07:05 in both the pref and the label.
		pickTime(R.id.txtShowTimeStart, 22, 0);
		assertEquals("시작 시간은 종료 시간보다 빨라야 합니다.", ShadowToast.getTextOfLatestToast());
		assertEquals("07:05", prefs.showTimeStart().get());
		assertEquals("07:05", text(R.id.txtShowTimeStart));
	}
}

/*
 * Builds a settings panel whose toggles and text fields mirror values held in prefs. init() copies
 * the stored values into the views. Each click handler writes one changed value back and shows a
 * short toast for the new state. The display limit and the start and end times are edited through
 * dialogs. The limit dialog calls init() again to refresh the whole panel, while the time dialogs
 * update only their own field. context must be set by the constructor before init() or any handler
 * runs, since they all use it for strings, toasts and dialogs.
 */
package torleria.dailychinese.item;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import torleria.dailychinese.R;
import torleria.dailychinese.data.Constant;
import torleria.dailychinese.data.DateTimeUtil;
import torleria.dailychinese.data.Prefs_;

/**
 * Lays out R.layout.setting. The views and prefs are injected by the annotation library, so they
 * are null until binding is done, and init() is the first point where they can be used.
 */
@EViewGroup(R.layout.setting)
public class SettingItem extends LinearLayout {
	@ViewById
	ToggleButton btnOutCall, btnInCall, btnUsePush, btnUseToday, btnMon, btnTue, btnWed, btnThu, btnFri, btnSat,
			btnSun, btnExitPopup;
	@ViewById
	TextView txtCount, txtShowLimitCount, txtShowTimeStart, txtShowTimeEnd;
	@Pref
	Prefs_ prefs;
	/**
	 * Set only in the constructor and used by init() and every handler for string lookups, toasts
	 * and dialog themes.
	 */
	Context context;
	/**
	 * Light theme wrapped around context for the count dialog and both time pickers, so all three
	 * share one look.
	 */
	private static final int ALERT_DIALOG_THEME = android.R.style.Theme_DeviceDefault_Light;

	/**
	 * Runs once the views are bound and again after the limit dialog saves. Each run overwrites
	 * the toggles and texts it sets from prefs, so any view state not yet saved is replaced.
	 */
	@AfterViews
	void init() {

		btnInCall.setChecked(prefs.showInCall().get());
		btnOutCall.setChecked(prefs.showOutCall().get());

		btnMon.setChecked(prefs.isShowMonday().get());
		btnTue.setChecked(prefs.isShowTuesday().get());
		btnWed.setChecked(prefs.isShowWednesday().get());
		btnThu.setChecked(prefs.isShowThursday().get());
		btnFri.setChecked(prefs.isShowFriday().get());
		btnSat.setChecked(prefs.isShowSaturday().get());
		btnSun.setChecked(prefs.isShowSunday().get());
		// The int is turned into text so the check below can compare what is displayed. For
		// example, a stored 5 shows "5" and puts the text2 string in txtCount, while a stored 0
		// takes the other branch.
		txtShowLimitCount.setText(prefs.showLimitCount().get() + "");
		// A limit of 0 is shown with its own label instead of a count
		if (txtShowLimitCount.getText().equals("0")) {
			txtShowLimitCount.setText(context.getString(R.string.text1));
			txtCount.setText("");
		} else {
			txtCount.setText(context.getString(R.string.text2));
		}

		// The stored strings are shown as they are. The time handlers later split them on ":" into
		// hour and minute, so each must keep that two-part numeric form.
		txtShowTimeStart.setText(prefs.showTimeStart().get());
		txtShowTimeEnd.setText(prefs.showTimeEnd().get());

		btnUsePush.setChecked(prefs.push().get());
		btnUseToday.setChecked(prefs.isCallOn().get());
		btnExitPopup.setChecked(prefs.ad().get());

	}

	@Click
	void btnOutCall() {

		// Saves the toggle's new state first, then chooses the toast from the same button state,
		// so the message matches what was stored.
		prefs.showOutCall().put(btnOutCall.isChecked());
		if (btnOutCall.isChecked())
			Toast.makeText(context, context.getString(R.string.CallOutOn), Toast.LENGTH_SHORT).show();
		else
			Toast.makeText(context, context.getString(R.string.CallOutOff), Toast.LENGTH_SHORT).show();

	}

	@Click
	void btnInCall() {

		prefs.showInCall().put(btnInCall.isChecked());
		if (btnInCall.isChecked())
			Toast.makeText(context, context.getString(R.string.CallInOn), Toast.LENGTH_SHORT).show();
		else
			Toast.makeText(context, context.getString(R.string.CallInOff), Toast.LENGTH_SHORT).show();

	}

	@Click
	void btnMon() {

		// Unlike the call toggles, the day handlers read the value back from prefs to choose the
		// toast. The result is the same because the value was just written.
		prefs.isShowMonday().put(btnMon.isChecked());
		if (prefs.isShowMonday().get())
			Toast.makeText(context, R.string.MonOn, Toast.LENGTH_SHORT).show();
		else
			Toast.makeText(context, R.string.MonOff, Toast.LENGTH_SHORT).show();

	}

	@Click
	void btnTue() {

		prefs.isShowTuesday().put(btnTue.isChecked());
		if (prefs.isShowTuesday().get())
			Toast.makeText(context, R.string.TueOn, Toast.LENGTH_SHORT).show();
		else
			Toast.makeText(context, R.string.TueOff, Toast.LENGTH_SHORT).show();

	}

	@Click
	void btnWed() {

		prefs.isShowWednesday().put(btnWed.isChecked());
		if (prefs.isShowWednesday().get())
			Toast.makeText(context, R.string.WenOn, Toast.LENGTH_SHORT).show();
		else
			Toast.makeText(context, R.string.WenOff, Toast.LENGTH_SHORT).show();

	}

	@Click
	void btnThu() {

		prefs.isShowThursday().put(btnThu.isChecked());
		if (prefs.isShowThursday().get())
			Toast.makeText(context, R.string.ThuOn, Toast.LENGTH_SHORT).show();
		else
			Toast.makeText(context, R.string.ThuOff, Toast.LENGTH_SHORT).show();

	}

	@Click
	void btnFri() {

		prefs.isShowFriday().put(btnFri.isChecked());
		if (prefs.isShowFriday().get())
			Toast.makeText(context, R.string.FriOn, Toast.LENGTH_SHORT).show();
		else
			Toast.makeText(context, R.string.FriOff, Toast.LENGTH_SHORT).show();

	}

	@Click
	void btnSat() {

		prefs.isShowSaturday().put(btnSat.isChecked());
		if (prefs.isShowSaturday().get())
			Toast.makeText(context, R.string.SatOn, Toast.LENGTH_SHORT).show();
		else
			Toast.makeText(context, R.string.SatOff, Toast.LENGTH_SHORT).show();

	}

	@Click
	void btnSun() {

		prefs.isShowSunday().put(btnSun.isChecked());
		if (prefs.isShowSunday().get())
			Toast.makeText(context, R.string.SunOn, Toast.LENGTH_SHORT).show();
		else
			Toast.makeText(context, R.string.SunOff, Toast.LENGTH_SHORT).show();

	}

	public SettingItem(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Opens a number dialog to edit the display limit. OK saves the number and reruns init() so
	 * both labels follow the new value. Cancel only closes the dialog and saves nothing.
	 */
	@Click
	void txtShowLimitCount() {
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, ALERT_DIALOG_THEME));
		builder.setTitle(R.string.exposeCount);
		final EditText edtCount = new EditText(context);
		// Unsigned number input plus the 4-character cap below keep the entry to the digits 0 to
		// 9999, so Integer.valueOf in the OK handler cannot see a minus sign or overflow.
		edtCount.setInputType(InputType.TYPE_CLASS_NUMBER);
		edtCount.setSingleLine(true);
		edtCount.setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });
		// While the zero label is showing, the field is prefilled with "0", because the label text
		// itself is not a number.
		if (txtShowLimitCount.getText().equals(context.getString(R.string.text1)))
			edtCount.setText("0");
		else
			edtCount.setText(txtShowLimitCount.getText());
		builder.setView(edtCount);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The raw entry is shown first. init() below replaces it with the label when the
				// saved value is 0.
				txtShowLimitCount.setText(edtCount.getText());
				// An emptied field counts as 0, which init() shows with its label.
				prefs.showLimitCount().put(TextUtils.isEmpty(edtCount.getText()) ? 0 : Integer.valueOf(txtShowLimitCount.getText().toString()));
				dialog.dismiss();
				init();
			}
		});
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	@Click
	void txtShowTimeStart() {
		// Parses the displayed "hour:minute" text so the picker opens at the current start time.
		// The final true asks for a 24-hour picker.
		String[] arr = TextUtils.split(txtShowTimeStart.getText().toString(), ":");
		int hour = Integer.valueOf(arr[0]);
		int minute = Integer.valueOf(arr[1]);
		TimePickerDialog dialog = new TimePickerDialog(new ContextThemeWrapper(context, ALERT_DIALOG_THEME),
				new OnTimeSetListener() {

					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						String startTime = String.format(Constant.TIME_FORMAT, hourOfDay, minute);
						String endTime = txtShowTimeEnd.getText().toString();
						// Times are compared as strings, which orders them only when both have the
						// same fixed-width form. For example, "08:00" against "17:30" differs at
						// the first character, '0' < '1', so that start is accepted. An equal or
						// later start is refused with a toast, and nothing is saved.
						if (startTime.compareTo(endTime) < 0) {
							txtShowTimeStart.setText(startTime);
							prefs.showTimeStart().put(txtShowTimeStart.getText().toString());
						} else {
							Toast.makeText(context, R.string.showTimeSettingError, Toast.LENGTH_SHORT).show();
						}
					}
				}, hour, minute, true);
		dialog.setTitle(R.string.settingStartTime);
		dialog.show();
	}

	@Click
	void txtShowTimeEnd() {
		String[] arr = TextUtils.split(txtShowTimeEnd.getText().toString(), ":");
		int hour = Integer.valueOf(arr[0]);
		int minute = Integer.valueOf(arr[1]);
		TimePickerDialog dialog = new TimePickerDialog(new ContextThemeWrapper(context, ALERT_DIALOG_THEME),
				new OnTimeSetListener() {

					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						// Mirrors the start handler. The new end must be strictly after the
						// current start, so choosing the same time as the start is refused.
						String startTime = txtShowTimeStart.getText().toString();
						String endTime = String.format(Constant.TIME_FORMAT, hourOfDay, minute);

						if (startTime.compareTo(endTime) < 0) {
							txtShowTimeEnd.setText(endTime);
							prefs.showTimeEnd().put(txtShowTimeEnd.getText().toString());
						} else {
							Toast.makeText(context, R.string.showTimeSettingError, Toast.LENGTH_SHORT).show();
						}
					}
				}, hour, minute, true);
		dialog.setTitle(R.string.settingEndTime);
		dialog.show();
	}

	@Click
	void btnUsePush() {
		// Same write-then-read pattern as the day toggles, applied to the push preference.
		prefs.push().put(btnUsePush.isChecked());
		if (prefs.push().get())
			Toast.makeText(context, R.string.pushOn, Toast.LENGTH_SHORT).show();
		else
			Toast.makeText(context, R.string.pushOff, Toast.LENGTH_SHORT).show();
	}

	@Click
	void btnUseToday() {
		prefs.isCallOn().put(btnUseToday.isChecked());
		if (prefs.isCallOn().get()) {
			// The day it is chosen on, which DailyApp's check compares with, as the popup's check does.
			prefs.dontShowTodayDate().put(DateTimeUtil.getCurrentDateString());
			Toast.makeText(context, R.string.todayOn, Toast.LENGTH_SHORT).show();
		} else {
			// When the toggle is switched off, dontShowTodayDate keeps its old value; only
			// isCallOn changes.
			Toast.makeText(context, R.string.todayOff, Toast.LENGTH_SHORT).show();
		}

	}

	@Click
	void btnExitPopup() {
		// Same write-then-read pattern, applied to the ad preference.
		prefs.ad().put(btnExitPopup.isChecked());
		if (prefs.ad().get())
			Toast.makeText(context, R.string.exitOn, Toast.LENGTH_SHORT).show();
		else
			Toast.makeText(context, R.string.exitOff, Toast.LENGTH_SHORT).show();
	}

}

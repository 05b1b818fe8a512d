/*
 * Tests the popup shown around phone calls. Call broadcasts or direct showPopup calls on DailyApp
 * start PopupService_ with the POPUP_VIEW action only when every preference check passes. The test
 * then acts for the system by building the service, which adds an AMemoryView to its window
 * manager; ShadowWindowManagerImpl's view list shows whether it is up. Before each test any popup
 * is closed and preferences are set so every check passes; each failure case clears the
 * preferences and restores that baseline before breaking a single check.
 */
package torleria.dailychinese;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.File;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import CalvoMex.AMemoryView;
import torleria.dailychinese.activity.Intro_;
import torleria.dailychinese.data.DateTimeUtil;
import torleria.dailychinese.data.Prefs_;
import torleria.dailychinese.service.PopupService_;

@RunWith(RobolectricTestRunner.class)
public class PopupTest {

	/**
	 * The cast only holds because Robolectric builds the manifest's application class.
	 */
	DailyApp app = (DailyApp) RuntimeEnvironment.getApplication();
	/**
	 * Records the services and activities the app starts and stops, so tests can take them from
	 * the queue.
	 */
	ShadowApplication host = shadowOf(RuntimeEnvironment.getApplication());
	Prefs_ prefs = new Prefs_(app);
	/**
	 * The path exists in the sample data; adding ".gone" makes it a missing file.
	 */
	String image = new File(TestSupport.DATA, "images/nihao.png").getAbsolutePath();

	/** Every check passes: today's image exists, every day and the whole day are on, no limit. */
	@Before
	public void everyCheckPasses() {
		app.closePopup();
		prefs.image().put(image);
		prefs.title().put("你好 (안녕하세요)");
		prefs.isShowSunday().put(true);
		prefs.showTimeEnd().put("24:00");
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	Intent startedPopup() {
		// Taking the intent removes it from the queue, so the next call sees only later starts;
		// null means nothing was started.
		Intent started = host.getNextStartedService();
		if (started != null) {
			assertEquals("torleria.dailychinese.action.POPUP_VIEW", started.getAction());
			assertEquals(PopupService_.class.getName(), app.getPackageManager().resolveService(started, 0).serviceInfo.name);
		}
		return started;
	}

	List<View> floating(Context service) {
		// Views the service added through its own window manager are listed here.
		ShadowWindowManagerImpl wm = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
		return wm.getViews();
	}

	/** The phone's part: it creates the service that showPopup started and runs its start. */
	ServiceController<PopupService_> runPopupService(Intent intent) {
		// Flags 0 and start id 1, as for a first start.
		return Robolectric.buildService(PopupService_.class, intent).create().startCommand(0, 1);
	}

	@Test
	public void outgoingCallFloatsTodaysImageUntilItsExitButton() {
		prefs.showLimitCount().put(5);
		app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL));
		// Idling delivers the broadcast to the app's receiver.
		idle();
		Intent popup = startedPopup();
		// The default in the lookup is false, so true can only come from the extra itself.
		assertTrue(popup.getBooleanExtra("isOutgoingCall", false));
		ServiceController<PopupService_> controller = runPopupService(popup);
		PopupService_ service = controller.get();

		List<View> views = floating(service);
		assertEquals(1, views.size());
		AMemoryView view = (AMemoryView) views.get(0);
		assertEquals(View.VISIBLE, view.findViewById(R.id.layout_onlyimage).getVisibility());
		assertNotNull(((ImageView) view.findViewById(R.id.image_big)).getDrawable());

		// A second call while it is up starts nothing and is not counted.
		app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL));
		idle();
		assertNull(startedPopup());
		// The show count stays at 1, so the ignored call was not counted.
		assertEquals(1, (int) prefs.showCount().get());

		view.findViewById(R.id.popup_exit).performClick();
		assertEquals(0, floating(service).size());

		// Started again, its new popup closes the same way.
		controller.startCommand(0, 2);
		floating(service).get(0).findViewById(R.id.popup_exit).performClick();
		assertEquals(0, floating(service).size());
	}

	@Test
	public void firstRingShowsOnceAndIdleClosesThePopup() {
		prefs.showLimitCount().put(5);
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		// Every call state below is set through the telephony shadow after this broadcast has been
		// delivered.
		idle();
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "0101234");
		// The default in the lookup is true, so the false result must come from the extra, which
		// marks an incoming call.
		assertFalse(startedPopup().getBooleanExtra("isOutgoingCall", true));
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "0101234");
		// A repeated ringing state neither starts a popup nor adds to the count.
		assertEquals(1, (int) prefs.showCount().get());

		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		// Going idle stops the POPUP_VIEW service; the next ring shows the popup again and the
		// count reaches 2.
		assertEquals("torleria.dailychinese.action.POPUP_VIEW", host.getNextStoppedService().getAction());
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "0101234");
		assertNotNull(startedPopup());
		assertEquals(2, (int) prefs.showCount().get());
	}

	@Test
	public void eachFailingCheckStopsThePopup() {
		// Index 0 is blank, so Calendar's DAY_OF_WEEK (Sunday 1 to Saturday 7) indexes the names
		// directly; on a Tuesday, 3 gives the key "isShowTuesday".
		String[] days = { "", "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday" };
		// Each entry breaks one check: a missing image, don't-show-today set to today, outgoing
		// calls off, today's weekday off, a start time leaving no time left today, and a limit of
		// 1 already used today.
		Runnable[] failures = {
				() -> prefs.image().put(image + ".gone"),
				() -> {
					prefs.isCallOn().put(true);
					prefs.dontShowTodayDate().put(DateTimeUtil.getCurrentDateString());
				},
				() -> prefs.showOutCall().put(false),
				() -> prefs.getSharedPreferences().edit().putBoolean("isShow" + days[Calendar.getInstance().get(Calendar.DAY_OF_WEEK)], false).apply(),
				() -> prefs.showTimeStart().put("24:00"),
				() -> {
					prefs.showLimitCount().put(1);
					prefs.todayDate().put(DateTimeUtil.getCurrentDateString());
					prefs.showCount().put(1);
				} };
		// The baseline is shown to start a popup first, so each null in the loop comes from its
		// own broken check.
		app.showPopup(true);
		assertNotNull(startedPopup());
		// The popup is closed before each run, because a call while one is up starts nothing.
		app.closePopup();
		for (Runnable failure : failures) {
			// Clearing first keeps the failures from piling up across runs.
			prefs.clear();
			everyCheckPasses();
			failure.run();
			app.showPopup(true);
			assertNull(startedPopup());
		}
		prefs.clear();
		everyCheckPasses();
		// Turning showInCall off still lets showPopup(true) through, while turning showOutCall off
		// stopped it, so true is handled as an outgoing call.
		prefs.showInCall().put(false);
		app.showPopup(true);
		assertNotNull(startedPopup());

		// Don't show today, chosen yesterday, has lapsed.
		app.closePopup();
		prefs.isCallOn().put(true);
		// A don't-show-today date from yesterday no longer blocks the popup.
		prefs.dontShowTodayDate().put(LocalDate.now().minusDays(1).toString());
		app.showPopup(true);
		assertNotNull(startedPopup());
	}

	@Test
	public void popupDragsWithinTheScreenAndItsButtonsAndTapClose() {
		app.showPopup(true);
		Intent popup = startedPopup();
		ServiceController<PopupService_> controller = runPopupService(popup);
		AMemoryView view = (AMemoryView) floating(controller.get()).get(0);
		View image = view.findViewById(R.id.image_big);

		touch(image, MotionEvent.ACTION_DOWN, 10, 100);
		// A drag far below the screen clamps y to the screen height minus the view's height; a
		// drag far above clamps it to 0.
		touch(image, MotionEvent.ACTION_MOVE, 10, 100000);
		assertEquals(app.getResources().getDisplayMetrics().heightPixels - view.getHeight(), ((WindowManager.LayoutParams) view.getLayoutParams()).y);
		touch(image, MotionEvent.ACTION_MOVE, 10, -100000);
		assertEquals(0, ((WindowManager.LayoutParams) view.getLayoutParams()).y);
		touch(image, MotionEvent.ACTION_UP, 10, -100000);
		// Releasing after a drag is not a tap, so the popup stays up.
		assertEquals(1, floating(controller.get()).size());

		// A tap closes it; the service's end then finds it closed.
		touch(image, MotionEvent.ACTION_DOWN, 10, 100);
		// A down and an up only 1 px apart count as a tap and close the popup.
		touch(image, MotionEvent.ACTION_UP, 11, 101);
		assertEquals(0, floating(controller.get()).size());
		// Destroying the service after the tap shows that ending with the popup already closed is
		// handled.
		controller.destroy();

		// Close removes it and brings Intro_ up.
		view = (AMemoryView) floating(runPopupService(popup).get()).get(0);
		view.findViewById(R.id.btn_close).performClick();
		assertTrue(floating(view.getContext()).isEmpty());
		Intent intro = host.getNextStartedActivity();
		assertEquals(Intro_.class.getName(), intro.getComponent().getClassName());
		// Intro_ is started from outside an activity, hence NEW_TASK together with CLEAR_TOP and
		// SINGLE_TOP.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, intro.getFlags());

		// Check removes it and keeps it away today.
		view = (AMemoryView) floating(runPopupService(popup).get()).get(0);
		view.findViewById(R.id.btn_check).performClick();
		assertTrue(floating(view.getContext()).isEmpty());
		assertTrue(prefs.isCallOn().get());
		// Check stores isCallOn and today's date, the pair that blocks the popup for the rest of
		// the day.
		assertEquals(DateTimeUtil.getCurrentDateString(), prefs.dontShowTodayDate().get());

		// Destroying the service closes a popup still up.
		controller = runPopupService(popup);
		// The popup is still up when destroy runs, and destroying removes it.
		controller.destroy();
		assertTrue(floating(controller.get()).isEmpty());
	}

	static void touch(View view, int action, float x, float y) {
		// Both down time and event time are 0, and meta state is 0; only the action and position
		// matter to the view.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}
}

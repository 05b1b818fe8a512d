/*
 * Tests Intro_'s start-up against a local content server whose data each test chooses. launch()
 * builds Intro_ and returns once it has either asked for a service or shown a dialog other than
 * the one that was latest before. The tests then check what the start left behind: the alarm,
 * preferences written from the server's info, and push registrations seen by the server. Where the
 * app hands off, a test acts for the system by creating ContentUpdateService_ from the recorded
 * intent. dataWith copies the sample data with one info.properties line changed, which is how the
 * ad flag and the version are varied.
 */
package torleria.dailychinese;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static torleria.dailychinese.TestSupport.BASE;
import static torleria.dailychinese.TestSupport.waitFor;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import contentserver.ContentServer;
import torleria.dailychinese.activity.Intro_;
import torleria.dailychinese.activity.Main_;
import torleria.dailychinese.data.Prefs_;
import torleria.dailychinese.push.PushReady;
import torleria.dailychinese.service.ContentUpdateService_;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	/**
	 * Only tests that need a server set this; it stays null otherwise, which is why stopServer
	 * checks it.
	 */
	ContentServer server;
	Context app = RuntimeEnvironment.getApplication();
	/**
	 * Reads the same shared preferences the app writes, because both are bound to the application
	 * context.
	 */
	Prefs_ prefs = new Prefs_(app);

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	/**
	 * Launches Intro_ as a new process would, and waits until it has started the content update
	 * or shown a new dialog.
	 */
	Intro_ launch() throws Exception {
		// The flag is static, so it survives between activity builds in the same JVM and has to be
		// cleared for each launch.
		PushReady.complete = false;
		// Kept so the wait below can tell a newly shown dialog from one left by an earlier launch
		// in the same test.
		final AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		final Intro_ intro = Robolectric.buildActivity(Intro_.class).setup().get();
		// Either condition ends the wait: the normal path starts the update service, while the
		// newer-version path shows a dialog instead.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null
				|| ShadowAlertDialog.getLatestAlertDialog() != shown);
		return intro;
	}

	@Test
	public void launchWithNetworkRegistersFetchesInfoUpdatesAndOpensMain() throws Exception {
		server = TestSupport.startServer(TestSupport.DATA);
		Intro_ intro = launch();

		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		// 3600000 ms is one hour between repeats.
		assertEquals(3600000, alarm.getIntervalMs());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "DailyChinese/.nomedia").exists());
		// Each 200 ms step of the main looper adds one dot to the loading text, so two steps give
		// "loading." and then "loading..".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals("loading.", ((TextView) intro.findViewById(R.id.loadingText)).getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals("loading..", ((TextView) intro.findViewById(R.id.loadingText)).getText().toString());

		// Both must hold: the push preference is set, and the server has recorded exactly one
		// registration id.
		waitFor(() -> prefs.pushAlready().get() && server.registrationIds().size() == 1);
		assertEquals(BASE + "images/ad1.png", prefs.image1().get());
		assertEquals("market://search?q=torleria", prefs.url1().get());
		assertEquals(BASE + "images/ad2.png", prefs.image2().get());
		assertEquals("market://search?q=chinese", prefs.url2().get());
		assertTrue(prefs.adDisp().get());

		// The phone's part: it creates the service the app started.
		Intent update = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(ContentUpdateService_.class.getName(), update.getComponent().getClassName());
		// Flags 0 and start id 1, as for a first start by the system.
		Robolectric.buildService(ContentUpdateService_.class, update).create().startCommand(0, 1);
		waitFor(() -> shadowOf(intro).peekNextStartedActivity() != null);
		Intent main = shadowOf(intro).getNextStartedActivity();
		assertEquals(Main_.class.getName(), main.getComponent().getClassName());
		// Intro_ finishes itself once it has started Main_.
		assertTrue(intro.isFinishing());

		// Push registration happens once: a second launch does not register again.
		launch();
		assertEquals(1, server.registrationIds().size());
	}

	@Test
	public void adFlagNTurnsTheExitAdOffAndBackKeyKeepsMainClosed() throws Exception {
		// The replacement turns the server's ad flag to N, which the launch stores as adDisp
		// false.
		server = TestSupport.startServer(dataWith("adDisp=Y", "adDisp=N"));
		Intro_ intro = launch();
		assertFalse(prefs.adDisp().get());

		// Back is pressed before the update finishes, so that the completion below arrives after
		// it.
		intro.onBackPressed();
		final AtomicBoolean complete = new AtomicBoolean();
		// The receiver is registered before the service runs, so the completion broadcast cannot
		// be sent before anyone listens.
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				complete.set(true);
			}
		}, new IntentFilter("dailymemorization.japanese.action.UPDATE_CONTENT_COMPLETE"));
		Intent update = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(ContentUpdateService_.class, update).create().startCommand(0, 1);
		waitFor(complete::get);
		// No activity start after completion shows that the earlier back press keeps Intro_ from
		// opening Main_.
		assertNull(shadowOf(intro).getNextStartedActivity());
	}

	@Test
	public void launchWithoutNetworkOpensMainAtOnce() {
		TestSupport.goOffline(app);

		Intro_ intro = Robolectric.buildActivity(Intro_.class).setup().get();
		// A single idle of the main looper is enough here; the offline path needs no waiting.
		shadowOf(Looper.getMainLooper()).idle();

		Intent main = shadowOf(intro).getNextStartedActivity();
		assertEquals(Main_.class.getName(), main.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, main.getFlags());
		// Without a network neither the hourly alarm nor the update service is set up.
		assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
	}

	@Test
	public void unreachableServerWithNetworkOpensMain() throws Exception {
		// launch() is not used because this path neither starts a service nor shows a dialog, so
		// the test waits for the activity start instead.
		PushReady.complete = false;
		Intro_ intro = Robolectric.buildActivity(Intro_.class).setup().get();
		waitFor(() -> shadowOf(intro).peekNextStartedActivity() != null);
		assertEquals(Main_.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void newerServerVersionShowsTheUpdateDialogInsteadOfUpdating() throws Exception {
		// Raising the server's version from 1.0 to 1.2 makes it newer than the app's.
		server = TestSupport.startServer(dataWith("version=1.0", "version=1.2"));
		Intro_ intro = launch();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("새 버전이 나왔습니다. 업데이트해 주세요.", shadowOf(dialog).getMessage().toString());
		// While the dialog is up, the update service has not been started.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());

		// The negative button closes the dialog and lets the update go ahead, without finishing
		// Intro_.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(intro.isFinishing());
		Intent update = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(ContentUpdateService_.class.getName(), update.getComponent().getClassName());

		// A fresh launch shows the dialog again, this time to test the positive button.
		intro = launch();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("이동", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent store = shadowOf(intro).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=torleria.dailychinese", store.getDataString());
		// The store intent is aimed at a single package rather than left to a chooser.
		assertEquals("com.android.vending", store.getPackage());
		assertTrue(prefs.market().get());
		assertTrue(intro.isFinishing());
	}

	/** A copy of the sample data with one line of info.properties changed. */
	static File dataWith(String line, String replacement) throws Exception {
		// Each call makes a new temporary directory, so tests do not share changed data.
		File dir = Files.createTempDirectory("content").toFile();
		new File(dir, "images").mkdir();
		// Every sample file except info.properties is copied as is; that one is rewritten below.
		for (String name : new String[] { "rows.txt", "images/nihao.png", "images/xiexie.png", "images/zaijian.png", "images/zaoshanghao.png", "images/ad1.png", "images/ad2.png" }) {
			Files.copy(new File(TestSupport.DATA, name).toPath(), new File(dir, name).toPath());
		}
		String info = new String(Files.readAllBytes(new File(TestSupport.DATA, "info.properties").toPath()), "UTF-8");
		// String.replace changes every occurrence; if the line is absent, the copy is identical to
		// the sample.
		Files.write(new File(dir, "info.properties").toPath(), info.replace(line, replacement).getBytes("UTF-8"));
		return dir;
	}
}

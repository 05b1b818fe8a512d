/*
 * Drives the content update service against a local server. It checks what the service stores,
 * that completion is still reported when the server cannot be reached, that the update alarm
 * starts the service, and that an offline start ends quietly. Completion is observed through a
 * local broadcast counter, since the update itself runs on a background thread.
 */
package torleria.dailychinese;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static torleria.dailychinese.TestSupport.waitFor;

import android.app.AlarmManager;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.time.LocalDate;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import contentserver.ContentServer;
import torleria.dailychinese.data.Data;
import torleria.dailychinese.data.MemoryDB;
import torleria.dailychinese.data.Prefs_;
import torleria.dailychinese.service.ContentUpdateService_;

@RunWith(RobolectricTestRunner.class)
public class ContentUpdateTest {

	ContentServer server;
	Context app = RuntimeEnvironment.getApplication();
	Prefs_ prefs = new Prefs_(app);

	@Before
	public void startServer() throws Exception {
		server = TestSupport.startServer(TestSupport.DATA);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Counts the update's completion broadcasts. */
	AtomicInteger completions() {
		// Registered on the application's local broadcast manager; each completion broadcast adds
		// one.
		final AtomicInteger completions = new AtomicInteger();
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				completions.incrementAndGet();
			}
		}, new IntentFilter("dailymemorization.japanese.action.UPDATE_CONTENT_COMPLETE"));
		return completions;
	}

	@Test
	public void updateStoresTodayOnlyLaterAndFortyDaysOnFirstRun() throws Exception {
		final AtomicInteger completions = completions();
		MemoryDB db = new MemoryDB(app);
		db.createDatabase();
		db.createTable();
		String today = LocalDate.now().toString();

		// Without the first-run flag, the test expects only today's lesson to be stored.
		prefs.first().put(false);
		// create and then startCommand is the path that runs the update; the test then waits for
		// the first completion broadcast.
		Robolectric.buildService(ContentUpdateService_.class).create().startCommand(0, 1);
		waitFor(() -> completions.get() == 1);
		Data[] rows = db.selectData();
		assertEquals(1, rows.length);
		assertEquals(today, rows[0].getDate());
		assertEquals("你好 (안녕하세요)", prefs.title().get());
		File image = new File(prefs.image().get());
		// The image is saved in a DailyChinese folder on external storage, with the same length as
		// the served file. The same path is kept in prefs and in the database row.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "DailyChinese").getCanonicalPath(), image.getParentFile().getCanonicalPath());
		assertEquals(new File(TestSupport.DATA, "images/nihao.png").length(), image.length());
		assertEquals(prefs.image().get(), db.selectImage(today));

		// With the flag set the update also stores earlier days. Against this server data that
		// gives three rows, with rows[2] two days back and having its own image file.
		prefs.first().put(true);
		Robolectric.buildService(ContentUpdateService_.class).create().startCommand(0, 1);
		waitFor(() -> completions.get() == 2);
		rows = db.selectData();
		assertEquals(3, rows.length);
		assertEquals(LocalDate.now().minusDays(2).toString(), rows[2].getDate());
		assertEquals("再见", rows[2].getTTS());
		assertTrue(new File(rows[2].getImage()).isFile());
	}

	@Test
	public void unreachableServerStillEndsTheUpdate() throws Exception {
		// Stopped before the service starts, so every request fails; the completion broadcast must
		// still arrive.
		server.stop();
		final AtomicInteger completions = completions();
		Robolectric.buildService(ContentUpdateService_.class).create().startCommand(0, 1);
		waitFor(() -> completions.get() == 1);
	}

	@Test
	public void updateAlarmStartsTheContentUpdate() {
		((DailyApp) app).setUpdateAlarm();
		// Fires the alarm that setUpdateAlarm scheduled instead of waiting out its interval.
		shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(
				shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
		// Idling the main looper delivers the alarm broadcast, whose receiver starts the service.
		shadowOf(Looper.getMainLooper()).idle();

		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(ContentUpdateService_.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void offlineStartStopsAndIsDestroyedQuietly() {
		// With no network, the service must have stopped itself by the time startCommand returns.
		TestSupport.goOffline(app);

		ServiceController<ContentUpdateService_> service = Robolectric.buildService(ContentUpdateService_.class).create().startCommand(0, 1);
		assertEquals(ContentUpdateService_.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		service.destroy();

		// After destroy, no receiver for download completion may remain registered on the
		// application.
		for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			assertFalse(wrapper.getIntentFilter().hasAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		}
	}
}

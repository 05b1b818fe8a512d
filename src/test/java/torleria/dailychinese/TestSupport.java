package torleria.dailychinese;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import android.speech.tts.TextToSpeech;

import org.robolectric.shadows.ShadowNetworkInfo;

import contentserver.ContentServer;
import torleria.dailychinese.data.TTS;

/** Shared by the tests: the stub content server on the port serverUrl names, and waiting on the app's threads. */
public class TestSupport {

	public static final int PORT = 8765;
	public static final String BASE = "http://127.0.0.1:" + PORT + "/";
	public static final File DATA = new File("stubs/server/data");

	public static ContentServer startServer(File dataDir) throws Exception {
		ContentServer server = new ContentServer(PORT, dataDir);
		server.start();
		return server;
	}

	/** Leaves the phone with its mobile and wifi networks disconnected. */
	public static void goOffline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
	}

	/** Runs the main looper's due tasks until the condition holds, while the background threads work. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What the TTS held in the owner's tts field spoke last. */
	public static String spoken(Object owner) throws Exception {
		Field ownerTts = owner.getClass().getDeclaredField("tts");
		ownerTts.setAccessible(true);
		Field speech = TTS.class.getDeclaredField("tts");
		speech.setAccessible(true);
		return shadowOf((TextToSpeech) speech.get(ownerTts.get(owner))).getLastSpokenText();
	}
}

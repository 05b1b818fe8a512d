/*
 * Drives a full start of the app under Robolectric against a local content server, acting for the
 * system wherever the app only asks for something to be started. Intro_ is built first, the
 * service it asks for is created from the recorded intent and started, and then the activity
 * Intro_ asks for is built from its intent. The resulting Main_ is read in two ways: its pager's
 * MainItem list is walked to print row titles, and its window is drawn into a bitmap saved as PNG.
 * The server is stopped in a finally block, so it is released even when a step throws.
 */
package torleria.dailychinese;

import static org.robolectric.Shadows.shadowOf;
import static torleria.dailychinese.TestSupport.waitFor;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import contentserver.ContentServer;
import torleria.dailychinese.activity.Intro_;
import torleria.dailychinese.activity.Main_;
import torleria.dailychinese.item.MainItem;
import torleria.dailychinese.service.ContentUpdateService_;

/**
 * Not a test: the README's start command. It starts the stub content server and launches the app
 * from Intro_, doing only the phone's part (creating the service and the activity that the app
 * starts), then prints the titles the home page shows and saves the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

	@Test
	public void launch() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		ContentServer server = TestSupport.startServer(TestSupport.DATA);
		try {
			final Intro_ intro = Robolectric.buildActivity(Intro_.class).setup().get();
			// Peeking leaves the intent queued so the next line can take it; the wait is needed
			// because the start need not have happened by the time setup returns.
			waitFor(() -> shadowOf(app).peekNextStartedService() != null);
			// The arguments to startCommand are flags 0 and start id 1, as the system would pass
			// for a first start.
			Robolectric.buildService(ContentUpdateService_.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
			waitFor(() -> shadowOf(intro).peekNextStartedActivity() != null);
			Main_ main = Robolectric.buildActivity(Main_.class, shadowOf(intro).getNextStartedActivity()).setup().get();
			waitFor(() -> true);

			ViewPager pager = main.findViewById(R.id.pager);
			// ViewPager keeps only some pages as children, so pages that were never created are
			// not visited.
			for (int i = 0; i < pager.getChildCount(); i++) {
				if (pager.getChildAt(i) instanceof MainItem) {
					ListView list = pager.getChildAt(i).findViewById(R.id.listView);
					// A ListView has children only for rows laid out on screen, so the printed
					// titles are the visible rows, not the whole adapter.
					for (int row = 0; row < list.getChildCount(); row++) {
						System.out.println("title: " + ((TextView) list.getChildAt(row).findViewById(R.id.title)).getText());
					}
				}
			}
			View screen = main.getWindow().getDecorView();
			// The size comes from the decor view's current layout; createBitmap rejects a zero
			// width or height, so the window must already have been laid out.
			Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(bitmap));
			// The path is relative to the working directory, and the target directory must already
			// exist for the stream to open.
			try (OutputStream out = new FileOutputStream("target/screen.png")) {
				// PNG is lossless, so the quality value 100 has no effect on the output.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("screen: target/screen.png");
		} finally {
			server.stop();
		}
	}
}

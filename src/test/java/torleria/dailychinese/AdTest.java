/*
 * Checks the Ad screen against a local content server. Both ad images must load, and a tap must
 * open the stored link and close the screen. A failed image must leave its view empty without
 * breaking taps. The close button must finish the screen without starting anything.
 */
package torleria.dailychinese;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static torleria.dailychinese.TestSupport.BASE;
import static torleria.dailychinese.TestSupport.waitFor;

import android.content.Intent;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import contentserver.ContentServer;
import torleria.dailychinese.activity.Ad_;
import torleria.dailychinese.data.Prefs_;

@RunWith(RobolectricTestRunner.class)
public class AdTest {

	ContentServer server;
	Prefs_ prefs = new Prefs_(RuntimeEnvironment.getApplication());

	/**
	 * Each test starts with both ad images pointing at the test server and both links set in
	 * prefs.
	 */
	@Before
	public void storeTheServersAds() throws Exception {
		server = TestSupport.startServer(TestSupport.DATA);
		prefs.image1().put(BASE + "images/ad1.png");
		prefs.url1().put("market://search?q=torleria");
		prefs.image2().put(BASE + "images/ad2.png");
		prefs.url2().put("market://search?q=chinese");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void bothAdsShowAndATapOpensItsLinkInThePlayStore() throws Exception {
		final Ad_ ad = Robolectric.buildActivity(Ad_.class).setup().get();
		// Images load on their own threads, so the test polls until both drawables are set.
		waitFor(() -> ((ImageView) ad.findViewById(R.id.ad1)).getDrawable() != null
				&& ((ImageView) ad.findViewById(R.id.ad2)).getDrawable() != null);

		ad.findViewById(R.id.ad1).performClick();
		Intent store = shadowOf(ad).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://search?q=torleria", store.getDataString());
		// Besides the link, the intent is pinned to the store app's package.
		assertEquals("com.android.vending", store.getPackage());
		assertTrue(ad.isFinishing());
	}

	@Test
	public void anAdThatCannotBeFetchedStaysEmptyAndTheScreenStillWorks() throws Exception {
		prefs.image2().put(BASE + "images/missing.png");
		final Ad_ ad = Robolectric.buildActivity(Ad_.class).setup().get();
		waitFor(() -> ((ImageView) ad.findViewById(R.id.ad1)).getDrawable() != null);
		// Gives the failing fetch of ad2 time to end before its view is checked.
		Thread.sleep(300);
		waitFor(() -> true);
		assertNull(((ImageView) ad.findViewById(R.id.ad2)).getDrawable());

		// A tap on the empty ad still opens its link.
		ad.findViewById(R.id.ad2).performClick();
		assertEquals("market://search?q=chinese", shadowOf(ad).getNextStartedActivity().getDataString());
		assertTrue(ad.isFinishing());

		// A fresh screen, so the close tap is checked apart from the earlier finish.
		Ad_ closed = Robolectric.buildActivity(Ad_.class).setup().get();
		closed.findViewById(R.id.ad_close).performClick();
		assertTrue(closed.isFinishing());
		assertNull(shadowOf(closed).getNextStartedActivity());
	}
}

/*
 * Tests Main_'s tab bar and what destroying Main_ does. Tabs are clicked in the order 3, 1, 2, 0,
 * and after each click the test checks the pager's current item, checks that a view of that page's
 * class is attached, and checks every button's background resource. The destroy test checks that
 * the first-run flag is cleared and Ad_ is started, and that with adDisp off no activity is
 * started.
 */
package torleria.dailychinese;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import torleria.dailychinese.activity.Ad_;

import torleria.dailychinese.activity.Main_;
import torleria.dailychinese.data.Prefs_;
import torleria.dailychinese.item.FavoItem;
import torleria.dailychinese.item.MainItem;
import torleria.dailychinese.item.SettingItem;
import torleria.dailychinese.item.ShareItem;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	@Test
	public void tabButtonsSelectTheirPageAndOnlyThatButtonIsOn() {
		Main_ main = Robolectric.buildActivity(Main_.class).setup().get();
		ViewPager pager = main.findViewById(R.id.pager);
		Button[] tabs = { main.findViewById(R.id.home), main.findViewById(R.id.favorite),
				main.findViewById(R.id.share), main.findViewById(R.id.setting) };
		// Both arrays share their indices with tabs and pages, so index i is the same tab in each.
		int[] on = { R.drawable.home_on, R.drawable.favorite_on, R.drawable.share_on, R.drawable.set_on };
		int[] off = { R.drawable.home_off, R.drawable.favorite_off, R.drawable.share_off, R.drawable.set_off };
		Class<?>[] pages = { MainItem.class, FavoItem.class, ShareItem.class, SettingItem.class };

		// Because the order does not start at 0, each click changes the page instead of
		// reselecting the current one.
		for (int tab : new int[] { 3, 1, 2, 0 }) {
			tabs[tab].performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(tab, pager.getCurrentItem());
			boolean found = false;
			for (int i = 0; i < pager.getChildCount(); i++) {
				// Any attached child of the page's class is enough, since the pager may hold
				// neighbouring pages too.
				found |= pages[tab].isInstance(pager.getChildAt(i));
			}
			assertTrue(found);
			for (int i = 0; i < 4; i++) {
				// getCreatedFromResId gives the drawable resource a background was loaded from, so
				// the selected tab must show its on image and every other tab its off image.
				assertEquals(i == tab ? on[i] : off[i], shadowOf(tabs[i].getBackground()).getCreatedFromResId());
			}
		}
	}

	@Test
	public void destroyEndsTheFirstRunAndOpensTheExitAdOnlyWhenBothAdFlagsAreOn() {
		Prefs_ prefs = new Prefs_(RuntimeEnvironment.getApplication());
		ActivityController<Main_> main = Robolectric.buildActivity(Main_.class).setup();
		main.destroy();
		// Destroying Main_ turns the first-run flag off.
		assertFalse(prefs.first().get());
		assertEquals(Ad_.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());

		// Turning adDisp off alone, with the other preferences as they are, stops the exit ad.
		prefs.adDisp().put(false);
		main = Robolectric.buildActivity(Main_.class).setup();
		main.destroy();
		assertNull(shadowOf(main.get()).getNextStartedActivity());
	}
}

/*
 * Tests the pages of Main_ over a known database. Before each test, three rows dated today,
 * yesterday and two days ago are written to MemoryDB with sample images, FavoDB is prepared, and
 * Main_ is built and idled. Helpers find a pager page by view type, pick a tab button, build a row
 * straight from an adapter, and collect what the image pager speaks page by page. The tests cover
 * the home list's order and row buttons, the image pager dialog and its arrows, the search dialog,
 * the two links, the favourites page and the share list.
 */
package torleria.dailychinese;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static torleria.dailychinese.TestSupport.spoken;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.time.LocalDate;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import torleria.dailychinese.activity.Main_;
import torleria.dailychinese.data.Data;
import torleria.dailychinese.data.FavoDB;
import torleria.dailychinese.data.MemoryDB;
import torleria.dailychinese.item.FavoItem;
import torleria.dailychinese.item.MainItem;
import torleria.dailychinese.item.ShareItem;

@RunWith(RobolectricTestRunner.class)
public class MainPagesTest {

	Context app = RuntimeEnvironment.getApplication();
	/**
	 * LocalDate.toString gives yyyy-MM-dd, the same date strings used as row keys, so
	 * existData(yesterday) finds the row dated yesterday.
	 */
	String today = LocalDate.now().toString();
	String yesterday = LocalDate.now().minusDays(1).toString();
	FavoDB favoDB = new FavoDB(app);
	Main_ main;

	@Before
	public void openMainOnThreeRows() {
		MemoryDB db = new MemoryDB(app);
		db.createDatabase();
		db.createTable();
		// Rows go in out of date order, so the newest-first order checked below cannot come from
		// insertion order.
		db.insertData(new Data(LocalDate.now().minusDays(2).toString(), "再见 (안녕히 가세요)", "再见", image("zaijian.png")));
		db.insertData(new Data(today, "你好 (안녕하세요)", "你好", image("nihao.png")));
		db.insertData(new Data(yesterday, "谢谢 (감사합니다)", "谢谢", image("xiexie.png")));
		// FavoDB gets its database and table before Main_ is built, so the favourites page can
		// open it.
		favoDB.createDatabase();
		favoDB.createTable();
		main = Robolectric.buildActivity(Main_.class).setup().get();
		// Work that Main_ posts during setup is run here, so the pages are filled before any test
		// reads them.
		idle();
	}

	static String image(String name) {
		return new File(TestSupport.DATA, "images/" + name).getAbsolutePath();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	<T extends View> T page(Class<T> type) {
		ViewPager pager = main.findViewById(R.id.pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (type.isInstance(pager.getChildAt(i))) {
				return type.cast(pager.getChildAt(i));
			}
		}
		return null;
	}

	/** A tab button: rows of the home list hold a share view too. */
	View tab(int id) {
		// The lookup starts from the home button's parent, so it searches only the tab bar.
		return ((View) main.findViewById(R.id.home).getParent()).findViewById(id);
	}

	static View row(ListView list, int position) {
		// A null convertView makes the adapter build a fresh row for that position, even one not
		// on screen, and clicks on it go through the adapter's own listeners.
		return list.getAdapter().getView(position, null, list);
	}

	static String title(View row) {
		return ((TextView) row.findViewById(R.id.title)).getText().toString();
	}

	/** Each page of the image pager speaks its own row when its image is tapped. */
	static Set<String> spokenByPages(ViewPager pager) throws Exception {
		Set<String> texts = new HashSet<String>();
		for (int i = 0; i < pager.getChildCount(); i++) {
			pager.getChildAt(i).findViewById(R.id.imageView).performClick();
			texts.add(spoken(pager.getAdapter()));
		}
		return texts;
	}

	@Test
	public void homeListShowsRowsNewestFirstWithFavouriteSpeakAndShare() throws Exception {
		ListView list = page(MainItem.class).findViewById(R.id.listView);
		// Newest first: today at 0, yesterday at 1, two days ago at 2.
		assertEquals("你好 (안녕하세요)", title(row(list, 0)));
		assertEquals("谢谢 (감사합니다)", title(row(list, 1)));
		assertEquals("再见 (안녕히 가세요)", title(row(list, 2)));

		View row = row(list, 1);
		// The favourite button toggles by the row's date: the first click saves, the second
		// deletes, each with its own toast.
		row.findViewById(R.id.favo).performClick();
		assertTrue(favoDB.existData(yesterday));
		assertEquals("즐겨찾기에 저장했습니다.", ShadowToast.getTextOfLatestToast());
		row.findViewById(R.id.favo).performClick();
		assertFalse(favoDB.existData(yesterday));
		assertEquals("즐겨찾기에서 삭제했습니다.", ShadowToast.getTextOfLatestToast());

		// The more button speaks the row's short text, not its full title.
		row.findViewById(R.id.more).performClick();
		assertEquals("谢谢", spoken(list.getAdapter()));

		row.findViewById(R.id.share).performClick();
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		// The shared stream is the row's image file as a file URI.
		assertEquals(Uri.fromFile(new File(image("xiexie.png"))), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void titleOpensTheImagePagerOnItsRow() throws Exception {
		ListView list = page(MainItem.class).findViewById(R.id.listView);
		// Tapping row 1's title opens the pager dialog on item 1.
		row(list, 1).findViewById(R.id.title).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		ViewPager pager = d.findViewById(R.id.pager);
		assertEquals(1, pager.getCurrentItem());

		// From item 1, one step right reaches the last item, 2, and hides the right arrow; two
		// steps left reach 0 and hide the left arrow.
		d.findViewById(R.id.right_arrow).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertEquals(View.GONE, d.findViewById(R.id.right_arrow).getVisibility());
		d.findViewById(R.id.left_arrow).performClick();
		d.findViewById(R.id.left_arrow).performClick();
		assertEquals(0, pager.getCurrentItem());
		assertEquals(View.GONE, d.findViewById(R.id.left_arrow).getVisibility());

		// The pager is idled on item 0, so its children are pages 0 and 1 when they are clicked.
		idle();
		Set<String> texts = new HashSet<String>();
		texts.add("你好");
		texts.add("谢谢");
		assertEquals(texts, spokenByPages(pager));

		d.findViewById(R.id.exit_btn).performClick();
		assertFalse(d.isShowing());
	}

	@Test
	public void searchOpensResultsOrTheNoResultTextAndEmptyTextGivesAToast() throws Exception {
		MainItem home = page(MainItem.class);
		EditText search = home.findViewById(R.id.search);
		// The user taps the box; Robolectric keeps the activity's focus apart from the views'.
		search.requestFocus();
		shadowOf(main).setCurrentFocus(search);
		// An empty search box gives a toast and opens no dialog.
		home.findViewById(R.id.search_btn).performClick();
		idle();
		assertEquals("검색어를 입력해 주세요.", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());

		search.setText("谢谢");
		// The keyboard's search action runs the same search as the button.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		idle();
		Dialog d = ShadowDialog.getLatestDialog();
		ListView results = d.findViewById(R.id.listView);
		assertEquals(View.VISIBLE, results.getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.noResultText).getVisibility());
		assertEquals(1, results.getAdapter().getCount());
		// The search box is cleared once the results dialog opens.
		assertEquals("", search.getText().toString());

		View row = row(results, 0);
		row.findViewById(R.id.favo).performClick();
		assertTrue(favoDB.existData(yesterday));
		row.findViewById(R.id.more).performClick();
		assertEquals("谢谢", spoken(results.getAdapter()));
		row.findViewById(R.id.title).performClick();
		Dialog images = ShadowDialog.getLatestDialog();
		// With a single page both arrows are INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, images.findViewById(R.id.right_arrow).getVisibility());
		assertEquals(View.INVISIBLE, images.findViewById(R.id.left_arrow).getVisibility());
		idle();
		// Only containment is checked, since the pager's attached children decide which texts are
		// spoken.
		assertTrue(spokenByPages((ViewPager) images.findViewById(R.id.pager)).contains("谢谢"));

		// A word matching no row hides the list and shows the no-result text in its place.
		search.setText("早上好");
		home.findViewById(R.id.search_btn).performClick();
		idle();
		d = ShadowDialog.getLatestDialog();
		assertEquals(View.GONE, d.findViewById(R.id.listView).getVisibility());
		assertEquals(View.VISIBLE, d.findViewById(R.id.noResultText).getVisibility());
	}

	@Test
	public void titleAndBottomTextOpenTheirLinks() {
		MainItem home = page(MainItem.class);
		home.findViewById(R.id.appTitle).performClick();
		// The app title opens this app's store page, and the bottom text opens a store search.
		assertEquals("market://details?id=torleria.dailychinese", shadowOf(main).getNextStartedActivity().getDataString());
		home.findViewById(R.id.adText).performClick();
		assertEquals("market://search?q=torleria", shadowOf(main).getNextStartedActivity().getDataString());
	}

	@Test
	public void favouriteSavedOnHomeShowsOnTheFavouritesPageWhereItsToggleDeletesIt() throws Exception {
		ListView favourites = page(FavoItem.class).findViewById(R.id.listView);
		assertEquals(0, favourites.getAdapter().getCount());
		// Favourites today's row, which is row 0 of the home list.
		row((ListView) page(MainItem.class).findViewById(R.id.listView), 0).findViewById(R.id.favo).performClick();

		// After switching tabs and idling, the list is looked up again because the favourites page
		// may have been rebuilt.
		tab(R.id.favorite).performClick();
		idle();
		favourites = page(FavoItem.class).findViewById(R.id.listView);
		assertEquals(1, favourites.getAdapter().getCount());
		View row = row(favourites, 0);
		assertEquals("你好 (안녕하세요)", title(row));
		row.findViewById(R.id.more).performClick();
		assertEquals("你好", spoken(favourites.getAdapter()));
		row.findViewById(R.id.title).performClick();
		// The pager opened from favourites holds only the one favourite row.
		assertEquals(1, ((ViewPager) ShadowDialog.getLatestDialog().findViewById(R.id.pager)).getAdapter().getCount());

		// Toggling here deletes the favourite, and the list empties at once without another tab
		// switch.
		row.findViewById(R.id.favo).performClick();
		assertFalse(favoDB.existData(today));
		assertEquals("즐겨찾기에서 삭제했습니다.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, favourites.getAdapter().getCount());
	}

	@Test
	public void shareSendsToAnInstalledAppOrNamesTheAppToInstall() {
		// Registering the package makes the share list treat this app as installed.
		PackageInfo kakao = new PackageInfo();
		kakao.packageName = "com.kakao.talk";
		kakao.applicationInfo = new ApplicationInfo();
		kakao.applicationInfo.packageName = "com.kakao.talk";
		shadowOf(app.getPackageManager()).installPackage(kakao);

		tab(R.id.share).performClick();
		idle();
		ListView apps = page(ShareItem.class).findViewById(R.id.listView);
		// The share list has 16 entries, and position 7 is the installed app.
		assertEquals(16, apps.getAdapter().getCount());
		View row = row(apps, 7);
		assertEquals("Kakao Talk", title(row));
		assertEquals(R.drawable.icon_kakao, shadowOf(((ViewGroup) row).findViewById(R.id.image).getBackground()).getCreatedFromResId());

		// The arguments are the row view, its position, and its id.
		apps.performItemClick(row, 7, 7);
		Intent send = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("com.kakao.talk", send.getPackage());
		assertEquals(main.getString(R.string.shareSubject), send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(main.getString(R.string.shareText), send.getStringExtra(Intent.EXTRA_TEXT));

		// Row 0's app is not installed, so nothing starts and a toast asks for it to be installed.
		apps.performItemClick(row(apps, 0), 0, 0);
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals("앱을 설치해 주세요: WeChat", ShadowToast.getTextOfLatestToast());
	}
}

/*
 * Main screen view listing every row from MemoryDB, with a search box. Searches come either from
 * the keyboard's search action or from the search button, and both go through goSearch. goSearch
 * queries db.searchData and shows the results in a dialog sized to a fraction of the screen. Two
 * other clickable views open links held in string resources. The context is cast to Activity for
 * the screen size and for keyboard hiding, so this view must be built with an Activity.
 */
package torleria.dailychinese.item;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import torleria.dailychinese.R;
import torleria.dailychinese.adapter.MainListAdapter;
import torleria.dailychinese.adapter.SearchListAdapter;
import torleria.dailychinese.data.Data;
import torleria.dailychinese.data.MemoryDB;
import torleria.dailychinese.data.Prefs_;

@EViewGroup(R.layout.mainitem)
public class MainItem extends LinearLayout {

	Context context;
	@Pref
	Prefs_ prefs;
	@ViewById
	ListView listView;
	@ViewById
	EditText search;
	@ViewById
	ImageButton search_btn;
	MemoryDB db;
	Data[] data;
	MainListAdapter adapter;
	Dialog d;
	
	public MainItem(Context context) {
		super(context);
		this.context = context;
		db = new MemoryDB(context);
		db.createDatabase();
		db.createTable();
		// All rows are loaded here in the constructor, before views are bound, so init only has to
		// wrap data in an adapter.
		data = db.selectData();
	}
	
	@AfterViews
	void init() {
		adapter = new MainListAdapter(context, data);
		listView.setAdapter(adapter);
		
		// Only IME_ACTION_SEARCH is consumed. Returning false for any other action leaves it to
		// the default editor handling.
		search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				switch (actionId) {
		        case EditorInfo.IME_ACTION_SEARCH:
		        	goSearch(search.getText().toString());
		            handled = true;
		            break;
		        default:
		            break;
				}
				return handled;
			}
		});
		
	}
	
	void goSearch(String text) {
		// Empty input shows a toast and skips the query. Whitespace still passes: " " has length 1
		// and is searched as is.
		if(text.length() > 0) {
			hideKeyboard();
			// The keyboard is hidden and the box cleared before the query runs, so the dialog
			// opens over an empty search field.
			search.setText("");
			alert(db.searchData(text));
		} else {
			Toast.makeText(context, context.getString(R.string.searchResult), Toast.LENGTH_LONG).show();
		}
	}
	
	@Click
	void search_btn() {
		goSearch(search.getText().toString());
	}
	
	@Click
	void adText() {
		Uri uri = Uri.parse(context.getString(R.string.bottomTextLinkUrl));
		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		context.startActivity(i);
	}
	
	@Click
	void appTitle() {
		Uri uri = Uri.parse(context.getString(R.string.titleLinkUrl));
		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		context.startActivity(i);
	}
	
	@UiThread
	public void alert(Data[] searchData) {
		d = new Dialog(context);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setCancelable(true);
		// A transparent window background lets the search_alert layout's own background and shape
		// show.
		d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		d.setContentView(R.layout.search_alert);
		final ListView searchList = (ListView) d.findViewById(R.id.listView);
		TextView noResultText = (TextView) d.findViewById(R.id.noResultText);
		// With no results the list is hidden and noResultText is shown. The adapter is still
		// attached, with an empty array.
		if(searchData.length > 0) {
			searchList.setVisibility(View.VISIBLE);
			noResultText.setVisibility(View.GONE);
		} else {
			searchList.setVisibility(View.GONE);
			noResultText.setVisibility(View.VISIBLE);
		}
		SearchListAdapter searchAdapter = new SearchListAdapter(context, searchData);
		searchList.setAdapter(searchAdapter);
		searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
		
		Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		
		int screen_width = size.x;
		int screen_height = size.y;
		
		Window window = d.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();

		// For example, a 1080×1920 screen gives a dialog of 1026 by 1344 pixels. The int casts
		// truncate any fraction.
		wlp.width = (int) (screen_width * 0.95);
		wlp.height = (int) (screen_height * 0.70);
		window.setAttributes(wlp);
		
		d.show();
	}
	
	private void hideKeyboard() {
		InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// HIDE_NOT_ALWAYS hides the keyboard only if the user did not open it explicitly. The
		// window token comes from whichever view currently has focus in the Activity.
		inputManager.hideSoftInputFromWindow(((Activity)context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
}

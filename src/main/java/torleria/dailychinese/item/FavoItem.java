/*
 * Shows the saved favourites as a list. The constructor opens FavoDB and makes sure its database
 * and table exist. Once the layout's views are bound, init reads every row into an array and
 * attaches a FavoListAdapter to listView.
 */
package torleria.dailychinese.item;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import torleria.dailychinese.R;
import torleria.dailychinese.adapter.FavoListAdapter;
import torleria.dailychinese.data.Data;
import torleria.dailychinese.data.FavoDB;
import torleria.dailychinese.data.Prefs_;

@EViewGroup(R.layout.favo)
public class FavoItem extends LinearLayout {

	Context context;
	@Pref
	Prefs_ prefs;
	@ViewById
	ListView listView;
	FavoDB fdb;
	Data[] data;
	FavoListAdapter adapter;
	
	public FavoItem(Context context) {
		super(context);
		this.context = context;
		fdb = new FavoDB(context);
		// The database and table are created here, in the constructor, because init runs later and
		// calls selectData, which needs both to exist.
		fdb.createDatabase();
		fdb.createTable();
	}
	
	@AfterViews
	void init() {
		data = fdb.selectData();
		adapter = new FavoListAdapter(context, data);
		listView.setAdapter(adapter);
	}

}

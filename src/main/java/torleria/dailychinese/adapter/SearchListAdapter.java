/*
 * Binds an array of Data records to list rows, and each row shows a title, a favourite toggle
 * backed by FavoDB and a "more" view that speaks the entry's TTS text. Tapping a title opens a
 * dialog sized from the screen, holding a ViewPager over the same array that starts at the tapped
 * index, with arrow images that step between pages. The field pos is shared by the page listener
 * and both arrow listeners, so arrow taps move from the page last selected. The constructor opens
 * the favourites database and table before any row is drawn, because getView queries them for
 * every row.
 */
package torleria.dailychinese.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import torleria.dailychinese.R;
import torleria.dailychinese.data.Data;
import torleria.dailychinese.data.FavoDB;
import torleria.dailychinese.data.TTS;

public class SearchListAdapter extends BaseAdapter {

	/**
	 * Index of the page shown in the open dialog: set to the tapped row, then changed by swipes
	 * and arrow taps.
	 */
	int pos;
	ImageView right, left;
	ImageButton exit;
	/**
	 * The exit button dismisses whichever dialog this adapter opened last.
	 */
	Dialog dialog;
	/**
	 * Window attributes of the latest dialog, also handed to ImageAlertAdapter.
	 */
	WindowManager.LayoutParams params;
	ViewPager viewPager;

	/**
	 * Static, so it is shared by every instance, and each constructor replaces it with one built
	 * from its own context.
	 */
	private static LayoutInflater inflater = null;
	FavoDB db;
	Context context;
	Data[] data;
	MainAdapter mainAdapter;
	TTS tts;
	TextView tv;

	public SearchListAdapter(Context context, Data[] data) {
		this.context = context;

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.data = data;
		/*-------- DB connect --------*/
		db = new FavoDB(context);
		// createDatabase must run first, because createTable runs on the handle it opens; if the
		// table already exists, FavoDB catches that error itself.
		db.createDatabase();
		db.createTable();
		tts = new TTS(context);
	}

	@Override
	public int getCount() {
		return data.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A fresh row is inflated on every call and convertView is ignored, so each row's
		// listeners capture their own position.
		View vi = inflater.inflate(R.layout.search_alert_item, null);

		TextView title = (TextView) vi.findViewById(R.id.title);
		TextView more = (TextView) vi.findViewById(R.id.more);
		final ToggleButton favo = (ToggleButton) vi.findViewById(R.id.favo);
		// Not focusable, so the toggle does not take focus away from the row.
		favo.setFocusable(false);
		favo.setClickable(false);
		// Checked when FavoDB already holds a row with this entry's date, which is that table's
		// primary key.
		if (db.existData(data[position].getDate())) {
			favo.setChecked(true);
		} else {
			favo.setChecked(false);
		}
		more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tts.TextToSpeech(data[position].getTTS());
			}
		});
		favo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toggle has already flipped when onClick runs, so checked means it was just
				// turned on (insert) and unchecked means it was just turned off (delete by date).
				if (favo.isChecked()) {
					db.insertData(data[position]);
				} else {
					db.deleteData(data[position].getDate());
				}
			}
		});
		title.setText(data[position].getTitle());
		title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap builds a new Dialog and reassigns the field, so the exit listener
				// dismisses this one.
				dialog = new Dialog(context);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setCancelable(true);
				dialog.getWindow().setBackgroundDrawable(
						new ColorDrawable(Color.TRANSPARENT));
				dialog.setContentView(R.layout.result_list);
				// Display size get
				Display display = ((Activity) context).getWindowManager()
						.getDefaultDisplay();
				Point size = new Point();
				display.getSize(size);
				int screen_width = size.x;
				int screen_height = size.y;
				// set object that size of dialog
				params = dialog.getWindow().getAttributes();
				params.width = screen_width;
				// The dialog is full width and 35% of screen height. For example, a 1920 px tall
				// screen gives 1920 - 1248 = 672 px.
				params.height = (int) (screen_height - (screen_height * 0.65));
				dialog.getWindow().setAttributes(params);
				// set object of dialog
				right = (ImageView) dialog.findViewById(R.id.right_arrow);
				left = (ImageView) dialog.findViewById(R.id.left_arrow);
				exit = (ImageButton) dialog.findViewById(R.id.exit_btn);
				exit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				// reset arrow layout
				right.bringToFront();
				left.bringToFront();
				exit.bringToFront();
				// data setting
				pos = position;
				// The first index hides the left arrow and the last index hides the right; middle
				// indices keep the layout's own visibility.
				if (pos == 0) {
					right.setVisibility(View.VISIBLE);
					left.setVisibility(View.INVISIBLE);
				} else if (pos == data.length - 1) {
					right.setVisibility(View.INVISIBLE);
					left.setVisibility(View.VISIBLE);
				}
				// Checked last so it overrides the branch above: with one item, index 0 is both
				// first and last, and both arrows are hidden.
				if (data.length == 1) {
					right.setVisibility(View.INVISIBLE);
					left.setVisibility(View.INVISIBLE);
				}
				// ViewPager Mode Start
				viewPager = (ViewPager) dialog.findViewById(R.id.pager);
				viewPager.setAdapter(new ImageAlertAdapter(context, data, pos,
						params));
				// Set before the page listener is registered, so this first selection does not
				// call onPageSelected.
				viewPager.setCurrentItem(pos);
				viewPager
						.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
							@Override
							public void onPageScrollStateChanged(int state) {
							}
							@Override
							public void onPageScrolled(int position,
									float positionOffset,
									int positionOffsetPixels) {
							}
							// page change listener
							@Override
							public void onPageSelected(int currentPage) {
								// Keeps pos in step with swipes, so a later arrow tap moves one
								// page from the page on screen.
								pos = currentPage;
								// Unlike the setup at open, this uses GONE and also handles middle
								// pages. With 5 items, page 2 shows both arrows, page 0 shows only
								// the right arrow and page 4 shows only the left.
								if (data.length > 1) {
									if (pos == 0) {
										right.setVisibility(View.VISIBLE);
										left.setVisibility(View.GONE);
									} else if (pos == data.length - 1) {
										right.setVisibility(View.GONE);
										left.setVisibility(View.VISIBLE);
									} else {
										right.setVisibility(View.VISIBLE);
										left.setVisibility(View.VISIBLE);
									}
								} else if (data.length == 1) {
									right.setVisibility(View.GONE);
									left.setVisibility(View.GONE);
								}
							}
						});
				// ViewPager Mode End
				// show Dialog
				dialog.show();
				// next click listener
				right.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Moving to a new page through setCurrentItem fires onPageSelected, which
						// sets pos again and updates the arrows.
						pos++;
						viewPager.setCurrentItem(pos);
					}
				});
				// previous click listener
				left.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Mirrors the right arrow: pos goes down by one and the pager follows.
						pos--;
						viewPager.setCurrentItem(pos);
					}
				});
			}
		});
		return vi;
	}
}

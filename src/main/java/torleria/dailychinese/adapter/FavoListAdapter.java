/*
 * Backs the favorites list. Each row shows a saved entry's title, a toggle, a speak link and a
 * title tap that opens an image pager dialog. The row array comes from the constructor and is
 * replaced by update(), which rereads it from FavoDB. Every click handler reads data through the
 * field, so after a reload a row's handler sees whatever entry now sits at its position. Opening a
 * dialog stores the dialog, arrows, pager and params in fields shared with the arrow and page
 * listeners, and pos tracks the visible page.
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

public class FavoListAdapter extends BaseAdapter{

	/**
	 * Static, so every instance uses the inflater set by the most recently constructed adapter.
	 */
	private static LayoutInflater inflater = null;
	Dialog d;
	Context context;
	Data[] data;
	TextView tv;
	boolean[] checklist;
	FavoDB db;
	TTS tts ;
	ImageView right, left;
	ViewPager viewPager;
	WindowManager.LayoutParams params;
	/**
	 * Page index shown in the open dialog; arrow clicks change it and onPageSelected overwrites it
	 * with the page the pager lands on.
	 */
	int pos;
	ImageButton exit;
	
	public FavoListAdapter(Context context, Data[] data) {
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.data = data;
		db = new FavoDB(context);
		checklist = new boolean[data.length];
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

	/**
	 * Rereads every saved entry and redraws the list, so getCount and getView see the new array
	 * and its length.
	 */
	public void update(){
		data = db.selectData();
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call; convertView is not reused.
		View vi = inflater.inflate(R.layout.favolistitem, null);
		
		//init
		db.createDatabase();
		db.createTable();
		
		TextView title = (TextView) vi.findViewById(R.id.title);
		ToggleButton favo = (ToggleButton) vi.findViewById(R.id.favo);
		TextView more = (TextView) vi.findViewById(R.id.more);
		
		// The toggle starts checked only if an entry with this date is stored.
		if (db.existData(data[position].getDate())){
			favo.setChecked(true);
		}else 
			favo.setChecked(false);
		
		title.setText(data[position].getTitle());
		
		favo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// In this list the toggle only removes: the entry is deleted by date, and the
				// reload drops its row.
				db.deleteData(data[position].getDate());
				update();
			}
		});
		
		more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tts.TextToSpeech(data[position].getTTS());
			}
		});
		
		title.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//imageview popup
				d = new Dialog(context); 
				d.requestWindowFeature(Window.FEATURE_NO_TITLE);
				d.setCancelable(true); 
				d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				d.setContentView(R.layout.result_list);
				
				Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
				Point size = new Point();
				display.getSize(size);
				int screen_width = size.x;
				int screen_height = size.y;

				// The dialog spans the full screen width and 35% of its height; for a 1080x1920
				// screen the height is 1920 - 1248 = 672. These params are also passed to
				// ImageAlertAdapter to size each page.
				params = d.getWindow().getAttributes();
				params.width = screen_width;
				params.height = (int)(screen_height - screen_height*0.65);
				d.getWindow().setAttributes(params);
				
				
				right = (ImageView) d.findViewById(R.id.right_arrow);
				left = (ImageView) d.findViewById(R.id.left_arrow);
				exit = (ImageButton) d.findViewById(R.id.exit_btn);
			
				exit.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						d.dismiss();
					}
				});
				right.bringToFront();
				left.bringToFront();
				exit.bringToFront();
				
				pos = position;
				
				// Initial arrows: the first page hides left and the last hides right, while a
				// middle page keeps the layout's own visibility. With one entry, pos 0 first shows
				// right, so the length check below must come after this to hide both.
				if (pos == 0){
					right.setVisibility(View.VISIBLE);
					left.setVisibility(View.INVISIBLE);
				}else if (pos == data.length-1){
					right.setVisibility(View.INVISIBLE);
					left.setVisibility(View.VISIBLE);
				}
				
				if (data.length==1){
					right.setVisibility(View.INVISIBLE);
					left.setVisibility(View.INVISIBLE);
				}
				viewPager = (ViewPager) d.findViewById(R.id.pager);
				viewPager.setAdapter(new ImageAlertAdapter(context, data, position, params));
				viewPager.setCurrentItem(pos);
				
				viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					
					@Override
					public void onPageSelected(int currentPage) {
						// Later page changes use GONE instead of INVISIBLE, and a middle page
						// shows both arrows.
						pos = currentPage;
						
						if(data.length>1){
							if (pos == 0){
								right.setVisibility(View.VISIBLE);
								left.setVisibility(View.GONE);
							}else if (pos == data.length-1){
								right.setVisibility(View.GONE);
								left.setVisibility(View.VISIBLE);
							}
							else{
								right.setVisibility(View.VISIBLE);
								left.setVisibility(View.VISIBLE);
							}
						}
						
						else if (data.length==1){
							right.setVisibility(View.GONE);
							left.setVisibility(View.GONE);
						}
					}
					
					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
						
					}
					
					@Override
					public void onPageScrollStateChanged(int state) {
						
					}
				});
				d.show();
				
				right.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Moving pos and then calling setCurrentItem lets onPageSelected refresh
						// the arrows for the new page.
						pos++;
						viewPager.setCurrentItem(pos);
						
					}
				});
				
				
				left.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						pos--;
						viewPager.setCurrentItem(pos);
					}
				});
			}
		});
		
		return vi;
	}
	
}

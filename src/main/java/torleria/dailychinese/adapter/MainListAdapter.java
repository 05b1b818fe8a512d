/*
 * Backs the main list of entries. Each row shows a title, a favorite toggle that writes to or
 * removes from FavoDB, a speak link, a share link that sends the entry's image file through a
 * chooser, and a title tap that opens the same image pager dialog as the favorites list. The
 * database and table are prepared once in the constructor, before any row calls existData. The
 * dialog's views and pos live in fields shared by the arrow buttons and the page listener, so only
 * the most recently opened dialog is tracked.
 */
package torleria.dailychinese.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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

import java.io.File;

import torleria.dailychinese.R;
import torleria.dailychinese.data.Data;
import torleria.dailychinese.data.FavoDB;
import torleria.dailychinese.data.TTS;

public class MainListAdapter extends BaseAdapter{

	private static LayoutInflater inflater = null;
	Dialog d;
	Context context;
	Data[] data;
	TextView tv;
	FavoDB db;
	ImageView right, left;
	ViewPager viewPager;
	WindowManager.LayoutParams params;
	/**
	 * Index of the page showing in the open dialog, written by arrow clicks and by onPageSelected.
	 */
	int pos;
	ImageButton exit;
	MainAdapter mainAdapter;
	TTS tts ;
	
	public MainListAdapter(Context context, Data[] data) {
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.data = data;
		db = new FavoDB(context);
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
	
		View vi = inflater.inflate(R.layout.mainlistitem, null);
		
		TextView title = (TextView) vi.findViewById(R.id.title);
		TextView more = (TextView) vi.findViewById(R.id.more);
		TextView share = (TextView) vi.findViewById(R.id.share);
		final ToggleButton favo = (ToggleButton) vi.findViewById(R.id.favo);
				
		// The toggle shows whether an entry with this date is stored. data itself is not reloaded
		// here, so toggling leaves the row in place.
		if (db.existData(data[position].getDate())){
			favo.setChecked(true);
		}else 
			favo.setChecked(false);
		
		title.setText(data[position].getTitle());
		
		share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String path = data[position].getImage();
	            Intent intent = new Intent();
	            intent.setAction(Intent.ACTION_SEND);
	            // The image path becomes a file Uri, attached as EXTRA_STREAM with a JPEG type;
	            // the read-permission flag lets the chosen app open it.
	            File file = new File(path);
	            Uri uri=Uri.fromFile(file);
	            intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.shareText));
	            intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.shareSubject));
	            intent.putExtra(Intent.EXTRA_STREAM,uri);
	            intent.setType("image/jpeg");
	            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	            context.startActivity(Intent.createChooser(intent, context.getString(R.string.chooserTitle)));
			}
		});
		
		more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tts.TextToSpeech(data[position].getTTS());
			}
		});
		
		favo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A ToggleButton flips its state before calling onClick, so isChecked is the new
				// state: checked stores the whole entry, and unchecked deletes it by date.
				if(favo.isChecked()){
					db.insertData(data[position]);
					
				}else
					db.deleteData(data[position].getDate());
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

				params = d.getWindow().getAttributes();
				params.width = screen_width;
				// Same sizing as the favorites dialog: full width and 35% of the screen height,
				// e.g. 1920 gives 672 pixels. ImageAlertAdapter scales its pages from these
				// params.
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
				
				// The first page hides left and the last hides right, while middle pages keep the
				// layout defaults. The single-entry check runs last so it overrides the pos == 0
				// case.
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
				// pos equals position here, so the pager opens on the tapped entry.
				viewPager.setAdapter(new ImageAlertAdapter(context, data, pos, params));
				viewPager.setCurrentItem(pos);
				
				viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					
					@Override
					public void onPageSelected(int currentPage) {
						pos = currentPage;
						
						// After a page change with several entries, an arrow at either end is GONE
						// and both show in the middle; with one entry both are GONE.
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
						// setCurrentItem triggers onPageSelected, which resets pos to the page the
						// pager lands on and updates the arrows.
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

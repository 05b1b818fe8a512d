/*
 * Supplies the pages of the image dialog, one per entry in the shared Data array. Each page shows
 * the entry's image file, scaled from the dialog's window params, with a caption, and tapping the
 * image speaks the entry's text. Pages are the inflated views themselves, added to and removed
 * from the ViewPager directly.
 */
package torleria.dailychinese.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import torleria.dailychinese.R;
import torleria.dailychinese.data.Data;
import torleria.dailychinese.data.TTS;

public class ImageAlertAdapter extends PagerAdapter{
	
	Context context;
	Data[] data;
	WindowManager.LayoutParams params;
	/**
	 * The instantiateItem parameter of the same name shadows this field inside that method.
	 */
	int position;
	TTS tts ;
	public ImageAlertAdapter(Context context, Data[] data, int position, WindowManager.LayoutParams params) {
		this.context = context;
		this.data = data;
		this.position = position;
		this.params = params;
		tts = new TTS(context);
	}

	@Override
	public int getCount() {
		return data.length;
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as its key, so an identity comparison is
		// enough.
		return view==object;
	}

	@Override
	public Object instantiateItem(View container, final int position) {
		  
		
		LayoutInflater inflater = LayoutInflater.from(container.getContext());
		View itemView = inflater.inflate(R.layout.result_item, null);
		
		ImageView iv = (ImageView) itemView.findViewById(R.id.imageView);
		//imageDate
		TextView tv = (TextView) itemView.findViewById(R.id.imageDate);
		
		RelativeLayout backLayout = (RelativeLayout) itemView.findViewById(R.id.backaback1);
		ViewGroup.LayoutParams back = backLayout.getLayoutParams();
		// The background takes the dialog height and 90% of its width, and the image gets that
		// width and 80% of the height. With 1080x672 params the background is 972x672 and the
		// image 972x537, the cast truncating 537.6.
		back.height = params.height;
		back.width = (int) (params.width*0.9);
		
		ViewGroup.LayoutParams im = iv.getLayoutParams();
		im.height = (int) (back.height*0.8);
		im.width = back.width;

		// createFromPath yields null when the file cannot be decoded, which leaves the ImageView
		// empty.
		Drawable image = Drawable.createFromPath(data[position].getImage());
		iv.setImageDrawable(image);
		tv.setText(context.getString(R.string.imageClickMessage));
		tv.bringToFront();
		
		((ViewPager) container).addView(itemView);
		
		iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tts.TextToSpeech(data[position].getTTS());
			}
		});
		
		return itemView;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}
	
	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		
	}
	@Override
	public Parcelable saveState() {
		
		return null;
	}
	@Override
	public void startUpdate(View container) {
	
		
	}
	@Override
	public void finishUpdate(View container) {
		
		
	}
}

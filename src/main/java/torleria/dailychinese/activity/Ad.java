/*
 * Shows a full-screen pair of ads whose image addresses and links were saved to preferences by
 * Intro's info request, loading each image into its view through ImageLoader. Tapping either image
 * opens its link restricted to the store app package and closes the screen; the close button only
 * closes it.
 */
package torleria.dailychinese.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import torleria.dailychinese.R;
import torleria.dailychinese.data.Prefs_;
import torleria.dailychinese.imageloader.ImageLoader;

@EActivity(R.layout.ad)
public class Ad extends Activity {

	@Pref
	Prefs_ prefs;
	
	@ViewById
	ImageView ad1, ad2, ad_close;
	
	private ImageLoader imageLoader;
	String image1 = "", image2 = "", url1 ="", url2 = "";
	
	@AfterViews
    void init() {
		// Values are whatever Intro last stored; before any successful info request they are the
		// preference defaults.
		image1 = prefs.image1().get();
		image2 = prefs.image2().get();
		
		url1 = prefs.url1().get();
		url2 = prefs.url2().get();
		
		imageLoader = new ImageLoader(getApplicationContext());
		imageLoader.DisplayImage(image1, ad1);
		imageLoader.DisplayImage(image2, ad2);
		
		ad1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse(url1);
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				// Restricting the intent to one package means startActivity throws
				// ActivityNotFoundException if that app is missing or cannot handle the link.
				i.setPackage("com.android.vending");
				startActivity(i);
				finish();
			}
			
		});
		
		ad2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse(url2);
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				i.setPackage("com.android.vending");
				startActivity(i);
				finish();
			}
			
		});
		
		ad_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
	}
	
}

/*
 * Hosts the main screen: a ViewPager of four pages from MainAdapter with four tab buttons, plus a
 * banner ad loaded once the views are bound. Page changes swap each button between its on and off
 * drawable and refresh the adapter, and each button click scrolls the pager to its page. The music
 * stream volume is raised on create and lowered on destroy, where the screen also clears the
 * first-run flag and may open Ad.
 */
package torleria.dailychinese.activity;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.widget.Button;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import torleria.dailychinese.DailyApp;
import torleria.dailychinese.R;
import torleria.dailychinese.adapter.MainAdapter;
import torleria.dailychinese.data.Prefs_;

@EActivity(R.layout.main)
public class Main extends Activity {
 	
	public String TAG = getClass().getSimpleName();
	
	@ViewById
	ViewPager pager;
	
	@ViewById
	Button home, favorite, share, setting;
	
	@ViewById
	AdView adView;
	
	@Bean
	MainAdapter adapter;
	
	@App
	DailyApp app;
	
	@Pref
	Prefs_ prefs;
	
	AudioManager mAudioManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		// Sets the music stream to volume index 9 with a feedback sound; onDestroy lowers it to
		// index 1, so the raised level lasts only while this screen exists.
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 9, AudioManager.FLAG_PLAY_SOUND);
	}

	@AfterViews
	void init() {
		initAdView();
		
		// Page 0 is the initial page, so its highlight is set here; onPageSelected fires only on
		// later changes.
		home.setBackgroundResource(R.drawable.home_on);
		favorite.setBackgroundResource(R.drawable.favorite_off);
		share.setBackgroundResource(R.drawable.share_off);
		setting.setBackgroundResource(R.drawable.set_off);
		
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

			@Override
			public void onPageScrollStateChanged(int state) { }

			@Override
			public void onPageSelected(int pos) {
				// Positions 0 to 3 match home, favorite, share and setting; any other position
				// changes no buttons but still refreshes the adapter.
				switch(pos) { 
				case 0:
					home.setBackgroundResource(R.drawable.home_on);
					favorite.setBackgroundResource(R.drawable.favorite_off);
					share.setBackgroundResource(R.drawable.share_off);
					setting.setBackgroundResource(R.drawable.set_off);
					break;
				case 1:
					home.setBackgroundResource(R.drawable.home_off);
					favorite.setBackgroundResource(R.drawable.favorite_on);
					share.setBackgroundResource(R.drawable.share_off);
					setting.setBackgroundResource(R.drawable.set_off);
					break;
				case 2:
					home.setBackgroundResource(R.drawable.home_off);
					favorite.setBackgroundResource(R.drawable.favorite_off);
					share.setBackgroundResource(R.drawable.share_on);
					setting.setBackgroundResource(R.drawable.set_off);
					break;
				case 3:
					home.setBackgroundResource(R.drawable.home_off);
					favorite.setBackgroundResource(R.drawable.favorite_off);
					share.setBackgroundResource(R.drawable.share_off);
					setting.setBackgroundResource(R.drawable.set_on);
					break;
				}
				// Called on every selection, not only when data changes, so the adapter
				// re-evaluates its pages each time the user switches tabs.
				adapter.notifyDataSetChanged();
			}
		});
	}
	
	private void initAdView() {
	    AdRequest adRequest = new AdRequest.Builder().build();
	    adView.loadAd(adRequest);
	}
	
	@Click
	void home() {
		pager.setCurrentItem(0, true);
	}
	
	@Click
	void favorite() {
		pager.setCurrentItem(1, true);
	}
	
	@Click
	void share() {
		pager.setCurrentItem(2, true);
	}
	
	@Click
	void setting() {
		pager.setCurrentItem(3, true);
	}
    
	@Override
	public void onDestroy() {		
		super.onDestroy();
		Log.d(TAG, "destroy");
		
		prefs.first().put(false);
		
		// Ad opens only when both the ad pref and adDisp, which Intro sets from the server reply,
		// are true; it is started from destroy, so it appears after this screen closes.
		if(prefs.ad().get() && prefs.adDisp().get()) {
			Ad_.intent(this).start();
		}
		
		adView.destroy();
		
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 1, AudioManager.FLAG_PLAY_SOUND);
	}
}

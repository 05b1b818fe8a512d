/*
 * Runs the startup screen: with no network it opens Main at once; otherwise it schedules the
 * content update alarm, prepares the image directory, and fetches server info on a background
 * thread while an animated loading label repeats on the UI thread. The info reply stores ad
 * images, links and the ad display flag in preferences, then either shows an update dialog or
 * starts ContentUpdateService, whose completion broadcast opens Main. backKeyDown and
 * loadingComplete are shared by the background thread, UI callbacks and the receiver, to stop the
 * label loop and to keep Main from opening after the user backs out.
 */
package torleria.dailychinese.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import torleria.dailychinese.DailyApp;
import torleria.dailychinese.R;
import torleria.dailychinese.data.Constant;
import torleria.dailychinese.data.Prefs_;
import torleria.dailychinese.push.PushReady;
import torleria.dailychinese.service.ContentUpdateService_;

@EActivity(R.layout.intro)
public class Intro extends Activity {

    private String 	TAG = getClass().getSimpleName();
	String cVersion = "";
	String nVersion = "";
	/**
	 * delete holds the ad-display flag from the reply and deleteAlert the store-restriction flag;
	 * both are compared against "N".
	 */
	String delete = "";
	String deleteAlert = "";
	String[] alertTitle = new String[50];
	String[] alertUrl = new String[50];
    String[] alertId = new String[50];
    int alertCount = 0;
    int acount = 0;
    boolean loadingComplete = false;
    boolean backKeyDown = false;
    
    @Bean
    PushReady pushReady;
    
    @App
    DailyApp app;
    
    @Pref
    Prefs_ prefs;
    
    @ViewById
    TextView loadingText;
    
    Dialog d;
    
    WindowManager.LayoutParams params;
    
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Without a network the alarm, the image directory and the info request are all skipped.
        if(!app.isNetworkStat(this)) {
        	goToMain();
        } else {
        	app.setUpdateAlarm();
        	initImageDirectory(getApplicationContext(), getString(R.string.imageDirName));	
        	
        	// Reset before loading so the label loop started inside it keeps reposting until
        	// goToMain or back sets it true.
        	loadingComplete = false;
        	loading();
        }
    }
    
    @Override
	protected void onResume() {
		super.onResume();
		
		// The receiver is registered only while resumed, so a completion broadcast sent while
		// paused is missed and does not open Main.
		LocalBroadcastManager.getInstance(this).registerReceiver(onUpdateContentComplete, new IntentFilter(Constant.ACTION_UPDATE_CONTENT_COMPLETE));
	}

	@Override
	protected void onPause() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(onUpdateContentComplete);
		super.onPause();
	}
    
	private BroadcastReceiver onUpdateContentComplete = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(!backKeyDown) {
				goToMain();
			}
		}
	};
	
	@UiThread
	void goToMain() {
		// Setting this stops the loading label loop. CLEAR_TOP with SINGLE_TOP reuses an existing
		// Main on the task instead of stacking a second one.
		loadingComplete = true;		
		Main_.intent(this).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP).start();
		finish();
	}
    
    /**
     * Creates dirName under the external storage root if absent, and an empty .nomedia file inside
     * so media scanners skip the cached images; a failed file creation is only logged.
     */
    public void initImageDirectory(Context context, String dirName) {		  
		File extRoot = Environment.getExternalStorageDirectory();
		File imageDir = new File(extRoot, dirName);
		
		if( !imageDir.exists() || !imageDir.isDirectory() ) {
			imageDir.mkdir();
		}
		
		File nomedia = new File(imageDir, ".nomedia");
		if( !nomedia.exists() ) {
			try {
				nomedia.createNewFile();
			} catch (IOException e) {
				Log.d(TAG, "nomedia fail.");
			}
		}
	}
    
    @Background
    void loading() {
		loadingProgress();
		
		if(!prefs.pushAlready().get()) { 
			pushReady.ready(this);
			
			// busy-wait until push registration has finished
			while(!pushReady.complete);
		}
		
		prefs.market().put(false);
		
		HttpClient httpclient = new DefaultHttpClient();
		String hUrl = getString(R.string.serverUrl) 
				+ "app/d1con" 
				+ "?" + "schema="+getString(R.string.schema)
				+ "&" + "request=info";
		HttpPost httppost = new HttpPost(hUrl);

		ResponseHandler<String> responseHandler = new BasicResponseHandler();
		// Stays empty when the request fails, which the parse below rejects.
		String data = "";
		
		try {
			data = httpclient.execute(httppost, responseHandler);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		httpclient.getConnectionManager().shutdown();
		
		Log.d(TAG, data);
		
		// The reply is an object with arrays "0" (app info: message, version, link, store flag at
		// indexes 1–4), "1" and "2" (ads: image at 2, link at 3). Index 4 of "2" decides ad
		// display. A missing key or index, or no reply, skips the whole block and opens Main.
		try {
			JSONObject json = new JSONObject(data);
			
			JSONArray jsonOne = json.getJSONArray("0");
			JSONArray jsonTwo = json.getJSONArray("1");
			JSONArray jsonThree = json.getJSONArray("2");
			
			String message = jsonOne.getString(1);
			nVersion = jsonOne.getString(2);
			String url = jsonOne.getString(3);
			deleteAlert = jsonOne.getString(4);
			
			///NOTE: Advertisement1
			prefs.image1().put(jsonTwo.getString(2));
			prefs.url1().put(jsonTwo.getString(3));
			
			///NOTE: Advertisement2
			prefs.image2().put(jsonThree.getString(2));
			prefs.url2().put(jsonThree.getString(3));
			
			delete = jsonThree.getString(4);
			
			// Any value other than "N", including an empty one, turns ad display on; Main reads
			// adDisp together with the ad pref to decide whether to open Ad on exit.
			if(delete.equals("N")) {
				prefs.adDisp().put(false);
			} else {
				prefs.adDisp().put(true);
			}

			// When a newer version exists, the user gets the dialog and the content update starts
			// only after "나중에...". Otherwise the update service runs, and its completion broadcast
			// opens Main.
			if(versionCheck(nVersion)) {
				alert(message, url);
			} else {
				ContentUpdateService_.intent(this).start();
			}

		} catch (JSONException e) {
			System.out.print(e.getMessage());
			if(!backKeyDown) {
				goToMain();
			}
		}
	}	
    
    @UiThread
    public void alert(String message, final String url) {
		// Not cancelable, so the user must pick a button. "이동" opens the link, restricted to the
		// store package only when deleteAlert is "N", records market as true and closes this
		// screen without starting the update or Main; "나중에..." starts the update service, whose
		// broadcast then opens Main.
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);

		alt_bld.setMessage(message).setCancelable(false)

				.setPositiveButton("이동", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						Uri uri = Uri.parse(url);
						Intent i = new Intent(Intent.ACTION_VIEW, uri);
						
						if(deleteAlert.equalsIgnoreCase("N")) {
							i.setPackage("com.android.vending");
						}
						
						startActivity(i);
						prefs.market().put(true);
						
						finish();
					}
				}).setNegativeButton("나중에...", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						ContentUpdateService_.intent(Intro.this).start();
					}
				});
		
		AlertDialog alert = alt_bld.create();
		alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		alert.show();
	}
	
	String[] text = {"loading.", "loading..", "loading...", "loading...."};
	int loadingCount = 0;
	
	/**
	 * Each run shows text[loadingCount], advances the index and schedules itself again 200 ms
	 * later, so the label cycles through four frames: after index 3 the count reaches 4 and wraps
	 * to 0. It stops once loadingComplete is true.
	 */
	@UiThread(delay=200)
	void loadingProgress() {
		if(!loadingComplete) {
			loadingText.setText(text[loadingCount]);
			loadingCount++;
			
			if(loadingCount>=4) {
				loadingCount = 0;
			}
			
			loadingProgress();
		}
	}
	
	@Override
	public void onBackPressed() {	
		finish();
		// Ends the loading-text loop, which would otherwise repost itself after the screen closes.
		loadingComplete = true;
		// Read by the update receiver and the failed info request so that Main is not opened after
		// the user leaves.
		backKeyDown = true;
	}
	
	/**
	 * Returns true when the server version is larger. Only the characters at index 0 and 2 of each
	 * version name count, taken as char codes: "1.3" gives '1' + '3'*0.1, which exceeds "1.2"
	 * because '3' > '2'. Both strings need at least three characters, or the array access throws.
	 * If the package lookup fails, cVersion keeps its previous value, "" on the first call.
	 */
	public boolean versionCheck(String nVersion) {
    	boolean check = false;
    	
    	try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			cVersion = packageInfo.versionName;
    	} catch (PackageManager.NameNotFoundException e) {
    		Log.i("Intro", "err NameFoundException -> " + e.toString());
    	}
    	
    	char[] cv, nv;
    	cv = cVersion.toCharArray();
    	nv = nVersion.toCharArray();
    	
    	double cV = cv[0] + cv[2]*0.1;
    	double nV = nv[0] + nv[2]*0.1;

    	if(nV > cV) {
    		Log.d(TAG, "Old Version"); 
    		check = true;
    	} else {
    		Log.d(TAG, "New Version");
    		check = false;
    	}
		
    	return check;
	}
}

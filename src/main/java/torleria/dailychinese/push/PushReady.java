/*
 * Registers the device for Google Cloud Messaging and reports the registration id to the app's
 * server. ready first checks that Google Play Services is usable. When the problem is one the user
 * can fix, it shows the library's error dialog instead. Only when the check passes does it call
 * RegIdGet, which the generated subclass runs on a background thread. RegIdGet records in
 * prefs.pushAlready whether the registration and the server save both succeeded. It sets the
 * shared static complete flag on both the failure and the success path, so other threads can poll
 * it.
 */
package torleria.dailychinese.push;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

import torleria.dailychinese.R;
import torleria.dailychinese.data.Prefs_;

@EBean
public class PushReady {
  /**
   * Request code handed to the error dialog, so the activity can tell that dialog's result apart
   * from other results.
   */
  private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
  private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

  /**
   * Volatile so that a value written by the background registration thread is seen by other
   * threads. Nothing here resets it to false, so after the first run it stays true for the life of
   * the process.
   */
  public static volatile boolean complete = false;
  @Pref
  Prefs_ prefs;

  @RootContext
  Context context;

  private GoogleCloudMessaging gcm;
  private String regId;

  public void ready(Activity activity)
  {
    // Check device for Play Services APK.
    if (checkPlayServices(activity)) {
      // Created from the root context here; RegIdGet falls back to the application context only
      // when this step did not run.
      gcm = GoogleCloudMessaging.getInstance(context);
      RegIdGet();
    } else {
      Log.i("MainActivity.java | onCreate", "|No valid Google Play Services APK found.|");
    }
  }

  private boolean checkPlayServices(Activity activity) {
    int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
    if (resultCode != ConnectionResult.SUCCESS) {
      if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
        GooglePlayServicesUtil.getErrorDialog(resultCode, activity,
                PLAY_SERVICES_RESOLUTION_REQUEST).show();
      } else {
        Log.i("MainActivity.java | checkPlayService", "|This device is not supported.|");
      }
      // Both the recoverable case and the unsupported case return false, so nothing is registered
      // while the dialog is up; ready has to be called again afterwards.
      return false;
    }
    return true;
  }

  @Background
  void RegIdGet() {
    try {
      if (gcm == null) {
        gcm = GoogleCloudMessaging.getInstance(context.getApplicationContext());
      }
      // register blocks on the network, which is why this method must run off the UI thread.
      regId = gcm.register(SENDER_ID);
      String msg = "Device registered, registration ID=" + regId;

      Log.d("regId", msg);
      // Set to true before the server save; the catches below set it back to false if the post
      // fails.
      prefs.pushAlready().put(true);
    } catch (IOException ex) {
      String msg = "Error :" + ex.getMessage();
      prefs.pushAlready().put(false);
      Log.d("regId", msg);
      // With no id there is nothing to save; the next launch registers again.
      complete = true;
      return;
    }

    HttpClient httpclient = new DefaultHttpClient();
    // The id travels in the query string of a POST that has no body.
    HttpPost httppost = new HttpPost(context.getString(R.string.serverUrl) + "push/save?schema=" + context.getString(R.string.schema) + "&regid=" + regId);
    ResponseHandler<String> responseHandler = new BasicResponseHandler();
    // Stays empty when the request fails, so it can still be logged.
    String data = "";

    // Execute HTTP Post Request
    try {
      data = httpclient.execute(httppost, responseHandler);
    } catch (ClientProtocolException e) {
      e.printStackTrace();
      prefs.pushAlready().put(false);
    } catch (IOException e) {
      e.printStackTrace();
      prefs.pushAlready().put(false);
    }

    // Each call builds its own client, so its connections are shut down whichever way the request
    // ended.
    httpclient.getConnectionManager().shutdown();
    Log.d("Push Result", data);

    complete = true;
  }
}

/*
 * Downloads the daily content list from the server and saves each entry's image to external
 * storage. It stores the rows in a MemoryDB and keeps today's image path and title in preferences.
 * onStartCommand stops the service when the app reports no network; otherwise it runs
 * updateContents on a background thread. When prefs.first is true the request covers a range
 * reaching 40 days back; otherwise it covers today only. Either way a local
 * ACTION_UPDATE_CONTENT_COMPLETE broadcast goes out on the UI thread at the end. A DownloadManager
 * completion receiver, registered in onCreate, sends the same broadcast.
 */
package torleria.dailychinese.service;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EService;
import org.androidannotations.annotations.UiThread;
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
import torleria.dailychinese.data.Data;
import torleria.dailychinese.data.DateTimeUtil;
import torleria.dailychinese.data.MemoryDB;
import torleria.dailychinese.data.Prefs_;

@EService
public class ContentUpdateService extends Service {

  @App
  DailyApp app;

  public String TAG = this.getClass().getSimpleName();
  @Pref
  Prefs_ prefs;
  MemoryDB db;

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
    // Registered here and unregistered in onDestroy; the two calls must stay paired, because
    // unregisterReceiver throws for a receiver that is not registered.
    registerReceiver(downloadCompleteReceiver, filter);
  }

  @Override
  public void onDestroy() {
    unregisterReceiver(downloadCompleteReceiver);
    // db is only opened by updateContents, which the offline start skips.
    if (db != null)
      db.Destroy();
    super.onDestroy();
  }

  @UiThread
  void checkUpdateComplete()
  {
    // Sent through LocalBroadcastManager, so only receivers inside this app's process get it.
    Intent i = new Intent(Constant.ACTION_UPDATE_CONTENT_COMPLETE);
    LocalBroadcastManager.getInstance(this).sendBroadcast(i);
  }

  private BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
      Log.i("다운로드", "다운 로드 끝");
      checkUpdateComplete();
    }
  };

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (!app.isNetworkStat(this))
    {
      ContentUpdateService_.intent(getBaseContext()).stop();
    }
    else
      updateContents();

    // START_STICKY asks the system to recreate the service after it is killed, so onStartCommand
    // may run again without a new start request.
    return START_STICKY;
  }

  @Background
  void updateContents() {
    Log.d(TAG, "Update Start");

    // Later starts reuse the database the first one opened, which onDestroy closes.
    if (db == null) {
      db = new MemoryDB(getBaseContext());
      db.createDatabase();
    }
    db.createTable();

    String today = DateTimeUtil.getCurrentDateString();
    // 이전 데이터를 되가져오기 위해서 변수 설정
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    Calendar cal = Calendar.getInstance();
    cal.add(Calendar.DATE, -40);
    // endDate is today minus 40 days in yyyy-MM-dd form, so the request below puts the later date
    // in start and the earlier one in end.
    String endDate = sdf.format(cal.getTime());

    if (prefs.first().get()) {
      // Create a new HttpClient and Post Header
      HttpClient httpclient = new DefaultHttpClient();
      HttpPost httppost = new HttpPost(getString(R.string.serverUrl) + "app/d3con?schema=" + getString(R.string.schema) + "&request=contents&start=" + today + "&end=" + endDate);
      ResponseHandler<String> responseHandler = new BasicResponseHandler();
      // Stays empty when the request fails, which the parse below rejects.
      String data = "";

      // Execute HTTP Post Request
      try {
        // BasicResponseHandler returns the body as a string and throws for a status of 300 or
        // above; that case lands in the ClientProtocolException catch and leaves data empty.
        data = httpclient.execute(httppost, responseHandler);
      } catch (ClientProtocolException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }

      httpclient.getConnectionManager().shutdown();
      Log.d(TAG, data);

      // JSON 데이터 분류
      JSONObject json = null;
      try {
        // An empty or non-JSON body throws here, and a row with too few columns throws inside the
        // loop. Either way the loop stops early, and rows already inserted stay in the database.
        json = new JSONObject(data);
        JSONArray jsonData = json.getJSONArray("data");
        for (int i = 0; i < jsonData.length(); i++) {
          // Each row is a positional array: date, title, TTS text, image URL.
          JSONArray row = jsonData.getJSONArray(i);
          String date = row.getString(0);
          String title = row.getString(1);
          String tts = row.getString(2);
          String image = row.getString(3);
          // The URL is replaced by the local file path, or by null when the download failed or was
          // short. That value is the one stored in the database and the preferences.
          image = downloadImage(date, title, image);

          // 데이터 삽입
          db.insertData(new Data(date, title, tts, image));

          // 설정
          if (date.equals(today)) {
            prefs.image().put(image);
            prefs.title().put(title);
          }
        }
        Log.d(TAG, "Image : " + prefs.image().get() + ", Title : " + prefs.title().get());
      } catch (JSONException e) {
        e.printStackTrace();
      }
      // Sent after every row is parsed, and also when the reply could not be read, so the
      // launch goes on to Main.
      checkUpdateComplete();
    }
    else
    {
      // Create a new HttpClient and Post Header
      HttpClient httpclient = new DefaultHttpClient();
      // Same request as the first-run branch, but start and end are both today, so only today's
      // rows come back.
      HttpPost httppost = new HttpPost(getString(R.string.serverUrl) + "app/d3con?schema=" + getString(R.string.schema) + "&request=contents&start=" + today + "&end=" + today);
      ResponseHandler<String> responseHandler = new BasicResponseHandler();
      // Stays empty when the request fails, which the parse below rejects.
      String data = "";

      // Execute HTTP Post Request
      try {
        data = httpclient.execute(httppost, responseHandler);
      } catch (ClientProtocolException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }

      httpclient.getConnectionManager().shutdown();
      Log.d(TAG, data);

      // JSON 데이터 분류
      JSONObject json = null;
      try {
        json = new JSONObject(data);
        JSONArray jsonData = json.getJSONArray("data");
        for (int i = 0; i < jsonData.length(); i++) {
          JSONArray row = jsonData.getJSONArray(i);
          String date = row.getString(0);
          String title = row.getString(1);
          String tts = row.getString(2);
          String image = row.getString(3);

          image = downloadImage(date, title, image);

          // 데이터 삽입
          db.insertData(new Data(date, title, tts, image));

          // 설정
          if (date.equals(today)) {
            prefs.image().put(image);
            prefs.title().put(title);
          }
        }
        Log.d(TAG, "Image : " + prefs.image().get() + ", Title : " + prefs.title().get());
      } catch (JSONException e) {
        e.printStackTrace();
      }
      checkUpdateComplete();
    }
  }

  /**
   * Saves the image under the image directory on external storage, named date_title plus the URL's
   * extension, and returns the saved path. It returns null when the URL is malformed, any I/O
   * fails, or the name would leave the directory. It also returns null when the byte count differs
   * from Content-Length. For example, a server that sends no length reports -1, so even a complete
   * copy yields null.
   */
  private String downloadImage(String date, String title, String imageUrl) {
    String filepath = null;

    try {
      HttpURLConnection urlConnection = (HttpURLConnection)new URL(imageUrl).openConnection();
      urlConnection.setRequestMethod("GET");
      urlConnection.setDoInput(true);

      urlConnection.connect();

      // The extension starts at the last dot of the whole URL, so a URL ending in b.png gives
      // .png.
      String ext = imageUrl.substring(imageUrl.lastIndexOf(".")); // 이미지의 확장자를 가져옴
      File SDCardRoot = Environment.getExternalStorageDirectory().getAbsoluteFile();

      String filename = date + "_" + title;
      Log.i("Local filename:", filename + ext);
      File imageDir = new File(SDCardRoot + "/" + getString(R.string.imageDirName));
      // A directory that already exists is left as it is.
      imageDir.mkdir();

      // Canonical paths resolve .. segments. A date such as ../x would resolve to a sibling of
      // imageDir, so it is refused with an IOException and the method returns null.
      if (!isInsideDir(imageDir, new File(imageDir, filename + ext))) {
        throw new IOException("Invalid file name: " + filename + ext);
      }

      // remove any existing file with the same name
      File f;
      // Deletes any earlier file for the same date and title, so the new download replaces it.
      while (true) {
        f = new File(imageDir + "/" + filename + ext);
        if (!f.exists()) {
          break;
        }
        f.delete();
      }

      File file = new File(imageDir, filename + ext);
      if (file.createNewFile()) {
        file.createNewFile();
      }
      FileOutputStream fileOutput = new FileOutputStream(file);

      InputStream inputStream = urlConnection.getInputStream();

      int totalSize = urlConnection.getContentLength();
      int downloadedSize = 0;

      byte[] buffer = new byte[1024];
      int bufferLength = 0;

      // read returns -1 at end of stream, which ends the copy.
      while ((bufferLength = inputStream.read(buffer)) > 0)
      {
        fileOutput.write(buffer, 0, bufferLength);
        downloadedSize += bufferLength;
      }
      fileOutput.close();
      inputStream.close();
      urlConnection.disconnect();
      // 다운로드 확인
      if (downloadedSize == totalSize) {
        filepath = file.getPath();
      }
    } catch (MalformedURLException e) {
      e.printStackTrace();
    } catch (IOException e) {
      filepath = null;
      e.printStackTrace();
    }

    Log.d(TAG, "filepath : " + filepath);
    return filepath;
  }

  /**
   * Appending the separator makes a sibling such as images2 fail the prefix test against images,
   * and the directory itself does not count as inside.
   */
  private static boolean isInsideDir(File dir, File file) throws IOException {
    String base = dir.getCanonicalPath() + File.separator;
    return file.getCanonicalPath().startsWith(base);
  }
}

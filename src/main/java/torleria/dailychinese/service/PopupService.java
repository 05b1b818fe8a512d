/*
 * Shows the daily popup, an AMemoryView inflated from R.layout.alertdialog and filled with the
 * image path and title that ContentUpdateService saved to preferences. Each start inflates a fresh
 * view and resets isPopupClosed. The view's close, image and don't-show-today actions arrive as
 * the three Runnables given to setRunables; the exit button closes the popup directly. closePopup
 * skips finalFinish once isPopupClosed is set. onDestroy also calls closePopup, so a popup still
 * open is removed when the service stops.
 */
package torleria.dailychinese.service;

import CalvoMex.AMemoryView;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicBoolean;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.sharedpreferences.Pref;

import torleria.dailychinese.DailyApp;
import torleria.dailychinese.R;
import torleria.dailychinese.activity.Intro_;
import torleria.dailychinese.data.DateTimeUtil;
import torleria.dailychinese.data.Prefs_;

@EService
public class PopupService extends Service {

    public String TAG = this.getClass().getSimpleName();

    @App DailyApp app;
    @Pref Prefs_ prefs;
    private AMemoryView popupView; //팝업창을 설정하는 부분
    /**
     * An AtomicBoolean because click callbacks and onDestroy both read and set it; it becomes true
     * once the exit button or the image action has removed the view.
     */
    private AtomicBoolean isPopupClosed = new AtomicBoolean(false);

    private void initPopupView() {
        popupView = (AMemoryView) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.alertdialog, null);//생성된 팝업창을 정의
        LinearLayout layout_textandimage = (LinearLayout)popupView.findViewById(R.id.layout_textandimage);
        LinearLayout layout_onlyimage = (LinearLayout)popupView.findViewById(R.id.layout_onlyimage);
        ImageButton image_big = (ImageButton)popupView.findViewById(R.id.image_big);// 이미지 버턴을 설정(아래는 나머지 입니다.)
        ImageView image_contents = (ImageView) popupView.findViewById(R.id.image_contents);
        TextView text_explan = (TextView) popupView.findViewById(R.id.text_explan);
        ImageButton btn_close = (ImageButton)popupView.findViewById(R.id.btn_close);
        ImageButton btn_check = (ImageButton)popupView.findViewById(R.id.btn_check);
        Button popup_exit = (Button) popupView.findViewById(R.id.popup_exit);
        popupView.setXmlResourcesInTopView(layout_textandimage, layout_onlyimage, image_big, image_contents, text_explan, btn_close, btn_check);
        //취소 버턴을 누르면 팝업창을 지운다
        popup_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePopup();
                // Set after closePopup, so this call still runs finalFinish, and later calls such
                // as the one in onDestroy skip it.
                isPopupClosed.set(true);
            }
        });

        popupView.setRunables(onClickClose, onClickImage, onClickDontShowToday);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "Popup Service Start");
        initPopupView(); // 변수값을 설정하고,
        // The fresh view is open until it is closed.
        isPopupClosed.set(false);

        // showPopup does not read the intent's contents, so this check only skips the fill when
        // the start arrives with a null intent.
        if (intent != null)
            showPopup(intent);

        return super.onStartCommand(intent, flags, startId);
    }

    private void showPopup(Intent intent) {
        // Fills the view from the last image path and title saved for today's row.
        popupView.addInitData(prefs.image().get(), prefs.title().get(), true);
    }

    private void closePopup() { //팝업창을 제거하는 부분입니다.
        if (popupView != null) {
            if (isPopupClosed.get()) {
                Log.d(TAG, "aleady closed");
            } else {
                try  {
                    Log.d(TAG, "run popupView.finalFinish()");
                    // Exceptions from finalFinish are logged and dropped, so onDestroy still
                    // reaches super.onDestroy.
                    popupView.finalFinish();

                } catch (Exception e) {
                    Log.d(TAG, "popupView.finalFinish() Exception: " + e);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        closePopup();
        super.onDestroy();
    }

    @Background
    void increaseViewCount(int dataId) {
    }

    @Background
    void increaseImageClickCount(int dataId) {
    }

    @UiThread
    void startUrl(String url) {
        //버튼 눌렀을경우 실행되는 부분을 설정
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK is needed because the activity is started from a service, which has no task of
        // its own.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    private Runnable onClickClose = new Runnable() {
        @Override
        public void run() {
            // Brings Intro_ to the front, reusing an instance already at the top and clearing any
            // activities above it, then removes the popup.
            Intro_.intent(app.getApplicationContext()).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK).start();

            closePopup();
        }
    };

    private Runnable onClickImage = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "onClick popup close button");
            closePopup();
            isPopupClosed.set(true);
        }
    };

    private Runnable onClickDontShowToday = new Runnable() {
        @Override
        public void run() {
            // Stores today's date in dontShowTodayDate and sets isCallOn; this action does not
            // close the popup.
            String dateTime = DateTimeUtil.getCurrentDateString();
            prefs.dontShowTodayDate().put(dateTime);
            prefs.isCallOn().put(true);
        }
    };
}

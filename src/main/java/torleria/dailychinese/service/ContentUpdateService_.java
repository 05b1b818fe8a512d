/*
 * Prepares ContentUpdateService. app and prefs are set before its onCreate runs. updateContents is
 * moved to the background executor and returns at once, and checkUpdateComplete is posted to the
 * main looper. The intent builder starts the service by class.
 */
package torleria.dailychinese.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ServiceIntentBuilder;

import torleria.dailychinese.DailyApp_;
import torleria.dailychinese.data.Prefs_;

/**
 * Subclass that injects app and prefs before ContentUpdateService is created, and runs the
 * update in the background and the completion on the UI thread.
 */
public final class ContentUpdateService_ extends ContentUpdateService {

    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate() {
        // Must come before super.onCreate, which would otherwise find app and prefs null.
        init_();
        super.onCreate();
    }

    private void init_() {
        app = DailyApp_.getInstance();
        prefs = new Prefs_(this);
    }

    public static ContentUpdateService_.IntentBuilder_ intent(Context context) {
        return new ContentUpdateService_.IntentBuilder_(context);
    }

    @Override
    public void checkUpdateComplete() {
        // Callable from any thread; the superclass method runs later on the UI thread.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                ContentUpdateService_.super.checkUpdateComplete();
            }
        });
    }

    @Override
    public void updateContents() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    ContentUpdateService_.super.updateContents();
                } catch (Throwable e) {
                    // A throwable from the update goes to the default uncaught-exception handler
                    // instead of vanishing with the executor task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class IntentBuilder_ extends ServiceIntentBuilder<ContentUpdateService_.IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, ContentUpdateService_.class);
        }
    }

}

/*
 * Prepares PopupService. app and prefs are set before its onCreate. startUrl is posted to the main
 * looper, and both counter increments run on the background executor, so each of these three
 * methods returns before its work is done.
 */
package torleria.dailychinese.service;

import android.os.Handler;
import android.os.Looper;

import org.androidannotations.api.BackgroundExecutor;

import torleria.dailychinese.DailyApp_;
import torleria.dailychinese.data.Prefs_;

/**
 * Subclass that injects app and prefs before PopupService is created, and runs its
 * @Background and @UiThread methods on their threads.
 */
public final class PopupService_ extends PopupService {

    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate() {
        // Injection comes first so that PopupService.onCreate can use app and prefs.
        init_();
        super.onCreate();
    }

    private void init_() {
        app = DailyApp_.getInstance();
        prefs = new Prefs_(this);
    }

    @Override
    public void startUrl(final String url) {
        // Posted, so startUrl may be called from a worker thread; the URL is captured as a final
        // parameter.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                PopupService_.super.startUrl(url);
            }
        });
    }

    @Override
    public void increaseViewCount(final int dataId) {
        // Each increment is queued as its own task, and the caller does not wait for it.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    PopupService_.super.increaseViewCount(dataId);
                } catch (Throwable e) {
                    // Failures go to the default uncaught-exception handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void increaseImageClickCount(final int dataId) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    PopupService_.super.increaseImageClickCount(dataId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}

/*
 * Prepares the Intro screen and moves its work onto the right threads. Before Intro.onCreate runs,
 * it injects prefs, the running application and the push bean. Afterwards it sets the intro
 * layout, which binds the loading text. The overridden methods do not run in the caller: goToMain
 * and alert are posted to the main looper, loadingProgress is posted there 200 ms later, and
 * loading runs on the background executor. So each call returns before its work happens.
 */
package torleria.dailychinese.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import torleria.dailychinese.DailyApp_;
import torleria.dailychinese.R;
import torleria.dailychinese.data.Prefs_;
import torleria.dailychinese.push.PushReady_;

/**
 * Subclass that injects app, prefs and the push bean before Intro.onCreate runs, sets the layout
 * after it, and runs the @Background and @UiThread methods on their threads.
 */
public final class Intro_ extends Intro implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so posted Runnables run on the UI thread whatever thread posts
     * them.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.intro);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        prefs = new Prefs_(this);
        // The instance that DailyApp_.onCreate stored; it is null if that has not run yet.
        app = DailyApp_.getInstance();
        pushReady = PushReady_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static Intro_.IntentBuilder_ intent(Context context) {
        return new Intro_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Binds only the loading text and calls nothing after it.
        loadingText = ((TextView) hasViews.findViewById(R.id.loadingText));
    }

    @Override
    public void goToMain() {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                Intro_.super.goToMain();
            }
        });
    }

    @Override
    public void alert(final String message, final String url) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                Intro_.super.alert(message, url);
            }
        });
    }

    @Override
    public void loadingProgress() {
        // The superclass method runs on the UI thread 200 ms after the call, not at once.
        handler_.postDelayed(new Runnable() {

            @Override
            public void run() {
                Intro_.super.loadingProgress();
            }
        }, 200L);
    }

    @Override
    public void loading() {
        // The caller gets control back at once. Intro.loading runs on an executor thread, so it
        // must not touch views directly and reaches them through the posted methods above.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    Intro_.super.loading();
                } catch (Throwable e) {
                    // Any throwable is handed to the default uncaught-exception handler instead of
                    // being lost on the executor thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<Intro_.IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, Intro_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
        }
    }

}

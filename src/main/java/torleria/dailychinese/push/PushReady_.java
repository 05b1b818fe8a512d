/*
 * Generated subclass that fills PushReady's injected fields from a given context and moves
 * RegIdGet onto a background executor.
 */
package torleria.dailychinese.push;

import android.content.Context;

import org.androidannotations.api.BackgroundExecutor;

import torleria.dailychinese.data.Prefs_;

public final class PushReady_
    extends PushReady
{

    private Context context_;

    private PushReady_(Context context) {
        context_ = context;
        init_();
    }

    public static PushReady_ getInstance_(Context context) {
        return new PushReady_(context);
    }

    private void init_() {
        // Both fields are rebuilt together, so rebind switches the preferences and the root
        // context to the new context at the same time.
        prefs = new Prefs_(context_);
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void RegIdGet() {
        // Queued as an executor task, so the call returns at once and ready finishes while the
        // registration runs.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    PushReady_.super.RegIdGet();
                } catch (Throwable e) {
                    // Any throwable is passed to the default uncaught handler instead of being
                    // lost on the worker thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}

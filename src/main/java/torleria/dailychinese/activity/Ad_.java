/*
 * Prepares an Ad screen for its own logic. On create it injects prefs, sets the ad layout, then
 * binds the three image views and calls init(). The hook is a per-instance notifier. onCreate
 * makes it the current one only around init_ and super.onCreate, so the registration in init_
 * lands on it, and setContentView fires it. Intent builders open the screen, with or without a
 * result.
 */
package torleria.dailychinese.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import torleria.dailychinese.R;
import torleria.dailychinese.data.Prefs_;

/**
 * Subclass that injects prefs, sets the layout and binds the ad views, then runs init().
 */
public final class Ad_ extends Ad implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Ad.onCreate runs before the layout is set, so the view fields are still null there; they are
     * filled only from init() on.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.ad);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        prefs = new Prefs_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView call rebinds the views and runs init() again.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static Ad_.IntentBuilder_ intent(Context context) {
        return new Ad_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        ad1 = ((ImageView) hasViews.findViewById(R.id.ad1));
        ad2 = ((ImageView) hasViews.findViewById(R.id.ad2));
        ad_close = ((ImageView) hasViews.findViewById(R.id.ad_close));
        init();
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<Ad_.IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, Ad_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            // Only an Activity context can wait for a result. Any other context starts the screen
            // plainly and drops the request code.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
        }
    }

}

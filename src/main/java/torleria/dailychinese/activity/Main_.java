/*
 * Prepares the Main screen. Before Main.onCreate it injects prefs, the running application and a
 * new page adapter, then it sets the main layout. Setting the layout binds the pager, the four tab
 * buttons and the ad view, wires each button to its same-named handler and finally calls init(),
 * so init() sees every field filled. The notifier is current only during init_ and super.onCreate,
 * so the registration in init_ attaches to this instance.
 */
package torleria.dailychinese.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.ads.AdView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import torleria.dailychinese.DailyApp_;
import torleria.dailychinese.R;
import torleria.dailychinese.adapter.MainAdapter_;
import torleria.dailychinese.data.Prefs_;

/**
 * Subclass that injects app, prefs and the page adapter, sets the layout, binds the views and
 * tab clicks, then runs init().
 */
public final class Main_ extends Main implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * super.onCreate runs with app, prefs and adapter injected but before the layout exists, so
     * the view fields are still null there.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.main);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        prefs = new Prefs_(this);
        app = DailyApp_.getInstance();
        // A new adapter for each call, bound to this activity as its context; its pages are built
        // with it.
        adapter = MainAdapter_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static Main_.IntentBuilder_ intent(Context context) {
        return new Main_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each tab button id must exist in R.layout.main, since a listener is set on each button
        // below.
        pager = ((ViewPager) hasViews.findViewById(R.id.pager));
        home = ((Button) hasViews.findViewById(R.id.home));
        favorite = ((Button) hasViews.findViewById(R.id.favorite));
        share = ((Button) hasViews.findViewById(R.id.share));
        setting = ((Button) hasViews.findViewById(R.id.setting));
        adView = ((AdView) hasViews.findViewById(R.id.adView));
        // Each listener only forwards the click to the Main method of the same name.
        home.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Main_.this.home();
            }
        });
        favorite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Main_.this.favorite();
            }
        });
        share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Main_.this.share();
            }
        });
        setting.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Main_.this.setting();
            }
        });
        // Called last, once all fields and listeners are in place.
        init();
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<Main_.IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, Main_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            // Without an Activity context no result can come back, so the intent is started
            // plainly and requestCode is ignored.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
        }
    }

}

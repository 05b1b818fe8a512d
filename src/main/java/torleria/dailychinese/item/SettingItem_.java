/*
 * Turns SettingItem into a ready settings page. The constructor injects prefs and registers this
 * object on its own notifier. build() then calls onFinishInflate, which inflates the setting
 * layout into this view once, binds twelve toggles and four texts, attaches fifteen click handlers
 * and finally calls init(). Every handler only forwards to the SettingItem method of the same
 * name, so the behaviour lives there.
 */
package torleria.dailychinese.item;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import torleria.dailychinese.R;
import torleria.dailychinese.data.Prefs_;

/**
 * Subclass that inflates the layout, binds the toggles, texts and their clicks and injects prefs
 * for SettingItem. Create instances through build().
 */
public final class SettingItem_ extends SettingItem implements HasViews, OnViewChangedListener {

    /**
     * Set on the first inflation, so later onFinishInflate calls skip inflating and binding.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SettingItem_(Context context) {
        // The superclass constructor runs first, so SettingItem's own constructor still sees prefs
        // as null.
        super(context);
        init_();
    }

    /**
     * new SettingItem_ alone leaves every view field null until onFinishInflate runs.
     */
    public static SettingItem build(Context context) {
        SettingItem_ instance = new SettingItem_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflates with this view as root, so the layout's views become its children and
            // findViewById on this finds them.
            inflate(getContext(), R.layout.setting, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // super.onFinishInflate runs on every call, even when inflation was skipped.
        super.onFinishInflate();
    }

    private void init_() {
        // Installs this instance's notifier only for the registration and restores the previous
        // one, leaving other views' notifiers untouched.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        prefs = new Prefs_(getContext());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Every id must exist in R.layout.setting, since each bound view except txtCount gets a
        // click listener below.
        btnOutCall = ((ToggleButton) hasViews.findViewById(R.id.btnOutCall));
        btnInCall = ((ToggleButton) hasViews.findViewById(R.id.btnInCall));
        btnUsePush = ((ToggleButton) hasViews.findViewById(R.id.btnUsePush));
        btnUseToday = ((ToggleButton) hasViews.findViewById(R.id.btnUseToday));
        // One toggle per weekday, each forwarded to its own handler below rather than to one
        // shared handler.
        btnMon = ((ToggleButton) hasViews.findViewById(R.id.btnMon));
        btnTue = ((ToggleButton) hasViews.findViewById(R.id.btnTue));
        btnWed = ((ToggleButton) hasViews.findViewById(R.id.btnWed));
        btnThu = ((ToggleButton) hasViews.findViewById(R.id.btnThu));
        btnFri = ((ToggleButton) hasViews.findViewById(R.id.btnFri));
        btnSat = ((ToggleButton) hasViews.findViewById(R.id.btnSat));
        btnSun = ((ToggleButton) hasViews.findViewById(R.id.btnSun));
        btnExitPopup = ((ToggleButton) hasViews.findViewById(R.id.btnExitPopup));
        // txtCount is only bound and never gets a click listener, so here it only displays.
        txtCount = ((TextView) hasViews.findViewById(R.id.txtCount));
        txtShowLimitCount = ((TextView) hasViews.findViewById(R.id.txtShowLimitCount));
        txtShowTimeStart = ((TextView) hasViews.findViewById(R.id.txtShowTimeStart));
        txtShowTimeEnd = ((TextView) hasViews.findViewById(R.id.txtShowTimeEnd));
        // Each listener holds SettingItem_.this and calls the inherited method, so changing those
        // methods in SettingItem changes what a click does.
        btnOutCall.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                SettingItem_.this.btnOutCall();
            }
        });
        btnInCall.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                SettingItem_.this.btnInCall();
            }
        });
        btnUsePush.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                SettingItem_.this.btnUsePush();
            }
        });
        btnUseToday.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                SettingItem_.this.btnUseToday();
            }
        });
        btnMon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                SettingItem_.this.btnMon();
            }
        });
        btnTue.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                SettingItem_.this.btnTue();
            }
        });
        btnWed.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                SettingItem_.this.btnWed();
            }
        });
        btnThu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                SettingItem_.this.btnThu();
            }
        });
        btnFri.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                SettingItem_.this.btnFri();
            }
        });
        btnSat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                SettingItem_.this.btnSat();
            }
        });
        btnSun.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                SettingItem_.this.btnSun();
            }
        });
        btnExitPopup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                SettingItem_.this.btnExitPopup();
            }
        });
        // Of the four texts, only these three respond to taps.
        txtShowLimitCount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                SettingItem_.this.txtShowLimitCount();
            }
        });
        txtShowTimeStart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                SettingItem_.this.txtShowTimeStart();
            }
        });
        txtShowTimeEnd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                SettingItem_.this.txtShowTimeEnd();
            }
        });
        // Runs after all sixteen views and fifteen listeners are set, so init() may read and
        // change any of them.
        init();
    }

}

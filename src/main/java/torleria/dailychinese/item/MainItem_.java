/*
 * Turns MainItem into a ready view. The constructor injects prefs and registers this object on its
 * own notifier. build() then calls onFinishInflate, which inflates the layout into this view once,
 * binds the list, the search field and the button, wires three clicks and calls init(). alert is
 * posted to the main looper, so it can be called from any thread.
 */
package torleria.dailychinese.item;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import torleria.dailychinese.R;
import torleria.dailychinese.data.Data;
import torleria.dailychinese.data.Prefs_;

/**
 * Subclass that inflates the layout, binds views and clicks and injects prefs for MainItem.
 * Create instances through build().
 */
public final class MainItem_ extends MainItem implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private Handler handler_ = new Handler(Looper.getMainLooper());

    public MainItem_(Context context) {
        super(context);
        init_();
    }

    /**
     * Returns a fully inflated view; a plain constructor call leaves the layout uninflated until
     * onFinishInflate runs.
     */
    public static MainItem build(Context context) {
        MainItem_ instance = new MainItem_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag makes repeated onFinishInflate calls inflate and bind only once.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.mainitem, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The notifier is current only while registering, so the listener attaches to this
        // instance's notifier, and the previous notifier is then restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        prefs = new Prefs_(getContext());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        listView = ((ListView) hasViews.findViewById(R.id.listView));
        search = ((EditText) hasViews.findViewById(R.id.search));
        search_btn = ((ImageButton) hasViews.findViewById(R.id.search_btn));
        search_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                MainItem_.this.search_btn();
            }
        });
        // adText and appTitle have no fields; they are looked up only to attach their clicks.
        hasViews.findViewById(R.id.adText).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                MainItem_.this.adText();
            }
        });
        hasViews.findViewById(R.id.appTitle).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                MainItem_.this.appTitle();
            }
        });
        init();
    }

    @Override
    public void alert(final Data[] searchData) {
        // searchData is final so the posted Runnable can carry it to the UI thread.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                MainItem_.super.alert(searchData);
            }
        });
    }

}

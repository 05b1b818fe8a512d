/*
 * Subclass that turns FavoItem into a usable view: it creates prefs and inflates R.layout.favo
 * into itself. Once inflated, it binds listView and then runs FavoItem.init. Callers should go
 * through build(), because the constructor alone registers the listener but never inflates, so
 * init would not run.
 */
package torleria.dailychinese.item;

import android.content.Context;
import android.widget.ListView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import torleria.dailychinese.R;
import torleria.dailychinese.data.Prefs_;

public final class FavoItem_ extends FavoItem implements HasViews, OnViewChangedListener {
    
    /**
     * This flag makes inflation happen once, even though build() calls onFinishInflate itself and
     * the framework may call it again when the view comes from XML.
     */
    private boolean alreadyInflated_ = false;
    
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public FavoItem_(Context context) {
        super(context);
        init_();
    }

    public static FavoItem build(Context context) {
        FavoItem_ instance = new FavoItem_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.favo, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This instance's notifier is swapped in so that registerOnViewChangedListener attaches
        // this object to it, and the previous notifier is then restored. Registration must come
        // before onFinishInflate fires notifyViewChanged, or onViewChanged never runs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        prefs = new Prefs_(getContext());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // listView is assigned before init is called, which is why init can set an adapter on it,
        // provided the layout contains that id.
        listView = ((ListView) hasViews.findViewById(R.id.listView));
        init();
    }
    
}

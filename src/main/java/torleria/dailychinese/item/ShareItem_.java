/*
 * Adds view binding around ShareItem. The constructor creates prefs and registers this object for
 * view changes. onFinishInflate inflates R.layout.share once and then notifies it. onViewChanged
 * looks up listView and calls init(), so init() runs only after inflation and after the parent
 * constructor has stored context. build() returns an instance that is ready to use, because it
 * triggers the inflation itself.
 */
package torleria.dailychinese.item;

import android.content.Context;
import android.widget.ListView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import torleria.dailychinese.R;
import torleria.dailychinese.data.Prefs_;

public final class ShareItem_ extends ShareItem implements HasViews, OnViewChangedListener {

	private boolean alreadyInflated_ = false;

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	public ShareItem_(Context context) {
		super(context);
		init_();
	}

	public static ShareItem build(Context context) {
		ShareItem_ instance = new ShareItem_(context);
		instance.onFinishInflate();
		return instance;
	}

	@Override
	public void onFinishInflate() {
		// The flag stops a repeated call from inflating the layout and rebinding the views a
		// second time.
		if (!alreadyInflated_) {
			alreadyInflated_ = true;
			inflate(getContext(), R.layout.share, this);
			onViewChangedNotifier_.notifyViewChanged(this);
		}
		super.onFinishInflate();
	}

	private void init_() {
		// Swaps in this instance's notifier so that the listener registers on it alone, then
		// restores the previous notifier.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		prefs = new Prefs_(getContext());
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		listView = (ListView) hasViews.findViewById(R.id.listView);
		init();
	}

}

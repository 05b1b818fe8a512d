package torleria.dailychinese.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import torleria.dailychinese.item.FavoItem_;
import torleria.dailychinese.item.MainItem_;
import torleria.dailychinese.item.SettingItem_;
import torleria.dailychinese.item.ShareItem_;

/**
 * The four pages of Main in tab order: home, favorite, share and setting. Every page is built anew
 * on notifyDataSetChanged, so it shows what the database holds now.
 */
@EBean
public class MainAdapter extends PagerAdapter {

	@RootContext
	Context context;

	@Override
	public int getCount() {
		return 4;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		View page;
		switch (position) {
		case 0:
			page = MainItem_.build(context);
			break;
		case 1:
			page = FavoItem_.build(context);
			break;
		case 2:
			page = ShareItem_.build(context);
			break;
		default:
			page = SettingItem_.build(context);
			break;
		}
		((ViewPager) container).addView(page);
		return page;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}

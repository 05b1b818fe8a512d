/*
 * Lists share targets from three parallel arrays indexed by position: names, package ids and icon
 * resource ids. The row count comes from appName, so the other two arrays must be at least as
 * long. getPackageName lets the caller map a clicked position back to its package.
 */
package torleria.dailychinese.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import torleria.dailychinese.R;

public class ShareListAdapter extends BaseAdapter {

	String[] appName, packageName;
	Context context;

	int[] appIcon;
	/**
	 * Static and shared by all instances; each constructor replaces it.
	 */
	private static LayoutInflater inflater = null;

	public ShareListAdapter(Context context, String[] appName,
			String[] packageName, int[] appIcon) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// initiate
		this.appName = appName;
		this.packageName = packageName;
		this.appIcon = appIcon;
		this.context = context;
	}

	@Override
	public int getCount() {
		return appName.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not a record; callers use getPackageName to get data for a
		// position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public String getPackageName(int position) {
		return packageName[position];
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call; the icon is set as the background resource, not as
		// the image content.
		View vi = inflater.inflate(R.layout.sharelistitem, null);
		ImageView image = (ImageView) vi.findViewById(R.id.image);
		TextView title = (TextView) vi.findViewById(R.id.title);
		image.setBackgroundResource(appIcon[position]);
		title.setText(appName[position]);
		return vi;
	}
}

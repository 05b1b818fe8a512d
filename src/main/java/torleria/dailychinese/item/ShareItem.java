/*
 * Shows a list of share targets built from the parallel arrays in PackageInfo. On a tap, it sends
 * a fixed plain-text message to the chosen app. The tapped row's position indexes those arrays for
 * the package name and app name, so the arrays must line up. Before sending, the installed
 * applications are scanned for that package. If none matches, a toast names the app instead of
 * starting the share.
 */
package torleria.dailychinese.item;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import torleria.dailychinese.R;
import torleria.dailychinese.adapter.ShareListAdapter;
import torleria.dailychinese.data.PackageInfo;
import torleria.dailychinese.data.Prefs_;

@EViewGroup(R.layout.share)
public class ShareItem extends LinearLayout {
	ShareListAdapter adapter;
	@ViewById
	ListView listView;
	Context context;
	@Pref
	Prefs_ prefs;

	/**
	 * Runs after listView is bound. context is used here, so the constructor must already have
	 * stored it.
	 */
	@AfterViews
	void init() {
		adapter = new ShareListAdapter(context, PackageInfo.appName, PackageInfo.packageName, PackageInfo.appIcon);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(shareListener);
	}

	private AdapterView.OnItemClickListener shareListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Share only if the chosen app is installed
			boolean installed = false;
			// Lists the installed applications and stops at the first whose package name matches
			// the tapped row's. With no match, installed stays false.
			List<ApplicationInfo> list = context.getPackageManager().getInstalledApplications(0);
			for (ApplicationInfo applicationInfo : list) {
				String pName = applicationInfo.packageName;
				if (pName.equals(PackageInfo.packageName[position])) {
					installed = true;
					break;
				} else {
					installed = false;
				}
			}

			if (installed) {
				Intent i = new Intent(Intent.ACTION_SEND);
				i.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.shareSubject));
				i.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.shareText));
				i.setType("text/plain");
				// Limits the send to activities in that one package rather than every app that
				// accepts plain text.
				i.setPackage(adapter.getPackageName(position));
				context.startActivity(i);
			} else {
				Toast.makeText(context, context.getString(R.string.AppInstallMessage) + " " + PackageInfo.appName[position],
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	public ShareItem(Context context) {
		super(context);
		this.context = context;
	}

}

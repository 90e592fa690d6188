/*
 * Shows the about screen: onCreate sets the layout and then calls initView, which titles the page
 * and replaces the version text with the app name followed by the installed versionName from the
 * package manager.
 */
package me.pritenia.pritenia.activity.user.setting;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import me.pritenia.pritenia.R;
import me.pritenia.pritenia.activity.BaseActivity;

/**
 * "关于我们": the app's name and version.
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initView();
	}

	private void initView() {
		setMyTitle("关于我们");
		TextView about_version_tv = (TextView) findViewById(R.id.about_version_tv);
		// Read the same way as SettingActivity; on failure the layout's text stays.
		try {
			// Flags 0 asks for no extra package details, since only versionName is read.
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			// Without this check a missing versionName would be concatenated as the text "null".
			if (info.versionName != null) {
				about_version_tv.setText(getString(R.string.app_name) + " 版本 " + info.versionName);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}

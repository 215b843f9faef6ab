/*
 * Displays the start layout and fills its about_version text with this package's versionName from
 * the package manager; if the package is not found, the exception is swallowed and the text stays
 * as the layout set it.
 */
package com.alletor.app;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

/**
 * About screen: shows the start layout with the manifest's versionName.
 */
public class AppAbout extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start);
		TextView version = (TextView) findViewById(R.id.about_version);
		try {
			version.setText(getPackageManager().getPackageInfo(
					getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
		}
	}
}

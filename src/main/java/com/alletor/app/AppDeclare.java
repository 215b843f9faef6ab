/*
 * Shows the declare layout as a plain screen, which Main opens from its declare panel.
 */
package com.alletor.app;

import android.app.Activity;
import android.os.Bundle;

public class AppDeclare extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.declare);
	}
}

/*
 * Static UI helpers that need only a Context: ToastMessage shows a short toast, and Exit builds
 * and shows a confirmation dialog whose texts all come from string resources.
 */
package com.alletor.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

public class Util {
	public static void ToastMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Asks before leaving. "sure" finishes every activity that AppManager holds; "cancle" only
	 * closes the dialog.
	 */
	public static void Exit(Context context) {
		new AlertDialog.Builder(context)
				.setMessage(R.string.app_menu_surelogout)
				.setPositiveButton(R.string.sure,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Runs only when the user clicks, after show() has returned; the
								// AppManager singleton finishes each activity registered with it
								// and then empties its stack.
								AppManager.getAppManager().finishAllActivity();
							}
						})
				.setNegativeButton(R.string.cancle, null).show();
	}
}

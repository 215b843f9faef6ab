/*
 * Robolectric tests of the app's main menu: that the launcher intent reaches Main with its
 * entries, which entries open another screen and which only answer with a toast, and that back
 * asks before exiting. The StandIn rule starts the local HTTP server and points the JVM's proxy
 * settings at it before each test, and stops it after.
 */
package com.alletor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
	@Rule
	public StandIn standIn = new StandIn();

	/** The app's start: the launcher intent of the manifest opens Main with its six entries. */
	@Test
	public void launcherStartsMainWithSixEntries() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.alletor.app");
		Main main = Robolectric.buildActivity(Main.class, launch).setup().get();
		// The entries are reached through a known child: the price-search view's parent is the row
		// container, and each entry is a LinearLayout whose first child is its label.
		LinearLayout root = (LinearLayout) main.findViewById(R.id.main_price_search).getParent();
		assertEquals(6, root.getChildCount());
		assertEquals("票价查询", ((TextView) ((LinearLayout) root.getChildAt(0)).getChildAt(0)).getText().toString());
	}

	@Test
	public void comingEntriesOnlyToast() {
		Main main = Robolectric.setupActivity(Main.class);
		// Each of these three entries answers with a toast naming a later version instead of
		// opening a screen.
		main.findViewById(R.id.main_left_search).performClick();
		assertEquals("余票查询，将在V1.1.0中发布", ShadowToast.getTextOfLatestToast());
		main.findViewById(R.id.main_train_no_search).performClick();
		assertEquals("车次查询，将在V1.1.0中发布", ShadowToast.getTextOfLatestToast());
		main.findViewById(R.id.main_sell_place_search).performClick();
		assertEquals("代售点查询，将在V1.2.0中发布", ShadowToast.getTextOfLatestToast());
		// getNextStartedActivity gives null when no intent has been started, so none of the three
		// clicks may open an activity.
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void entriesOpenTheirScreens() {
		Main main = Robolectric.setupActivity(Main.class);
		main.findViewById(R.id.main_price_search).performClick();
		// Each getNextStartedActivity call takes one intent off the queue of started ones, so the
		// checks must follow the order of the clicks.
		assertEquals(PriceSearch.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.main_declare).performClick();
		Intent declare = shadowOf(main).getNextStartedActivity();
		assertEquals(AppDeclare.class.getName(), declare.getComponent().getClassName());
		// Builds AppDeclare from the intent Main sent; it passes if the screen can be created,
		// started and resumed without throwing.
		Robolectric.buildActivity(AppDeclare.class, declare).setup();
		main.findViewById(R.id.main_about).performClick();
		Intent about = shadowOf(main).getNextStartedActivity();
		AppAbout appAbout = Robolectric.buildActivity(AppAbout.class, about).setup().get();
		// 1.0.0 is the manifest's versionName, which AppAbout writes into about_version.
		assertEquals("1.0.0", ((TextView) appAbout.findViewById(R.id.about_version)).getText().toString());
	}

	@Test
	public void backAsksBeforeExit() {
		Main main = Robolectric.setupActivity(Main.class);
		// onKeyDown is called directly with a back key, as the system would deliver it.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出吗？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// A dialog button's click is delivered through a message on the main looper, so idle()
		// lets it run before isFinishing is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(main.isFinishing());

		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Takes the dialog opened by the second back press; this time the positive button must
		// leave Main finishing.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}
}

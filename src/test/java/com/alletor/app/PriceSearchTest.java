/*
 * Robolectric tests of the fare search form, run against the local server the StandIn rule starts
 * for each test. Most tests open the form through open(), which waits for the code image fetched
 * at start to finish loading. They then cover the image and its failure toast, the order of the OK
 * checks, the date picker, the station fields, the back button and the station list.
 */
package com.alletor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PriceSearchTest {
	@Rule
	public StandIn standIn = new StandIn();

	/**
	 * The image is fetched in the background; waitFor idles the main looper until its progress
	 * view is hidden, whether the fetch worked or failed.
	 */
	private PriceSearch open() throws InterruptedException {
		PriceSearch search = Robolectric.setupActivity(PriceSearch.class);
		View progress = search.findViewById(R.id.price_search_rand_image_progress);
		StandIn.waitFor(() -> progress.getVisibility() == View.GONE);
		return search;
	}

	private static void type(PriceSearch search, int id, String text) {
		((EditText) search.findViewById(id)).setText(text);
	}

	@Test
	public void showsCodeImageFromSite() throws InterruptedException {
		ImageView image = (ImageView) open().findViewById(R.id.imRand);
		assertEquals(View.VISIBLE, image.getVisibility());
		assertNotNull(image.getDrawable());
		// getTextOfLatestToast gives null when no toast has been shown, so the image arrived
		// without any error message.
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void toastsWhenNoCodeImageComes() throws InterruptedException {
		// Stopping the server before the form opens makes the image request fail.
		standIn.site.stop();
		open();
		assertEquals("获取验证码失败，请检查网络连接", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Each step leaves exactly one field wrong while the ones before it are valid, so every toast
	 * shows which check fires and in what order: start, end, date, then code.
	 */
	@Test
	public void okChecksStationsAndCode() throws InterruptedException {
		PriceSearch search = open();
		// 北平 is not in TeleCode's table, so the start is rejected even though the end station is
		// valid.
		type(search, R.id.txtStart, "北平");
		type(search, R.id.txtEnd, "上海");
		search.findViewById(R.id.btnOK).performClick();
		assertEquals("请检查始发站名称", ShadowToast.getTextOfLatestToast());
		type(search, R.id.txtStart, "北京");
		type(search, R.id.txtEnd, "");
		search.findViewById(R.id.btnOK).performClick();
		assertEquals("请检查终站名称", ShadowToast.getTextOfLatestToast());
		type(search, R.id.txtEnd, "上海");
		// 明天 is not a date in the year-month-day form the picker writes.
		type(search, R.id.txtDate, "明天");
		search.findViewById(R.id.btnOK).performClick();
		assertEquals("请检查日期", ShadowToast.getTextOfLatestToast());
		// With a valid date the only field left empty is the code, so the last check fires and no
		// activity is started.
		type(search, R.id.txtDate, "2027-1-5");
		search.findViewById(R.id.btnOK).performClick();
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(search).getNextStartedActivity());
	}

	@Test
	public void datePickerWritesTheDatePicked() throws InterruptedException {
		PriceSearch search = open();
		search.findViewById(R.id.txtDate).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so month 0 is January, written back into the field as 1.
		picker.updateDate(2027, 0, 5);
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		// The positive button's click reaches the date listener through the main looper, so idle()
		// must run before the field is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2027-1-5", ((EditText) search.findViewById(R.id.txtDate)).getText().toString());
	}

	@Test
	public void stationFieldsOpenStationList() throws InterruptedException {
		PriceSearch search = open();
		search.findViewById(R.id.txtStart).performClick();
		Intent intent = shadowOf(search).getNextStartedActivity();
		assertEquals(stationSelection.class.getName(), intent.getComponent().getClassName());
		// The extra type tells the station list which field the chosen name belongs to: start
		// here, end for the other field.
		assertEquals("start", intent.getStringExtra("type"));
		search.findViewById(R.id.txtEnd).performClick();
		assertEquals("end", shadowOf(search).getNextStartedActivity().getStringExtra("type"));
	}

	@Test
	public void backReturnsToMain() throws InterruptedException {
		PriceSearch search = open();
		search.findViewById(R.id.price_search_back).performClick();
		assertEquals(Main.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
		assertEquals(true, search.isFinishing());
	}

	@Test
	public void stationListShowsAllStations() throws InterruptedException {
		stationSelection stations = Robolectric.setupActivity(stationSelection.class);
		ListView list = (ListView) stations.findViewById(R.id.station_list);
		// The list is filled in the background, so the test waits for the adapter to be set before
		// counting.
		StandIn.waitFor(() -> list.getAdapter() != null);
		// 14 is the number of names in TeleCode's table.
		assertEquals(14, list.getAdapter().getCount());
		assertEquals(View.GONE, stations.findViewById(R.id.station_progress).getVisibility());
	}
}

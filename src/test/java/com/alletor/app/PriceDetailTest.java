/*
 * Robolectric tests of the fare result screen, run against the local server the StandIn rule
 * starts for each test. One test walks from Main through PriceSearch to PriceDetail and checks the
 * rows built from the server's timetable; the other feeds PriceDetail intents directly and checks
 * the toast for a wrong code, a route with no train and a server that is down.
 */
package com.alletor.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torlavik.api.TicketPrice;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PriceDetailTest {
	@Rule
	public StandIn standIn = new StandIn();

	/**
	 * The query runs off the main thread; waitFor idles the main looper until the progress view is
	 * hidden, which the tests take as the sign that the outcome has been shown.
	 */
	private static PriceDetail show(Intent intent) throws InterruptedException {
		PriceDetail detail = Robolectric.buildActivity(PriceDetail.class, intent).setup().get();
		View progress = detail.findViewById(R.id.price_detail_progress);
		StandIn.waitFor(() -> progress.getVisibility() == View.GONE);
		return detail;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void queryFromMainListsTrainsWithPrices() throws InterruptedException {
		Main main = Robolectric.setupActivity(Main.class);
		main.findViewById(R.id.main_price_search).performClick();
		PriceSearch search = Robolectric.buildActivity(PriceSearch.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		View progress = search.findViewById(R.id.price_search_rand_image_progress);
		// The code image loads in the background, and the code typed below must be the one that
		// image carried, so the form has to finish loading first.
		StandIn.waitFor(() -> progress.getVisibility() == View.GONE);
		((EditText) search.findViewById(R.id.txtStart)).setText("南京");
		((EditText) search.findViewById(R.id.txtEnd)).setText("上海");
		((EditText) search.findViewById(R.id.txtRand)).setText(Integer.toString(standIn.site.issuedCode()));
		// issuedCode is the code in the last image the server sent, which is the one PriceSearch
		// fetched for its session.
		search.findViewById(R.id.btnOK).performClick();

		PriceDetail detail = show(shadowOf(search).getNextStartedActivity());
		assertEquals("南京--上海", text(detail.getWindow().getDecorView(), R.id.price_detail_header_title));
		ListView list = (ListView) detail.findViewById(R.id.list);
		// Only D321 and T109 call at both 南京 and 上海; G1 stops at 南京南 and 上海虹桥 instead, so the
		// server returns two rows.
		assertEquals(2, list.getAdapter().getCount());
		View d = list.getAdapter().getView(0, null, list);
		assertEquals("D321", text(d, R.id.trainNo2));
		assertEquals("05:44", text(d, R.id.startTime2));
		assertEquals("07:53", text(d, R.id.endTime2));
		// The server counts minutes from D321's 21:25 start across midnight: 07:53 arrival at 上海
		// is 628, the 05:44 departure from 南京 is 499, and 628 − 499 = 129 minutes gives 02:09.
		assertEquals("02:09", text(d, R.id.costTime2));
		// A fare is the rate per km times the distance: 0.37 × (1454 − 1150) = 112.48, printed
		// with one decimal as 112.5; 0.31 × 304 = 94.24 gives 94.2.
		assertEquals("一等座: 112.5", text(d, R.id.price1));
		assertEquals("二等座: 94.2", text(d, R.id.price2));
		View t = list.getAdapter().getView(1, null, list);
		assertEquals("T109", text(t, R.id.trainNo2));
		// T109 covers 1463 − 1157 = 306 km between the two stations: 0.12 × 306 = 36.72 and 0.22 ×
		// 306 = 67.32.
		assertEquals("硬座: 36.7", text(t, R.id.price1));
		assertEquals("硬卧: 67.3", text(t, R.id.price2));

		detail.findViewById(R.id.price_detail_header_back).performClick();
		assertEquals(PriceSearch.class.getName(),
				shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Builds a PriceDetail intent without going through the form, with the date fixed at year
	 * 2027, month 1, day 5.
	 */
	private static Intent query(String start, String end, int rand) {
		return new Intent().putExtra("start", start).putExtra("end", end).putExtra("year", 2027)
				.putExtra("month", 1).putExtra("day", 5).putExtra("rand", rand);
	}

	@Test
	public void failedQueriesToast() throws InterruptedException {
		// The server only issues four-digit codes from 1000 to 9999, so 1 never matches and its
		// page reports 验证码错误.
		show(query("南京", "上海", 1));
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());

		// The server resets a session's code to -1 once it has been checked, so a new image must
		// be fetched before a query can pass.
		TicketPrice.getRand();
		// No train in the server's timetable calls at 广州南, so the result page comes back with no
		// rows.
		show(query("北京南", "广州南", standIn.site.issuedCode()));
		assertEquals("没有直达车，请重新查询", ShadowToast.getTextOfLatestToast());

		// With the server stopped, the request fails before any page arrives.
		standIn.site.stop();
		show(query("南京", "上海", 1));
		assertEquals("查询失败", ShadowToast.getTextOfLatestToast());
	}
}

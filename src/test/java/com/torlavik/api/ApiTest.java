/*
 * Tests the torlavik API classes against the local server the StandIn rule starts: a fare query
 * followed by the stops of its one train, the remaining-tickets text with the server up and then
 * stopped, and lookups in TeleCode's table.
 */
package com.torlavik.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alletor.app.StandIn;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiTest {
	@Rule
	public StandIn standIn = new StandIn();

	@Test
	public void priceQueryThenTrainStops() throws JSONException {
		assertTrue(TicketPrice.init());
		// Fetching an image makes the server store a fresh code for the session, which issuedCode
		// then reads.
		TicketPrice.getRand();
		assertEquals(TicketPrice.RESPONSE_OK, TicketPrice.getPrice("北京南", "上海", 2027, 1, 5, standIn.site.issuedCode()));
		// Of the server's trains only D321 runs from 北京南 to 上海; G1 ends at 上海虹桥 and T109 starts at
		// 北京.
		assertEquals(1, TicketPrice.result.length());
		assertEquals("北京南", TicketPrice.result.getJSONObject(0).getString("beginStation"));

		JSONArray stops = TicketPrice.getTrain(0);
		assertEquals(3, stops.length());
		assertEquals("南京", stops.getJSONObject(1).getString("station"));
		assertEquals("05:40", stops.getJSONObject(1).getString("arriveTime"));
		// costTime 08:15 is 495 minutes from the 21:25 start to the 05:40 arrival, counted across
		// midnight.
		assertEquals("08:15", stops.getJSONObject(1).getString("costTime"));
		// Only one row came back, so index 1 has no train.
		assertNull(TicketPrice.getTrain(1));
		assertTrue(new String(TicketPrice.Get(TicketPrice.result.getJSONObject(0).getString("trainLink"))).contains("D321"));
	}

	@Test
	public void remainingTickets() {
		assertTrue(TicketLeft.init());
		// Each line lists only the seat classes the train has, in the server's SEATS order, so
		// T109 gives 软卧, 硬卧, then 硬座.
		assertEquals("2027-01-05,D321,南京,05:44,上海,07:53,一等座:12,二等座:96\n"
				+ "2027-01-05,T109,南京,07:13,上海,10:33,软卧:4,硬卧:38,硬座:120\n",
				TicketLeft.getLeft("南京", "上海", 2027, 1, 5));
		standIn.site.stop();
		assertNull(TicketLeft.getLeft("南京", "上海", 2027, 1, 5));
	}

	@Test
	public void teleCodes() throws JSONException {
		assertEquals("VNP", TeleCode.GetTeleCode("北京南"));
		assertNull(TeleCode.GetTeleCode("北平"));
		JSONArray beijing = TeleCode.GetCityName("北京");
		assertEquals("[\"北京\",\"北京南\",\"北京西\"]", beijing.toString());
		// No name in the table starts with 广州北, so the result is null rather than an empty array.
		assertNull(TeleCode.GetCityName("广州北"));
	}
}

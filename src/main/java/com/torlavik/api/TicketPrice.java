/*
 * Queries a remote train-fare service over HTTP and turns its script-laden HTML responses into
 * JSON arrays. Every request shares one static cookie store and HTTP context, so a session is
 * carried across calls. The intended order is: init fetches the query page, getRand downloads the
 * verification image, and getPrice posts the stations, date and code. getPrice keeps the parsed
 * fare rows in the static result field, which getTrain later reads by index to follow a row's link
 * and parse that train's stop list. Because all state is static, concurrent callers share one
 * session and one result.
 */
package com.torlavik.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONObject;

public class TicketPrice {
	/**
	 * Shared by every request in the class, together with localContext, so cookies set by one call
	 * are sent with the next.
	 */
	private static CookieStore cookieStore = new BasicCookieStore();
	private static HttpContext localContext = new BasicHttpContext();
	private static String domainURL = "http://dynamic.12306.cn/TrainQuery/"; 
	private static String mainURL = domainURL + "ticketPriceByStation.jsp"; 
	private static String priceURL = domainURL + "iframeTicketPriceByStation.jsp";
	private static String randURL  = domainURL + "passCodeAction.do?rand=rrand?";

	/**
	 * Status codes returned by getPrice; RESPONSE_NO_RESPONSE also covers any exception, such as a
	 * failed post or a null body.
	 */
	public static int RESPONSE_NO_RESPONSE = 0;
	public static int RESPONSE_RAND_NUMBER_ERROR = 1;
	public static int RESPONSE_OK = 2;
	
	/**
	 * Fare rows from the last getPrice call: replaced on each call, null after a verification
	 * error or exception, and read by getTrain.
	 */
	public static JSONArray result = null;
	
	/**
	 * Returns true only when the GET of the main page yields a non-null body; any exception is
	 * swallowed and reported as false.
	 */
	public static boolean init(){
		boolean result = false;
		try{
			byte[] resp = Util.Get(mainURL, localContext, cookieStore);
			if(resp != null)
				result = true;
		}catch(Exception e){
			result = false;
		}
		
		return result;
	}
	

	/**
	 * Returns the image bytes, or null if the request throws; it goes through the same context and
	 * cookie store that getPrice later posts with.
	 */
	public static byte[] getRand(){
		byte[] result;
		try{
			String getRandImageURL = randURL + Util.rand();
			result = Util.Get(getRandImageURL, localContext, cookieStore);
		}catch(Exception e){
			result = null;
		}
		
		return result;
	}
	
	private static List<NameValuePair> priceParam(String startStation, String arriveStation, int year, int month, int day, int rand){
		List<NameValuePair> params = new ArrayList<NameValuePair>(); 
		try{
			String strYear  = Integer.toString(year);
			// Month and day are zero-padded below 10, so month 3 becomes "03" while 12 stays "12";
			// the year is used as given.
			String strMonth = (month >= 10 ? Integer.toString(month) : "0" + Integer.toString(month)); 
			String strDay   = (day >= 10 ? Integer.toString(day) : "0" + Integer.toString(day));
				
			// Apart from the stations, padded date and verification code (sent as a decimal
			// string), every field has a fixed value.
			params.add(new BasicNameValuePair("condition",""));
			params.add(new BasicNameValuePair("startStation_ticketPrice1",startStation));
			params.add(new BasicNameValuePair("startStation_ticketPrice1_new_value","false"));
			params.add(new BasicNameValuePair("arriveStation_ticketPrice1",arriveStation));
			params.add(new BasicNameValuePair("arriveStation_ticketPrice1_new_value","false"));
			params.add(new BasicNameValuePair("nyear2",strYear));
			params.add(new BasicNameValuePair("nyear2_new_value","true"));
			params.add(new BasicNameValuePair("nmonth2",strMonth));
			params.add(new BasicNameValuePair("nmonth2_new_value","true"));
			params.add(new BasicNameValuePair("nday2",strDay));
			params.add(new BasicNameValuePair("nday2_new_value","false"));
			params.add(new BasicNameValuePair("trainCode",""));
			params.add(new BasicNameValuePair("trainCode_new_value","true"));
			params.add(new BasicNameValuePair("rFlag","1"));
			params.add(new BasicNameValuePair("name_ckball","value_ckball"));
			params.add(new BasicNameValuePair("tFlagDC","DC"));
			params.add(new BasicNameValuePair("tFlagZ","Z"));
			params.add(new BasicNameValuePair("tFlagT","T"));
			params.add(new BasicNameValuePair("tFlagK","K"));
			params.add(new BasicNameValuePair("tFlagPK","PK"));
			params.add(new BasicNameValuePair("tFlagPKE","PKE"));
			params.add(new BasicNameValuePair("tFlagLK","LK"));
			params.add(new BasicNameValuePair("randCode",Integer.toString(rand)));
		}catch(Exception e){
			params = null;
		}

		return params;
	}
	
	/**
	 * Takes the text from the first "parent.mygrid.addRow" up to the first "<!--" in the whole
	 * response, then reads each double-quoted string as one row of at least 20 comma-separated
	 * columns. A missing marker, a "<!--" before the start marker, or a short row throws, and the
	 * catch returns an empty array, dropping rows already parsed.
	 */
	private static JSONArray parse(String response ){
		JSONArray result = new JSONArray();
		
		try{
			int pos;
			final int startPos = response.indexOf("parent.mygrid.addRow");
			final int endPos = response.indexOf("<!--");
			String remaining = response.substring(startPos, endPos);
						
			while(true){
				// Each pass cuts the text after the opening quote and again after the closing
				// quote, so text a"1,b"x"2,c" yields rows "1,b" and "2,c"; an unpaired final quote
				// ends the loop.
				pos = remaining.indexOf("\"");
				if(pos < 0)
					break;
				
				remaining = remaining.substring(pos + 1);
				pos = remaining.indexOf("\"");
				if(pos < 0 )
					break;
			
				String row = remaining.substring(0,pos);
				remaining = remaining.substring(pos + 1);
						
				// String.split drops trailing empty strings, so a row ending in empty fields can
				// have fewer than 20 columns and throw.
				final String columns[] = row.split(",");
				final JSONObject item = new JSONObject();
				item.put("No", columns[0]);
				item.put("trainNo", columns[1]);
				item.put("startStation", columns[2]);
				item.put("arriveStation", columns[3]);
				item.put("businessSeat", columns[4]);
				item.put("noZeroSeat", columns[5]);
				item.put("noOneSeat", columns[6]);
				item.put("noSecondSeat", columns[7]);
				item.put("businessSleepSoftSeat", columns[8]);
				item.put("softSleepSeat", columns[9]);
				item.put("hardSleepSeat", columns[10]);
				item.put("softSeat", columns[11]);
				item.put("hardSeat", columns[12]);
				item.put("startTime", columns[13]);
				item.put("arriveTime", columns[14]);
				item.put("costTime", columns[15]);
				item.put("beginStation", columns[16]);
				item.put("endStation", columns[17]);
				item.put("trainType", columns[18]);
				item.put("airCondition", columns[19]);
				
				String name,link;
				
				// These fields hold "name^rest"; the part before the caret replaces the value, and
				// for the train number the part after is appended to domainURL as trainLink. For
				// example "G1^a.jsp?x" gives trainNo "G1" and trainLink domainURL + "a.jsp?x". A
				// field with no caret gives indexOf -1 and substring throws.
				final String trainNo = item.getString("trainNo");
				pos = trainNo.indexOf("^");
				name = trainNo.substring(0,pos);
				link = domainURL + trainNo.substring(pos + 1);
				item.put("trainNo",name);
				item.put("trainLink",link);
				
				final String startStation = item.getString("startStation");
				pos = startStation.indexOf("^");
				name = startStation.substring(0, pos);
				item.put("startStation",name);
				
				final String arriveStation = item.getString("arriveStation");
				pos = arriveStation.indexOf("^");
				name = arriveStation.substring(0, pos);
				item.put("arriveStation",name);
				
				final String beginStation = item.getString("beginStation");
				pos = beginStation.indexOf("^");
				name = beginStation.substring(0, pos);
				item.put("beginStation",name);
				
				final String endStation = item.getString("endStation");
				pos = endStation.indexOf("^");
				name = endStation.substring(0,pos);
				item.put("endStation",name);
				
				result.put(item);
			}
		}
		catch(Exception e){
			result = new JSONArray();
		}
		
		return result;
	}
	

	/**
	 * Any response containing the verification-code marker counts as a wrong code; anything else
	 * is parsed as fares, so an unrecognised page still returns RESPONSE_OK with an empty result.
	 */
	public static int getPrice(String startStation, String arriveStation, int year, int month, int day, int rand){
		int status = RESPONSE_NO_RESPONSE;
		try{
			List<NameValuePair> params = priceParam(startStation, arriveStation, year, month, day, rand);
			byte[] resp = Util.Post(priceURL, params, localContext, cookieStore);
			// Decoded with the platform default charset, which the marker search and parsing rely
			// on.
			String response = new String(resp);
			
			int pos = response.indexOf("验证码");
			if(pos > 0){
				status = RESPONSE_RAND_NUMBER_ERROR;
				result = null;
			}
			else{
				status = RESPONSE_OK;
				result = parse(response);
			}

		}catch(Exception e){
			status  = RESPONSE_NO_RESPONSE;
			result = null;
		}
		
		return status;
	}
	
	/**
	 * Requires an earlier getPrice that set result; a null result or an index past the end returns
	 * null without a request. A negative index passes the check, but getJSONObject throws and the
	 * catch also returns null.
	 */
	public static JSONArray getTrain(int index){
		JSONArray array = null;
		
		if(result != null && index <= result.length() - 1){
			try{
				JSONObject object = result.getJSONObject(index);
				String trainLink = object.getString("trainLink");
				
				byte[] resp = Util.Get(trainLink, localContext, cookieStore);
				String response = new String(resp);
				
				// parseTrain itself returns null on failure, so callers see null for both request
				// and parse errors.
				array = parseTrain(response);
			}
			catch(Exception e){
				array = null;
			}

		}
		
		return array;
	}
	
	/**
	 * Rows run from the first "mygrid.addRow" to the next "</script>" after it, and each row needs
	 * 15 columns. Unlike parse, a failure returns null rather than an empty array.
	 */
	private static JSONArray parseTrain(String response){
		JSONArray result = new JSONArray();
		
		try{
			int pos;
			final int startPos = response.indexOf("mygrid.addRow");
			final String fromScript = response.substring(startPos);
			final int endPos = fromScript.indexOf("</script>");
			String body = fromScript.substring(0, endPos);
			
			while(true){
				pos = body.indexOf("\"");
				if(pos < 0)
					break;
				
				body = body.substring(pos + 1);
				pos = body.indexOf("\"");
				if(pos < 0)
					break;
				
				String row = body.substring(0, pos);
				body = body.substring(pos + 1);
					
				final String columns[] = row.split(",");
				
				final JSONObject item = new JSONObject();
				item.put("No",columns[0]);
				item.put("station",columns[1]);
				item.put("trainNo",columns[2]);
				item.put("arriveTime",columns[3]);
				item.put("startTime",columns[4]);
				item.put("costTime",columns[5]);
				item.put("businessSeat",columns[6]);
				item.put("noZeroSeat",columns[7]);
				item.put("noOneSeat",columns[8]);
				item.put("noSecondSeat",columns[9]);
				item.put("businessSleepSoftSeat",columns[10]);
				item.put("softSleepSeat",columns[11]);
				item.put("hardSleepSeat",columns[12]);
				item.put("softSeat",columns[13]);
				item.put("hardSeat",columns[14]);
				
				final String station = item.getString("station");
				pos = station.indexOf("^");
				final String name = station.substring(0, pos);
				item.put("station",name);
				result.put(item);
			}
		
		}
		catch(Exception e){
			System.out.println(e);
			result = null;
		}

		return result;
	}
	

	/**
	 * Plain GET through the shared context and cookie store, so it carries the same session
	 * cookies as the other requests.
	 */
	public static byte[] Get(String URL){
		return Util.Get(URL, localContext, cookieStore);
	}
}

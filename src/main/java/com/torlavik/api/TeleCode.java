package com.torlavik.api;

import org.json.JSONArray;

/**
 * Station names and their telegraph codes.
 */
public class TeleCode {
	private static final String[][] stations = {
		{"北京", "BJP"},
		{"北京南", "VNP"},
		{"北京西", "BXP"},
		{"天津", "TJP"},
		{"天津西", "TXP"},
		{"济南", "JNK"},
		{"济南西", "JGK"},
		{"南京", "NJH"},
		{"南京南", "NKH"},
		{"上海", "SHH"},
		{"上海虹桥", "AOH"},
		{"杭州", "HZH"},
		{"武汉", "WHN"},
		{"广州南", "IZQ"},
	};

	/**
	 * Returns the telegraph code of the station, or null for a name not in the table.
	 */
	public static String GetTeleCode(String name){
		for(String[] station : stations){
			if(station[0].equals(name))
				return station[1];
		}
		return null;
	}

	/**
	 * Returns the names that start with keyword, all of them for "", or null where none does.
	 */
	public static JSONArray GetCityName(String keyword){
		JSONArray result = new JSONArray();
		for(String[] station : stations){
			if(station[0].startsWith(keyword))
				result.put(station[0]);
		}
		return result.length() == 0 ? null : result;
	}
}

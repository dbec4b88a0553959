package com.talrotia.android.ipo;

import java.util.ArrayList;
import java.util.HashMap;

import com.talrotia.android.formatter.MarketFormatter;

/**
 * Rows with every value as text; a reply that cannot be read gives the rows read so far (an
 * empty list at worst), never null.
 */
public class IpoFormatter {

	/**
	 * Reply of upcomingipo: {"content":[{"code":"1234","name":"..","industry":"..",
	 * "appperiod":"yyyy/MM/dd - yyyy/MM/dd","listdate":"yyyy/MM/dd","appstart":"yyyy/MM/dd",
	 * "append":"yyyy/MM/dd","resdate":"yyyy/MM/dd","currency":"HKD","admissionfee":"..",
	 * "boardlot":"1000","offerp":".."}]}; each of the four dates is "--" when there is none.
	 */
	public ArrayList<HashMap<String, Object>> formatUpcomingIpo(String result) {
		return MarketFormatter.rows(result, "content");
	}

	/**
	 * Reply of listipo_dl / listipo_rt: {"content":[{"code":"1234","name":"..","nominal":"1.23",
	 * "percenchange":"+1.5%"}]} (code numeric; percenchange may end with "%").
	 */
	public ArrayList<HashMap<String, Object>> formatListIpo(String result) {
		return MarketFormatter.rows(result, "content");
	}
}

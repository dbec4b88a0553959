/*
 * Static helpers for a trading client: a per-process cache of stock details keyed by integer code,
 * builders that queue trade-server requests needing no reply, parsers for JSON and pipe-delimited
 * responses, and price and quantity stepping and checking. The price helpers look up band tables
 * in a shared Spread instance by 1-based code. They do their arithmetic in BigDecimal built from
 * Double.toString, so values such as 0.1 are taken as printed rather than as binary
 * approximations. changeLanguage empties the stock cache, so getStockInfo returns null until
 * entries are stored again.
 */
package com.telvezo.util;

import android.content.res.Resources;
import android.util.Log;

import com.talrotia.storage.struct.RecentSearchStruct;
import com.telvezo.msg.APIMsgRequest;
import com.telvezo.msg.APIMsgThread;
import com.telvezo.struct.StockInfoStruct;
import com.nortavo.android.ConnectionTool;
import com.nortavo.android.R;
import com.nortavo.android.ScrollableTabActivity;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Util {
	private static final String TAG = "Util";
	
	private static final NumberFormat PRICE_FORMAT = new DecimalFormat("#0.000");
	private static final NumberFormat MONEY_FORMAT = new DecimalFormat("#,##0.000");
	private static final NumberFormat AMOUNT_MONEY_FORMAT = new DecimalFormat("#,##0.00");
	private static final NumberFormat QTY_FORMAT = new DecimalFormat("#,###");
	/**
	 * Used only to compare remainders at three decimals; a zero remainder formats as ".000", which
	 * the price helpers test for.
	 */
	private static final NumberFormat REMAINDER_FORMAT = new DecimalFormat(".000");
	
	/**
	 * isValidPrice accepts prices from PRICE_MIN inclusive up to PRICE_MAX exclusive.
	 */
	public static final double PRICE_MIN = 0.01;
	public static final double PRICE_MAX = 10000;
	
	/**
	 * tableList is indexed by spreadCode - 1, and the price helpers treat each table's first band
	 * as the lowest and its last as the highest.
	 */
	private static final Spread spreadTable = new Spread();
	
	/**
	 * Static and unsynchronized, shared by every caller in the process; a later update for the
	 * same code replaces the earlier entry.
	 */
	private static Map<Integer, StockInfoStruct> stockInfoMap = new HashMap<Integer, StockInfoStruct>();
	
	public static ScrollableTabActivity GLOBAL_ACTIVITY = null;
	
	
	public static boolean isExistStockInfo(int stockInt){
		return stockInfoMap.containsKey(stockInt);
	}
	
	/**
	 * The stored stock code is zero-padded to five digits, so 5 becomes "00005".
	 */
	public static void updateStockInfo(int stockInt, String stockName, double nominalPrice, int lotSize, int spreadType, String currency){
		StockInfoStruct stockInfo = new StockInfoStruct();
		stockInfo.setStockCode(String.format("%05d", stockInt));
		stockInfo.setStockName(stockName);
		stockInfo.setNominalPrice(nominalPrice);
		stockInfo.setLotSize(lotSize);
		stockInfo.setSpreadType(spreadType);
		stockInfo.setCurrency(currency);

		stockInfoMap.put(stockInt, stockInfo);
	}
	
	public static void updateStockInfo(int stockInt, StockInfoStruct stockInfo){
		stockInfoMap.put(stockInt, stockInfo);
	}
	
	public static StockInfoStruct getStockInfo(int stockInt){
		return stockInfoMap.get(stockInt);
	}
	
	
	
	/**
	 * The request body is "session|language", each part URL-encoded, with the raw text used if
	 * encoding fails; the request is queued with no reply expected and the worker thread is then
	 * woken.
	 */
	public static void changeLanguage(Resources res, String sessionId, String language){
		stockInfoMap.clear();
		String urlPath = ConnectionTool.trade_url + res.getText(R.string.switch_language_url).toString();
		StringBuffer sb = new StringBuffer();
		try {
			sb.append(URLEncoder.encode(sessionId, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			sb.append(sessionId);
		}
		sb.append("|");
		try {
			sb.append(URLEncoder.encode(language, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			sb.append(language);
		}
		
		APIMsgRequest request = new APIMsgRequest();
		request.setUrlPath(urlPath);
		request.setReqMsg(sb.toString());
		request.setRequiredReturn(false);
		APIMsgThread.addQueue(request);
		ScrollableTabActivity.notifyAPIMsgThread();
	}
	
	/**
	 * Same queue-and-notify path as changeLanguage, with the encoded session id alone as the body.
	 */
	public static void renewSession(Resources res, String sessionId){
		String urlPath = ConnectionTool.trade_url + res.getText(R.string.renew_session_url).toString();
		StringBuffer sb = new StringBuffer();
		try {
			sb.append(URLEncoder.encode(sessionId, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			sb.append(sessionId);
		}
		
		APIMsgRequest request = new APIMsgRequest();
		request.setUrlPath(urlPath);
		request.setReqMsg(sb.toString());
		request.setRequiredReturn(false);
		APIMsgThread.addQueue(request);
		ScrollableTabActivity.notifyAPIMsgThread();
	}
	
	/**
	 * Checks only the first and last characters, so this is a cheap test and not a parse; a null
	 * message throws.
	 */
	public static boolean isJSON(String responseMsg){
		return (responseMsg.startsWith("{") && responseMsg.endsWith("}"));
	}
	/**
	 * Reads a flat object into a map of URL-decoded strings, where URLDecoder also turns '+' into
	 * a space; on a parse error it logs and returns the entries read so far, possibly none.
	 */
	public static HashMap<String, String> getJSONData(String responseMsg){
		HashMap<String, String> hm = new HashMap<String, String>();
		try {
			JSONObject jo = new JSONObject(responseMsg);
			Iterator<?> it = jo.keys();
			while(it.hasNext()){
				String key = (String)it.next();
				String value = jo.getString(key);
				try {
					hm.put(key, URLDecoder.decode(value, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					hm.put(key, value);
				}
			}
		} catch (JSONException jsone) {
			if (Log.isLoggable(TAG, Log.ERROR)) {
				Log.e(TAG, "JSONException:" + jsone.getMessage());
			}
		}
		
		return hm;
	}
	
	/**
	 * Each element of the array under contentKey becomes one map, decoded the same way as in
	 * getJSONData.
	 */
	public static ArrayList<HashMap<String,String>> getJSONContect(String jsonString, String contentKey){
		ArrayList<HashMap<String,String>> listItem = new ArrayList<HashMap<String,String>>();
		try {
			JSONObject joMain = new JSONObject(jsonString);
			
			JSONArray content = joMain.getJSONArray(contentKey);
			for (int i=0; i<content.length(); i++){
				HashMap<String, String> hm = new HashMap<String, String>();
				JSONObject jo = content.getJSONObject(i);
				Iterator<?> it = jo.keys();
				while(it.hasNext()){
					String key = (String)it.next();
					String value = jo.getString(key);
					try {
						hm.put(key, URLDecoder.decode(value, "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						hm.put(key, value);
					}
				}
				
				listItem.add(hm);
			}
			
		} catch (JSONException jsone) {
			if (Log.isLoggable(TAG, Log.ERROR)) {
				Log.e(TAG, "JSONException:" + jsone.getMessage());
			}
		}
		// A missing content key or malformed JSON is logged, and the rows read so far
		// are returned.
		return listItem;
	}
	
	/**
	 * String.split drops trailing empty fields, so "a|b||" yields two elements; each field is
	 * URL-decoded in place, and a field that fails to decode is kept raw.
	 */
	public static String[] getDELIMData(String responseMsg){
		String[] dataArray = responseMsg.split("\\|");
		for (int i=0; i<dataArray.length; i++){
			try {
				dataArray[i] = URLDecoder.decode(dataArray[i], "UTF-8");
			} catch (UnsupportedEncodingException e) {}
		}
		return dataArray;
	}
	
	// Moves the price one spread step up, snapping to the spread grid of the matching band.
	public static double getPriceUp(int spreadCode, double price){
		BigDecimal spreadValueBD = new BigDecimal("0.0");
		BigDecimal remainderBD = new BigDecimal("0.0");
		BigDecimal priceBD = new BigDecimal(Double.toString(price));
		// An unknown code, or a table whose type does not match its position, leaves the price
		// unchanged.
		if (spreadCode <= spreadTable.tableList.size() && spreadCode > 0){
			Spread.SpreadTable table = spreadTable.tableList.get(spreadCode - 1);
			if (table.type == spreadCode){
				Spread.SpreadUnit unit = table.list.get(table.list.size() - 1);
				// Bands are matched on [priceFrom, priceTo), so a price on a boundary takes the
				// upper band's step: from a boundary at 10 between steps of 0.01 and 0.02, up
				// gives 10.02.
				if (price >= unit.priceTo){
					return unit.priceTo;
				}
				
				unit = table.list.get(0);
				if (price < unit.priceFrom){
					return unit.priceFrom;
				}
				
				for (int i=0; i<table.list.size(); i++){
					unit = table.list.get(i);
					if (unit.priceFrom <= price && price <  unit.priceTo){
						spreadValueBD = new BigDecimal(Double.toString(unit.spreadValue));
						// The remainder is measured from the band's own start, e.g. band start
						// 1.0, step 0.05, price 1.07 gives remainder 0.02.
						remainderBD = priceBD.subtract(new BigDecimal(Double.toString(unit.priceFrom))).remainder(spreadValueBD);
						// A remainder that prints the same as a full step counts as zero, so the
						// price is treated as already on the grid.
						if (REMAINDER_FORMAT.format(remainderBD.doubleValue()).equals(REMAINDER_FORMAT.format(unit.spreadValue))){
							remainderBD = new BigDecimal("0.0");
						}
						break;
					}
				}
				
				// An off-grid price is first snapped down to the grid, then stepped up, so 1.07
				// becomes 1.05 and then 1.10.
				if (!REMAINDER_FORMAT.format(remainderBD.doubleValue()).equals(".000")){
					priceBD = priceBD.subtract(remainderBD);
				}
				
				// If the price fell in no band, the step is still zero and the price comes back
				// unchanged.
				return priceBD.add(spreadValueBD).doubleValue();
			}
		}
		return price;
	}
	
	// Moves the price one spread step down, or down to the grid if it is off it.
	public static double getPriceDown(int spreadCode, double price){
		BigDecimal spreadValueBD = new BigDecimal("0.0");
		BigDecimal remainderBD = new BigDecimal("0.0");
		BigDecimal priceBD = new BigDecimal(Double.toString(price));
		
		if (spreadCode <= spreadTable.tableList.size() && spreadCode > 0){
			Spread.SpreadTable table = spreadTable.tableList.get(spreadCode - 1);
			if (table.type == spreadCode){
				Spread.SpreadUnit unit = table.list.get(table.list.size() - 1);
				// Only a price strictly above the top limit is clamped; a price equal to it steps
				// down inside the top band.
				if (price > unit.priceTo){
					return unit.priceTo;
				}
				
				unit = table.list.get(0);
				if (price <= unit.priceFrom){
					return unit.priceFrom;
				}
				
				for (int i=0; i<table.list.size(); i++){
					unit = table.list.get(i);
					// Bands are matched on (priceFrom, priceTo], so a boundary takes the lower
					// band's step: down from 10 gives 9.99.
					if (unit.priceFrom < price && price <=  unit.priceTo){
						spreadValueBD = new BigDecimal(Double.toString(unit.spreadValue));
						remainderBD = priceBD.subtract(new BigDecimal(Double.toString(unit.priceFrom))).remainder(spreadValueBD);
						if (REMAINDER_FORMAT.format(remainderBD.doubleValue()).equals(REMAINDER_FORMAT.format(unit.spreadValue))){
							remainderBD = new BigDecimal("0.0");
						}
						break;
					}
				}
				
				if (!REMAINDER_FORMAT.format(remainderBD.doubleValue()).equals(".000")){
					// An off-grid price only snaps down to the grid, so 1.07 returns 1.05 and not
					// 1.00.
					return priceBD.subtract(remainderBD).doubleValue();
				}
				
				return priceBD.subtract(spreadValueBD).doubleValue();
			}
		}
		return price;
	}
	
	// A price is valid when it lies within the limits and on the spread grid of its band.
	public static boolean isValidPrice(int spreadCode, double price){
		if (price < PRICE_MIN || price >= PRICE_MAX){
			return false;
		}
		
		if (spreadCode <= spreadTable.tableList.size() && spreadCode > 0){
			Spread.SpreadTable table = spreadTable.tableList.get(spreadCode - 1);
			
			if (table.type == spreadCode){
				Spread.SpreadUnit unit = table.list.get(table.list.size() - 1);
				if (price > unit.priceTo){
					return false;
				}
				
				unit = table.list.get(0);
				if (price < unit.priceFrom){
					return false;
				}
				
				BigDecimal priceBD = new BigDecimal(Double.toString(price));
				// Overwritten by the matching band; the remainder starts at zero, so a price in no
				// band, such as exactly the top limit, counts as valid.
				BigDecimal spreadValueBD = new BigDecimal(Double.toString(unit.spreadValue));
				BigDecimal remainderBD = new BigDecimal(0);
				for (int i=0; i<table.list.size(); i++){
					unit = table.list.get(i);
					if (unit.priceFrom <= price && price < unit.priceTo){
						spreadValueBD = new BigDecimal(Double.toString(unit.spreadValue));
						remainderBD = priceBD.subtract(new BigDecimal(Double.toString(unit.priceFrom))).remainder(spreadValueBD);
						if (REMAINDER_FORMAT.format(remainderBD.doubleValue()).equals(REMAINDER_FORMAT.format(unit.spreadValue))){
							remainderBD = new BigDecimal("0.0");
						}
						break;
					}
				}
				if (remainderBD.doubleValue() == 0){
					return true;
				}
				return false;
				
			}else{
				// A table type that does not match its code skips the grid check, as does an
				// unknown code below.
				return true;
			}
			
		}else{
			return true;
		}

	}
	
	/**
	 * Rounds down to a lot, then adds one lot, so with lot 100 both 250 and 200 give 300; a
	 * non-positive lot returns qty unchanged.
	 */
	public static int getQtyUp(int qty, int lotSize){
		if (lotSize > 0){
			if (qty < 0){
				return 0;
			}else{
				int result = qty % lotSize;
				if (result != 0){
					qty = qty - result;
				}
				qty = qty + lotSize;
			}
		}

		return qty;
	}
	
	/**
	 * An off-lot quantity snaps down only, so with lot 100, 250 gives 200 while 200 gives 100 and
	 * 100 gives 0.
	 */
	public static int getQtyDown(int qty, int lotSize){
		if (lotSize > 0){
			if (qty <= 0){
				return 0;
			}else{
				int result = qty % lotSize;
				if (result != 0){
					qty = qty - result;
				}else{
					qty = qty - lotSize;
				}

			}
		}

		return qty;
	}
	
	/**
	 * Requires a positive quantity; a non-positive lot size accepts any positive quantity.
	 */
	public static boolean isValidQty(int qty, int lotSize){
		if (qty > 0){
			if (lotSize <=0){
				return true;
			}else{
				int result = qty % lotSize;
				if (result == 0){
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * DecimalFormat rounds half-even by default; 1.5 formats as "1.500".
	 */
	public static String getFormattedPrice(double price){
		return PRICE_FORMAT.format(price);
	}
	
	public static String getFormattedQty(int qty){
		return QTY_FORMAT.format(qty);
	}
	
	/**
	 * Grouping commas are accepted, as in "1,234"; any fractional part is truncated by intValue.
	 */
	public static int getParsedQty(String qty) throws ParseException{
		return QTY_FORMAT.parse(qty).intValue();
	}
	
	public static double getParsedMoney(String money) throws ParseException{
		return MONEY_FORMAT.parse(money).doubleValue();
	}
	
	/**
	 * 1234.5 formats as "1,234.500"; getFormattedAmountMoney gives "1,234.50".
	 */
	public static String getFormattedMoney(double money){
		return MONEY_FORMAT.format(money);
	}
	
	public static String getFormattedAmountMoney(double money){
		return AMOUNT_MONEY_FORMAT.format(money);
	}
	
	/**
	 * Reads year, month, day, hour and minute from fixed offsets of a compact stored timestamp and
	 * reorders them day first; input shorter than twelve characters throws.
	 */
	public static String getUIDatetimeFromStoreDatetime(String str){
		return str.substring(6, 8) + "-" + str.substring(4, 6) + "-" + str.substring(0, 4)
			+ " " + str.substring(8, 10) + ":" + str.substring(10, 12);
	}
	
	public static String getUIDateFromStoreDatetime(String str){
		return str.substring(6, 8) + "-" + str.substring(4, 6) + "-" + str.substring(0, 4);
	}
	
	/**
	 * Returns true when details must be fetched: a null record, or a missing currency or missing
	 * name for the current language. The chosen name is copied into the record even when true is
	 * returned. Currency is only null-checked after trimming, so a blank currency counts as
	 * present.
	 */
	public static boolean needFromJson(RecentSearchStruct rss){
		boolean temp = true;
		if (rss != null) {
			String ccy = rss.getCurrency() == null ? null : rss.getCurrency().trim();
			String name = null;
			if (ConnectionTool.checkLan("sc")) {
				name = rss.getName_sc();
			} else if (ConnectionTool.checkLan("tc")) {
				name = rss.getName_tc();
			} else {
				name = rss.getName_eng();
			}
			if (name != null) {
				rss.setName(name);
			}
			if (ccy != null && name != null) {
				temp = false;
			}
		}
		return temp;
	}
	
	/**
	 * Blanks leading zeros and trims, so "00700" gives "700", "00000" gives "" and null gives "";
	 * trim also removes surrounding whitespace.
	 */
	public static String trimStockCode(String strCode) {
		if (strCode != null) {
			StringBuffer temp = new StringBuffer(strCode);
			for (int i = 0; i < temp.length(); i++) {
				if (temp.charAt(i) == '0') {
					temp.setCharAt(i, ' ');
				} else {
					break;
				}
			}
			return temp.toString().trim();
		}
		return "";
	}
	
	public static String Str2Num(String str) {
		return str.replaceAll(",", "");
	}
	
	/**
	 * Turns the two-character sequence backslash-n into a real newline.
	 */
	public static String turnNewline(String str){
		if(str.contains("\\n"))
			str = str.replace("\\n", "\n");
		return str;
	}
	
	/**
	 * URL-decodes and converts backslash-n as turnNewline does; on an encoding failure the input
	 * is returned unchanged, while malformed percent escapes throw IllegalArgumentException, which
	 * is not caught.
	 */
	public static String turnUnicode(String unicode){
		String temp = unicode;
		try {
			temp = URLDecoder.decode(unicode, "utf-8");
			if(temp.contains("\\n"))
				temp = temp.replace("\\n", "\n");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return temp;
	}
	
	/**
	 * URL-encodes as UTF-8, returning the input unchanged if encoding fails.
	 */
	public static String turnUTF(String s){
		String utf=s;
		try {
			utf = URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {}
		return utf;
	}
	
}

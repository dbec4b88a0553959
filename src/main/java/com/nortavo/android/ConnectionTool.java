/*
 * Holds the app-wide state of a quote and trading app in static fields, and the helpers that load,
 * persist and reset it. The init paths (init, initDL, initRT, loginAgain,
 * initLanBeforeCheckVersion) first reset fields to defaults. They then read search history, watch
 * list, settings and chart types from the "PrefAll" preferences as pipe-joined strings, so pref
 * must be assigned before those readers run. Changes are written back on a new thread from a copy
 * of the data. Text is fetched over HttpURLConnection, the Apache HttpClient or
 * HTTPConnectController, and get() depends on the httpClient that only initDL creates. The TCP and
 * processor controllers are linked in initController and dropped by the destory methods.
 */
package com.nortavo.android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talrotia.android.quote.DLQuoteFormatter;
import com.talrotia.network.http.HTTPConnectController;
import com.talrotia.network.tcp.TCPConnectController;
import com.talrotia.processor.ProcessorController;
import com.talrotia.storage.struct.RecentSearchStocks;
import com.talrotia.storage.struct.RecentSearchStruct;
import com.talrotia.storage.struct.fieldstruct.BrokerMap;
import com.talrotia.storage.struct.fieldstruct.FieldInfoList;
import com.talrotia.storage.struct.fieldstruct.brokerstruct.BrokerSrchStruct;
import com.talrotia.utilities.LoadConfig;
import com.talrotia.utilities.MD5formatter;
import com.talrotia.utilities.MenuStruct;
import com.telvezo.Activity.TradeMain;
import com.telvezo.util.Util;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * Every member is static, so all screens share one copy of this state; nothing here is
 * synchronized, and the preference writers run on their own threads.
 */
public class ConnectionTool {
	
	public static String urlString;
	public static String urlString_up;
	public static String urlString_down;
	public static String urlString_turnover;
	public static String postString;
	public static String uid;
	public static String token;
	public static String newsurlString;
	public static String newspostString;
	public static String newscontenturlString;
	public static String newscontentpostString;
	public static String searching_code;
	public static String searching_lastcode;
	public static String searching_name;
	public static String portfolioType;
	public static ArrayList<String> searchCodeHistory;
	public static Map<String,String> searchNameHistory;
	public static RecentSearchStocks recentStocks;
	public static Locale language; 
	/**
	 * Passed to Integer.parseInt in init and initSetting, so it must stay a numeric string;
	 * checkLan and the getY helpers compare it against "0", "1" and "2".
	 */
	public static String globalLan = "0";//"0"-tc,"1"-sc,"2"-en
	public static String arrowColor;
	public static String updateType;
	public static String add_Sub;
	/**
	 * Stored as the fifth field of the "Setting" preference; changeSetting writes its pmLayout
	 * argument here.
	 */
	public static int timeout;
	public static String chartMode;
	/**
	 * Holds exactly four entries; they are stored as the "ChartType" preference joined by pipes,
	 * and changeChartType reads indexes 0 to 3.
	 */
	public static String[] chartType;
	public static float density;
	public static Map<String,String[]> indexNameMap;//0:tc,1:sc,2:en
	public static String userProductId;
	public static boolean isValidCode;
	public static boolean isReconneting;
	public static int[] disconnect_max;
	public static ArrayList<MenuStruct> menuList;
	public static boolean isContainTrade;
	public static boolean isSSMode;
	public static boolean isSSModeCurrent;
	/**
	 * Stays -1 until init stamps it with the current time in milliseconds.
	 */
	public static long disconnect_start = -1L;
	public static boolean isDisConnectByHand;
	public static boolean isLoginAgain = false;
	public static ArrayList<String> watchListCode;
	/**
	 * For each spread type, the price thresholds that getSpreadKey scans in list order and returns
	 * the first one above the price, so the list needs ascending order; SPREAD_MAP gives the price
	 * step for each threshold.
	 */
	public static Map<String,List<Double>> SPREAD_KEY_MAP;
	public static Map<String,Map<Double,Double>> SPREAD_MAP;
	public static boolean isModifyPwdCancel = false;
	public static boolean isComeBack = false;
	public static boolean isShowNews_Rumor = false;
	public static SharedPreferences pref;
	public static String startHiddenTime="1000";
	public static String endHiddenTime="1000";
	public static boolean isBmp;
	public static boolean hasWebTrade =false;
	public static boolean isFromClickListView=false;
	public static int whichPressed=0;
	public static int i_login=3;
	public static int i_logout=2;
	public static boolean isPaused_login=false;
	public static int showWhich_login=1;
	public static boolean isPaused_logout=false;
	public static int showWhich_logout=1;
	public static String code_qizhi_two=null;
	public static String code_hqi_two=null;
	public static boolean needRequest=true;
	public static String whichType;
	
	/**
	 * init copies this into uid and into both form fields of postString; initCommonRTandDL clears
	 * it to an empty string.
	 */
	public static String accountId = "ACCOUNT_ID_PLACEHOLDER";
	public static BrokerMap bm;
	/**
	 * Used by getSpreadPrice; it always prints three decimals, so 1.2 is returned as "1.200".
	 */
	private static DecimalFormat df = new DecimalFormat("0.000");
	public static Map<String,String[]> formatterMap;
	public static Map<String,Integer> stktypeMAP;
	/**
	 * addHistory drops the oldest entry once this many codes are held.
	 */
	private static int MAX_SEARCHHISTORY = 20;	
	public static Map<String,BrokerSrchStruct> brokerNamesMap;
	public static Map<String,String> AHMAP;
	
	public static FieldInfoList fi = null;
	public static boolean contain502=false;
	public static boolean contain503=false;
	
	/**
	 * changeImageViewMatrix resizes views only when the screen is wider than this default.
	 */
	public static int ScreenWidth = 480; 
	public static boolean isLoginOn;
	public static String imei;
	
	public static String versionName = "2.3";
	
	/**
	 * Created by initTimerforSessionExpired and cancelled and cleared by destory.
	 */
	private static Timer tradeSessionTimer;
	private static TimerTask tradeSessionTask;
	
	/**
	 * Reads login.properties. trade_url keeps its default unless the file supplies one, and the
	 * other trade paths are built as trade_url + "/" + value, so a missing key puts the text
	 * "null" into that path. The remaining URLs and company codes are taken as given.
	 */
	public static void initURL(){
		Map<String, String> map = com.talrotia.utilities.LoadConfig.readValues("login.properties");
		if(map.containsKey("trade_url")) trade_url = map.get("trade_url");
		checkVersion_url = trade_url + "/" +map.get("checkVersion");
		login_url1 = trade_url + "/" +map.get("versionAdapt");
		login_url2 = trade_url + "/" +map.get("userLogin");
		login_url3 = trade_url + "/" +map.get("changePassword");
		company_trade = map.get("company_trade");
		cams_url = map.get("cams_url");
		company_quote_only = map.get("company_quote_only");
		cams_url2 = map.get("cams_url2");
		token_url = map.get("iqtoken_url");
		ssip_url = map.get("ssip_url");
		quote_url = map.get("quote_url");
	}
	
	public static String trade_url = "https://trade.broker.example/trading-api";
	public static boolean isRememberPwd=false;
	public static String server_category;
	public static boolean supportSelfSign=false;
	
	/**
	 * Start empty and are only filled by initURL.
	 */
	public static String checkVersion_url = "";
	public static String login_url1 = "";
	public static String login_url2 = "";
	public static String login_url3 = "";
	public static String company_trade = "";
	public static String cams_url = "";
	public static String company_quote_only = "";
	public static String cams_url2 = "";
	public static String token_url = "";
	public static String ssip_url = "";
	public static String quote_url = "";
	
	public static String quote_sessionid = "";


	public static String login_token;
	public static String iqaccountId;
	public static TCPConnectController tcpConnectController;
	/**
	 * Tab index that jumpToQuote and jumpForFreeToQuote switch to; initDL sets it to 2, while
	 * init, initRT, initBMPContainTrade and loginAgain set it to 1.
	 */
	public static int QUOTE_INDEX=2;
	public static boolean jumpForRTQuote = false;
	public static ProcessorController processorController;
	public static int ScreenHeight=800;
	public static boolean isLandscape=false;
	public static String ssip;
	public static String ssport;
	public static HttpClient httpClient;
	public static HttpGet httpGet;
	public static HttpURLConnection connection;
	
	/**
	 * Sets display defaults in memory only, without reading preferences or changing the locale.
	 */
	public static void initSetting_noLogin(Context ctx){
		globalLan = "0";
		arrowColor ="0";
		updateType="1";
		add_Sub="0";
		timeout=4;
		portfolioType="0";
		chartMode="0";
	}
	
	/**
	 * Full start-up path. It resets every field, loads the formatter config and fetches the token,
	 * then builds the news request strings, wires the controllers and loads saved data from
	 * preferences. Finally it applies the locale again through changeLanOnlyForSetting, which also
	 * rewrites newspostString.
	 */
	public static void init(Context ctx){
		urlString = "";
		postString = "";
		uid = "";
		token = "";
		newsurlString = "";
		newspostString = "";
		newscontenturlString = "";
		newscontentpostString = "";
		
		// Default code, replaced by the most recent history entry when initHistory finds one.
		searching_code="1";
		searching_lastcode="";
		searching_name="";
		portfolioType="0";
		searchCodeHistory = new ArrayList<String>();
		searchNameHistory = new HashMap<String,String>();
		recentStocks = new RecentSearchStocks();
		globalLan = "0";
		arrowColor ="0";
		updateType="1";
		add_Sub="0";
		timeout=4;
		portfolioType="0";
		chartMode="0";
		chartType = new String[] {"4","0","0","2"};
		indexNameMap = new HashMap<String,String[]>();
		userProductId = "";
		isValidCode=false;
		isReconneting = false;
		menuList = new ArrayList<MenuStruct>();
		isContainTrade = false;
		disconnect_start = System.currentTimeMillis();
		isDisConnectByHand =false;
		disconnect_max = new int[]{0,5,10,15,30};
		watchListCode = new ArrayList<String>();
		SPREAD_KEY_MAP = new HashMap<String,List<Double>>();
		SPREAD_MAP = new HashMap<String,Map<Double,Double>>();
		// Must be assigned before initHistory, initwatchList, initSetting and initChartType below,
		// because each of them reads pref.
		pref = ctx.getSharedPreferences("PrefAll", 0);
		
		
		bm = new BrokerMap();
		Map<String, String> map = com.talrotia.utilities.LoadConfig.readValues("formatter.properties");
		formatterMap = com.talrotia.utilities.LoadConfig.construct(map);
		stktypeMAP = new HashMap<String, Integer>();
		// keys are numeric codes, ordered by their integer value
		AHMAP = new TreeMap<String, String>(new Comparator() {
			public int compare(Object obj, Object obj1) {
				int result = 0;
				if (obj == null || obj1 == null) {
				}
				else {
				int i = Integer.parseInt(String.valueOf(obj));
				int j = Integer.parseInt(String.valueOf(obj1));
				result = i - j;
				}
				return result;			
			}
		});
		
		// urlString stays empty when the token file has no "urlString" key.
		Map<String, String> map1 = com.talrotia.utilities.LoadConfig.readTokenUrl("token_url.properties");

		if(map1.containsKey("urlString"))
			urlString = map1.get("urlString");
		
		uid = accountId;
		// Form body sent by getToken; it carries accountId in both the uid and pwd fields.
		postString = "uid=" + accountId + "&pwd=" + accountId;	

		// Must run before the two loops below, because both append the fetched token to their post
		// strings.
		getToken();
		
		Map<String, String> map2 = com.talrotia.utilities.LoadConfig.readNewsUrl("news_url.properties");
		Map<String, String> map3 = com.talrotia.utilities.LoadConfig.readNewsUrl("news_content_url.properties");
		
		// Every key except "urlString" becomes "&key=value" in the post body, while the
		// "urlString" value goes into newsurlString; parameters follow the map's iteration order.
		Iterator<String> it = map2.keySet().iterator();
		while(it.hasNext()){
			String key = it.next();
			if(!key.equals("urlString")){
				newspostString += "&" + key + "=" + map2.get(key);
			}
			else{
				newsurlString += map2.get(key);
			}
		}
		newspostString += "&token=" + token + "&uid=" + uid;
		// Strips the leading "&". For example, "&a=1&token=t&uid=u" becomes "a=1&token=t&uid=u";
		// the appended token part guarantees at least one "&" is there.
		newspostString = newspostString.substring(1);
		
		
		// Builds the news-content URL and body from news_content_url.properties in the same way.
		Iterator<String> it2= map3.keySet().iterator();
		while(it2.hasNext()){
			String key = it2.next();
			if(!key.equals("urlString")){
				newscontentpostString += "&" + key + "=" + map3.get(key);
			}
			else{
				newscontenturlString += map3.get(key);
			}
		}
		newscontentpostString += "&token=" + token + "&uid=" + uid;
		newscontentpostString = newscontentpostString.substring(1);
		
		
		// Creates and links the controllers before the preference loaders and before initSetting
		// changes the locale.
		initController();
		initHistory();
		initIndexNameMap();
		initwatchList();
		initSetting(ctx);
		initChartType();
		
		isSSMode = true;
		isSSModeCurrent = false;
		isLoginOn =true;
		QUOTE_INDEX=1;
		isLandscape=false;
		// initSetting has already applied the locale through changeLan; this call applies it again
		// and also adds the RELATEDSTOCK language suffix to newspostString.
		changeLanOnlyForSetting(ctx,Integer.parseInt(globalLan));
		
		
	}
	
	/**
	 * Startup for the mode without a trading login. It resets the common state and creates the
	 * HttpClient with 10-second connect and read timeouts. That client has to exist before
	 * loginDL, because get() sends every request through it.
	 */
	public static void initDL(Context ctx){
		initCommonRTandDL(ctx);
		httpClient = new DefaultHttpClient();
		httpClient.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 10*1000);
		httpClient.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, 10*1000);
		
		// Cleared so that a failed login leaves an empty timestamp instead of one from an earlier
		// session.
		dl_timestamp = "";
		userProductId = "";
		contain502=false;
		contain503=false;
		QUOTE_INDEX=2;
		loginDL(ctx);
		initMenu_dl();
		isLoginOn =false;
	}
    /**
     * Resets only the menu, tab index and flags and marks the product as "3"; history, settings
     * and controllers are left as they were.
     */
    public static void initBMPContainTrade(Context context){
    	menuList = new ArrayList<MenuStruct>();
		QUOTE_INDEX=1;
		isLoginOn =true;
		isLandscape=false;
		userProductId = "3";
	}
	public static void initRT(Context ctx){
		initCommonRTandDL(ctx);
		
		QUOTE_INDEX=1;
		isLoginOn =true;
	}
	
	/**
	 * Repeats all of initDL, including the login request and menu build, then switches the quote
	 * tab back to index 1 and marks the user as not logged on.
	 */
	public static void loginAgain(Context ctx){
		initDL(ctx);
		userProductId = "";
		QUOTE_INDEX=1;
		isLoginOn =false;
	}
	
	
	/**
	 * Reset shared by initRT and initDL. destory sets the history and watch-list collections to
	 * null, and initHistory and initwatchList add to them without creating them, so fresh
	 * collections are made here first. initSetting runs last, so a complete saved "Setting" string
	 * overrides the defaults set above.
	 */
	private static void initCommonRTandDL(Context ctx){
		menuList = new ArrayList<MenuStruct>();
		
		searching_code="1";
		searching_lastcode="";
		searching_name="";
		searchCodeHistory = new ArrayList<String>();
		searchNameHistory = new HashMap<String,String>();
		recentStocks = new RecentSearchStocks();
		globalLan = "0";
		arrowColor ="0";
		portfolioType="0";
		timeout=4;
		add_Sub="0";
		updateType="1";
		chartMode="0";
		chartType = new String[] {"4","0","0","2"};
		indexNameMap = new HashMap<String,String[]>();
		isValidCode=false;
		watchListCode = new ArrayList<String>();
		accountId = "";
		httpGet = new HttpGet();
		
		pref = ctx.getSharedPreferences("PrefAll", 0);
		initHistory();
		initIndexNameMap();
		initwatchList();
		initChartType();
		initSetting(ctx);
		
		isSSMode = false;
		isSSModeCurrent = false;
		isContainTrade = false;
		isLandscape=false;
	}
	
	/**
	 * Sends a GET and returns the first response line that contains "{". It returns an empty
	 * string when there is no response or no such line, which matches getFromHttpServer(String).
	 */
	public static String GetFromHttpServerForFree(String urlStr) {
		HTTPConnectController controller = new HTTPConnectController();
		String result = "";
		List<String> check = controller.sendGetData_Get(urlStr, null, false);
		if (check != null && check.size() > 0) {
			Iterator<String> it = check.iterator();
			while (it.hasNext()) {
				String str = it.next();
				if (str.indexOf("{") >= 0) {
					result = str;
					break;
				}
			}
		}
		return result;
	}

    
	/**
	 * Asks for "schi" when simplified Chinese is active and "chi" otherwise, English included. The
	 * request carries the company code, the device id and its MD5 digest, and the timestamp from
	 * the parsed reply is kept for initRTUserCount.
	 */
	private static void loginDL(Context ctx){
		String lan="chi";
		if(checkLan("sc"))
			lan="schi";
		
		DLQuoteFormatter dlquote = new DLQuoteFormatter();
		
		HashMap<String, String> map = dlquote.formatDLQuoteLogin( 
				get(cams_url+"?Company="+company_trade+"&Userid="+imei+"&Digest="+MD5formatter.getMD5Str(imei)+"&Lang="+lan+"&StockCode=1&feed=true").toString());
		if(map.containsKey("timestamp"))
			dl_timestamp = map.get("timestamp");
	}

	/**
	 * Sets the defaults and then lets initSetting load the saved values and apply the locale,
	 * without resetting any other state.
	 */
	public static void initLanBeforeCheckVersion(Context ctx){
		globalLan = "0";
		arrowColor ="0";
		timeout=4;
		add_Sub="0";
		updateType="1";
		portfolioType="0";
		chartMode="0";
		
		pref = ctx.getSharedPreferences("PrefAll", 0);
		
		initSetting(ctx);
	}
	
	/**
	 * Only the exact value "Y" sets isRememberPwd, and this method never sets it back to false.
	 */
	public static void initCommFile(){
		Map<String, String> commMap = com.talrotia.utilities.LoadConfig.readNewsUrl("comm.properties");
		
		String read_isRememberPwd = commMap.get("isRememberPwd");
		if("Y".equals(read_isRememberPwd)){
			isRememberPwd = true;
		}
		
		server_category = commMap.get("server_category");
		
	}
	
	/**
	 * The activity must be a ScrollableTabActivity, or the cast throws. Unlike jumpToQuote, this
	 * leaves jumpForRTQuote unchanged.
	 */
	public static void jumpForFreeToQuote(Activity activity){
		((ScrollableTabActivity) activity).setCurrentTab(QUOTE_INDEX);
	}
	
    /**
     * Replaces the watch list with the special codes followed by the normal ones, as given,
     * without the 20-entry limit that addWatchList applies, and then saves it.
     */
    public static void editWatchList(List<String> specialCode, List<String> normalCode) {
		watchListCode.clear();
		if (specialCode.size() > 0)
			watchListCode.addAll(specialCode);
		watchListCode.addAll(normalCode);
      writeWatchListToFile();
  }
    
	/**
	 * Links the two controllers to each other, and only then calls initMap on the processor.
	 */
	private static void initController(){
		processorController = new ProcessorController();
		tcpConnectController = TCPConnectController.getInstance();
		tcpConnectController.setProcessController(processorController);
		processorController.setTCPConnectController(tcpConnectController);
		processorController.initMap();
		
	}
	
	/**
	 * Expects a reply of the form "host:port" shorter than 100 characters. For example, "a.b:8000"
	 * sets ssip to "a.b" and ssport to "8000". The "posterror" text that getData returns on
	 * failure has no colon, so the method returns false and leaves ssip and ssport as they were.
	 */
	public static boolean initSSIP(){
		boolean result = false;
		String ssipport = getData(ssip_url + "?uid="+ iqaccountId + "&token="+login_token).toString();
		if (ssipport.length()<100 && ssipport.indexOf(":")>=0){
		    ssip = ssipport.substring(0,ssipport.indexOf(":"));
		    ssport = ssipport.substring(ssipport.indexOf(":")+1);
		    result = true;
		}
		return result;
	}
	
	/** Ends a page's subscription of codes x fields on the feed, if the feed is connected. */
	public static void removeQuotes(List<String> codes, List<String> fields){
		// An exception while sending is only printed, so the caller gets no sign that the removal
		// failed.
		try {
			if (tcpConnectController != null && tcpConnectController.getTCPSender() != null) {
				tcpConnectController.getTCPSender().sendRemoveQuoteCommand(codes, fields);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false without connecting when the controllers have not been built yet, or after
	 * destory or destory2 has cleared them.
	 */
	public static boolean initConnection(){
    	boolean result=false;
		if(tcpConnectController != null&&processorController!=null){
			result = tcpConnectController.initNorConnection();
		}else{
			Log.i("life","lk");
		}
    	return result;
	}
    
    /**
     * Call only while processorController is set, that is, after init and before destory or
     * destory2.
     */
    public static void stopHeartbeatTimer(){
    	processorController.getHeartBeatProcessor().stopCounting();
    }

	

/**
 * Filled by loginDL and sent as LOGIN_TIMESTAMP by initRTUserCount.
 */
public static String dl_timestamp;



/**
 * Posts postString to urlString. The token is taken from the second line only when the reply has
 * exactly two lines; any other reply leaves token empty.
 */
private static void getToken(){
	HTTPConnectController controller = new HTTPConnectController();
	
	List<String> check = controller.sendGetData(urlString, postString, null, true);
	
	String tokenContent = "";
	if(check != null && check.size()==2){
		tokenContent = check.get(1);		
	}
	token = tokenContent;
}

/**
 * Posts content and returns the first response line, or an empty string when there is no reply.
 */
public static String getFromHttpServer(String urlStr, String content){
	HTTPConnectController controller = new HTTPConnectController();
	String result = "";
	List<String> check = controller.sendGetData(urlStr, content, null, true);
	if(check!=null && check.size()>0){
		result = check.get(0);
	}
	return result;
}

public static String getFromHttpServer(String urlStr){
	HTTPConnectController controller = new HTTPConnectController();
	String result = "";
	List<String> check = controller.sendGetData_Get(urlStr, null, false);
	if(check!=null && check.size()>0){
		Iterator<String> it = check.iterator();
		while(it.hasNext()){
			String str = it.next();
			if(str.indexOf("{")>=0){
				result = str;
				break;
			}
		}
	}
	return result;
}

/**
 * Trims each response line and joins the lines with no separator, so "  {a" and "b} " become
 * "{ab}".
 */
public static String GetFromHttpMultiLines(String urlStr, String content) {
  HTTPConnectController controller = new HTTPConnectController();
  String result = "";
  List<String> check = controller.sendGetData(urlStr, content, null, true);
  if (check != null && check.size() > 0) {
      Iterator<String> it = check.iterator();
      while (it.hasNext()) {
          String str = it.next();
          result = result + str.trim();
      }
  }
  return result;
}

/**
 * Parses the pipe-joined "searchHistory" preference and skips duplicates. split drops trailing
 * empty parts, so "1|2|" gives two codes, and an empty string adds nothing. The first entry, which
 * addHistory keeps as the newest, becomes the current searching code.
 */
public static void initHistory(){
	if(pref!=null){
		String sh = pref.getString("searchHistory", null);
		if(sh!=null){
			if(sh.indexOf("|")>0){
				String[] s_array = sh.split("\\|");
				for(int i=0; i<s_array.length; i++){
					if(!searchCodeHistory.contains(s_array[i])){
						searchCodeHistory.add(s_array[i]);
					}
				}
			}else if(sh.length()>0){//only one 
				if(!searchCodeHistory.contains(sh)){
					searchCodeHistory.add(sh);
				}
			}
		}
	}
	if(searchCodeHistory.size()>0){
		searching_code = searchCodeHistory.get(0);
	}
}

/**
 * Moves a known code to the front. A new code is added at the front after the oldest entry is
 * dropped when 20 are held, so the list never grows past 20.
 */
public static void addHistory(String code){
	if(searchCodeHistory.contains(code)){
		searchCodeHistory.remove(code);
	}else if(searchCodeHistory.size()>=MAX_SEARCHHISTORY){
		searchCodeHistory.remove(searchCodeHistory.size()-1);
	}
	searchCodeHistory.add(0, code);
	// The background writer works on this copy, so later changes to searchCodeHistory cannot
	// change the list while it is being joined.
	final List<String> historySnapshot = new ArrayList<String>(searchCodeHistory);
	
	new Thread(){
		public void run(){
			super.run();
			String prefString = "";
			StringBuffer sb = new StringBuffer();
			for(String code : historySnapshot){
				sb.append(code + "|");
			}
			// Drops the trailing pipe, so ["1","2"] is saved as "1|2" and an empty list as "".
			if(sb.length()>=1){
				prefString = sb.substring(0, sb.length()-1);
			}
			pref.edit().putString("searchHistory", prefString).commit();
		}
	}.start();
}

/**
 * addWatchList stops accepting codes once the list holds this many.
 */
private static int MAX_WATCHLIST = 20;

/**
 * Reads "watchListHistory" in the same pipe-joined format as the search history, without touching
 * searching_code.
 */
private static void initwatchList(){
	if(pref!=null){
		String sh = pref.getString("watchListHistory", null);
		if(sh!=null){
			if(sh.indexOf("|")>0){
				String[] s_array = sh.split("\\|");
				for(int i=0; i<s_array.length; i++){
					if(!watchListCode.contains(s_array[i])){
						watchListCode.add(s_array[i]);
					}
				}
			}else if(sh.length()>0){//only one 
				if(!watchListCode.contains(sh)){
					watchListCode.add(sh);
				}
			}
		}
	}
}

/**
 * With 20 codes already held, the call does nothing, and a code that is already in the list is not
 * moved to the front either. Otherwise the code goes to the front, replacing any earlier copy, and
 * the list is saved.
 */
public static void addWatchList(String code){
	if(watchListCode.size() < MAX_WATCHLIST){
		if(watchListCode.contains(code)){
			watchListCode.remove(code);
		}
		watchListCode.add(0, code);
		writeWatchListToFile();
	}
}

/**
 * Replaces the whole list with codes in the given order and saves it.
 */
public static void editWatchList(List<String> codes){
	watchListCode.clear();
	watchListCode.addAll(codes);
	writeWatchListToFile();
}

/**
 * Nothing is saved while pref is unset; otherwise the list is copied, and the copy is joined with
 * pipes and committed on a new thread.
 */
private static void writeWatchListToFile(){
	if(pref!=null){
		final List<String> watchListSnapshot = new ArrayList<String>(watchListCode);
		new Thread(){
			public void run(){
				super.run();
				String prefString = "";
				StringBuffer sb = new StringBuffer();
				for(String code : watchListSnapshot){
					sb.append(code + "|");
				}
				if(sb.length()>=1){
					prefString = sb.substring(0, sb.length()-1);
				}
				pref.edit().putString("watchListHistory", prefString).commit();
			}
		}.start();
	}
}

/**
 * Saved settings are used only when the string splits into exactly seven parts, in the order that
 * changeSetting writes them. For example, "2|0|1|0|4|0|0" selects English with a timeout of 4. The
 * locale is applied at the end even when the defaults are kept.
 */
static void initSetting(Context ctx){
	pref = ctx.getSharedPreferences("PrefAll", 0);
	if(pref!=null){
		String sh = pref.getString("Setting", null);
		if(sh!=null && sh.indexOf("|")>0){
			String[] s_array = sh.split("\\|");
			if(s_array.length==7){
				globalLan = s_array[0];
				arrowColor = s_array[1];
				updateType = s_array[2];
				add_Sub = s_array[3];
				timeout = Integer.valueOf(s_array[4]);
				portfolioType = s_array[5];
				chartMode = s_array[6];
			}
		}
	}
	changeLan(ctx, Integer.parseInt(globalLan));
}

/**
 * Updates the in-memory settings at once; the locale is not changed here, and the pipe-joined
 * string in initSetting's field order is committed on a new thread.
 */
public static void changeSetting(int lan, int color, int type, int add_sub, int pmLayout, int portfolio, int chart_mode){
	globalLan = String.valueOf(lan);
	arrowColor = String.valueOf(color);
	updateType = String.valueOf(type);
	add_Sub = String.valueOf(add_sub);
	timeout = pmLayout;
	portfolioType = String.valueOf(portfolio);
	chartMode = String.valueOf(chart_mode);
	if(pref!=null){
		new Thread(){
			public void run(){
				super.run();
				pref.edit().putString("Setting", globalLan + "|" + arrowColor + "|" + updateType + "|"
						+ add_Sub + "|" + pmLayout + "|" + portfolioType + "|" + chartMode).commit();
			}
		}.start();
	}
}

/**
 * A saved value replaces the defaults only when it has exactly four parts.
 */
public static void initChartType(){
	if(pref!=null){
		String sh = pref.getString("ChartType", null);
		if(sh!=null && sh.indexOf("|")>0){
			String[] s_array = sh.split("\\|");
			if(s_array.length==4){
				chartType = s_array;
			}
		}
	}
}

/**
 * Keeps the caller's array itself, and the writer thread reads indexes 0 to 3, so the array needs
 * at least four entries.
 */
public static void changeChartType(String[] chartTypes){
	chartType = chartTypes;
	if(pref!=null){
		new Thread(){
			public void run(){
				super.run();
				pref.edit().putString("ChartType", chartType[0] + "|" + chartType[1] + "|"
						+ chartType[2] + "|" + chartType[3]).commit();
			}
		}.start();
	}
}

// rounds to three decimal places
private static double getDoubleValue(double value){
	// For example, 1.23449 becomes 1234.49, rounds to 1234, and returns 1.234.
	return Math.round(value * 1000.0) / 1000.0;
}

// moves the price by the given number of spread steps (negative steps move down)
public static String getSpreadPrice(String type, Double price, int spread){
	// Returns null when the type has no threshold list or no threshold lies above the starting
	// price. Each step looks up the band for the current price again, so the step size changes
	// when a band edge is crossed. For example, with thresholds [0.25, 0.5] and steps {0.25:
	// 0.001, 0.5: 0.005}, price 0.249 and spread 2 go to 0.25 and then to 0.255. A step whose
	// price is past the last threshold finds no step size and leaves the price unchanged.
	List<Double> keyList = SPREAD_KEY_MAP.get(type);
	Double spreadKey = getSpreadKey(keyList, price, spread);
	if(spreadKey==null){
		return null;
	}
	Double realPrice = price;
	if(spread>0){
		for(int i=0; i<spread; i++){
			spreadKey = getSpreadKey(keyList, realPrice, spread);
			Double spreadPrice = SPREAD_MAP.get(type).get(spreadKey);
			if(spreadPrice!=null){
				realPrice = getDoubleValue(realPrice + spreadPrice);
			}
		}
	}else{
		// A spread of zero also comes here; the loop then does not run, and the starting price is
		// returned, formatted.
		for(int i=0; i>spread; i--){
			spreadKey = getSpreadKey(keyList, realPrice, spread);
			Double spreadPrice = SPREAD_MAP.get(type).get(spreadKey);
			if(spreadPrice!=null){
				realPrice = getDoubleValue(realPrice - spreadPrice);
			}
		}
	}
	return df.format(realPrice);
}

/**
 * Going up, it returns the first threshold strictly above the price; going down, the first one at
 * or above it. So at 0.25 a down step uses the 0.25 band, giving 0.249 in the example above, while
 * an up step moves on to the next band.
 */
public static Double getSpreadKey(List<Double> keyList, Double price, int spread){
	if(keyList!=null){
		for(int i=0; i<keyList.size(); i++){
			if(spread<0){
				if(price <= keyList.get(i).doubleValue()){
					return keyList.get(i);
				}
			}else if(price < keyList.get(i).doubleValue()){
				return keyList.get(i);
			}
		}
	}
	return null;
}

/**
 * Changes the resource locale, rebuilds newspostString and adds "_C" for either Chinese or "_E"
 * for English to the RELATEDSTOCK type. Any code other than 0, 1 or 2 is treated as traditional
 * Chinese.
 */
public static void changeLanOnlyForSetting(Context ctx, int lan){
	globalLan = String.valueOf(lan);
	Log.e("changeLan", globalLan);
	Configuration config = ctx.getResources().getConfiguration();
	switch(lan){
	case 0:
		config.locale = Locale.TRADITIONAL_CHINESE;
		FilterNewsPostString("_C");
		break;
	case 1:
		config.locale = Locale.SIMPLIFIED_CHINESE;
		FilterNewsPostString("_C");
		break;
	case 2:
		config.locale = Locale.ENGLISH;
		FilterNewsPostString("_E");
		break;
	default:
		config.locale = Locale.TRADITIONAL_CHINESE;
		FilterNewsPostString("_C");
		break;
	}
	ctx.getResources().updateConfiguration(config, ctx.getResources().getDisplayMetrics());
}

/**
 * Builds the news body again from news_url.properties, with the current token and uid, so it needs
 * getToken to have run first. Any parameter that contains "type=RELATEDSTOCK" is replaced by that
 * text plus the suffix, and the result keeps a trailing "&". For example,
 * "a=1&type=RELATEDSTOCK&token=t&uid=u" with "_E" becomes
 * "a=1&type=RELATEDSTOCK_E&token=t&uid=u&".
 */
public static void FilterNewsPostString(String type){
	Map<String, String> map2 = LoadConfig.readNewsUrl("news_url.properties");
	newspostString = "";
	Iterator<String> it = map2.keySet().iterator();
	while(it.hasNext()){
		String key = it.next();
		if(!key.equals("urlString")){
			newspostString += "&" + key + "=" + map2.get(key);
		}
	}
	newspostString += "&token=" + token + "&uid=" + uid;
	newspostString = newspostString.substring(1);
	String newNewsPostString = "";
	String[] array = newspostString.split("&");
	for(int i=0; i<array.length; i++){
		if(array[i].contains("type=RELATEDSTOCK")){
			array[i] = "type=RELATEDSTOCK" + type;
		}
	}
	for(int i=0; i<array.length; i++){
		newNewsPostString += array[i] + "&";
	}
	newspostString = newNewsPostString;
}

/**
 * Same locale mapping as changeLanOnlyForSetting, but it leaves the news post string alone.
 */
public static void changeLan(Context ctx, int lan){
	globalLan = String.valueOf(lan);
	Log.e("changeLan changeLan", globalLan);
	Configuration config = ctx.getResources().getConfiguration();
	if(lan==0){
		config.locale = Locale.TRADITIONAL_CHINESE;
	}else if(lan==1){
		config.locale = Locale.SIMPLIFIED_CHINESE;
	}else if(lan==2){
		config.locale = Locale.ENGLISH;
	}else{
		config.locale = Locale.TRADITIONAL_CHINESE;
	}
	ctx.getResources().updateConfiguration(config, ctx.getResources().getDisplayMetrics());
}

/**
 * Returns false for any code other than "tc", "sc" or "en", and whenever globalLan is null.
 */
public static boolean checkLan(String lan){
	boolean result = false;
	if(globalLan!=null){
		if(lan.equals("tc")){
			result = globalLan.equals("0");
		}else if(lan.equals("sc")){
			result = globalLan.equals("1");
		}else if(lan.equals("en")){
			result = globalLan.equals("2");
		}
	}
	return result;
}

/**
 * Also changes the JVM default Locale, then copies it into the caller's Configuration and applies
 * it; nothing happens while globalLan is null.
 */
public static void changeLan(Context ctx, Configuration config){
	if(globalLan!=null){
		if(globalLan.equals("0")){
			Locale.setDefault(new Locale("zh", "TW"));
		}else if(globalLan.equals("1")){
			Locale.setDefault(new Locale("zh", "CN"));
		}else if(globalLan.equals("2")){
			Locale.setDefault(new Locale("en", "EN"));
		}else{
			Locale.setDefault(new Locale("zh", "TW"));
		}
		config.locale = Locale.getDefault();
		ctx.getResources().updateConfiguration(config, ctx.getResources().getDisplayMetrics());
	}
}


/**
 * Each array holds the traditional Chinese, simplified Chinese and English names in that order,
 * matching the numeric value of globalLan, so [Integer.parseInt(globalLan)] picks the name for the
 * current language.
 */
private static void initIndexNameMap(){
	//"0":tradition,"1":simple,"2":english
	indexNameMap.put("HSI", new String[]{"恒生指數","恒生指数","HSI"});
	indexNameMap.put("CCI", new String[]{"恒生香港中資企業指數","恒生香港中资企业指数","CCI"});
	indexNameMap.put("CEI", new String[]{"恒生中國企業指數","恒生中国企业指数","CEI"});
	indexNameMap.put("GEM", new String[]{"創業板指數","创业板指数","S & P/HKEx GEM Index"});
	indexNameMap.put("FSI", new String[]{"恒生金融分類指數","恒生金融分类指数","HS Finance"});
	indexNameMap.put("USI", new String[]{"恒生公用事業分類指數","恒生公用事业分类指数","HS Utilities"});
	indexNameMap.put("PSI", new String[]{"恒生地產分類指數","恒生地产分类指数","HS Properties"});
	indexNameMap.put("CSI", new String[]{"恒生工商業分類指數","恒生工商业分类指数","HS Commerce & Industry"});
	indexNameMap.put("ENE", new String[]{"恒生能源業指數","恒生能源业指数","Hang Seng Energy Industry Index"});
	indexNameMap.put("MAT", new String[]{"恒生原材料業指數","恒生原材料业指数","Hang Seng Materials Industry Index"});
	indexNameMap.put("ING", new String[]{"恒生工業製品業指數","恒生工业制品业指数","Hang Seng Industrial Goods Industry Index"});
	indexNameMap.put("COG", new String[]{"恒生消費品製造業指數","恒生消费品制造业指数","Hang Seng Consumer Goods Industry Index"});
	indexNameMap.put("SVS", new String[]{"恒生服務業指數","恒生服务业指数","Hang Seng Services Industry Index"});
	indexNameMap.put("TEL", new String[]{"恒生電訊業指數","恒生电讯业指数","Hang Seng Telecommunications Industry Index"});
	indexNameMap.put("UTI", new String[]{"恒生公用事業指數","恒生公用事业指数","Hang Seng Utilities Industry Index"});
	indexNameMap.put("FIN", new String[]{"恒生金融業指數","恒生金融业指数","Hang Seng Financials Industry Index"});
	indexNameMap.put("PNC", new String[]{"恒生地產建築業指數","恒生地产建筑业指数","Hang Seng Properties & Construction Industry Index"});
	indexNameMap.put("INT", new String[]{"恒生資訊科技業指數","恒生信息科技业指数","Hang Seng Information Technology Industry Index"});
	indexNameMap.put("CON", new String[]{"恒生綜合企業指數","恒生综合企业指数","Hang Seng Conglomerates Industry Index"});
	indexNameMap.put("HFI", new String[]{"恒生H股金融行業指數","恒生H股金融行业指数","HS China H-Financials Index"});
	indexNameMap.put("HSC", new String[]{"恒生綜合指數","恒生综合指数","Hang Seng Composite Index"});
	indexNameMap.put("HKC", new String[]{"恒生香港綜合指數","恒生香港综合指数","Hang Seng Hong Kong Composite Index"});
	indexNameMap.put("HSL", new String[]{"恒生香港大型股指數","恒生香港大型股指数","Hang Seng Hong Kong LargeCap Index"});
	indexNameMap.put("HSM", new String[]{"恒生香港中型股指數","恒生香港中型股指数","Hang Seng Hong Kong MidCap Index"});
	indexNameMap.put("HSS", new String[]{"恒生香港小型股指數","恒生香港小型股指数","Hang Seng Hong Kong SmallCap Index"});
	indexNameMap.put("MLC", new String[]{"恒生中國內地綜合指數","恒生中国内地综合指数","Hang Seng Mainland Composite Index"});
	indexNameMap.put("AOI", new String[]{"大市成交","大市成交","AOI"});
	indexNameMap.put("GEI", new String[]{"創業板總成交金額","创业板总成交金额","GEM Board Total Turnover"});
	indexNameMap.put("CS300",new String[] {"滬深300","沪深300","CSI 300"});
	indexNameMap.put("SHCI", new String[]{"上證綜合指數","上证综合指数","Shanghai Composite"});
	indexNameMap.put("SHEA", new String[]{"上海A股指數","上海A股指数","Shanghai A Share"});
	indexNameMap.put("SHEB", new String[]{"上海B股指數","上海B股指数","Shanghai B Share"});
	indexNameMap.put("NKI", new String[]{"東京日經225指數","东京日经225指数","Tokyo Nikkei 225"});
	indexNameMap.put("KSI", new String[]{"首爾KOSPI指數","首尔KOSPI指数","Seoul KOSPI"});
	indexNameMap.put("TWI", new String[]{"台北加權平均指數","台北加权平均指数","Taipei Weighted Average"});
	indexNameMap.put("SETI", new String[]{"曼谷證交所指數","曼谷证交所指数","Bangkok SET"});
	indexNameMap.put("KLSE", new String[]{"吉隆坡綜合指數","吉隆坡综合指数","Kuala Lumpur Composite"});
	indexNameMap.put("STI", new String[]{"新加坡海峽時報指數","新加坡海峡时报指数","Singapore Strait Times"});
	indexNameMap.put("DJI", new String[]{"紐約道瓊斯指數","纽约道琼斯指数","Dow Jones Industrial Ave"});
	indexNameMap.put("SPI", new String[]{"標準普爾500指數","标准普尔500指数","Standard & Poor 500"});
	indexNameMap.put("NDI", new String[]{"納斯達克指數","纳斯达克指数","Nasdaq Composite"});
	indexNameMap.put("FTSE", new String[]{"倫敦富時100指數","伦敦富时100指数","London FT100"});
	indexNameMap.put("GDAX", new String[]{"法蘭克福DAX指數","法兰克福DAX指数","Frankfurt DAX"});
	indexNameMap.put("FCAC", new String[]{"巴黎CAC40指數","巴黎CAC40指数","Paris CAC 40"});
	indexNameMap.put("USD", new String[]{"美元","美元","USD"});
	indexNameMap.put("JPY", new String[]{"日圓","日圆","JPY"});
	indexNameMap.put("CHF", new String[]{"瑞郎","瑞郎","CHF"});
	indexNameMap.put("CNY", new String[]{"人民幣","人民币","CNY"});
	indexNameMap.put("EUR", new String[]{"歐元","欧元","EUR"});
	indexNameMap.put("HKD", new String[]{"港元","港元","HKD"});
	indexNameMap.put("CAD", new String[]{"加元","加元","CAD"});
	indexNameMap.put("AUD", new String[]{"澳元","澳元","AUD"});
	indexNameMap.put("NZD", new String[]{"紐元","纽元","NZD"});
	indexNameMap.put("GBP", new String[]{"英鎊","英镑","GBP"});
	
}

/**
 * The three unit labels give the Chinese labels for "0" and "1"; any other value, an unknown code
 * included, gets the English letter.
 */
public static String getY(){
	return globalLan.equals("0")?"億":globalLan.equals("1")?"亿":"B";
}

public static String getY1(){
	return globalLan.equals("0")?"百萬":globalLan.equals("1")?"百万":"M";
}

public static String getY2(){
	return globalLan.equals("0")?"千":globalLan.equals("1")?"千":"K";
}


/**
 * copyCode and rollbackCode save and restore searching_code, so a search can be undone.
 */
public static void copyCode(){
	searching_lastcode = searching_code;
}

public static void rollbackCode(){
	searching_code = searching_lastcode;
}

/**
 * Closes the TCP connection, drops the controllers and the history and watch-list collections, and
 * stops the session-renewal timer. Until an init path runs again, the methods that use those
 * lists, or processorController, will fail.
 */
public static void destory(){
	
	if(tcpConnectController != null){
		tcpConnectController.clearOldConnection();
	}
	tcpConnectController=null;
	processorController=null;
	searchCodeHistory=null;
	searchNameHistory=null;
	watchListCode=null;
	
    if (tradeSessionTask != null) {
    	tradeSessionTask.cancel();
    	tradeSessionTask = null;
    }
    if (tradeSessionTimer != null) {
    	tradeSessionTimer.cancel();
    	tradeSessionTimer = null;
    }
}

/**
 * Closes the connection but keeps the controllers, so initConnection can reconnect without init.
 */
public static void destory1(){
	
	if(tcpConnectController != null){
		tcpConnectController.clearOldConnection();
	}

}
/**
 * Closes the connection and drops the controllers, but keeps the history, the watch list and the
 * session timer.
 */
public static void destory2(){
	
	if(tcpConnectController != null){
		tcpConnectController.clearOldConnection();
	}
	tcpConnectController=null;
	processorController=null;

}

/**
 * Only checks that a TCP sender exists; checkNet is the one that asks the device for a connection.
 */
public static boolean checkNetwork(){
	if(tcpConnectController==null||tcpConnectController.getTCPSender()==null)
		return false;
	else
		return true;
}

/**
 * Sends a plain request with a 10-second read timeout and joins the response lines with "|", so
 * "a" and "b" give "a|b". On any exception the buffer holds "posterror" instead, and callers test
 * for that text.
 */
public static StringBuffer getData(String url) {
	StringBuffer sb = new StringBuffer();

	HttpURLConnection con = null;
	BufferedReader in = null;

	int line = 0;
	try {
		URL object = new URL(url);
		con = (HttpURLConnection) object.openConnection();
		con.setReadTimeout(10000);// 10 s
		con.setDoInput(true);
		con.setUseCaches(false);
		con.setInstanceFollowRedirects(true);
		con.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded");
		con.connect();
		in = new BufferedReader(new InputStreamReader(con.getInputStream()),
				512);

		String str = "";
		while ((str = in.readLine()) != null) {
			if (line == 0)
				sb.append(str);
			else
				sb.append("|" + str);
			line++;
		}

	} catch (Exception ex) {
		Log.e("ConnectionTool getData:", ex.toString());
		sb = new StringBuffer("posterror");
	} finally {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
		if (con != null) {
			con.disconnect();
		}
	}
	return sb;
}
/**
 * Posts param and trims the response lines, joining them with no separator. writeBytes sends only
 * the low eight bits of each char, so param must already be ASCII. Only IOException is turned into
 * "posterror".
 */
public static StringBuffer post(String url, String param) {
	StringBuffer sb = new StringBuffer();

	HttpURLConnection con = null;
	DataOutputStream dos = null;
	BufferedReader in = null;

	try {
		URL object = new URL(url);
		con = (HttpURLConnection) object.openConnection();
		con.setReadTimeout(10000);// 10 s
		con.setDoInput(true);
		con.setDoOutput(true);
		con.setRequestMethod("POST");
		con.setUseCaches(false);
		con.setInstanceFollowRedirects(true);
		con.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded");
		con.connect();
		dos = new DataOutputStream(con.getOutputStream());
		dos.writeBytes(param);
		dos.flush();
		in = new BufferedReader(new InputStreamReader(con.getInputStream()),
				512);

		String str = "";
		while ((str = in.readLine()) != null) {
			sb.append(str.trim());
		}

	} catch (IOException ex) {
		Log.e("ConnectionTool post:", ex.toString());
		sb = new StringBuffer("posterror");
	} finally {
		if (dos != null) {
			try {
				dos.close();
			} catch (IOException e1) {
			}
		}
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
		if (con != null) {
			con.disconnect();
		}
	}
	return sb;
}

/**
 * Uses the shared httpClient from initDL and replaces the shared httpGet. The buffer comes back
 * empty on a non-200 status or on any exception, including when httpClient has not been created.
 */
public static StringBuffer get(String url) {
	StringBuffer sb = new StringBuffer();
	httpGet = new HttpGet(url);
	try {
		HttpResponse httpResponse = httpClient.execute(httpGet);
		if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			String strResult = EntityUtils.toString(httpResponse.getEntity());
			sb.append(strResult);
		}
	} catch (Exception e) {
		 
		e.printStackTrace();
	}
	return sb;
}


/**
 * Appends to menuList without clearing it, so callers reset the list first. The list order matters
 * to isNeedReturn, and the futures entry is added only when contain502 is set.
 */
public static void initMenu(){
	isBmp = false;
	isShowNews_Rumor = false;
	menuList.add(new MenuStruct(R.drawable.icon_watchlist_black,R.string.menu_portfolio,Portfolio.class,false,true));
	menuList.add(new MenuStruct(R.drawable.icon_quote_black,R.string.menu_quote,QuoteMain_Flip.class,true,true));
	menuList.add(new MenuStruct(R.drawable.icon_trade_black,R.string.menu_trade,TradeMain.class,false,true));isContainTrade=true;
	
	menuList.add(new MenuStruct(R.drawable.icon_news_black,R.string.menu_news,NewsCommMain.class,false,false));
	menuList.add(new MenuStruct(R.drawable.icon_market_black,R.string.menu_market,MarketMain.class,false,true));
	menuList.add(new MenuStruct(R.drawable.icon_dividend_black,R.string.dividend,Dividend.class,false,false));
	menuList.add(new MenuStruct(R.drawable.icon_ipo_black,R.string.ipo,Ipo.class,false,false));
	menuList.add(new MenuStruct(R.drawable.icon_industry_black,R.string.industry_industry,Industry.class,false,false));
	menuList.add(new MenuStruct(R.drawable.icon_forex_black,R.string.menu_forex,Forex_SS.class,false,true));
	if(contain502){
		menuList.add(new MenuStruct(R.drawable.icon_futures_black,R.string.futures,Futures_main.class,false,true));
	}
	menuList.add(new MenuStruct(R.drawable.icon_news_black,R.string.menu_website,Website.class,false,false));
	menuList.add(new MenuStruct(R.drawable.icon_hti,R.string.home_aboutus,AboutUs.class,false,false));
	menuList.add(new MenuStruct(R.drawable.icon_branch_black,R.string.menu_compsite,CompanySite.class,false,false));

	menuList.add(new MenuStruct(R.drawable.icon_setting_black,R.string.setting,Setting.class,false,false));
}

/**
 * Menu for the mode without a trading login, which initDL builds after its reset; the trade tab is
 * left out here, and isContainTrade keeps the false value set by the reset.
 */
public static void initMenu_dl(){
	isShowNews_Rumor = false;
	menuList.add(new MenuStruct(R.drawable.icon_home_black,R.string.menu_home,Home.class,false));
	menuList.add(new MenuStruct(R.drawable.icon_watchlist_black,R.string.menu_portfolio,com.nortavo.free.Portfolio.class,false));
	menuList.add(new MenuStruct(R.drawable.icon_quote_black,R.string.menu_quote,com.nortavo.free.QuoteMain_Flip.class,true));
	
	menuList.add(new MenuStruct(R.drawable.icon_news_black,R.string.menu_news,NewsCommMain.class,false));
	menuList.add(new MenuStruct(R.drawable.icon_market_black,R.string.menu_market,com.nortavo.free.MarketMain.class,false));
	menuList.add(new MenuStruct(R.drawable.icon_dividend_black,R.string.dividend,Dividend.class,false));
	menuList.add(new MenuStruct(R.drawable.icon_ipo_black,R.string.ipo,Ipo.class,false));
	menuList.add(new MenuStruct(R.drawable.icon_industry_black,R.string.industry_industry,Industry.class,false));
	menuList.add(new MenuStruct(R.drawable.icon_forex_black,R.string.menu_forex,Forex.class,false,false));

	menuList.add(new MenuStruct(R.drawable.icon_setting_black,R.string.setting,Setting.class,false));
}

/**
 * Same as initMenu but with the classes from the other package; it also sets isBmp and
 * isContainTrade, and it always leaves out the futures entry.
 */
public static void initMenu_dlContainTrade(){
	isShowNews_Rumor = false;
	isBmp =true;
	
	menuList.add(new MenuStruct(R.drawable.icon_watchlist_black,R.string.menu_portfolio,com.nortavo.free.Portfolio.class,false,true));
	menuList.add(new MenuStruct(R.drawable.icon_quote_black,R.string.menu_quote,com.nortavo.free.QuoteMain_Flip.class,true,true));
	menuList.add(new MenuStruct(R.drawable.icon_trade_black,R.string.menu_trade,TradeMain.class,false,false));isContainTrade=true;
	
	menuList.add(new MenuStruct(R.drawable.icon_news_black,R.string.menu_news,NewsCommMain.class,false,false));
	menuList.add(new MenuStruct(R.drawable.icon_market_black,R.string.menu_market,com.nortavo.free.MarketMain.class,false,true));
	menuList.add(new MenuStruct(R.drawable.icon_dividend_black,R.string.dividend,Dividend.class,false,false));
	menuList.add(new MenuStruct(R.drawable.icon_ipo_black,R.string.ipo,Ipo.class,false));
	menuList.add(new MenuStruct(R.drawable.icon_industry_black,R.string.industry_industry,Industry.class,false,false));
	menuList.add(new MenuStruct(R.drawable.icon_forex_black,R.string.menu_forex,Forex.class,false,false));
   
	menuList.add(new MenuStruct(R.drawable.icon_news_black,R.string.menu_website,Website.class,false,false));
	menuList.add(new MenuStruct(R.drawable.icon_hti,R.string.home_aboutus,AboutUs.class,false,false));
	menuList.add(new MenuStruct(R.drawable.icon_branch_black,R.string.menu_compsite,CompanySite.class,false,false));
	menuList.add(new MenuStruct(R.drawable.icon_setting_black,R.string.setting,Setting.class,false,false));
}

/**
 * True only when the menu has more than five entries and the first entry for cls is at index 4 or
 * later. With initMenu's order, Dividend at index 5 gives true and the quote screen at index 1
 * gives false; a class not in the menu gives false.
 */
public static boolean isNeedReturn(Class cls){
	boolean result = false;
	if(menuList.size()>5){
		for(int i=0;i<menuList.size();i++){
			if(menuList.get(i).getCls().equals(cls)){
				if(i>3){
					result = true;
				}
				break;
			}
		}
	}
	return result;
}

/**
 * Renews the session on a daemon timer every 14 minutes, starting 14 minutes after this call, at a
 * fixed rate; destory cancels it.
 */
public static void initTimerforSessionExpired(Resources res, String sessionId){
	tradeSessionTimer = new Timer(true);
	
	final Resources resCopy = res;
	final String sessionIdCopy = sessionId;
	
    tradeSessionTask = new TimerTask() {
        public void run() {
        	Util.renewSession(resCopy,sessionIdCopy);
        }
    };
    
    long delay = 14 * 60 * 1000;
    long intevalPeriod = 14 * 60 * 1000;
    // schedules the task to be run in an interval
    tradeSessionTimer.scheduleAtFixedRate(tradeSessionTask, delay, intevalPeriod);
}

/**
 * True only when there is an active network that reports itself connected and in the CONNECTED
 * state; any exception gives false.
 */
public static boolean checkNet(Context context) {
	try {
		boolean bisConnFlag = false;
		ConnectivityManager conManager = (ConnectivityManager) context	.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conManager != null) {
			NetworkInfo network = conManager.getActiveNetworkInfo();
			if (network != null) {
				bisConnFlag = network.isConnected() && (network.getState() == NetworkInfo.State.CONNECTED) ? true : false;
				if (bisConnFlag) {
					return true;
				}
			}
		}
	} catch (Exception e) {
		return false;
	}
	return false;
}

/**
 * Clears the industry screen's trading flag, and asks the quote screen for the real-time view when
 * the product id is "1". userProductId must not be null here, and every init path sets it.
 */
public static void jumpToQuote(Activity activity){
	Industrytop20.is_showTrading=false;
	if(userProductId.equals("1")){
		jumpForRTQuote = true;
	}
	((ScrollableTabActivity) activity).setCurrentTab(QUOTE_INDEX);
}

/**
 * Does nothing at 480 pixels or narrower. Otherwise the width left after the margins is split
 * evenly among the views, and the height keeps the image's aspect ratio. For example, 720 wide
 * with 20 + 20 margins and two views gives 340 each, and a 200×100 image then gives a height of
 * 170.
 */
public static void changeImageViewMatrix(Context ctx,int imgId,float left,float right,ImageView... ivs) {
	if(ScreenWidth>480){
		Bitmap bitmap = BitmapFactory.decodeResource(ctx.getResources(), imgId);
	    float bitmap_factor = (float) bitmap.getWidth() / bitmap.getHeight();
	    
	    int len = ivs.length;  
	    int iv_w =  Math.round((ScreenWidth - left-right) / len);
	    int iv_h = Math.round(iv_w / bitmap_factor);		
	    for (ImageView iv : ivs) {
	      ViewGroup.LayoutParams vl = iv.getLayoutParams();
	      vl.width = iv_w;
	      vl.height = iv_h;
	      iv.setLayoutParams(vl);
	    }
	}
  }

/**
 * A null or empty list is ignored; otherwise each entry is saved as
 * saveSearchStock(RecentSearchStruct) saves a single one.
 */
public static void saveSearchStock(List<RecentSearchStruct> list){
	if(list==null||list.isEmpty()){
		return;
	}
	for(RecentSearchStruct s:list){
		saveSearchStock(s);
	}
}

/**
 * Creates the store on first use, so this works even before init has run.
 */
public static void saveSearchStock(RecentSearchStruct se) {
	if(se==null){
		return;
	}
	if(recentStocks==null){
		recentStocks= new RecentSearchStocks();
	}
	recentStocks.add2Map(se.getCode(), se.getName_tc(), se.getName_sc(),
			se.getName_eng(), se.getBoardLot(), se.getCurrency(),
			se.getSpreadType(), se.getQuoteType());
}

/**
 * Creates an empty store on first use and lets RecentSearchStocks answer the lookup.
 */
public static RecentSearchStruct getRecentStock(String code){
	if(recentStocks==null){
		recentStocks= new RecentSearchStocks();
	}
	return recentStocks.getRecentStock(code);
}
public static String getUserCount() {
	return userCount;
}

public static void setUserCount(String usercount) {
	userCount = usercount;
}

public static String getUserDataType() {
	return userDataType;
}

public static void setUserDataType(String userdatatype) {
	userDataType = userdatatype;
}

/**
 * Defaults stay until initRTUserCount reads a reply that has these keys.
 */
private static String userCount = "0";
private static String userDataType = "D";

public static String loginStatus = "";

/**
 * Runs on a new thread, using the httpClient from initDL and the timestamp from loginDL. From
 * "snapshot" only the first character is kept, in upper case, so "yes" gives "Y", and an empty
 * value gives "D".
 */
public static void initRTUserCount() {
	DLQuoteFormatter dlq = new DLQuoteFormatter();
	new Thread() {
		public void run() {
			HashMap<String, String> map = dlq.formatDLQuote((ConnectionTool.get(
					quote_url + "?LOGIN_TIMESTAMP=" + dl_timestamp + "&code=0&lang=chi&feed=true")).toString());
			if ((map != null)) {
				if (map.containsKey("quotecount"))
					userCount = map.get("quotecount");
				if (map.containsKey("snapshot"))
					userDataType = map.get("snapshot") == null ? "D" : 
						(map.get("snapshot").length() > 0 ? 
								map.get("snapshot").substring(0, 1).toUpperCase() : "D");
		      

			}

		};
	}.start();
}

/**
 * Returns null instead of an empty list when the GET gives no lines.
 */
public static List<String> GetFromHttpServer4IqPortf(String urlStr) {
	HTTPConnectController controller = new HTTPConnectController();
	List<String> check = controller.sendGetData_Get(urlStr, null, false);
	if (check == null || check.size() <= 0){
		check = null;
	}
	return check;
}

public static HashMap<String, String> loginDataMap = null;
}

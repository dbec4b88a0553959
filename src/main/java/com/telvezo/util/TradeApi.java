/*
 * Sends pipe-delimited POST requests to the trade server and returns the raw response text.
 * sendRequest does all the network work, and sendUserSettings and getHolding only build the URL
 * and the request body before calling it. getHolding runs on its own thread, then hands the number
 * of shares held to the holding handler of the calling quote screen. Failures come back as
 * return-code strings, not exceptions.
 */
package com.telvezo.util;

import android.app.Activity;
import android.content.res.Resources;
import android.util.Log;

import com.telvezo.Activity.ClientPortfolioActivity;
import com.telvezo.struct.ClientPortfolioStruct;
import com.nortavo.android.ConnectionTool;
import com.nortavo.android.Quote;
import com.nortavo.android.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class TradeApi {

	/**
	 * Connect timeout is 30 s and read timeout is 60 s, both in milliseconds.
	 */
	private static final int CONN_TIMEOUT = 30000;
	private static final int READ_TIMEOUT = 60000;
	private static final String TAG = "APIMsgThread";
	
	public static final HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
		@Override
		public boolean verify(String hostname, SSLSession session) {
			return true;
		}
	};

	/**
	 * The result is one of three things: the response body, "RTN_CONNECTION" if the writer reports
	 * an error before anything is sent, or "RTN00001" if any exception occurs along the way. The
	 * connection and streams are closed in every case.
	 */
	public static String sendRequest(String urlPath, String requestMsg) {

		HttpURLConnection connection = null;
		PrintWriter out = null;
		BufferedReader in = null;
		StringBuffer sb = new StringBuffer();
		// Stays at this value only when checkError is true, because then nothing is sent or read.
		String strRead = "RTN_CONNECTION";

		try {
			URL url = null;
			try {
				url = new URL(urlPath);
				if (url.getProtocol().toUpperCase().equals("HTTPS")) {
					HttpsURLConnection https;
					if(ConnectionTool.supportSelfSign){
						trustAllHosts();
						https = (HttpsURLConnection) url.openConnection();
						https.setHostnameVerifier(DO_NOT_VERIFY);
					} else {
						https = (HttpsURLConnection) url.openConnection();
					}
					connection = https;
				} else {
					connection = (HttpURLConnection) url.openConnection();
				}

				connection.setConnectTimeout(CONN_TIMEOUT);
				connection.setReadTimeout(READ_TIMEOUT);

				connection.setDoInput(true);
				connection.setDoOutput(true);
				connection.setUseCaches(false);
				connection.setRequestMethod("POST");
				connection.connect();
				out = new PrintWriter(connection.getOutputStream());
				if (out != null && !out.checkError()) {
					out.print(requestMsg);
					out.flush();

					in = new BufferedReader(new InputStreamReader(connection.getInputStream()), 512);

					if (in == null) {

					} else {
						// readLine drops line terminators, so a response of several lines comes
						// back joined into one string with no separators.
						for (String strLine=in.readLine(); strLine != null; strLine=in.readLine()) {
							sb.append(strLine);
						}
						strRead = sb.toString();
					}

				}
			} catch (Exception e) {
				Log.e(TAG, "Exception:" + e.getMessage());
				if (Log.isLoggable(TAG, Log.ERROR)) {
					Log.e(TAG, "Exception:" + e.getMessage());
				}
				strRead = "RTN00001";
			}

		} finally {
			closeConnection(connection, out, in);
		}
		return strRead;
	}
	
	/**
	 * Posts the session, key and value as one body "a|b|c", each passed first through
	 * Util.turnUTF, to the user-settings path appended to ConnectionTool.trade_url.
	 */
	public static String sendUserSettings(String sessionID,String apiKey,String apiValue) {
		Resources res = Util.GLOBAL_ACTIVITY.getResources();
		String urlPath = ConnectionTool.trade_url + res.getText(R.string.user_settings_url).toString();
		
		List<String> argList = new ArrayList<String>();
		argList.add(sessionID);
		argList.add(apiKey);
		argList.add(apiValue);
		
		StringBuffer sb = new StringBuffer();
		if (argList != null && argList.size() > 0) {
			int k = argList.size();
			// Puts a "|" after each argument except the last. With three arguments this makes two
			// separators and no trailing one.
			for (int j = 0; j < k - 1; j++) {
				sb.append(Util.turnUTF(argList.get(j))).append("|");					
			}
			sb.append(Util.turnUTF(argList.get(k - 1)));
		}
		
		return sendRequest(urlPath, sb.toString());
	}

	/**
	 * Each argument may be null and is then skipped. An IOException while closing the reader is
	 * ignored, so disconnect still runs.
	 */
	public static void closeConnection(HttpURLConnection connection, PrintWriter out, BufferedReader in) {
		
		if (out != null) {
			out.close();
		}
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
		if (connection != null) {
			connection.disconnect();
		}
	}
	
	public static void trustAllHosts() {
        // Create a trust manager that does not validate certificate chains
        TrustManager[] trustAllCerts = new TrustManager[] { new X509TrustManager() {
                @Override
                public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                        return new java.security.cert.X509Certificate[] {};
                }

                @Override
                public void checkClientTrusted(X509Certificate[] chain,
                                String authType) throws CertificateException {
                }

				@Override
				public void checkServerTrusted(X509Certificate[] chain,
						String authType) throws CertificateException {					
				}
        } };

        try {
                SSLContext sc = SSLContext.getInstance("TLS");
                sc.init(null, trustAllCerts, new SecureRandom());
                HttpsURLConnection
                                .setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
                e.printStackTrace();
        }
	}
	
    /***
     * Queries the client portfolio and passes the quantity held of the stock
     * (or -1 if none) to the quote screen's holding handler.
     * @param quote
     * @param stockCode
     */
    public static void getHolding(final Activity quote , final String stockCode) {
		// The request runs off the caller's thread. Its only output is the message sent to the
		// quote screen's handler.
		Thread thread = new Thread() {

			// Returns -1 in any of these cases: the request failed with "RTN00001", the reply is
			// not JSON, totalRecord is not positive, the portfolio list is missing, no holding
			// matches, or the matched quantity fails to parse.
			public int getStockOnHand(String strRet) {
				ArrayList<ClientPortfolioStruct> result = new ArrayList<ClientPortfolioStruct>();
				if (!strRet.equals("RTN00001") && Util.isJSON(strRet)) {

					Map<String, String> temp = Util.getJSONData(strRet);

					if (temp.containsKey("returnCode") && temp.containsKey("totalRecord")
							&& Integer.parseInt(temp.get("totalRecord")) > 0
							&& temp.containsKey("portfolioHoldingList")) {
						result = ClientPortfolioActivity.getJSONClientPortfolio(strRet, false);
					}
				}

				int ret = -1;
				for (int i = 0; i < result.size(); i++) {
					// Both codes go through Util.trimStockCode before comparing, so a padded code
					// from the server can match the caller's code. The first match wins.
					if (Util.trimStockCode(result.get(i).getStockCode()).equals(Util.trimStockCode(stockCode))) {
						try {
							ret = Integer.parseInt(Util.Str2Num(result.get(i).getStockOnHand()));
						} catch (Exception e) {
						}
						break;
					}
				}

				return ret;
			}

			@Override
			public void run() {
				// Does nothing, and sends no message, unless the trade feature is present.
				if (ConnectionTool.isContainTrade) {
					int ret = -1;
					Resources res = Util.GLOBAL_ACTIVITY.getResources();
					String sessionId = ConnectionTool.loginDataMap.get("sessionId");
					String accountId = ConnectionTool.loginDataMap.get("accountId");
					// Pads the code to five digits, so "700" becomes "00700". A code that is not
					// numeric throws NumberFormatException here, inside the thread.
					String stockCodeTmp = String.format("%05d", Integer.valueOf(stockCode));
					StringBuffer sb = null;
					String url = ConnectionTool.trade_url + res.getText(R.string.clientportfolio_url).toString();
					sb = new StringBuffer();
					// Each field is URL-encoded as UTF-8 and falls back to the raw text if
					// encoding is unsupported. The body then reads sessionId|accountId|stockCode.
					try {
						sb.append(URLEncoder.encode(sessionId, "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						sb.append(sessionId);
					}
					sb.append("|");
					try {
						sb.append(URLEncoder.encode(accountId, "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						sb.append(accountId);
					}
					sb.append("|");
					try {
						sb.append(URLEncoder.encode(stockCodeTmp, "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						sb.append(stockCodeTmp);
					}
					String strRet = TradeApi.sendRequest(url, sb.toString());

					ret = getStockOnHand(strRet);

					// The holding quantity, or -1, goes out as the message's what code. A calling
					// activity that is neither Quote class receives nothing.
					if (quote instanceof Quote) {
						((Quote) quote).holdingMsgHandler.sendEmptyMessage(ret);
					} else if(quote instanceof com.nortavo.free.Quote) {
						((com.nortavo.free.Quote) quote).holdingMsgHandler.sendEmptyMessage(ret);						
					}
				}
			}
		};
		thread.start();
	}

	
	
}

package com.nortavo.android;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.talrotia.android.formatter.FreePortfolioFormatter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Quote search, hosted by the tab host (forQuoteSearchOnly). The typed code and the recently
 * searched codes that start with it are looked up; the known ones are listed as "code name", and a
 * tap opens that code on the quote tab.
 *
 * Source: GET R.string.portfolio_rt_for_free + "?code=c1,c2,..." (as QuoteIntegrate), reply
 *   [{"Timestamp":"...","MultiQuote":[{"Code":"700","Name":"...","NameEng":"...","Nominal":"...",...}]}]
 * read by FreePortfolioFormatter.formatForFreePortfolioContent into [timestamp, rows]. A row whose
 * Name, NameEng and Nominal are all empty, "-" or "--" is an unknown code and is left out.
 */
public class Quote_Search extends Activity {

	EditText quote_search_inputcode;
	Button quote_search_button;
	ListView quote_search_listview;
	ArrayList<String> codes = new ArrayList<String>();
	ArrayList<String> names = new ArrayList<String>();
	ArrayList<Object> totalList;

	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			codes.clear();
			names.clear();
			if (totalList.size() > 1) {
				for (HashMap<String, String> hs : (ArrayList<HashMap<String, String>>) totalList.get(1)) {
					if (isEmpty(hs.get("Name")) && isEmpty(hs.get("NameEng")) && isEmpty(hs.get("Nominal")))
						continue;
					String code = hs.get("Code").replaceFirst("^0+(?!$)", "");
					codes.add(code);
					names.add(code + "  " + CodeNameProcess.processCodeName(hs.get("Name"), hs.get("NameEng")));
				}
			}
			if (codes.size() == 0) {
				Toast.makeText(Quote_Search.this, getResources().getString(R.string.no_data), Toast.LENGTH_SHORT)
						.show();
			}
			quote_search_listview.setAdapter(new ArrayAdapter<String>(Quote_Search.this,
					R.layout.quote_search_text, names));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quote_search);
		quote_search_inputcode = (EditText) findViewById(R.id.quote_search_inputcode);
		quote_search_button = (Button) findViewById(R.id.quote_search_button);
		quote_search_listview = (ListView) findViewById(R.id.quote_search_listview);

		quote_search_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String code = quote_search_inputcode.getText().toString().trim();
				if (code.length() == 0) {
					Toast.makeText(Quote_Search.this, getResources().getString(R.string.keyboard_emptycode),
							Toast.LENGTH_SHORT).show();
				} else if (!code.matches("[0-9]+")) {
					Toast.makeText(Quote_Search.this, getResources().getString(R.string.keyboard_errorcode),
							Toast.LENGTH_SHORT).show();
				} else {
					// Leading zeros dropped, as the quote screens key codes: "00700" is "700".
					search(code.replaceFirst("^0+(?!$)", ""));
				}
			}
		});

		quote_search_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ConnectionTool.searching_code = codes.get(position);
				ConnectionTool.jumpToQuote(getParent());
			}
		});
	}

	/**
	 * Looks up code and the recent codes starting with it, in one request off the UI thread.
	 */
	private void search(String code) {
		String param = "?code=" + code;
		for (String recent : ConnectionTool.searchCodeHistory) {
			if (recent.startsWith(code) && !recent.equals(code))
				param = param + "," + recent;
		}
		final String url = getResources().getString(R.string.portfolio_rt_for_free) + param;
		new Thread() {
			public void run() {
				super.run();
				totalList = new FreePortfolioFormatter().formatForFreePortfolioContent(ConnectionTool
						.getFromHttpServer(url));
				mHandler.sendEmptyMessage(0);
			}
		}.start();
	}

	private boolean isEmpty(String s) {
		return s == null || s.trim().equals("") || s.trim().equals("-") || s.trim().equals("--");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key events are handled by the tab host.
		return getParent().onKeyDown(keyCode, event);
	}
}

package com.nortavo.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.telvezo.util.Util;

/**
 * Settings screen shown as a child of ScrollableTabActivity; every handler casts getParent() to
 * that type, so hosting it elsewhere throws ClassCastException.
 */
public class Setting extends Activity {

    ArrayAdapter<String>mAdapter;
    Spinner setting_language,
		   setting_color,
		   setting_update,
		   setting_plusandminus,
		   setting_portfolio,
		   setting_timeout,
		   setting_chartMode;
	boolean setting_languageIsFirst,
			setting_colorIsFirst,
			setting_updateIsFirst,
			setting_plusandminusIsFirst,
			setting_portfolioIsFirst,
			setting_timeoutIsFirst,
			setting_chartModeIsFirst;
	TableLayout tablelayout_setting;
	Button setting_logout,setting_disclaimer,btn_modifypwd,btn_transaction_protection;
	TableRow tableRow_plusandminus,tableRow_update,tableRow_portfolio,tableRow_timeout,tableRow_language,tableRow_color;
	TextView setting_timeout_textview;
	Button newsContent_returnbutton;
	LayoutInflater inflater;

	/**
	 * One view inflated once and reused as the only ListView row, so the widgets looked up from it
	 * in onCreate are the ones the user sees.
	 */
	private View mConvertView;
	private ListView lv;

    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	Log.e("com.talrotia.android Setting", "onCreate");
		setContentView(R.layout.setting);

		lv = (ListView) findViewById(R.id.lv);
		// Widgets are found in this view, not the activity layout; findViewById on the activity
		// would not reach them.
		mConvertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.setting_listview, null);
		lv.setAdapter(new MyAdapter());
		// The list has only one row, so no dividers are drawn.
		lv.setDivider(null);

		// the first selection callback comes from the initial setSelection and is skipped
    	setting_languageIsFirst = true;
    	setting_colorIsFirst = true;
    	setting_plusandminusIsFirst = true;
    	setting_portfolioIsFirst = true;
    	setting_updateIsFirst = true;
    	setting_timeoutIsFirst = true;
		setting_chartModeIsFirst = true;

		setting_language = (Spinner)mConvertView.findViewById(R.id.setting_language);
		setting_color = (Spinner)mConvertView.findViewById(R.id.setting_color);
		setting_update = (Spinner)mConvertView.findViewById(R.id.setting_update);
		setting_plusandminus = (Spinner)mConvertView.findViewById(R.id.setting_plusandminus);
		setting_logout= (Button)mConvertView.findViewById(R.id.setting_logout);
		setting_disclaimer = (Button)mConvertView.findViewById(R.id.setting_disclaimer);
		btn_modifypwd = (Button)mConvertView.findViewById(R.id.btn_modifyPwd);
		btn_transaction_protection = (Button)mConvertView.findViewById(R.id.btn_transaction_protection);

		setting_portfolio = (Spinner)mConvertView.findViewById(R.id.setting_portfolio);
		setting_timeout = (Spinner)mConvertView.findViewById(R.id.setting_timeout);

		tableRow_plusandminus = (TableRow)mConvertView.findViewById(R.id.tableRow_plusandminus);
		tableRow_update = (TableRow)mConvertView.findViewById(R.id.tableRow_update);
		tableRow_portfolio = (TableRow)mConvertView.findViewById(R.id.tableRow_portfolio);
		tableRow_timeout = (TableRow)mConvertView.findViewById(R.id.tableRow_timeout);

		setting_chartMode = (Spinner)mConvertView.findViewById(R.id.setting_chart_mode);

		// Trade-only controls; the plus/minus row is hidden again below when not logged in,
		// whatever this flag says.
		if(ConnectionTool.isContainTrade){
			tableRow_plusandminus.setVisibility(View.VISIBLE);
			btn_modifypwd.setVisibility(View.VISIBLE);
		}else{
			tableRow_plusandminus.setVisibility(View.GONE);
			btn_modifypwd.setVisibility(View.GONE);
		}
		// When logged in on the Bmp path, the update and portfolio rows stay hidden; timeout,
		// logout and transaction protection appear for any login.
		if(ConnectionTool.isLoginOn){
			if(ConnectionTool.isBmp){
				tableRow_update.setVisibility(View.GONE);
				tableRow_portfolio.setVisibility(View.GONE);
			}else{
				tableRow_portfolio.setVisibility(View.VISIBLE);
				tableRow_update.setVisibility(View.VISIBLE);
			}
			tableRow_timeout.setVisibility(View.VISIBLE);
			setting_logout.setVisibility(View.VISIBLE);
			btn_transaction_protection.setVisibility(View.VISIBLE);
		}else{
			tableRow_plusandminus.setVisibility(View.GONE);
			tableRow_update.setVisibility(View.GONE);
			tableRow_portfolio.setVisibility(View.GONE);
			tableRow_timeout.setVisibility(View.GONE);
			setting_logout.setVisibility(View.GONE);

			setting_disclaimer.setVisibility(View.GONE);
			btn_transaction_protection.setVisibility(View.GONE);
		}

		mAdapter = new ArrayAdapter<String>(this, R.layout.myspinner, getResources().getStringArray(R.array.setting_language));
		mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		setting_language.setAdapter(mAdapter);

		mAdapter = new ArrayAdapter<String>(this, R.layout.myspinner, getResources().getStringArray(R.array.setting_color));
		mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		setting_color.setAdapter(mAdapter);

		mAdapter = new ArrayAdapter<String>(this, R.layout.myspinner, getResources().getStringArray(R.array.setting_update));
		mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		setting_update.setAdapter(mAdapter);

		mAdapter = new ArrayAdapter<String>(this, R.layout.myspinner, getResources().getStringArray(R.array.setting_plusandminus));
		mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		setting_plusandminus.setAdapter(mAdapter);

		String temp[] = getResources().getStringArray(R.array.setting_portfolio);
		// The resource array needs at least two entries, and the second must contain "("; without
		// one, indexOf gives -1 and setSpan throws.
		SpannableString ss[] = new SpannableString[]{new SpannableString(temp[0]),new SpannableString(temp[1])};
		int start = temp[1].indexOf("(");
		int end = temp[1].length();

		// The text from "(" to the end is drawn smaller, at 10 px scaled by density. For example,
		// density 2.0 gives a 20 px span.
		ss[1].setSpan(new AbsoluteSizeSpan(((int)(10*ConnectionTool.density))), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ArrayAdapter<SpannableString> adapter4iq = new ArrayAdapter<SpannableString>(this, R.layout.myspinner4portfolio, ss);
		adapter4iq.setDropDownViewResource(R.layout.myspinner_item);
		setting_portfolio.setAdapter(adapter4iq);

		mAdapter = new ArrayAdapter<String>(this, R.layout.myspinner, getResources().getStringArray(R.array.setting_timeout));
		mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		setting_timeout.setAdapter(mAdapter);

        // Same layout as the portfolio spinner: two entries, with the bracketed tail of the second
        // shrunk.
        String tempTwo[] = getResources().getStringArray(R.array.setting_chart_mode);
        SpannableString ssTwo[] = new SpannableString[]{new SpannableString(tempTwo[0]), new SpannableString(tempTwo[1])};
        int startTwo = tempTwo[1].indexOf("(");
        int endTwo = tempTwo[1].length();

        ssTwo[1].setSpan(new AbsoluteSizeSpan(((int) (10 * ConnectionTool.density))), startTwo, endTwo, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ArrayAdapter<SpannableString> adapter4chart = new ArrayAdapter<SpannableString>(this, R.layout.myspinner4portfolio, ssTwo);

        adapter4chart.setDropDownViewResource(R.layout.myspinner_item);
        setting_chartMode.setAdapter(adapter4chart);

		tablelayout_setting = (TableLayout)mConvertView.findViewById(R.id.tablelayout_setting);
		// Stored settings are index strings parsed into positions, so they must be numeric and
		// within each array's range. A non-number throws NumberFormatException.
		setting_language.setSelection(Integer.parseInt(ConnectionTool.globalLan));
		setting_color.setSelection(Integer.parseInt(ConnectionTool.arrowColor));
		setting_update.setSelection(Integer.parseInt(ConnectionTool.updateType));
		setting_plusandminus.setSelection(Integer.parseInt(ConnectionTool.add_Sub));
		setting_portfolio.setSelection(Integer.parseInt(ConnectionTool.portfolioType));
		// Timeout is already held as an int index.
		setting_timeout.setSelection(ConnectionTool.timeout);
        setting_chartMode.setSelection(Integer.parseInt(ConnectionTool.chartMode));

		inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);

		setting_language.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				if(setting_languageIsFirst)
					setting_languageIsFirst = false;
				else{
					Log.e("setting_language onItemSelected","yes");
                    // changeSetting always takes all seven positions in the order language, color,
                    // update, plus/minus, timeout, portfolio, chart mode. Each listener puts its
                    // own new value in its slot and reads the rest from the spinners.
                    ConnectionTool.changeSetting(arg2, setting_color.getSelectedItemPosition(), setting_update.getSelectedItemPosition(),
                            setting_plusandminus.getSelectedItemPosition(), setting_timeout.getSelectedItemPosition(),
                            setting_portfolio.getSelectedItemPosition(), setting_chartMode.getSelectedItemPosition());
					// Runs after the settings are saved with the new language index.
					ConnectionTool.changeLan(getBaseContext(), arg2);
					ConnectionTool.changeLan(getParent(), arg2);
					if (ConnectionTool.isContainTrade) {
						// For a trade login, the language code from getLanguage is sent with the
						// session id.
						String sessionId = ConnectionTool.loginDataMap.get("sessionId");

						Util.changeLanguage(Setting.this.getResources()
								, sessionId, getLanguage());
					}
					((ScrollableTabActivity)Setting.this.getParent()).forSettingOnly(true);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});

		setting_color.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				if(setting_colorIsFirst)
					setting_colorIsFirst = false;
				else{
					Log.e("setting_color onItemSelected","yes");
					ConnectionTool.changeSetting(setting_language.getSelectedItemPosition(),arg2,setting_update.getSelectedItemPosition(),
							setting_plusandminus.getSelectedItemPosition(),setting_timeout.getSelectedItemPosition(),
							setting_portfolio.getSelectedItemPosition(), setting_chartMode.getSelectedItemPosition());
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});

		setting_update.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				if(setting_updateIsFirst)
					setting_updateIsFirst = false;
				else{
					Log.e("setting_update onItemSelected","yes");
					ConnectionTool.changeSetting(setting_language.getSelectedItemPosition(),setting_color.getSelectedItemPosition(),arg2,
							setting_plusandminus.getSelectedItemPosition(),setting_timeout.getSelectedItemPosition(),
							setting_portfolio.getSelectedItemPosition(), setting_chartMode.getSelectedItemPosition());
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});

		setting_plusandminus.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				if(setting_plusandminusIsFirst)
					setting_plusandminusIsFirst = false;
				else{
					Log.e("setting_plusandminus onItemSelected","yes");
					ConnectionTool.changeSetting(setting_language.getSelectedItemPosition(),setting_color.getSelectedItemPosition(),setting_update.getSelectedItemPosition(),
							arg2,setting_timeout.getSelectedItemPosition(),
							setting_portfolio.getSelectedItemPosition(), setting_chartMode.getSelectedItemPosition());
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});

		setting_portfolio.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				if(setting_portfolioIsFirst)
					setting_portfolioIsFirst = false;
				else{
					ConnectionTool.changeSetting(setting_language.getSelectedItemPosition(),setting_color.getSelectedItemPosition(),setting_update.getSelectedItemPosition(),
							setting_plusandminus.getSelectedItemPosition(),setting_timeout.getSelectedItemPosition(),
							arg2, setting_chartMode.getSelectedItemPosition());
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});

		setting_timeout.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				if(setting_timeoutIsFirst)
					setting_timeoutIsFirst = false;
				else{
					ConnectionTool.changeSetting(setting_language.getSelectedItemPosition(),setting_color.getSelectedItemPosition(),setting_update.getSelectedItemPosition(),
							setting_plusandminus.getSelectedItemPosition(),arg2,
							setting_portfolio.getSelectedItemPosition(), setting_chartMode.getSelectedItemPosition());
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});

		setting_disclaimer.setOnClickListener( new Button.OnClickListener(){

			public void onClick(View v) {
				View dialogLayout = inflater.inflate(R.layout.disclaimer, null);
				  AlertDialog.Builder builder=new AlertDialog.Builder(Setting.this);
				  builder.setTitle(getResources().getString(R.string.setting_disclaimer)).
				  		  setCancelable(true).
				  		  setIcon(R.drawable.ic_launcher_iq1).
				  		  setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
					  		  	// Empty on purpose: the positive button just closes the dialog.
					  		  	public void onClick(DialogInterface dialog, int which) {
				            }
	              }).setView(dialogLayout);
				  AlertDialog dialog = builder.create();
				  dialog.show();
			}

		});

        setting_chartMode.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                // Chart mode also switches the parent's orientation, passing true only for the
                // first entry, before the choice is saved.
                if (setting_chartModeIsFirst)
                    setting_chartModeIsFirst = false;
                else {
					((ScrollableTabActivity) Setting.this.getParent()).setOrientation(arg2 == 0);
					ConnectionTool.changeSetting(setting_language.getSelectedItemPosition(), setting_color.getSelectedItemPosition(), setting_update.getSelectedItemPosition(),
                            setting_plusandminus.getSelectedItemPosition(), setting_timeout.getSelectedItemPosition(),
                            setting_portfolio.getSelectedItemPosition(), arg2);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }

        });

		setting_logout.setOnClickListener( new Button.OnClickListener(){

			public void onClick(View v) {
				((ScrollableTabActivity)Setting.this.getParent()).openLogoutDialogForBack();
			}
		});

		btn_modifypwd.setOnClickListener( new Button.OnClickListener(){

			public void onClick(View v){
				((ScrollableTabActivity)Setting.this.getParent()).forMorePage(ModifyPwd.class);
			}
		});

		btn_transaction_protection.setOnClickListener(new Button.OnClickListener(){

			public void onClick(View v) {
				((ScrollableTabActivity)Setting.this.getParent()).forMorePage(TransactionProtection.class);
			}
		});

		newsContent_returnbutton = (Button)findViewById(R.id.newsContent_returnbutton);
		newsContent_returnbutton.setOnClickListener( new Button.OnClickListener(){

			public void onClick(View v){

				((ScrollableTabActivity)Setting.this.getParent()).forMoreBackPage();
			}
		});

	}

	/**
	 * Maps the stored language index to a one-letter code: 0 to "B", 1 to "G" and 2 to "E". Any
	 * other index falls back to "B", but a non-numeric value throws.
	 */
	private String getLanguage(){
		int lan = Integer.parseInt(ConnectionTool.globalLan);
		switch ( lan ){
			case 0:
				return "B";
			case 1:
				return "G";
			case 2:
				return "E";
			default:
				return "B";
		}
	}

	protected void onResume() {
    	Log.e("Setting", "onResume");
    	super.onResume();
    }

	/**
	 * Fixed one-row adapter that always serves the pre-inflated mConvertView.
	 */
	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The only row is always mConvertView, so a recycled convertView is that same view and
			// is returned as is.
			if (convertView == null) {
				convertView = mConvertView;
			}
			return convertView;
		}
	}
}

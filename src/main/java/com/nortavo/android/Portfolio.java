/*
 * Runs a two-page quote list inside a ScrollableTabActivity tab: page 0 lists recent searches and
 * page 1 lists either a local watch list (portfolio type "0") or a server-held IQ portfolio with
 * holdings (portfolio type "1"). onResume loads the codes into portfolioCodes and resultMap, then
 * sendRequest subscribes to quotes and index codes over the TCP sender. Each quote batch waits in
 * the static quoteQueueList until mHandler passes it to _refresh, which fills the DataStruct rows
 * and the index bar that MyAdapter draws. Adds, edits, deletes and reordering go to the server
 * over HTTP on worker threads and report back to the UI thread through mHandler messages or
 * runOnUiThread. The static mPorfolioStatus map holds each row's display order and expanded flag
 * and is shared by every instance.
 */
package com.nortavo.android;

import android.app.DatePickerDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrotia.android.formatter.IQPortfolioFormatter;
import com.talrotia.components.TouchInterceptor;
import com.talrotia.processor.ProcessorController;
import com.talrotia.storage.struct.QuoteQueue;
import com.talrotia.storage.struct.QuoteStruct;
import com.talrotia.storage.struct.fieldstruct.FieldInfoList;
import com.talrotia.utilities.ColorArrowUtil;
import com.talrotia.utilities.StockFormatter;
import com.talrotia.utilities.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity must run as a child of a ScrollableTabActivity, because onCreate, the item click
 * handler and onActivityResult cast getParent() to that type and read views from the parent's
 * layout.
 */
@SuppressWarnings({ "deprecation", "unchecked" })
public class Portfolio extends ListActivity {
    // Only used to decide whether the SUCCESS_DEL handler prints the stack trace when
    // unsubscribing deleted codes fails.
    static final boolean ISDEBUG = true;
    private boolean isRecoding = false;
    TouchInterceptor list;
    TextView title;
    ImageView search_recent_btn, mywatchlist_btn, edit_mywatch;
    Button edit_finish;
    ImageView add_protfolio, refresh, mywatch_searchImage;
    RelativeLayout.LayoutParams edit_mywatch_Layout, edit_finish_Layout;
    // Rows from the last portfolio sync, one map per holding with the keys Ccode, Cavgprice,
    // Choldingshares, Chandingfee and Cdate. It is static so the static sync methods can fill it,
    // and initURL replaces it with a new empty list on every onCreate.
    public static ArrayList<HashMap<String, String>> listItem4iqPortfolio;
    // Written by the name-lookup worker threads and read by the handler on CORRECT_CODE, where
    // entry 1 is shown for English and entry 0 otherwise; a list with exactly one entry means the
    // code was rejected.
    ArrayList<String> codeNames;
    LinearLayout fullscreen_loading_style, index_linearlayout, close_all, open_all,
            hsi_linearlayout, aoi_linearlayout, cei_linearlayout, qizhi_linearlayout, hqi_linearlayout,
            switch4iqportfolio;
    TextView index_hsi_title, nominal, change, index_aoi_title, turnover, index_cei_title,
            index_cei_nominal, index_cei_change, index_qizhi_title, index_qizhi_nominal,
            index_qizhi_change, index_hqi_title, index_hqi_nominal, index_hqi_change, tv_total_mkt_val, tv_total_pl_per, total_mkt_val, total_pl_per;
    ImageView index_imageview;
    private Timer timer;
    // hsi and hhi hold the numeric parts taken from field 108 by format_HHI_SSI, and they are
    // prefixed with "HSI." and "HHI." to build the codes of the second and third index pages.
    String code_hsi, code_aoi, code_cei, code_qizhi_hqi_first, hhi, hsi;// 前二个指数
    private int indexBarState = 1;
    // Field ids requested for every list row; initFields copies them into fieldIDs, which is used
    // for both subscribing and unsubscribing.
    String[] fid;
    MyAdapter adapter;
    // Codes in display order; adapter positions index straight into this list, so every insert,
    // removal or move must be followed by notifyDataSetChanged.
    List<String> portfolioCodes = Collections.synchronizedList(new ArrayList<String>());// 队列
    // Codes of the last row subscription, kept so that the next sendRequest can unsubscribe them
    // before subscribing to the new list.
    List<String> _codes = new ArrayList<String>();// 队列
    List<String> fieldIDs = new ArrayList<String>();
    Boolean isShow = false;// 是否显示编辑按钮
    // Quote and holding values per code; a code with no entry here is not drawn, and _refresh only
    // updates codes that already have an entry.
    Map<String, DataStruct> resultMap = new HashMap<String, DataStruct>();// 存放请求回来的数据
    // 0 shows recent searches and 1 shows the watch list or IQ portfolio; edit buttons, expansion
    // and totals apply only to page 1.
    int pageIndex;// 当前页
    // Set by a drop or a delete while editing; when editing finishes it decides whether the new
    // order is sent to the server or the watch list is rewritten.
    boolean hasEdit;// 是否编辑或有拖动动作
    // Set by the manual refresh button so that the next sendRequest started after a handler
    // message clears the index bar first; clearIndexBar and the page buttons reset it.
    boolean judgeWhetherNeedRefresh/*判断是否需要清空首页数据*/ = false;
    // Codes deleted during the current edit, sent to the server when editing finishes and cleared
    // after the delete succeeds or after the rows are restored.
    ArrayList<String> mRemoveCodes = new ArrayList<String>();
    // Codes whose holdings were changed through the edit window; their values are uploaded in one
    // batch when editing finishes.
    ArrayList<String> mEditCodes = new ArrayList<String>();
    ArrayList<String> mAddCodes = new ArrayList<String>();
    // Each index subscription keeps its code list and field id list paired, so sendRequest and
    // removeRequest pass the same pairs to add and remove.
    List<String> code_hsis;// hsi
    List<String> code_aois;// aoi
    List<String> code_ceis;// cei
    List<String> code_qizhi;// 二、三个
    List<String> code_hqi;
    List<String> code_qizhi_hqi_firsts;// 二、三个中的第一个
    List<String> fieldIDs_hsi;
    List<String> fieldIDs_aoi;
    List<String> fieldIDs_cei;
    List<String> fieldIDs_qizhi;
    List<String> fieldIDs_hqi;
    List<String> fieldIDs_code_qizhi_hqi_first;
    // Filled from outside this activity, since it is public and static; each handler message whose
    // what matches no other case consumes one entry from the front.
    public static ArrayList<QuoteQueue> quoteQueueList;
    String mAddCode;// 可以添加的Code
    // Built once by showAddWindow and reused for both adding and editing; avh holds its input
    // views.
    PopupWindow mAddWindow;
    AddViewHolder avh;
    // Created on the first ISSAVING message and reused; DONE, DONE_EDIT, SUCCESS_ADD, SUCCESS_EDIT
    // and FAIL_ADD dismiss it.
    ProgressDialog mPrgDlg;
    //Porfoli URL
    String url_SyncPorfolio;
    // Server endpoints read from string resources by initURL; each request appends its own query
    // string and then url_userInfo.
    String url_AddPorfolio;
    String url_UpdatePorfolio;
    String url_DeletePorfolio;
    String url_UpdateOrder;
    String url_userInfo;
    // Order and expanded state per portfolio code. The edit-finish order upload, Compare, the
    // duplicate check on save and the expand toggles all read it, so it must stay in step with
    // portfolioCodes.
    public static HashMap<String, PorfolioStatus> mPorfolioStatus = new HashMap<String, Portfolio.PorfolioStatus>();//保存  已加入 和 未加入 IQ的状态
    // Task and timer for periodic refresh under update types "2" and "3"; each tick posts message
    // 201, which calls sendRequest.
    private TimerTask portfolioTask;
    private Timer portfolioTimer;

    /**
     * Constants used for Handler is as follows:
     */
    final int SUCCESS_GET_LIST = 1000;//成功获取IQ用户的Portfolio列表
    final int ISSAVING = 1001;// 正在保存
    final int SUCCESS_ADD = 1002;// 添加成功
    final int DONE = 1003;
    final int SUCCESS_DEL = 1004;
    final int FAIL_ADD = 1005;
    final int CORRECT_CODE = 1006;
    final int BAD_CODE = 1007;
    final int SUCCESS_EDIT = 1008;
    final int DONE_EDIT = 1009;
    // Not a message: passed as the row index to showAddWindow and Thread4Porfolio to mean adding a
    // new code, since it cannot equal a list position.
    final int ADD_NEW_CODE = -100;
    // Set when the name lookup on focus loss got no answer at all; the save handler then looks up
    // the name again before uploading.
    boolean isNeedRequest;
    String _code = "1";
    // Set by every handler message and cleared by sendRequest, so sendRequest only considers
    // clearing the index bar when a handler message came in since its last run.
    private boolean fromHandler = false;
    // Request type of the last sendRequest, reused when _refresh subscribes to the index codes
    // derived from field 108.
    private String requestTypefor;

    @SuppressWarnings("static-access")
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.protfolio_main);
        // Starts on page 1; onResume reads pageIndex to pick the tab images.
        pageIndex = 1;
        hasEdit = false;
        // The list in protfolio_main must be a TouchInterceptor for this cast and for the
        // drag-and-drop listener set below.
        list = (TouchInterceptor) getListView();
        // Must run before any request, since it also creates listItem4iqPortfolio, which
        // getSyncPorfolio fills.
        initURL();
        fid = new String[] { "2", "3", "4", "34", "40", "36" };
        // initFields appends to fieldIDs, so it must run once per instance or the field ids would
        // repeat.
        initFields();
        final float tv_size320 = getResources().getDimension(R.dimen.portfolio_title4width320);
        search_recent_btn = (ImageView) findViewById(R.id.search_recent_btn);
        mywatchlist_btn = (ImageView) findViewById(R.id.mywatchlist_btn);
        mywatch_searchImage = (ImageView) findViewById(R.id.mywatch_searchImage);
        edit_mywatch = (ImageView) findViewById(R.id.edit_mywatch);
        edit_finish = (Button) findViewById(R.id.edit_finish);
        title = (TextView) findViewById(R.id.TextView01);
        refresh = (ImageView) findViewById(R.id.refresh);
        add_protfolio = (ImageView) findViewById(R.id.add_protfolio);
        fullscreen_loading_style = (LinearLayout) findViewById(R.id.fullscreen_loading_style);
        index_linearlayout = (LinearLayout) findViewById(R.id.index_linearlayout);
        index_hsi_title = (TextView) findViewById(R.id.index_hsi_title);
        nominal = (TextView) findViewById(R.id.nominal);
        change = (TextView) findViewById(R.id.change);
        index_aoi_title = (TextView) findViewById(R.id.index_aoi_title);
        turnover = (TextView) findViewById(R.id.turnover);
        index_cei_title = (TextView) findViewById(R.id.index_cei_title);
        index_cei_nominal = (TextView) findViewById(R.id.index_cei_nominal);
        index_cei_change = (TextView) findViewById(R.id.index_cei_change);
        index_qizhi_title = (TextView) findViewById(R.id.index_qizhi_title);
        index_qizhi_nominal = (TextView) findViewById(R.id.index_qizhi_nominal);
        index_qizhi_change = (TextView) findViewById(R.id.index_qizhi_change);
        index_hqi_title = (TextView) findViewById(R.id.index_hqi_title);
        index_hqi_nominal = (TextView) findViewById(R.id.index_hqi_nominal);
        index_hqi_change = (TextView) findViewById(R.id.index_hqi_change);
        index_imageview = (ImageView) findViewById(R.id.index_imageview);

        hsi_linearlayout = (LinearLayout) findViewById(R.id.hsi_linearlayout);
        aoi_linearlayout = (LinearLayout) findViewById(R.id.aoi_linearlayout);
        cei_linearlayout = (LinearLayout) findViewById(R.id.cei_linearlayout);
        qizhi_linearlayout = (LinearLayout) findViewById(R.id.qizhi_linearlayout);
        hqi_linearlayout = (LinearLayout) findViewById(R.id.hqi_linearlayout);

        // Only the first index page starts visible; the handler messages 1 to 3 switch the layouts
        // as the index bar rotates.
        cei_linearlayout.setVisibility(View.GONE);
        qizhi_linearlayout.setVisibility(View.GONE);
        hqi_linearlayout.setVisibility(View.GONE);

        ScrollableTabActivity parent = (ScrollableTabActivity) getParent();

        // These views belong to the parent's layout, not this activity's, so they are shared with
        // the other tabs; onStop hides the switch again.
        switch4iqportfolio = (LinearLayout) parent.findViewById(R.id.switch4iqportfolio);
        open_all = (LinearLayout) parent.findViewById(R.id.open_all);
        close_all = (LinearLayout) parent.findViewById(R.id.close_all);
        tv_total_mkt_val = (TextView) parent.findViewById(R.id.tv_total_mkt_val);
        tv_total_pl_per = (TextView) parent.findViewById(R.id.tv_total_pl_per);
        total_mkt_val = (TextView) parent.findViewById(R.id.total_mkt_val);
        total_pl_per = (TextView) parent.findViewById(R.id.total_pl_per);

        ((TextView) open_all.getChildAt(0)).setText(getResources().getString(R.string.expandAll));
        ((TextView) close_all.getChildAt(0)).setText(getResources().getString(R.string.hideAll));
        tv_total_mkt_val.setText(getResources().getString(R.string.allMV));
        tv_total_pl_per.setText(getResources().getString(R.string.allPL_per));

        // Expand and collapse only change the flags in mPorfolioStatus; notifyDataSetChanged makes
        // getView redraw each row from those flags.
        open_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.openAllViews4();
                adapter.notifyDataSetChanged();
            }
        });
        close_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.closeAllViews4();
                adapter.notifyDataSetChanged();
            }
        });
        index_imageview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // indexBarState is 1 while the index bar rotates and 2 while paused. isPaused_login lets
                // onResume restore the paused state.
                if (indexBarState == 1) {
                    ConnectionTool.isPaused_login = true;
                    indexBarState = 2;
                    index_imageview.setImageResource(R.drawable.indexbar_play);
                    stopTimer();
                } else {
                    ConnectionTool.isPaused_login = false;
                    indexBarState = 1;
                    index_imageview.setImageResource(R.drawable.indexbar_pause);
                    startTimer();
                }
            }
        });

        // A new empty queue on each create, so quote batches still waiting from an earlier
        // instance are dropped.
        quoteQueueList = new ArrayList<QuoteQueue>();
        // The adapter must exist before the button listeners and onResume run, since they call it
        // directly.
        adapter = new MyAdapter();
        setListAdapter(adapter);
        // Enters edit mode; hasEdit is reset so that only drops and deletes made in this session
        // trigger uploads, and on the IQ portfolio page every row is marked expanded.
        edit_mywatch.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {

                changeEditState(true);
                hasEdit = false;
                if (ConnectionTool.portfolioType.equals("1") && pageIndex == 1) {
                    adapter.openAllViews4();
                }
            }
        });
        // Saving shows the progress dialog first, then leaves edit mode, then sends the order,
        // deletes and holding edits; DONE_EDIT dismisses the dialog when the work is done.
        edit_finish.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHandler.sendEmptyMessage(ISSAVING);
                changeEditState(false);
                String orderParams = null;
                if (hasEdit) {// 编辑或排序
                    // The order query lists "1" per row, the codes in display order and their
                    // positions; with codes A, B and C it becomes
                    // "?cpcode=1,1,1&ccode=A,B,C&corderno=0,1,2".
                    if (ConnectionTool.portfolioType.equals("1")) {
                        if (portfolioCodes.size() != 0) {
                            String url_cpcode = "?cpcode=";
                            String url_code = "&ccode=";
                            String url_order = "&corderno=";
                            // The loop bound is the size of mPorfolioStatus, and each pass reads
                            // portfolioCodes at the same index.
                            for (int i = 0; i < mPorfolioStatus.size(); i++) {
                                String code = portfolioCodes.get(i);
                                if (i == mPorfolioStatus.size() - 1) {
                                    url_cpcode += "1";
                                    url_code += code;
                                    url_order += i;
                                } else {
                                    url_cpcode += "1,";
                                    url_code += code + ",";
                                    url_order += i + ",";
                                }
                            }
                            orderParams = url_cpcode + url_code + url_order;
                        } else {
                            // With every row deleted there is nothing to reorder, so the totals
                            // bar shows the empty placeholders instead.
                            total_mkt_val.setText("---");
                            total_pl_per.setText("---(---)");
                            total_pl_per.setTextColor(Color.BLACK);
                        }
                    } else {//Watch List
                        // For the watch list, the current codes are handed to editWatchList
                        // together with an empty list, and nothing is sent to the server here.
                        ConnectionTool.editWatchList(new ArrayList<String>(), portfolioCodes);
                    }
                    hasEdit = false;
                }
                if (ConnectionTool.portfolioType.equals("1")) {
                    // The server requests run on a worker thread, so the codes to delete and the
                    // edited values are copied here first.
                    final String orderUrl = orderParams;
                    final List<String> removeCodes = new ArrayList<String>(mRemoveCodes);
                    final int size = mEditCodes.size();
                    final String[] codes = new String[size];
                    final String[] hlds = new String[size];
                    final String[] avgs = new String[size];
                    final String[] fees = new String[size];
                    final String[] dates = new String[size];
                    for (int i = 0; i < size; i++) {
                        String code = mEditCodes.get(i);
                        DataStruct ds = resultMap.get(code);
                        if (ds != null) {
                            codes[i] = ds.getCode();
                            hlds[i] = ds.getHld_shr();
                            avgs[i] = ds.getAvg_price();
                            fees[i] = ds.getFee();
                            dates[i] = ds.getDate();
                        }
                    }
                    mEditCodes.clear();
                    // The worker runs in a fixed order: order update, then delete, then the batch
                    // holding update, and finally DONE_EDIT to close the progress dialog. Whether
                    // the order and update calls succeed is not checked.
                    new Thread() {
                        public void run() {
                            if (orderUrl != null) {
                                updatePorfolioOrder(orderUrl);
                            }
                            if (removeCodes.size() > 0) {
                                boolean isSuccess = delPorfolio(removeCodes);
                                if (isSuccess) {
                                    mHandler.sendEmptyMessage(SUCCESS_DEL);
                                } else {
                                    // A failed delete puts each code in mRemoveCodes back at the
                                    // end of the list with order equal to the current status
                                    // count, so with three statuses left the first restored code
                                    // gets order "3".
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            for (String code : mRemoveCodes) {
                                                PorfolioStatus ps = new PorfolioStatus();
                                                ps.code = code;
                                                ps.isExpanded = false;
                                                ps.order = String.valueOf(mPorfolioStatus.size());
                                                mPorfolioStatus.put(code, ps);
                                                portfolioCodes.add(code);
                                                adapter.notifyDataSetChanged();
                                            }
                                            mRemoveCodes.clear();
                                        }
                                    });
                                }
                            }
                            if (size > 0) {
                                update2Porfolio(getBaseContext(), url_UpdatePorfolio, url_userInfo, codes, hlds, avgs, fees, dates);
                            }
                            mHandler.sendEmptyMessage(DONE_EDIT);
                        }
                    }.start();
                    // Redraws at once so deleted rows disappear before the server answers.
                    adapter.notifyDataSetChanged();
                } else {
                    // The watch list has no server work here, so the progress dialog is closed at
                    // once.
                    mHandler.sendEmptyMessage(DONE_EDIT);
                }
            }
        });

        // The add button toggles the window: a second tap while it is open closes it.
        add_protfolio.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAddWindow != null) {
                    if (mAddWindow.isShowing()) {
                        closeAddWindow();
                    } else {
                        // Focus goes to the code field before the window is shown again, so typing
                        // starts there.
                        avh.code.requestFocus();
                        showAddWindow(ADD_NEW_CODE);
                    }
                } else {
                    showAddWindow(ADD_NEW_CODE);
                }
            }
        });

        // Reordering uses only the drop callback, which updates portfolioCodes and the status
        // orders.
        list.setDropListener(mDropListener);
        // Each index block is 2.4/5 of the screen width; a 480 pixel screen gives 480 * 2.4 / 5 =
        // 230.4, truncated to 230.
        android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams((int) (ConnectionTool.ScreenWidth * 2.4 / 5), ViewGroup.LayoutParams.WRAP_CONTENT);
        hsi_linearlayout.setLayoutParams(params);
        aoi_linearlayout.setLayoutParams(params);
        cei_linearlayout.setLayoutParams(params);
        qizhi_linearlayout.setLayoutParams(params);
        hqi_linearlayout.setLayoutParams(params);
        // Switching to page 0 hides every edit control, since editing only applies to page 1.
        search_recent_btn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pageIndex != 0) {
                    edit_mywatch.setVisibility(View.GONE);
                    edit_finish.setVisibility(View.GONE);
                    add_protfolio.setVisibility(View.GONE);
                    changePageIndex(0);
                    judgeWhetherNeedRefresh = false;
                }
            }
        });
        // Leaving edit mode before switching makes sure no delete or drag icons carry over to the
        // other page.
        mywatchlist_btn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pageIndex != 1) {
                    changeEditState(false);
                    changePageIndex(1);
                    judgeWhetherNeedRefresh = false;
                }
            }
        });

        // A visible drag icon on the first child means edit mode, where a tap opens that row in
        // the edit window; otherwise a tap expands or collapses an IQ portfolio row, or opens the
        // quote tab for the code.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                if (arg0.getChildAt(0) != null && arg0.getChildAt(0).findViewById(R.id.drag_icon).getVisibility() == View.VISIBLE) {
                    if (ConnectionTool.portfolioType.equals("1")) {
                        if (mAddWindow != null) {
                            if (mAddWindow.isShowing()) {
                                closeAddWindow();
                            } else {
                                avh.code.requestFocus();
                                showAddWindow(arg2);
                            }
                        } else {
                            showAddWindow(arg2);
                        }
                    }
                } else {
                    if (arg2 < portfolioCodes.size()) {
                        if (ConnectionTool.portfolioType.equals("1") && pageIndex == 1) {
                            // getChildAt takes the index among visible children, so the first
                            // visible position is subtracted from the adapter position; position 7
                            // with position 5 at the top is child 2.
                            if (adapter.isClosed(arg0.getChildAt(arg2 - arg0.getFirstVisiblePosition()))) {
                                adapter.openView(arg0.getChildAt(arg2 - arg0.getFirstVisiblePosition()), arg2);
                                mPorfolioStatus.get(portfolioCodes.get(arg2)).setExpanded(true);
                            } else {
                                adapter.closeView(arg0.getChildAt(arg2 - arg0.getFirstVisiblePosition()));
                                mPorfolioStatus.get(portfolioCodes.get(arg2)).setExpanded(false);
                            }
                        } else {
                            // The code is handed over through ConnectionTool.searching_code before
                            // tab 1 is selected, so the quote tab can read it.
                            ConnectionTool.searching_code = portfolioCodes.get(arg2);
                            ((ScrollableTabActivity) getParent()).setCurrentTab(1);
                        }
                    }
                }
            }
        });
        // Keyboard_Activity's result comes back through onActivityResult, which switches to tab 1
        // on RESULT_OK.
        mywatch_searchImage.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Portfolio.this, Keyboard_Activity.class);
                startActivityForResult(intent, 0);
            }
        });
        if (ConnectionTool.updateType.equals("0")) {
            refresh.setVisibility(View.VISIBLE);
        }
        refresh.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Manual refresh marks the request so the index bar is cleared first, but only
                // when the next sendRequest runs after a handler message.
                judgeWhetherNeedRefresh = true;// 手动更新
                sendRequest(portfolioCodes, "1");
            }
        });
        // Hidden here regardless of the update type; onResume and the SUCCESS_GET_LIST and
        // SUCCESS_ADD handlers show it again for update type "0".
        refresh.setVisibility(View.GONE);
        edit_mywatch_Layout = (RelativeLayout.LayoutParams) edit_mywatch.getLayoutParams();
        edit_finish_Layout = (RelativeLayout.LayoutParams) edit_finish.getLayoutParams();
        // The smaller title size is only used for the IQ portfolio on screens 320 pixels wide or
        // narrower with update type "0".
        if (ConnectionTool.portfolioType.equals("1")) {
            if (ConnectionTool.updateType.equals("0") && ConnectionTool.ScreenWidth <= 320) {
                title.setTextSize(tv_size320);
            }
            add_protfolio.setVisibility(View.VISIBLE);
        } else {
            add_protfolio.setVisibility(View.GONE);
        }
        ConnectionTool.changeImageViewMatrix(this, R.drawable.tab_recent_normal, 0, 0, search_recent_btn, mywatchlist_btn);
    }

    // Rotates the index bar: after 1 second and then every 2 seconds it advances
    // ConnectionTool.i_login and posts it as the message code. The count wraps after 3 when
    // contain502 is set and after 2 otherwise, so with contain502 set the value 3 becomes 4 and is
    // reset to 1.
    private void startTimer() {
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                ConnectionTool.i_login++;
                if (ConnectionTool.contain502) {
                    if (ConnectionTool.i_login > 3) {
                        ConnectionTool.i_login = 1;
                    }
                } else {
                    if (!ConnectionTool.contain502) {
                        if (ConnectionTool.i_login > 2) {
                            ConnectionTool.i_login = 1;
                        }
                    }
                }
                Message message = new Message();
                message.what = ConnectionTool.i_login;
                mHandler.sendMessage(message);
            }
        }, 1000, 2000);
    }

    // Cancels and drops the rotation timer; calling it without a running timer does nothing, and
    // startTimer always creates a new Timer.
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    // Resets the index subscriptions. The first three pages use fixed codes, and code "13" with
    // field 108 only supplies the text from which _refresh derives the codes of the other two
    // pages, so those lists start empty.
    private void initParams() {
        code_hsi = "HSIS.HSI";
        code_aoi = "HSIS.AOI";
        code_cei = "HSIS.CEI";
        code_qizhi_hqi_first = "13";
        code_hsis = new ArrayList<String>();
        code_aois = new ArrayList<String>();
        code_qizhi = new ArrayList<String>();
        code_hqi = new ArrayList<String>();
        code_ceis = new ArrayList<String>();
        code_qizhi_hqi_firsts = new ArrayList<String>();
        fieldIDs_hsi = new ArrayList<String>();
        fieldIDs_aoi = new ArrayList<String>();
        fieldIDs_cei = new ArrayList<String>();
        fieldIDs_qizhi = new ArrayList<String>();
        fieldIDs_hqi = new ArrayList<String>();
        fieldIDs_code_qizhi_hqi_first = new ArrayList<String>();

        fieldIDs_hsi.add("34");// HSI
        fieldIDs_hsi.add("40");
        fieldIDs_aoi.add("37");// AOI
        fieldIDs_cei.add("34");// CEI
        fieldIDs_cei.add("40");
        fieldIDs_code_qizhi_hqi_first.add("108");// create==>初始化二三个指数
        code_hsis.add(code_hsi);
        code_aois.add(code_aoi);
        code_ceis.add(code_cei);
        code_qizhi_hqi_firsts.add(code_qizhi_hqi_first);
    }

    // A cancelled TimerTask cannot be scheduled again, so each start cancels the old task and
    // timer and creates new ones; the timer is a daemon thread.
    private void initTimer() {
        destoryTimer();
        portfolioTimer = new Timer(true);
        portfolioTask = new TimerTask() {
            public void run() {
                mHandler.sendEmptyMessage(201);
            }
        };
    }

    private void destoryTimer() {
        if (portfolioTask != null) {
            portfolioTask.cancel();
            portfolioTask = null;
        }
        if (portfolioTimer != null) {
            portfolioTimer.cancel();
            portfolioTimer = null;
        }
    }

    // Changes page: removeRequest must run before initPortfolioCodes replaces the codes so the old
    // subscriptions are removed, and then the update type decides between one request and a
    // periodic timer.
    private void changePageIndex(int index) {
        pageIndex = index;
        if (index == 1) {
            showCorrectBtn(true);
        } else {
            showCorrectBtn(false);
        }
        removeRequest();
        initPortfolioCodes();
        if (ConnectionTool.updateType.equals("1")) {
            sendRequest(portfolioCodes, "2");
        } else if (ConnectionTool.updateType.equals("0")) {
            sendRequest(portfolioCodes, "1");
        } else if (ConnectionTool.updateType.equals("2")) {
            initTimer();
            portfolioTimer.scheduleAtFixedRate(portfolioTask, 0, 3000);
        } else if (ConnectionTool.updateType.equals("3")) {
            initTimer();
            portfolioTimer.scheduleAtFixedRate(portfolioTask, 0, 5000);
        }
    }

    // Edit mode swaps the edit and done buttons, hides the add button and makes getView show
    // delete and drag icons; leaving it shows the add button again only for portfolio type "1".
    private void changeEditState(boolean isShow) {
        this.isShow = isShow;
        if (this.isShow) {
            edit_mywatch.setVisibility(View.GONE);
            edit_finish.setVisibility(View.VISIBLE);
            add_protfolio.setVisibility(View.GONE);//选择add  按钮
        } else {
            edit_mywatch.setVisibility(View.VISIBLE);
            edit_finish.setVisibility(View.GONE);
            if (ConnectionTool.portfolioType.equals("1")) {
                add_protfolio.setVisibility(View.VISIBLE);
            }
        }
        adapter.notifyDataSetChanged();
    }

    // url_userInfo is built from ConnectionTool's uid and token when the activity is created and
    // is not rebuilt afterwards.
    private void initURL() {//初始化Portfolio接口URL
        url_SyncPorfolio = getResources().getString(R.string.sync_porfolio);
        url_UpdatePorfolio = getResources().getString(R.string.update_porfolio);
        url_UpdateOrder = getResources().getString(R.string.update_order);
        url_AddPorfolio = getResources().getString(R.string.add_porfolio);
        url_DeletePorfolio = getResources().getString(R.string.delete_porfolio);
        url_userInfo = "&uid=" + ConnectionTool.uid + "&token=" + ConnectionTool.login_token;
        listItem4iqPortfolio = new ArrayList<HashMap<String, String>>();
    }

    // Unsubscribes the rows and all index subscriptions. It is skipped when there is no controller
    // or sender, and any exception only brings the list back on screen.
    private void removeRequest() {
        try {
            if (ConnectionTool.tcpConnectController != null && ConnectionTool.tcpConnectController.getTCPSender() != null) {
                ConnectionTool.tcpConnectController.getTCPSender().sendRemoveQuoteCommand(_codes, fieldIDs);
                ConnectionTool.tcpConnectController.getTCPSender().sendRemoveQuoteCommand(code_hsis, fieldIDs_hsi);
                ConnectionTool.tcpConnectController.getTCPSender().sendRemoveQuoteCommand(code_aois, fieldIDs_aoi);
                ConnectionTool.tcpConnectController.getTCPSender().sendRemoveQuoteCommand(code_ceis, fieldIDs_cei);
                ConnectionTool.tcpConnectController.getTCPSender().sendRemoveQuoteCommand(code_qizhi_hqi_firsts, fieldIDs_code_qizhi_hqi_first);
                ConnectionTool.tcpConnectController.getTCPSender().sendRemoveQuoteCommand(code_qizhi, fieldIDs_qizhi);
                ConnectionTool.tcpConnectController.getTCPSender().sendRemoveQuoteCommand(code_hqi, fieldIDs_hqi);
            }
        } catch (Exception e) {
            showListView(true);
            e.printStackTrace();
        }

    }

    //处理IQ Portfolio 刷新handleMessage
    private void _refresh(QuoteQueue quoteQueue) {
        // Applies one batch of quotes. Each struct goes by its code to the first index page, the
        // turnover block, the third index page, the code "13" text that yields the other two index
        // codes, those two codes, or a list row. A field missing from the map leaves its view
        // unchanged, and a field present but null shows an empty text. Any exception ends the
        // batch without a message.
        try {
            List<QuoteStruct> list = quoteQueue.getQueue();
            for (QuoteStruct qs : list) {
                int color = Color.BLACK;
                String code = qs.getCode();
                Map<String, Object> fieldValueMap = qs.getFieldValueMap();
                // Field 34 is shown to two decimals and coloured by the sign of field 40; field 40
                // gets a "+" only when greater than zero, so zero and negative values show as
                // formatted.
                if (code.equals(code_hsi)) {
                    if (fieldValueMap.containsKey("34")) {
                        nominal.setText(fieldValueMap.get("34") == null ? "" : StockFormatter.format3decimals(2, (Double) fieldValueMap.get("34")));
                        if (fieldValueMap.get("40") != null) {
                            color = ColorArrowUtil.getCurrentColorInt(this, String.valueOf(fieldValueMap.get("40")));
                        }
                        nominal.setTextColor(color);
                    }
                    if (fieldValueMap.containsKey("40")) {
                        change.setText(fieldValueMap.get("40") == null ? "" : (Double) fieldValueMap.get("40") > 0 ? "+" + StockFormatter.format3decimals(2, (Double) fieldValueMap.get("40")) : StockFormatter.format3decimals(2, (Double) fieldValueMap.get("40")));
                    }
                } else if (code.equals(code_aoi)) {
                    if (fieldValueMap.containsKey("37")) {
                        // English uses bigNumVolumeFormatEx1 and other languages
                        // bigNumVolumeFormatEx, which also takes a context.
                        if (ConnectionTool.checkLan("en")) {
                            turnover.setText(fieldValueMap.get("37") == null ? "" : StringUtil.bigNumVolumeFormatEx1((Long) fieldValueMap.get("37")));
                        } else {
                            turnover.setText(fieldValueMap.get("37") == null ? "" : StringUtil.bigNumVolumeFormatEx((Long) fieldValueMap.get("37"), getBaseContext()));
                        }
                    }
                } else if (code.equals(code_cei)) {
                    if (fieldValueMap.containsKey("34")) {
                        index_cei_nominal.setText(fieldValueMap.get("34") == null ? "" : StockFormatter.format3decimals(2, (Double) fieldValueMap.get("34")));
                        if (fieldValueMap.get("40") != null) {
                            color = ColorArrowUtil.getCurrentColorInt(this, String.valueOf(fieldValueMap.get("40")));
                        }
                        index_cei_nominal.setTextColor(color);
                    }
                    if (fieldValueMap.containsKey("40")) {
                        index_cei_change.setText(fieldValueMap.get("40") == null ? "" : (Double) fieldValueMap.get("40") > 0 ? "+" + StockFormatter.format3decimals(2, (Double) fieldValueMap.get("40")) : StockFormatter.format3decimals(2, (Double) fieldValueMap.get("40")));
                    }
                } else if (code.equals("13") && fieldValueMap.containsKey("108")) {
                    // The FieldInfoList is kept in ConnectionTool.fi so that sendRequest can
                    // derive the same codes again later without a new field 108 request.
                    if (fieldValueMap.containsKey("108")) {
                        ConnectionTool.fi = (FieldInfoList) fieldValueMap.get("108");
                        String s = ConnectionTool.fi.getList().get(0).getValue();
                        hhi = format_HHI_SSI(s, "HHI");
                        hsi = format_HHI_SSI(s, "HSI");
                        //获取到对应的代码之后请求数据
                        ConnectionTool.code_qizhi_two = "HSI." + hsi;
                        ConnectionTool.code_hqi_two = "HHI." + hhi;

                        // These lists are appended to, not cleared, each time field 108 arrives;
                        // sendRequest clears and refills them on its re-derivation path.
                        code_qizhi.add(ConnectionTool.code_qizhi_two);
                        code_hqi.add(ConnectionTool.code_hqi_two);
                        fieldIDs_qizhi.add("34");
                        fieldIDs_qizhi.add("40");

                        fieldIDs_hqi.add("34");
                        fieldIDs_hqi.add("40");

                        // Subscribes with requestTypefor so the derived index codes follow the
                        // same update mode as the last sendRequest.
                        if (hsi != null) {
                            ConnectionTool.tcpConnectController.getTCPSender().sendAddQuoteCommand("1", code_qizhi, fieldIDs_qizhi, requestTypefor);
                        }
                        if (hhi != null) {
                            ConnectionTool.tcpConnectController.getTCPSender().sendAddQuoteCommand("1", code_hqi, fieldIDs_hqi, requestTypefor);
                        }
                    }
                } else if (hsi != null && code.equals("HSI." + hsi)) {
                    // These two pages format with formatRoundNumber on the Double's string form
                    // instead of format3decimals.
                    if (fieldValueMap.containsKey("34")) {
                        index_qizhi_nominal.setText(fieldValueMap.get("34") == null ? "" : StockFormatter.formatRoundNumber(((Double) fieldValueMap.get("34")).toString()));
                        if (fieldValueMap.get("40") != null) {
                            color = ColorArrowUtil.getCurrentColorInt(this, String.valueOf(fieldValueMap.get("40")));
                        }
                        index_qizhi_nominal.setTextColor(color);
                    }
                    if (fieldValueMap.containsKey("40")) {
                        index_qizhi_change.setText(fieldValueMap.get("40") == null ? "" : (Double) fieldValueMap.get("40") > 0 ? "+" + StockFormatter.formatRoundNumber(((Double) fieldValueMap.get("40")).toString()) : StockFormatter.formatRoundNumber(((Double) fieldValueMap.get("40")).toString()));
                    }
                } else if (hhi != null && code.equals("HHI." + hhi)) {
                    if ((hhi != null && code.equals("HHI." + hhi))) {
                        if (fieldValueMap.containsKey("34")) {
                            index_hqi_nominal.setText(fieldValueMap.get("34") == null ? "" : StockFormatter.formatRoundNumber(((Double) fieldValueMap.get("34")).toString()));
                            if (fieldValueMap.get("40") != null) {
                                color = ColorArrowUtil.getCurrentColorInt(this, String.valueOf(fieldValueMap.get("40")));
                            }
                            index_hqi_nominal.setTextColor(color);
                        }
                        if (fieldValueMap.containsKey("40")) {
                            index_hqi_change.setText(fieldValueMap.get("40") == null ? "" : (Double) fieldValueMap.get("40") > 0 ? "+" + StockFormatter.formatRoundNumber(((Double) fieldValueMap.get("40")).toString()) : StockFormatter.formatRoundNumber(((Double) fieldValueMap.get("40")).toString()));
                        }
                    }
                } else {
                    // Row quotes only update codes already in resultMap, so quotes for codes
                    // deleted meanwhile are ignored.
                    DataStruct ds = resultMap.get(code);
                    if (ds != null) {
                        ds.setCode(code);
                        if (fieldValueMap.containsKey("2")) {// 按语言取名称：繁体取2、简体取3、英文取4，缺失时取4
                            if (ConnectionTool.checkLan("tc")) {
                                ds.setName(fieldValueMap.get("2") == null ? (fieldValueMap.get("4") == null ? "" : (String) fieldValueMap.get("4")) : (String) fieldValueMap.get("2"));
                            }
                        }
                        if (fieldValueMap.containsKey("3")) {
                            if (ConnectionTool.checkLan("sc")) {
                                ds.setName(fieldValueMap.get("3") == null ? (fieldValueMap.get("4") == null ? "" : (String) fieldValueMap.get("4")) : (String) fieldValueMap.get("3"));
                            }
                        }
                        if (fieldValueMap.containsKey("4")) {
                            if (ConnectionTool.checkLan("en")) {
                                ds.setName(fieldValueMap.get("4") == null ? (fieldValueMap.get("4") == null ? "" : (String) fieldValueMap.get("4")) : (String) fieldValueMap.get("4"));
                            }
                        }
                        if (code.equals("9")) {
                            System.out.println();
                        }
                        // A new nominal recomputes cost, P&L, P&L ratio and market value only when
                        // the average price and holding are both set and the holding is not "0";
                        // otherwise the derived values are blanked so stale figures are not shown.
                        if (fieldValueMap.containsKey("34")) {
                            ds.setNominal((fieldValueMap.get("34") == null ? "" : StockFormatter.formatnormal(String.valueOf(fieldValueMap.get("34")))));
                            if (!ds.avg_price.equals("") && !ds.hld_shr.equals("") && !ds.hld_shr.equals("0")) {
                                ds.setCost(getCost(ds.getHld_shr(), ds.getAvg_price()));
                                ds.setPl(getPL(ds.getNominal(), ds.getCost(), ds.getHld_shr(), ds.getFee()));
                                ds.setPl_per(getPL_Per(ds.getPl(), ds.getCost()));
                                ds.setMv(getMV(ds.getNominal(), ds.getHld_shr()));
                            } else {
                                ds.setPl("");
                                ds.setPl_per("");
                                ds.setMv("");
                            }

                        }
                        // Change percent and change are kept to three decimals with "+" only when
                        // above zero; the percent gets a trailing "%".
                        if (fieldValueMap.containsKey("36")) {
                            ds.setChange_per((fieldValueMap.get("36") == null ? "" : ((Double) fieldValueMap.get("36") > 0 ? "+" + StockFormatter.format3decimals(3, (Double) fieldValueMap.get("36")) + "%" : StockFormatter.format3decimals(3, (Double) fieldValueMap.get("36")) + "%")));
                        }
                        if (fieldValueMap.containsKey("40")) {
                            ds.setChange((fieldValueMap.get("40") == null ? "" : ((Double) fieldValueMap.get("40") > 0 ? "+" + StockFormatter.format3decimals(3, (Double) fieldValueMap.get("40")) : StockFormatter.format3decimals(3, (Double) fieldValueMap.get("40")))));
                        }
                    }
                    // Redraws after each row struct, and also brings the list back if the loading
                    // overlay was still hiding it.
                    adapter.notifyDataSetChanged();
                    if (this.list.getVisibility() == View.GONE) {
                        showListView(true);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    // Takes the text from three characters past the start of type + ":" + type up to nine
    // characters past the last type, removes every type + "." prefix, splits on ",0|" and returns
    // the smallest piece as an integer string. Pieces "3", "1" and "2" give "1"; when the first
    // piece is already the smallest it is returned unchanged. Any parse or index failure returns
    // "".
    private String format_HHI_SSI(String s, String type) {
        String s1 = "";
        try {
            String s_hsi_hhi = s.substring(s.indexOf(type + ":" + type) + 4, s.lastIndexOf(type) + 10);
            String[] s_hhi_hsi_array = s_hsi_hhi.replace(type + ".", "").split(",0\\|");
            // Each pass compares the current smallest value held in slot 0 with piece i and
            // replaces slot 0 when piece i is smaller.
            for (int i = 0; i < s_hhi_hsi_array.length; i++) {
                int a = Integer.parseInt(s_hhi_hsi_array[0]);
                if (a > Integer.parseInt(s_hhi_hsi_array[i])) {
                    s_hhi_hsi_array[0] = String.valueOf(Integer.parseInt(s_hhi_hsi_array[i]));
                }
            }
            return s_hhi_hsi_array[0];
        } catch (Exception e) {
        }

        return s1;
    }

    // Static so it can run without an activity: it syncs the list and gives each code order i with
    // the rows collapsed. A repeated code keeps the later index.
    @SuppressWarnings("static-access")
    public static void initPorfolioStatus(String url_SyncPorfolio, String url_userInfo) {// 启用Protfolio 时 初始化为FALSE
        getSyncPorfolio(url_SyncPorfolio, url_userInfo);
        if (listItem4iqPortfolio != null && listItem4iqPortfolio.size() > 0) {
            for (int i = 0; i < listItem4iqPortfolio.size(); i++) {
                HashMap<String, String> map = listItem4iqPortfolio.get(i);
                String code = map.get("Ccode");
                PorfolioStatus status = new PorfolioStatus();
                status.setCode(code);
                status.setExpanded(false);
                status.setOrder(String.valueOf(i));
                mPorfolioStatus.put(code, status);
            }
        }
    }

    // Runs the HTTP request on the calling thread, so it must be called off the UI thread.
    // listItem4iqPortfolio must already exist when the server returns rows, since the rows are
    // added to it.
    @SuppressWarnings("static-access")
    public static void getSyncPorfolio(String url_SyncPorfolio, String url_userInfo) {

        if (listItem4iqPortfolio != null) {
            listItem4iqPortfolio.clear();
        }
        System.out.println("url:" + url_SyncPorfolio + "?cpcode=1");
        IQPortfolioFormatter iqFormatter = new IQPortfolioFormatter();
        // The sync query is "?cpcode=1" followed by the user info, and IQPortfolioFormatter turns
        // the response lines into row maps.
        ArrayList<HashMap<String, String>> list = iqFormatter.format4Sync((ArrayList<String>) ConnectionTool.GetFromHttpServer4IqPortf(url_SyncPorfolio + "?cpcode=1" + url_userInfo));//格式化Portfolio list数据
        if (list != null) {
            listItem4iqPortfolio.addAll(list);
        }
    }

    // Deletes every code in one request, such as "?cpcode=1&ccode=A,B" for A and B. It succeeds
    // only when the first response line equals "true", ignoring case, and an empty list returns
    // false without any request.
    private boolean delPorfolio(List<String> codes) {
        boolean flag = false;
        if (codes.size() > 0) {
            String url_params = "";
            String url_cpcode = "?cpcode=1";
            String url_code = "&ccode=";
            for (int i = 0; i < codes.size(); i++) {
                if (i == codes.size() - 1) {
                    url_code += codes.get(i);
                } else {
                    url_code += codes.get(i) + ",";
                }
            }
            url_params = url_DeletePorfolio + url_cpcode + url_code + url_userInfo;//提交要删除的Portfolio到sever
            List<String> result = ConnectionTool.GetFromHttpServer4IqPortf(url_params);//获取删除后的结果
            if (result != null && result.size() > 0) {
                String res = result.get(0);
                if (res.equalsIgnoreCase("true")) {//是否成功删除
                    flag = true;
                }
            }
        }
        return flag;
    }

    // url_params must already start with "?cpcode=" as built by the edit-finish handler; success
    // is a first response line of "true".
    private boolean updatePorfolioOrder(String url_params) {
        boolean flag = false;
        url_params = url_UpdateOrder + url_params + url_userInfo;
        List<String> result = ConnectionTool.GetFromHttpServer4IqPortf(url_params);
        if (result != null && result.size() > 0) {
            String res = result.get(0);
            if (res.equalsIgnoreCase("true")) {
                flag = true;
            }
        }
        return flag;
    }

    // The query joins one holding as given, for example
    // "?cpcode=1&ccode=5&choldingshares=1000&cavgprice=12.5&chandingfee=20.0&yyyyMMdd=" plus the
    // date text; the date is sent in the window's dd/MM/yyyy form.
    public static boolean add2Porfolio(Context ctx, String url_AddPorfolio, String url_userInfo, String code, String hld_shr, String avg_price, String fee, String date) {
        boolean flag = false;
        String params = "?cpcode=1&ccode=" + code + "&choldingshares=" + hld_shr + "&cavgprice=" + avg_price + "&chandingfee=" + fee + "&yyyyMMdd=" + date;
        List<String> result = ConnectionTool.GetFromHttpServer4IqPortf(url_AddPorfolio + params + url_userInfo);
        if (result != null && result.size() > 0) {
            String res = result.get(0);
            if (res.equalsIgnoreCase("true")) {
                flag = true;
            }
        }
        return flag;
    }

    // Same query as add2Porfolio sent to the update URL; Thread4Porfolio uses it for single edits.
    private boolean update2Porfolio(Context ctx, String url_UpdatePorfolio, String url_userInfo, String code, String hld_shr, String avg_price, String fee, String date) {
        boolean flag = false;
        String params = "?cpcode=1&ccode=" + code + "&choldingshares=" + hld_shr + "&cavgprice=" + avg_price + "&chandingfee=" + fee + "&yyyyMMdd=" + date;
        List<String> result = ConnectionTool.GetFromHttpServer4IqPortf(url_UpdatePorfolio + params + url_userInfo);
        if (result != null && result.size() > 0) {
            String res = result.get(0);
            if (res.equalsIgnoreCase("true")) {
                flag = true;
            }
        }
        return flag;
    }

    // Batch form: every parameter becomes a comma-separated list in the same order, so codes A and
    // B give "?cpcode=1,1&ccode=A,B&choldingshares=h1,h2" and so on. All arrays must be at least
    // as long as codes.
    private boolean update2Porfolio(Context ctx, String url_UpdatePorfolio, String url_userInfo, String[] codes, String[] hld_shrs, String[] avg_prices, String[] fees, String[] dates) {
        boolean flag = false;
        String url_params = "";
        String url_cpcode = "?cpcode=";
        String url_code = "&ccode=";
        String url_hld = "&choldingshares=";
        String url_avg = "&cavgprice=";
        String url_fee = "&chandingfee=";
        String url_date = "&yyyyMMdd=";
        for (int i = 0; i < codes.length; i++) {
            String code = codes[i];
            String hld = hld_shrs[i];
            String avg = avg_prices[i];
            String fee = fees[i];
            String date = dates[i];

            if (i == codes.length - 1) {
                url_cpcode += "1";
                url_code += code;
                url_hld += hld;
                url_avg += avg;
                url_fee += fee;
                url_date += date;
            } else {
                url_cpcode += "1,";
                url_code += code + ",";
                url_hld += hld + ",";
                url_avg += avg + ",";
                url_fee += fee + ",";
                url_date += date + ",";
            }
        }
        url_params = url_cpcode + url_code + url_hld + url_avg + url_fee + url_date;

        List<String> result = ConnectionTool.GetFromHttpServer4IqPortf(url_UpdatePorfolio + url_params + url_userInfo);
        if (result != null && result.size() > 0) {
            String res = result.get(0);
            if (res.equalsIgnoreCase("true")) {
                flag = true;
            }
        }
        return flag;
    }

    // Cost is holding times average price: "1000" and "12.5" give "12500.0". The holding must
    // parse as a whole number or Long.valueOf throws; either value empty gives "".
    private String getCost(String hld_shr, String avg_price) {
        String cost = "";
        if (!hld_shr.equals("") && !avg_price.equals("")) {
            cost = String.valueOf(Long.valueOf(hld_shr) * Double.valueOf(avg_price));
        }
        return cost;
    }

    // P&L is holding times nominal minus cost minus fee, with an empty cost or fee counted as 0.
    // Holding 1000 at nominal 13, cost 12500 and fee 20 gives 13000 - 12500 - 20 = "480.0"; an
    // empty nominal or a zero holding gives "".
    private String getPL(String nominal, String cost, String hld_shr, String fee) {
        String PL = "";

        if (!nominal.equals("") && !hld_shr.equals("") && Long.valueOf(hld_shr) != 0) {
            double nominalValue = Double.valueOf(nominal);
            double cost_sd = cost.equals("") ? 0 : Double.valueOf(cost);
            double temp_fee = fee.equals("") ? 0 : Double.valueOf(fee);
            PL = String.valueOf(Long.valueOf(hld_shr) * nominalValue - cost_sd - temp_fee);
        }
        return PL;
    }

    // Returns a fraction, not a percentage: P&L "480.0" on cost "12500.0" gives "0.0384", and
    // setExpandTexts multiplies by 100 for display. A zero or empty cost gives "".
    private String getPL_Per(String pl, String cost) {
        String PL_Per = "";
        if (!pl.equals("") && !cost.equals("") && Double.valueOf(cost) != 0) {
            PL_Per = String.valueOf(Double.valueOf(pl) / Double.valueOf(cost));
        }
        return PL_Per;
    }

    // Market value is nominal times holding, so 13 and 1000 give "13000.0"; empty values or a zero
    // holding give "".
    private String getMV(String nominal, String hld_shr) {
        String mv = "";
        if (!nominal.equals("") && !hld_shr.equals("") && Long.valueOf(hld_shr) != 0) {
            mv = String.valueOf(Double.valueOf(nominal) * Long.valueOf(hld_shr));
        }
        return mv;
    }

    // Shows the loading overlay, then subscribes to the first three index pages on every call,
    // sets up the other two index pages and replaces the row subscription. Without a network the
    // list is shown again and ProcessorController gets the error instead.
    private void sendRequest(List<String> codes, String requestType) {
        // The index bar is cleared only when a handler message arrived since the last call, a
        // manual refresh was asked for and the update type is not "1".
        if (fromHandler) {
            if (!ConnectionTool.updateType.equals("1") && judgeWhetherNeedRefresh) {// 手动刷新时先清空指数栏
                clearIndexBar();
            }
            fromHandler = false;
        }
        requestTypefor = requestType;
        // Only update type "AUTO" keeps the list on screen; every other type shows the loading
        // overlay until _refresh or an empty code list brings the list back.
        if (ConnectionTool.updateType.equals("AUTO")) {
            showListView(true);
        } else {
            showListView(false);
        }
        if (!ConnectionTool.checkNetwork()) {
            showListView(true);
            ProcessorController.processorNetError(1);
        } else {
            ConnectionTool.tcpConnectController.getTCPSender().sendAddQuoteCommand("1", code_hsis, fieldIDs_hsi, requestType);
            ConnectionTool.tcpConnectController.getTCPSender().sendAddQuoteCommand("1", code_aois, fieldIDs_aoi, requestType);
            ConnectionTool.tcpConnectController.getTCPSender().sendAddQuoteCommand("1", code_ceis, fieldIDs_cei, requestType);

            // The field 108 request is sent once while ConnectionTool.needRequest is set; later
            // calls rebuild the two derived codes from the kept ConnectionTool.fi and resubscribe
            // with the current request type.
            if (ConnectionTool.needRequest) {//3个指数
                ConnectionTool.tcpConnectController.getTCPSender().sendAddQuoteCommand("1", code_qizhi_hqi_firsts, fieldIDs_code_qizhi_hqi_first, requestType);
                ConnectionTool.needRequest = false;
            } else {
                if (ConnectionTool.code_hqi_two != null || ConnectionTool.code_qizhi_two != null) {//create后重新启动切换指数
                    String s = ConnectionTool.fi.getList().get(0).getValue();
                    hhi = format_HHI_SSI(s, "HHI");
                    hsi = format_HHI_SSI(s, "HSI");
                    ConnectionTool.code_qizhi_two = "HSI." + hsi;
                    ConnectionTool.code_hqi_two = "HHI." + hhi;

                    code_qizhi.clear();
                    code_hqi.clear();
                    fieldIDs_qizhi.clear();
                    fieldIDs_hqi.clear();
                    code_qizhi.add(ConnectionTool.code_qizhi_two);
                    code_hqi.add(ConnectionTool.code_hqi_two);
                    fieldIDs_qizhi.add("34");
                    fieldIDs_qizhi.add("40");

                    fieldIDs_hqi.add("34");
                    fieldIDs_hqi.add("40");

                    ConnectionTool.tcpConnectController.getTCPSender().sendAddQuoteCommand("1", code_qizhi, fieldIDs_qizhi, requestTypefor);
                    ConnectionTool.tcpConnectController.getTCPSender().sendAddQuoteCommand("1", code_hqi, fieldIDs_hqi, requestTypefor);
                }
            }

            // The previous row codes are unsubscribed before the new ones are subscribed, and
            // _codes becomes a copy so later changes to portfolioCodes do not touch it.
            if (codes != null && codes.size() != 0) {// 重新刷新，首先取消请求
                ConnectionTool.tcpConnectController.getTCPSender().sendRemoveQuoteCommand(_codes, fieldIDs);
                ConnectionTool.tcpConnectController.getTCPSender().sendAddQuoteCommand("1", codes, fieldIDs, requestType);
                _codes.clear();
                _codes.addAll(codes);
            } else {
                showListView(true);
            }
        }
    }

    // Blanks every index value, not the titles, and resets the manual refresh flag so the bar is
    // cleared only once per refresh.
    private void clearIndexBar() {
        nominal.setText("");
        change.setText("");
        turnover.setText("");
        index_cei_nominal.setText("");
        index_cei_change.setText("");
        index_qizhi_change.setText("");
        index_qizhi_nominal.setText("");
        index_hqi_nominal.setText("");
        index_hqi_change.setText("");
        judgeWhetherNeedRefresh = false;
    }

    // true shows the list and hides the loading overlay and also resets the total P&L colour to
    // black; false does the reverse.
    private void showListView(boolean b) {
        if (b) {
            total_pl_per.setTextColor(Color.BLACK);
            fullscreen_loading_style.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
        } else {
            list.setVisibility(View.GONE);
            fullscreen_loading_style.setVisibility(View.VISIBLE);
        }
    }

    // isPressed selects page 1's tab image. The portfolio switch bar appears only for portfolio
    // type other than "0" while pageIndex is 1.
    void showCorrectBtn(boolean isPressed) {
        int resId0 = 0;
        int resId1 = 0;
        if (ConnectionTool.portfolioType.equals("0")) {
            if (isPressed) {
                resId0 = R.drawable.tab_recent_normal;
                resId1 = R.drawable.tab_watch_selected;
            } else {
                resId0 = R.drawable.tab_recent_selected;
                resId1 = R.drawable.tab_watch_normal;
            }
            switch4iqportfolio.setVisibility(View.GONE);
        } else {
            if (isPressed) {
                resId0 = R.drawable.tab_recent_normal;
                resId1 = R.drawable.tab_iqportfolio_selected;
            } else {
                resId0 = R.drawable.tab_recent_selected;
                resId1 = R.drawable.tab_iqportfolio_normal;
            }
            if (pageIndex == 1) {
                switch4iqportfolio.setVisibility(View.VISIBLE);
            } else {
                switch4iqportfolio.setVisibility(View.GONE);
            }
        }
        search_recent_btn.setImageResource(resId0);
        mywatchlist_btn.setImageResource(resId1);
    }

    /**
     * init result
     */
    private void initResultMap() {
        // Gives every current code an empty DataStruct, so rows are drawn straight away with blank
        // values until quotes arrive.
        resultMap.clear();
        for (int i = 0; i < portfolioCodes.size(); i++) {
            String code = portfolioCodes.get(i);
            resultMap.put(code, new DataStruct());// 初始化结果集合
        }
    }

    /**
     * get field param
     */
    private void initFields() {// 初始化请求参数
        for (int i = 0; i < fid.length; i++) {
            fieldIDs.add(fid[i]);
        }
    }

    /**
     * init portfolio codes and init request result
     */
    private void initPortfolioCodes() {
        // Recent searches and the local watch list are filled at once; for portfolio type "1" on
        // page 1 the list is synced on a worker thread and the method returns early, leaving the
        // redraw and the first quote request to SUCCESS_GET_LIST. For other portfolio types page 1
        // stays empty.
        portfolioCodes.clear();
        System.out.println("pageIndex === " + pageIndex);
        if (pageIndex == 0) {// search
            portfolioCodes.addAll(ConnectionTool.searchCodeHistory);
            initResultMap();
        } else {// watchlist
            if (ConnectionTool.portfolioType.equals("0")) {
                portfolioCodes.addAll(ConnectionTool.watchListCode);
                initResultMap();
            } else if (ConnectionTool.portfolioType.equals("1")) {
                showListView(false);
                Thread t = new Thread() {
                    public void run() {
                        super.run();
                        getSyncPorfolio(url_SyncPorfolio, url_userInfo);
                        System.out.println("is run here === ");
                        // The lists change on the UI thread, where the list view reads them.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // The maps are replaced only when the sync returned rows; with
                                // none, portfolioCodes stays empty from the clear above while
                                // resultMap and mPorfolioStatus keep their old entries.
                                if (listItem4iqPortfolio != null && listItem4iqPortfolio.size() > 0) {
                                    portfolioCodes.clear();
                                    resultMap.clear();
                                    mPorfolioStatus.clear();//新的portfolio list值
                                    for (int i = 0; i < listItem4iqPortfolio.size(); i++) {
                                        HashMap<String, String> map = listItem4iqPortfolio.get(i);
                                        String code = map.get("Ccode");
                                        portfolioCodes.add(code);
                                        DataStruct ds = new DataStruct();
                                        String avg = map.get("Cavgprice");
                                        String hld = map.get("Choldingshares");
                                        String fee = map.get("Chandingfee");
                                        // Holding values are kept only when both average price and
                                        // holding are present; the fee is then taken as returned,
                                        // and otherwise all four are blanked together.
                                        if (!avg.equals("") && !hld.equals("")) {
                                            ds.setAvg_price(map.get("Cavgprice").equals("") ? "" : StockFormatter.format3decimals(3, Double.valueOf(map.get("Cavgprice"))));
                                            ds.setHld_shr(map.get("Choldingshares"));
                                            ds.setFee(fee);
                                            ds.setCost(getCost(map.get("Choldingshares"), map.get("Cavgprice")));
                                        } else {
                                            ds.setAvg_price("");
                                            ds.setHld_shr("");
                                            ds.setFee("");
                                            ds.setCost("");
                                        }
                                        ds.setDate(map.get("Cdate") == null ? "" : map.get("Cdate"));
                                        resultMap.put(code, ds);// 初始化结果集合
                                        PorfolioStatus status = new PorfolioStatus();
                                        status.setCode(code);
                                        status.setExpanded(false);
                                        status.setOrder(String.valueOf(i));
                                        mPorfolioStatus.put(code, status);
                                    }
                                    // Each order was just set to its row index, so this sort keeps
                                    // the server's row order.
                                    Collections.sort(portfolioCodes, new Compare());

                                    mHandler.sendEmptyMessage(SUCCESS_GET_LIST);
                                }
                            }
                        });
                    }
                };
                t.start();
                return;
            }
        }
        adapter.notifyDataSetChanged();// 更新界面
    }

    // Sorts codes by their order in mPorfolioStatus, compared as integers, so "10" comes after
    // "9"; a code missing from the map compares equal to any other code.
    class Compare implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            int flag = 0;
            String key1 = (String) o1;
            String key2 = (String) o2;
            if (mPorfolioStatus.containsKey(key1) && mPorfolioStatus.containsKey(key2)) {
                int order1 = Integer.valueOf(mPorfolioStatus.get(key1).getOrder());
                int order2 = Integer.valueOf(mPorfolioStatus.get(key2).getOrder());
                flag = order1 - order2;
            }
            return flag;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any RESULT_OK moves the tab parent to tab 1, whatever the request code; other results
        // are ignored.
        switch (resultCode) {
        case RESULT_OK:
            ((ScrollableTabActivity) getParent()).setCurrentTab(1);
            break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity with ProcessorController while it is in the foreground.
        ProcessorController.activity = this;
        // initParams runs before the codes are loaded so that the index code lists exist when
        // sendRequest subscribes to them.
        initParams();
        initPortfolioCodes();
        // While paused, the last index page is redrawn by posting its number, and indexBarState=2 keeps the
        // pause toggle in step.
        if (ConnectionTool.isPaused_login) {
            index_imageview.setImageResource(R.drawable.indexbar_play);
            if (ConnectionTool.showWhich_login == 1) {
                mHandler.sendEmptyMessage(1);
            } else if (ConnectionTool.showWhich_login == 2) {
                mHandler.sendEmptyMessage(2);
            } else {
                mHandler.sendEmptyMessage(3);
            }
            indexBarState = 2;
        } else {
            startTimer();
        }
        if (pageIndex == 1) {
            showCorrectBtn(true);
        } else {
            showCorrectBtn(false);
        }
        // Update type "1" sends one request with type "2", "0" sends type "1" and shows the manual
        // refresh button, and "2" and "3" poll every 3000 and 5000 milliseconds. For the IQ
        // portfolio the codes may still be loading, and SUCCESS_GET_LIST requests again for types
        // "1" and "0".
        if (ConnectionTool.updateType.equals("1")) {
            sendRequest(portfolioCodes, "2");
        } else if (ConnectionTool.updateType.equals("0")) {
            refresh.setVisibility(View.VISIBLE);
            sendRequest(portfolioCodes, "1");
        } else if (ConnectionTool.updateType.equals("2")) {
            initTimer();
            portfolioTimer.scheduleAtFixedRate(portfolioTask, 0, 3000);
        } else if (ConnectionTool.updateType.equals("3")) {
            initTimer();
            portfolioTimer.scheduleAtFixedRate(portfolioTask, 0, 5000);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only update type "1" keeps quote subscriptions open to remove here; the polling types
        // just stop their timer. The totals fall back to their placeholders until the rows are
        // drawn again.
        stopTimer();
        if (ConnectionTool.updateType.equals("1")) {
            removeRequest();
        } else if (ConnectionTool.updateType.equals("2") || ConnectionTool.updateType.equals("3")) {
            destoryTimer();
        }
        total_mkt_val.setText("---");
        total_pl_per.setText("---(---)");
        total_pl_per.setTextColor(Color.BLACK);
        fullscreen_loading_style.setVisibility(View.GONE);
    }

    @Override
    protected void onStop() {
        // Stops the index rotation and hides the parent's portfolio switch bar, which would
        // otherwise stay on screen under other tabs.
        super.onStop();
        stopTimer();
        isRecoding = false;
        switch4iqportfolio.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * data
     */
    class DataStruct {
        // 交易id
        String code = "";
        // 交易名称
        String name = "";
        // 最新
        String nominal = "";
        // 升跌
        String change = "";
        // 百分比
        String change_per = "";
        // 盈亏
        String pl = "";
        // 盈亏百分比
        String pl_per = "";
        //平均买入价
        String avg_price = "";
        //手续费
        String fee = "";
        //cost
        String cost = "";
        //持仓量
        String hld_shr = "";
        //持仓总值
        String mv = "";
        //买入时间
        String date = "";

        /**
         * Every field starts as "", so the calculations and getView can call equals on them
         * without null checks, as long as callers never store null.
         */
        public DataStruct() {

        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getFee() {
            return fee;
        }

        public void setFee(String fee) {
            this.fee = fee;
        }

        public String getPl() {
            return pl;
        }

        public void setPl(String pl) {
            this.pl = pl;
        }

        public String getPl_per() {
            return pl_per;
        }

        public void setPl_per(String pl_per) {
            this.pl_per = pl_per;
        }

        public String getAvg_price() {
            return avg_price;
        }

        public void setAvg_price(String avg_price) {
            this.avg_price = avg_price;
        }

        public String getCost() {
            return cost;
        }

        public void setCost(String cost) {
            this.cost = cost;
        }

        public String getHld_shr() {
            return hld_shr;
        }

        public void setHld_shr(String hld_shr) {
            this.hld_shr = hld_shr;
        }

        public String getMv() {
            return mv;
        }

        public void setMv(String mv) {
            this.mv = mv;
        }

        private String getCode() {
            return code;
        }

        private void setCode(String code) {
            this.code = code;
        }

        private String getName() {
            return name;
        }

        private void setName(String name) {
            this.name = name;
        }

        private String getNominal() {
            return nominal;
        }

        private void setNominal(String nominal) {
            this.nominal = nominal;
        }

        private String getChange() {
            return change;
        }

        private void setChange(String change) {
            this.change = change;
        }

        private String getChange_per() {
            return change_per;
        }

        private void setChange_per(String change_per) {
            this.change_per = change_per;
        }
    }

    /**
     * cell
     */
    private class ViewHolder {
        // flags
        ImageView iv_flag, delete_icon, arrow, drag_icon;
        // data
        TextView name, code, nominal, change, change_per;
        // for Protfolio
        TextView hld_shr, avg_price, cost, pl, pl_per, mv;
        LinearLayout stock;
        LinearLayout layout4iq;
    }

    // Finds the row views once and keeps them in the tag. On the IQ portfolio page the stock area
    // opens the free quote for the code the view was first created for, and the tap is ignored
    // while editing.
    ViewHolder initViewHolder(View v, final String code) {
        ViewHolder holder = (ViewHolder) v.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            holder.stock = (LinearLayout) v.findViewById(R.id.stock);
            holder.delete_icon = (ImageView) v.findViewById(R.id.delete_icon);
            holder.code = (TextView) v.findViewById(R.id.code);
            holder.arrow = (ImageView) v.findViewById(R.id.arrow_img);
            holder.nominal = (TextView) v.findViewById(R.id.nominal);
            holder.name = (TextView) v.findViewById(R.id.name);
            holder.change = (TextView) v.findViewById(R.id.change);
            holder.change_per = (TextView) v.findViewById(R.id.change_per);
            holder.drag_icon = (ImageView) v.findViewById(R.id.drag_icon);

            //for IQ protfolio
            holder.layout4iq = (LinearLayout) v.findViewById(R.id.layout4iq);
            holder.iv_flag = (ImageView) v.findViewById(R.id.iv_flag);
            holder.pl = (TextView) v.findViewById(R.id.tv_pl);
            holder.pl_per = (TextView) v.findViewById(R.id.tv_pl_per);
            holder.avg_price = (TextView) v.findViewById(R.id.tv_avg_price);
            holder.cost = (TextView) v.findViewById(R.id.tv_cost);
            holder.hld_shr = (TextView) v.findViewById(R.id.tv_hld_shr);
            holder.mv = (TextView) v.findViewById(R.id.tv_mv);
            if (ConnectionTool.portfolioType.equals("1") && pageIndex == 1) {
                holder.stock.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!isShow) {
                            ConnectionTool.searching_code = code;
                            ConnectionTool.jumpForFreeToQuote(getParent());
                        }
                    }
                });
            }
        }
        return holder;
    }

    // A dragged row is moved in portfolioCodes and, for the IQ portfolio, every status order is
    // renumbered from 1 in the new sequence. Dropping row 0 of A, B, C at 2 gives B, C, A with
    // orders 1, 2 and 3.
    private TouchInterceptor.DropListener mDropListener = new TouchInterceptor.DropListener() {
        @Override
        public void drop(int from, int to) {
            if (from != to) {
                String item = portfolioCodes.get(from);
                // remove is given the String, so the first equal code is removed rather than the
                // entry at an index, before the code is inserted at the target position.
                portfolioCodes.remove(item);
                portfolioCodes.add(to, item);
                if (ConnectionTool.portfolioType.equals("1")) {
                    for (int i = 1; i <= portfolioCodes.size(); i++) {
                        PorfolioStatus ps = mPorfolioStatus.get(portfolioCodes.get(i - 1));
                        ps.setOrder(String.valueOf(i));
                    }
                }
                hasEdit = true;
                adapter.notifyDataSetChanged();
            }
        }
    };

    private TouchInterceptor.RemoveListener mRemoveListener = new TouchInterceptor.RemoveListener() {
        @Override
        public void remove(int which) {
        }
    };

    /**
     * gongyong
     */
    class MyAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        Context mContext;

        /**
         * The inflater comes from the enclosing activity, so the adapter must be created after the
         * activity itself exists.
         */
        public MyAdapter() {
            mInflater = getLayoutInflater();
        }

        /**
         * Row count follows portfolioCodes directly, so a code without a resultMap entry still
         * takes a row but is returned without its values filled in.
         */
        public int getCount() {
            return portfolioCodes.size();
        }

        /**
         * Both item and id are just the position; callers look up the code through portfolioCodes
         * themselves.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Fills one row from resultMap and the row's status. On the IQ portfolio page it also
         * recomputes the market value and P&L totals over all rows each time a row is drawn, so
         * the totals bar follows every redraw.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (position < portfolioCodes.size()) {
                final String code = portfolioCodes.get(position);
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.portfolio_iqlist_item_relative, null);
                    holder = initViewHolder(convertView, code);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                // Recycled views keep their old visibility, so both branches set the flag and the
                // expanded area explicitly.
                if (ConnectionTool.portfolioType.equals("1") && pageIndex == 1) {
                    holder.iv_flag.setVisibility(View.VISIBLE);

                    if (mPorfolioStatus.containsKey(code) && mPorfolioStatus.get(code).isExpanded()) {
                        holder.iv_flag.setImageResource(R.drawable.sort_arrow_ascend);
                        holder.layout4iq.setVisibility(View.VISIBLE);
                    } else {
                        holder.iv_flag.setImageResource(R.drawable.sort_arrow_descend);
                        holder.layout4iq.setVisibility(View.GONE);
                    }
                } else {
                    holder.iv_flag.setImageResource(R.drawable.sort_arrow_descend);
                    holder.iv_flag.setVisibility(View.GONE);
                    holder.layout4iq.setVisibility(View.GONE);
                }
                if (resultMap.containsKey(code)) {
                    DataStruct ds = resultMap.get(code);
                    holder.code.setText(StockFormatter.formatCode(ds.getCode()));
                    holder.name.setText(ds.getName());
                    if (ds.getNominal().equals("")) {
                        holder.nominal.setText("");
                    } else {
                        holder.nominal.setText(ds.getNominal());
                    }
                    if (ds.getChange().equals("")) {
                        holder.change.setText("");
                    } else {
                        holder.change.setText(ds.getChange());
                    }
                    if (ds.getChange_per().equals("")) {
                        holder.change_per.setText("");
                    } else {
                        holder.change_per.setText("(" + ds.getChange_per() + ')');
                    }
                    // The colour and arrow come from the sign of the change text; with no change
                    // the nominal turns black and the arrow is hidden but keeps its space.
                    if (ds.getChange() != null && !ds.getChange().equals("")) {
                        if (ds.getChange() != null && !ds.getChange().equals("")) {
                            int[] array = ColorArrowUtil.getCurrentColorArrowInt(Portfolio.this, ds.getChange(), R.color.black);
                            holder.nominal.setTextColor(array[0]);
                            holder.change.setTextColor(array[0]);
                            holder.change_per.setTextColor(array[0]);
                            holder.arrow.setBackgroundResource(array[1]);
                            holder.arrow.setVisibility(array[2]);
                        } else {
                            holder.nominal.setTextColor(Color.BLACK);
                        }
                    } else {
                        holder.nominal.setTextColor(Color.BLACK);
                        holder.arrow.setVisibility(View.INVISIBLE);
                    }
                    // A new delete listener is set on each draw because it captures this draw's
                    // position; deleting a row shifts the later positions, which the redraw then
                    // picks up.
                    if (isShow && pageIndex == 1) {
                        holder.delete_icon.setVisibility(View.VISIBLE);
                        holder.drag_icon.setVisibility(View.VISIBLE);
                        holder.iv_flag.setVisibility(View.GONE);
                        // Deleting on the IQ portfolio drops the row's status and queues the code
                        // in mRemoveCodes. The server delete happens when editing finishes, and
                        // the row's data is dropped once it succeeds.
                        holder.delete_icon.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (ConnectionTool.portfolioType.equals("1")) {
                                    mPorfolioStatus.remove(portfolioCodes.get(position));
                                    mRemoveCodes.add(portfolioCodes.get(position));
                                }
                                // The row leaves the list at once but its resultMap entry stays
                                // until the server confirms the delete in SUCCESS_DEL.
                                portfolioCodes.remove(position);
                                adapter.notifyDataSetChanged();
                                if (portfolioCodes.size() == 0) {
                                    total_mkt_val.setText("---");
                                    total_pl_per.setText("---(---)");
                                    total_pl_per.setTextColor(Color.BLACK);
                                }
                                hasEdit = true;
                            }
                        });
                    } else {
                        holder.delete_icon.setVisibility(View.GONE);
                        holder.drag_icon.setVisibility(View.GONE);
                    }
                    // total_per starts as an empty text in black, which getTotalPL_Per leaves as
                    // it is when the total cost is zero or the P&L rounds to "0".
                    if (ConnectionTool.portfolioType.equals("1") && pageIndex == 1) {
                        Object[] total_per = new Object[2];
                        total_per[0] = "";
                        total_per[1] = Color.BLACK;
                        if (mPorfolioStatus.containsKey(code)) {
                            if (mPorfolioStatus.get(code).isExpanded()) {
                                setExpandTexts(holder, ds);
                            }
                        }
                        String total_mv = getTotalMV();
                        // A total of "" or "0" shows "---"; otherwise the sum is formatted by
                        // bigNumVolumeFormatEx4Double with the arguments 3, true and 10000.
                        total_mkt_val.setText(total_mv.equals("") || total_mv.equals("0") ? "---" : StringUtil.bigNumVolumeFormatEx4Double(Double.valueOf(total_mv), 3, true, 10000));
                        Object[] total_per1 = getTotalPL_Per(total_per);
                        total_pl_per.setText(total_per1[0].equals("") || total_per1[0].equals("0") ? "---(---)" : total_per1[0].toString());
                        total_pl_per.setTextColor((Integer) total_per1[1]);
                    }
                }
            }
            return convertView;
        }

        //获取总持仓市值
        String getTotalMV() {
            // Adds up the market values of all listed codes, skipping blank ones, and rounds the
            // sum with formatRoundNumber2Down.
            Double result = 0.0;
            for (int i = 0; i < portfolioCodes.size(); i++) {
                String code = portfolioCodes.get(i);
                DataStruct ds = resultMap.get(code);
                if (ds != null) {
                    String dsstr = ds.getMv();
                    if (dsstr != null && !dsstr.equals("")) {
                        result += Double.valueOf(ds.getMv());
                    }
                }
            }
            return StockFormatter.formatRoundNumber2Down(String.valueOf(result));
        }

        //总P&L(%)
        Object[] getTotalPL_Per(Object[] per) {
            // Fills per with the total P&L text and colour. The percentage is 100 * P&L / cost
            // over all rows, so P&L 480 on cost 12500 gives 3.84 and a text such as the formatted
            // P&L followed by "(+3.84%)".
            Double pl = 0d, per_temp = 0d, cost = 0d;
            for (int i = 0; i < portfolioCodes.size(); i++) {
                String code = portfolioCodes.get(i);
                DataStruct ds = resultMap.get(code);
                if (ds != null) {
                    if (ds.getPl() != null && !ds.getPl().equals("")) {
                        pl += Double.valueOf(ds.getPl());
                    }
                    if (ds.getCost() != null && !ds.getCost().equals("")) {
                        cost += Double.valueOf(ds.getCost());
                    }
                }
            }
            if (cost == 0d) {
                per[0] = "";
            } else {
                per_temp = 100 * pl / cost;
                String rs = StringUtil.bigNumVolumeFormatEx4Double(pl, 3, true, 1000);
                if (rs.equals("0")) {
                    per[0] = "";
                } else {
                    // A non-negative total gets an explicit "+" so gains and losses line up.
                    rs = rs.startsWith("-") ? rs : "+" + rs;
                    String temp_per = StockFormatter.format3decimals(2, per_temp);
                    int[] array = ColorArrowUtil.getCurrentColorArrowInt(Portfolio.this, temp_per, R.color.black);
                    temp_per = Double.valueOf(temp_per) > 0 ? "+" + temp_per : temp_per;
                    rs += "(" + temp_per + "%)";
                    per[0] = rs;
                    per[1] = array[0];
                }
            }
            return per;
        }

        //收合portfolio 项目
        public boolean isClosed(View view) {
            // isShown is also false while any parent is hidden, so a row off screen counts as
            // closed.
            return !view.findViewById(R.id.layout4iq).isShown();
        }

        public void closeView(View view) {
            // Only changes the row on screen; the caller must also clear the expanded flag or the
            // next redraw opens it again.
            view.findViewById(R.id.layout4iq).setVisibility(View.GONE);
            ((ImageView) view.findViewById(R.id.iv_flag)).setImageResource(R.drawable.sort_arrow_descend);
        }

        public void closeAllViews4() {
            // Only changes flags; the caller redraws with notifyDataSetChanged.
            Set<String> keys = mPorfolioStatus.keySet();
            for (String key : keys) {
                mPorfolioStatus.get(key).setExpanded(false);
            }
        }

        public void openView(View view, int inner_position) {
            // Shows the row's details at once from resultMap, without waiting for a redraw, when
            // the position is still valid and the code has a status.
            view.findViewById(R.id.layout4iq).setVisibility(View.VISIBLE);
            ((ImageView) view.findViewById(R.id.iv_flag)).setImageResource(R.drawable.sort_arrow_ascend);
            ViewHolder holder = (ViewHolder) view.getTag();
            DataStruct ds = null;
            if (inner_position < portfolioCodes.size()) {
                String code = portfolioCodes.get(inner_position);
                if (mPorfolioStatus.containsKey(code)) {
                    ds = resultMap.get(code);
                }
                if (holder != null && ds != null) {
                    setExpandTexts(holder, ds);
                }
            }
        }

        public void openAllViews4() {
            // Like closeAllViews4, only the flags change and the caller redraws.
            Set<String> keys = mPorfolioStatus.keySet();
            for (String key : keys) {
                mPorfolioStatus.get(key).setExpanded(true);
            }

        }

        void setExpandTexts(ViewHolder holder, DataStruct ds) {
            // Fills the expanded row. P&L is rounded down, coloured by its sign and given "+"
            // unless it is negative, and the stored P&L fraction is shown as a percentage to two
            // decimals, so "0.0384" becomes "+3.84". A zero average price shows blank and the
            // holding gets thousands separators.
            String pl = StockFormatter.formatRoundNumber2Down(ds.getPl());
            int[] array = ColorArrowUtil.getCurrentColorArrowInt(Portfolio.this, pl, R.color.black);
            if (!pl.equals("")) {
                pl = StringUtil.bigNumVolumeFormatEx4Double(Double.valueOf(pl), 3, false, 1000);
                pl = !pl.startsWith("-") ? "+" + pl : pl;
            }
            holder.pl.setText(pl);
            holder.pl.setTextColor(array[0]);
            holder.pl_per.setTextColor(array[0]);

            String pl_per = ds.getPl_per();
            pl_per = pl_per.equals("") ? "" : StockFormatter.format3decimals(2, Double.valueOf(pl_per) * 100);
            pl_per = !pl_per.equals("") && Double.valueOf(pl_per) > 0 ? "+" + pl_per : pl_per;
            holder.pl_per.setText(pl_per);

            String avg = ds.getAvg_price();
            avg = avg.equals("") || Double.valueOf(avg) == 0d ? "" : StockFormatter.format3decimals(3, Double.valueOf(avg));
            holder.avg_price.setText(avg);

            String cost = ds.getCost();
            cost = StockFormatter.formatRoundNumber2Down(cost);
            cost = cost.equals("") ? "" : StringUtil.bigNumVolumeFormatEx4Double(Double.valueOf(cost), 3, false, 1000);
            holder.cost.setText(cost);

            String hld = ds.getHld_shr();
            hld = hld == null || hld.equals("") ? hld : StringUtil.bigNumFormatByComma(Long.valueOf(hld));
            holder.hld_shr.setText(hld);

            String mv = ds.getMv();
            mv = StockFormatter.formatRoundNumber2Down(mv);
            mv = mv.equals("") ? "" : StringUtil.bigNumVolumeFormatEx4Double(Double.valueOf(mv), 3, false, 1000);
            holder.mv.setText(mv);
        }
    }

    // Shows the add or edit window. The view, its input rules and the name lookup are built only
    // on the first call; the save listener is replaced on every call so it carries this call's row
    // index, and the date field is reset to today each time.
    void showAddWindow(int index) {
        if (mAddWindow == null) {
            final View addView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.portfolio_iqlist_addview, null);
            avh = new AddViewHolder();
            avh.code = (EditText) addView.findViewById(R.id.code);
            avh.name = (TextView) addView.findViewById(R.id.name);
            avh.hld_shr = (EditText) addView.findViewById(R.id.holdingshares);
            avh.avg_price = (EditText) addView.findViewById(R.id.avgprice);
            avh.fee = (EditText) addView.findViewById(R.id.fee);
            avh.date = (TextView) addView.findViewById(R.id.date);
            avh.save = (Button) addView.findViewById(R.id.save);
            avh.close = (Button) addView.findViewById(R.id.close);

            // Moving focus on each touch fires the focus listeners, so the cursor moves to the end
            // and a code field that loses focus triggers the name lookup.
            View.OnTouchListener onTouch = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    v.clearFocus();// 取消之前的焦点
                    v.requestFocus();// 获取焦点
                    return false;
                }
            };
            avh.code.setOnTouchListener(onTouch);
            avh.hld_shr.setOnTouchListener(onTouch);
            avh.avg_price.setOnTouchListener(onTouch);
            avh.fee.setOnTouchListener(onTouch);

            View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        EditText et = (EditText) v;
                        et.setSelection(et.getText().length());
                    }
                }
            };
            avh.hld_shr.setOnFocusChangeListener(focusListener);
            avh.avg_price.setOnFocusChangeListener(focusListener);
            avh.fee.setOnFocusChangeListener(focusListener);

            avh.hld_shr.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Holdings are limited to 10 characters by cutting the text and putting the
                    // cursor at the end.
                    if (s.length() > 10) {
                        avh.hld_shr.setText(s.subSequence(0, 10));
                        avh.hld_shr.setSelection(10);
                    }
                }
            });

            avh.avg_price.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Normalises the average price: "00" becomes "0", a leading "." becomes "0.",
                    // a leading zero before a digit is dropped so "05" becomes "5", and more than
                    // three decimals are cut, so "1.23456" becomes "1.234". Length checks then cut
                    // 10-character texts ending in ".", 11-character texts ending in "." or
                    // without a point, and 12-character texts with a point.
                    String str = s.toString();
                    if (str.startsWith("00")) {
                        str = "0";
                        avh.avg_price.setText(str);
                        avh.avg_price.setSelection(str.length());
                    } else if (str.startsWith(".")) {
                        str = "0.";
                        avh.avg_price.setText(str);
                        avh.avg_price.setSelection(str.length());
                    } else if (str.startsWith("0") && str.length() >= 2 && !str.startsWith("0.")) {
                        str = str.substring(1, str.length());
                        avh.avg_price.setText(str);
                        avh.avg_price.setSelection(str.length());
                    } else {
                        int index = str.indexOf(".");
                        if (index != -1 && str.substring(index, str.length()).length() > 4) {
                            str = str.substring(0, index + 4);
                            avh.avg_price.setText(str);
                            avh.avg_price.setSelection(str.length());
                        } else {
                            switch (str.length()) {
                            case 10:
                                if (str.endsWith(".")) {
                                    str = s.subSequence(0, 9).toString();
                                    avh.avg_price.setText(str);
                                    avh.avg_price.setSelection(str.length());
                                }
                                break;
                            case 11:
                                if (str.endsWith(".") || index == -1) {
                                    str = s.subSequence(0, 10).toString();
                                    avh.avg_price.setText(str);
                                    avh.avg_price.setSelection(str.length());
                                }
                                break;
                            case 12:
                                if (index != -1) {
                                    str = s.subSequence(0, 11).toString();
                                    avh.avg_price.setText(str);
                                    avh.avg_price.setSelection(str.length());
                                }
                                break;
                            }
                        }
                    }
                }
            });

            avh.fee.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void afterTextChanged(Editable s) {
                    String str = s.toString();
                    if (str.startsWith("00")) {
                        str = "0";
                        avh.fee.setText(str);
                        avh.fee.setSelection(str.length());
                    } else if (str.startsWith(".")) {
                        str = "0.";
                        avh.fee.setText(str);
                        avh.fee.setSelection(str.length());
                    } else if (str.startsWith("0") && str.length() >= 2 && !str.startsWith("0.")) {
                        str = str.substring(1, str.length());
                        avh.fee.setText(str);
                        avh.fee.setSelection(str.length());
                    } else {
                        int index = str.indexOf(".");
                        // Fees keep two decimals, so "5.123" becomes "5.12", but a third decimal
                        // after ".00" turns into ".01", so "5.001" becomes "5.01".
                        if (index != -1 && str.substring(index, str.length()).length() > 3) {
                            if (str.substring(index, index + 3).equals(".00")) {
                                str = str.substring(0, index + 2) + "1";
                            } else {
                                str = str.substring(0, index + 3);
                            }
                            avh.fee.setText(str);
                            avh.fee.setSelection(str.length());
                        } else {
                            switch (str.length()) {
                            case 10:
                                if (str.endsWith(".")) {
                                    str = s.subSequence(0, 9).toString();
                                    avh.fee.setText(str);
                                    avh.fee.setSelection(str.length());
                                }
                                break;
                            case 11:
                                if (str.endsWith(".") || index == -1) {
                                    str = s.subSequence(0, 10).toString();
                                    avh.fee.setText(str);
                                    avh.fee.setSelection(str.length());
                                }
                                break;

                            }
                        }
                    }
                }
            });

            // Codes are limited to five characters, and a toast appears once the text is already
            // longer than five; a leading zero clears the field, and an empty code clears the
            // name.
            avh.code.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    if (s.length() > 5) {
                        avh.code.setSelection(avh.code.getSelectionEnd());
                        Toast.makeText(getBaseContext(), getResources().getString(R.string.code_max5), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.length() == 0) {
                        avh.name.setText("");
                    } else if (s.length() > 5) {
                        avh.code.setText(s.subSequence(0, 5));
                    }
                    if (s.length() > 0) {
                        if (s.charAt(0) == '0') {
                            avh.code.setText("");
                            Toast.makeText(getBaseContext(), getResources().getString(R.string.code_0), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

            // When the code field loses focus with a non-zero code and no name yet, the name is
            // fetched on a worker thread: more than one entry fills the name, null marks the
            // lookup for retry at save time, and exactly one entry rejects the code.
            avh.code.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        final Editable code = ((EditText) v).getText();
                        if (code.length() != 0 && Integer.valueOf(code.toString()) != 0) {
                            if (avh.name.getText().equals("")) {//失去焦点且有代码时，才向服务器查询名称
                                Thread t = new Thread() {
                                    public void run() {
                                        super.run();
                                        codeNames = getStocksNames(Portfolio.this, code.toString());/*从server端获取代码对应的name*/
                                        if (codeNames != null && codeNames.size() > 1) {
                                            mHandler.sendEmptyMessage(CORRECT_CODE);
                                        } else if (codeNames == null) {
                                            isNeedRequest = true;
                                        } else if (codeNames.size() == 1) {
                                            mHandler.sendEmptyMessage(BAD_CODE);
                                        }
                                    }
                                };
                                t.start();
                            }
                        }
                    }
                }
            });

            // Closing clears every field first so the next open of the window starts empty.
            avh.close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initAddViewHolder(avh);// 清空后关闭addWindow
                    mAddWindow.dismiss();
                }
            });
            avh.date.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showDatePicker();
                }

            });
            // The window is focusable so its text fields can take input from the soft keyboard.
            mAddWindow = new PopupWindow(addView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }// end if
        avh.save.setOnClickListener(new OnClickListener4Save(index) {

            @Override
            public void onClick(View v) {
                String code = avh.code.getText().toString();
                String name = avh.name.getText().toString();
                String hld = avh.hld_shr.getText().toString();
                String avg = avh.avg_price.getText().toString();
                String fee = avh.fee.getText().toString();
                String date = avh.date.getText().toString();
                boolean isExist = false;

                //判断Code是否为空，不可为空
                if (code == null || code.equals("")) {
                    // Save checks run in order: code present and non-zero, no duplicate for a new
                    // code, holding and average price given together, then value limits; each
                    // failure shows a toast and returns before the progress dialog appears.
                    Toast.makeText(getBaseContext(), getResources().getString(R.string.code_empty), Toast.LENGTH_SHORT).show();
                    avh.code.requestFocus();
                    return;
                } else if (Integer.valueOf(code) == 0) {
                    Toast.makeText(getBaseContext(), getResources().getString(R.string.code_0), Toast.LENGTH_SHORT).show();
                    avh.code.setText("");
                    avh.code.requestFocus();
                    return;
                } else {
                    // A code already in the portfolio is refused at once while the code field is
                    // editable; with a locked field the save goes on and is refused after the
                    // progress dialog appears.
                    if (index == ADD_NEW_CODE && mPorfolioStatus.containsKey(code)) {
                        if (avh.code.isEnabled()) {
                            Toast.makeText(getBaseContext(), getResources().getString(R.string.code_exist), Toast.LENGTH_SHORT).show();
                            initAddViewHolder(avh);
                            avh.code.requestFocus();
                            return;
                        } else {
                            isExist = true;
                        }
                    }

                    // (hld & avg & fee)空时跳过，但(hld|avg)空时，提示空，并且弹出点击项的输入框
                    boolean con = !hld.equals("") && !avg.equals("") && !fee.equals("");
                    // Leaving all three values empty passes, and so does a missing fee; a holding
                    // or an average price given without the other is refused.
                    if (!con) {
                        String toast = "";
                        if (hld.equals("") && (!avg.equals("") || !fee.equals(""))) {
                            avh.hld_shr.requestFocus();
                            toast = getResources().getString(R.string.hld_empty);
                        } else if (avg.equals("") && (!hld.equals("") || !fee.equals(""))) {
                            avh.avg_price.requestFocus();
                            toast = getResources().getString(R.string.avg_empty);
                        } else if (fee.equals("") && (!hld.equals("") || !avg.equals(""))) {
                            toast = "";//手续费为空时可以保存
                        }
                        if (!toast.equals("")) {
                            Toast.makeText(getBaseContext(), toast, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    // (hld & avg)不为空时，检查是否为0或超过上限
                    if (!hld.equals("") && !avg.equals("")) {
                        String toast = "";// 先置为空
                        // Limits apply only when holding and average price are both non-zero: the
                        // average price may be at most 9999999.999 and the fee at most
                        // 99999999.99. A zero holding or average price is refused with its own
                        // message.
                        if (Double.valueOf(hld) != 0 && Double.valueOf(avg) != 0) {//数值上限判断
                            if (Double.valueOf(avg) > 9999999.999) {
                                avh.avg_price.requestFocus();
                                toast = getResources().getString(R.string.avg_big);
                            } else if (!fee.equals("") && Double.valueOf(fee) > 99999999.99) {
                                avh.fee.requestFocus();
                                toast = getResources().getString(R.string.fee_big);
                            }
                        } else {// 数值为0
                            if (Double.valueOf(hld) == 0) {
                                avh.hld_shr.requestFocus();
                                toast = getResources().getString(R.string.hld_0);
                            } else if (Double.valueOf(avg) == 0) {
                                avh.avg_price.requestFocus();
                                toast = getResources().getString(R.string.avg_0);
                            }
                        }
                        if (!toast.equals("")) {
                            Toast.makeText(getBaseContext(), toast, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    // 以下正在保存
                    mHandler.sendEmptyMessage(ISSAVING);
                    // A new code normalises its values before upload, so code "700" stays "700",
                    // holding "0100" becomes "100" and average "12" becomes "12.0".
                    if (index == ADD_NEW_CODE) {
                        if (isExist) {
                            Toast.makeText(getBaseContext(), getResources().getString(R.string.code_exist), Toast.LENGTH_SHORT).show();
                            mHandler.sendEmptyMessage(DONE);
                            return;
                        }
                        // The name is fetched again here only when the focus-change lookup failed
                        // outright, on a worker thread before the upload. Fewer than two returned
                        // entries aborts the save.
                        final String lookupCode = code;
                        // lookupCode is taken before the normalisation so the retry looks up the
                        // text as typed.
                        final boolean needLookup = name.equals("") && isNeedRequest;
                        code = !code.equals("") ? Integer.valueOf(code).toString() : code;
                        hld = !hld.equals("") ? Long.valueOf(hld).toString() : hld;
                        avg = !avg.equals("") ? Double.valueOf(avg).toString() : avg;
                        fee = !fee.equals("") ? Double.valueOf(fee).toString() : fee;
                        final Thread createData = new Thread4Porfolio(Portfolio.this, url_AddPorfolio, url_userInfo, code, name, hld, avg, fee, date, index);
                        // If the retry still gets fewer than two entries, the upload thread is
                        // never started and no failure message is posted.
                        if (needLookup) {
                            new Thread() {
                                public void run() {
                                    codeNames = getStocksNames(Portfolio.this, lookupCode);
                                    if (codeNames != null && codeNames.size() >= 2) {
                                        isNeedRequest = false;
                                        createData.start();
                                    }
                                }
                            }.start();
                        } else {
                            createData.start();
                        }
                    } else {
                        // Edits to an existing row change resultMap and the derived values at once
                        // and only queue the code in mEditCodes; the upload happens when editing
                        // finishes.
                        DataStruct ds = resultMap.get(code);
                        if (ds != null) {
                            ds.setHld_shr(hld);
                            ds.setAvg_price(avg);
                            ds.setFee(fee);
                            ds.setDate(date);
                            ds.setCost(getCost(ds.getHld_shr(), ds.getAvg_price()));
                            ds.setPl(getPL(ds.getNominal(), ds.getCost(), ds.getHld_shr(), ds.getFee()));
                            ds.setPl_per(getPL_Per(ds.getPl(), ds.getCost()));
                            ds.setMv(getMV(ds.getNominal(), ds.getHld_shr()));
                            mEditCodes.add(code);
                        }
                    }
                    // DONE is posted right after any upload thread starts, so the dialog and
                    // window close before the server answers; the result follows as SUCCESS_ADD or
                    // FAIL_ADD.
                    mHandler.sendEmptyMessage(DONE);
                }
            }
        });
        // The picker calendar restarts at today each time the window opens, and the date field
        // shows it as dd/MM/yyyy.
        cal = Calendar.getInstance();
        Date date = cal.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        avh.date.setText(sdf.format(date));
        // Editing prefills the window from the row and locks the code field. Zero average price or
        // fee are shown as empty, and a stored date of "" or "null" falls back to today.
        if (index != ADD_NEW_CODE) {
            String code = portfolioCodes.get(index);
            DataStruct ds = resultMap.get(code);
            if (ds != null) {
                String avg = ds.getAvg_price();
                String fee = ds.getFee();
                avg = avg != null && !avg.equals("") ? Double.valueOf(avg) > 0d ? StockFormatter.format3decimals(3, Double.valueOf(avg)) : "" : avg;
                fee = fee != null && !fee.equals("") ? Double.valueOf(fee) > 0d ? StockFormatter.format3decimals(2, Double.valueOf(fee)) : "" : fee;
                avh.code.setText(code);
                avh.code.setEnabled(false);
                avh.name.setText(ds.getName());
                avh.hld_shr.setText(ds.getHld_shr());
                avh.avg_price.setText(avg);
                avh.fee.setText(fee);
                if (ds.getDate().equals("") || ds.getDate().equals("null")) {
                    avh.date.setText(sdf.format(date));
                } else {
                    avh.date.setText(ds.getDate());
                }
            }
        } else {
            avh.code.setEnabled(true);
            initAddViewHolder(avh);
        }
        mAddWindow.setBackgroundDrawable(new BitmapDrawable());
        mAddWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        mAddWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
        // The window is anchored at the bottom centre of the parent's bottomBar view, so a parent
        // without that view cannot show it.
        mAddWindow.showAtLocation((View) getParent().findViewById(R.id.bottomBar), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    void closeAddWindow() {
        if (mAddWindow != null && mAddWindow.isShowing()) {
            mAddWindow.dismiss();
        }
    }

    // Carries the row index into the anonymous save listener, which reads it as the field index.
    abstract class OnClickListener4Save implements View.OnClickListener {
        int index;

        public OnClickListener4Save(int index) {
            this.index = index;
        }
    }

    // The picker opens at the date held in cal, which listener updates when the user picks a date.
    void showDatePicker() {
        new DateDialog(this, listener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
    }

    // Changing cal here also changes the date that initAddViewHolder writes after a save or close,
    // until showAddWindow resets it to today.
    private DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            //修改日历控件的年，月，日
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, monthOfYear);
            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            //将页面TextView的显示更新为最新时间
            updateDate();
        }
    };

    private Calendar cal = Calendar.getInstance();

    // Same dd/MM/yyyy format as the other date writers, so the saved text has one shape.
    private void updateDate() {
        Date date = cal.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        avh.date.setText(sdf.format(date));
    }

    // Passes every change straight to DatePickerDialog without further handling.
    class DateDialog extends DatePickerDialog {
        public DateDialog(Context context, DatePickerDialog.OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
            super(context, callBack, year, monthOfYear, dayOfMonth);
        }

        @Override
        public void onDateChanged(DatePicker view, int year, int month, int day) {
            super.onDateChanged(view, year, month, day);

        }
    }

    // Clears every input and sets the date from cal, which keeps any date picked earlier.
    void initAddViewHolder(AddViewHolder avh) {
        avh.code.setText("");
        avh.name.setText("");
        avh.hld_shr.setText("");
        avh.avg_price.setText("");
        avh.fee.setText("");
        Date date = cal.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        avh.date.setText(sdf.format(date));
    }

    class AddViewHolder {
        EditText code, hld_shr, avg_price, fee;
        TextView name, date;
        Button save, close;
    }

    // Runs the HTTP request on the calling thread. A null response stays null, an empty response
    // or a first line without "{" becomes a single "" entry, and otherwise the first line is
    // parsed by format4CodeName; callers treat one entry as an unknown code.
    public static ArrayList<String> getStocksNames(Context ctx, String code) {// 获取名称方法
        String url_code = ctx.getResources().getString(R.string.portfolio_rt_for_free);
        List<String> iqCodeNames = ConnectionTool.GetFromHttpServer4IqPortf(url_code + "?code=" + code);

        if (iqCodeNames == null) {
            iqCodeNames = null;
        } else if (iqCodeNames.size() == 0) {
            iqCodeNames.add("");
        } else {
            IQPortfolioFormatter iqFormatter = new IQPortfolioFormatter();
            // Only the first response line is looked at, because the loop breaks after one pass.
            for (String v : iqCodeNames) {
                if (v.indexOf("{") < 0) {
                    iqCodeNames.clear();
                    iqCodeNames.add("");
                } else {
                    iqCodeNames = iqFormatter.format4CodeName(v);
                }
                break;
            }
        }
        return (ArrayList<String>) iqCodeNames;
    }

    // Every message runs on the UI thread and sets fromHandler before dispatch; codes 1 to 3
    // rotate the index bar, 201 is the polling refresh, the 1000 range reports portfolio work, and
    // any other code processes one queued quote batch.
    public Handler mHandler = new Handler() {
        @SuppressWarnings("static-access")
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            fromHandler = true;
            // With contain502 there are three pages: page 1 shows the first and turnover blocks,
            // page 2 the first and derived index blocks, page 3 the third and other derived
            // blocks. Otherwise page 2 shows the first and third blocks, and the page number is
            // saved for onResume.
            if (msg.what == 1 || msg.what == 2 || msg.what == 3) {
                ConnectionTool.showWhich_login = msg.what;
                if (ConnectionTool.contain502) {
                    if (msg.what == 1) {
                        hsi_linearlayout.setVisibility(View.VISIBLE);
                        aoi_linearlayout.setVisibility(View.VISIBLE);
                        cei_linearlayout.setVisibility(View.GONE);
                        qizhi_linearlayout.setVisibility(View.GONE);
                        hqi_linearlayout.setVisibility(View.GONE);
                    } else if (msg.what == 2) {
                        hsi_linearlayout.setVisibility(View.VISIBLE);
                        aoi_linearlayout.setVisibility(View.GONE);
                        cei_linearlayout.setVisibility(View.GONE);
                        qizhi_linearlayout.setVisibility(View.VISIBLE);
                        hqi_linearlayout.setVisibility(View.GONE);
                    } else if (msg.what == 3) {
                        hsi_linearlayout.setVisibility(View.GONE);
                        aoi_linearlayout.setVisibility(View.GONE);
                        cei_linearlayout.setVisibility(View.VISIBLE);
                        qizhi_linearlayout.setVisibility(View.GONE);
                        hqi_linearlayout.setVisibility(View.VISIBLE);
                    }
                } else if (!ConnectionTool.contain502) {
                    if (msg.what == 1) {
                        hsi_linearlayout.setVisibility(View.VISIBLE);
                        aoi_linearlayout.setVisibility(View.VISIBLE);
                        cei_linearlayout.setVisibility(View.GONE);
                        qizhi_linearlayout.setVisibility(View.GONE);
                        hqi_linearlayout.setVisibility(View.GONE);
                    } else if (msg.what == 2) {
                        hsi_linearlayout.setVisibility(View.VISIBLE);
                        aoi_linearlayout.setVisibility(View.GONE);
                        cei_linearlayout.setVisibility(View.VISIBLE);
                        qizhi_linearlayout.setVisibility(View.GONE);
                        hqi_linearlayout.setVisibility(View.GONE);
                    }
                }
            } else if (msg.what == 201) {// 定时刷新
                // Polling always sends request type "1", whatever the update type.
                sendRequest(portfolioCodes, "1");
            } else if (msg.what == SUCCESS_GET_LIST) {
                // The synced list is drawn first and then subscribed; only update types "1" and
                // "0" request here, since the polling types request on their timer.
                adapter.notifyDataSetChanged();
                if (ConnectionTool.updateType.equals("1")) {
                    sendRequest(portfolioCodes, "2");
                } else if (ConnectionTool.updateType.equals("0")) {
                    refresh.setVisibility(View.VISIBLE);
                    sendRequest(portfolioCodes, "1");
                }
            } else if (msg.what == ISSAVING) {
                // The add window is dismissed first so the progress dialog is not drawn under it;
                // the dialog cannot be cancelled by the user.
                if (mAddWindow != null) {
                    mAddWindow.dismiss();
                }
                if (mPrgDlg == null) {
                    mPrgDlg = new ProgressDialog(Portfolio.this);
                    mPrgDlg.setCancelable(false);
                    mPrgDlg.setMessage(getResources().getString(R.string.saving));
                }
                mPrgDlg.show();
            } else if (msg.what == SUCCESS_ADD) {
                // After a successful add, the new code is subscribed by a fresh request, so its
                // quote shows up without a manual refresh.
                if (mPrgDlg != null) {
                    mPrgDlg.dismiss();
                }
                adapter.notifyDataSetChanged();
                Toast.makeText(getBaseContext(), getResources().getString(R.string.save_success), Toast.LENGTH_SHORT).show();
                if (ConnectionTool.updateType.equals("1")) {
                    sendRequest(portfolioCodes, "2");
                } else if (ConnectionTool.updateType.equals("0")) {
                    refresh.setVisibility(View.VISIBLE);
                    sendRequest(portfolioCodes, "1");
                }
            } else if (msg.what == FAIL_ADD) {
                if (mPrgDlg != null) {
                    mPrgDlg.dismiss();
                }
                Toast.makeText(getBaseContext(), getResources().getString(R.string.save_failed), Toast.LENGTH_SHORT).show();
            } else if (msg.what == SUCCESS_DEL) {
                // After the server confirms the delete, the deleted codes are unsubscribed;
                // whether or not that works, their rows are removed from resultMap and the pending
                // list is emptied.
                try {
                    if (ConnectionTool.tcpConnectController != null && ConnectionTool.tcpConnectController.getTCPSender() != null) {
                        ConnectionTool.tcpConnectController.getTCPSender().sendRemoveQuoteCommand(mRemoveCodes, fieldIDs);
                    }
                } catch (Exception e) {
                    showListView(true);
                    if (ISDEBUG) {
                        e.printStackTrace();
                    }
                } finally {
                    for (String code : mRemoveCodes) {
                        resultMap.remove(code);
                    }
                    mRemoveCodes.clear();
                    adapter.notifyDataSetChanged();
                }
            } else if (msg.what == SUCCESS_EDIT) {
                if (mPrgDlg != null) {
                    mPrgDlg.dismiss();
                }
                Toast.makeText(getBaseContext(), getResources().getString(R.string.save_success), Toast.LENGTH_SHORT).show();
            } else if (msg.what == DONE_EDIT) {
                if (mPrgDlg != null) {
                    mPrgDlg.dismiss();
                }
            } else if (msg.what == DONE) {
                // DONE closes the dialog and window and resets the inputs for the next add.
                if (mPrgDlg != null) {
                    mPrgDlg.dismiss();
                }
                if (mAddWindow != null) {
                    closeAddWindow();
                }
                initAddViewHolder(avh);
            } else if (msg.what == CORRECT_CODE) {
                // The lookup result holds two names; entry 1 is used for English and entry 0 for
                // the other languages.
                if (ConnectionTool.checkLan("en")) {
                    avh.name.setText(codeNames.get(1));
                } else {
                    avh.name.setText(codeNames.get(0));
                }
            } else if (msg.what == BAD_CODE) {
                // An unknown code clears the code and name and puts focus back on the code field.
                avh.code.setText("");
                avh.code.requestFocus();
                avh.name.setText("");
                Toast.makeText(getBaseContext(), getResources().getString(R.string.code_bad), Toast.LENGTH_SHORT).show();
            } else {
                // Each message processes one batch from the front of the queue, so batches are
                // applied in arrival order, one per message.
                if (quoteQueueList.size() > 0) {
                    _refresh(quoteQueueList.get(0));
                    quoteQueueList.remove(0);
                }
            }
        }
    };

    // Uploads a single add or edit off the UI thread; addOrEdit is ADD_NEW_CODE for an add or 0
    // for an update, and any other value does nothing.
    class Thread4Porfolio extends Thread {
        Context ctx;
        String url_AddorUpdatePorfolio;
        String url_userInfo;
        String code;
        String name;
        String hld;
        String avg;
        String fee;
        String date;
        int addOrEdit;

        public Thread4Porfolio(Context ctx, String url_AddorUpdatePorfolio, String url_userInfo, String code, String name, String hld, String avg, String fee, String date, int addOrEdit) {
            super();
            this.ctx = ctx;
            this.url_AddorUpdatePorfolio = url_AddorUpdatePorfolio;
            this.url_userInfo = url_userInfo;
            this.code = code;
            this.name = name;
            this.hld = hld;
            this.avg = avg;
            this.fee = fee;
            this.date = date;
            this.addOrEdit = addOrEdit;
        }

        @SuppressWarnings("static-access")
        @Override
        public void run() {
            super.run();
            // On success the new row goes to the end of the list on the UI thread, with order
            // equal to its final index; FAIL_ADD leaves the list unchanged.
            if (addOrEdit == ADD_NEW_CODE) {
                boolean flag = Portfolio.add2Porfolio(Portfolio.this, url_AddorUpdatePorfolio, url_userInfo, code, hld, avg, fee, date);
                if (!flag) {
                    mHandler.sendEmptyMessage(FAIL_ADD);
                } else {
                    // The lists and maps change on the UI thread, where the list view reads them.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            portfolioCodes.add(code);
                            DataStruct ds = new DataStruct();
                            ds.setCode(code);
                            ds.setName(name);
                            ds.setHld_shr(hld);
                            ds.setAvg_price(avg);
                            ds.setFee(fee);
                            ds.setDate(date);
                            resultMap.put(code, ds);// 初始化结果集合
                            mAddCodes.clear();
                            mAddCodes.add(code);
                            PorfolioStatus status = new PorfolioStatus();
                            status.setCode(code);
                            status.setExpanded(false);
                            // With four codes after the add, the new code gets order "3".
                            status.setOrder(String.valueOf(portfolioCodes.size() - 1));
                            mPorfolioStatus.put(code, status);
                            mHandler.sendEmptyMessage(SUCCESS_ADD);
                        }
                    });
                }
            } else if (addOrEdit == 0) {//更新
                // A successful update changes the row in place here on the worker thread, then
                // posts SUCCESS_EDIT; a missing row posts no message.
                boolean flag = update2Porfolio(getBaseContext(), url_UpdatePorfolio, url_userInfo, code, hld, avg, fee, date);
                if (!flag) {
                    mHandler.sendEmptyMessage(FAIL_ADD);
                } else {
                    DataStruct ds = resultMap.get(code);
                    if (ds != null) {
                        ds.setHld_shr(hld);
                        ds.setAvg_price(avg);
                        ds.setFee(fee);
                        ds.setDate(date);
                        ds.setCost(getCost(ds.getHld_shr(), ds.getAvg_price()));
                        ds.setPl(getPL(ds.getNominal(), ds.getCost(), ds.getHld_shr(), ds.getFee()));
                        ds.setPl_per(getPL_Per(ds.getPl(), ds.getCost()));
                        ds.setMv(getMV(ds.getNominal(), ds.getHld_shr()));
                        mHandler.sendEmptyMessage(SUCCESS_EDIT);
                    }
                }
            }
        }
    }

    // Per-code display state kept in mPorfolioStatus. The order is stored as a string and parsed
    // by Compare, and the expanded flag decides whether getView shows the holding details.
    static class PorfolioStatus {
        String code;
        String order;
        boolean isExpanded;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getOrder() {
            return order;
        }

        public void setOrder(String order) {
            this.order = order;
        }

        public boolean isExpanded() {
            return isExpanded;
        }

        public void setExpanded(boolean isExpanded) {
            this.isExpanded = isExpanded;
        }
    }

    // Every key press is reported as not handled and the superclass key handling is skipped.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}

/*
 * Hosts either a futures list or a price-depth child activity inside this ActivityGroup, with a
 * rotating bar of index quotes above it that is fed by streamed quote batches. onCreate binds the
 * views and builds the code and field lists used for subscriptions. onResume registers the
 * activity with ProcessorController, starts the rotation timer and loads the child for pageId;
 * onPause stops the rotation timer and clears that registration. sendRequest subscribes the index
 * quotes, the contract list (code "13", field "108") and the child's codes through
 * ConnectionTool's TCP sender, and the handler passes queued batches to _refresh one at a time.
 * _refresh writes index values into the bar, derives the nearest HSI and HHI contract months from
 * the contract list, and forwards every other quote to the current child.
 */
package com.nortavo.android;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrotia.processor.ProcessorController;
import com.talrotia.storage.struct.QuoteQueue;
import com.talrotia.storage.struct.QuoteStruct;
import com.talrotia.storage.struct.fieldstruct.FieldInfoList;
import com.talrotia.storage.struct.fieldstruct.FieldInfoStruct;
import com.talrotia.utilities.ColorArrowUtil;
import com.talrotia.utilities.StockFormatter;
import com.talrotia.utilities.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Timer threads here never touch views directly; they post to mHandler, which updates the bar and
 * drains quoteQueueList on the thread it was created on.
 */
public class Futures_main extends ActivityGroup {
    /**
     * Rotation timer that cycles which index cells are shown; created by startTimer and set back
     * to null by stopTimer.
     */
    private Timer timer;
    ImageView refresh;
    TextView index_hsi_title;//恒生指数
    TextView nominal;//恒生指数
    /**
     * Blocks repeated refresh clicks; _refresh resets it only while ConnectionTool.updateType is
     * "0".
     */
    boolean isPressed = false;
    /**
     * Set on every handler message and consumed by the next sendRequest, which then clears the
     * page when updateType is "0".
     */
    private boolean fromHandler = false;
    /**
     * Request type from the last sendRequest, kept so _refresh can subscribe the futures contracts
     * with the same type once the contract list arrives.
     */
    private String requestTypefor;
    private int playState = 1; //1:play 2:pause
    TextView change;//恒生指数
    TextView index_aoi_title; //Amount of index
    TextView turnover;//Amount of index
    TextView index_cei_title; //恒生国企指数
    TextView index_cei_nominal; //恒生国企指数
    TextView index_cei_change; //恒生国企指数
    TextView index_qizhi_title;//期指Index
    TextView index_qizhi_nominal;//期指Index
    TextView index_qizhi_change; //期指Index
    TextView index_hqi_title; //H股指数
    TextView index_hqi_nominal; //H股指数
    TextView index_hqi_change; //H股指数
    ImageView index_imageview;
    LinearLayout hsi_linearlayout;
    LinearLayout aoi_linearlayout;
    LinearLayout cei_linearlayout;
    LinearLayout qizhi_linearlayout;
    LinearLayout hqi_linearlayout;
    TextView codename;
    TextView futures_title;
    /**
     * Message "what" that sendMessage2child posts to the hosted child's handler on each
     * futuresTimer tick.
     */
    static final int MSG2CHILD = 10000;
    Button btn_return;
    Button btn_depth;
    Button btn_return_futures;
    LinearLayout contentLayout;
    private LocalActivityManager activityManager;
    /**
     * Static, so whatever fills it does not need a reference to this activity; onCreate replaces
     * it with an empty list, and the handler removes only from the head.
     */
    public static ArrayList<QuoteQueue> quoteQueueList;
    /**
     * Last HSI and CEI values written to the bar by _refresh; empty until a quote with field "34"
     * arrives.
     */
    public String hsi_nominal = "";
    public String cei_nominal = "";
    /**
     * 0 means the Futures child is hosted and 1 means Futures_depth. It selects the field list in
     * sendRequest, the target of sendMessage2child and the child that receives quotes in _refresh.
     */
    int pageId = 0;
    String hhi;
    String hsi;
    public int currentFuturesIndex = 0;
    /**
     * Stays true until the contract list has been parsed in _refresh. sendRequest resets it to
     * true when the network check fails, so the list is requested again on the next call.
     */
    public boolean isFirst = true;
    String _code ="";
    List<String> _codes = new ArrayList<String>();
    /**
     * Maps the first three characters of each futures_options entry to the two smallest months
     * that get2miniMonths finds for that prefix.
     */
    public HashMap<String,String[]> options2miniMonths = new HashMap<String, String[]>();
    /**
     * Periodic task that clears the page and pokes the child; set up by initTimer and torn down by
     * destoryTimer.
     */
    TimerTask futuresTask;
    Timer futuresTimer;

    /**
     * Each code list holds one code and is paired with the field list of the same suffix in each
     * add or remove command. code_qizhi and code_hqi stay empty until the contract list has been
     * parsed.
     */
    List<String> code_hsis;
    List<String> code_aois;
    List<String> code_ceis;
    List<String> code_qizhi;
    List<String> code_hqi;
    List<String> code_qizhi_hqi_firsts;
    List<String> fieldIDs_hsi;
    List<String> fieldIDs_aoi;
    List<String> fieldIDs_cei;
    List<String> fieldIDs_qizhi;
    List<String> fieldIDs_hqi;
    List<String> fieldIDs_code_qizhi_hqi_first;

    List<String> fIDs_futures = new ArrayList<String>();
    /**
     * Fields subscribed for the Futures child's codes; copied into fIDs_futures so they can be
     * passed as a List.
     */
    String[] fid_futures = new String[] {"1", "40", "34", "38", "36", "52", "53", "49", "54", "41", "42"};
    List<String> fIDs_depth = new ArrayList<String>();
    /**
     * Fields subscribed for the Futures_depth child's codes; copied into fIDs_depth.
     */
    String[] fid_depth = new String[] {"1", "40", "34", "38", "36", "49", "54", "41", "42", "39", "120"};
    String code_hsi= "HSIS.HSI";
    String code_aoi= "HSIS.AOI";
    String code_cei= "HSIS.CEI";
    /**
     * Code of the contract list, which is subscribed with field "108"; _refresh reads that field
     * to find the HSI and HHI months.
     */
    String code_qizhi_hqi_first;
    /**
     * Loaded from resources in initFields; only the first three characters of each entry are used,
     * as the keys of options2miniMonths.
     */
    public String[] futures_options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.futures_main);
        refresh = (ImageView) findViewById(R.id.refresh);
        //恒生指数
        index_hsi_title = (TextView) findViewById(R.id.index_hsi_title);
        nominal = (TextView) findViewById(R.id.nominal);
        change = (TextView) findViewById(R.id.change);
        //Amount of index
        index_aoi_title = (TextView) findViewById(R.id.index_aoi_title);
        turnover = (TextView) findViewById(R.id.turnover);
        //恒生国企指数
        index_cei_title = (TextView) findViewById(R.id.index_cei_title);
        index_cei_nominal = (TextView) findViewById(R.id.index_cei_nominal);
        index_cei_change = (TextView) findViewById(R.id.index_cei_change);

        //期指index
        index_qizhi_title = (TextView) findViewById(R.id.index_qizhi_title);
        index_qizhi_nominal = (TextView) findViewById(R.id.index_qizhi_nominal);
        index_qizhi_change = (TextView) findViewById(R.id.index_qizhi_change);
        //h股指数
        index_hqi_title = (TextView) findViewById(R.id.index_hqi_title);
        index_hqi_nominal = (TextView) findViewById(R.id.index_hqi_nominal);
        index_hqi_change = (TextView) findViewById(R.id.index_hqi_change);
        index_imageview = (ImageView) findViewById(R.id.index_imageview);
        hsi_linearlayout = (LinearLayout) findViewById(R.id.hsi_linearlayout);
        aoi_linearlayout= (LinearLayout)  findViewById(R.id.aoi_linearlayout);
        cei_linearlayout= (LinearLayout)  findViewById(R.id.cei_linearlayout);
        qizhi_linearlayout= (LinearLayout)  findViewById(R.id.qizhi_linearlayout);
        hqi_linearlayout = (LinearLayout) findViewById(R.id.hqi_linearlayout);

        // Only the HSI and AOI cells start visible, which matches rotation step 1 in mHandler.
        cei_linearlayout.setVisibility(View.GONE);
        qizhi_linearlayout.setVisibility(View.GONE);
        hqi_linearlayout.setVisibility(View.GONE);
        // Toggles between playing and paused. Pausing stops the rotation timer so the current pair
        // of cells stays on screen. ConnectionTool.isPaused_login keeps that choice so onResume
        // can restore it.
        index_imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (playState == 1) {
                    ConnectionTool.isPaused_login = true;
                    playState = 2;
                    index_imageview.setImageResource(R.drawable.indexbar_play);
                    stopTimer();
                } else {
                    ConnectionTool.isPaused_login = false;
                    playState = 1;
                    index_imageview.setImageResource(R.drawable.indexbar_pause);
                    startTimer();
                }
            }
        });
        // Each cell is 2.4/5 of the screen width, so two visible cells fit on one row. For
        // example, a width of 1080 gives 2592 / 5 = 518.4, which becomes 518 px after the int
        // cast.
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams((int) (ConnectionTool.ScreenWidth * 2.4 / 5),
                LinearLayout.LayoutParams.WRAP_CONTENT);
        hsi_linearlayout.setLayoutParams(params);
        aoi_linearlayout.setLayoutParams(params);
        cei_linearlayout.setLayoutParams(params);
        qizhi_linearlayout.setLayoutParams(params);
        hqi_linearlayout.setLayoutParams(params);
        // Must run before any request, because sendRequest and _refresh read the code and field
        // lists it builds.
        initFields();
        // Replaces the shared static queue, so batches still queued for an earlier instance are
        // dropped.
        quoteQueueList = new ArrayList<QuoteQueue>();
        contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
        btn_return = (Button) findViewById(R.id.btn_return);
        btn_return_futures = (Button) findViewById(R.id.btn_return_futures);
        btn_depth = (Button) findViewById(R.id.btn_depth);
        futures_title = (TextView) findViewById(R.id.futures_title);
        // Assumes the parent activity is a ScrollableTabActivity; the cast throws otherwise.
        btn_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ScrollableTabActivity) getParent()).forMoreBackPage();
            }
        });
        btn_return_futures.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changepage(0);
            }
        });
        btn_depth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changepage(1);
            }
        });
        // Only one refresh can be in progress at a time until _refresh clears isPressed.
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPressed) {
                    isPressed = true;
                    updateCurrentData();
                }
            }
        });
        // Must be set before onResume calls changepage, which starts the child through it.
        activityManager = getLocalActivityManager();
    }

    /**
     * Starts the rotation: after 1 s, and then every 2 s, it advances the shared
     * ConnectionTool.i_login step and posts it to mHandler.
     */
    private void startTimer() {
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // With contain502 the step runs 1, 2, 3, 1, and without it 1, 2, 1. For example,
                // i_login 3 becomes 4, which wraps back to 1.
                ConnectionTool.i_login++;
                if(ConnectionTool.contain502){
                    if (ConnectionTool.i_login > 3) {
                        ConnectionTool.i_login = 1;
                    }
                }else if(!ConnectionTool.contain502){
                    if (ConnectionTool.i_login > 2) {
                        ConnectionTool.i_login = 1;
                    }
                }
                // Posting the step rather than changing visibility here keeps view changes on the
                // handler's thread.
                Message message = new Message();
                message.what = ConnectionTool.i_login;
                mHandler.sendMessage(message);
            }
        }, 1000, 2000);

    }

    /**
     * Created while the activity is constructed, so it handles messages on the UI thread. Values
     * 1–3 pick which cells are shown, 101 and 102 clear the page, and any other value processes
     * one queued batch.
     */
    public Handler mHandler= new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Marks that a handler message has run since the last sendRequest; sendRequest uses
            // this to decide whether to clear the page.
            fromHandler = true;
            if (msg.what == 1 || msg.what == 2||msg.what ==3) {
                // Saved so onResume can restore the same cells while the rotation is paused.
                ConnectionTool.showWhich_login = msg.what;
                // With contain502 there are three steps: HSI and AOI, then HSI and the HSI futures
                // contract, then CEI and the HHI futures contract.
                if(ConnectionTool.contain502){
                    if(msg.what == 1){
                        hsi_linearlayout.setVisibility(View.VISIBLE);
                        aoi_linearlayout.setVisibility(View.VISIBLE);
                        cei_linearlayout.setVisibility(View.GONE);
                        qizhi_linearlayout.setVisibility(View.GONE);
                        hqi_linearlayout.setVisibility(View.GONE);

                    }else if(msg.what == 2){
                        hsi_linearlayout.setVisibility(View.VISIBLE);
                        aoi_linearlayout.setVisibility(View.GONE);
                        cei_linearlayout.setVisibility(View.GONE);
                        qizhi_linearlayout.setVisibility(View.VISIBLE);
                        hqi_linearlayout.setVisibility(View.GONE);

                    }else if(msg.what == 3){
                        hsi_linearlayout.setVisibility(View.GONE);
                        aoi_linearlayout.setVisibility(View.GONE);
                        cei_linearlayout.setVisibility(View.VISIBLE);
                        qizhi_linearlayout.setVisibility(View.GONE);
                        hqi_linearlayout.setVisibility(View.VISIBLE);

                    }
                }else if(!ConnectionTool.contain502){
                    if(msg.what == 1){
                        hsi_linearlayout.setVisibility(View.VISIBLE);
                        aoi_linearlayout.setVisibility(View.VISIBLE);
                        cei_linearlayout.setVisibility(View.GONE);
                        qizhi_linearlayout.setVisibility(View.GONE);
                        hqi_linearlayout.setVisibility(View.GONE);
                    }else if(msg.what == 2){
                        hsi_linearlayout.setVisibility(View.VISIBLE);
                        aoi_linearlayout.setVisibility(View.GONE);
                        cei_linearlayout.setVisibility(View.VISIBLE);
                        qizhi_linearlayout.setVisibility(View.GONE);
                        hqi_linearlayout.setVisibility(View.GONE);
                    }
                }
            } else if (msg.what == 101) {
                clearPage();
            }else if (msg.what == 102) {
                clearPage();
            }
            else {
                // Only one batch is handled per message. It is taken off the queue before _refresh
                // runs, so a batch that throws is dropped.
                if (quoteQueueList.size() > 0) {
                    try {
                        _refresh(quoteQueueList.remove(0));
                    } catch (Exception e) {
                        Log.e("Futures_main _refresh's Exception", "Exception:"
                                + e);
                    }
                }
            }
        }
    };

    /**
     * Each resume rebuilds the child through changepage, so a child's state does not survive a
     * pause.
     */
    protected void onResume() {
        super.onResume();
        // The activity stays registered in ProcessorController.activity only while it is in the
        // foreground; onPause sets it back to null.
        ProcessorController.activity = this;
        // The depth button is offered only when ConnectionTool.contain503 is set.
        if (!ConnectionTool.contain503){
            btn_depth.setVisibility(View.GONE);
        }else{
            btn_depth.setVisibility(View.VISIBLE);
        }
        // When paused, no timer is started; a single message restores the saved step. Any saved
        // value other than 1 or 2 is sent as 3.
        if (ConnectionTool.isPaused_login) {
            index_imageview.setImageResource(R.drawable.indexbar_play);
            if (ConnectionTool.showWhich_login == 1){
                mHandler.sendEmptyMessage(1);
            }else if(ConnectionTool.showWhich_login == 2){
                mHandler.sendEmptyMessage(2);
            }else {
                mHandler.sendEmptyMessage(3);
            }
            playState = 2;
        } else
            startTimer();
        // The manual refresh button is shown only when updateType is "0", and in that mode the bar
        // starts cleared.
        refresh.setVisibility(View.GONE);
        if(ConnectionTool.updateType.equals("0")){
            refresh.setVisibility(View.VISIBLE);
            mHandler.sendEmptyMessage(101);
        }
        // Reloads the child that was shown before the pause.
        changepage(pageId);
    }

    /**
     * The futuresTimer keeps running across a pause unless updateType is "2" or "3".
     */
    protected void onPause() {
        super.onPause();

        stopTimer();
        if (ConnectionTool.updateType.equals("2") || ConnectionTool.updateType.equals("3"))
            destoryTimer();
        ProcessorController.activity = null;
    }

    /**
     * Safe to call repeatedly; a null timer means no rotation is running.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Runs on the futuresTimer thread and only posts a message. pageId 0 posts only to a hosted
     * Futures and pageId 1 only to a hosted Futures_depth. Otherwise nothing is sent.
     */
    private void sendMessage2child(){
        Activity current = getCurrentActivity();
        switch (pageId) {
            case 0:
                if (current instanceof Futures) {
                    ((Futures)current).mHandler.sendEmptyMessage(MSG2CHILD);
                }
                break;
            case 1:
                if (current instanceof Futures_depth) {
                    ((Futures_depth)current).mHandler.sendEmptyMessage(MSG2CHILD);
                }
                break;
        }
    }
    /**
     * Builds the one-code lists and their field lists used by sendRequest and removeRequest, and
     * rebuilds fIDs_futures and fIDs_depth from their arrays.
     */
    private void initFields() {
        // The contract list is code "13" with field "108"; both sendRequest and _refresh use this
        // pair.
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
        fieldIDs_hsi.add("34");
        fieldIDs_hsi.add("40");
        fieldIDs_aoi.add("37");
        fieldIDs_cei.add("34");
        fieldIDs_cei.add("40");
        fieldIDs_qizhi.add("34");
        fieldIDs_qizhi.add("40");
        fieldIDs_hqi.add("34");
        fieldIDs_hqi.add("40");
        fieldIDs_code_qizhi_hqi_first.add("108");

        code_hsis.add(code_hsi);
        code_aois.add(code_aoi);
        code_ceis.add(code_cei);
        code_qizhi_hqi_firsts.add(code_qizhi_hqi_first);

        // Clearing first keeps a repeated call from appending the field IDs twice.
        if (!fIDs_futures.isEmpty()) {
            fIDs_futures.clear();
        }
        for (int i = 0; i < fid_futures.length; i++) {
            fIDs_futures.add(fid_futures[i]);
        }

        if (!fIDs_depth.isEmpty()) {
            fIDs_depth.clear();
        }
        for (int i = 0; i < fid_depth.length; i++) {
            fIDs_depth.add(fid_depth[i]);
        }
        // Needs resources, so this runs after setContentView in onCreate.
        futures_options = getResources().getStringArray(R.array.futures_options);
    }

    /**
     * Order of subscriptions: the index quotes, then the contract list or the futures contracts,
     * then the contract-list reset, and finally the child's codes for pageId. oldCodes, when
     * given, are unsubscribed just before the new codes are added.
     */
    public void sendRequest(List<String> codes,String requestType,List<String> oldCodes) {
        // With no network nothing is sent; isFirst is set back so the contract list is requested
        // again next time.
        if (!ConnectionTool.checkNetwork()) {
            ProcessorController.processorNetError(1);
            isFirst = true;
            return;
        }
        // Clears only once per handler message, then resets the flag.
        if (fromHandler) {
            if(ConnectionTool.updateType.equals("0")){
                clearPage();
            }
            fromHandler = false;
        }
        // Saved before any command so _refresh can use the same type later.
        requestTypefor = requestType;
            // The HSI, AOI and CEI subscriptions are sent on every call.
            ConnectionTool.tcpConnectController
                    .getTCPSender()
                    .sendAddQuoteCommand("1",
                            code_hsis, fieldIDs_hsi,requestType);
            ConnectionTool.tcpConnectController
                    .getTCPSender()
                    .sendAddQuoteCommand("1",
                            code_aois, fieldIDs_aoi,requestType);
            ConnectionTool.tcpConnectController
                    .getTCPSender()
                    .sendAddQuoteCommand("1",
                            code_ceis, fieldIDs_cei,requestType);
            // needRequest is a one-shot flag: it asks for the contract list once and then resets.
            if (ConnectionTool.needRequest) {
                ConnectionTool.tcpConnectController
                        .getTCPSender()
                        .sendAddQuoteCommand("1",
                                code_qizhi_hqi_firsts, fieldIDs_code_qizhi_hqi_first,requestType);
                ConnectionTool.needRequest = false;
            }else if(ConnectionTool.code_hqi_two != null||ConnectionTool.code_qizhi_two != null){
                String s = ConnectionTool.fi.getList().get(0).getValue();
                hhi = format_HHI_SSI(s, "HHI");
                hsi = format_HHI_SSI(s, "HSI");
                Log.e("bbbbbbbbb",hhi+"|"+hsi);
                ConnectionTool.code_qizhi_two = "HSI."+hsi;
                ConnectionTool.code_hqi_two = "HHI."+hhi;
                // Clearing first keeps each list to exactly one code.
                code_qizhi.clear();
                code_hqi.clear();
                code_qizhi.add(ConnectionTool.code_qizhi_two);
                code_hqi.add(ConnectionTool.code_hqi_two );
                ConnectionTool.tcpConnectController.getTCPSender().sendAddQuoteCommand("1", code_qizhi, fieldIDs_qizhi,requestTypefor);
                ConnectionTool.tcpConnectController.getTCPSender().sendAddQuoteCommand("1", code_hqi, fieldIDs_hqi,requestTypefor);
            }

            // While isFirst, the contract list is removed and then added again so a fresh copy is
            // sent. Once it has been parsed, it is only removed.
            List<String> tempStr_code = new ArrayList<String>();
            List<String> tempStr_field = new ArrayList<String>();
            tempStr_code.add("13");
            tempStr_field.add("108");
            if (isFirst) {
                ConnectionTool.tcpConnectController
                        .getTCPSender()
                        .sendRemoveQuoteCommand(tempStr_code, tempStr_field);
                ConnectionTool.tcpConnectController
                        .getTCPSender()
                        .sendAddQuoteCommand("1",
                                tempStr_code, tempStr_field,requestType);
            }else{
                ConnectionTool.tcpConnectController
                        .getTCPSender()
                        .sendRemoveQuoteCommand(tempStr_code, tempStr_field);
            }
            // The field list depends on the child: fIDs_futures for page 0 and fIDs_depth for page
            // 1. With null or empty codes, no page subscription is sent.
            switch (pageId) {
                case 0:
                    if (codes != null && codes.size() > 0) {
                        // Removing first means switching codes does not leave the old ones
                        // subscribed.
                        if (oldCodes != null) {
                            ConnectionTool.tcpConnectController
                                    .getTCPSender()
                                    .sendRemoveQuoteCommand(oldCodes,
                                            fIDs_futures);
                        }
                        ConnectionTool.tcpConnectController
                                .getTCPSender().sendAddQuoteCommand(
                                "1", codes,
                                fIDs_futures,requestType);
                    }
                    break;
                case 1:
                    if (codes == null || codes.size() == 0)
                        return;
                    if (oldCodes != null) {
                        ConnectionTool.tcpConnectController
                                .getTCPSender()
                                .sendRemoveQuoteCommand(oldCodes, fIDs_depth);
                    }
                    ConnectionTool.tcpConnectController
                            .getTCPSender().sendAddQuoteCommand(
                            "1", codes, fIDs_depth,requestType);
                    break;
            }
    }

    /**
     * Blanks every value in the bar and resets its colours to black, then clears the month rows of
     * the hosted child: rows 0–3 for Futures and rows 0–1 for Futures_depth.
     */
    private void clearPage(){
        nominal.setText("");
        change.setText("");
        turnover.setText("");
        index_cei_nominal.setText("");
        index_cei_change.setText("");
        index_qizhi_change.setText("");
        index_qizhi_nominal.setText("");
        index_hqi_nominal.setText("");
        index_hqi_change.setText("");
        nominal.setTextColor(Color.BLACK);
        change.setTextColor(Color.BLACK);
        turnover.setTextColor(Color.BLACK);
        index_cei_nominal.setTextColor(Color.BLACK);
        index_cei_change.setTextColor(Color.BLACK);
        index_qizhi_change.setTextColor(Color.BLACK);
        index_qizhi_nominal.setTextColor(Color.BLACK);
        index_hqi_nominal.setTextColor(Color.BLACK);
        index_hqi_change.setTextColor(Color.BLACK);
        // Any other child type, or no child, only clears the bar.
        Activity CurrentActivity=activityManager.getCurrentActivity();
        if (CurrentActivity instanceof Futures) {
            ((Futures) CurrentActivity).clearMonth(0);
            ((Futures) CurrentActivity).clearMonth(1);
            ((Futures) CurrentActivity).clearMonth(2);
            ((Futures) CurrentActivity).clearMonth(3);
        } else if (CurrentActivity instanceof Futures_depth) {
            ((Futures_depth) CurrentActivity).clearMonth(0);
            ((Futures_depth) CurrentActivity).clearMonth(1);
        }
    }
    /**
     * Unsubscribes the page codes with the field list for fromPage, then every index,
     * contract-list and futures subscription. Exceptions are printed and not thrown.
     */
    public void removeRequest(List<String> dates,int fromPage){
        try {
            // Does nothing when there is no controller or sender.
            if(ConnectionTool.tcpConnectController!= null && ConnectionTool.tcpConnectController.getTCPSender() != null){
                // A fromPage other than 0 or 1 skips the page codes but still removes the index
                // subscriptions.
                switch (fromPage) {
                    case 0:
                        ConnectionTool.tcpConnectController.getTCPSender().sendRemoveQuoteCommand(dates, fIDs_futures);
                        break;
                    case 1:
                        ConnectionTool.tcpConnectController.getTCPSender().sendRemoveQuoteCommand(dates, fIDs_depth);
                        break;

                }
                // code_qizhi and code_hqi may be empty here if the contract list was never parsed.
                ConnectionTool.tcpConnectController
                        .getTCPSender()
                        .sendRemoveQuoteCommand(code_hsis, fieldIDs_hsi);
                ConnectionTool.tcpConnectController
                        .getTCPSender()
                        .sendRemoveQuoteCommand(code_aois, fieldIDs_aoi);
                ConnectionTool.tcpConnectController
                        .getTCPSender()
                        .sendRemoveQuoteCommand(code_ceis, fieldIDs_cei);
                ConnectionTool.tcpConnectController
                        .getTCPSender()
                        .sendRemoveQuoteCommand(code_qizhi_hqi_firsts, fieldIDs_code_qizhi_hqi_first);
                ConnectionTool.tcpConnectController
                        .getTCPSender()
                        .sendRemoveQuoteCommand(code_qizhi, fieldIDs_qizhi);
                ConnectionTool.tcpConnectController
                        .getTCPSender()
                        .sendRemoveQuoteCommand(code_hqi, fieldIDs_hqi);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Replaces any running futuresTimer. The first tick runs at once and then every period ms;
     * scheduleAtFixedRate throws IllegalArgumentException if period is not positive.
     */
    public void initTimer(long period) {
        destoryTimer();

        // A daemon timer, so it does not keep the process alive.
        futuresTimer = new Timer(true);
        futuresTask = new TimerTask() {
            @Override
            public void run() {
                // Each tick clears the bar through the handler and then signals the child.
                mHandler.sendEmptyMessage(102);
                sendMessage2child();
            }
        };
        futuresTimer.scheduleAtFixedRate(futuresTask, 0, period);
    }

    /**
     * Cancels the task and then the timer, and sets both to null so initTimer can start fresh.
     */
    public void destoryTimer() {
        if (futuresTask != null) {
            futuresTask.cancel();
            futuresTask = null;
        }
        if (futuresTimer != null) {
            futuresTimer.cancel();
            futuresTimer = null;
        }
    }

    /**
     * Refresh path: it subscribes the index quotes again with type "1", clears the page, and sends
     * an empty message to the current child's handler.
     */
    private void updateCurrentData() {
        // Null codes skip the page subscription in sendRequest.
        sendRequest(null, "1",null);
        mHandler.sendEmptyMessage(101);
        // Signals only a Futures or Futures_depth child; any other child is ignored.
        Activity curactivity = activityManager.getCurrentActivity();
        if (curactivity != null) {
            if (curactivity instanceof Futures) {
                ((Futures) curactivity).mHandler.sendMessage(((Futures) curactivity).mHandler.obtainMessage());
            } else if (curactivity instanceof Futures_depth) {
                ((Futures_depth) curactivity).mHandler.sendMessage(((Futures_depth) curactivity).mHandler.obtainMessage());
            }
        }
    }

    // Returns the smallest contract month listed for the given index in the contract list data.
    private String format_HHI_SSI(String s,String type){
        // Returns an empty string when parsing throws, for example when the type is absent and
        // parseInt or substring fails.
        String s1 = "";
        try {
            // The start skips "2$" plus the type plus ":", which is 6 characters for a 3-character
            // type. The end is 10 characters past the last occurrence of the type, so it covers
            // that final item.
            String s_hsi_hhi = s.substring(s.indexOf("2$"+type+":")+6,s.lastIndexOf(type)+10);
            // Drops the "TYPE." prefixes and splits on ",0|". Each piece must then be a plain
            // integer, or parsing fails.
            String[] s_hhi_hsi_array = s_hsi_hhi.replace(type+".","").split(",0\\|");
            // Keeps the running minimum in slot 0. For pieces 7, 3, 5: at i=1 slot 0 becomes "3",
            // and at i=2 it stays "3", so "3" is returned.
            for (int i = 0; i < s_hhi_hsi_array.length; i++) {
                int minimum = Integer.parseInt(s_hhi_hsi_array[0]);
                if(minimum > Integer.parseInt(s_hhi_hsi_array[i])){
                    s_hhi_hsi_array[0] = String.valueOf(Integer.parseInt(s_hhi_hsi_array[i]));
                }
            }
            return s_hhi_hsi_array[0];
        }catch (Exception e){
            return s1;
        }
    }

    /**
     * Handles one queued batch, with each quote routed by its code: HSI, AOI and CEI update the
     * bar, the first contract list sets up the futures contracts, and every other quote may update
     * a futures cell and is then passed to the child for pageId.
     */
    private void _refresh(QuoteQueue qq) {
        List<QuoteStruct> list = qq.getQueue();
        for (QuoteStruct qs : list) {
            List<FieldInfoStruct> fi_list;
            Map<String, Object> map = qs.getFieldValueMap();
            String code = qs.getCode();
            // Field "34" is shown as the value and field "40" as the change, which also sets the
            // value's colour; with no "40" the colour is white.
            if (code.equals(code_hsi)) {
                if (map.containsKey("34")) {
                    // Assumes field "34" holds a Double; any other type throws, and the handler
                    // catches it.
                    hsi_nominal = (map.get("34") == null ? "" : StockFormatter.format3decimals(2, (Double) map.get("34")));
                    nominal.setText(hsi_nominal);
                    int color = Color.WHITE;
                    if(map.get("40") != null){
                        color = ColorArrowUtil.getCurrentColorInt(this, String.valueOf(map.get("40")));
                    }
                    nominal.setTextColor(color);
                }

                // Positive changes get a leading "+"; zero and negative values are shown as
                // formatted, for example 0.0 with no sign.
                if (map.containsKey("40")) {
                    change.setText(map.get("40") == null ? ""
                            : ((Double) map.get("40") > 0) ? "+"
                            + StockFormatter.format3decimals(2,
                            (Double) map.get("40"))
                            : StockFormatter.format3decimals(2,
                            (Double) map.get("40")));
                }
            } else if (code.equals(code_aoi)) {
                // Field "37" must be a Long. The formatter is chosen by
                // ConnectionTool.checkLan("en").
                if (map.containsKey("37")) {
                    turnover
                            .setText(map.get("37") == null ? ""
                                    : ConnectionTool.checkLan("en") ? StringUtil.bigNumVolumeFormatEx1((Long) map.get("37"))
                                    : StringUtil.bigNumVolumeFormatEx((Long) map.get("37")
                                    , getBaseContext()));
                }
            } else if (code.equals(code_cei)) {
                // Same handling as HSI, and the value is also kept in cei_nominal.
                if (map.containsKey("34")) {
                    cei_nominal = (map.get("34") == null ? "" : StockFormatter
                            .format3decimals(2, (Double) map.get("34")));
                    index_cei_nominal.setText(cei_nominal);
                    int color = Color.WHITE;
                    if(map.get("40") != null){
                        color = ColorArrowUtil.getCurrentColorInt(this,String.valueOf(map.get("40")));
                    }
                    index_cei_nominal.setTextColor(color);
                }

                if (map.containsKey("40")) {
                    index_cei_change.setText(map.get("40") == null ? ""
                            : ((Double) map.get("40") > 0) ? "+"
                            + StockFormatter.format3decimals(2,
                            (Double) map.get("40"))
                            : StockFormatter.format3decimals(2,
                            (Double) map.get("40")));

                }
            }else if(isFirst&&code.equals("13")&&qs.getFieldValueMap().containsKey("108")){
                // Handled only while isFirst. It stores the list in ConnectionTool.fi, derives the
                // HSI and HHI months from the first entry, subscribes both contracts, and fills
                // options2miniMonths.
                if (map.containsKey("108")) {
                    ConnectionTool.fi = (FieldInfoList) map.get("108");
                    fi_list = ConnectionTool.fi.getList();
                    // Only the first entry of the list is parsed.
                    String s = fi_list.get(0).getValue();
                    hhi = format_HHI_SSI(s,"HHI");
                    hsi = format_HHI_SSI(s,"HSI");
                    // Shared static codes, which sendRequest reads again on later calls.
                    ConnectionTool.code_qizhi_two = "HSI."+hsi;
                    ConnectionTool.code_hqi_two = "HHI."+hhi;
                    code_qizhi.add(ConnectionTool.code_qizhi_two);
                    code_hqi.add(ConnectionTool.code_hqi_two );
                    // Uses requestTypefor, so sendRequest must have run before this batch.
                    if(hhi!=null){
                        ConnectionTool.tcpConnectController.getTCPSender().sendAddQuoteCommand("1", code_qizhi, fieldIDs_qizhi,requestTypefor);
                    }
                    if(hhi!=null){
                        ConnectionTool.tcpConnectController.getTCPSender().sendAddQuoteCommand("1", code_hqi, fieldIDs_hqi,requestTypefor);
                    }
                    // Each key is the first three characters of an option name, and each value
                    // holds that prefix's two smallest months.
                    for (int i = 0; i < futures_options.length; i++) {
                        String[] temp = get2miniMonths(s,futures_options[i].substring(0,3));
                        options2miniMonths.put(futures_options[i].substring(0,3),temp);
                    }
                    // Cleared so later contract-list quotes fall through to the child instead.
                    isFirst = false;
                    // Signals the child so it can use the new months; this casts the child to
                    // Futures.
                    Handler tempHandler = ((Futures)getCurrentActivity()).mHandler;
                    tempHandler.sendMessage(tempHandler.obtainMessage());
                }
            }else {
                // Updates the HSI or HHI futures cell only when the code matches the derived
                // contract. The quote still goes to the child either way.
                if(hsi != null &&code.equals(("HSI."+hsi))){
                    if (map.containsKey("34")) {
                        index_qizhi_nominal.setText(map.get("34") == null ? ""
                                : StockFormatter.format3decimals(2, (Double) map.get("34")));
                        int color = Color.WHITE;
                        if(map.get("40") != null){
                            color = ColorArrowUtil.getCurrentColorInt(this,String.valueOf(map.get("40")));
                        }
                        index_qizhi_nominal.setTextColor(color);
                    }
                    if (map.containsKey("40")) {
                        index_qizhi_change.setText(map.get("40") == null ? ""
                                : ((Double) map.get("40") > 0) ? "+"
                                + StockFormatter.format3decimals(2,
                                (Double) map.get("40"))
                                : StockFormatter.format3decimals(2,
                                (Double) map.get("40")));

                    }
                } else if (hhi != null && code.equals(("HHI."+hhi))){
                    if (map.containsKey("34")) {
                        index_hqi_nominal.setText(map.get("34") == null ? "": StockFormatter.format3decimals(2, (Double) map.get("34")));
                        int color = Color.WHITE;
                        if(map.get("40") != null){
                            color = ColorArrowUtil.getCurrentColorInt(this,String.valueOf(map.get("40")));
                        }
                        index_hqi_nominal.setTextColor(color);
                    }
                    if (map.containsKey("40")) {
                        index_hqi_change.setText(map.get("40") == null ? ""
                                : ((Double) map.get("40") > 0) ? "+" + StockFormatter.format3decimals(2, (Double) map.get("40"))
                                : StockFormatter.format3decimals(2, (Double) map.get("40")));
                    }
                }
                // Passes the quote to the hosted child that matches pageId.
                switch (pageId) {
                    case 0:
                        ((Futures) activityManager.getCurrentActivity())._refresh(qs);
                        break;
                    case 1:
                        ((Futures_depth) activityManager.getCurrentActivity())._refresh(qs);
                        break;
                    default:
                        ((Futures) activityManager.getActivity("futures"))._refresh(qs);
                        break;

                }

            }

            // Runs after each quote in the batch, so isPressed clears as soon as any quote has
            // been handled while updateType is "0".
            if (ConnectionTool.updateType.equals("0")) {
                if (isPressed) {
                    isPressed = false;
                }
            }
        }
    }

    /**
     * Returns the two smallest months for the option prefix; on any exception it returns two empty
     * strings.
     */
    private String[] get2miniMonths(String s,String type){
        String[] miniMonths = {"",""};
        try {
            // The start is the second type in "TYPE:TYPE", found by skipping the 4 characters
            // "TYPE:". The end is 10 characters past the last occurrence of the type.
            String s_futures = s.substring(s.indexOf(type + ":" + type) + 4, s.lastIndexOf(type) + 10);
            // The separator here is a comma, any single digit and "|".
            String[] s_futures_array = s_futures.replace(type + ".", "").split(",\\d\\|");
            int first = 0;
            int i = 0;
            int second = 0;
            boolean isEnd = false;
            // Two passes: the first moves the minimum into slot 0 by swapping, and the second,
            // starting at index 1, moves the minimum of the rest into slot 1. For 9, 4, 6: the
            // first pass gives 4, 9, 6, and the second gives 4, 6, 9, so ["4", "6"] is returned.
            first = Integer.parseInt(s_futures_array[0]);
            while (i < s_futures_array.length) {
                if (isEnd) {
                    if (second > Integer.parseInt(s_futures_array[i])) {
                        s_futures_array[1] = s_futures_array[i];
                        s_futures_array[i] = String.valueOf(second);
                        second = Integer.parseInt(s_futures_array[1]);
                    }
                    ++i;
                    continue;
                }
                if (first > Integer.parseInt(s_futures_array[i])) {
                    s_futures_array[0] = s_futures_array[i];
                    s_futures_array[i] = String.valueOf(first);
                    first = Integer.parseInt(s_futures_array[0]);
                }
                ++i;
                // After the first pass the loop restarts at index 1. With only one piece, reading
                // index 1 throws and the result is two empty strings.
                if (i >= s_futures_array.length) {
                    isEnd = true;
                    i = 1;
                    second = Integer.parseInt(s_futures_array[1]);
                }
            }
            miniMonths[0] = s_futures_array[0];
            miniMonths[1] = s_futures_array[1];
            return miniMonths;
        }catch (Exception e){
            // Returns both slots empty when parsing fails.
            return miniMonths;
        }
    }

    /**
     * Sets pageId, updates the title and buttons, and replaces the hosted child. Ids other than 0
     * and 1 change only pageId.
     */
    public void changepage(int id) {
        pageId = id;
        if (id == 1) {
            futures_title.setText(getResources().getString(R.string.price_depth));
            btn_depth.setVisibility(View.GONE);
            btn_return.setVisibility(View.GONE);
            btn_return_futures.setVisibility(View.VISIBLE);
            // Removes the old views and destroys the old child before starting the new one, so
            // only one child is hosted.
            contentLayout.removeAllViews();
            activityManager.removeAllActivities();
            contentLayout.addView(
                    activityManager.startActivity("futures",
                            new Intent(this, Futures_depth.class)).getDecorView());
        } else if (id == 0) {
            futures_title.setText(getResources().getString(R.string.futures));
            // Same rule as onResume: the depth button is shown only with contain503.
            if (!ConnectionTool.contain503){
                btn_depth.setVisibility(View.GONE);
            }else{
                btn_depth.setVisibility(View.VISIBLE);
            }
            btn_return.setVisibility(View.VISIBLE);
            btn_return_futures.setVisibility(View.GONE);
            contentLayout.removeAllViews();
            activityManager.removeAllActivities();
            contentLayout.addView(
                    activityManager.startActivity("depths",
                            new Intent(this, Futures.class)).getDecorView());
        }
    }
}

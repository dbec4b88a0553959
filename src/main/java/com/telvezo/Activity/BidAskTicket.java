package com.telvezo.Activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.talrotia.android.quote.DLQuoteFormatter;
import com.talrotia.integrate.QuoteIntegrate;
import com.talrotia.storage.struct.QuoteQueue;
import com.talrotia.storage.struct.RecentSearchStruct;
import com.talrotia.utilities.ColorArrowUtil;
import com.talrotia.utilities.Formatter;
import com.telvezo.msg.APIMsgQueue;
import com.telvezo.msg.APIMsgRequest;
import com.telvezo.msg.APIMsgResponse;
import com.telvezo.msg.APIMsgThread;
import com.telvezo.struct.StockInfoStruct;
import com.telvezo.util.MessageUtil;
import com.telvezo.util.TradeApi;
import com.telvezo.util.Util;
import com.nortavo.android.CodeNameProcess;
import com.nortavo.android.ConnectionTool;
import com.nortavo.android.R;
import com.nortavo.android.ScrollableTabActivity;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Extends QuoteIntegrate, from which it takes init, sendRequest, removeRequest and the isSS flag
 * used below. The screen lives inside a parent activity, and that activity's own parent must be a
 * ScrollableTabActivity, because closeKeyBoard and ShowKeyBoard cast getParent().getParent() to
 * that type.
 */
public class BidAskTicket extends QuoteIntegrate {
    
    /**
     * Log tag; getPrice and getQty log parse failures under it, and only when Log.isLoggable
     * reports the ERROR level as enabled for this tag.
     */
    protected static final String TAG = "BidAskTicket";
    
    /**
     * The three inputs the custom keypad in keyBoradInit edits; whichever of them has focus
     * receives each key press, and getPrice and getQty parse the price and quantity text back into
     * numbers.
     */
    protected EditText stockCodeEdit;
    protected EditText et_price;
    protected EditText et_qty;

    protected TextView tv_stockName;
    protected TextView tv_title;

    /**
     * Change and change-percent texts and the arrow image beside the nominal price;
     * updateQuoteInfo fills them and sendStockInfoRequest blanks them before each new request.
     */
    protected TextView Ord_QuoteDiff;
    protected TextView Ord_QuoteDiffBy;
    protected ImageView Ord_QuoteImg;

    protected TextView quote_bid_text;
    protected TextView quote_nominal_text;
    protected TextView quote_ask_text;
    protected TextView tv_quote_time;
    protected TextView tv_quotecnt;
    protected TextView tv_currency;
    protected TextView tv_lotsize;
    protected Spinner ordTypeSpinner;
    /**
     * Stepper buttons. init may bind the up fields to the views with the minus IDs and the down
     * fields to the plus IDs, so the step direction follows the field name, not the view ID.
     */
    protected Button priceUpButton;
    protected Button priceDownButton;
    protected Button qtyUpButton;
    protected Button qtyDownButton;
    /**
     * With the default of 50, initSpinner lists up to 50 quantities below the current one and
     * exactly 50 above it, so the list holds at most 101 entries.
     */
    private int qtySpinnerCount = 50; // handle radius of qty
    /**
     * Same bound for the price list; the lower side also stops early once Util.getPriceDown
     * returns an unchanged price.
     */
    private int priceSpinnerCount = 50; // handle radius of price
    /**
     * When false, initSpinner reverses its list so the highest value comes first, and recomputes
     * the selected index to match.
     */
    private boolean sortASC = false;
    /**
     * Labels built on first use by getSpinnerRemark and reused after that, so each label is read
     * from resources once per ticket instance.
     */
    private String qtySpinnerRemark = null;
    private String priceSpinnerRemark = null;
    protected Button bidAskButton;
    protected Button resetButton;
    protected Button rtQuoteButton;
    protected LinearLayout LinearLayout02;
    protected LinearLayout linearLayout3;
    protected LinearLayout linearLayout5;
    protected TableLayout tl_ticket;
    protected TableLayout toBidAskLayout;
    protected Button toBidButton;
    protected Button toAskButton;
    protected View view;

    /**
     * Holds -100 until setPricePosByScreen stores the distance in pixels from just above the price
     * field to the bottom of the screen; being static, the value is shared by all instances.
     */
    public static int rtQuotePosY = -100;
    /**
     * Set to the most recent ticket by refreshOrderTicket; static, so it outlives the instance
     * that set it.
     */
    public static BidAskTicket cur_instance = null;

    /**
     * Shared by all tickets; apiMsgHandler drains it and matches each response's request number
     * against newOrderReqNo and modifyOrderReqNo.
     */
    public static APIMsgQueue apiMsgQueue = new APIMsgQueue();

    protected String sessionId = null;
    protected String returnCode = "";
    /**
     * getRefPrice and sendAPINewOrderRequest send any value other than "B" as "S"; showConfirm
     * styles the dialog only for exactly "B" or "A".
     */
    protected String BID_ASK = "B"; // B=Bid A=Ask
    /**
     * Numeric stock code with leading zeros dropped, so field text "00005" gives 5. A value of 0
     * or less means no stock, and sendStockInfoRequest and both updateStockInfo methods skip their
     * work then.
     */
    protected int stockInt = 0; // Integer
    /**
     * Is -1 only before the first refreshOrderTicket, which stores the QTY extra or 0; init shows
     * it only when it is above zero.
     */
    protected int inQty = -1;
    protected double price = 0;
    /**
     * When non-empty, init hides the order-type row and locks the spinner at
     * getSpinnerPosition(queueType); when empty, the spinner stays visible and selectable.
     */
    protected String queueType = "";// L, E, S, A, O or P
    protected String allowAction = "R";
    /**
     * Chooses between the new-order and modify-order confirmation layouts in showConfirm; charges
     * are fetched and the confirm button sends a request only for "N".
     */
    protected String orderAction = "N"; // N=(N)ew, otherwise modify
    protected String origRefNo = "";
    /**
     * True when the caller asked for the nominal price. init and updateStockInfo then fill the
     * price from stockInfo, resetStockInfo resets it to "0", and refreshOrderTicket ignores the
     * PRICE extra.
     */
    protected boolean setNominal = false;
    protected boolean isRTQuote = true;
    /**
     * One-shot request: after loading stock info, updateStockInfo clears this flag and then opens
     * the quote window, so the window opens only once.
     */
    protected boolean isOpenRTQuoteWin = false;
    public static boolean isPoputWindow = false;
    /**
     * Long-press flags. A long click sets its flag and starts the repeating runnable; the matching
     * touch-up or click clears it; each runnable reposts itself only while its flag is still true.
     */
    protected boolean priceDownBtnDown = false;
    protected boolean priceUpBtnDown = false;
    protected boolean qtyDownBtnDown = false;
    protected boolean qtyUpBtnDown = false;
    /**
     * Guards the first auto-fill branch in the price watcher. The quantity watcher sets it after
     * every quantity change, including changes made by code, and updateStockInfo clears it after
     * loading a stock.
     */
    protected boolean isChangePrice = false;
    /**
     * Static snapshot written by saveBidAskTicketInfo in onStop and read back by
     * resetBidAskTicketInfo. It is created on the first save, so resetBidAskTicketInfo does
     * nothing before any ticket has stopped.
     */
    public static BidAskTicketInfo bidAskInfo;
    public static QuoteQueue quoteQueue;
    protected boolean isNewsContent = false;

    /**
     * Code of the last stock-info request in String.valueOf(stockInt) form, for example "5", or
     * the padded field text stored by openRTQuoteWin. An empty string means none;
     * sendStockInfoRequest skips a stock-info request whose code equals this value.
     */
    protected String previousStockCode = "";
    protected boolean bModifyConfirm = false; // need verify the modify order

    /**
     * Details of the loaded stock: code, name, lot size, spread type, currency and nominal price.
     * Stepping, validation and the confirmation all read it, and checkStockExist compares its code
     * with stockInt.
     */
    protected StockInfoStruct stockInfo = new StockInfoStruct(); // using the existing structure

    /**
     * Three decimals with grouping, so 1234.5 shows as "1,234.500"; getPrice also parses with it,
     * which lets grouped text be read back.
     */
    protected NumberFormat priceFormatter = new DecimalFormat("#,###,##0.000");
    /**
     * Whole numbers with grouping, so 12000 shows as "12,000"; getQty removes the commas itself
     * instead of parsing with this formatter.
     */
    protected NumberFormat qtyFormatter = new DecimalFormat("#,###,###");
    /**
     * Created while the activity is constructed, so it posts the stepper runnables to that
     * thread's looper; refreshOrderTicket removes all four runnables from it.
     */
    protected Handler handler = new Handler();
    /**
     * Request numbers returned by APIMsgThread.addQueue; -1 means nothing is pending, and
     * apiMsgHandler resets each one to -1 when its response arrives.
     */
    protected int newOrderReqNo = -1;
    protected int modifyOrderReqNo = -1;

    protected TableRow tr_ordType;
    protected TextView tv_orderType;

    // Auto Refresh Quote will request below fields
    protected List<String> codes = new ArrayList<String>();
    /**
     * Filled by sendStockInfoRequest with one code and its field IDs. onPause removes that
     * subscription and onResume sends it again when isSS is set, so both lists must keep the last
     * request between those calls.
     */
    protected List<String> fieldIDs = new ArrayList<String>();
    protected DLQuoteFormatter dlq = new DLQuoteFormatter();

    /**
     * Rebuilds the ticket from scratch: it inflates a new layout, looks up the views, attaches all
     * the listeners and resets the quote area. refreshOrderTicket calls it after reading the
     * extras, so the fields set there (queueType, inQty, setNominal, price) are applied here.
     */
    @Override
    protected void init() {
        // Inflated with the parent activity as context, because this screen is hosted inside that
        // activity.
        view = LayoutInflater.from(this.getParent()).inflate(R.layout.order_ticket, null);
        setContentView(view);
        // stretch the ticket to the screen width
        DisplayMetrics dm = new DisplayMetrics();
        // Sets the ticket table's minimum width to the display width in pixels, so the table fills
        // the screen even when its content is narrower.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        findViewById(R.id.TicketLayout).setMinimumWidth(dm.widthPixels);

        // Both values come from the login map; goodTillDate is later appended unencoded to the
        // new-order message.
        sessionId = ConnectionTool.loginDataMap.get("sessionId");
        goodTillDate = ConnectionTool.loginDataMap.get("goodTillDates");
        tl_ticket = (TableLayout) findViewById(R.id.TicketLayout);
        toBidAskLayout = (TableLayout) findViewById(R.id.ToBidAskLayout);
        toBidButton = (Button) findViewById(R.id.Btn_ToBid);
        toAskButton = (Button) findViewById(R.id.Btn_ToAsk);

        tv_title = (TextView) findViewById(R.id.TextView_Title);
        tv_stockName = (TextView) findViewById(R.id.TextView_StockName);
        tv_currency = (TextView) view.findViewById(R.id.TextView_Currency);
        tv_lotsize = (TextView) view.findViewById(R.id.TextView_Lot);

        stockCodeEdit = (EditText) findViewById(R.id.EditTextStockCode);
        et_price = (EditText) findViewById(R.id.EditTextPrice);
        et_price.setBackgroundResource(R.drawable.edittext_bg);
        quote_bid_text = (TextView) view.findViewById(R.id.quote_bid_text);
        quote_nominal_text = (TextView) view.findViewById(R.id.quote_nominal_text);
        Ord_QuoteDiff = (TextView) view.findViewById(R.id.Ord_QuoteDiff);
        Ord_QuoteDiffBy = (TextView) view.findViewById(R.id.Ord_QuoteDiffBy);
        quote_ask_text = (TextView) view.findViewById(R.id.quote_ask_text);
        Ord_QuoteImg = (ImageView) view.findViewById(R.id.Ord_QuoteImg);
        linearLayout3 = (LinearLayout) view.findViewById(R.id.linearLayout3);
        LinearLayout02 = (LinearLayout) view.findViewById(R.id.LinearLayout02);
        linearLayout5 = (LinearLayout) view.findViewById(R.id.linearLayout5);
        tv_quote_time = (TextView) view.findViewById(R.id.tv_quote_time);
        tv_quotecnt = (TextView) view.findViewById(R.id.tv_quotecnt);

        switchLiner = (LinearLayout) findViewById(R.id.switch_bag);
        yes = (TextView) findViewById(R.id.yes_text);
        no = (TextView) findViewById(R.id.no_text);

        // Toggles all-or-none. isAON drives the confirmation label and the size check, while aon
        // ("Y" or "N") is what the order message carries, so the two always change together here.
        switchLiner.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isAON) {
                    switchLiner.setBackgroundResource(R.drawable.icon_switch_off_bg);
                    no.setVisibility(View.VISIBLE);
                    yes.setVisibility(View.GONE);
                    aon = "N";
                    isAON = false;
                } else {
                    switchLiner.setBackgroundResource(R.drawable.icon_switch_on_bg);
                    no.setVisibility(View.GONE);
                    yes.setVisibility(View.VISIBLE);
                    aon = "Y";
                    isAON = true;
                }

            }
        });

        // Tapping the bid, nominal or ask box copies its shown text into the price field. Nothing
        // is copied while the box is empty or while the order type is auction, when the price
        // field is disabled.
        linearLayout3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!quote_bid_text.getText().equals("") && !isOrdTypeAUCTION()) {
                    et_price.setText(quote_bid_text.getText());
                }
            }
        });

        LinearLayout02.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!quote_nominal_text.getText().equals("") && !isOrdTypeAUCTION()) {
                    et_price.setText(quote_nominal_text.getText());
                }
            }
        });

        linearLayout5.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!quote_ask_text.getText().equals("") && !isOrdTypeAUCTION()) {
                    et_price.setText(quote_ask_text.getText());
                }
            }
        });

        // Shows the account ID taken from the login map.
        TextView accno = (TextView) findViewById(R.id.tv_acc_no);
        accno.setText(ConnectionTool.loginDataMap.get("accountId"));

        // When add_Sub is "0", each field binds to the view named after it. Otherwise the plus and
        // minus views swap roles and labels, so the up button sits where the minus view is laid
        // out.
        if ("0".equals(ConnectionTool.add_Sub)) {
            priceUpButton = (Button) findViewById(R.id.Btn_PricePlus);
            priceDownButton = (Button) findViewById(R.id.Btn_PriceMinus);

            qtyUpButton = (Button) findViewById(R.id.Btn_QtyPlus);
            qtyDownButton = (Button) findViewById(R.id.Btn_QtyMinus);
        } else {
            String plus = this.getString(R.string.OrdTicket_Plus);
            String minus = this.getString(R.string.OrdTicket_Minus);

            priceUpButton = (Button) findViewById(R.id.Btn_PriceMinus);
            priceUpButton.setText(plus);

            priceDownButton = (Button) findViewById(R.id.Btn_PricePlus);
            priceDownButton.setText(minus);

            qtyUpButton = (Button) findViewById(R.id.Btn_QtyMinus);
            qtyUpButton.setText(plus);

            qtyDownButton = (Button) findViewById(R.id.Btn_QtyPlus);
            qtyDownButton.setText(minus);
        }

        et_qty = (EditText) findViewById(R.id.EditTextQty);
        et_qty.setBackgroundResource(R.drawable.edittext_bg);
        tr_ordType = (TableRow) findViewById(R.id.TableRow_OrdType);
        ordTypeSpinner = (Spinner) findViewById(R.id.OrdTypeSpinner);

        View padding = this.findViewById(R.id.OrdTicket_Padding);

        // The spacer is 9 pixels wide for English and 12 pixels for any other language.
        if (ConnectionTool.checkLan("en")) {
            padding.setMinimumWidth(9);
        } else {
            padding.setMinimumWidth(12);
        }

        // From Honeycomb on, the fields keep a text input type, and ShowKeyBoard sets TYPE_NULL
        // only while it forwards a touch. On older versions TYPE_NULL stays set. In both cases the
        // fields are edited through the custom keypad popup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            stockCodeEdit.setRawInputType(InputType.TYPE_CLASS_TEXT);
            et_price.setInputType(InputType.TYPE_CLASS_TEXT);
            et_qty.setInputType(InputType.TYPE_CLASS_TEXT);
        } else {
            stockCodeEdit.setInputType(InputType.TYPE_NULL);
            et_price.setInputType(InputType.TYPE_NULL);
            et_qty.setInputType(InputType.TYPE_NULL);
        }

        // One listener instance serves all three fields, since it looks up the ticket views itself
        // and receives the touched field as its argument.
        ShowKeyBoard showKeyBoard = new ShowKeyBoard();
        stockCodeEdit.setOnTouchListener(showKeyBoard);
        et_price.setOnTouchListener(showKeyBoard);
        et_qty.setOnTouchListener(showKeyBoard);

        // Spinner positions map to order types through getOrderType: 0 to E, 1 to A and 2 to S.
        ordTypeSpinner.setAdapter(getArrayAdapter(R.array.queuetypeArray));

        // set adapter for goodtilldate
        String tmpgtd = ConnectionTool.loginDataMap.get("goodTillDates");
        // initGTDate also stores the sorted raw dates in goodTillDates. When the login value is
        // missing or empty it returns null, and goodTillDates is then set here to a single empty
        // string.
        String[] tmpgtda = initGTDate(tmpgtd);
        if (tmpgtda == null) {
            tmpgtda = new String[] { "" };
            goodTillDates = tmpgtda;
        }
        ordTypeSpinner.setSelection(0);

        // The order type decides which inputs stay usable. Auction clears and disables the price
        // and its steppers; special limit keeps the price; both force all-or-none off and lock the
        // switch. Any other type re-enables everything and redraws the switch from isAON. Because
        // the two branches above set isAON to false, leaving auction or special limit always shows
        // the switch off.
        ordTypeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedView, int position,
                    long id) {
                if (isOrdTypeAUCTION(position)) {
                    et_price.setText("");
                    et_price.setHint("0");
                    et_price.setEnabled(false);
                    priceUpButton.setEnabled(false);
                    priceDownButton.setEnabled(false);
                    switchLiner.setEnabled(false);
                    switchLiner.setBackgroundResource(R.drawable.icon_switch_off_enable_bg);
                    no.setVisibility(View.VISIBLE);
                    no.setHint(R.string.aon_n_text);
                    no.setHintTextColor(getResources().getColor(R.color.text_grey));
                    no.setText("");
                    yes.setVisibility(View.GONE);
                    aon = "N";
                    isAON = false;
                } else if (isOrderTypeSPECIALLIMIT(position)) {
                    et_price.setHint("");
                    et_price.setEnabled(true);
                    switchLiner.setEnabled(false);
                    switchLiner.setBackgroundResource(R.drawable.icon_switch_off_enable_bg);
                    no.setVisibility(View.VISIBLE);
                    no.setHint(R.string.aon_n_text);
                    no.setHintTextColor(getResources().getColor(R.color.text_grey));
                    no.setText("");
                    priceUpButton.setEnabled(true);
                    priceDownButton.setEnabled(true);
                    yes.setVisibility(View.GONE);
                    aon = "N";
                    isAON = false;
                } else {
                    no.setHint("");
                    no.setText(R.string.aon_n_text);
                    et_price.setHint("");
                    et_price.setEnabled(true);
                    priceUpButton.setEnabled(true);
                    priceDownButton.setEnabled(true);
                    switchLiner.setEnabled(true);
                    if (isAON) {
                        switchLiner.setBackgroundResource(R.drawable.icon_switch_on_bg);
                        no.setVisibility(View.GONE);
                        yes.setVisibility(View.VISIBLE);
                    } else {
                        switchLiner.setBackgroundResource(R.drawable.icon_switch_off_bg);
                        no.setVisibility(View.VISIBLE);
                        yes.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        bidAskButton = (Button) findViewById(R.id.Btn_BidAsk);
        resetButton = (Button) findViewById(R.id.Btn_Reset);
        String strNeedModifyComfirmation = getResources()
                .getText(R.string.modify_comfirmation)
                .toString();

        // modify confirmation is on unless the resource says N
        if (!strNeedModifyComfirmation.equals("N") && !strNeedModifyComfirmation.equals("n")) {
            bModifyConfirm = true;
        } else {
            bModifyConfirm = false;
        }

        // An empty queueType shows the order-type row and starts at position 0. Otherwise the row
        // is hidden and the spinner is locked at getSpinnerPosition(queueType), so for example "S"
        // selects position 2.
        if (queueType.equals("")) {
            tr_ordType.setVisibility(View.VISIBLE);
            ordTypeSpinner.setSelection(0);
            ordTypeSpinner.setEnabled(true);
        } else {
            tr_ordType.setVisibility(View.GONE);
            ordTypeSpinner.setSelection(getSpinnerPosition(queueType));
            ordTypeSpinner.setEnabled(false);
        }

        if (inQty > 0) {
            et_qty.setText(qtyFormatter.format(inQty));
        } else {
            et_qty.setText(qtyFormatter.format(0));
        }

        // The price comes from the first available source: the nominal price from stockInfo, then
        // the PRICE extra, then "0".
        if (setNominal) {
            et_price.setText(priceFormatter.format(stockInfo.getNominalPrice()));
        } else if (price != 0) {
            et_price.setText(priceFormatter.format(price));
        } else {
            et_price.setText("0"); // "0" and "" is the different
        }

        // While the quantity is zero or less and stockInfo matches stockInt, typing a price other
        // than "0" or empty fills the quantity with Util.getQtyUp(0, lotSize). The first branch
        // does this once and sets isChangePrice; the second repeats it whenever the quantity is
        // exactly 0 again. Example: with quantity 0 the user types 1 into the price; the first
        // branch fills the quantity, so getQty is no longer 0 and the second branch is skipped.
        et_price.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (getQty() <= 0 && checkStockExist(stockInt)) {
                    if (!isChangePrice) {
                        if (!"0".equals(s.toString())
                                && !"".equals(s.toString())) {
                            int qty = Util.getQtyUp(0, stockInfo.getLotSize());
                            et_qty.setText(qtyFormatter.format(qty));
                            isChangePrice = true;
                        }
                    }

                    if (getQty() == 0 && !"".equals(s.toString())
                            && !"0".equals(s.toString())) {
                        int qty = Util.getQtyUp(0, stockInfo.getLotSize());
                        et_qty.setText(qtyFormatter.format(qty));
                    }
                }
            }
        });

        // Any change to the quantity text sets isChangePrice, including setText calls made by
        // code. The price watcher's first branch therefore runs at most once until updateStockInfo
        // clears the flag.
        et_qty.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                isChangePrice = true;
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        // On losing focus the code is normalised and may trigger a lookup; on gaining focus, an
        // empty field clears the loaded stock.
        stockCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    Editable editStockCode = stockCodeEdit.getEditableText();
                    // An empty field is treated as code 0 so that parseInt below receives a
                    // number; text that is not all digits makes parseInt throw.
                    if (editStockCode.toString().equals("")) {
                        stockCodeEdit.setText("0");
                    }

                    editStockCode = stockCodeEdit.getEditableText();
                    stockInt = Integer.parseInt(editStockCode.toString());

                    // Entering 0 or clearing the field after a stock was loaded keeps the previous
                    // stock instead of resetting the ticket.
                    if (!previousStockCode.equals("") && !previousStockCode.equals("0")
                            && stockInt <= 0) {
                        stockInt = Integer.parseInt(previousStockCode);
                    }

                    if (stockInt <= 0) {
                        resetStockInfo();
                    } else {
                        String curStockCode = editStockCode.toString();

                        // Codes shorter than five characters are padded from stockInt. Typing "5"
                        // shows "00005", and a "0" replaced by a previous code of 5 also shows
                        // "00005".
                        if (curStockCode.length() < 5) {
                            curStockCode = String.format("%05d", stockInt);
                        }

                        stockCodeEdit.setText(curStockCode);

                        try {
                            int tempStrockInt = Integer.parseInt(editStockCode.toString());

                            // A lookup is sent when there is no previous code, or when the parsed
                            // code differs from it. The condition groups as (empty previous) or
                            // (non-empty previous and different code). sendStockInfoRequest
                            // repeats the duplicate check on its own.
                            if ((previousStockCode == null || previousStockCode.equals(""))
                                    || (previousStockCode != null && !previousStockCode
                                            .equals(""))
                                    && (tempStrockInt != Integer.parseInt(previousStockCode))) {
                                stockInfo.clear();
                                sendStockInfoRequest();
                            }
                        } catch (Exception e) {

                            // When either code fails to parse, the codes are compared as text,
                            // with the previous code first passed through
                            // Formatter.format6DigitCode.
                            if (!Formatter.format6DigitCode(previousStockCode).equals(curStockCode)) {
                                stockInfo.clear();
                                sendStockInfoRequest();
                            }
                        }
                    }
                } else {
                    // Focusing an empty code field clears stockInfo, the stock name and
                    // previousStockCode through resetStockInfo.
                    String stockCode = stockCodeEdit.getEditableText().toString();

                    if ("".equals(stockCode)) {
                        resetStockInfo();
                    }
                }
            }
        });

        // On losing focus, a non-zero price is rewritten in three-decimal form, so "12.5" becomes
        // "12.500". Both "0" and empty text become empty, which getPrice reads as 0.
        et_price.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String priceStr = et_price.getText().toString();

                    if (!"".equals(priceStr) && !priceStr.equals("0")) {
                        et_price.setText(priceFormatter.format(getPrice()));
                    } else {
                        et_price.setText("");
                    }
                }
            }
        });

        // A long press marks the button as held and starts the repeat after 300 ms; returning
        // false reports the long click as not consumed.
        qtyUpButton.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                qtyUpBtnDown = true;
                handler.postDelayed(qtyUpDelayed, 300);
                return false;
            }

        });

        qtyDownButton.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                qtyDownBtnDown = true;
                handler.postDelayed(qtyDownDelayed, 300);
                return false;
            }

        });

        // Touch-up stops the repeat by clearing the held flag and removing the pending runnable.
        // Returning false leaves the event to the button's own handling, so clicks and long clicks
        // still fire.
        priceUpButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (priceUpBtnDown) {
                        priceUpBtnDown = false;
                        handler.removeCallbacks(priceUpDelayed);
                    }
                }

                return false;
            }
        });

        priceUpButton.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                priceUpBtnDown = true;
                handler.postDelayed(priceUpDelayed, 300);
                return false;
            }

        });

        // A click while the held flag is still set only stops the repeat. Otherwise the click
        // moves the price one step through Util.getPriceUp with the stock's spread type, and does
        // nothing until the stock's details are loaded.
        priceUpButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (priceUpBtnDown) {
                    priceUpBtnDown = false;
                    handler.removeCallbacks(priceUpDelayed);
                } else if (checkStockExist(stockInt)) {
                    double price = getPrice();
                    price = Util.getPriceUp(stockInfo.getSpreadType(), price);
                    setText(et_price, priceFormatter.format(price));
                }
            }
        });

        priceDownButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (priceDownBtnDown) {
                        priceDownBtnDown = false;
                        handler.removeCallbacks(priceDownDelayed);
                    }
                }

                return false;
            }
        });

        priceDownButton.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                priceDownBtnDown = true;
                handler.postDelayed(priceDownDelayed, 300);
                return false;
            }

        });

        // Works like the up button, moving one step down through Util.getPriceDown.
        priceDownButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (priceDownBtnDown) {
                    priceDownBtnDown = false;
                    handler.removeCallbacks(priceDownDelayed);
                } else if (checkStockExist(stockInt)) {
                    double price = getPrice();
                    price = Util.getPriceDown(stockInfo.getSpreadType(), price);
                    setText(et_price, priceFormatter.format(price));
                }

            }
        });

        qtyUpButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (qtyUpBtnDown) {
                        qtyUpBtnDown = false;
                        handler.removeCallbacks(qtyUpDelayed);
                    }
                }
                return false;
            }
        });

        // Quantity steps go through Util.getQtyUp with the stock's lot size and, like the price
        // steppers, need loaded stock details.
        qtyUpButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (qtyUpBtnDown) {
                    qtyUpBtnDown = false;
                    handler.removeCallbacks(qtyUpDelayed);
                } else if (checkStockExist(stockInt)) {
                    int qty = getQty();
                    qty = Util.getQtyUp(qty, stockInfo.getLotSize());
                    setText(et_qty, qtyFormatter.format(qty));
                }
            }
        });

        qtyDownButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (qtyDownBtnDown) {
                        qtyDownBtnDown = false;
                        handler.removeCallbacks(qtyDownDelayed);
                    }
                }
                return false;
            }
        });

        // One step down through Util.getQtyDown; the held-flag branch works as in the other
        // steppers.
        qtyDownButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (qtyDownBtnDown) {
                    qtyDownBtnDown = false;
                    handler.removeCallbacks(qtyDownDelayed);
                } else if (checkStockExist(stockInt)) {
                    int qty = getQty();
                    qty = Util.getQtyDown(qty, stockInfo.getLotSize());
                    setText(et_qty, qtyFormatter.format(qty));
                }
            }
        });

        // Both submit buttons start enabled; sending an order disables them.
        setBidAskBtnEnabled(true);

        // Click handler for both submit buttons. BidAskType, when given, is copied into BID_ASK only
        // when the checks pass and the confirmation is about to open; without it the ticket's side stays.
        class BidAskClickListner implements View.OnClickListener {
            /**
             * Null keeps the current side, and the main submit button is built that way.
             */
            private String BidAskType = "B";

            public BidAskClickListner(String BidAskType) {
                this.BidAskType = BidAskType;
            }

            /**
             * Checks trading permission and the all-or-none size limit, then opens the
             * confirmation. The quantity is read as a double after its commas are removed. When
             * allowTrade is missing or empty nothing happens; any value other than Y shows the
             * disallowed-trade message. Example: a lot size of 500 gives a limit of 1,500,000, so
             * with all-or-none on, 1,600,000 shares show the not-available message and stop there.
             */
            public void onClick(View v) {
                Context mContext = v.getContext();
                double stockCount = 0;

                if ((et_qty.getText() != null) && !et_qty.getText().toString().equals("")) {
                    stockCount = Double.valueOf(et_qty.getText().toString().replace(",", ""));
                }

                int lotSize = stockInfo.getLotSize();

                String isTrade = ConnectionTool.loginDataMap.get("allowTrade");

                if ((isTrade != null) && !isTrade.equals("")) {

                    if (isTrade.equals("Y")) {

                        // With no lot size loaded, the size check is skipped and the confirmation
                        // opens directly.
                        if (lotSize > 0) {
                            if (stockCount > (lotSize * 3000) && isAON) {
                                AlertDialog.Builder ab = new AlertDialog.Builder(mContext);
                                ab.setMessage(MessageUtil.getMessage("trade.error.aon.notavailable"));
                                final AlertDialog adDialog = ab.create();
                                adDialog.setButton(
                                        DialogInterface.BUTTON_NEGATIVE,
                                        BidAskTicket.this.getResources().getText(R.string.confirm),
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                adDialog.dismiss();
                                            }

                                        });
                                adDialog.show();
                            } else {
                                // The side is taken from this listener only once the checks pass,
                                // so a rejected click leaves BID_ASK unchanged.
                                if (BidAskType != null) BID_ASK = BidAskType;
                                showConfirm(mContext, lotSize, stockCount);
                            }
                        } else {
                            if (BidAskType != null) BID_ASK = BidAskType;
                            showConfirm(mContext, lotSize, stockCount);
                        }

                    } else {
                        AlertDialog.Builder ab = new AlertDialog.Builder(mContext);
                        ab.setMessage(MessageUtil.getMessage("trade.error.disallowtrade"));
                        final AlertDialog adDialog = ab.create();
                        adDialog.setButton(
                                DialogInterface.BUTTON_NEGATIVE,
                                BidAskTicket.this.getResources().getText(R.string.confirm),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        adDialog.dismiss();
                                    }

                                });
                        adDialog.show();
                    }
                }
            }
        }

        // The main button submits on whichever side the ticket currently shows.
        bidAskButton.setOnClickListener(new BidAskClickListner(null));

        // This button is a second submit path that sets the side to Ask before confirming.
        resetButton.setOnClickListener(new BidAskClickListner("A"));

        // Switches the ticket to the bid side and restyles the background, header and submit
        // button; it does nothing when the ticket is already on bid.
        toBidButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (BID_ASK.equals("A")) {
                    BID_ASK = "B";
                    tl_ticket.setBackgroundResource(R.drawable.bgtrade_buy2);
                    tv_title.setBackgroundResource(R.drawable.bidheaderbg);
                    tv_title.setText(R.string.OrdTicket_Bid);
                    bidAskButton.setBackgroundResource(R.drawable.bidbutton);
                    bidAskButton.setText(R.string.OrdTicket_Bid);
                }
            }
        });

        // Works like the bid switch, for the ask side.
        toAskButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (BID_ASK.equals("B")) {
                    BID_ASK = "A";
                    tl_ticket.setBackgroundResource(R.drawable.bgtrade_ask2);
                    tv_title.setBackgroundResource(R.drawable.askheaderbg);
                    tv_title.setText(R.string.OrdTicket_Ask);
                    bidAskButton.setBackgroundResource(R.drawable.askbutton);
                    bidAskButton.setText(R.string.OrdTicket_Ask);
                }
            }
        });

        // Any editor action on the quantity field hides the soft keyboard; returning false lets
        // the action's default handling continue.
        et_qty.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(et_qty.getWindowToken(), 0);
                return false;
            }

        });

        // Final reset of the quote area and inputs. It runs after the extras-based setup above, so
        // when init returns, price and quantity both show "0" and the spinner is at position 0.
        quote_nominal_text.setText("");
        quote_bid_text.setText("");
        quote_ask_text.setText("");
        Ord_QuoteDiff.setText("");
        Ord_QuoteDiffBy.setText("");
        et_price.setText("0");
        et_qty.setText("0");
        if (Ord_QuoteImg != null)
            Ord_QuoteImg.setVisibility(View.INVISIBLE);

        ordTypeSpinner.setSelection(0);

        if (tv_quote_time != null)
            tv_quote_time.setText("");

        if (tv_quotecnt != null)
            tv_quotecnt.setText("");

        // When isSS is set, the quote time and count rows are hidden instead of only being
        // emptied.
        if (isSS) {
            if (tv_quote_time != null)
                tv_quote_time.setVisibility(View.INVISIBLE);
            if (tv_quotecnt != null)
                tv_quotecnt.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Raw good-till value from the login map, written as one field of the new-order message.
     */
    String goodTillDate = "";

    /**
     * Fetches the charge breakdown for a prospective order. It builds a pipe-separated message of
     * session, side, stock code, order type, price and quantity, URL-encoding each part, posts it
     * to the trade URL plus path and returns 18 strings. Example: session s1, side A, code 00005,
     * type E, price 12.5 and qty 1000 give "s1|S|00005|E|12.5|1000". Slots stay empty when the
     * response is "RTN00001", is not JSON, or lacks a key.
     */
    public static String[] getRefPrice(String path, TextView tv, String sessionkey, String BuyOrSell,
            String stockCode,
            String chargeType, double prices, int qty) {
        String URL_ADDRESS = ConnectionTool.trade_url;
        // The slot layout is fixed and showConfirm reads it by index: slots 0 to 7 and 9 to 17
        // carry charge fields, and slot 8 carries an error code.
        String[] return_msg = { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "" };

        String urlPath = URL_ADDRESS + path;
        String reqMsg = null;

        StringBuffer sb = new StringBuffer();

        try {
            sb.append(URLEncoder.encode(sessionkey, "UTF-8"));
        } catch (UnsupportedEncodingException e1) {
            sb.append(sessionkey);
        }

        sb.append("|");

        String BuySell = null;

        // Any value other than "B" is sent as "S".
        if (BuyOrSell.equals("B")) {
            BuySell = "B";
        } else {
            BuySell = "S";
        }

        try {
            sb.append(URLEncoder.encode(BuySell, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            sb.append(BuySell);
        }

        sb.append("|");

        try {
            sb.append(URLEncoder.encode(stockCode, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            sb.append(stockCode);
        }

        sb.append("|");

        try {
            sb.append(URLEncoder.encode(chargeType, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            sb.append(chargeType);
        }

        sb.append("|");

        // Double.toString gives the plain decimal form without grouping, for example 0.0 for an
        // auction order with no price.
        String price = Double.toString(prices);

        try {
            sb.append(URLEncoder.encode(price, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            sb.append(price);
        }

        sb.append("|");

        String quantities = Integer.toString(qty);

        try {
            sb.append(URLEncoder.encode(quantities, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            sb.append(quantities);
        }

        reqMsg = sb.toString();

        String responseMsg = TradeApi.sendRequest(urlPath, reqMsg);

        // A JSON body with returnCode fills the charge slots. A body with only errorCode fills
        // slot 8, which showConfirm treats as a failure.
        if (!responseMsg.equals("RTN00001") && Util.isJSON(responseMsg)) {
            // JSON format
            Map<String, String> dataMap = Util.getJSONData(responseMsg);

            if (dataMap.containsKey("returnCode")) {

                if (dataMap.containsKey("netCharge")) {
                    return_msg[0] = dataMap.get("netCharge");
                }

                if (dataMap.containsKey("tradeTransAmount")) {
                    return_msg[1] = dataMap.get("tradeTransAmount");
                }

                if (dataMap.containsKey("ccy")) {
                    return_msg[2] = dataMap.get("ccy");
                }

                if (dataMap.containsKey("tradeTradingFee")) {
                    return_msg[3] = dataMap.get("tradeTradingFee");
                }

                if (dataMap.containsKey("stamp")) {
                    return_msg[4] = dataMap.get("stamp");
                }

                if (dataMap.containsKey("tradeLevy")) {
                    return_msg[5] = dataMap.get("tradeLevy");
                }

                if (dataMap.containsKey("ccass")) {
                    return_msg[6] = dataMap.get("ccass");
                }

                if (dataMap.containsKey("tradeComm")) {
                    return_msg[7] = dataMap.get("tradeComm");
                }

                if (dataMap.containsKey("tradeCcy")) {
                    return_msg[9] = dataMap.get("tradeCcy");
                }

                if (dataMap.containsKey("transAmount")) {
                    return_msg[10] = dataMap.get("transAmount");
                }

                if (dataMap.containsKey("netAmount")) {
                    return_msg[11] = dataMap.get("netAmount");
                }

                if (dataMap.containsKey("tradeHandlingFee")) {
                    return_msg[12] = dataMap.get("tradeHandlingFee");
                }

                if (dataMap.containsKey("tradeSecuritiesManagementFee")) {
                    return_msg[13] = dataMap.get("tradeSecuritiesManagementFee");
                }

                if (dataMap.containsKey("tradeTransferFee")) {
                    return_msg[14] = dataMap.get("tradeTransferFee");
                }

                if (dataMap.containsKey("tradeStamp")) {
                    return_msg[15] = dataMap.get("tradeStamp");
                }

                if (dataMap.containsKey("marketCode")) {
                    return_msg[16] = dataMap.get("marketCode");
                }

                if (dataMap.containsKey("tradeNetAmount")) {
                    return_msg[17] = dataMap.get("tradeNetAmount");
                }

            } else if (dataMap.containsKey("errorCode")) {
                return_msg[8] = dataMap.get("errorCode");
            }
        }

        return return_msg;
    }

    private String[] goodTillDates = null;

    /**
     * Turns the login's comma-separated good-till list into display strings. It URL-decodes the
     * list, sorts it as plain strings and keeps the sorted raw values in goodTillDates. It then
     * rewrites each entry as the text from index 6 on, then characters 4 and 5, then the first
     * four characters, joined by slashes, so a yyyyMMdd value becomes dd/MM/yyyy. Every entry
     * needs at least six characters, or substring throws.
     */
    private String[] initGTDate(String tmpgtd) {
        if ((tmpgtd == null) || tmpgtd.equals("")) {
            return null;
        }
        try {
            // If decoding fails, the stack trace is printed and the undecoded text is used.
            tmpgtd = URLDecoder.decode(tmpgtd, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String[] tmpgtda = tmpgtd.split(",");

        // Natural string order; for fixed-width year-month-day digits this matches date order.
        Comparator<String> stringCmp = new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        };

        Arrays.sort(tmpgtda, stringCmp);

        // The clone keeps the raw sorted values before the loop below rewrites tmpgtda in place.
        goodTillDates = tmpgtda.clone();
        for (int i = 0; i < tmpgtda.length; i++) {
            String d = tmpgtda[i];
            tmpgtda[i] = d.substring(6) + "/" + d.substring(4, 6) + "/" + d.substring(0, 4);
        }
        return tmpgtda;
    }

    /**
     * super.init() runs the superclass's init, not this class's override. refreshOrderTicket then
     * reads the intent extras and calls this class's init to build the ticket.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init();

        refreshOrderTicket();
        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_in);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {

        // Resubscribes with the code and fields left by the last sendStockInfoRequest, which
        // onPause removed.
        if (isSS)
            sendRequest(codes, fieldIDs, true);
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Stores in rtQuotePosY the screen height minus a point 20 pixels above the price field's top.
     * Example: a field top at 700 on a 1280-pixel screen gives 1280 - 680 = 600.
     */
    public void setPricePosByScreen() {
        int[] location = new int[2];
        et_price.getLocationOnScreen(location);
        location[1] = location[1] - 20;
        int y = location[1];
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screen_height = dm.heightPixels; // Screen Height
        rtQuotePosY = screen_height - y;
    }

    /**
     * Opens the quote window for the code in the field. It hides the soft keyboard, puts the code
     * and name into the extras, and saves the field text as previousStockCode before launching.
     */
    protected void openRTQuoteWin() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(stockCodeEdit.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        Bundle bundle = new Bundle();
        bundle.putString("STOCK_CODE", stockCodeEdit.getText().toString());
        bundle.putString("STOCK_NAME", tv_stockName.getText().toString());

        Intent intent = new Intent();

        intent.putExtras(bundle);

        previousStockCode = stockCodeEdit.getText().toString(); // save the stock
        // Code before RT
        // Quote Activity

        intent.setClass(this.getParent(), RTQuoteActivity.class);
        // The parent starts the window with request code 3, the value onActivityResult checks;
        // setPricePosByScreen then records where the price field sits.
        getParent().startActivityForResult(intent, 3);

        setPricePosByScreen();
    }

    /**
     * Order types come from the spinner position through getOrderType, so these checks follow that
     * mapping: A is auction and S is special limit.
     */
    private boolean isOrdTypeAUCTION(int position) {
        return "A".equals(getOrderType(position));
    }

    private boolean isOrderTypeSPECIALLIMIT(int position) {
        return "S".equals(getOrderType(position));
    }

    private boolean isOrdTypeAUCTION() {
        return isOrdTypeAUCTION(ordTypeSpinner.getSelectedItemPosition());
    }

    /**
     * Returns true only when a code is entered, the price fits the stock's spread type (not
     * checked for auction), the quantity fits the lot size, and the spinner position maps to an
     * order type. Each failure shows a toast and returns false; an empty code returns false with
     * no message. A non-numeric code makes parseInt throw.
     */
    protected boolean validation() {
        boolean rc = false;
        Resources res = getResources();
        String stockCode = stockCodeEdit.getText().toString();

        if (!stockCode.equals("")) {
            String stockStr = String.valueOf(Integer.parseInt(stockCode));

            if (!isOrdTypeAUCTION()) {
                double price = getPrice();
                if (!Util.isValidPrice(stockInfo.getSpreadType(), price)) {
                    Toast toast = Toast.makeText(this,
                            res.getText(R.string.OrdTicket_invalid_price),
                            Toast.LENGTH_SHORT);
                    toast.setMargin(0, 0.2F);
                    toast.show();
                    return rc;
                }
            }

            int qty = getQty();
            if (!Util.isValidQty(qty, stockInfo.getLotSize())) {
                Toast toast = Toast.makeText(this,
                        res.getText(R.string.OrdTicket_invalid_qty),
                        Toast.LENGTH_SHORT);
                toast.setMargin(0, 0.2F);
                toast.show();
            } else {
                // For the ArrayAdapter in use, getSelectedItemId equals the position, so positions
                // above 2 give an empty type and the RTN00202 message.
                int spinnerPos = (int) ordTypeSpinner.getSelectedItemId();
                String orderType = getOrderType(spinnerPos);
                if (orderType.equals("")) {
                    Toast toast = Toast.makeText(this,
                            res.getText(R.string.RTN00202),
                            Toast.LENGTH_SHORT);
                    toast.setMargin(0, 0.2F);
                    toast.show();
                } else {
                    rc = true;
                }
            }
        }
        return rc;
    }

    /**
     * Set by showConfirm before the dialog opens, from the loaded stock's code if there is one and
     * otherwise from the field text; sendAPINewOrderRequest sends it.
     */
    private String placingStockCode = "";

    /**
     * Builds the new-order message and queues it for APIMsgThread instead of sending it inline.
     * The fields, in order, are: session, optional password, B or S, stock code, order type,
     * price, quantity, goodTillDate, two empty fields, validityType, aon and a fixed N. Example
     * with no password part, where G is goodTillDate: "s1|B|00005|E|12.5|1000|G|||TODAY|N|N".
     */
    protected void sendAPINewOrderRequest() {
        Resources res = getResources();
        String urlPath = ConnectionTool.trade_url +
                res.getText(R.string.new_order_url)
                        .toString();
        String reqMsg = null;
        StringBuffer sb = new StringBuffer();

        try {
            sb.append(URLEncoder.encode(sessionId, "UTF-8"));
        } catch (UnsupportedEncodingException e1) {
            sb.append(sessionId);
        }

        sb.append("|");

        // send password if given, or when transaction protection is not Y
        if (((password != null) && (!password.equals(""))) ||
                !ConnectionTool.loginDataMap.get("transactionProtection").equals("Y")) {
            // The password part is added unencoded, so the number of fields differs with and
            // without it. With an empty password, the transactionProtection entry must exist, or
            // equals is called on null.
            sb.append(password);
            sb.append("|");
        }

        String BuySell = null;

        if (BID_ASK.equals("B")) {
            BuySell = "B";
        } else {
            BuySell = "S";
        }
        try {
            sb.append(URLEncoder.encode(BuySell, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            sb.append(BuySell);
        }

        sb.append("|");

        try {
            sb.append(URLEncoder.encode(placingStockCode, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            sb.append(placingStockCode);
        }

        sb.append("|");

        // The order type comes from the spinner the same way as in validation, so the type that
        // was checked is the type that is sent.
        int spinnerPos = (int) ordTypeSpinner.getSelectedItemId();
        String orderType = getOrderType(spinnerPos);

        try {
            sb.append(URLEncoder.encode(orderType, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            sb.append(orderType);
        }

        sb.append("|");

        // The price is sent in Double.toString form, for example 12.5 or 0.0, not in the
        // three-decimal display form.
        String price = Double.toString(getPrice());

        try {
            sb.append(URLEncoder.encode(price, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            sb.append(price);
        }

        sb.append("|");

        String quantity = Integer.toString(getQty());

        try {
            sb.append(URLEncoder.encode(quantity, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            sb.append(quantity);
        }

        sb.append("|");

        sb.append(goodTillDate);

        sb.append("|");

        sb.append("|");

        sb.append("|");

        sb.append(validityType);

        sb.append("|");

        sb.append(aon);

        sb.append("|");

        sb.append("N");

        reqMsg = sb.toString();

        APIMsgRequest request = new APIMsgRequest();

        request.setUrlPath(urlPath);
        request.setReqMsg(reqMsg);
        request.setRequiredReturn(true);
        request.setReqActivity(this);

        // The request number is kept so apiMsgHandler can route the response to updateNewOrder;
        // ScrollableTabActivity.notifyAPIMsgThread then signals the message thread.
        newOrderReqNo = APIMsgThread.addQueue(request);

        ScrollableTabActivity.notifyAPIMsgThread();
    }

    /**
     * Both submit buttons share one enabled state.
     */
    private void setBidAskBtnEnabled(boolean enable) {
        bidAskButton.setEnabled(enable);
        resetButton.setEnabled(enable);
    }

    /**
     * Turns a new-order response into a return code and reference number, then shows the result.
     * returnCode starts as RTN00001 and stays so when the response is exactly that text. For JSON,
     * returnCode plus refNum supplies both values, returnCode without refNum or a body with
     * neither key gives RTN00002, and errorCode is taken as is. Delimited data with one element
     * gives the code, two give code and reference, and any other count gives RTN00002.
     */
    protected void updateNewOrder(String responseMsg) {
        Resources res = getResources();

        returnCode = "RTN00001";

        String returnRefNum = "";
        String errorMsg = "";

        if (!responseMsg.equals("RTN00001")) {
            if (Util.isJSON(responseMsg)) {
                // JSON format
                Map<String, String> dataMap = Util.getJSONData(responseMsg);

                if (dataMap.containsKey("returnCode")) {

                    if (dataMap.containsKey("refNum")) {
                        returnCode = dataMap.get("returnCode");
                        returnRefNum = dataMap.get("refNum");
                    } else {
                        returnCode = "RTN00002";
                    }
                } else if (dataMap.containsKey("errorCode")) {
                    returnCode = dataMap.get("errorCode");
                } else {
                    returnCode = "RTN00002";
                }

                if (dataMap.containsKey("errorMessage")) {
                    errorMsg = dataMap.get("errorMessage");
                }

            } else {
                // DELIM format
                String[] dataArray = Util.getDELIMData(responseMsg);

                if (dataArray.length == 1) {
                    returnCode = dataArray[0];
                } else if (dataArray.length != 2) {
                    returnCode = "RTN00002";
                } else {
                    returnCode = dataArray[0];
                    returnRefNum = dataArray[1];
                }
            }
        }

        // RTN00003 sets RESULT_CANCELED; every other code sets RESULT_OK.
        if (returnCode.equals("RTN00003")) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK);
        }

        // HT00201 asks whether to resend with validityType GTN. The progress dialog stays up
        // during this prompt: confirm shows it again and resends, while cancel dismisses it and
        // re-enables the submit buttons and orientation changes.
        if (returnCode.equals("HT00201")) {
            Context alertContext = view.getContext();
            AlertDialog.Builder builder1 = new AlertDialog.Builder(alertContext);
            builder1.setMessage(
                    MessageUtil.getMessage("trade.error.HT00201"))
                    .setPositiveButton(
                            R.string.confirm,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    validityType = "GTN";
                                    showProgressDiog(Util.GLOBAL_ACTIVITY);
                                    sendAPINewOrderRequest();
                                }
                            })
                    .setNegativeButton(
                            R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dissmissProgressDiog();
                                    setBidAskBtnEnabled(true);
                                    ScrollableTabActivity.changeOrientation(true);
                                }
                            });
            builder1.create().show();

        } else {
            String title = "";
            String resultMsg = "";

            // Success, MCS00403 and all other codes get different titles. Other codes look up
            // trade.error.<code>, falling back to the RTN00001 text when the lookup returns null
            // or the title is empty.
            if (returnCode.equals("RTN00000")) {
                title = res.getText(R.string.new_order_success).toString();
            } else if (returnCode.equals("MCS00403")) {
                title = MessageUtil.getMessage("trade.error.MCS00403");
            }
            else {
                title = res.getText(R.string.new_order_fail).toString();

                resultMsg = MessageUtil.getMessage("trade.error." + returnCode);

                if ((resultMsg == null) || title.equals("")) {
                    resultMsg = MessageUtil.getMessage("trade.error.RTN00001");
                }
            }

            // validityType goes back to TODAY after every result other than HT00201, so a GTN
            // resend affects only the order being resent.
            validityType = "TODAY";

            if (!returnRefNum.equals("")) {
                resultMsg += res.getText(R.string.OrdTicket_RefNo) + " : " + returnRefNum;
            }

            Context alertContext = view.getContext();

            AlertDialog.Builder builder = new AlertDialog.Builder(alertContext);
            builder.setTitle(title);
            builder.setMessage(resultMsg)
                    .setCancelable(false)
                    .setPositiveButton(R.string.confirm,
                            new DialogInterface.OnClickListener() {
                                // After the user confirms, RTN00003 logs out and RTN00000 clears
                                // price, quantity and order type for the next order. In all cases
                                // the submit buttons and orientation changes are restored.
                                public void onClick(DialogInterface dialog, int id) {

                                    if (returnCode.equals("RTN00003")) {
                                        Util.GLOBAL_ACTIVITY.Logout();
                                    }
                                    if (returnCode.equals("RTN00000")) {
                                        et_price.setText("0");
                                        et_qty.setText("0");
                                        ordTypeSpinner.setSelection(0);
                                    }
                                    setBidAskBtnEnabled(true);
                                    ScrollableTabActivity.changeOrientation(true);
                                }
                            });

            dissmissProgressDiog();
            builder.create().show();
        }
    }

    /**
     * Parses a modify-order response the same way as updateNewOrder, with three differences. The
     * reference defaults to origRefNo; delimited data of any length other than one reads the first
     * two elements; and a failure shows the server's errorMessage, or
     * TradeMain.getRespString(returnCode) when that is empty. The reference is appended only on
     * success.
     */
    protected void updateModifyOrder(String responseMsg) {
        Resources res = getResources();

        returnCode = "RTN00001";

        String returnRefNum = origRefNo;
        String errorMsg = "";

        if (!responseMsg.equals("RTN00001")) {
            if (Util.isJSON(responseMsg)) {
                // JSON format
                Map<String, String> dataMap = Util.getJSONData(responseMsg);

                if (dataMap.containsKey("returnCode")) {

                    if (dataMap.containsKey("refNum")) {
                        returnCode = dataMap.get("returnCode");
                        returnRefNum = dataMap.get("refNum");
                    } else {
                        returnCode = "RTN00002";
                    }
                } else if (dataMap.containsKey("errorCode")) {
                    returnCode = dataMap.get("errorCode");
                } else {
                    returnCode = "RTN00002";
                }

                if (dataMap.containsKey("errorMessage")) {
                    errorMsg = dataMap.get("errorMessage");
                }

            } else {
                // DELIM format
                String[] dataArray = Util.getDELIMData(responseMsg);

                if (dataArray.length == 1) {
                    returnCode = dataArray[0];
                } else {
                    returnCode = dataArray[0];
                    returnRefNum = dataArray[1];
                }
            }
        }
        if (returnCode.equals("RTN00003")) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK);
        }

        String title = "";
        String resultMsg = "";

        if (returnCode.equals("RTN00000")) {
            title = res.getText(R.string.modOrd_change_success).toString();
        } else {
            title = res.getText(R.string.modOrd_change_fail).toString();

            try {
                // If turnUnicode throws, the raw message is shown instead.
                resultMsg = Util.turnUnicode(errorMsg);
            } catch (Exception e1) {
                resultMsg = errorMsg;
            }

            if ((resultMsg == null) || resultMsg.equals("")) {
                resultMsg = TradeMain.getRespString(returnCode, res);
            }

            resultMsg = Util.turnNewline(resultMsg);

            resultMsg += "\n";
        }

        if ((returnRefNum != null) && returnCode.equals("RTN00000")) {
            resultMsg += res.getText(R.string.OrdTicket_RefNo) + " : " + returnRefNum;
        }

        Context alertContext = view.getContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(alertContext);

        builder.setTitle(title);
        builder.setMessage(resultMsg)
                .setCancelable(false)
                .setPositiveButton(R.string.confirm,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (returnCode.equals("RTN00003")) {
                                    Util.GLOBAL_ACTIVITY.Logout();
                                }
                                setBidAskBtnEnabled(true);
                                ScrollableTabActivity.changeOrientation(true);
                            }
                        });
        builder.create().show();
    }

    /**
     * Parses the price text with priceFormatter, so grouped text such as "1,234.500" gives 1234.5
     * and empty text gives 0. DecimalFormat.parse reads only the leading number, so trailing
     * characters are ignored; text with no leading number logs an error and returns 0.
     */
    protected double getPrice() {
        String tempStr = et_price.getText().toString();

        if (tempStr.equals("")) {
            tempStr = "0.0";
        }

        double price = 0;

        try {
            price = priceFormatter.parse(tempStr).doubleValue();
        } catch (ParseException e) {
            if (Log.isLoggable(TAG, Log.ERROR)) {
                Log.e(TAG, e.toString());
            }
        }

        return price;
    }

    /**
     * Removes commas and parses the rest as an int, so "12,000" gives 12000. Empty text is written
     * back as "0", which fires the quantity watcher. Text that is not an int, including values
     * above Integer.MAX_VALUE, is logged and gives 0.
     */
    protected int getQty() {
        String tempStr = et_qty.getText().toString().replaceAll(",", "");

        if (tempStr.equals("")) {
            tempStr = "0";
            et_qty.setText(tempStr);
        }

        int qty = 0;

        try {
            qty = Integer.valueOf(tempStr).intValue();
        } catch (Exception e) {
            if (Log.isLoggable(TAG, Log.ERROR)) {
                Log.e(TAG, e.toString());
            }
        }

        return qty;
    }

    /**
     * Maps a spinner position to the order type code sent to the server: 0 to E, 1 to A, 2 to S,
     * and anything else to an empty string that validation rejects.
     */
    protected String getOrderType(int spinnerPos) {
        String orderType = "";

        switch (spinnerPos) {
        case 0:
            orderType = "E";
            break;

        case 1:
            orderType = "A";
            break;

        case 2:
            orderType = "S";
            break;

        }

        return orderType;
    }

    /**
     * Maps a queue type from the extras to a spinner position: E to 1, S to 2, A to 3, O to 4, P
     * to 5, and anything else to 0.
     */
    protected int getSpinnerPosition(String queueType) {
        int ordTypePos = 0;

        if (queueType.equals("E")) {
            ordTypePos = 1;
        } else if (queueType.equals("S")) {
            ordTypePos = 2;
        } else if (queueType.equals("A")) {
            ordTypePos = 3;
        } else if (queueType.equals("O")) {
            ordTypePos = 4;
        } else if (queueType.equals("P")) {
            ordTypePos = 5;
        }

        return ordTypePos;
    }

    /**
     * Returns the order-type label for the confirmation. Positions 0 to 4 ignore the argument and
     * index the resource array with the spinner's current item ID. Positions 5 and 6 use dedicated
     * strings, and any other position gives an empty string.
     */
    protected String getSpinnerText(int position) {
        String orderTypeStr = "";
        Resources r = this.getResources();

        switch (position) {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
            CharSequence[] orderTypeAry = r.getTextArray(R.array.queuetypeArray);
            orderTypeStr = orderTypeAry[(int) ordTypeSpinner.getSelectedItemId()].toString();
            break;

        case 5:
            orderTypeStr = r.getText(R.string.queue_type_O).toString();
            break;

        case 6:
            orderTypeStr = r.getText(R.string.queue_type_P).toString();
            break;
        }

        return orderTypeStr;
    }

    /**
     * Only replaces the stored intent; its extras take effect the next time refreshOrderTicket
     * runs.
     */
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
    }

    /**
     * Clears the ticket to an empty state and hides both the custom keypad and the system soft
     * keyboard.
     */
    protected void resetUI() {
        stockInt = 0;
        previousStockCode = "";

        et_price.setText("0");
        et_qty.setText(qtyFormatter.format(0));
        tv_stockName.setText("");
        stockCodeEdit.setText("");
        ordTypeSpinner.setSelection(0);
        stockInfo.clear();
        closeKeyBoard();

        InputMethodManager imm =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(stockCodeEdit.getWindowToken(), 0);
    }

    /** price returned from the RT Quote window **/
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The superclass handler runs only when verbose logging is enabled for this tag.
        if (Log.isLoggable(TAG, Log.VERBOSE)) {
            super.onActivityResult(requestCode, resultCode, data);
        }

        // Request code 3 is the quote window opened by openRTQuoteWin; a returned RT_PRICE is
        // copied into the ticket through updatePrice.
        if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                Bundle extras = data.getExtras();

                if ((extras != null) && extras.containsKey("RT_PRICE")) {
                    updatePrice(extras.getDouble("RT_PRICE"));
                }
            }
        }
    }

    /***
     * Alert user that session is expired, force to logout while user select Confirm after alert
     */
    protected void forceLogoutBySessionExpired(boolean isAlert) {
        // When isAlert is false nothing happens. When it is true, the dialog cannot be cancelled
        // and its only button logs out.
        if (isAlert) {
            Context alertContext = view.getContext();
            AlertDialog.Builder builder = new AlertDialog.Builder(alertContext);
            builder.setTitle(R.string.message);
            builder.setMessage(R.string.RTN00003)
                    .setCancelable(false)
                    .setPositiveButton(
                            R.string.confirm,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Util.GLOBAL_ACTIVITY.Logout();
                                }
                            });
            builder.create().show();
        }
    }

    /**
     * Reads the string array through createFromResource only to get its items, then builds the
     * adapter that is actually used with the platform's simple spinner layouts.
     */
    private ArrayAdapter<String> getArrayAdapter(int ArrayId) {
        ArrayAdapter<CharSequence> adaptertmp = ArrayAdapter.createFromResource(
                this, ArrayId, R.layout.my_normal_spinner_item_style);
        int itemCnt = adaptertmp.getCount();
        String[] tradeItem = new String[itemCnt];
        for (int i = 0; i < itemCnt; i++) {
            tradeItem[i] = adaptertmp.getItem(i).toString();
        }
        ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(this,
                        android.R.layout.simple_spinner_item, tradeItem);
        adapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    private ArrayAdapter<String> getArrayAdapter(List<String> tradeItem) {
        ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(this,
                        android.R.layout.simple_spinner_item, tradeItem);
        adapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    /**
     * Shows the price in three-decimal form. If the quantity is 0, fills it with Util.getQtyUp(0,
     * lotSize); the price condition passes for any non-negative price.
     */
    public void updatePrice(double price) {
        et_price.setText(priceFormatter.format(price));

        if ((getQty() == 0) && (getPrice() >= 0)) {
            et_qty.setText(qtyFormatter.format(Util.getQtyUp(0, stockInfo.getLotSize())));
        }
    }

    /**
     * Forgets the loaded stock and clears previousStockCode, so the next code entered is looked up
     * even if it matches the old one.
     */
    protected void resetStockInfo() {
        stockInfo.clear();

        previousStockCode = "";

        tv_stockName.setText("");
        stockCodeEdit.setText("");

        if (setNominal) {
            et_price.setText("0");
        }
    }

    /**
     * Loads the stock from Util's cache when it is present there, and shows its name, code,
     * currency and lot size. Price, quantity and order type are reset only when the code differs
     * from previousStockCode; with setNominal set, the nominal price then replaces the price.
     */
    protected void updateStockInfo() {
        if (stockInt > 0) {
            if (Util.isExistStockInfo(stockInt)) {
                stockInfo.setValues(Util.getStockInfo(stockInt));
                tv_stockName.setText(stockInfo.getStockName());
                stockCodeEdit.setText(stockInfo.getStockCode());
                tv_currency.setText(stockInfo.getCurrency());
                Resources res = getResources();
                tv_lotsize.setText(" " + stockInfo.getLotSize() + " / " +
                        res.getString(R.string.OrdTicket_Lot));

                if ((previousStockCode == null) ||
                        !previousStockCode.equals(stockInfo.getStockCode())) {
                    et_price.setText("0");
                    et_qty.setText("0");
                    ordTypeSpinner.setSelection(0);
                }

                if (setNominal) {
                    et_price.setText(priceFormatter.format(stockInfo.getNominalPrice()));
                }

                // The flag is cleared before the call, so the window opens only once.
                if (isOpenRTQuoteWin) {
                    isOpenRTQuoteWin = false;
                    openRTQuoteWin();
                }

                // Cleared last, because the et_qty.setText above fires the quantity watcher, which
                // sets the flag to true.
                isChangePrice = false;
            }
        }
    }

    /**
     * Copies quote values into the display; any field that is null in the record keeps its
     * previous text. The change value sets the nominal colour and arrow through ColorArrowUtil,
     * which returns colour, drawable and visibility in that order; an unparseable change is passed
     * as null.
     */
    protected void updateQuoteInfo(RecentSearchStruct rss) {
        if (rss.getNominal() != null) {
            quote_nominal_text.setText(rss.getNominal());
            Double chg = null;
            try {
                chg = Double.parseDouble(rss.getChg());
            }
            catch (Exception ex) {
            }
            int array[] = ColorArrowUtil.getCurrentColorArrowInt(this, chg, R.color.black);
            quote_nominal_text.setTextColor(array[0]);

            Ord_QuoteImg.setBackgroundResource(array[1]);
            Ord_QuoteImg.setVisibility(array[2]);
        }

        if (rss.getBid() != null) {
            quote_bid_text.setText(rss.getBid());
        }

        if (rss.getAsk() != null) {
            quote_ask_text.setText(rss.getAsk());
        }

        if (tv_quote_time != null)
            tv_quote_time.setText(rss.getTimestamp());

        if (tv_quotecnt != null) {
            // The quote-count text depends on the product ID. For "1", R quotes show the retain
            // text plus the count and other quotes show the delay text. For "3", anything but B
            // shows the delay text. Other product IDs leave the text unchanged.
            if ((ConnectionTool.userProductId).equals("1")) {

                if ((rss.getQuoteType() != null) && rss.getQuoteType().equals("R")) {
                    String str = view.getResources().getString(R.string.OrdTicket_Retaininfo);
                    str += "  " + rss.getQuoteCount();
                    tv_quotecnt.setText(str);

                } else {
                    tv_quotecnt.setText(view.getResources().getString(R.string.OrdTicket_Delayinfo));
                }
            }

            if ((ConnectionTool.userProductId).equals("3")) {

                if ((rss.getQuoteType() == null) || !rss.getQuoteType().equals("B")) {
                    tv_quotecnt.setText(view.getResources().getString(R.string.OrdTicket_Delayinfo));
                }
            }
        }

        if (rss.getChg() != null) {
            Ord_QuoteDiff.setText(rss.getChg());
        }

        if (rss.getChgPer() != null) {
            Ord_QuoteDiffBy.setText(rss.getChgPer());
        }

        // Setting this back to 0 makes the next refresh and sendStockInfoRequest take the
        // stock-info path, unless refHandler switches to quote mode again.
        requestType = 0;
    }

    /**
     * Applies a stock-info result only when its code equals String.valueOf(stockInt), for example
     * "5" for stockInt 5; other results are ignored. Currency, lot size and name come from the
     * result, or else from ConnectionTool's recent-stock cache.
     */
    protected void updateStockInfo(RecentSearchStruct rss) {
        if (stockInt > 0) {
            RecentSearchStruct rsscache = ConnectionTool.getRecentStock(String.valueOf(stockInt));

            if ((rss != null) && (rss.getCode() != null) && rss.getCode().equals(String.valueOf(stockInt))) {

                stockCodeEdit.setText(String.format("%05d", stockInt));

                // set textview
                updateQuoteInfo(rss);

                if (rss.getCurrency() != null) {
                    tv_currency.setText(rss.getCurrency().trim());
                } else if (rsscache != null && rsscache.getCurrency() != null) {
                    tv_currency.setText(rsscache.getCurrency().trim());
                }

                if ((rss.getBoardLot() != null) && !"".equals(rss.getBoardLot())) {
                    tv_lotsize.setText(" " + rss.getBoardLot() + " / " +
                            getResources().getString(R.string.OrdTicket_Lot));
                } else if ((rsscache != null) && !"".equals(rsscache.getBoardLot())) {
                    tv_lotsize.setText(" " + rsscache.getBoardLot() + " / " +
                            getResources().getString(R.string.OrdTicket_Lot));
                }

                if (rss.getName() != null) {
                    tv_stockName.setText(CodeNameProcess.processCodeName(
                            rss.getName_tc(),
                            rss.getName_sc(), rss.getName_eng()));
                } else if (rsscache != null) {
                    tv_stockName.setText(CodeNameProcess.processCodeName(
                            rsscache.getName_tc(),
                            rsscache.getName_sc(), rsscache.getName_eng()));
                }

                // fill stockInfo, preferring the cached record
                if (isSS) {
                    // With isSS set, the cached record is used only when it has a non-empty name,
                    // and otherwise the result is used if it has one. Without isSS, the cached
                    // record is used whenever it exists.
                    if ((rsscache != null) && !rsscache.getName().equals("")) {
                        stockInfo.setValuesFromRecent(rsscache);
                    } else if ((rss != null) && (rss.getName() != null) && !rss.getName().equals("")) {
                        stockInfo.setValuesFromRecent(rss);
                    }
                } else {
                    if (rsscache != null) {
                        stockInfo.setValuesFromRecent(rsscache);
                    } else if (rss != null) {
                        stockInfo.setValuesFromRecent(rss);
                    }
                }

            }
        }
    }

    /** The StockList(result from Quote API) store to here. **/
    public void refresh(ArrayList<RecentSearchStruct> list) {
        // Only the first record is used, and an empty list is ignored; requestType chooses between
        // quote and stock-info handling.
        if (list.size() > 0) {
            if (requestType == TYPE_REQUEST_QUOTE) {
                updateQuoteInfo(list.get(0));
            } else {
                updateStockInfo(list.get(0));
            }
        }
    }

    protected void onDestroy() {
        Log.e("!!!!", "---- onDestroy");
        previousStockCode = "";
        super.onDestroy();
    }

    /**
     * Holds 0 or TYPE_REQUEST_QUOTE; refHandler sets quote mode and updateQuoteInfo sets it back
     * to 0.
     */
    int requestType = 0;

    /**
     * Subscribes to quote data for stockInt, and sends nothing when stockInt is 0 or less. In
     * quote mode it only blanks the quote area. In stock-info mode it returns early when
     * previousStockCode already equals the code; otherwise it blanks the quote area, price,
     * quantity, currency, lot size and name, and records the code.
     */
    protected void sendStockInfoRequest() {
        String code = String.valueOf(stockInt);

        if (stockInt > 0) {
            if (requestType == TYPE_REQUEST_QUOTE) {
                quote_nominal_text.setText("");
                quote_bid_text.setText("");
                quote_ask_text.setText("");
                Ord_QuoteDiff.setText("");
                Ord_QuoteDiffBy.setText("");
                Ord_QuoteImg.setVisibility(View.INVISIBLE);

                tv_quote_time.setText("");
                tv_quotecnt.setText("");
            } else {
                if ((previousStockCode != null) && previousStockCode.equals(code)) {
                    return;
                }

                quote_nominal_text.setText("");
                quote_bid_text.setText("");
                quote_ask_text.setText("");
                Ord_QuoteDiff.setText("");
                Ord_QuoteDiffBy.setText("");

                et_price.setText("0");
                et_qty.setText("0");

                Ord_QuoteImg.setVisibility(View.INVISIBLE);
                tv_currency.setText("");
                tv_lotsize.setText("");
                tv_stockName.setText("");

                tv_quote_time.setText("");
                tv_quotecnt.setText("");

                previousStockCode = code;
            }

            // The old subscription is removed before the lists are cleared, because removeRequest
            // needs the previous code and fields.
            removeRequest(codes, fieldIDs);
            codes.clear();

            codes.add(code);

            fieldIDs.clear();

            RecentSearchStruct cacheStockInfo = ConnectionTool.getRecentStock(code);

            // A stock that is not in the recent-stock cache gets the longer field list; a cached
            // stock requests only the last five IDs of that list.
            if (cacheStockInfo == null) {
                // 34, 52, 53, 40, 2, 3, 4, 84, 85, 201, 36
                fieldIDs.add("2");
                fieldIDs.add("3");
                fieldIDs.add("4");
                fieldIDs.add("84");
                fieldIDs.add("85");
                fieldIDs.add("201");

                fieldIDs.add("34");
                fieldIDs.add("52");
                fieldIDs.add("53");
                fieldIDs.add("40");
                fieldIDs.add("36");
            } else {
                fieldIDs.add("34");
                fieldIDs.add("52");
                fieldIDs.add("53");
                fieldIDs.add("40");
                fieldIDs.add("36");
            }

            sendRequest(codes, fieldIDs, true);
        }
    }

    /**
     * Reloads the ticket from the current intent's extras, then rebuilds it with init. All
     * repeating stepper runnables are removed first, so a button held on the old ticket does not
     * keep stepping the new one. The intent must carry extras, and STOCK_CODE must be numeric; for
     * example, "00005" gives 5. PRICE is ignored when SET_NOMINAL_PRICE is true, and each missing
     * extra falls back to its default.
     */
    public void refreshOrderTicket() {
        handler.removeCallbacks(priceUpDelayed);
        handler.removeCallbacks(priceDownDelayed);
        handler.removeCallbacks(qtyUpDelayed);
        handler.removeCallbacks(qtyDownDelayed);

        Bundle bundle = getIntent().getExtras();

        if (bundle.containsKey("BID_ASK")) {
            BID_ASK = bundle.getString("BID_ASK");
        } else {
            BID_ASK = "B";
        }

        if (bundle.containsKey("STOCK_CODE")) {
            stockInt = Integer.parseInt(bundle.getString("STOCK_CODE"));
        } else {
            stockInt = 0;
        }

        if (bundle.containsKey("QTY")) {
            inQty = bundle.getInt("QTY");
        } else {
            inQty = 0;
        }

        if (bundle.containsKey("SET_NOMINAL_PRICE")) {
            setNominal = bundle.getBoolean("SET_NOMINAL_PRICE");
        } else {
            setNominal = false;
        }

        if (bundle.containsKey("NEWS_CONTENT")) {
            isNewsContent = bundle.getBoolean("NEWS_CONTENT");
        } else {
            isNewsContent = false;
        }

        if (!setNominal && bundle.containsKey("PRICE")) {
            price = bundle.getDouble("PRICE");
        } else {
            price = 0;
        }

        if (bundle.containsKey("ALLOW_ACTION")) {
            allowAction = bundle.getString("ALLOW_ACTION");
        } else {
            allowAction = "R";
        }

        if (bundle.containsKey("RT_QUOTE")) {
            isRTQuote = bundle.getBoolean("RT_QUOTE");
        } else {
            isRTQuote = true;
        }

        if (bundle.containsKey("QUEUE_TYPE")) {
            queueType = bundle.getString("QUEUE_TYPE");
        } else {
            queueType = "";
        }

        if (bundle.containsKey("ORDER_ACTION")) {
            orderAction = bundle.getString("ORDER_ACTION");
        } else {
            orderAction = "N";
        }

        if (bundle.containsKey("REF_NO")) {
            origRefNo = bundle.getString("REF_NO");
        } else {
            origRefNo = "";
        }

        cur_instance = this;

        previousStockCode = "";// so that keying in the same code again still fetches stock info

        init();
    }

    /**
     * The back key is handed to the grandparent activity; all other keys get the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return this.getParent().getParent().onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    public void closeKeyBoard() {
        ((ScrollableTabActivity) (this.getParent().getParent())).hideKeyBoard();
        // Hides the keypad popup owned by the grandparent and collapses the spacer layout that
        // ShowKeyBoard made visible.
        LinearLayout vLayout = (LinearLayout) view.findViewById(R.id.layoutForTicket);
        vLayout.setVisibility(View.GONE);
    }

    /**
     * Touch handler that opens the custom keypad in place of the system keyboard.
     */
    class ShowKeyBoard implements OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean returnValue;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // From Honeycomb on, the touch is passed to the field with input type TYPE_NULL
                // and the type is restored afterwards, so the cursor moves without the system
                // keyboard appearing; the event is consumed and focus is requested explicitly.
                // Older versions select all the text and leave the event to the field.
                int inType = ((EditText) v).getInputType();
                ((EditText) v).setInputType(InputType.TYPE_NULL);
                ((EditText) v).onTouchEvent(event);
                ((EditText) v).setInputType(inType);
                returnValue = true;
                v.requestFocus();
            } else {
                returnValue = false;
                ((EditText) v).selectAll();
            }

            // Shows the keypad through the grandparent, connects its keys to this ticket, and
            // opens the spacer with a minimum height equal to the grandparent's title height.
            LinearLayout vLayout = (LinearLayout) view.findViewById(R.id.layoutForTicket);
            ScrollableTabActivity sta = (ScrollableTabActivity) BidAskTicket.this.getParent().getParent();
            int titleHeight = sta.getTitleHeight();
            PopupWindow popWin = sta.showKeyBoard();
            keyBoradInit(popWin.getContentView());
            vLayout.setVisibility(View.VISIBLE);
            vLayout.setMinimumHeight(titleHeight);
            return returnValue;
        }

    }

    /**
     * Gives every keypad key its own instance of one click handler and sets up the value-spinner
     * row for the focused field. The handler finds the focused field at click time, so the same
     * code works for all three fields; when no field has focus, key presses do nothing.
     */
    protected void keyBoradInit(View contentView) {
        final TableRow tr_spinner = (TableRow) (contentView
                .findViewById(R.id.tableRowSpinner));
        final TextView tv_key = (TextView) (contentView
                .findViewById(R.id.tv_key));
        final Spinner keySpinner = (Spinner) (contentView
                .findViewById(R.id.keySpinner));

        View bt1 = contentView.findViewById(R.id.dig1);
        class DigOnClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                EditText focus = null;
                if (et_price.isFocused()) {
                    focus = et_price;
                } else if (et_qty.isFocused()) {
                    focus = et_qty;
                } else if (stockCodeEdit.isFocused()) {
                    focus = stockCodeEdit;
                }

                if (focus != null) {
                    if (v.getId() == R.id.bt_close) {
                        closeKeyBoard();
                    } else if (v.getId() == R.id.bt_del) {
                        // Delete removes the selection, or else the one character before the
                        // cursor; when that character is a comma, the digit before it goes too.
                        // Example: "12,000" with the cursor after the comma loses "2,", is
                        // reformatted to "1,000", and the cursor ends at index 2, just after the
                        // comma.
                        int beforeLenght = focus.getText().toString().length();
                        int st = focus.getSelectionStart();
                        int end = focus.getSelectionEnd();

                        if (st == end) {

                            if (st > 0) {
                                String last_st = String.valueOf(focus.getText().charAt(st - 1));

                                if (last_st != null && !last_st.equals("") && last_st.equals(",")) {
                                    focus.getText().delete(st - 2, end);
                                } else {
                                    focus.getText().delete(st - 1, end);
                                }
                            }
                        } else
                            focus.getText().delete(st, end);

                        // handler delete symbol & format number with thousands separators
                        if (et_qty.isFocused()) {
                            // After a delete, the quantity text is regrouped and the cursor is
                            // shifted by the change in length; empty text is left empty.
                            if ((et_qty.getText() != null) && !et_qty.getText().toString().equals("")) {
                                String text = focus.getText().toString().replaceAll(",", "");
                                et_qty.setText(qtyFormatter.format(Long.valueOf(text)));
                                int afterLength = focus.getText().toString().length();
                                int spread = afterLength - beforeLenght;
                                if ((st + spread) >= 0)
                                    et_qty.setSelection(st + spread);
                                else
                                    et_qty.setSelection(0);
                            }
                        }

                    } else if (v.getId() == R.id.bt_dot) {
                        // A dot is accepted only in the price field, only when the price has no
                        // dot yet, and it replaces any selection.
                        String str1 = (String) ((TextView) v).getText();

                        if ((BidAskTicket.this.et_price == focus) && (focus.getText().toString().indexOf('.') < 0)) {
                            int st = focus.getSelectionStart();
                            int end = focus.getSelectionEnd();

                            if (end != st) {
                                focus.getText().delete(st, end);
                            }

                            focus.getText().insert(st, str1);
                        }
                    } else if (v.getId() == R.id.keyreturn) {

                        // Return moves focus from code to price to quantity, and closes the keypad
                        // after quantity. The spinner row is shown for price and quantity and
                        // hidden otherwise.
                        EditText et = null;
                        if (focus == BidAskTicket.this.stockCodeEdit) {
                            et_price.requestFocus();
                            et = BidAskTicket.this.et_price;
                        } else if (focus == et_price) {
                            et_qty.requestFocus();
                            et = BidAskTicket.this.et_qty;
                        } else if (focus == et_qty) {
                            closeKeyBoard();
                        }
                        if (et == null) {
                            tr_spinner.setVisibility(View.GONE);
                        } else {
                            tr_spinner.setVisibility(View.VISIBLE);
                            showSpinner(tv_key, keySpinner, et);
                        }
                    } else {
                        // Any other key inserts its label text at the cursor, replacing any
                        // selection. In the quantity field the text is regrouped through getQty
                        // and the cursor moved by the change in length, so typing 0 at the end of
                        // "1,000" gives "10,000" with the cursor at 6. A computed position of 0 or
                        // less puts the cursor at 1.
                        int beforeLenght = focus.getText().toString().length();
                        String str = (String) ((TextView) v).getText();
                        int st = focus.getSelectionStart();
                        int end = focus.getSelectionEnd();

                        if (end != st) {
                            focus.getText().delete(st, end);
                        }

                        focus.getText().insert(st, str);

                        // handler delete symbol & format number with thousands separators
                        if (et_qty.isFocused()) {
                            et_qty.setText(qtyFormatter.format(getQty()));
                            int afterLength = focus.getText().toString().length();
                            int spread = afterLength - beforeLenght;
                            if ((st + spread) > 0) {
                                et_qty.setSelection(st + spread);
                            } else {
                                et_qty.setSelection(1);
                            }
                        }
                    }
                }
            }

        }

        bt1.setOnClickListener(new DigOnClickListener());

        bt1 = contentView.findViewById(R.id.dig2);
        bt1.setOnClickListener(new DigOnClickListener());

        bt1 = contentView.findViewById(R.id.dig3);
        bt1.setOnClickListener(new DigOnClickListener());

        bt1 = contentView.findViewById(R.id.dig4);
        bt1.setOnClickListener(new DigOnClickListener());

        bt1 = contentView.findViewById(R.id.dig5);
        bt1.setOnClickListener(new DigOnClickListener());

        bt1 = contentView.findViewById(R.id.dig6);
        bt1.setOnClickListener(new DigOnClickListener());

        bt1 = contentView.findViewById(R.id.dig7);
        bt1.setOnClickListener(new DigOnClickListener());

        bt1 = contentView.findViewById(R.id.dig8);
        bt1.setOnClickListener(new DigOnClickListener());

        bt1 = contentView.findViewById(R.id.dig9);
        bt1.setOnClickListener(new DigOnClickListener());

        bt1 = contentView.findViewById(R.id.dig0);
        bt1.setOnClickListener(new DigOnClickListener());

        bt1 = contentView.findViewById(R.id.dig20);
        bt1.setOnClickListener(new DigOnClickListener());

        bt1 = contentView.findViewById(R.id.dig30);
        bt1.setOnClickListener(new DigOnClickListener());

        bt1 = contentView.findViewById(R.id.keyreturn);
        bt1.setOnClickListener(new DigOnClickListener());

        bt1 = contentView.findViewById(R.id.bt_dot);
        bt1.setOnClickListener(new DigOnClickListener());

        contentView.findViewById(R.id.bt_del).setOnClickListener(new DigOnClickListener());

        contentView.findViewById(R.id.bt_close).setOnClickListener(new DigOnClickListener());

        // The initial spinner row depends only on price and quantity, so a focused code field
        // hides it.
        EditText focus = null;
        if (et_price.isFocused()) {
            focus = et_price;
        } else if (et_qty.isFocused()) {
            focus = et_qty;
        }

        if (focus == null) {
            tr_spinner.setVisibility(View.GONE);
        } else {
            tr_spinner.setVisibility(View.VISIBLE);
            // set spinner list
            showSpinner(tv_key, keySpinner, focus);
        }

    }

    /**
     * Labels the row for the given field and writes a chosen value into that field with the cursor
     * at the end. Each tap on the label builds a fresh list around the current value and then
     * opens it.
     */
    private void showSpinner(TextView tv_key, final Spinner keySpinner, final EditText et) {
        tv_key.setText(getSpinnerRemark(et));
        keySpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedView, int position,
                    long id) {
                String value = parent.getItemAtPosition(position).toString();
                et.setText(value);
                et.setSelection(value.length());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        tv_key.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                initSpinner(keySpinner, et);
                keySpinner.performClick();
            }

        });
    }

    /**
     * The label is the left text, the step count and the right text joined by spaces, cached
     * separately for each field; fields other than price and quantity get an empty string.
     */
    private String getSpinnerRemark(EditText et) {
        String remark = "";
        String text;

        if (et == et_price) {
            if (priceSpinnerRemark == null) {
                text = getResources().getString(R.string.orderSpinnerValue_left);
                remark = new StringBuilder(text).append(" ").append(priceSpinnerCount).append(" ")
                        .append(getResources().getString(R.string.orderSpinnerValue_right)).toString();
                priceSpinnerRemark = remark;
            }
            remark = priceSpinnerRemark;
        } else if (et == et_qty) {
            if (qtySpinnerRemark == null) {
                text = getResources().getString(R.string.orderSpinnerValue_left);
                remark = new StringBuilder(text).append(" ").append(qtySpinnerCount).append(" ")
                        .append(getResources().getString(R.string.orderSpinnerValue_right)).toString();
                qtySpinnerRemark = remark;
            }
            remark = qtySpinnerRemark;
        }

        return remark;
    }

    /**
     * Saves the ticket values before stopping, so resetBidAskTicketInfo can restore them.
     */
    @Override
    protected void onStop() {
        saveBidAskTicketInfo();
        super.onStop();
    }

    /**
     * Drops the quote subscription and closes the keypad; onResume resubscribes.
     */
    @Override
    protected void onPause() {
        super.onPause();
        removeRequest(codes, fieldIDs);

        closeKeyBoard();
    }

    /**
     * Fills the spinner with values around the field's current value. Without a cached record for
     * stockInt, it offers only "0". Otherwise spread type and lot size come from the cached
     * strings and must parse as ints, and an invalid current value is first raised with getQtyUp
     * or getPriceUp.
     */
    private void initSpinner(Spinner spinner, EditText focus) {
        RecentSearchStruct rsscache = ConnectionTool
                .getRecentStock(String.valueOf(stockInt));
        List<String> values = new ArrayList<String>();
        if (rsscache == null) {
            if (focus == et_qty) {
                values.add("0");
                spinner.setPrompt(getResources().getString(R.string.OrdTicket_Qty));
            } else if (focus == et_price) {
                values.add("0");
                spinner.setPrompt(getResources().getString(R.string.OrdTicket_Price));
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, values);
            adapter.setDropDownViewResource(
                    android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
        } else {
            String str = focus.getText().toString();

            int spreadType = Integer.parseInt(rsscache.getSpreadType());
            int lotSize = Integer.parseInt(rsscache.getBoardLot());

            int index = -1;
            int i;

            if (focus == et_qty) {
                int qty = 0;

                if (!"".equals(str)) {
                    try {
                        // Grouped text is parsed through qtyFormatter; the parseInt fallback runs
                        // only on a ParseException.
                        qty = qtyFormatter.parse(str).intValue();
                    } catch (ParseException e) {
                        qty = Integer.parseInt(str);
                    }
                }

                if (!Util.isValidQty(qty, lotSize)) {
                    qty = Util.getQtyUp(qty, lotSize);
                }
                // add current qty
                values.add(0, qtyFormatter.format(qty));
                // add under qty value
                int underQty = qty;
                // Lower values are prepended, stopping at zero or below, so the current value ends
                // up at the index right after them. Example: three lower values give [d3, d2, d1,
                // q, u1 ... u50], 54 entries with q at index 3.
                int j;
                for (j = 0; j < qtySpinnerCount; j++) {
                    underQty = Util.getQtyDown(underQty, lotSize);
                    if (underQty <= 0) {
                        break;
                    }
                    values.add(0, qtyFormatter.format(underQty));
                }
                // set position
                index = values.size() - 1;
                // add upper qty value
                for (j = 0; j < qtySpinnerCount; j++) {
                    // Upper values are always added qtySpinnerCount times, with no stop condition.
                    qty = Util.getQtyUp(qty, lotSize);
                    values.add(qtyFormatter.format(qty));
                }
                spinner.setPrompt(getResources().getString(R.string.OrdTicket_Qty));
            } else if (focus == et_price) {
                double price = 0.0;
                if (!"".equals(str)) {
                    try {
                        price = priceFormatter.parse(str).doubleValue();
                    } catch (ParseException e) {
                        price = Double.parseDouble(str);
                    }
                }

                if (!Util.isValidPrice(spreadType, price)) {
                    price = Util.getPriceUp(spreadType, price);
                }
                // add current price
                values.add(0, priceFormatter.format(price));
                // add under price value
                double underPrice = price;
                // Lower prices stop once getPriceDown returns the same value, because the price
                // can no longer fall.
                for (i = 0; i < priceSpinnerCount; i++) {
                    double previousPrice = underPrice;
                    underPrice = Util.getPriceDown(spreadType, underPrice);
                    if (previousPrice == underPrice) {
                        break;
                    }
                    values.add(0, priceFormatter.format(underPrice));
                }
                // set position
                index = values.size() - 1;
                // add upper price value
                for (i = 0; i < priceSpinnerCount; i++) {
                    price = Util.getPriceUp(spreadType, price);
                    values.add(priceFormatter.format(price));
                }
                spinner.setPrompt(getResources().getString(R.string.OrdTicket_Price));
            }

            // Reverses the list into descending order and mirrors the index; in the 54-entry
            // example, q moves to 54 - 3 - 1 = 50.
            if (!sortASC) {
                List<String> valuesDESC = new ArrayList<String>();
                int valueCount = values.size();
                for (i = valueCount - 1; i >= 0; i--) {
                    valuesDESC.add(values.get(i));
                }
                values = valuesDESC;
                // set position balance
                index = valueCount - index - 1;
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, values);
            adapter.setDropDownViewResource(
                    android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);

            // set default selection
            spinner.setSelection(index);
        }
    }

    /**
     * Copies the raw field texts, the spinner position and isAON into the static snapshot,
     * creating the snapshot on first use.
     */
    public void saveBidAskTicketInfo() {
        if (bidAskInfo == null) {
            bidAskInfo = new BidAskTicketInfo();
        }

        bidAskInfo.stockCode = stockCodeEdit.getText().toString();
        bidAskInfo.price = et_price.getText().toString();
        bidAskInfo.qty = et_qty.getText().toString();
        bidAskInfo.orderType = ordTypeSpinner.getSelectedItemPosition();
        bidAskInfo.bid_aon = isAON;
    }

    /**
     * Restores the snapshot. previousStockCode is cleared and focus moves from the code field to
     * the price field, so the code field's focus listener runs and can look up the restored code
     * again.
     */
    public void resetBidAskTicketInfo() {
        et_price.setInputType(InputType.TYPE_NULL);
        if (bidAskInfo != null) {
            previousStockCode = "";
            stockCodeEdit.requestFocus();
            stockCodeEdit.setText(bidAskInfo.stockCode);

            et_price.requestFocus();
            et_price.setText(bidAskInfo.price);

            et_qty.setText(bidAskInfo.qty);

            ordTypeSpinner.setSelection(bidAskInfo.orderType);

            isAON = bidAskInfo.bid_aon;
        }
    }

    /**
     * Plain holder for the saved ticket values; price and quantity are kept as the text shown,
     * grouping included.
     */
    private class BidAskTicketInfo {
        String stockCode = "";
        String price = "";
        String qty = "";
        int orderType = 0;
        boolean bid_aon = false;
    }

    /**
     * Confirmation view built by showConfirm; the empty-password popup is anchored to its password
     * field.
     */
    View layout;
    /**
     * Full-screen prompt shown when the password is empty; its button dismisses only this popup.
     */
    PopupWindow popupWindow;
    EditText pwd;
    TextView yes;
    TextView no;
    String lan;
    LinearLayout switchLiner;
    /**
     * All-or-none state behind the switch; aon holds the matching value sent in the order message.
     */
    boolean isAON = false;

    /**
     * Checked in showConfirm, so a second submit does nothing while a confirmation is still
     * showing.
     */
    private AlertDialog confirmDialog;

    /**
     * Validates the ticket and shows the order confirmation. For new orders it fetches charges
     * through getRefPrice before building the dialog, and a returned error code shows the mapped
     * message instead. lSize and sCount are the lot size and quantity read in the submit listener,
     * and are used for the split-order warning.
     */
    private void showConfirm(final Context mContext, int lSize, double sCount) {
        InputMethodManager imm = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(stockCodeEdit.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);

        // [0]netCharge
        // [1]tradeTransAmount
        // [2]ccy
        // [3]tradeTradingFee
        // [4]stamp
        // [5]tradeLevy
        // [6]ccass
        // [7]tradeComm
        // [8]errorCode
        // [9]tradeCcy
        // [10]transAmount
        // [11]netAmount
        // [12]tradeHandlingFee
        // [13]tradeSecuritiesManagementFee
        // [14]tradeTransferFee
        // [15]tradeStamp
        // [16]marketCode
        // [17]tradeNetAmount
        String[] refPrice = null;

        // Nothing more happens when validation fails, which shows its own toast, or when a
        // confirmation is already showing.
        closeKeyBoard();
        if (this.validation()) {
            if ((confirmDialog == null) || !confirmDialog.isShowing()) {
                // Orientation changes are blocked while the order flow runs; cancel and the result
                // dialogs allow them again.
                ScrollableTabActivity.changeOrientation(false);
                LayoutInflater inflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                double price = getPrice();
                int qty = getQty();

                String ccy = "";
                double amount = 0.0f;
                String tradeCcy = "";
                ccy = stockInfo.getCurrency();
                // Price times quantity is the fallback amount and is used as is for modify orders;
                // new orders replace it with slot 1 of the charges.
                amount = price * qty;

                if (orderAction.equals("N")) {
                    layout = inflater.inflate(
                            R.layout.orderconfirm,
                            (ViewGroup) findViewById(R.id.ConfirmView_Layout_Root));

                    String sc = stockCodeEdit.getText().toString();
                    // The order type is passed as the charge type, and the field text, not
                    // stockInfo's code, is sent as the stock code.
                    refPrice = this.getRefPrice(
                            this.getResources().getText(R.string.order_charges_url)
                                    .toString(),
                            null,
                            sessionId,
                            BID_ASK,
                            sc,
                            getOrderType((int) ordTypeSpinner.getSelectedItemId()),
                            price, qty);

                    // Slot 1 must parse as a double. If it does not, amount becomes 0 and ccy
                    // becomes empty, and tradeCcy keeps its empty starting value because the
                    // failure happens before tradeCcy is assigned.
                    try {
                        amount = Double.parseDouble(refPrice[1]);
                        ccy = refPrice[2];
                        tradeCcy = refPrice[9];
                    } catch (Exception e1) {
                        amount = 0.0f;
                        ccy = "";
                    }
                } else {
                    layout = inflater.inflate(
                            R.layout.modify_order_confirm,
                            (ViewGroup) findViewById(R.id.ConfirmView_Layout_Root));
                }

                if (BID_ASK.equals("B")) {
                    layout.setBackgroundResource(R.drawable.bidconfirmbg);
                } else if (BID_ASK.equals("A")) {
                    layout.setBackgroundResource(R.drawable.askconfirmbg);
                }
                // A non-empty error slot shows the mapped message instead of the confirmation. For
                // RTN00003, confirming logs out. A modify order fetched no charges.
                if ((refPrice != null) && (refPrice[8] != null) && !refPrice[8].equals("")) {
                    AlertDialog.Builder ab = new AlertDialog.Builder(mContext);
                    ab.setMessage(MessageUtil.getMessage("trade.error." + refPrice[8]));
                    final AlertDialog adDialog = ab.create();
                    // The error code is stored in returnCode so the dialog's button can check it.
                    this.returnCode = refPrice[8];
                    adDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                            this.getResources().getText(R.string.confirm),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (returnCode.equals("RTN00003")) {
                                        Util.GLOBAL_ACTIVITY.Logout();
                                    }
                                }

                            });
                    adDialog.show();

                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setView(layout);
                    confirmDialog = builder.create();

                    if (orderAction.equals("N")) {
                        confirmDialog.setTitle(this.getResources().getText(R.string.order_confirm));
                    } else {
                        confirmDialog.setTitle(this.getResources().getText(R.string.modOrd_confirm));
                    }

                    // XML id
                    TextView tv_trade_tradingfee, tv_trade_stamp, tv_trade_levy, tv_trade_ccass,
                            tv_trade_comm, tv_trade_trans_amt, tv_trade_net_amt, Aon_Val;
                    LinearLayout trade_ccy_linear;
                    TextView tv_trade_trans_ccy;
                    tv_trade_tradingfee = (TextView) layout.findViewById(R.id.tv_trade_tradingfee);
                    tv_trade_stamp = (TextView) layout.findViewById(R.id.tv_trade_stamp);
                    tv_trade_levy = (TextView) layout.findViewById(R.id.tv_trade_levy);
                    tv_trade_ccass = (TextView) layout.findViewById(R.id.tv_trade_ccass);
                    tv_trade_comm = (TextView) layout.findViewById(R.id.tv_trade_comm);
                    tv_trade_trans_amt = (TextView) layout.findViewById(R.id.tv_trade_trans_amt);
                    tv_trade_net_amt = (TextView) layout.findViewById(R.id.tv_trade_net_amt);
                    Aon_Val = (TextView) layout.findViewById(R.id.Aon_Val);
                    trade_ccy_linear = (LinearLayout) layout.findViewById(R.id.trade_ccy_linear);
                    tv_trade_trans_ccy = (TextView) layout.findViewById(R.id.tv_trade_trans_ccy);

                    TextView tv_trade_handling_fee, tv_trade_stamp_csc, tv_trade_transfer_fee,
                            tv_trade_securities_management_fee;

                    tv_trade_handling_fee = (TextView) layout.findViewById(R.id.tv_trade_handling_fee);
                    tv_trade_stamp_csc = (TextView) layout.findViewById(R.id.tv_trade_stamp_csc);
                    tv_trade_transfer_fee = (TextView) layout.findViewById(R.id.tv_trade_transfer_fee);
                    tv_trade_securities_management_fee = (TextView) layout
                            .findViewById(R.id.tv_trade_securities_management_fee);
                    LinearLayout ams_lin, csc_lin;

                    ams_lin = (LinearLayout) layout.findViewById(R.id.ams_lin);
                    csc_lin = (LinearLayout) layout.findViewById(R.id.csc_lin);

                    // The all-or-none label follows isAON, the same flag the size limit checks.
                    if (isAON) {
                        Aon_Val.setText(R.string.aon_y);
                    } else {
                        Aon_Val.setText(R.string.aon_n);
                    }

                    TableRow t = (TableRow) layout.findViewById(R.id.pwd_tab);

                    // hide the pwd tab when TransactionProtection is set and not Y
                    String transactionProtection = ConnectionTool.loginDataMap
                            .get("transactionProtection");
                    // The password row is hidden only for a non-empty value other than Y; a
                    // missing or empty value keeps the row visible.
                    if ((transactionProtection != null) &&
                            !transactionProtection.equals("") &&
                            !transactionProtection.equals("Y")) {
                        t.setVisibility(View.GONE);
                    }

                    DecimalFormat textPriceFormatter = new DecimalFormat("#,###,##0.000");
                    String sPrice = textPriceFormatter.format(price);
                    boolean isAUCTION = isOrdTypeAUCTION();

                    TextView text = (TextView) layout.findViewById(R.id.AccNo_Val);
                    String AccNo = ConnectionTool.loginDataMap.get("accountId");
                    text.setText(new StringBuilder(String.valueOf(AccNo)).append("        ").toString());

                    TextView text1 = (TextView) layout.findViewById(R.id.Action_Val);
                    String actionType = getSpinnerText((int) ordTypeSpinner.getSelectedItemId());

                    text1.setText(actionType);

                    TextView text2 = (TextView) layout.findViewById(R.id.BidAsk_Val);
                    if (BID_ASK.equals("B")) {
                        text2.setText(this.getResources().getText(R.string.OrdTicket_Bid));
                        ((TextView) layout.findViewById(R.id.tv_totalAmt_label)).setText(this
                                .getResources().getString(R.string.OrdTicket_Amount_B));
                    } else if (BID_ASK.equals("A")) {
                        text2.setText(this.getResources().getText(R.string.OrdTicket_Ask));
                        ((TextView) layout.findViewById(R.id.tv_totalAmt_label)).setText(this
                                .getResources().getString(R.string.OrdTicket_Amount_S));
                    }

                    // placingStockCode is fixed here for the order that confirm will send. The
                    // display pads it to five digits, so "5" shows as "00005" followed by the
                    // stock name.
                    if ((stockInfo.getStockCode() != null) &&
                            !(stockInfo.getStockCode()).equals("")) {
                        placingStockCode = stockInfo.getStockCode();
                    } else {
                        placingStockCode = stockCodeEdit.getText().toString();
                    }

                    text2 = (TextView) layout.findViewById(R.id.StockCode_Val);
                    try {
                        int stCodeInt = Integer.parseInt(placingStockCode);
                        text2.setText(new StringBuilder(String.format(
                                "%05d",
                                stCodeInt)).append(" ")
                                .append(stockInfo.getStockName()).toString());
                    } catch (Exception e) {
                        text2.setText("");
                    }

                    text2 = (TextView) layout.findViewById(R.id.Price_Val);

                    // Auction orders have no price, so price, amount and fees show the
                    // not-available text; the trade-currency row appears only when ccy differs
                    // from tradeCcy.
                    if (isAUCTION) {
                        text2.setText(R.string.orderprice_notavailable);
                    } else {
                        text2.setText(new StringBuilder(String.valueOf(tradeCcy)).append(" ").append(sPrice)
                                .toString());
                    }

                    TextView text3 = (TextView) layout.findViewById(R.id.Qty_Val);

                    text3.setText(qtyFormatter.format(qty));

                    text2 = (TextView) layout.findViewById(R.id.Amount_Val);

                    if (isAUCTION) {
                        text2.setText(new StringBuilder(String.valueOf(ccy)).append(" - ").toString());
                    } else {
                        text2.setText(new StringBuilder(String.valueOf(ccy)).append(" ")
                                .append(Util.getFormattedAmountMoney(amount)).toString());
                    }

                    if (isAUCTION) {
                        tv_trade_tradingfee.setText(R.string.orderprice_notavailable);
                        tv_trade_stamp.setText(R.string.orderprice_notavailable);
                        tv_trade_levy.setText(R.string.orderprice_notavailable);
                        tv_trade_ccass.setText(R.string.orderprice_notavailable);
                        tv_trade_comm.setText(R.string.orderprice_notavailable);
                        tv_trade_trans_amt.setText(R.string.orderprice_notavailable);
                        tv_trade_net_amt.setText(R.string.orderprice_notavailable);

                        if (ccy.equals(tradeCcy)) {
                            trade_ccy_linear.setVisibility(View.GONE);
                        } else {
                            trade_ccy_linear.setVisibility(View.VISIBLE);

                            tv_trade_trans_ccy.setText(R.string.orderprice_notavailable);
                        }
                    } else if (refPrice != null) {
                        // Each non-empty fee slot is shown with two decimals and its currency, and
                        // an unparseable value shows 0.00; an empty slot leaves the layout's text.
                        // Slots 4 and 6 use ccy, while the other fee slots use tradeCcy.
                        DecimalFormat df = new DecimalFormat("#,###,##0.00");

                        if ((refPrice[3] != null) && !refPrice[3].equals("")) {
                            double tradingFee = 0;

                            try {
                                tradingFee = Double.valueOf(refPrice[3]).doubleValue();
                            } catch (Exception e1) {
                            }

                            tv_trade_tradingfee.setText(new StringBuilder(String.valueOf(tradeCcy)).append(" ")
                                    .append(df.format(tradingFee)).toString());
                        }

                        if ((refPrice[4] != null) && !refPrice[4].equals("")) {
                            double tradingStamp = 0;

                            try {
                                tradingStamp = Double.valueOf(refPrice[4]).doubleValue();
                            } catch (Exception e1) {
                            }

                            tv_trade_stamp.setText(new StringBuilder(String.valueOf(ccy)).append(" ")
                                    .append(df.format(tradingStamp)).toString());
                        }

                        if ((refPrice[5] != null) && !refPrice[5].equals("")) {
                            double tradingLevy = 0;

                            try {
                                tradingLevy = Double.valueOf(refPrice[5]).doubleValue();
                            } catch (Exception e1) {
                            }

                            tv_trade_levy.setText(new StringBuilder(String.valueOf(tradeCcy)).append(" ")
                                    .append(df.format(tradingLevy)).toString());
                        }

                        if ((refPrice[6] != null) && !refPrice[6].equals("")) {
                            double tradingCcass = 0;

                            try {
                                tradingCcass = Double.valueOf(refPrice[6]).doubleValue();
                            } catch (Exception e1) {
                            }

                            tv_trade_ccass.setText(new StringBuilder(String.valueOf(ccy)).append(" ")
                                    .append(df.format(tradingCcass)).toString());
                        }

                        if ((refPrice[7] != null) && !refPrice[7].equals("")) {
                            double tradingComm = 0;
                            try {
                                tradingComm = Double.valueOf(refPrice[7]).doubleValue();
                            } catch (Exception e1) {
                            }

                            tv_trade_comm.setText(new StringBuilder(String.valueOf(tradeCcy)).append(" ")
                                    .append(df.format(tradingComm)).toString());
                        }

                        if ((refPrice[12] != null) && !refPrice[12].equals("")) {
                            double tradeHandlingFee = 0;
                            try {
                                tradeHandlingFee = Double.valueOf(refPrice[12]).doubleValue();
                            } catch (Exception e1) {
                            }
                            tv_trade_handling_fee.setText(new StringBuilder(String.valueOf(tradeCcy)).append(" ")
                                    .append(df.format(tradeHandlingFee)).toString());
                        }

                        if ((refPrice[13] != null) && !refPrice[13].equals("")) {
                            double tradeSecuritiesManagementFee = 0;
                            try {
                                tradeSecuritiesManagementFee = Double.valueOf(refPrice[13])
                                        .doubleValue();
                            } catch (Exception e1) {
                            }

                            tv_trade_securities_management_fee
                                    .setText(new StringBuilder(String.valueOf(tradeCcy)).append(" ")
                                            .append(df.format(tradeSecuritiesManagementFee))
                                            .toString());
                        }

                        if ((refPrice[14] != null) && !refPrice[14].equals("")) {
                            double tradeTransferFee = 0;

                            try {
                                tradeTransferFee = Double.valueOf(refPrice[14]).doubleValue();
                            } catch (Exception e1) {
                            }
                            tv_trade_transfer_fee.setText(new StringBuilder(String.valueOf(tradeCcy)).append(" ")
                                    .append(df.format(tradeTransferFee)).toString());
                        }

                        if ((refPrice[15] != null) && !refPrice[15].equals("")) {
                            double tradeStampCsc = 0;
                            try {
                                tradeStampCsc = Double.valueOf(refPrice[15]).doubleValue();
                            } catch (Exception e1) {
                            }
                            tv_trade_stamp_csc.setText(new StringBuilder(String.valueOf(tradeCcy)).append(" ")
                                    .append(df.format(tradeStampCsc)).toString());
                        }

                        // Market code CSC shows one group of fee rows and hides the other; any
                        // other code does the reverse.
                        if ((refPrice[16] != null) && refPrice[16].equals("CSC")) {
                            csc_lin.setVisibility(View.VISIBLE);
                            ams_lin.setVisibility(View.GONE);
                        } else {
                            csc_lin.setVisibility(View.GONE);
                            ams_lin.setVisibility(View.VISIBLE);
                        }

                        // Empty slots 1 and 0 become "0"; slot 1 is parsed below without a guard.
                        if ((refPrice[1] == null) || refPrice[1].equals("")) {
                            refPrice[1] = "0";
                        }

                        if ((refPrice[0] == null) || refPrice[0].equals("")) {
                            refPrice[0] = "0";
                        }

                        tv_trade_trans_amt.setText(new StringBuilder(String.valueOf(tradeCcy)).append(" ")
                                .append(df.format(Double.valueOf(refPrice[1]))).toString());

                        if ((refPrice[17] != null) && !refPrice[17].equals("")) {
                            double tradeNetAmt = 0;

                            try {
                                tradeNetAmt = Double.valueOf(refPrice[17]).doubleValue();
                            } catch (Exception e1) {
                            }

                            tv_trade_net_amt.setText(new StringBuilder(String.valueOf(tradeCcy)).append(" ")
                                    .append(df.format(tradeNetAmt)).toString());
                        }

                        // When the currencies differ, slot 10 is parsed without a guard, so it
                        // must hold a number in that case.
                        if (ccy.equals(tradeCcy)) {
                            trade_ccy_linear.setVisibility(View.GONE);
                        } else {
                            trade_ccy_linear.setVisibility(View.VISIBLE);
                            tv_trade_trans_ccy.setText(new StringBuilder(String.valueOf(ccy)).append(" ")
                                    .append(df.format(Double.valueOf(refPrice[10]))).toString());
                        }
                    }

                    pwd = (EditText) layout.findViewById(R.id.pwd_val);

                    // Enter in the password field hides the soft keyboard; returning false keeps
                    // the default handling.
                    pwd.setOnEditorActionListener(new OnEditorActionListener() {

                        @Override
                        public boolean onEditorAction(TextView v, int actionId,
                                KeyEvent event) {
                            if ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                                InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                in.hideSoftInputFromWindow(v.getApplicationWindowToken(),
                                        InputMethodManager.HIDE_NOT_ALWAYS);
                            }

                            return false;
                        }

                    });
                    final Button confirm, cancel;
                    confirm = (Button) layout.findViewById(R.id.btn_positive);
                    cancel = (Button) layout.findViewById(R.id.btn_negative);

                    // Confirm goes ahead when a password was typed, or when transactionProtection
                    // is present and not Y; otherwise the confirmation stays and the
                    // empty-password popup appears. For new orders, a quantity above 3000 lots
                    // asks for a second confirmation before sending, for example 3,500,000 shares
                    // with a lot size of 1000. Afterwards the confirmation is dismissed and the
                    // submit buttons are re-enabled.
                    confirm.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            password = pwd.getText().toString();

                            // If password is empty , show the popup;
                            if (((password != null) && (!password.equals(""))) ||
                                    ((ConnectionTool.loginDataMap.get("transactionProtection") != null) &&
                                    !ConnectionTool.loginDataMap.get("transactionProtection").equals(
                                            "Y"))) {
                                // Sets the dialog's private mShowing field, found on the
                                // superclass of its runtime class, to true before dismiss() is
                                // called. Any reflection failure is only printed, and the flow
                                // continues.
                                try {
                                    Field field;

                                    field = confirmDialog.getClass().getSuperclass().getDeclaredField(
                                            "mShowing");
                                    field.setAccessible(true);
                                    field.set(confirmDialog, true);
                                } catch (SecurityException e) {
                                    e.printStackTrace();
                                } catch (NoSuchFieldException e) {
                                    e.printStackTrace();
                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                }

                                if (orderAction.equals("N")) {
                                    if ((lSize > 0) && (sCount > (lSize * 3000))) {
                                        AlertDialog.Builder ab = new AlertDialog.Builder(mContext);
                                        ab.setMessage(MessageUtil.getMessage("trade.error.splitorder"));
                                        final AlertDialog adDialog2 = ab.create();
                                        adDialog2.setButton(
                                                DialogInterface.BUTTON_NEGATIVE,
                                                BidAskTicket.this.getResources().getText(
                                                        R.string.cancel),
                                                new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(DialogInterface dialog,
                                                            int which) {
                                                        // do nothing
                                                    }

                                                });
                                        adDialog2.setButton(
                                                DialogInterface.BUTTON_POSITIVE,
                                                BidAskTicket.this.getResources().getText(
                                                        R.string.confirm),
                                                new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(DialogInterface dialog,
                                                            int which) {
                                                        setBidAskBtnEnabled(false);
                                                        showProgressDiog(Util.GLOBAL_ACTIVITY);
                                                        sendAPINewOrderRequest();
                                                    }

                                                });

                                        adDialog2.show();
                                    } else {
                                        setBidAskBtnEnabled(false);
                                        showProgressDiog(Util.GLOBAL_ACTIVITY);
                                        sendAPINewOrderRequest();
                                    }
                                }
                                confirmDialog.dismiss();
                                setBidAskBtnEnabled(true);
                            } else {
                                // Here mShowing is set to false and the confirmation stays open,
                                // while a centred full-screen popup anchored at the password field
                                // reports the missing password.
                                try {
                                    Field field;
                                    field = confirmDialog.getClass().getSuperclass().getDeclaredField(
                                            "mShowing");
                                    field.setAccessible(true);
                                    field.set(confirmDialog, false);

                                    ColorDrawable dw = new ColorDrawable(
                                            Color.HSVToColor(0x11, new float[] { 0, 0, 255 }));

                                    View popuView = LayoutInflater.from(Util.GLOBAL_ACTIVITY).inflate(
                                            R.layout.popuwindow, null);

                                    DisplayMetrics dm = null;

                                    if (dm == null) {
                                        dm = new DisplayMetrics();
                                    }

                                    getWindowManager().getDefaultDisplay().getMetrics(dm);
                                    popupWindow = new PopupWindow(popuView, dm.widthPixels,
                                            dm.heightPixels);
                                    popupWindow.setBackgroundDrawable(dw);
                                    popupWindow.showAtLocation(
                                            (View) layout.findViewById(R.id.pwd_val),
                                            Gravity.CENTER, 0, 0);
                                    popuView.setFocusable(true);
                                    popupWindow.setFocusable(true);
                                    Button start;
                                    start = (Button) popuView.findViewById(R.id.pwd_confirm);
                                    start.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            popupWindow.dismiss();

                                        }

                                    });
                                } catch (SecurityException e) {
                                    e.printStackTrace();
                                } catch (NoSuchFieldException e) {
                                    e.printStackTrace();
                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                    });

                    // Cancel sets mShowing to true, dismisses the confirmation and allows
                    // orientation changes again; no request is sent.
                    cancel.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            try {
                                Field field;
                                field = confirmDialog.getClass().getSuperclass().getDeclaredField(
                                        "mShowing");
                                field.setAccessible(true);
                                field.set(confirmDialog, true);
                                confirmDialog.dismiss();
                                ScrollableTabActivity.changeOrientation(true);
                            } catch (SecurityException e) {
                                e.printStackTrace();
                            } catch (NoSuchFieldException e) {
                                e.printStackTrace();
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            }
                        }

                    });
                    confirmDialog.show();
                }

            }
        }

    }

    /**
     * Created on first use with the context passed at that time and reused afterwards; the user
     * cannot cancel it.
     */
    ProgressDialog pd = null;

    public void showProgressDiog(Context ct) {
        if (pd == null) {
            pd = new ProgressDialog(ct);
        }
        pd.setCancelable(false);
        pd.setMessage("loading...");
        pd.show();
    }

    /**
     * Does nothing when no dialog exists or the dialog is not showing.
     */
    public void dissmissProgressDiog() {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
    }

    /**
     * All-or-none value put into the order message; the switch and order-type listeners keep it in
     * step with isAON.
     */
    String aon = "N";
    /**
     * Password typed in the confirmation; sendAPINewOrderRequest includes it when it is non-empty.
     */
    protected String password = "";
    /**
     * TODAY by default; set to GTN for the HT00201 resend and back to TODAY after each other
     * result.
     */
    String validityType = "TODAY";
    /**
     * requestType moves between 0 and TYPE_REQUEST_QUOTE; TYPE_REQUEST_STOCKINFO is not used. A
     * value of 0 is handled as stock info in refresh().
     */
    final int TYPE_REQUEST_STOCKINFO = 1, TYPE_REQUEST_QUOTE = 2;
    private int lotSize = 0;

    /**
     * Repeat period in milliseconds after the 300 ms start delay. Holding a button for one second
     * runs the step at 300, 380, ... 940 ms, nine steps in all.
     */
    protected static final int upDownButtonInteval = 80;

    /**
     * Any message, whatever its content, switches to quote mode and resends the request for
     * stockInt.
     */
    public Handler refHandler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            requestType = TYPE_REQUEST_QUOTE;
            sendStockInfoRequest();
        }
    };

    /**
     * Drains the whole static queue on each message. A response that matches a pending request
     * clears that number before it is handed on, so a repeated response is ignored; responses that
     * match neither number are discarded.
     */
    public Handler apiMsgHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (apiMsgQueue.size() != 0) {
                // Batch process
                while (apiMsgQueue.size() > 0) {
                    APIMsgResponse response = apiMsgQueue.dequeue();

                    // First match the reqNo
                    if (newOrderReqNo == response.getReqNo()) {
                        newOrderReqNo = -1;
                        updateNewOrder(response.getReturnMsg());
                    } else if (modifyOrderReqNo == response.getReqNo()) {
                        modifyOrderReqNo = -1;
                        updateModifyOrder(response.getReturnMsg());
                    }
                }
            }
        }
    };

    /**
     * True when stockInfo holds a code whose int value equals pStockInt, so "00005" matches 5. A
     * null or empty code gives false, and a non-numeric code throws.
     */
    private boolean checkStockExist(int pStockInt) {
        String stockCode = stockInfo.getStockCode();
        
        return (stockCode != null && stockCode.length() > 0 && Integer.parseInt(stockCode) == pStockInt);
    }

    /**
     * Places the cursor at the end of the new text.
     */
    private void setText(EditText et, String str) {
        int strLen = str.length();
        et.setText(str);
        et.setSelection(strLen, strLen);
    }

    /**
     * Takes one price step per run and reposts itself every upDownButtonInteval ms while the
     * button is held; if the loaded stock no longer matches stockInt, it stops without reposting.
     */
    protected Runnable priceUpDelayed = new Runnable() {

        @Override
        public void run() {
            if (checkStockExist(stockInt)) {
                double price = getPrice();
                price = Util.getPriceUp(stockInfo.getSpreadType(), price);
                setText(et_price, priceFormatter.format(price));

                if (priceUpBtnDown) {
                    handler.postDelayed(this, upDownButtonInteval);
                }
            }
        }
    };

    /**
     * Works like the up runnable, taking one price step down per run.
     */
    protected Runnable priceDownDelayed = new Runnable() {

        @Override
        public void run() {
            if (checkStockExist(stockInt)) {
                double price = getPrice();
                price = Util.getPriceDown(stockInfo.getSpreadType(), price);
                setText(et_price, priceFormatter.format(price));
                if (priceDownBtnDown) {
                    handler.postDelayed(this, upDownButtonInteval);
                }
            }
        }
    };

    /**
     * Takes one quantity step up per run through the lot size, with the same repost and stop rules
     * as the price runnables.
     */
    protected Runnable qtyUpDelayed = new Runnable() {

        @Override
        public void run() {
            if (checkStockExist(stockInt)) {
                int qty = getQty();
                qty = Util.getQtyUp(qty, stockInfo.getLotSize());
                setText(et_qty, qtyFormatter.format(qty));
                if (qtyUpBtnDown) {
                    handler.postDelayed(this, upDownButtonInteval);
                }
            }
        }
    };

    /**
     * Takes one quantity step down per run, with the same repost and stop rules.
     */
    protected Runnable qtyDownDelayed = new Runnable() {

        @Override
        public void run() {
            if (checkStockExist(stockInt)) {
                int qty = getQty();
                qty = Util.getQtyDown(qty, stockInfo.getLotSize());
                setText(et_qty, qtyFormatter.format(qty));
                if (qtyDownBtnDown) {
                    handler.postDelayed(this, upDownButtonInteval);
                }
            }
        }
    };
}

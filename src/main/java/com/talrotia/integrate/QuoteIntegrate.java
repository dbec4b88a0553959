/*
 * Fetches quotes for a list of codes over one of two paths and turns each answer into
 * RecentSearchStruct rows that go to the subclass's refresh. init picks the path from
 * ConnectionTool.userProductId and must run before sendRequest, because isSS starts false and the
 * HTTP path is taken until init changes it. On the HTTP path a worker thread stores the parsed
 * response in totalList and posts message 1 to mHandler. On the other path a quote command goes
 * out through the shared TCP sender, and message 2 takes the head of the static quoteQueueList.
 * Both parsers save their rows through ConnectionTool.saveSearchStock before refresh sees them.
 */
package com.talrotia.integrate;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.talrotia.android.formatter.FreePortfolioFormatter;
import com.talrotia.android.quote.DLQuoteFormatter;
import com.talrotia.network.Sender;
import com.talrotia.processor.ProcessorController;
import com.talrotia.storage.struct.QuoteQueue;
import com.talrotia.storage.struct.QuoteStruct;
import com.talrotia.storage.struct.RecentSearchStruct;
import com.talrotia.utilities.StockFormatter;
import com.nortavo.android.CodeNameProcess;
import com.nortavo.android.ConnectionTool;
import com.nortavo.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class QuoteIntegrate extends Activity {

    /**
     * Shared by every instance because it is static. mHandler removes index 0 on each message 2,
     * so entries are consumed in the order they were added.
     */
    public static ArrayList<QuoteQueue> quoteQueueList = new ArrayList<QuoteQueue>();


    /**
     * Holds the query suffix built in sendRequest; the worker thread appends it to the configured
     * portfolio URL when it runs.
     */
    String param = "";
    private DLQuoteFormatter mf = new DLQuoteFormatter();
    private FreePortfolioFormatter dlpf = new FreePortfolioFormatter();
    /**
     * Result of the HTTP parse, read by processHttpMulti: index 0 is the timestamp string and
     * index 1 the list of field maps.
     */
    ArrayList<Object> totalList = new ArrayList<Object>();
    protected boolean isSS = false;

    /**
     * Product id "1" or "3" selects the HTTP path (isSS false), and any other id selects the
     * socket path. Call this before sendRequest or removeRequest, or both use the default of
     * false.
     */
    protected void init(){
        if (ConnectionTool.userProductId.equals("1") || ConnectionTool.userProductId.equals("3")) {
            isSS = false;
        }else
            isSS = true;
    }


    /**
     * Dispatches on isSS. For codes ["5","700"] the loop builds "?code=5,700," and the substring
     * drops the trailing comma, giving "?code=5,700".
     */
    public void sendRequest(final List<String> codes, List<String> fieldIDs, boolean isSingleQuote) {
        //if http
        if (!isSS) {
            param = "?code=";
            for (String code : codes) {
                param = param + code + ",";
            }
            param = param.substring(0, param.length() - 1);
            // The HTTP fetch runs off the calling thread, and the result comes back through
            // mHandler, so refresh runs on the handler's thread and not on this worker.
            new Thread() {

                @Override
                public void run() {
                    totalList = dlpf.formatForFreePortfolioContent(ConnectionTool.getFromHttpServer(getResources().getString(R.string.portfolio_rt_for_free) + param));

                    mHandler.sendEmptyMessage(1);
                }
            }.start();
            // Returning here keeps the HTTP path from also sending a socket command.
            return;
        }


        //if workstation

        if (!ConnectionTool.checkNetwork()) {
            // With no network the failure is reported through processorNetError and nothing is
            // sent.
            ProcessorController.processorNetError(1);
        } else {
            // This activity is stored in ProcessorController's static field before the add command
            // goes out with REQID_QUOTE and COMMAND_ADD_BOTH.
            ProcessorController.activity = this;
            ConnectionTool.tcpConnectController.getTCPSender().sendAddQuoteCommand(Sender.REQID_QUOTE, codes, fieldIDs, Sender.COMMAND_ADD_BOTH);
        }

    }


    /**
     * Mirrors the socket branch of sendRequest; on the HTTP path nothing is sent. Exceptions from
     * the send are printed and swallowed.
     */
    public void removeRequest(List<String> codes, List<String> fieldIDs) {
        if (isSS) {
            if (!ConnectionTool.checkNetwork()) {
                ProcessorController.processorNetError(1);
            } else {
                try {
                    ConnectionTool.tcpConnectController.getTCPSender().sendRemoveQuoteCommand(codes, fieldIDs);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Calls refresh for every message. When message 2 finds quoteQueueList empty, or when what is
     * neither 1 nor 2, refresh gets null instead of a list.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ArrayList<RecentSearchStruct> recentList = null;
            switch (msg.what) {
                case 1:
                    recentList = processHttpMulti();
                    break;
                case 2:
                    if(quoteQueueList.size() > 0) {
                        recentList = processSSResult(quoteQueueList.get(0));
                        quoteQueueList.remove(0);
                    }
                    break;
            }
            refresh(recentList);
        }
    };




    /**
     * Turns totalList into rows tagged with quote type B and the shared timestamp. If totalList
     * has fewer than two entries, an empty list is saved and returned.
     */
    private ArrayList<RecentSearchStruct> processHttpMulti() {
        String timestamp = "";
        ArrayList<RecentSearchStruct> recentList = new ArrayList<RecentSearchStruct>();
        if (totalList.size() > 1) {
            timestamp = (String) totalList.get(0);
            ArrayList<HashMap<String, String>> listItem = (ArrayList<HashMap<String, String>>) totalList.get(1);
            for (HashMap<String, String> hs : listItem) {
                RecentSearchStruct ds = new RecentSearchStruct();
                if (hs.containsKey("Code") && hs.get("Code") != null) {
                    try {
                        // Numeric codes are normalised through int, so "00005" becomes "5";
                        // anything that does not parse is kept as given.
                        ds.setCode(String.valueOf(Integer.parseInt(hs.get("Code"))));
                    } catch (NumberFormatException e) {
                        ds.setCode(hs.get("Code"));
                    }
                }
                if (hs.containsKey("Nominal") && hs.get("Nominal") != null) {
                    try {
                        // Thousands separators are removed before parsing, so "1,234.5" is
                        // formatted from 1234.5; text that does not parse is stored unchanged.
                        double nominalPrice = Double.parseDouble(hs.get("Nominal").replaceAll(",", ""));
                        ds.setNominal(StockFormatter.format3decimals(3, nominalPrice));
                    } catch (NumberFormatException e) {
                        ds.setNominal(hs.get("Nominal"));
                    }
                }

                // The display name combines Name and NameEng, and the raw Name goes to whichever
                // language slot checkLan reports.
                if (hs.containsKey("Name") || hs.containsKey("NameEng")) {
                    ds.setName(formatData(CodeNameProcess.processCodeName(hs.get("Name"), hs.get("NameEng"))));
                    if (ConnectionTool.checkLan("tc")) {
                        ds.setName_tc(formatData(hs.get("Name")));
                    } else if (ConnectionTool.checkLan("sc")) {
                        ds.setName_sc(formatData(hs.get("Name")));
                    } else {
                        ds.setName_eng(formatData(hs.get("Name")));
                    }
                }
                // This runs after the language branch, so when NameEng is present it overwrites
                // any name_eng set from Name above.
                if (hs.containsKey("NameEng")) {
                        ds.setName_eng(formatData(hs.get("NameEng")));
                }

                if (hs.containsKey("Currency")) {
                    ds.setCurrency(formatData(hs.get("Currency")));
                }

                if (hs.containsKey("LotSize")) {
                    ds.setBoardLot(formatData(hs.get("LotSize")));
                }

                if (hs.containsKey("SpreadType")) {
                    ds.setSpreadType(formatData(hs.get("SpreadType")));
                }

                if (hs.containsKey("PercentChange")) {
                    String chg_per = StockFormatter.formatChg(hs.get("PercentChange"));
                    // Parentheses are added only around a non-empty result, so an empty formatChg
                    // result stays empty.
                    if (!chg_per.equals("")) {
                        chg_per = ("(") + chg_per + ")";
                    }
                    ds.setChgPer(chg_per);
                }
                if (hs.containsKey("Change")) {
                    ds.setChg(StockFormatter.formatChg(hs.get("Change")));
                }
                ds.setQuoteType("B");
                ds.setTimestamp(timestamp);
                recentList.add(ds);

            }
        }
        ConnectionTool.saveSearchStock(recentList);
        return recentList;
    }

    /**
     * Converts one queued batch into rows tagged with quote type S, reading values by numeric
     * field key. A key that is present with a null value yields an empty string, while an absent
     * key leaves that property unset.
     */
    private ArrayList<RecentSearchStruct> processSSResult(QuoteQueue quoteQueue) {
        ArrayList<RecentSearchStruct> recentList = new ArrayList<RecentSearchStruct>();

        List<QuoteStruct> list = quoteQueue.getQueue();
        for (QuoteStruct qs : list) {
            String code = qs.getCode();
            Map<String, Object> fieldValueMap = qs.getFieldValueMap();
            RecentSearchStruct ds = new RecentSearchStruct();

            ds.setCode(code);

            if (fieldValueMap.containsKey("2")) {
                ds.setName(CodeNameProcess.processCodeName(
                        fieldValueMap.get("2"), fieldValueMap.get("3"), fieldValueMap.get("4")));
            }

            if (fieldValueMap.containsKey("2")) {
                ds.setName_tc(fieldValueMap.get("2") == null ? "" : (String) fieldValueMap.get("2"));
            }
            if (fieldValueMap.containsKey("3")) {
                ds.setName_sc(fieldValueMap.get("3") == null ? "" : (String) fieldValueMap.get("3"));
            }
            if (fieldValueMap.containsKey("4")) {
                ds.setName_eng(fieldValueMap.get("4") == null ? "" : (String) fieldValueMap.get("4"));
            }
            if (fieldValueMap.containsKey("84")) {
                // This value is cast to Long and the price keys to Double, so a value of another
                // runtime type raises ClassCastException.
                ds.setBoardLot(fieldValueMap.get("84") == null ? "" : String.valueOf((Long)fieldValueMap.get("84")));
            }
            if (fieldValueMap.containsKey("85")) {
                // Only the first three characters are kept, so "USD1" gives "USD"; values shorter
                // than three characters become empty.
                ds.setCurrency(fieldValueMap.get("85") == null ? "" : ((String)fieldValueMap.get("85")).length() >= 3? ((String)fieldValueMap.get("85")).substring(0,3) : "");
            }
            if (fieldValueMap.containsKey("201") && fieldValueMap.get("201") != null) {
                // The value is shifted up by one, so "0" is stored as "1"; a non-numeric string
                // throws NumberFormatException out to the handler.
                ds.setSpreadType(String.valueOf(Integer.parseInt((String) fieldValueMap.get("201")) + 1));
            }
            if (fieldValueMap.containsKey("34")) {
                ds.setNominal(fieldValueMap.get("34") == null ? "" : StockFormatter.format3decimals(3, ((Double)fieldValueMap.get("34")).doubleValue()));
            }
            if (fieldValueMap.containsKey("52")) {
                ds.setAsk(fieldValueMap.get("52") == null ? "" : StockFormatter.format3decimals(3, ((Double)fieldValueMap.get("52")).doubleValue()));
            }
            if (fieldValueMap.containsKey("53")) {
                ds.setBid(fieldValueMap.get("53") == null ? "" : StockFormatter.format3decimals(3, ((Double)fieldValueMap.get("53")).doubleValue()));
            }
            if (fieldValueMap.containsKey("40")) {
                // Positive changes get a leading plus; zero and negative values are formatted
                // without one.
                ds.setChg(fieldValueMap.get("40") == null ? "" : ((Double)fieldValueMap.get("40")).doubleValue() > 0 ? "+" + StockFormatter.format3decimals(3, ((Double)fieldValueMap.get("40")).doubleValue()) : StockFormatter.format3decimals(3, ((Double)fieldValueMap.get("40")).doubleValue()));
            }
            if (fieldValueMap.containsKey("36")) {
                // The percentage is wrapped as "(value%)".
                ds.setChgPer(fieldValueMap.get("36") == null ? "" : "(" + StockFormatter.format3decimals(3, ((Double)fieldValueMap.get("36")).doubleValue()) + "%)");
            }
            ds.setQuoteType("S");
            recentList.add(ds);
            ConnectionTool.saveSearchStock(recentList);
        }
        return recentList;
    }

    /**
     * Null passes through unchanged, exactly "-" or "--" become empty, and anything else is
     * trimmed. The dash check comes before trimming, so " -- " becomes "--".
     */
    private String formatData(String str) {
        if (str != null) {
            if (str.equals("-") || str.equals("--")) {
                str = "";
            } else {
                str = str.trim();
            }
        }
        return str;
    }

    /**
     * Receives the parsed rows on mHandler's thread, or null in the cases described for mHandler.
     */
    public abstract void refresh(ArrayList<RecentSearchStruct> list);

}

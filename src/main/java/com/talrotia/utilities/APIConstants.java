package com.talrotia.utilities;

/**
 * Constants only. Single letters are reused across groups: "B" is buy, Traditional Chinese and
 * BMP, and "S" is sell, special limit and streaming. Compare a value only against constants from
 * its own group.
 */
public class APIConstants {
	/**
	 * Cancelled (Reference)
	 */
	public static final String STATUS_CANCELLED = "C";
	/**
	 * Inactive Order (Reference)
	 */
	public static final String STATUS_INACTIVE_ORDER = "I";
	/**
	 * Executed (Reference)
	 */
	public static final String STATUS_EXECUTED = "E";
	/**
	 * Queued (Reference)
	 */
	public static final String STATUS_QUEUED = "Q";
	/**
	 * Rejected (Reference)
	 */
	public static final String STATUS_REJECTED = "X";
	/**
	 * Pending (Reference)
	 */
	public static final String STATUS_PENDING = "P";
	/**
	 * A value of 0 means no initial delay.
	 */
	public static final long DELAYTIME = 0;
	/**
	 * Read as milliseconds, 3000 and 5000 are the 3 and 5 seconds in the names.
	 */
	public static final long PERIODTIME3 = 3000;
	public static final long PERIODTIME5 = 5000;
	/**
	 * Read as milliseconds, 840000 is 14 minutes.
	 */
	public static final long TS_DELAYTIME = 840000;
	public static final long TS_PERIODTIME = 840000;
	/**
	 * 0xC9 is 201 in decimal.
	 */
	public static final int TIMER_MES = 0xC9;
	/**
	 * Validity GTN
	 */
	public static final String VALIDITY_GTN = "GTN";
	/**
	 * Validity Today
	 */
	public static final String VALIDITY_TODAY = "TODAY";
	/**
	 * Validity GFD
	 */
	public static final String VALIDITY_GFD = "GFD";
	
	/**
	 * Order Type Buy
	 */
	public static final String ORDER_TYPE_BUY="B";
	/**
	 * Order Type Sell
	 */
	public static final String ORDER_TYPE_SELL="S";
	
	public static final String IS_SHOW = "is_show";
	/**
	 * The two display settings are 1 and 2, so 0 matches neither.
	 */
	public static final int SHOW_DISCLAIMER = 1;
	public static final int NOT_SHOW_DISCLAIMER = 2;
	
	/**
	 * This is the result of submit/cancel/modify order successfully.
	 */
	public static final String RTN_SUCCESS = "RTN00000";
	/**
	 * This is the result of message format error.
	 */
	public static final String RTN_MSG_FORMAT_ERR = "RTN00002";
	/**
	 * This is the result of server error
	 */
	public static final String RTN_SERVER_ERR = "RTN00001";
	/**
	 * This is the result of throttle exceeded error
	 */
	public static final String RTN_RESUBMIT = "HT00201";
	/**
	 * This is the result of session error
	 */
	public static final String RTN_SESSION_EXPIRED = "RTN00003";
	/**
	 * This is the result of no record foud
	 */
	public static final String RTN_NO_RECORD_FOUND = "RTN00004";
	/**
	 * This is the result of client version not support
	 */
	public static final String RTN_CLIENT_VERSION_NOT_SUPPORTED = "RTN00005";
	/**
	 * This is the result of client must upgrade the version
	 */
	public static final String RTN_CLIENT_VERSION_DEPRECATED = "RTN00006";

	/**
	 * This is the result of password incorrect
	 */
	public static final String RTN_PWD_INCORRECT = "RTN00100";
	/**
	 * This is the result of client not found
	 */
	public static final String RTN_CLIENT_NOT_FOUND = "RTN00102";
	/**
	 * This is the result of login account locked
	 */
	public static final String RTN_LOGIN_ACCT_LOCKED = "RTN00103";
	/**
	 * This is the user have changed his/her password in anther location.
	 */
	public static final String RTN_ERRO_PWD = "MCS00403";
	/**
	 * This is the result of good till date error
	 */
	public static final String RTN_GOODTILLDATE_ERR = "RTN00208";
	
	/**
	 * Result code for not enough shares. Order errors sit in the RTN002xx range, and login errors
	 * in RTN001xx.
	 */
	public static final String RTN_NOT_ENOUGH_SHARES_ERR = "RTN00209";
	

	
	/**
	 * This is the result of order can not be modified
	 */
	public static final String RTN_ORDER_CANNOT_MODIFY_ERR = "RTN00217";
	/**
	 * This is the result of pending instruction cannot be modified or canceled
	 */
	public static final String RTN_PENDING_INST_CANNOT_MODIFY_OR_CANCEL_ERR = "RTN00218";
	/**
	 * This is the result of branch order cannot cancel
	 */
	public static final String RTN_BRANCH_ORDER_CANNOT_CANCEL_ERR = "RTN00219";
	
	public static final String RTN_BRANCH_ORDER_HIGHT_RISK_ERR = "RTN00220";
	
	/**
	 * This is the result of error message
	 */
	public static final String ERROR_PREFIX = "trade.error.";
	/**
	 * Unlike the server codes above, this value is not in the "RTN" plus five digits form.
	 */
	public static final String RTN_CONNECTION = "RTN_CONNECTION";
	

	public static final String RTN_STOCKCODE_ERR = "RTN00207";
	public static final String RTN_UNKNOWN_ORDER_TYPE = "RTN00201";
	public static final String RTN_UNKNOWN_QUEUE_TYPE = "RTN00202";
	public static final String RTN_QTY_ERR = "RTN00204";
	public static final String RTN_PRICE_ERR = "RTN00203";
	public static final String RTN_UNKNOWN_STATUS = "RTN00206";
	public static final String RTN_UNKNOWN_ERR = "RTN00205";
	public static final String RTN_STOCK_NOT_SUPPORT_ODD_LOT_ERR = "RTN00216";

	/**
	 * Message keys. ERROR_PREFIX + "HT00201" gives "trade.error.HT00201", which equals
	 * TRADE_ERROR_HT00201.
	 */
	public static final String TRADE_ERROR_AON_NOTAVAILABLE = "trade.error.aon.notavailable";
	public static final String TRADE_ERROR_DISALLOWTRADE = "trade.error.disallowtrade";
	public static final String TRADE_ERROR_HT00201 = "trade.error.HT00201";
	public static final String TRADE_ERROR_MCS00403 = "trade.error.MCS00403";
	public static final String TRADE_ERROR_SPLITORDER = "trade.error.splitorder";
	
	/**
	 * the AON is available
	 */
	public static final String AON_Y="Y";	
	/**
	 * the AON is unavailable
	 */
	public static final String AON_N="N";
		
    /**
     * Auction Limit
     */
    public static final String QUEUE_TYPE_AUCTION_LIMIT="I";
    /**
     * Enhanced Limit
     */
    public static final String QUEUE_TYPE_ENHANCED_LIMIT="E";
    /**
     * Special Limit
     */
    public static final String QUEUE_TYPE_SPECIAL_LIMIT="S";
    /**
     * Limit
     */
    public static final String QUEUE_TYPE_LIMIT="L";
    /**
     * At Auction
     */
    public static final String QUEUE_TYPE_AT_AUCTION="A";
    /**
     * Odd Lot Limit
     */
    public static final String QUEUE_TYPE_LIMIT_ODD_LOT="O";
    /**
     * Market Odd Lot
     */
    public static final String QUEUE_TYPE_MARKET_ODD_LOT="P";    
    
    /**
     * Order Status Received
     */
    public static final String ORDERSTATUS_RECEIVED = "RECEIVED";
    /**
     * Order Status Partially Filled Completed
     */
    public static final String ORDERSTATUS_PARTIALLY_FILLED_COMPLETED="PARTIALLY_FILLED_COMPLETED";
    /**
     * Order Status Queuing
     */
    public static final String ORDERSTATUS_QUEUING="QUEUING";
    /**
     * Order Status Transmitting
     */
    public static final String ORDERSTATUS_TRANSMITTING="TRANSMITTING";
    /**
     * This value uses a space where the other statuses use underscores, so matching must use this
     * exact text.
     */
    public static final String ORDERSTATUS_PARTIALLY_FILLED="PARTIALLY FILLED";
    /**
     * Order Status Completely Filled
     */
    public static final String ORDERSTATUS_COMPLETELY_FILLED = "COMPLETELY_FILLED";
    /**
     * Order Status Cancelled
     */
    public static final String ORDERSTATUS_CANCELLED="CANCELLED";
    /**
     * Order Status Rejected
     */
    public static final String ORDERSTATUS_REJECTED= "REJECTED";
    
    /**
     * ETM: e-Trade Mobile 
     */
    public static final String ORDERCHANNEL_ETM="ETM";
    
    /**
     * MMT: Mobile Market Touch 
     */
    public static final String ORDERCHANNEL_MMT="MMT";
    
    /**
     * WMT: Web Market Touch
     */
    public static final String ORDERCHANNEL_WMT="WMT";
    
    /**
     * QQM: QQ Mobile order channel
     */
    public static final String ORDERCHANNEL_QQM="QQM";
    
    /**
     * SMT: Smart Market Touch
     */
    public static final String ORDERCHANNEL_SMT="SMT";
    
    /**
     * STT: Smart Touch
     */
    public static final String ORDERCHANNEL_STT="STT";
    
    /**
     * Order channel code TDX.
     */
    public static final String ORDERCHANNEL_TDX="TDX";
    
    /**
     * MPT: Mobile Phone Touch
     */
    public static final String ORDERCHANNEL_MPT="MPT";
    
    /**
     * WEB: e-Trade Web
     */
    public static final String ORDERCHANNEL_WEB="WEB";
    
    /**
     * Order channel code ALI.
     */
    public static final String ORDERCHANNEL_ALI="ALI";
    
    /**
     * IVRS: Interactive Voice Response System
     */
    public static final String ORDERCHANNEL_IVRS="IVRS";
    
    /**
     * Each of PREFS_NAME, PREF_LAN_NAME and PREF_ALL_NAME has its own value.
     */
    public static final String PREFS_NAME = "PrefsETrade";
    /**
     * String constant of business date
     */
    public static final String PREF_TRADE_DATE = "tradeDate";    
    /**
     * String constant of goodTillDates
     */
    public static final String PREF_GOODTILL_DATE = "goodTillDates";
    /**
     * String constant of transaction Protection
     */
    public static final String PREF_TRANSSCTION_PROTECTION="transactionProtection";
    /**
     * String constant of language
     */
    public static final String PREF_LANGUAGE = "language";
    /**
     * String constant of client name
     */
    public static final String PREF_CLIENT_NAME = "clientName";
    /**
     * String constant of account id
     */
    public static final String PREF_ACCOUNT_ID = "accountId";
    /**
     * String constant of session id
     */
    public static final String PREF_SESSION_ID = "sessionId";
    /**
     * String constant of allow trade
     */
    public static final String PREF_ALLOW_TRADE="allowTrade";
    
    /**
     * String constant of the account list
     */
    public static final String PREF_ACCOUNT_LIST="accountList";
    
    /**
     * Lookups must use this key text exactly as written.
     */
    public static final String PREF_REMEMBER_CheckBox="isCheckBoxChedked";
    
    /**
     * String constant of the userid
     */
    public static final String PREF_USER_ID="userId";
    
	/**
     * String constant of the login password
     */
    public static final String PREF_LOGIN_PWD="loginPWD";
    /**
     * String constant of the login_id
     */
    public static final String PREF_LOGIN_ID="loginId";
    
    /**
     * Stored password for iq login.
     */
    public static  final String PREF_IQ_PWD="iqPwd";
    public static  final String PREF_IQ_LOGIN="iqLogin";

   /**
    * String constant of the modify password
    */
    public static final String PREF_Modify_PWD="modifyPWD";
    
    /**
     * The three login kinds are the strings "1" to "3".
     */
    public static final String S_TRADE = "1";//登陆表示
    public static final String S_NOTRADE = "2";//登陆表示
    public static final String S_IQ = "3";//登陆表示
    
    public static final String PREF_LAN_NAME = "PrefLan";
    public static final String PREF_ALL_NAME = "PrefAll";
    /** Simplified Chinese*/
    public static final String SIMPLIFIED_CHINESE = "G";
    /** Traditional Chinese*/
    public static final String TRADITIONAL_CHINESE = "B";
    /** English*/
    public static final String ENGLISH = "E";
    
    /**
     * This is a compile-time constant true, so any branch on it always takes the true path.
     */
    public static final boolean bOrderCharges=true;
    public static final String BMP="B";
    
    public static final String STREAMING = "S";
    
    /**
     * The digits in these names do not match the values: AUTO3 is "2", AUTO5 is "3", and HAND is
     * "0".
     */
    public static final String AUTO = "1";
    public static final String AUTO3 = "2";
    public static final String AUTO5 = "3";
    public static final String HAND = "0";
    public static final String DLSS = "D";
    
    /** Default Holding*/
    public static final String IQPORTFOLIO = "1";
    /** Currently Holding*/
    public static final String WATCHLIST = "0";

    /**
     * "R" is also used by no other constant here.
     */
    public static final String RT = "R";
}

/*
 * Declares what a socket sender must provide: string request IDs, command types and field IDs,
 * plus add and remove calls for quote and sort subscriptions. Fields in an interface are
 * implicitly public static final, so these values are shared constants. QuoteIntegrate sends
 * REQID_QUOTE with COMMAND_ADD_BOTH through sendAddQuoteCommand and unsubscribes through
 * sendRemoveQuoteCommand.
 */
package com.talrotia.network;

import java.util.List;

public interface Sender {
	
    public String REQID_HEARTBEAT = "0";
    public String REQID_QUOTE = "1";
    public String REQID_SORTING_INDUSTRY = "2";
    public String REQID_SORTING_INDEX = "3";
    public String REQID_SORTING_WARRANT = "4";
    public String REQID_SORTING_CBBC = "5";
    public String REQID_SORTING_STOCK = "6";
    public String REQID_BROKER = "7";
    public String REQID_LOGIN = "8";
    public String REQID_NEWS = "9";
    public String REQID_RECONNECT = "10";


    /**
     * These are the command type values passed as the commandType argument of the add methods.
     */
    public String COMMAND_ADD_BROADCAST = "0";
    public String COMMAND_ADD_SNAPSHOT = "1";
    public String COMMAND_ADD_BOTH = "2";
    public String COMMAND_REMOVE = "3";
    public String LEN_NONE = "-1";

    public String FIELD_NEW_WARR = "109";
    public String FIELD_EXPIR_WARR = "111";
    public String FIELD_NEW_CBBC = "110";
    public String FIELD_EXPIR_CBBC = "112";
    public String FIELD_CALLED_CBBC = "113";
    public String FIELD_HIGH_CBBC = "114";

    public void sendAddQuoteCommand(String requestID, List<String> iSecurityCodes, List<String> iFields, String commandType);

    public void sendRemoveQuoteCommand(List<String> iSecurityCodes, List<String> iFields);

    public int sendAddSortCommand(String reqID, int seq, String commandType, String code, String sortFieldID, String order, int start, int recordNum,
            String sortOrder, String filters);

    public void sendRemoveSortCommand(String reqID, int seq, String sortFieldIds);

}

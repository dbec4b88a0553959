package com.talrotia.processor;

import java.util.Vector;

/**
 * Base of the processors ProcessorController picks by request ID. Each message is a Vector whose
 * element 0 is the header line "length,reqID,seq\n" and whose later elements are the body lines.
 */
public abstract class Processor {

	/**
	 * Body line of a login reply (request "8"); the feed sends exactly one of these.
	 */
	public static final String LOGIN_SUCESS = "1";
	public static final String LOGIN_FAIL = "0";
	public static final String LOGIN_DUPLICATE = "2";
	
	/**
	 * First character of the body line of a daily-reconnect notice (request "10").
	 */
	public static final String RECONNECT_END = "9";
	
	/**
	 * Sequence number of the last header read: the request's number on a snapshot, "" on a push.
	 */
	protected String seqNo;
	
	/**
	 * Column of each quote row that holds the code.
	 */
	protected int codeTarget = 0;
	
	public abstract void process(Vector<String> struct);
	
	/**
	 * Reads the sequence number, the third comma field of the header. A header without it leaves
	 * seqNo "".
	 */
	public void readHeader(Vector<String> struct){
		if(struct == null || struct.size() == 0)
			return;
		String[] tempArray = struct.get(0).trim().split(",");
		seqNo = tempArray.length > 2 ? tempArray[2] : "";
	}
	
	/**
	 * Splits one body line on commas: "1,34,40" gives ["1","34","40"].
	 */
	public Vector<String> readLine(String line){
		Vector<String> values = new Vector<String>();
		String[] tempArray = line.split(",");
		for(int i = 0; i < tempArray.length; i++){
			values.add(tempArray[i]);
		}
		return values;
	}
}

/*
 * Builds line-based text commands for the feed and writes them to a socket's output stream. Each
 * structured command sets the shared len and reqID fields and the sequence number, then starts a
 * fresh WriteObject. It writes the header from those fields through writeHeader, appends its body
 * and a closing newline, and writes the whole buffer in one call. setTCPSocket must run before any
 * send, since it supplies the stream and resets the sequence counter. Write failures of quote and
 * sort commands go to ProcessorController.processorNetError(1), while the others are only printed.
 */
package com.talrotia.network.tcp;

import com.talrotia.network.Sender;
import com.talrotia.processor.ProcessorController;
import com.talrotia.utilities.WriteObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TCPSender implements Sender {

	OutputStream os;
	WriteObject writeObject;
	/**
	 * Sequence counter, incremented by login and by add commands that generate a number, and reset
	 * to 0 by setTCPSocket.
	 */
	int seqNo;
	/**
	 * len and reqID are read by writeHeader, so each command sets them before writing its header.
	 */
	String len;
	String reqID;
	Socket tcpSocket;

	/**
	 * No stream is held yet; os stays null until setTCPSocket is called.
	 */
	public TCPSender(Socket tcpSocket) {
	}

	/**
	 * Sends the text as one raw line with no header, encoded in the platform default charset.
	 */
	public void sendTestCommand(String command) {
		String line = command + '\n';
		try {
			os.write(line.getBytes());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void sendLoginCommand(String token) {
		len = LEN_NONE;
		reqID = REQID_LOGIN;
		seqNo++;

		writeObject = new WriteObject();
		//header
		writeHeader();
		//body
		writeObject.append("1");
		writeObject.append(',');
		WriteObject writeTmp = new WriteObject();
		writeTmp.append('\n');// end
		try {
			os.write(writeObject.toString().getBytes());
			// The token goes out as ISO-8859-1 bytes between the "1," body prefix and the closing
			// newline.
			os.write(token.getBytes("ISO-8859-1"));
			os.write(writeTmp.toString().getBytes());
		} catch (IOException exception) {
			exception.printStackTrace();
		}
	}
//add quote
	@Override
	public synchronized void sendAddQuoteCommand(String requestID, List<String> iSecurityCodes, List<String> iFields, String commandType) {
		//nothing to send without codes, or without fields unless the request is "9"
		if (null == iSecurityCodes || 0 == iSecurityCodes.size())
			return;
		// Request "9" may be sent without fields, in which case the field part is left out of the
		// body.
		if (!requestID.equals("9") && (null == iFields || 0 == iFields.size()))
			return;
		try {
			os.flush();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		len = LEN_NONE;
		reqID = requestID;
		seqNo++;

		writeObject = new WriteObject();
		//header
		writeHeader();
		//body
		writeObject.append(commandType);
		writeObject.append(constructCodes(iSecurityCodes));
		// Fields are appended only when present, which covers the request "9" case.
		if (null != iFields && iFields.size() != 0) {
			writeObject.append(constructFields(iFields, "add"));
		} 
		
		writeObject.append('\n');//end
		System.out.println(writeObject.toString());
		
		try {
			os.write(writeObject.toString().getBytes());
			System.out.println("add : "+ writeObject.toString());
		} catch (IOException e) {
			ProcessorController.processorNetError(1);
		} catch (Exception e) {
			ProcessorController.processorNetError(1);
		}
	}

	@Override
	public synchronized void sendRemoveQuoteCommand(List<String> iSecurityCodes, List<String> iFields) {
		//nothing to send without codes and fields
		if (iSecurityCodes==null || iSecurityCodes.size() == 0 || null == iFields || 0 == iFields.size()) {
			return;
		}

		// The header carries the current seqNo without incrementing it, so the remove goes out
		// under the last number issued.
		len = LEN_NONE;
		reqID = REQID_QUOTE;
		
		writeObject = new WriteObject();
		//header
		writeHeader();
		//body
		writeObject.append(COMMAND_REMOVE);
		writeObject.append(constructCodes(iSecurityCodes));

		writeObject.append(constructFields(iFields, "remove"));

		writeObject.append('\n');//end
		
		try {
			os.write(writeObject.toString().getBytes());
			if (writeObject.toString().contains("HSI.201010"))
			System.out.println("remove : "+ writeObject.toString());
		} catch (IOException e) {
			ProcessorController.processorNetError(1);
		} catch (Exception e) {
			ProcessorController.processorNetError(1);
		}
	}

	@Override
	public synchronized int sendAddSortCommand(String reqID, int seq, String commandType, String code, String sortFieldID, String order, int start, int recordNum,
			String sortOrder, String filters) {
		//flush pending output
		try {
			os.flush();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		len = LEN_NONE;
		this.reqID = reqID;
		writeObject = new WriteObject();
		
		
		// A seq of -1 asks for a new number: with seqNo at 4 the header and the return value are
		// both 5. Any other seq is reused and returned unchanged, and the counter is left alone.
		if (seq == -1) {
			seqNo++;
			seq = seqNo;
			writeHeader();
		} else {
			writeHeader(String.valueOf(seq));
		}

		writeObject.append(commandType);
		writeObject.append(sortFieldID);
		writeObject.append(code);
		writeObject.append(order);
		writeObject.append(start);
		writeObject.append(recordNum);
		writeObject.append(sortOrder);
		writeObject.append(filters);
		// The body ends with a comma after the filters, before the newline.
		writeObject.append(',');

		writeObject.append('\n');
		try {
			os.write(writeObject.toString().getBytes("UTF-8"));
		} catch (IOException e) {
			ProcessorController.processorNetError(1);
		} catch (Exception e) {
			ProcessorController.processorNetError(1);
		}
		return seq;
	}

	@Override
	public synchronized void sendRemoveSortCommand(String reqID, int seq, String sortFieldIds) {
		//flush pending output
		try {
			os.flush();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		len = LEN_NONE;
		this.reqID = reqID;
		
		writeObject = new WriteObject();
		// The header carries the caller's seq, matching the sort request it cancels.
		writeHeader(String.valueOf(seq));
		writeObject.append(COMMAND_REMOVE);
		writeObject.append(sortFieldIds);
		writeObject.append('\n');
		try {
			os.write(writeObject.toString().getBytes());
		} catch (IOException e) {
			ProcessorController.processorNetError(1);
		} catch (Exception e) {
			ProcessorController.processorNetError(1);
		}
	}

	/**
	 * @return generated sequence number
	 */
	public synchronized int sendAddBrokerCommand(String type, List<String> brokerCodes, String indCode, String total) {
		//flush pending output
		try {
			os.flush();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		len = LEN_NONE;
		reqID = REQID_BROKER;
		writeObject = new WriteObject();
		seqNo += 1;
		writeHeader();
		
		writeObject.append("2");
		writeObject.append(type);
		writeObject.append(constructCodes(brokerCodes));
		writeObject.append(indCode);
		// The total is sent twice, joined by '|': a total of "5" becomes "5|5".
		writeObject.append(total + "|" + total);
		writeObject.append('\n');
		
		try {
			os.write(writeObject.toString().getBytes());
		} catch (IOException exception) {
			exception.printStackTrace();
		}
		
		// The number written in the header, which a later sendRemoveBrokerCommand passes back.
		return seqNo;
	}

	public synchronized void sendRemoveBrokerCommand(int seqNo, String type, List<String> brokerCodes, boolean ifRemove) {
		//flush pending output
		try {
			os.flush();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		len = LEN_NONE;
		reqID = REQID_BROKER;
		
		writeObject = new WriteObject();
		// The parameter seqNo shadows the field, so the header carries the caller's number and the
		// counter is untouched.
		writeHeader(String.valueOf(seqNo));
		writeObject.append(COMMAND_REMOVE);
		writeObject.append(type);
		writeObject.append(constructCodes(brokerCodes));

		writeObject.append('\n');
		
		try {
			os.write(writeObject.toString().getBytes());
		} catch (IOException exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Joins the codes in list order with '|' and removes the final separator: ["700","5"] gives
	 * "700|5". Returns null for a null or empty list. Each element is cast to String.
	 */
	public String constructCodes(List iSecurityCodes) {
		String fixedFieldSeparator = "|";
		StringBuilder codeBuilder = new StringBuilder();

		if (null == iSecurityCodes || iSecurityCodes.size() == 0) {
			return null;
		}

		for (int index = 0; index < iSecurityCodes.size(); index++) {
			String code = (String) iSecurityCodes.get(index);
			codeBuilder.append(code);
			codeBuilder.append(fixedFieldSeparator.charAt(0));
		}
		codeBuilder.deleteCharAt(codeBuilder.length() - 1);
		return codeBuilder.toString();
	}

	public String constructFields(List iFields, String addOrRmove) {
		String fixedFieldSeparator = "|";
		StringBuilder fieldBuilder = new StringBuilder();

		if (iFields == null || iFields.size() == 0) {
			return null;
		}

		// The HashSet drops duplicate fields but does not keep list order: ["34","2","34"] yields
		// "34" and "2" in hash order.
		Set<String> fields =  new HashSet<String>();
		fields.addAll(iFields);
		for (String tmpField : fields) {
			fieldBuilder.append(tmpField);
			fieldBuilder.append(fixedFieldSeparator.charAt(0));
		}

		fieldBuilder.deleteCharAt(fieldBuilder.length() - 1);

		return fieldBuilder.toString();
	}

	/**
	 * Uses the shared counter, so it must follow any seqNo increment for the command being built.
	 */
	public void writeHeader() {
		writeObject.appendHeader(len);
		writeObject.append(reqID);
		writeObject.append(this.seqNo);
	}

	/**
	 * Overload for commands that reuse a sequence number supplied by the caller.
	 */
	public void writeHeader(String sequenceNumber) {
		writeObject.appendHeader(len);
		writeObject.append(reqID);
		writeObject.append(sequenceNumber);
	}

	public void setTCPSocket(Socket tcpSocket) {
		try {
			this.tcpSocket = tcpSocket;
			os = tcpSocket.getOutputStream();
		} catch (IOException exception) {
			exception.printStackTrace();
		}
		// Resetting here means the first numbered command on a new socket gets sequence 1.
		seqNo = 0;
	}

}

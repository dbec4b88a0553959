package com.talrotia.utilities;

/**
 * Builds one command line for TCPSender. appendHeader writes its value as it is, each
 * append(String) or append(int) writes a ',' and then the value, and append(char) writes the
 * character alone. So appendHeader("-1"), append("8"), append(1), append('\n') gives "-1,8,1\n".
 */
public class WriteObject {
	
	private StringBuilder builder;
	
	public WriteObject() {
		builder = new StringBuilder();
	}
	
	public void appendHeader(String value) {
		builder.append(value);
	}
	
	public void append(String value) {
		builder.append(',');
		builder.append(value);
	}
	
	public void append(int value) {
		builder.append(',');
		builder.append(value);
	}
	
	public void append(char value) {
		builder.append(value);
	}
	
	public String toString() {
		return builder.toString();
	}
}

package com.talrotia.storage.struct.sortedstruct;

/**
 * One sort key of a SortOrder: the field ID and its order.
 */
public class SortFieldInfo {
	private String fieldID;
	private String order;
	
	public String getFieldID() {
		return fieldID;
	}
	
	public String getOrder() {
		return order;
	}
}

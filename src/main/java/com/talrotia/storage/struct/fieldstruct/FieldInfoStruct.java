/*
 * Pairs a field ID, fixed at construction, with its raw string value and a snapshot flag; value
 * starts null and snapshot false until set.
 */
package com.talrotia.storage.struct.fieldstruct;

/**
 * One raw value of one field, as received.
 */
public class FieldInfoStruct {
	private String field;
	private String value;
	private boolean snapshot;
	
	public FieldInfoStruct(String field) {
		this.field = field;
	}
	
	public String getField() {
		return field;
	}
	
	public String getValue() {
		return value;
	}
	
	public void setValue(String value) {
		this.value = value;
	}
	
	public void setSnapshot(boolean snapshot) {
		this.snapshot = snapshot;
	}
}

package com.talrotia.storage.struct.fieldstruct;

import java.util.ArrayList;
import java.util.List;

/**
 * The raw values of one field. It holds a list rather than being one, so FieldFormatter takes it
 * as a FieldInfoList and not as a List.
 */
public class FieldInfoList {
	private List<FieldInfoStruct> list;
	
	public FieldInfoList() {
		list = new ArrayList<FieldInfoStruct>();
	}
	
	public void add(FieldInfoStruct fieldInfoStruct) {
		list.add(fieldInfoStruct);
	}
	
	public List<FieldInfoStruct> getList() {
		return list;
	}
}

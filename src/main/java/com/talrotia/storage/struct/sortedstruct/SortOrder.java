/*
 * Keeps SortFieldInfo entries in an ordered list, each giving a field ID and an order, with
 * indexed read, replace or append, a text dump and the list of IDs.
 */
package com.talrotia.storage.struct.sortedstruct;

import java.util.ArrayList;
import java.util.List;

public class SortOrder {

	protected ArrayList<SortFieldInfo> sortInfo;
	
	public SortOrder(){
		sortInfo = new ArrayList<SortFieldInfo>();
	}
	
	public void addOrder(SortFieldInfo sortFieldInfo){
		sortInfo.add(sortFieldInfo);
	}
	
	/**
	 * Gives null only when the list is empty; otherwise ArrayList.get throws for an index past the
	 * end, whereas get(i) returns null there.
	 */
	public SortFieldInfo getOrder(int i){
		SortFieldInfo object = null;
		if(sortInfo.size()!=0){
			object = sortInfo.get(i);
		}
		return object;
	}
	
	/**
	 * An index below size replaces that entry; an index equal to size appends, so setOrder(2, x)
	 * on two entries adds a third.
	 */
	public void setOrder(int newOrderIndex, SortFieldInfo sortFieldInfo){
		if(newOrderIndex < sortInfo.size())
			sortInfo.set(newOrderIndex, sortFieldInfo);
		else
			sortInfo.add(newOrderIndex, sortFieldInfo);
	}
	
	public SortFieldInfo get(int i){
		return i >= size() ? null : sortInfo.get(i);
	}
	
	public int size(){
		return sortInfo.size();
	}
	
	@Override
	public String toString(){
		String info = "[";
		
		for(int p = 0; p < sortInfo.size(); p++){
			SortFieldInfo sfi = sortInfo.get(p);
			if(p != 0){
				info += ", ";
			}
			info += "FieldID = " + sfi.getFieldID() + ", Order = "+sfi.getOrder();
		}
		
		info += "]";
		return info;
	}
	
	/**
	 * Null field IDs are skipped, so the result can be shorter than size().
	 */
	public List<String> getAllSortFieldIds(){
		List<String> fieldIdList = new ArrayList<String>();
		for(SortFieldInfo sfi : sortInfo){
			String fieldID = sfi.getFieldID();
			if(fieldID != null)
				fieldIdList.add(fieldID);
		}
		return fieldIdList;
	}
}

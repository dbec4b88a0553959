/*
 * Plain holder for one menu entry: an icon id, a name id, a Class and two flags. Either
 * constructor sets them, and the getters and setters then read or replace them.
 */
package com.talrotia.utilities;

public class MenuStruct{
	int iconid = 0;
	int nameid = 0;
	Class cls = null;
	boolean isQuote = false;
	boolean isSS = false;
	
	/**
	 * Leaves isSS at its default of false.
	 */
	public MenuStruct(int id, int sid, Class cl, boolean isquotepage) {
		iconid = id;
		nameid = sid;
		cls = cl;
		isQuote = isquotepage;
	}
	
	public MenuStruct(int id, int sid, Class cl, boolean isquotepage, boolean isSS) {
		iconid = id;
		nameid = sid;
		cls = cl;
		isQuote = isquotepage;
		this.isSS = isSS;
	}

	public int getIconid() {
		return iconid;
	}

	public void setIconid(int iconid) {
		this.iconid = iconid;
	}

	public int getNameid() {
		return nameid;
	}

	public void setNameid(int nameid) {
		this.nameid = nameid;
	}

	public Class getCls() {
		return cls;
	}

	public void setCls(Class cls) {
		this.cls = cls;
	}

	public boolean isQuote() {
		return isQuote;
	}

	public void setQuote(boolean isQuote) {
		this.isQuote = isQuote;
	}

	public boolean isSS() {
		return isSS;
	}

	public void setSS(boolean isSS) {
		this.isSS = isSS;
	}
}

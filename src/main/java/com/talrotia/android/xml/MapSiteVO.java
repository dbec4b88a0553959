/*
 * Holds one map branch as text fields that setters fill and getters read back, with its phone
 * numbers kept as a list.
 */
package com.talrotia.android.xml;

import java.util.ArrayList;
import java.util.List;

/**
 * One branch of the map file. X is the latitude and Y the longitude, both as decimal degrees
 * text ("22.28", "114.15").
 */
public class MapSiteVO {
	private String key;
	private String name;
	private String address;
	/**
	 * Stays null until setTel runs, so getTel gives null for a branch whose phones were never set.
	 */
	private List<String> tel;
	private String fax;
	private String x;
	private String y;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public List<String> getTel() {
		return tel;
	}

	/**
	 * Keeps the caller's list itself rather than a copy, so later changes to that list show
	 * through getTel.
	 */
	public void setTel(ArrayList<String> tel) {
		this.tel = tel;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getX() {
		return x;
	}

	public void setX(String x) {
		this.x = x;
	}

	public String getY() {
		return y;
	}

	public void setY(String y) {
		this.y = y;
	}
}

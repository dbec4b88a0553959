/*
 * Holds three nullable Long counts named up, no and down, each with a getter and setter; the empty
 * constructor leaves all three null.
 */
package com.talrotia.storage.struct.fieldstruct;

public class PriceUDStruct {
	public PriceUDStruct(){
		
	}
	private Long up;
	private Long no;
	private Long down ;
	public Long getUp() {
		return up;
	}
	public void setUp(Long up) {
		this.up = up;
	}
	public Long getNo() {
		return no;
	}
	public void setNo(Long no) {
		this.no = no;
	}
	public Long getDown() {
		return down;
	}
	public void setDown(Long down) {
		this.down = down;
	}
	
}

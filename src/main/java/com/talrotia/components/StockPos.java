package com.talrotia.components;

/**
 * A stock code span in a text: from is the index of its first character, to the index just past
 * its last one.
 */
public class StockPos {
	public int from;
	public int to;

	public StockPos(int from, int to) {
		this.from = from;
		this.to = to;
	}
}

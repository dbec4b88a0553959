package com.telvezo.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The exchange's tick-size (spread) tables. tableList.get(i) holds spread type i + 1: type 1 is
 * Part A of the Hong Kong exchange's spread table, type 2 is Part B. Each table lists its price
 * bands in ascending order; a band runs from priceFrom to priceTo and moves in steps of
 * spreadValue.
 */
public class Spread {

	List<SpreadTable> tableList = new ArrayList<SpreadTable>();

	static class SpreadTable {
		int type;
		List<SpreadUnit> list = new ArrayList<SpreadUnit>();
	}

	static class SpreadUnit {
		double priceFrom;
		double priceTo;
		double spreadValue;
	}

	public Spread() {
		// Part A: {priceFrom, priceTo, spreadValue}
		addTable(1, new double[][] {
				{0.01, 0.25, 0.001},
				{0.25, 0.50, 0.005},
				{0.50, 10, 0.01},
				{10, 20, 0.02},
				{20, 100, 0.05},
				{100, 200, 0.1},
				{200, 500, 0.2},
				{500, 1000, 0.5},
				{1000, 2000, 1},
				{2000, 5000, 2},
				{5000, 9995, 5}});
		// Part B
		addTable(2, new double[][] {
				{0.01, 1, 0.001},
				{1, 5, 0.002},
				{5, 10, 0.005},
				{10, 20, 0.01},
				{20, 100, 0.02},
				{100, 200, 0.05},
				{200, 500, 0.1},
				{500, 1000, 0.2},
				{1000, 2000, 0.5},
				{2000, 5000, 1},
				{5000, 9995, 2}});
	}

	private void addTable(int type, double[][] bands) {
		SpreadTable table = new SpreadTable();
		table.type = type;
		for (int i = 0; i < bands.length; i++) {
			SpreadUnit unit = new SpreadUnit();
			unit.priceFrom = bands[i][0];
			unit.priceTo = bands[i][1];
			unit.spreadValue = bands[i][2];
			table.list.add(unit);
		}
		tableList.add(table);
	}
}

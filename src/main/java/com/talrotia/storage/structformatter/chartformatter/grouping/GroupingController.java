/*
 * Buckets an HHMM trading time into the HHMM label of the chart period it falls in, with separate
 * session boundaries for stocks/indices and for futures. groupMin picks groupMinSec or
 * groupMinSec_F by chart type and left-pads the result. Both methods do the arithmetic on the
 * shared static boundaries, which are not final, so changing one changes every later bucket. main
 * reads times from standard input and prints their one-minute stock buckets.
 */
package com.talrotia.storage.structformatter.chartformatter.grouping;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class GroupingController {
	private static GroupingController groupingController;
	private GroupingController(){
	}
	public static GroupingController getInstance(){
		if(groupingController==null)
			groupingController = new GroupingController();
		return groupingController;
	}
	public static final int STOCK_AND_INDEX = 0;
	public static final int FUTURE = 1;
	// trading session boundaries as HHMM
	public static int MORNING_OPEN = 1000;
	public static int MORNING_CLOSE = 1230;
	public static int CUTOFF = 1400;
	public static int AFTERNOON_OPEN = 1430;
	public static int AFTERNOON_CLOSE = 1600;
	// trading session boundaries for futures as HHMM
	public static int MORNING_OPEN_F = 945;
	public static int MORNING_CLOSE_F = 1230;
	public static int CUTOFF_F = 1400;
	public static int AFTERNOON_OPEN_F = 1430;
	public static int AFTERNOON_CLOSE_F = 1615;

	/**
	 * An unknown chart type returns timeString unchanged. Padding adds a single zero, so 945
	 * becomes "0945".
	 */
	public static String groupMin(int chartType, int period, String timeString){
		switch (chartType) {
		case STOCK_AND_INDEX:
			String str2 = String.valueOf(groupMinSec(period, timeString));
			if (str2.length() < 4)
				str2 = "0" + str2;
			return str2;
		case FUTURE:
			String str2_f = String.valueOf(groupMinSec_F(period, timeString));
			if (str2_f.length() < 4)
				str2_f = "0" + str2_f;
			return str2_f;
		}
		return timeString;
	}
	/**
	 * These times snap to fixed labels: before open, in the lunch break (1230 to before 1400),
	 * from 1400 to before 1430, and at or after close. For example, with period 60 a pre-open time
	 * gives 1100 and a lunch time gives 1300 (1230+70).
	 */
	public static int groupMinSec(int secList,String timeString){
		Integer time = Integer.valueOf(timeString);
		Integer hour =time / 100;
		Integer min = time % 100;
		Integer result = null;
		if (time < MORNING_OPEN) {
			switch (secList) {
			case 1:
				result = MORNING_OPEN;
				break;
			case 60:
				result=MORNING_OPEN+100;
				break;
			default:
				result=MORNING_OPEN+secList;
				break;
			}
		} else if (time >= MORNING_CLOSE && time < CUTOFF) {
			switch (secList) {
			case 1:
				result = MORNING_CLOSE;
				break;
			case 60:
				result=MORNING_CLOSE+70;
				break;
			default:
				result=MORNING_CLOSE;
				break;
			}
		}
		else if (time >= CUTOFF && time < AFTERNOON_OPEN) {
			switch (secList) {
			case 1:
				result = AFTERNOON_OPEN;
				break;
			case 60:
				result=AFTERNOON_OPEN+70;
				break;
			default:
				result=AFTERNOON_OPEN+secList;
				break;
			}
		}
		else if (time >= AFTERNOON_CLOSE){
			result = AFTERNOON_CLOSE;
		}
		else{
			switch (secList) {
			case 1:
				min=min/secList*secList;
				result = hour*100+min;
				break;
			case 60:
				// Period 60 always moves to the next full hour: 1045 gives 1100.
				min=min/secList*secList+100;
				result = hour*100+min;
				break;
			default:
				// Rounds up to the end of the period even on a boundary. With period 5, 1013
				// becomes 1015 and 1015 becomes 1020, while 1058 becomes 1060, which the roll-over
				// below turns into 1100.
				min = (min / secList +1)*(secList);
				result = hour*100+min;
				break;
			}
			// roll minute 60 over to the next hour
			if(result%100==60)
				result+=40;
		}
		return result;
	}
	/**
	 * Same bucketing with the futures boundaries. Before the 945 open, period 1 gives 945, period
	 * 5 gives 950, and any other period, 60 included, gives 1000.
	 */
	public static int groupMinSec_F(int secList,String timeString){
		Integer time = Integer.valueOf(timeString);
		Integer hour =time / 100;
		Integer min = time % 100;
		Integer result = null;
		if (time < MORNING_OPEN_F) {
			switch (secList) {
			case 1:
				result = MORNING_OPEN_F;
				break;
			case 5:
				result=MORNING_OPEN_F+5;
				break;
			default:
				result=(MORNING_OPEN_F/100+1)*100;
				break;
			}
		} else if (time >= MORNING_CLOSE_F && time < CUTOFF_F) {
			switch (secList) {
			case 1:
				result = MORNING_CLOSE_F;
				break;
			case 60:
				result=MORNING_CLOSE_F+70;
				break;
			default:
				result=MORNING_CLOSE_F;
				break;
			}
		}
		else if (time >= CUTOFF_F && time < AFTERNOON_OPEN_F) {
			switch (secList) {
			case 1:
				result = AFTERNOON_OPEN_F;
				break;
			case 60:
				result=AFTERNOON_OPEN_F+70;
				break;
			default:
				result=AFTERNOON_OPEN_F+secList;
				break;
			}
		}
		else if (time >= AFTERNOON_CLOSE_F){
			result = AFTERNOON_CLOSE_F;
		}
		else{
			switch (secList) {
			case 1:
				min=min/secList*secList;
				result = hour*100+min;
				break;
			case 60:
				min=min/secList*secList+100;
				result = hour*100+min;
				break;
			default:
				min = (min / secList +1)*(secList);
				result = hour*100+min;
				break;
			}
			// roll minute 60 over to the next hour
			if(result%100==60)
				result+=40;
		}
		return result;
	}
	/**
	 * Each input line must be an integer HHMM string; otherwise Integer.valueOf throws
	 * NumberFormatException and ends the program.
	 */
	public static void main(String[] args){
		BufferedReader br=new BufferedReader(new InputStreamReader(System.in));
		String in;
		try {
			while((in=br.readLine())!=null){
				System.out.println(groupMin(STOCK_AND_INDEX, 1, in));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
}

/*
 * Maps a price change to display values for up/down styling: a color int resolved from resources,
 * an arrow drawable id and a visibility value. The change can be a numeric string, a sign-prefixed
 * string, an "up"/"down" keyword or a Double. The methods branch on the static
 * ConnectionTool.arrowColor. When it equals "0", a rise takes R.color.up and the *_1 arrows, and a
 * fall takes R.color.down. Any other value swaps the two colors and uses the *_2 arrows, while the
 * arrow direction still follows the sign. Zero or unmatched input falls back to black or a
 * caller-supplied color, and arrows then come back with visibility 4.
 */
package com.talrotia.utilities;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;

import com.nortavo.android.ConnectionTool;
import com.nortavo.android.R;

public class ColorArrowUtil {
	/**
	 * Null or the literal text "null" give black. Anything else goes through Double.parseDouble,
	 * so non-numeric text throws NumberFormatException to the caller. Example with arrowColor "0":
	 * "-0.35" gives R.color.down and "0.00" gives black.
	 */
	public static int getCurrentColorInt(Context c,String change){
		int colorInt;
		Resources res = c.getResources();
		if(change==null){
			colorInt = res.getColor(R.color.black);
		}else if(change!=null&&change.equals("null")){
			colorInt = res.getColor(R.color.black);
		}else{
			if(ConnectionTool.arrowColor.equals("0")){
				if (Double.parseDouble(change) > 0) {
					colorInt = res.getColor(R.color.up);
				} else if (Double.parseDouble(change) < 0) {
					colorInt = res.getColor(R.color.down);
				} else {
					colorInt = res.getColor(R.color.black);
				}
			}else{
				if (Double.parseDouble(change) > 0) {
					colorInt = res.getColor(R.color.down);
				} else if (Double.parseDouble(change) < 0) {
					colorInt = res.getColor(R.color.up);
				} else {
					colorInt = res.getColor(R.color.black);
				}
			}
		}
		return colorInt;
	}
	
	/**
	 * defaultcolor is a color resource id resolved through getColor, not a color value, and it
	 * replaces black for null, "null", zero and unparseable text such as "abc". The
	 * NotFoundException handler resolves defaultcolor again, so it recovers only when the missing
	 * resource was the up or down color.
	 */
	public static int getCurrentColorInt(Context c,String change,int defaultcolor){
		int colorInt;
		Resources res = c.getResources();
		if(change==null){
			colorInt = res.getColor(defaultcolor);
		}else if(change!=null&&change.equals("null")){
			colorInt = res.getColor(defaultcolor);
		}else{
			try {
				if(ConnectionTool.arrowColor.equals("0")){
					if (Double.parseDouble(change) > 0) {
						colorInt = res.getColor(R.color.up);
					} else if (Double.parseDouble(change) < 0) {
						colorInt = res.getColor(R.color.down);
					} else {
						colorInt = res.getColor(defaultcolor);
					}
				}else{
					if (Double.parseDouble(change) > 0) {
						colorInt = res.getColor(R.color.down);
					} else if (Double.parseDouble(change) < 0) {
						colorInt = res.getColor(R.color.up);
					} else {
						colorInt = res.getColor(defaultcolor);
					}
				}
			} catch (NumberFormatException nfe) {
				colorInt = res.getColor(defaultcolor);
			}catch(Resources.NotFoundException e){
				colorInt = res.getColor(defaultcolor);
			}
		}
		return colorInt;
	}
	
	/**
	 * Only the leading character decides, with no parsing: "+1.2" counts as a rise and "-0.8" as a
	 * fall. Unsigned text such as "0.00" or "1.2", and the empty string, give black, and null
	 * throws NullPointerException.
	 */
	public static int getCurrentColorIntByChange(Context c,String change){
		int colorInt;
		Resources res = c.getResources();
		
		if(ConnectionTool.arrowColor.equals("0")){
			if (change.startsWith("+")) {
				colorInt = res.getColor(R.color.up);
			} else if (change.startsWith("-")) {
				colorInt = res.getColor(R.color.down);
			} else {
				colorInt = res.getColor(R.color.black);
			}
		}else{
			if (change.startsWith("+")) {
				colorInt = res.getColor(R.color.down);
			} else if (change.startsWith("-")) {
				colorInt = res.getColor(R.color.up);
			} else {
				colorInt = res.getColor(R.color.black);
			}
		}
		return colorInt;
	}
	
	/**
	 * Only drawable ids are returned, so no Context is needed. Unsigned text still gets the down
	 * arrow, but with visibility 4, which is View.INVISIBLE, so the view keeps its space.
	 */
	public static int[] getCurrentArrowInt4Top20ByChange(String change){
		// [0] arrow drawable, [1] visibility (0 shown, 4 hidden)
		int[] iarray = new int[2];
		if(ConnectionTool.arrowColor.equals("0")){
			if (change.startsWith("+")) {
				iarray[0] = R.drawable.arrow_up_big_1;
				iarray[1] = 0;
			} else if (change.startsWith("-")) {
				iarray[0] = R.drawable.arrow_down_big_1;
				iarray[1] = 0;
			} else {
				iarray[0] = R.drawable.arrow_down_big_1;
				iarray[1] = 4;
			}
		}else{
			if (change.startsWith("+")) {
				iarray[0] = R.drawable.arrow_up_big_2;
				iarray[1] = 0;
			} else if (change.startsWith("-")) {
				iarray[0] = R.drawable.arrow_down_big_2;
				iarray[1] = 0;
			} else {
				iarray[0] = R.drawable.arrow_down_big_2;
				iarray[1] = 4;
			}		
		}
		return iarray;
		
	}


	/**
	 * Matching is exact and case-sensitive, so "Up" or "" give black. Unlike the overload that
	 * takes defaultcolor, a null updown throws NullPointerException.
	 */
	public static int getCurrentColorIntForIndex(Context c,String updown){
		Resources res = c.getResources();
		int colorInt;
		if(ConnectionTool.arrowColor.equals("0")){
			if (updown.equals("up")) {
				colorInt = res.getColor(R.color.up);
			} else if (updown.equals("down")) {
				colorInt = res.getColor(R.color.down);
			} else {
				colorInt = res.getColor(R.color.black);
			}
		}else{
			if (updown.equals("up")) {
				colorInt = res.getColor(R.color.down);
			} else if (updown.equals("down")) {
				colorInt = res.getColor(R.color.up);
			} else {
				colorInt = res.getColor(R.color.black);
			}

		}
		
		return colorInt;
	}

	/**
	 * change is cast to Double, so any other type throws ClassCastException; [0] holds the color,
	 * [1] the drawable and [2] the visibility. Null and zero use the Color.BLACK constant rather
	 * than a resource. Null always returns the *_1 down arrow, whatever arrowColor holds.
	 */
	public static int[] getCurrentColorArrowInt(Context c,Object change){
		Resources res = c.getResources();
		int[] iarray = new int[3];
		if(change==null){
			iarray[0] = Color.BLACK;
			iarray[1] = R.drawable.arrow_down_big_1;
			iarray[2] = 4;
		}else{
			if(ConnectionTool.arrowColor.equals("0")){
				if((Double)change > 0){
					iarray[0] = res.getColor(R.color.up);
					iarray[1] = R.drawable.arrow_up_big_1;
					iarray[2] = 0;
				}else if ((Double)change < 0){
					iarray[0] = res.getColor(R.color.down);
					iarray[1] = R.drawable.arrow_down_big_1;
					iarray[2] = 0;
				}else{
					iarray[0] = Color.BLACK;
					iarray[1] = R.drawable.arrow_down_big_1;
					iarray[2] = 4;
				}
			}else{
				if((Double)change > 0){
					iarray[0] = res.getColor(R.color.down);
					iarray[1] = R.drawable.arrow_up_big_2;
					iarray[2] = 0;
				}else if ((Double)change < 0){
					iarray[0] = res.getColor(R.color.up);
					iarray[1] = R.drawable.arrow_down_big_2;
					iarray[2] = 0;
				}else{
					iarray[0] = Color.BLACK;
					iarray[1] = R.drawable.arrow_down_big_2;
					iarray[2] = 4;
				}
			}
		}
		return iarray;
	}

	/**
	 * change is read through toString and parsed, so a Double 1.5 and a String "1.5" give the same
	 * result, and non-numeric text throws NumberFormatException. An empty string matches no
	 * branch, and the array comes back as {0, 0, 0}.
	 */
	public static int[] getCurrentColorArrowInt(Context c,Object change,int defaultcolor){
		Resources res = c.getResources();
		int[] iarray = new int[3];
		if(change==null){
			iarray[0] = res.getColor(defaultcolor);
			iarray[1] = R.drawable.arrow_down_big_1;
			iarray[2] = 4;
		}else{
			if(change!=null&&!"".equals(change)){
				if(ConnectionTool.arrowColor.equals("0")){
					if(Double.parseDouble(change.toString()) > 0){
						iarray[0] = res.getColor(R.color.up);
						iarray[1] = R.drawable.arrow_up_big_1;
						iarray[2] = 0;
					}else if (Double.parseDouble(change.toString()) < 0){
						iarray[0] = res.getColor(R.color.down);
						iarray[1] = R.drawable.arrow_down_big_1;
						iarray[2] = 0;
					}else{
						iarray[0] = res.getColor(defaultcolor);
						iarray[1] = R.drawable.arrow_down_big_1;
						iarray[2] = 4;
					}
				}else{
					if(Double.parseDouble(change.toString()) > 0){
						iarray[0] = res.getColor(R.color.down);
						iarray[1] = R.drawable.arrow_up_big_2;
						iarray[2] = 0;
					}else if (Double.parseDouble(change.toString()) < 0){
						iarray[0] = res.getColor(R.color.up);
						iarray[1] = R.drawable.arrow_down_big_2;
						iarray[2] = 0;
					}else{
						iarray[0] = res.getColor(defaultcolor);
						iarray[1] = R.drawable.arrow_down_big_2;
						iarray[2] = 4;
					}
				}
			}
		}
		return iarray;
	}

	/**
	 * Null-safe form of the two-argument version: a null or unmatched updown resolves defaultcolor
	 * as a color resource id.
	 */
	public static int getCurrentColorIntForIndex(Context c,String updown,int defaultcolor){
		Resources res = c.getResources();
		int colorInt;
		if(ConnectionTool.arrowColor.equals("0")){
			if (updown!=null&&updown.equals("up")) {
				colorInt = res.getColor(R.color.up);
			} else if (updown!=null&&updown.equals("down")) {
				colorInt = res.getColor(R.color.down);
			} else {
				colorInt = res.getColor(defaultcolor);
			}
		}else{
			if (updown!=null&&updown.equals("up")) {
				colorInt = res.getColor(R.color.down);
			} else if (updown!=null&&updown.equals("down")) {
				colorInt = res.getColor(R.color.up);
			} else {
				colorInt = res.getColor(defaultcolor);
			}

		}
		return colorInt;
	}


	/**
	 * Uses the same arrow and visibility scheme as getCurrentArrowInt4Top20ByChange, but keyed by
	 * the words "up"/"down" instead of a sign, and null counts as unmatched and hidden.
	 */
	public static int[] getCurrentArrowIntForTop20(Context c,String updown){
		int[] iarray = new int[2];
		if(ConnectionTool.arrowColor.equals("0")){
			if (updown!=null&&updown.equals("up")) {
				iarray[0] = R.drawable.arrow_up_big_1;
				iarray[1] = 0;
			} else if (updown!=null&&updown.equals("down")) {
				iarray[0] = R.drawable.arrow_down_big_1;
				iarray[1] = 0;
			} else {
				iarray[0] = R.drawable.arrow_down_big_1;
				iarray[1] = 4;
			}
		}else{
			if (updown!=null&&updown.equals("up")) {
				iarray[0] = R.drawable.arrow_up_big_2;
				iarray[1] = 0;
			} else if (updown!=null&&updown.equals("down")) {
				iarray[0] = R.drawable.arrow_down_big_2;
				iarray[1] = 0;
			} else {
				iarray[0] = R.drawable.arrow_down_big_2;
				iarray[1] = 4;
			}

		}
		return iarray;
	}
}

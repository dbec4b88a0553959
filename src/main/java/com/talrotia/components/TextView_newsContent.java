/*
 * Draws wrapped text itself instead of letting TextView render it. setText hands TextView an empty
 * string and keeps the text; the next onDraw wraps it with Paint.breakText into char_list, resizes
 * the view and paints each line. When ConnectionTool.isContainTrade is set, five-digit codes in
 * ASCII or full-width parentheses are located, mapped onto wrapped lines and redrawn in
 * stockCodeColor. A touch finds the character under the finger and the code enclosing it.
 * ACTION_DOWN highlights that code through the shared wf rectangles, and ACTION_UP opens a
 * BidAskTicket popup with the digits. onDraw creates mPaint, which both wrapping and touch
 * hit-testing need.
 */
package com.talrotia.components;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.telvezo.Activity.BidAskTicket;
import com.telvezo.Activity.BidAskTicketForQuote;
import com.telvezo.util.Util;
import com.nortavo.android.ConnectionTool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class TextView_newsContent extends TextView {
	private String mString;
	/**
	 * Sizes and paddings are stored in pixels, already multiplied by density.
	 */
	private float textSize = 18 * ConnectionTool.density;
	private Paint mPaint;
	private int textColor = Color.BLACK;
	private float vWidth, vHeight;
	/**
	 * False means char_list is stale: setText clears it and the next onDraw rewraps.
	 */
	private boolean isFinish = false;
	private float lineHeight = 20 * ConnectionTool.density;
	private float paddingTop = 2 * ConnectionTool.density;
	private float paddingBottom = 20 * ConnectionTool.density;
	private float paddingLeft = 5 * ConnectionTool.density;
	private float paddingRight = 5 * ConnectionTool.density;
	/**
	 * The wrapped lines in order; joined together they rebuild the whole text.
	 */
	private ArrayList<String> char_list = new ArrayList<String>();
	/**
	 * Code spans as [from, to) offsets into the whole text, parentheses included, sorted by from.
	 */
	ArrayList<StockPos> mStockPosLink = new ArrayList<StockPos>();
	/**
	 * Keyed by the line index as a string; each span's offsets are relative to the start of that
	 * line.
	 */
	HashMap<String , ArrayList<StockPos>> mHashMap = new HashMap<String , ArrayList<StockPos>>();
	public TextView_newsContent(Context context) {
		super(context);
	}

	public TextView_newsContent(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public TextView_newsContent(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setPadding(int left, int top, int right, int bottom) {
		super.setPadding(left, top, right, bottom);
		// Passes the raw values to TextView but keeps density-scaled copies for its own drawing:
		// left 5 at density 2 gives paddingLeft 10.
		paddingTop = top * ConnectionTool.density;
		paddingBottom = bottom * ConnectionTool.density;
		paddingLeft = left * ConnectionTool.density;
		paddingRight = right * ConnectionTool.density;
	}

	@Override
	public void setTextColor(int color) {
		super.setTextColor(color);
		textColor = color;
	}

	@Override
	public void setTextSize(float size) {
		super.setTextSize(size * ConnectionTool.density);
		textSize = size * ConnectionTool.density;
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		// TextView gets empty text so only onDraw paints. The cast means callers must pass a
		// String.
		super.setText("", type);
		mString = (String) text;
		isFinish = false;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Recreated on every draw with the current colour and size; onTouchEvent checks for null
		// because it can run before the first draw.
		mPaint = new Paint();

		vWidth = getWidth();
		vHeight = getHeight();

		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(textColor);
		mPaint.setTextSize(textSize);
		mPaint.setAntiAlias(true);

		// Wrapping needs the laid-out width and the paint, so it runs on the first draw after the
		// text changes. The
		// view height then follows the line count: 3 lines of 40px plus padding 4 and 40 gives
		// 164px.
		if (!isFinish) {
			char_list = modifyText(mString);
			// Setting the height relayouts the view; isFinish keeps that following draw from
			// wrapping again.
			this.setHeight((int) (char_list.size() * lineHeight + paddingTop + paddingBottom));
			isFinish = true;
		}

		// A single line sits at baseline lineHeight without paddingTop. Line i otherwise sits at
		// (i+1)*lineHeight+paddingTop: with 40 and 4, the second baseline is 84.
		if (char_list != null && char_list.size() == 1) {
			newsDrawText(canvas, 0, paddingLeft, lineHeight);
		} else {
			for (int i = 0; i < char_list.size(); i++) {
				if (i == 0) {
					newsDrawText(canvas, i, paddingLeft, (i + 1) * lineHeight + paddingTop);
				} else if (i == char_list.size() - 1) {
					newsDrawText(canvas, i, paddingLeft, (i + 1) * lineHeight + paddingTop);
				} else {
					newsDrawText(canvas, i, paddingLeft, (i + 1) * lineHeight + paddingTop);
				}
			}
		}
	}

	public void setLineHeight(float h) {
		// Takes effect on the next draw, but the height is recomputed only after the next setText.
		lineHeight = h * ConnectionTool.density;
	}

	private ArrayList<String> modifyText(String text) {
		// Code spans are found on the whole text before wrapping, then split across lines by
		// setupPosInLine.
		mStockPosLink.clear();
		if(ConnectionTool.isContainTrade){
			mStockPosLink = setupStockLinks(text.toString());
		}
		ArrayList<String> al = new ArrayList<String>();
		StringBuffer sb = new StringBuffer(text);
		int start = 0;
		int end = mPaint.breakText(sb.toString(), true, vWidth - paddingLeft - paddingRight, null);
		System.out.println("end = "+end+", sb = "+sb.toString());
		// start stays 0 because each emitted line is deleted from the front of sb. breakText
		// counts how many characters fit in the inner width. With 25 characters and 10 fitting per
		// line, the loop yields lines of 10, 10 and 5. Empty text, or a width where nothing fits,
		// yields no lines.
		while (start < end) {
			String temp;
			if (end < sb.length()) {
				temp = sb.substring(start, end);
				sb = sb.delete(start, end);
				end = mPaint.breakText(sb.toString(), true, vWidth - paddingLeft - paddingRight, null);
			} else {
				temp = sb.substring(start);
				end = start;
			}
			System.out.println("end = "+end+", temp = "+temp);
			al.add(temp);
		}

		if (ConnectionTool.isContainTrade)
			setupPosInLine(al);
		return al;
	}

	/* type 1: truncate, 2: round, 3: round up */
	private int getInt(float f, int type) {
		int intF = (int) f;
		float dig = f - intF;
		if (type == 1) {
			return intF;
		}
		if (type == 2 && dig >= 0.5f) {
			intF++;
		}
		if (type == 3 && dig > 0f) {
			intF++;
		}
		return intF;
	}

	private void newsDrawText(Canvas canvas, int index, float x, float y) {
		// Draws the whole line in textColor, then redraws each code span over it in
		// stockCodeColor.
		String line = char_list.get(index);
		int end = line.length();
	    int start = 0;
		canvas.drawText(line, start, end, x, y, mPaint);
		
		ArrayList<StockPos> stockPos = mHashMap.get(String.valueOf(index));
		if (stockPos != null) {
			for (int i = 0; i < stockPos.size(); i++) {
				// Sums the widths of the characters before the span: from 4 gives the width of
				// characters 0 to 3, which is the span's x offset.
				float[] widths = new float[stockPos.get(i).from];
				mPaint.getTextWidths(line, 0, stockPos.get(i).from, widths);
				float sumWidth = 0;
				for (int j = 0; j < widths.length; j++) {
					sumWidth += widths[j];
				}

				if (stockCodeWithBg) {
					for (int k = 0; k < wf.length; k++) {
						float cy = wf[k].centerY();
						// Fills only the highlight rectangles whose centre lies in this line's
						// band between y-lineHeight and y.
						if (cy >= 0 && cy > (y - lineHeight) && cy < y) {
							mPaint.setColor(stockCodeBgColor);
							canvas.drawRect(wf[k], mPaint);
							// Zeroing top and bottom puts the centre at 0, outside every band, so
							// each rectangle is filled once per highlight.
							wf[k].top = 0;
							wf[k].bottom = 0;

						}
					}
				}
				mPaint.setColor(stockCodeColor);
				canvas.drawText(line, stockPos.get(i).from, stockPos.get(i).to, x + sumWidth, y, mPaint);
				mPaint.setColor(textColor);
			}
		}
	}

	/**
	 * Digits in a code; with both parentheses a code is 7 characters.
	 */
	final int STOCKCODE_LEN = 5;
	private float stockBgPaddingTop = 4 * ConnectionTool.density;
	boolean stockCodeWithBg = false;
	int stockCodeBgColor = Color.rgb(249, 142, 0);
	int stockCodeColor = Color.BLUE;
	/**
	 * Index 0 covers a code's part on the previous line, 1 its part on the touched line, and 2 its
	 * part on the next line.
	 */
	RectF wf[] = new RectF[] { new RectF(), new RectF(), new RectF() };

	private void invalidRect(String lineStr, int[] pos, int idx) {
		// Clears all three so rectangles from an earlier touch neither draw nor invalidate again.
		for (int i = 0; i < wf.length; i++) {
			wf[i].top = 0;
			wf[i].right = 0;
			wf[i].left = 0;
			wf[i].bottom = 0;
		}

		float[] widths;
		float sumWidth = 0;
		// Baseline of the touched line, matching the y that onDraw uses for line idx.
		float height = (idx + 1) * lineHeight + paddingTop;
		// lineStr comes from onTouchEvent: past the first line it starts with the previous line's
		// last 6 characters, and it ends with up to 6 characters of the next line. pre and lineEnd
		// mark where the touched line itself begins and ends inside lineStr.
		int pre = idx >= 1 ? STOCKCODE_LEN + 1 : 0;
		int lineEnd = lineStr.length();
		if (idx + 1 < char_list.size())
			lineEnd -= Math.min(STOCKCODE_LEN + 1, char_list.get(idx + 1).length());
		// The code starts in the prefix, so it is split. With pos {3,10}, characters 3 to 5 are
		// right-aligned one line higher, and characters 6 to 9 start at the left padding.
		if (pos[0] < pre) {
			sumWidth = 0;
			widths = new float[STOCKCODE_LEN + 1 - pos[0]];
			mPaint.getTextWidths(lineStr, pos[0], STOCKCODE_LEN + 1, widths);
			for (int j = 0; j < widths.length; j++) {
				sumWidth += widths[j];
			}
			wf[0].right = vWidth - paddingRight;
			wf[0].left = wf[0].right - sumWidth;
			wf[0].top = height - lineHeight * 2 + stockBgPaddingTop;
			wf[0].bottom = wf[0].top + lineHeight;

			sumWidth = 0;
			widths = new float[pos[1] - STOCKCODE_LEN - 1];
			mPaint.getTextWidths(lineStr, STOCKCODE_LEN + 1, pos[1], widths);
			for (int j = 0; j < widths.length; j++) {
				sumWidth += widths[j];
			}
			wf[1].left = paddingLeft;
			wf[1].right = wf[1].left + sumWidth;
			wf[1].top = height - lineHeight + stockBgPaddingTop;
			wf[1].bottom = wf[1].top + lineHeight;
		} else if (pos[1] > lineEnd) {
			sumWidth = 0;
			int overChars = pos[1] - lineEnd;
			widths = new float[overChars];
			mPaint.getTextWidths(lineStr, lineEnd, lineEnd + overChars, widths);
			for (int j = 0; j < widths.length; j++) {
				sumWidth += widths[j];
			}
			wf[2].left = paddingLeft;
			wf[2].right = paddingLeft + sumWidth;
			wf[2].top = stockBgPaddingTop + height;
			wf[2].bottom = wf[2].top + lineHeight;

			sumWidth = 0;
			widths = new float[lineEnd - pos[0]];
			mPaint.getTextWidths(lineStr, pos[0], lineEnd, widths);
			for (int j = 0; j < widths.length; j++) {
				sumWidth += widths[j];
			}
			wf[1].right = vWidth - paddingRight;
			wf[1].left = wf[1].right - sumWidth;
			wf[1].top = height - lineHeight + stockBgPaddingTop;
			wf[1].bottom = wf[1].top + lineHeight;
		} else {
			// The code lies wholly on this line; its left edge is offset by the width of the
			// characters between pre and pos[0].
			if (pos[0] == pre) {
				sumWidth = 0;
				wf[1].left = (int) paddingLeft;
				widths = new float[pos[1] - pos[0]];
				mPaint.getTextWidths(lineStr, pos[0], pos[1], widths);
				for (int j = 0; j < widths.length; j++) {
					sumWidth += widths[j];
				}
				wf[1].right = wf[1].left + sumWidth;
			} else {
				sumWidth = 0;
				widths = new float[pos[0] - pre];
				mPaint.getTextWidths(lineStr, pre, pos[0], widths);
				for (int j = 0; j < widths.length; j++) {
					sumWidth += widths[j];
				}
				wf[1].left = paddingLeft + sumWidth;

				sumWidth = 0;
				widths = new float[pos[1] - pos[0]];
				mPaint.getTextWidths(lineStr, pos[0], pos[1], widths);
				for (int j = 0; j < widths.length; j++) {
					sumWidth += widths[j];
				}
				wf[1].right = wf[1].left + sumWidth;
			}
			wf[1].top = height - lineHeight + stockBgPaddingTop;
			wf[1].bottom = wf[1].top + lineHeight;
		}

		for (int i = 0; i < wf.length; i++) {
			// Rounds left and top down and right and bottom up, so partly covered pixels are
			// redrawn too; cleared rectangles invalidate an empty area.
			invalidate(getInt(wf[i].left, 1), getInt(wf[i].top, 1), getInt(wf[i].right, 3), getInt(wf[i].bottom, 3));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without trade mode, touches get plain TextView behaviour.
		if(!ConnectionTool.isContainTrade)return super.onTouchEvent(event);
		float x = event.getX();
		float y = event.getY();
		float lineNum = (y - paddingTop) / lineHeight;
		if (lineNum >= char_list.size() || lineNum < 0)
			return super.onTouchEvent(event);
		String lineStr = char_list.get((int) lineNum);
		// Every event first clears the highlight; only ACTION_DOWN on a code sets it again.
		stockCodeWithBg = false;

		if (lineStr != null && lineStr.length() > 0) {
			float[] widths = null; 
			if (mPaint != null) {
				widths = new float[lineStr.length()];
				mPaint.getTextWidths(lineStr, widths);
			}

			if (widths != null) {
				float curWidth = paddingLeft;
				int i = 0;
				// The loop ends one character past the one under x. With paddingLeft 10, widths of
				// 10 and x 35, it stops at i=3, so overPos 2 covers 30 to 40. x at or left of the
				// padding gives -1, and x past the text gives the last character.
				if (curWidth < x) {
					for (i = 0; i < widths.length; i++) {
						if (curWidth >= x) {
							break;
						}
						curWidth += widths[i];
					}
				}
				int overPos = --i;

				if (overPos >= 0) {
					// join the neighbouring lines so codes split across a line break are found
					if (char_list.size() > (int) lineNum + 1) {
						try {
							String strLine = char_list.get((int) lineNum + 1);
							lineStr = lineStr + strLine.substring(0, Math.min(STOCKCODE_LEN + 1, strLine.length()));
						} catch (Exception e) {
							lineStr = lineStr + char_list.get((int) lineNum + 1);
						}
					}
					if ((int) lineNum >= 1) {
						String preLine = char_list.get((int) lineNum - 1);
						lineStr = preLine.substring(preLine.length() - STOCKCODE_LEN - 1, preLine.length()) + lineStr;
						// The 6-character prefix shifts every index, so overPos is moved to point
						// at the same character.
						overPos += STOCKCODE_LEN + 1;
					}
					int[] pos = getStockCode(lineStr, overPos);
					if (pos != null) {
						invalidRect(lineStr, pos, (int) lineNum);
						
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							// invalidRect has already asked for a redraw, and that draw paints the
							// background because of this flag.
							stockCodeWithBg = true;
						}
						
						if (event.getAction() == MotionEvent.ACTION_UP) {
							// Drops the parentheses, leaving the 5 digits.
							String str = lineStr.substring(pos[0] + 1, pos[1] - 1);
							 
							double bidPrice =0;
							Intent intent = new Intent();
							intent.setClass(getContext(),
									BidAskTicket.class);
							Bundle bundle = new Bundle();
							bundle.putString("STOCK_CODE", str);
							bundle.putBoolean("NEWS_CONTENT", true);
							bundle.putBoolean("SET_NOMINAL_PRICE", false);
							bundle.putString("ALLOW_ACTION", "C");
							bundle.putDouble("PRICE", bidPrice);
							bundle.putBoolean("FLOAT_WIN", true);
							bundle.putBoolean("RT_QUOTE", true); 
							bundle.putString("ORDER_ACTION", "N");
							bundle.putString("SRC", BidAskTicketForQuote.FROM_NEWS);
							bundle.putBoolean("ISFOCUS", true);
							intent.putExtras(bundle);
							Util.GLOBAL_ACTIVITY.showPopupWindow(intent);
							
							stockCodeWithBg = false;
						}
					}
				}
			}
		}

		// Consuming every event that reaches here keeps the following MOVE and UP events coming to
		// this view.
		return true;
	}

	private int[] getStockCode(String lineStr, int curPos) {
		int[] result = null;
		int len = lineStr.length();
		int start = -1;
		int end = -1;
		char cLeft = ' ';
		char cRight = ' ';
		// Searches left from curPos for the nearest opener and right for the nearest closer.
		// Either can be the touched character itself: in "ab(12345)cd" with curPos 5, this gives
		// {2, 9}.
		for (int i = curPos; i >= 0; i--) {
			if (lineStr.substring(i, i + 1).equals("(") || lineStr.substring(i, i + 1).equals("（")) {
				start = i;
				cLeft = lineStr.charAt(i); 
				break;
			}
		}

		for (int i = curPos; i < len; i++) {
			if (lineStr.substring(i, i + 1).equals("）") || lineStr.substring(i, i + 1).equals(")")) {
				end = i;
				cRight = lineStr.charAt(i);				
				break;
			}
		}

		boolean bFind =false;
		// ASCII and full-width brackets must not be mixed.
		if((cLeft=='(' && cRight==')') || (cLeft=='（' && cRight=='）'))
			bFind =true;
		if (end >= 0 && start >= 0 && bFind) {
			String stockCode = lineStr.substring(start, end + 1);
			if (checkStockCode(stockCode)) {
				result = new int[] { start, end + 1 };
			}
		}

		return result;
	}

	private boolean isAsciDig(char c) {
		return (c == '1' || c == '2' || c == '3' || c == '4' || c == '5' || c == '6' || c == '7' || c == '8' || c == '9' || c == '0');
	}

	private boolean isUnicDig(char c) {
		return (c == '１' || c == '２' || c == '３' || c == '４' || c == '５' || c == '６' || c == '７' || c == '８' || c == '９' || c == '０');
	}

	private boolean isDig(char c) {
		return isAsciDig(c) || isUnicDig(c);
	}

	private boolean checkStockCode(String code) {
		boolean result = false;
		// Requires exactly 7 characters whose middle 5 are digits, all ASCII or all full-width:
		// "(12345)" passes and "(１2345)" fails. The brackets themselves are left to the callers.
		if (code.length() == STOCKCODE_LEN + 2) {
			char c;
			int asciCharCnt = 0;
			int uniCharCnt = 0;
			for (int i = 1; i < STOCKCODE_LEN + 1; i++) {
				c = code.charAt(i);
				if (!isDig(c)) {
					return result;
				}
				if (isAsciDig(c)) {
					asciCharCnt++;
				} else {
					uniCharCnt++;
				}
			}
			if (asciCharCnt == STOCKCODE_LEN || uniCharCnt == STOCKCODE_LEN)
				result = true;
		}
		return result;
	}

	private void setupPosInLine(ArrayList<String> al) {
		mHashMap.clear();
		// curCharPos is where the current line starts in the whole text. linkCurPos is the first
		// span not yet fully placed, which works because spans are sorted by from.
		int curCharPos = 0;
		int linkCurPos = 0;
		final int linkLen = mStockPosLink.size();
		final int strLinkLen = al.size();
		for (int i = 0; i < strLinkLen; i++) {
			final String line = al.get(i);
			final int strLen = line.length();
			ArrayList<StockPos> item = null;
			for (int j = linkCurPos; j < linkLen; j++) {
				int from = mStockPosLink.get(j).from;
				int to = mStockPosLink.get(j).to;
				if (from >= curCharPos && from <= (curCharPos + strLen)) {
					if (item == null)
						item = new ArrayList<StockPos>();
					// A span running past the line is clipped to the line end, and linkCurPos is
					// not advanced, so the next line sees the span again.
					if (to <= (curCharPos + strLen)) {
						item.add(new StockPos((from - curCharPos), (to - curCharPos)));
						linkCurPos++;
					} else {
						item.add(new StockPos((from - curCharPos), strLen));
					}
				} else {
					if (to <= curCharPos || from >= curCharPos)
						break;
					else {
						if (item == null) {
							item = new ArrayList<StockPos>();
							item.add(new StockPos( 0, (to - curCharPos)));
							linkCurPos++;
						}
					}
				}
			}

			if (item != null) {
				mHashMap.put(String.valueOf(i), item);
			}
			curCharPos += strLen;
		}
	}

	/**
	 * ASCII pairs are collected before full-width pairs, then the list is sorted by position.
	 */
	private ArrayList<StockPos> setupStockLinks(String mString) {
		int start = 0;
		int end;
		String stockCode;
		ArrayList<StockPos> stockLink = new ArrayList<StockPos>();
		// lastIndexOf moves start to the opener nearest the closer: in "a((12345)" the span is
		// [2,9). The search resumes after the closer. When no closer remains, end is -1, so start
		// becomes 0 and the loop ends.
		do {
			start = mString.indexOf("(", start);
			if (start < 0)
				break;
			end = mString.indexOf(")", start);
			if (end >= 0) {
				start = mString.lastIndexOf("(", end);
				stockCode = mString.substring(start, end + 1);
				if (checkStockCode(stockCode)) {
					stockLink.add(new StockPos(start, end + 1));
				}
			}
			start = end + 1;
		} while (start > 0);

		start = 0;
		do {
			start = mString.indexOf("（", start);
			if (start < 0)
				break;
			end = mString.indexOf("）", start);
			if (end >= 0) {
				start = mString.lastIndexOf("（", end);
				stockCode = mString.substring(start, end + 1);
				if (checkStockCode(stockCode)) {
					stockLink.add(new StockPos(start, end + 1));
				}
			}
			start = end + 1;
		} while (start > 0);

		// Sorting by from gives setupPosInLine the order it relies on.
		Collections.sort(stockLink, new Comparator<StockPos>() {
			public int compare(StockPos a, StockPos b) {
				return a.from - b.from;
			}
		});
		return stockLink;
	}

}

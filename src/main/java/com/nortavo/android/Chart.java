package com.nortavo.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.LinearLayout;

import com.talrotia.processor.ProcessorController;
import com.talrotia.storage.struct.QuoteQueue;
import com.talrotia.storage.struct.QuoteStruct;
import com.talrotia.storage.struct.fieldstruct.FieldInfoList;
import com.talrotia.storage.struct.fieldstruct.chartstruct.ChartData;
import com.talrotia.storage.struct.fieldstruct.chartstruct.ChartMainMap;
import com.talrotia.storage.struct.fieldstruct.chartstruct.ChartMainStruct;
import com.talrotia.storage.structformatter.chartformatter.grouping.GroupingController;
import com.talrotia.utilities.ColorArrowUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Landscape chart of ConnectionTool.searching_code, opened by the quote's chart button and by
 * turning the device (ScrollableTabActivity.showChart and its orientation listener). Turning the
 * device upright closes it unless chartMode is "1" (button mode); leaving it resets
 * ConnectionTool.isLandscape, as TradeLandscapeActivity does.
 *
 * Settings, ConnectionTool.chartType, kept by changeChartType, in chart_menu's order:
 * [0] technical indicator under the chart: MACD, OBV, VOL, STCL, RSI, ROC, DMI, WILL;
 * [1] indicator over the chart: SMA (10 and 20), SAR, BB (20, 2 deviations);
 * [2] chart type: candle, stick (high-low bar with open and close ticks), line, hill (filled line);
 * [3] period: 5, 15, 30 minutes, day, week, month.
 * The default {"4","0","0","2"} is RSI, SMA, candle, 30 minutes. chart_reset restores it.
 *
 * Feed request, TCPSender.sendAddQuoteCommand("1", [code], fields, "2") (snapshot and pushes),
 * removed on pause: fields 2, 3, 4 (names, for the title) and one chart field:
 *   "301" the current day's one-minute bars, for the 5, 15 and 30 minute periods;
 *   "302" daily bars, for day, week and month.
 * Reply: the usual quote message (reqID 1), line 1 the field IDs, then the code's row, e.g.
 *   1,2,3,4,301
 *   700,<name tc>,<name sc>,<name en>,1000|412.2|413.0|411.8|412.6|152000#1001|412.6|...
 * The code column is the code as requested. The chart value is a list of bars joined by '#',
 * oldest first, each "date|open|high|low|close|volume" (prices decimal, volume an integer, none
 * empty), with no comma or quote in it. date is HHMM for 301 (the minute the bar starts, e.g. 1000
 * for 10:00 to 10:01; a grouped bar is keyed by the end of its period) and yyyyMMdd for 302. The
 * snapshot holds the whole day (301) or the history, say the last 250 days (302); a push holds only
 * the bars that changed, usually the last one with its volume so far, and is merged by date
 * (ChartMainMap.updateMap). The chart fields have no formatter in formatter.properties, so they
 * arrive as a raw FieldInfoList; QuoteProcessor hands the queue to this screen's quoteQueueList.
 * Minutes are grouped here with GroupingController's session table (1000-1230, 1430-1600; other
 * times are snapped to its bounds), and days into weeks (from Monday) and months.
 */
public class Chart extends Activity {

	static final String FIELD_MINUTE = "301";
	static final String FIELD_DAY = "302";
	static final int[] MINUTES = { 5, 15, 30 };
	static final int[] TIME_NAMES = { R.string.chart_5, R.string.chart_15, R.string.chart_30, R.string.chart_day,
			R.string.chart_week, R.string.chart_month };

	/**
	 * Static, so queued results outlive this activity instance. The handler takes one queue from the
	 * head per message.
	 */
	public static ArrayList<QuoteQueue> quoteQueueList = new ArrayList<QuoteQueue>();

	ChartView chartView;
	View chart_menu;
	String code;
	String name = "";
	String chartField;
	List<String> codes = new ArrayList<String>();
	List<String> fields = new ArrayList<String>();
	ChartData chartData;
	/** The bars shown, in time order, after grouping by the period. */
	ArrayList<ChartMainStruct> bars = new ArrayList<ChartMainStruct>();
	MyOrientationEventListener mOrientationEventListener;

	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (quoteQueueList.size() > 0) {
				_refresh(quoteQueueList.get(0));
				quoteQueueList.remove(0);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.related_chart);
		code = ConnectionTool.searching_code;
		codes.add(code);
		chartView = new ChartView(this);
		((LinearLayout) findViewById(R.id.related_chart)).addView(chartView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		chart_menu = findViewById(R.id.chart_menu);
		// A tap on the chart shows or hides the menu bar.
		chartView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				chart_menu.setVisibility(chart_menu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
		findViewById(R.id.chart_reset).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setChartType(new String[] { "4", "0", "0", "2" });
			}
		});
		bindMenu(R.id.chart_technical_spec, R.layout.chart_menu_tspec, 0, new int[] { R.id.chart_MACD,
				R.id.chart_OBV, R.id.chart_VOL, R.id.chart_STCL, R.id.chart_RSI, R.id.chart_ROC, R.id.chart_DMI,
				R.id.chart_WILL });
		bindMenu(R.id.chart_spec, R.layout.chart_menu_spec, 1, new int[] { R.id.chart_SMA, R.id.chart_SAR,
				R.id.chart_BB });
		bindMenu(R.id.chart_type, R.layout.chart_menu_type, 2, new int[] { R.id.chart_candle, R.id.chart_stick,
				R.id.chart_line, R.id.chart_hill });
		bindMenu(R.id.chart_time, R.layout.chart_menu_time, 3, new int[] { R.id.chart_5, R.id.chart_15,
				R.id.chart_30, R.id.chart_day, R.id.chart_week, R.id.chart_month });

		mOrientationEventListener = new MyOrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL);
	}

	/**
	 * The menu button opens its sub-menu layout in a dialog; option i sets chartType[which] to i.
	 */
	private void bindMenu(int buttonId, final int layoutId, final int which, final int[] optionIds) {
		findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				View menu = LayoutInflater.from(Chart.this).inflate(layoutId, null);
				final AlertDialog dialog = new AlertDialog.Builder(Chart.this).setView(menu).create();
				for (int i = 0; i < optionIds.length; i++) {
					final int index = i;
					menu.findViewById(optionIds[i]).setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							String[] types = ConnectionTool.chartType.clone();
							types[which] = String.valueOf(index);
							setChartType(types);
							dialog.dismiss();
						}
					});
				}
				dialog.show();
			}
		});
	}

	private void setChartType(String[] types) {
		ConnectionTool.changeChartType(types);
		// A period on the other chart field needs the other subscription.
		if (!chartField.equals(getChartField())) {
			removeRequest();
			sendRequest();
		} else {
			group();
		}
	}

	private int type(int which) {
		return Integer.parseInt(ConnectionTool.chartType[which]);
	}

	private String getChartField() {
		return type(3) < 3 ? FIELD_MINUTE : FIELD_DAY;
	}

	@Override
	protected void onResume() {
		super.onResume();
		ConnectionTool.isLandscape = true;
		if ("1".equals(ConnectionTool.chartMode)) {
			mOrientationEventListener.disable();
		} else {
			mOrientationEventListener.enable();
		}
		sendRequest();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mOrientationEventListener.disable();
		removeRequest();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ConnectionTool.isLandscape = false;
	}

	/**
	 * Subscribes the names and the chart field of the current period; the bars start again empty.
	 */
	public void sendRequest() {
		chartField = getChartField();
		chartData = new ChartData();
		chartData.setStockCode(code);
		chartData.setFieldID(chartField);
		group();
		fields = Arrays.asList("2", "3", "4", chartField);
		if (!ConnectionTool.checkNetwork()) {
			ProcessorController.processorNetError(1);
		} else {
			ProcessorController.activity = this;
			ConnectionTool.tcpConnectController.getTCPSender().sendAddQuoteCommand("1", codes, fields, "2");
		}
	}

	public void removeRequest() {
		ConnectionTool.removeQuotes(codes, fields);
	}

	void _refresh(QuoteQueue quoteQueue) {
		for (QuoteStruct qs : quoteQueue.getQueue()) {
			if (!code.equals(qs.getCode()))
				continue;
			Map<String, Object> fieldValueMap = qs.getFieldValueMap();
			if (fieldValueMap.containsKey("2") || fieldValueMap.containsKey("4"))
				name = CodeNameProcess.processCodeName(fieldValueMap.get("2"), fieldValueMap.get("3"),
						fieldValueMap.get("4"));
			// A late reply for the previous period's field is ignored.
			if (fieldValueMap.get(chartField) instanceof FieldInfoList) {
				String value = ((FieldInfoList) fieldValueMap.get(chartField)).getList().get(0).getValue();
				if (value != null && value.length() > 0) {
					for (String record : value.split("#")) {
						String[] s = record.split("\\|");
						ChartMainStruct bar = new ChartMainStruct();
						bar.setDate(s[0]);
						bar.setOpen(Double.valueOf(s[1]));
						bar.setHigh(Double.valueOf(s[2]));
						bar.setLow(Double.valueOf(s[3]));
						bar.setClose(Double.valueOf(s[4]));
						bar.setVolume(Long.valueOf(s[5]));
						chartData.getMainMap().updateMap(s[0], bar);
					}
				}
			}
		}
		group();
	}

	/**
	 * Folds the received bars into the period's bars: first open, highest high, lowest low, last
	 * close, volumes added.
	 */
	void group() {
		ChartMainMap grouped = new ChartMainMap();
		int period = type(3);
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		for (Map.Entry<String, ChartMainStruct> entry : chartData.getMainMap().getMap().entrySet()) {
			String key = entry.getKey();
			try {
				if (period < 3) {
					key = GroupingController.groupMin(GroupingController.STOCK_AND_INDEX, MINUTES[period], key);
				} else if (period == 4) {
					Calendar cal = Calendar.getInstance();
					cal.setTime(format.parse(key));
					cal.add(Calendar.DATE, -((cal.get(Calendar.DAY_OF_WEEK) + 5) % 7));
					key = format.format(cal.getTime());
				} else if (period == 5) {
					key = key.substring(0, 6);
				}
			} catch (Exception e) {
				continue;
			}
			ChartMainStruct bar = entry.getValue();
			ChartMainStruct old = grouped.getStruct(key);
			if (old == null) {
				ChartMainStruct copy = bar.copy();
				copy.setDate(key);
				grouped.addToMap(key, copy);
			} else {
				old.setHigh(Math.max(old.getHigh(), bar.getHigh()));
				old.setLow(Math.min(old.getLow(), bar.getLow()));
				old.setClose(bar.getClose());
				old.setVolume(old.getVolume() + bar.getVolume());
			}
		}
		bars = new ArrayList<ChartMainStruct>(grouped.getMap().values());
		chartView.invalidate();
	}

	/**
	 * Closes the chart once the device is upright again, as TradeLandscapeActivity's listener does.
	 */
	public class MyOrientationEventListener extends OrientationEventListener {

		public MyOrientationEventListener(Context context, int rate) {
			super(context, rate);
		}

		@Override
		public void onOrientationChanged(int orientation) {
			if ((orientation < 45 || orientation > 135) && (orientation < 225 || orientation > 315)) {
				if (orientation >= 0) {
					if (ConnectionTool.isLandscape && ScrollableTabActivity.getChangeOrientation()) {
						finish();
					}
				}
			}
		}
	}

	/**
	 * Draws the last bars that fit: the title, the price chart with its overlay (upper 70%) and the
	 * technical indicator (lower 30%), each scaled to its own range, price labels on the right.
	 */
	class ChartView extends View {

		final int[] lineColors = { Color.BLUE, Color.MAGENTA, Color.rgb(255, 140, 0) };
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		public ChartView(Context context) {
			super(context);
			setBackgroundColor(Color.WHITE);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			float density = getResources().getDisplayMetrics().density;
			float textSize = 12 * density, barWidth = 6 * density, right = 60 * density;
			float width = getWidth() - right, top = textSize * 2;
			float mainBottom = top + (getHeight() - top) * 0.7f - textSize, subTop = mainBottom + textSize;
			paint.setTextSize(textSize);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.BLACK);
			canvas.drawText(code + " " + name + "  " + getResources().getString(TIME_NAMES[type(3)]), 0, textSize, paint);
			int n = bars.size();
			if (n == 0)
				return;
			double[] o = new double[n], h = new double[n], l = new double[n], c = new double[n], v = new double[n];
			for (int i = 0; i < n; i++) {
				ChartMainStruct bar = bars.get(i);
				o[i] = bar.getOpen();
				h[i] = bar.getHigh();
				l[i] = bar.getLow();
				c[i] = bar.getClose();
				v[i] = bar.getVolume();
			}
			int from = Math.max(0, n - (int) (width / barWidth));
			int up = ColorArrowUtil.getCurrentColorInt(getContext(), "1");
			int down = ColorArrowUtil.getCurrentColorInt(getContext(), "-1");

			// The price chart and its overlay.
			double[][] overlay = overlay(type(1), h, l, c);
			double[] range = range(from, new double[][] { h, l }, overlay);
			canvas.drawText(format(range[1]), width + 2, top + textSize, paint);
			canvas.drawText(format(range[0]), width + 2, mainBottom, paint);
			Path hill = new Path();
			for (int i = from; i < n; i++) {
				float x = (i - from) * barWidth + barWidth / 2;
				float yo = y(o[i], range, top, mainBottom), yc = y(c[i], range, top, mainBottom);
				float yh = y(h[i], range, top, mainBottom), yl = y(l[i], range, top, mainBottom);
				paint.setColor(c[i] > o[i] ? up : c[i] < o[i] ? down : Color.BLACK);
				switch (type(2)) {
				case 0:
					canvas.drawLine(x, yh, x, yl, paint);
					canvas.drawRect(x - barWidth / 3, Math.min(yo, yc), x + barWidth / 3, Math.max(yo, yc) + 1, paint);
					break;
				case 1:
					canvas.drawLine(x, yh, x, yl, paint);
					canvas.drawLine(x - barWidth / 2, yo, x, yo, paint);
					canvas.drawLine(x, yc, x + barWidth / 2, yc, paint);
					break;
				default:
					if (i == from)
						hill.moveTo(x, yc);
					else
						hill.lineTo(x, yc);
				}
			}
			if (type(2) >= 2) {
				paint.setColor(Color.BLUE);
				paint.setStyle(Paint.Style.STROKE);
				canvas.drawPath(hill, paint);
				if (type(2) == 3) {
					hill.lineTo((n - 1 - from) * barWidth + barWidth / 2, mainBottom);
					hill.lineTo(barWidth / 2, mainBottom);
					hill.close();
					paint.setStyle(Paint.Style.FILL);
					paint.setAlpha(60);
					canvas.drawPath(hill, paint);
					paint.setAlpha(255);
				}
			}
			drawLines(canvas, overlay, from, range, top, mainBottom, barWidth, type(1) == 1);

			// The technical indicator: lines, and bars for VOL and the MACD histogram.
			double[][] ti = indicator(type(0), h, l, c, v);
			double[] bar = type(0) == 2 ? v : type(0) == 0 ? ti[2] : null;
			if (type(0) == 0)
				ti = new double[][] { ti[0], ti[1] };
			double[] subRange = range(from, bar == null ? new double[0][] : new double[][] { bar }, ti);
			if (bar != null) {
				subRange[0] = Math.min(subRange[0], 0);
				for (int i = from; i < n; i++) {
					float x = (i - from) * barWidth + barWidth / 2;
					paint.setColor(bar[i] >= 0 && (type(0) != 2 || c[i] >= o[i]) ? up : down);
					canvas.drawRect(x - barWidth / 3, Math.min(y(bar[i], subRange, subTop, getHeight()),
							y(0, subRange, subTop, getHeight())), x + barWidth / 3, Math.max(
							y(bar[i], subRange, subTop, getHeight()), y(0, subRange, subTop, getHeight())) + 1, paint);
				}
			}
			drawLines(canvas, ti, from, subRange, subTop, getHeight(), barWidth, false);
			paint.setColor(Color.BLACK);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawText(format(subRange[1]), width + 2, subTop + textSize, paint);
			canvas.drawText(format(subRange[0]), width + 2, getHeight(), paint);
			paint.setColor(Color.GRAY);
			canvas.drawLine(0, subTop, getWidth(), subTop, paint);
			canvas.drawLine(width, top, width, getHeight(), paint);
		}

		/**
		 * Lines (or dots) of NaN-padded series over the visible bars.
		 */
		void drawLines(Canvas canvas, double[][] lines, int from, double[] range, float top, float bottom,
				float barWidth, boolean dots) {
			paint.setStyle(Paint.Style.STROKE);
			for (int k = 0; k < lines.length; k++) {
				paint.setColor(lineColors[k % lineColors.length]);
				for (int i = from; i < lines[k].length; i++) {
					float x = (i - from) * barWidth + barWidth / 2;
					if (Double.isNaN(lines[k][i]))
						continue;
					float y = y(lines[k][i], range, top, bottom);
					if (dots)
						canvas.drawCircle(x, y, barWidth / 4, paint);
					else if (i > from && !Double.isNaN(lines[k][i - 1]))
						canvas.drawLine(x - barWidth, y(lines[k][i - 1], range, top, bottom), x, y, paint);
				}
			}
		}

		float y(double value, double[] range, float top, float bottom) {
			return (float) (bottom - (value - range[0]) / (range[1] - range[0]) * (bottom - top));
		}

		/**
		 * {min, max} of the visible values; a flat range is widened so it can be scaled.
		 */
		double[] range(int from, double[][] a, double[][] b) {
			double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
			for (double[][] set : new double[][][] { a, b }) {
				for (double[] line : set) {
					for (int i = from; i < line.length; i++) {
						if (!Double.isNaN(line[i])) {
							min = Math.min(min, line[i]);
							max = Math.max(max, line[i]);
						}
					}
				}
			}
			if (min > max)
				return new double[] { 0, 1 };
			if (max - min < 1E-9)
				return new double[] { min - 1, max + 1 };
			return new double[] { min, max };
		}

		String format(double value) {
			return Math.abs(value) >= 100000 ? String.valueOf(Math.round(value)) : String.format("%.3f", value);
		}
	}

	/**
	 * The overlay lines: SMA 10 and 20; SAR; BB middle, upper and lower.
	 */
	static double[][] overlay(int which, double[] h, double[] l, double[] c) {
		int n = c.length;
		if (which == 1) {
			double[] sar = new double[n];
			boolean rising = n < 2 || c[1] >= c[0];
			double af = 0.02, ep = rising ? h[0] : l[0];
			sar[0] = rising ? l[0] : h[0];
			for (int i = 1; i < n; i++) {
				double s = sar[i - 1] + af * (ep - sar[i - 1]);
				if (rising ? l[i] < s : h[i] > s) {
					rising = !rising;
					s = ep;
					ep = rising ? h[i] : l[i];
					af = 0.02;
				} else if (rising ? h[i] > ep : l[i] < ep) {
					ep = rising ? h[i] : l[i];
					af = Math.min(af + 0.02, 0.2);
				}
				sar[i] = s;
			}
			return new double[][] { sar };
		}
		if (which == 2) {
			double[] mid = ma(c, 20), upper = new double[n], lower = new double[n];
			for (int i = 0; i < n; i++) {
				double sum = 0;
				for (int j = i - 19; j <= i && j >= 0; j++)
					sum += (c[j] - mid[i]) * (c[j] - mid[i]);
				upper[i] = mid[i] + 2 * Math.sqrt(sum / 20);
				lower[i] = mid[i] - 2 * Math.sqrt(sum / 20);
			}
			return new double[][] { mid, upper, lower };
		}
		return new double[][] { ma(c, 10), ma(c, 20) };
	}

	/**
	 * The indicator lines: MACD (DIF, DEA, histogram), OBV, VOL (no line), STCL (%K, %D), RSI 14,
	 * ROC 12, DMI (+DI, -DI, 14), WILL (%R, 14, 0 to 100).
	 */
	static double[][] indicator(int which, double[] h, double[] l, double[] c, double[] v) {
		int n = c.length;
		double[] a = new double[n], b = new double[n];
		Arrays.fill(a, Double.NaN);
		Arrays.fill(b, Double.NaN);
		switch (which) {
		case 0:
			double[] e12 = ema(c, 12), e26 = ema(c, 26), hist = new double[n];
			for (int i = 0; i < n; i++)
				a[i] = e12[i] - e26[i];
			b = ema(a, 9);
			for (int i = 0; i < n; i++)
				hist[i] = a[i] - b[i];
			return new double[][] { a, b, hist };
		case 1:
			for (int i = 0; i < n; i++)
				a[i] = i == 0 ? 0 : a[i - 1] + Math.signum(c[i] - c[i - 1]) * v[i];
			return new double[][] { a };
		case 2:
			return new double[0][];
		case 3:
		case 7:
			for (int i = 13; i < n; i++) {
				double hh = -Double.MAX_VALUE, ll = Double.MAX_VALUE;
				for (int j = i - 13; j <= i; j++) {
					hh = Math.max(hh, h[j]);
					ll = Math.min(ll, l[j]);
				}
				a[i] = hh == ll ? 50 : which == 3 ? (c[i] - ll) / (hh - ll) * 100 : (hh - c[i]) / (hh - ll) * 100;
			}
			if (which == 7)
				return new double[][] { a };
			a = ma(a, 3);
			return new double[][] { a, ma(a, 3) };
		case 4:
			for (int i = 14; i < n; i++) {
				double gain = 0, loss = 0;
				for (int j = i - 13; j <= i; j++) {
					gain += Math.max(c[j] - c[j - 1], 0);
					loss += Math.max(c[j - 1] - c[j], 0);
				}
				a[i] = gain + loss == 0 ? 50 : gain / (gain + loss) * 100;
			}
			return new double[][] { a };
		case 5:
			for (int i = 12; i < n; i++)
				a[i] = (c[i] - c[i - 12]) / c[i - 12] * 100;
			return new double[][] { a };
		default:
			for (int i = 14; i < n; i++) {
				double plus = 0, minus = 0, tr = 0;
				for (int j = i - 13; j <= i; j++) {
					double upMove = h[j] - h[j - 1], downMove = l[j - 1] - l[j];
					plus += upMove > downMove && upMove > 0 ? upMove : 0;
					minus += downMove > upMove && downMove > 0 ? downMove : 0;
					tr += Math.max(h[j] - l[j], Math.max(Math.abs(h[j] - c[j - 1]), Math.abs(l[j] - c[j - 1])));
				}
				a[i] = tr == 0 ? 0 : plus / tr * 100;
				b[i] = tr == 0 ? 0 : minus / tr * 100;
			}
			return new double[][] { a, b };
		}
	}

	/**
	 * Simple moving average; NaN until n values (not NaN) are in.
	 */
	static double[] ma(double[] value, int n) {
		double[] result = new double[value.length];
		for (int i = 0; i < value.length; i++) {
			double sum = 0;
			for (int j = i - n + 1; j <= i; j++)
				sum += j < 0 ? Double.NaN : value[j];
			result[i] = sum / n;
		}
		return result;
	}

	static double[] ema(double[] value, int n) {
		double[] result = new double[value.length];
		for (int i = 0; i < value.length; i++)
			result[i] = i == 0 ? value[0] : result[i - 1] + 2.0 / (n + 1) * (value[i] - result[i - 1]);
		return result;
	}
}

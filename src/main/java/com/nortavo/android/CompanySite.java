/*
 * Shows a map centred on a fixed point, with markers for sites that are parsed on a background
 * thread. onCreate sets up the map, opens a progress dialog and starts the parse; when it ends,
 * the thread sends mHandler a message, and the handler adds a MyOverlay built from list and closes
 * the dialog on the UI thread. mDestroyed, set in onDestroy, keeps a late message from touching
 * the map. The back button returns through the parent tab activity to the home or the more page.
 */
package com.nortavo.android;

import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrotia.android.xml.MapSiteMenuList;
import com.talrotia.android.xml.MapSiteVO;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;

import java.util.List;

public class CompanySite extends MapActivity
{
	private MapView mMapView;
	private MapController mMapController;
	private GeoPoint mGeoPoint;
	String frompage;
	Button newsContent_returnbutton;
	/**
	 * Written by the parse thread and read on the UI thread only after its message arrives.
	 */
	List<MapSiteVO> list;
	ProgressDialog myDialog;
	private boolean mDestroyed;

	@Override
	protected boolean isRouteDisplayed()
	{
		// The map shows markers only, no route.
		return false;
	}

	@Override
	protected void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		frompage = getIntent().getStringExtra("from");
		setContentView(R.layout.companysite);
		mMapView = (MapView) findViewById(R.id.mapview01);
		mMapController = mMapView.getController();
		mMapView.setEnabled(true);
		mMapView.setClickable(true);
		mMapView.setBuiltInZoomControls(true);
		// Microdegrees
		mGeoPoint = new GeoPoint(30590000, 113000000);
		mMapController.animateTo(mGeoPoint);
		mMapController.setCenter(mGeoPoint);
		mMapController.setZoom(6);
		// Indeterminate and cancelable, so the user can close it before the parse ends.
		myDialog = ProgressDialog.show(this, null, "Loading...", true, true);
		new Thread() {
			public void run()
			{
				list = new MapSiteMenuList().parse();
				for (MapSiteVO msvo : list)
				{
					Log.i("life", "key..." + msvo.getKey() + "\n name" + msvo.getName() + "\n address..."
							+ msvo.getAddress() + "\n fox" + msvo.getFax() + "\n phone" + msvo.getTel().get(0) + "\n X"
							+ msvo.getX() + "\n Y" + msvo.getY());
				}
				// The handler ignores what, so message 0 only wakes it.
				mHandler.sendEmptyMessage(0);
			}
		}.start();

		newsContent_returnbutton = (Button) findViewById(R.id.newsContent_returnbutton);
		newsContent_returnbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				// Any other value, or a missing extra, goes to the more page.
				if (frompage != null && frompage.equals("home"))
				{
					((ScrollableTabActivity) getParent()).forHomeBackPage();
				}
				else
				{
					((ScrollableTabActivity) getParent()).forMoreBackPage();
				}
			}
		});

		TextView titleTwo = (TextView) findViewById(R.id.title_two);
		titleTwo.setText(getResources().getString(R.string.menu_compsite));
		// On screens wider than 480 px the button is centred vertically in the title, e.g. a title
		// of 80 px and a button of 40 px give 40 - 20 = 20 px of top margin.
		if (ConnectionTool.ScreenWidth > 480)
		{
			int p_height = titleTwo.getLayoutParams().height;
			// Only a fixed positive height is used; the match and wrap layout constants are
			// negative.
			if (p_height > 0)
			{
				int c_height = newsContent_returnbutton.getLayoutParams().height;
				float paddingTop = ((float) p_height / 2) - ((float) c_height / 2);
				((RelativeLayout.LayoutParams) newsContent_returnbutton.getLayoutParams()).topMargin = Math
						.round(paddingTop);
			}
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg)
		{
			if (mDestroyed)
			{
				return;
			}
			addOverlay();
			myDialog.dismiss();
		};
	};

	@Override
	protected void onDestroy()
	{
		mDestroyed = true;
		if (myDialog != null && myDialog.isShowing())
		{
			myDialog.dismiss();
		}
		super.onDestroy();
	}

	private void addOverlay()
	{
		Drawable drawable = CompanySite.this.getResources().getDrawable(R.drawable.location_marker_blue);
		MyOverlay mo = new MyOverlay(drawable, this, list);
		mMapView.getOverlays().add(mo);
		mMapView.invalidate();
	}
}

/*
 * Map overlay that puts one marker per MapSiteVO. The three-argument constructor turns each site's
 * coordinates into a GeoPoint. It packs address, phone and fax into the item snippet, adds the
 * item to mOverlays and calls populate once at the end. createItem and size give ItemizedOverlay
 * its view of mOverlays. onTap unpacks the snippet into a detail dialog.
 */
package com.nortavo.android;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.talrotia.android.xml.MapSiteVO;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

public class MyOverlay extends ItemizedOverlay<OverlayItem>{
	/**
	 * Item order here is the index ItemizedOverlay passes to createItem and onTap.
	 */
	private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
	private Context mContext;
	/**
	 * A single builder serves every tap; each tap resets its title and icon before create.
	 */
	AlertDialog.Builder dialog;
	LayoutInflater inflater;
	/**
	 * Leaves inflater and dialog unset, so onTap depends on the three-argument constructor.
	 */
	public MyOverlay(Drawable defaultMarker) {
		   super(boundCenterBottom(defaultMarker));
		  } 
	public MyOverlay(Drawable defaultMarker,Context context,List<MapSiteVO> list) {
		super(boundCenterBottom(defaultMarker));
		inflater=LayoutInflater.from(context);
		mContext=context;
		dialog = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.dialogstyle));  
		dialog.setInverseBackgroundForced(true);  
		
		
		
	for(MapSiteVO msvo:list){
		// getX is the first GeoPoint argument (latitude) and getY the second; both are scaled to
		// microdegrees and truncated. Example: "22.28" becomes 22280000. Text that is not a number
		// throws NumberFormatException.
		GeoPoint point= new GeoPoint((int) (Double.parseDouble(msvo.getX())*1E6), (int) (Double.parseDouble(msvo.getY())*1E6));
		// Two numbers are joined with " / ". Any other count uses only the first number, so getTel
		// must not be empty.
		if(msvo.getTel().size()==2){
			// onTap splits this "address|tel|fax" snippet on "|". A "|" inside a field shifts the
			// parts.
			OverlayItem overlayitem = new OverlayItem(point, msvo.getName(), msvo.getAddress()+"|"+msvo.getTel().get(0)+" / "+msvo.getTel().get(1)+"|"+msvo.getFax());
			addOverlay(overlayitem);
		}else{
			OverlayItem overlayitem = new OverlayItem(point, msvo.getName(), msvo.getAddress()+"|"+msvo.getTel().get(0)+"|"+msvo.getFax());
			addOverlay(overlayitem);
		}
			
			Log.i("life", "address"+msvo.getAddress()+"\n key"+msvo.getKey());
		}
		//多次调用addOverlay加载超过一项覆盖物时，应先调用ItemizedOverlay. populate(). 
		populate();
		
	}

	@Override
	protected OverlayItem createItem(int i) {
		//通过重写该函数来创建该覆盖物的OverlayItem 
		return mOverlays.get(i);
	}

	@Override
	public int size() {
		//返回该覆盖物包含的OverlayItem 项数
		return mOverlays.size();
	}
	
	public void addOverlay(OverlayItem overlay) { //添加 OverlayItem 的方法
		mOverlays.add(overlay);
		
	} 
	
	
	@Override
	protected boolean onTap(int i) {
		
		OverlayItem item = mOverlays.get(i);
		
		View view = inflater.inflate(R.layout.companydetail, null);

		dialog.setTitle(item.getTitle());
		dialog.setIcon(0);
		TextView name = (TextView) view.findViewById(R.id.name);
		name.setVisibility(View.GONE);
		// The -1 limit keeps trailing empty fields, so "Main St|123|" still gives three parts with
		// an empty fax.
		String[] str=item.getSnippet().split("\\|", -1);
		TextView locationTv = (TextView) view.findViewById(R.id.location);
		locationTv.setText(str[0]);
		TextView phoneTv = (TextView) view.findViewById(R.id.phone);
		phoneTv.setText(str[1]);	
		TextView faxTv = (TextView) view.findViewById(R.id.fax);
		faxTv.setText(str[2]);	
		AlertDialog ad=dialog.create();
		// Each tap inflates a new view and sets it on that dialog only.
		ad.setView(view);
		ad.setCanceledOnTouchOutside(true);
		ad.show();
	
	
		
		// Returning true marks the tap as handled.
		return true;
	}

	
}

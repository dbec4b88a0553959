/*
 * Downloads an address list in XML and builds MapSiteVO entries from it with a pull parser. parse
 * picks the file by the language setting, fetches it through getStreaming, then fills each entry
 * field by field using the step counter. getStreaming stores its connection in the urlConnection
 * field so that parse can disconnect it in its finally block, so within one call getStreaming must
 * run before that block. Both step and urlConnection are instance fields, so one instance should
 * not parse on two threads at once.
 */
package com.talrotia.android.xml;

import android.util.Log;
import android.util.Xml;

import com.talrotia.processor.ProcessorController;
import com.nortavo.android.ConnectionTool;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MapSiteMenuList  { 
	int step=0;
	boolean start=false;
	HttpURLConnection urlConnection = null;
	
	public List<MapSiteVO> parse() {
		List<MapSiteVO> list=new ArrayList<MapSiteVO>();
		MapSiteVO msvo=null;
		List<String> tels=null;
		
		XmlPullParser parser = Xml.newPullParser();
		String url;
		
		// The "sc" check and the fallback both load address_tc.xml; only "en" loads
		// address_en.xml.
		if(ConnectionTool.checkLan("sc")){
			url=com.talrotia.utilities.LoadConfig.readValues("comm.properties").get("map_host")+"/mobile/address_tc.xml";
		}else if(ConnectionTool.checkLan("en")){
			url=com.talrotia.utilities.LoadConfig.readValues("comm.properties").get("map_host")+"/mobile/address_en.xml";
		}else{
			url=com.talrotia.utilities.LoadConfig.readValues("comm.properties").get("map_host")+"/mobile/address_tc.xml";
		}
		
		
		
		// If the connection fails, getStreaming reports a network error and returns null.
		InputStream in = getStreaming(url);
		
		try {
			parser.setInput(in, "utf-8");
			
			boolean close=false;
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT&&!close) {

				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;

				case XmlPullParser.START_TAG:
					String tagName = parser.getName();
					// A new key tag ends the previous entry, appending it to the list before a new
					// MapSiteVO replaces it.
					if(tagName.equals("key")&&msvo!=null)
						list.add(msvo);
					// step counts the start tags read after the current entry's "key" tag,
					// each position holding one field of the entry
					if ("key".equals(tagName)){
						msvo=new MapSiteVO();
						msvo.setKey(parser.nextText());
						Log.i("life", "key"+msvo.getKey());
						step++;
					}else if(step==1){
						step++;
					}else if(step==2){
						msvo.setName(parser.nextText());
						step++;
					}else if(step==3){
						msvo.setAddress(parser.nextText());
						step++;
					}else if(step==4){
						tels=new ArrayList<String>();
						step++;
					}else if(step==5){
						tels.add(parser.nextText());
						step++;
					}else if(step==6){
						// Step 6 repeats while the tags are "string", each adding one more phone
						// number. For example, three string tags read at steps 5, 6 and 6 give
						// three numbers. The first other tag stores the list and moves on to fax,
						// consuming that tag.
						if(tagName.equals("string")){	
							tels.add(parser.nextText());
							step--;
						}
						msvo.setTel((ArrayList) tels);
						step++;
					}else if(step==7){
						msvo.setFax(parser.nextText());
						step++;
					}else if(step==8){
						msvo.setX(parser.nextText());
						step++;
					}else if(step==9){
						msvo.setY(parser.nextText());
						// Once step is back at 0, tags after the y value are ignored until a key
						// tag sets step to 1.
						step=0;
					}					
					break;

				case XmlPullParser.END_TAG:
					// A closing dict tag also appends the current entry.
					if (parser.getName().equals("dict") && msvo != null)
						list.add(msvo);
					break;
				default:
					break;
				}
				eventType = parser.next();
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(urlConnection != null){
				urlConnection.disconnect();
			}
		}
		return list;
	}
	
	public InputStream getStreaming(String urlString) {
		InputStream in = null;
		
		try {
			URL url = new URL(urlString);
			urlConnection = (HttpURLConnection) url .openConnection();
			
			urlConnection.setDoInput(true);
		    urlConnection.connect();
		    in = urlConnection.getInputStream();
		} catch(MalformedURLException e) {
			e.printStackTrace();
			// Every failure path reports the same code to ProcessorController and falls through to
			// return null.
			ProcessorController.processorNetError(2);
		} catch (FileNotFoundException e) {
			System.err.println("Cant get data from :" + urlString);
			ProcessorController.processorNetError(2);
		} catch (NoRouteToHostException e) {
			System.err.println(" No route to host :" + urlString);
			ProcessorController.processorNetError(2);
		} catch (IOException e) {
			e.printStackTrace();
			ProcessorController.processorNetError(2);
		} catch(Exception ex){
			ex.printStackTrace();
			ProcessorController.processorNetError(2);
		}
		return in;
	}

}

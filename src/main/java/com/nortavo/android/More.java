package com.nortavo.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.talrotia.utilities.MenuStruct;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The "More" tab: lists the menu entries from index 4 on (the first four have tabs of their own).
 * A tap opens the entry inside the tab host through forMorePage; its return button comes back here
 * through forMoreBackPage.
 */
public class More extends Activity {

	ListView list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);
		list = (ListView) findViewById(R.id.list);

		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		for (int i = 4; i < ConnectionTool.menuList.size(); i++) {
			MenuStruct ms = ConnectionTool.menuList.get(i);
			HashMap<String, Object> hs = new HashMap<String, Object>();
			hs.put("image", ms.getIconid());
			hs.put("text", getResources().getString(ms.getNameid()));
			listItem.add(hs);
		}
		list.setAdapter(new SimpleAdapter(this, listItem, R.layout.more_list,
				new String[] { "image", "text" }, new int[] { R.id.image, R.id.text }));

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row i is menu entry i + 4.
				MenuStruct ms = ConnectionTool.menuList.get(position + 4);
				((ScrollableTabActivity) getParent()).forMorePage(ms.getCls());
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key events are handled by the tab host.
		return getParent().onKeyDown(keyCode, event);
	}
}

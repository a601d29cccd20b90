/*
 * Credit history screen: inflates cradit_history, looks up its list and menu views, and switches
 * the window to fullscreen.
 */
package com.velnodex.b4umobile;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;

public class CreditHistory extends Activity {
	ListView listView;
	LinearLayout menu;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cradit_history);
		Typeface.createFromAsset(getAssets(), "Galaxie.ttf");
		
		listView = (ListView) findViewById(R.id.listview);
		menu=(LinearLayout) findViewById(R.id.menu);
		// Adding FLAG_FULLSCREEN and clearing FLAG_FORCE_NOT_FULLSCREEN together hides the status
		// bar even when the theme would force it visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
	       
	}
}

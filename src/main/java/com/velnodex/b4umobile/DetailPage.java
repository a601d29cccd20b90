/*
 * Detail description screen whose lets_go view starts MainActivity; this screen stays on the back
 * stack beneath it, since it never calls finish.
 */
package com.velnodex.b4umobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

public class DetailPage extends Activity {

	LinearLayout lets_go;
	ListView listView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_description);
		
		// The cast requires lets_go to be a LinearLayout in detail_description, or onCreate throws
		// a ClassCastException.
		lets_go=(LinearLayout) findViewById(R.id.lets_go);
		// Every tap starts a new MainActivity; repeated taps stack several copies.
		lets_go.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(DetailPage.this,MainActivity.class);
				startActivity(intent);
				
			}
		});
	}
	
	
}

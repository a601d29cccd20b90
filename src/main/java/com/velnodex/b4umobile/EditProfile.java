/*
 * Screen that inflates the edit_profile layout; onCreate reads no fields and registers no
 * listeners, so edits are neither collected nor saved here.
 */
package com.velnodex.b4umobile;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;

public class EditProfile extends Activity {
	
	LinearLayout feedback,layout_view_history,layout_editprofile,change_password,tell_friend,packages;
	ListView listView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_profile);

	
	}

}

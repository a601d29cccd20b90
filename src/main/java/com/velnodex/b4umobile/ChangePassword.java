/*
 * Screen showing the forgot_pass_2 layout, whose savechanges button opens
 * ChangePasswordstepsecond.
 */
package com.velnodex.b4umobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

public class ChangePassword extends Activity {

	LinearLayout feedback,layout_view_history,layout_editprofile,change_password,tell_friend,packages;
	ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_pass_2);
		// The cast assumes savechanges is a LinearLayout in forgot_pass_2; otherwise onCreate
		// throws a ClassCastException.
		LinearLayout linearbtn_savechanges = (LinearLayout) findViewById(R.id.savechanges);


		// Each tap launches a new ChangePasswordstepsecond on top of this screen; nothing is read
		// from the layout before moving on.
		linearbtn_savechanges.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				Intent i = new Intent(ChangePassword.this, ChangePasswordstepsecond.class);
				startActivity(i);
			}

		});
	}

}

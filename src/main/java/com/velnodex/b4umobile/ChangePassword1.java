/*
 * Screen that only inflates the forgot_1 layout; onCreate attaches no listeners and loads no data,
 * so it stays static.
 */
package com.velnodex.b4umobile;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;

public class ChangePassword1 extends Activity {
	LinearLayout feedback,layout_view_history,layout_editprofile,change_password,tell_friend,packages;
	ListView listView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.forgot_1);
	}

}

/*
 * Activity reached from ChangePassword's save button; its onCreate calls only the superclass, so
 * no content view is set.
 */
package com.velnodex.b4umobile;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;

public class ChangePasswordstepsecond extends Activity {
	LinearLayout feedback,layout_view_history,layout_editprofile,change_password,tell_friend,packages;
	ListView listView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
}

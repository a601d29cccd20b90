/*
 * Screen that displays the billing_information layout and nothing more; onCreate inflates it
 * without wiring any views or listeners.
 */
package com.velnodex.b4umobile;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;

public class BillingInfo extends Activity {
	ListView listView;
	LinearLayout layout_orderfirst, layout_ordersecond, layout_orderthird;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.billing_information);
	}
}

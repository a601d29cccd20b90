/*
 * Screen that only inflates the forget_password layout and attaches no behaviour.
 */
package com.velnodex.b4umobile;

import android.app.Activity;
import android.os.Bundle;

public class ForgetPassword extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_password);

	}

}

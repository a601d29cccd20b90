/*
 * Activity that only inflates the billing_information layout as its content; nothing is loaded or
 * bound here.
 */
package com.velnodex.b4umobile.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.velnodex.b4umobile.R;

public class BillingInfo extends Activity {


    ListView listView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.billing_information);
    }

}

/*
 * Lets the user pick a payment method, then opens PackageFragment with that choice stored in its
 * static selectedPaymentMethode field. When the fragment is built by getInstance, its arguments
 * set PurchaseActivity.isReloadToQuestion so that PackageFragment later reloads the question.
 */
package com.velnodex.b4umobile.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.velnodex.b4umobile.PurchaseActivity;
import com.velnodex.b4umobile.R;

public class Payment extends Fragment implements View.OnClickListener{

	ListView listView;
	/**
	 * The islow value is stored, but onCreateView checks only whether arguments exist.
	 */
	public static Payment getInstance(boolean islow) {
		Payment fragment = new Payment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("islow", islow);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.payment_method,
				container, false);

		
		// A plain new Payment() has null arguments, which clears the reload flag.
		if(getArguments() != null){
			PurchaseActivity.isReloadToQuestion = true;
		}else{
			PurchaseActivity.isReloadToQuestion = false;
		}
		
		rootView.findViewById(R.id.pay_google).setOnClickListener(this);
		rootView.findViewById(R.id.pay_credit).setOnClickListener(this);
		
		
		// The empty listener makes the background take taps so they do not reach views underneath.
		rootView.findViewById(R.id.bg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		return rootView;
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.pay_credit){
			PackageFragment.selectedPaymentMethode="nexus";
		}else if(v.getId() == R.id.pay_google){
			PackageFragment.selectedPaymentMethode="google";
		}
		// Either button opens a new package list, which replaces this screen on the back stack.
		loadFragment(new PackageFragment());
	}
	
	private void loadFragment(Fragment fragment) {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.addToBackStack("");
		fragmentTransaction.replace(R.id.big_container, fragment).commit();
	}
}

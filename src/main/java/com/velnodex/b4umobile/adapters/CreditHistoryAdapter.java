/*
 * Supplies rows for a credit-history list by binding four parallel string lists, index by index,
 * into a recycled row layout whose views are cached in a Holder stored as the row's tag. getView
 * either reuses the row handed back by the list or inflates and tags a new one, then sets its text
 * and two alternating background tints. The tints come from static counters that the constructor
 * resets and that every getView call advances, so they are shared by all instances and a row's
 * tint depends on how many binds came before it, not on its position. An exception during binding
 * is swallowed and the row is returned as it stands. isConnected reports whether the device has a
 * connected active network.
 */
package com.velnodex.b4umobile.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnodex.b4umobile.R;

import java.util.ArrayList;

/**
 * Credit History Adapter
 */
public class CreditHistoryAdapter extends BaseAdapter {

	Holder holder;
	static int checkdatafirsttime;
	/**
	 * Static tint counter for layout_list, reset to 1 by each constructor and advanced once per
	 * bind. Odd values give the tint and even values clear it.
	 */
	static int change_background;
	int checkdata;
	Context context;
	private static LayoutInflater inflater = null;
	View rowView;
	ArrayList<Integer> dataAudioList=new ArrayList<Integer>();
	ArrayList<String> paymentTypes = new ArrayList<String>();
	ArrayList<String> paymentDates = new ArrayList<String>();
	ArrayList<String> result=new ArrayList<String>();
	ArrayList<String> priceAndCredits;
	/**
	 * Static tint counter for layoutbackground, reset to 0 by each constructor. It runs one step
	 * behind change_background, so both layers are tinted or cleared on the same bind.
	 */
	static int data_counter;
	/**
	 * The lists are kept by reference, not copied, so later changes the caller makes to them
	 * appear in subsequent binds.
	 */
	public CreditHistoryAdapter(Activity activity, ArrayList<String> result, ArrayList<String> paymentTypes, ArrayList<String> paymentDates,
			ArrayList<String> priceAndCredits) {
		this.result = result;
		context = activity;
		checkdatafirsttime=0;
		this.paymentTypes = paymentTypes;
		this.paymentDates = paymentDates;
		this.priceAndCredits = priceAndCredits;
		change_background=1;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		dataAudioList.add(R.drawable.dubaicompaign);
		dataAudioList.add(R.drawable.newyear);
		dataAudioList.add(R.drawable.newyear);
		dataAudioList.add(R.drawable.dubaicompaign);
		dataAudioList.add(R.drawable.newyear);
		data_counter=0;
	}

	/**
	 * The row count follows result only. paymentTypes, paymentDates and priceAndCredits must each
	 * hold at least as many entries.
	 */
	public int getCount() {
		return result.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new Holder is built on every call, but for a recycled row it is replaced by the tag's
		// holder, so only the inflate branch fills one in.
		holder = new Holder();
		rowView=convertView;
		try {
			if (rowView == null) {
				// The font is loaded from assets only when a new row is inflated. Recycled rows
				// keep the typeface already set on their views.
				Typeface tf=Typeface.createFromAsset(context.getAssets(), "Galaxie.ttf");
				// Passing the parent with attachToRoot false applies the parent's layout params
				// without adding the row to the parent, since the list view adds it itself.
				rowView = inflater.inflate(R.layout.item_credit_history, parent, false);
				holder.tv=(TextView) rowView.findViewById(R.id.firstteam);
				holder.tv.setTypeface(tf);
				holder.detail=(TextView) rowView.findViewById(R.id.detail);
				holder.detail.setTypeface(tf);
				holder.background=(LinearLayout) rowView.findViewById(R.id.background);
				holder.first_team=(TextView) rowView.findViewById(R.id.tv_country_details);
				holder.first_team.setTypeface(tf);
				holder.status=(TextView) rowView.findViewById(R.id.tv_no_of_partifipents);
				holder.status.setTypeface(tf);

				holder.layout_list=(LinearLayout) rowView.findViewById(R.id.layout_list);
				holder.layoutbackground=(LinearLayout) rowView.findViewById(R.id.layoutbackground);

				rowView.setTag(holder);
			} else {
				holder = (Holder) rowView.getTag();
			}
			StringBuilder textbuilder = new StringBuilder(300).append(priceAndCredits.get(position));
			holder.detail.setText(""+ textbuilder);
			holder.tv.setText(result.get(position));
			holder.first_team.setText(paymentTypes.get(position));
			holder.status.setText(paymentDates.get(position));


			// The first bind after construction sees 1, which is odd, and gets translucent white.
			// The second sees 2 and gets fully transparent, and the pattern repeats for as long as
			// getView is called.
			if (change_background%2!=0){
				holder.layout_list.setBackgroundColor(Color.parseColor("#26ffffff"));
			}else{
				holder.layout_list.setBackgroundColor(Color.parseColor("#00ffffff"));
			}
			change_background++;

			// The first bind sees 0 and gets a translucent dark tint. On the same bind
			// change_background was 1, so both layers are tinted on odd-numbered binds and both
			// are cleared on even-numbered ones.
			if (data_counter%2==0){

				holder.layoutbackground.setBackgroundColor(Color.parseColor("#26000000"));
			}
			else {
				holder.layoutbackground.setBackgroundColor(Color.parseColor("#00ffffff"));

			}
			data_counter++;

		} catch (Exception e) {
		}

		// Returns whatever row exists when binding stops, including after an exception has been
		// swallowed.
		return rowView;
	}



	/**
	 * Caches the views found in one inflated row. getView assigns only tv, detail, background,
	 * first_team, status, layout_list and layoutbackground.
	 */
	public class Holder {
		TextView tv,tv_sec;
		TextView detail;
		TextView first_team;
		TextView secound_team;
		TextView status;
		ImageView score_livematch;
		LinearLayout background;
		ImageView score_firstteam;
		ImageView score_secondteam;
		LinearLayout layout_list;
		LinearLayout layoutbackground;

	}

	//cheking network connection
	public boolean isConnected() {
		// Queries the system connectivity service for the active network. It returns false when
		// there is no active network or that network is not connected.
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected())
			return true;
		else
			return false;
	}


}

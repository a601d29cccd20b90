/*
 * Lists packs from four parallel string arrays, one row per index. Each row shows four texts, a
 * background image that cycles through five drawables, and a tint that alternates with every bind.
 * Rows are recycled through a Holder kept in the view tag, as in the other hand-written
 * BaseAdapter here. The tint counter is static, is reset by the constructor and advances per
 * getView call rather than per position. getCount reports one less than the participantCounts
 * length, so the final array entry is never shown. Exceptions during binding are swallowed.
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

import com.android.volley.toolbox.NetworkImageView;
import com.velnodex.b4umobile.R;

import java.util.ArrayList;

public class MoreAdapter extends BaseAdapter {

	Holder holder;
	static int checkdatafirsttime;
	static int change_background;
	int checkdata;
	Activity context;
	private static LayoutInflater inflater = null;
	View rowView;
	ArrayList<Integer> backgrounds=new ArrayList<Integer>();
	String[] descriptions;
	String[] packNames;
	String[] participantCounts;
	String[] countryNames;
	
	/**
	 * The arrays allocated on the next three lines are replaced at once by the caller's arrays, so
	 * the adapter ends up holding the caller's arrays by reference. Each array must have at least
	 * getCount() entries.
	 */
	public MoreAdapter(Activity activity, String[] packParticipantsCount,String[] packDescription,String[] packName,String[] countryName) {
		this.descriptions=new String[packParticipantsCount.length];
		this.packNames=new String[packParticipantsCount.length];
		this.participantCounts=new String[packParticipantsCount.length];
		this.participantCounts=packParticipantsCount;
		context=activity;
		checkdatafirsttime=0;
		this.descriptions=packDescription;
		this.packNames=packName;
		this.countryNames=countryName;
		change_background=1;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		backgrounds.add(R.drawable.a1);
		backgrounds.add(R.drawable.a2);
		backgrounds.add(R.drawable.a3);
		backgrounds.add(R.drawable.dubaicompaign);
		backgrounds.add(R.drawable.newyear);
	}

	public int getCount() {
		// The row count is taken from participantCounts alone. For example, an array of six
		// entries yields five rows, indices 0 to 4, and index 5 is never bound.
		return participantCounts.length-1;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		holder = new Holder();
		rowView=convertView;
		try {
			if (rowView == null) {
				// The font is loaded only when a new row is inflated. A recycled row already
				// carries the typeface on its views.
				Typeface tf=Typeface.createFromAsset(context.getAssets(), "Galaxie.ttf");
				rowView = inflater.inflate(R.layout.list_item_camp_cate, null);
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
				rowView.setTag(holder);
			} else {
				holder = (Holder) rowView.getTag();
			}
			// Texts are paired with views as follows: country name to detail, participant count to
			// tv, description to first_team and pack name to status.
			holder.detail.setText(countryNames[position]);
			holder.tv.setText(participantCounts[position]);
			// backgrounds holds five entries; from position 5 on they repeat.
			holder.background.setBackgroundResource(backgrounds.get(position % backgrounds.size()));
			holder.first_team.setText(descriptions[position]);
			holder.status.setText(packNames[position]);
			
			
			// change_background starts at 1, so the first bind after construction gets translucent
			// white and the next gets transparent. The sequence follows call order, so the same
			// position can receive a different tint after scrolling.
			if (change_background%2!=0){
				holder.layout_list.setBackgroundColor(Color.parseColor("#26ffffff"));
			}else{
				holder.layout_list.setBackgroundColor(Color.parseColor("#00ffffff"));
			}
			change_background++;
			
		} catch (Exception e) {
		}

		return rowView;
	}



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
		NetworkImageView network;
	}

	//cheking network connection
	public boolean isConnected() {
		// Returns true only when an active network exists and reports itself as connected.
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected())
			return true;
		else
			return false;
	}


}

/*
 * Shows CreditUsageObj entries as numbered rows in the credit-history row layout. Recycled rows
 * are reused through a Holder stored in the view tag. Each bind writes the 1-based row number, the
 * campaign name, the credit text with one keyword swapped for a localized string, and the created
 * date with its spacing normalized. The background alternates by position, so a row's tint stays
 * stable however the list is scrolled.
 */
package com.velnodex.b4umobile.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velnodex.b4umobile.R;
import com.velnodex.b4umobile.models.CreditUsageObj;

import java.util.ArrayList;
import java.util.List;

/**
 * Usage History  Adapter
 */
public class UsageHistoryAdapter extends ArrayAdapter<CreditUsageObj> {
	/**** initialize the Adapter's data members *****/
	private List<CreditUsageObj> list = new ArrayList<>();
	private boolean showButtonLoad;
	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Overwritten on every getView call, so it only holds the holder of the most recently bound
	 * row.
	 */
	private Holder holder;

	public UsageHistoryAdapter(Context context, List<CreditUsageObj> objects) {
		super(context, 0, objects);
		/***** Assign the data members data ******/
		mContext = context;
		list = objects;

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		/****** Initialize the holder  *******/
		holder = new Holder();
		/*** Get the usage object  ****/
		CreditUsageObj creditUsageObj = list.get(position);
        /*** Initialize the convertView if its null ***/
		if (convertView == null) {
			// A new row is inflated only when the list hands back no recycled view. The tag set
			// here lets later binds skip the findViewById lookups.
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_credit_history, null);
			holder.firstteam = (TextView) convertView
					.findViewById(R.id.firstteam);
			holder.tv_country_details = (TextView) convertView
					.findViewById(R.id.tv_country_details);
			holder.tv_country_status = (TextView) convertView
					.findViewById(R.id.tv_no_of_partifipents);
			holder.detail = (TextView) convertView.findViewById(R.id.detail);
			convertView.setTag(holder);

		} else {
			holder = (Holder) convertView.getTag();
		}
		String createdDate = creditUsageObj.getCreatedDate();
		// Logs the question number at info level under the tag "qno" on every bind.
		Log.i("qno", "" + creditUsageObj.getQuestionNumber());
		// Positions are 0-based, but the row shows a 1-based count: position 0 displays "1".
		int rowNumber = position + 1;
		String credit = creditUsageObj.getCreditminus();
		// Only the first keyword found, checked in the order Credits, Bonus, Partial, is
		// localized, and every occurrence of that keyword is replaced. For example, "5 Credits"
		// becomes "5 " followed by usage_camp_credits. A text containing both Credits and Bonus
		// has only Credits replaced.
		if (credit.contains("Credits")) {
			credit = credit.replace("Credits", mContext.getString(R.string.usage_camp_credits));
		}else if (credit.contains("Bonus")) {
			credit = credit.replace("Bonus", mContext.getString(R.string.usage_history_text_bonus));
		}else if (credit.contains("Partial")) {
			credit = credit.replace("Partial", mContext.getString(R.string.usage_history_text_partial));
		}
		holder.firstteam.setText("" + rowNumber); // row number
		holder.tv_country_details.setText("" +creditUsageObj.getCampaignName());
		holder.tv_country_status.setText("" + credit);
		// Trims the ends and collapses each run of spaces to one, so "  a   b " becomes "a b".
		// Tabs and other whitespace inside the text are left unchanged.
		createdDate = createdDate.trim().replaceAll(" +", " ");
		holder.detail.setText(createdDate);


		// Even positions get a light grey and odd positions get transparent. Because the choice
		// depends on position and not on call order, rows keep their tint after being recycled.
		if (position % 2 == 0) {
			convertView.findViewById(R.id.layoutbackground)
					.setBackgroundColor(Color.parseColor("#F4F4F4"));
		}else{
			convertView.findViewById(R.id.layoutbackground)
					.setBackgroundColor(Color.parseColor("#00ffffff"));
		}
		convertView.setTag(holder);
		return convertView;
	}

	/**
	 * View Holder
	 */
	public class Holder {
		TextView firstteam;
		TextView tv_country_details;
		TextView tv_country_status;
		TextView detail;

	}

}

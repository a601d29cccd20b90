/*
 * Shows each answer Option as a freshly inflated row. The row holds the option text and two tick
 * views, and the option's selected flag decides which one is visible.
 */
package com.velnodex.b4umobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velnodex.b4umobile.R;
import com.velnodex.b4umobile.models.Option;

import java.util.List;

/**
 * Question List  Adapter
 */
public class QuestionAdapter extends ArrayAdapter<Option> {
	// Option list
	private List<Option> list;
	private boolean showButtonLoad;
	// Activity context
	private Context mContext;
	private LayoutInflater inflater;

	public QuestionAdapter(Context context, List<Option> objects) {
		super(context, 0, objects);
		mContext = context;
		list = objects;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The row is inflated on every call instead of reusing convertView. A change to an
		// option's selected flag therefore appears as soon as the list redraws that row.
		View view = inflater.inflate(R.layout.list_item_question, null);
		Option option = list.get(position);
		TextView multiOption = (TextView) view.findViewById(R.id.multi_option);
		multiOption.setText(option.getQuestionOption());
		// When the option is selected, the view with id first_untick is shown and first_tick is
		// hidden. Otherwise the reverse applies, so exactly one of the two is visible.
		if (option.isSelected()){
			view.findViewById(R.id.first_tick).setVisibility(View.GONE);
			view.findViewById(R.id.first_untick).setVisibility(View.VISIBLE);
		}else
		{
			view.findViewById(R.id.first_untick).setVisibility(View.GONE);
			view.findViewById(R.id.first_tick).setVisibility(View.VISIBLE);
		}
		return view;
	}

}

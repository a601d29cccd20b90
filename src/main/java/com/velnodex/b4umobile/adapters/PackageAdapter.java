/*
 * Shows PackageObj entries, inflating a fresh row on every call. Each row gets a title, price,
 * credit text and HTML-rendered description, and a shaped background whose fill colour comes from
 * the package.
 */
package com.velnodex.b4umobile.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velnodex.b4umobile.R;
import com.velnodex.b4umobile.models.PackageObj;

import java.util.List;

/**
 * Package List  Adapter
 */
public class PackageAdapter extends ArrayAdapter<PackageObj> {
	// Package list
	private List<PackageObj> list;
	private boolean showButtonLoad;
	// Activity context
	private Context mContext;
	private LayoutInflater inflater;

	public PackageAdapter(Context context, List<PackageObj> objects) {
		super(context, 0, objects);

		mContext = context;
		list = objects;

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * convertView is ignored, so each call inflates and looks up every view anew and no row state
	 * carries over between binds.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		//Create the view
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.list_item_package, null);
		//Get ennity from list
		PackageObj packageObj = list.get(position);
		TextView title = (TextView) view.findViewById(R.id.tv_title);
		TextView countryName = (TextView) view.findViewById(R.id.tv_country);
		TextView price = (TextView) view.findViewById(R.id.tv_price);
		TextView tvcredit = (TextView) view.findViewById(R.id.tv_credit);
		TextView tvtext = (TextView) view.findViewById(R.id.desc);
		View layout_orderfirst = view
				.findViewById(R.id.layout_orderfirst);
		// The cast requires the background of layout_orderfirst to be a GradientDrawable, which is
		// what a shape drawable resource inflates to. Otherwise a ClassCastException is thrown.
		GradientDrawable drawable = (GradientDrawable) layout_orderfirst
				.getBackground();
		// The package supplies the colour without a leading '#', so the hex digits RRGGBB become
		// "#RRGGBB". Color.parseColor throws IllegalArgumentException for anything that is not 6
		// or 8 hex digits.
		String color = "#"+packageObj.getPackageColorFill();
		drawable.setColor(Color.parseColor(color));
		title.setText(packageObj.getPackageTitle());
		price.setText(packageObj.getPackagePrice());
		tvcredit.setText(packageObj.getCreditsNexus());
		// The description may contain HTML tags, which are rendered as styled text rather than
		// shown literally.
		tvtext.setText(Html.fromHtml(packageObj.getPackageDescription()));
		return view;
	}

}

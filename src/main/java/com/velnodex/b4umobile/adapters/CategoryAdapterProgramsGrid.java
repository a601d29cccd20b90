/*
 * Fills grid cells from the caller-supplied layout for each CategoriesObj: the name, the image
 * through Utility.loadImage, and the description text in the detail view. Cell views are cached in
 * a CategoryHolder tag, so recycled cells skip findViewById. A null description shows "No Text
 * Found"; an exception while converting it to text shows "Not Available".
 */
package com.velnodex.b4umobile.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.velnodex.b4umobile.R;
import com.velnodex.b4umobile.models.CategoriesObj;
import com.velnodex.b4umobile.networkUtil.Utility;

import java.util.List;

public class CategoryAdapterProgramsGrid extends ArrayAdapter<CategoriesObj> {


        Context context;
        int layoutResID;
        /**
         * The same list handed to ArrayAdapter; getView reads items from it by position.
         */
        List<CategoriesObj> drawerItemList;
    public CategoryAdapterProgramsGrid(Context context, int layoutResourceID,
                               List<CategoriesObj> listItems) {
        super(context, layoutResourceID, listItems);
        this.context = context;
        this.drawerItemList = listItems;
        this.layoutResID = layoutResourceID;

    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CategoryHolder drawerHolder=null;

        if(convertView == null){
            // Requires the context to be an Activity; any other Context fails this cast.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();

            drawerHolder = new CategoryHolder();
            // Inflates the layout given to the constructor, using the parent's layout parameters
            // without attaching, since the grid attaches the view itself.
            convertView = inflater.inflate(layoutResID, parent, false);

            drawerHolder.cateName= (TextView) convertView.findViewById(R.id.firstteam);
            drawerHolder.cateDetail= (TextView) convertView.findViewById(R.id.tv_no_of_partifipents);
            drawerHolder.network = (NetworkImageView) convertView.findViewById(R.id.network);

            convertView.setTag(drawerHolder);

        } else {
            drawerHolder = (CategoryHolder) convertView.getTag();

        }

        CategoriesObj dItem = drawerItemList.get(position);
        drawerHolder.cateName.setText(dItem.getCategoryName());
        Utility.loadImage(context,dItem.getCategoryImage(),drawerHolder.network);
        Object description = dItem.getDescription();



        try {
            // Example: a description whose toString gives "Drama" shows "Drama"; a null
            // description shows "No Text Found".
            if (description!=null) {
                drawerHolder.cateDetail.setText(dItem.getDescription().toString());
            }
            else
            {
                drawerHolder.cateDetail.setText("No Text Found");
            }


        }
        catch (Exception e){
            drawerHolder.cateDetail.setText("Not Available");

        }



        return convertView;

    }

    private static class CategoryHolder {
        TextView cateName;
        TextView cateDetail;
        NetworkImageView network;


    }
}

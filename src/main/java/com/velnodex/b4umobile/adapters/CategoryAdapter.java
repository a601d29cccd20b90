/*
 * Fills a caller-chosen row layout for each CategoriesObj with its name, its image through
 * Utility.loadImage and its description text. The row's views are kept in a CategoryHolder tag, so
 * recycled rows skip the lookups. A null description shows "No Text Found", and an exception while
 * converting it to text shows "Not Available".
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

public class CategoryAdapter extends ArrayAdapter<CategoriesObj> {

    Context context;
    int layoutResID;
    /**
     * The same list handed to ArrayAdapter; getView indexes into it directly.
     */
    List<CategoriesObj> categoryList;

    public CategoryAdapter(Context context, int layoutResourceID,
                               List<CategoriesObj> listItems) {
        super(context, layoutResourceID, listItems);
        this.context = context;
        this.categoryList = listItems;
        this.layoutResID = layoutResourceID;

    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CategoryHolder holder=null;

            if(convertView == null){
            // Requires the context to be an Activity; any other Context fails this cast.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();

            holder = new CategoryHolder();
                // Passing the parent with attachToRoot false applies the parent's layout
                // parameters without adding the view, which the list does itself.
                convertView = inflater.inflate(layoutResID, parent, false);

                holder.cateName= (TextView) convertView.findViewById(R.id.firstteam);
                holder.cateDetail= (TextView) convertView.findViewById(R.id.tv_no_of_partifipents);
                holder.network = (NetworkImageView) convertView.findViewById(R.id.network);

            convertView.setTag(holder);

        } else {
            holder = (CategoryHolder) convertView.getTag();

        }

        CategoriesObj category = categoryList.get(position);
        holder.cateName.setText(category.getCategoryName());
        Utility.loadImage(context,category.getCategoryImage(),holder.network);
        Object description = category.getDescription();



        try {
            // Example: a description whose toString gives "Sports" shows "Sports"; a null
            // description shows "No Text Found".
            if (description!=null) {
                holder.cateDetail.setText(category.getDescription().toString());
            }
            else
            {
                holder.cateDetail.setText("No Text Found");
            }


        }
        catch (Exception e){
            holder.cateDetail.setText("Not Available");

        }

        return convertView;

    }

    private static class CategoryHolder {
        TextView cateName;
        TextView cateDetail;
        NetworkImageView network;


    }
}

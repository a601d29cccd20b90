/*
 * Binds CategoriesProgramsAndScheObj3 items into grid cells with their views cached in a
 * CategoryHolder tag. Each cell shows the item's name, its image via Utility.loadImage and, in the
 * detail text, the program start time. The description itself is never displayed. It only decides
 * whether the start time stays or is replaced by "No Text Found", and any exception in that step
 * shows "Not Available".
 */
package com.velnodex.b4umobile.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.velnodex.b4umobile.R;
import com.velnodex.b4umobile.models.CategoriesProgramsAndScheObj3;
import com.velnodex.b4umobile.networkUtil.Utility;

import java.util.List;

public class CategoryAdapterProgramsAndScheGrid extends ArrayAdapter<CategoriesProgramsAndScheObj3> {
    Context context;
    int layoutResID;
    List<CategoriesProgramsAndScheObj3> drawerItemList;

    public CategoryAdapterProgramsAndScheGrid(Context context, int layoutResourceID,
                                              List<CategoriesProgramsAndScheObj3> listItems) {
        super(context, layoutResourceID, listItems);
        this.context = context;
        this.drawerItemList = listItems;
        this.layoutResID = layoutResourceID;

        Log.i("debug","start video detail adapter");

    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CategoryHolder drawerHolder=null;

        if(convertView == null){
            // Requires the context to be an Activity; any other Context fails this cast.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();

            drawerHolder = new CategoryHolder();
            // The layout is fixed here, so the layout ID given to the constructor does not change
            // what is inflated.
            convertView = inflater.inflate(R.layout.list_item_programs_schedules_grid2, parent, false);

            drawerHolder.cateName= (TextView) convertView.findViewById(R.id.firstteam);
            drawerHolder.cateDetail= (TextView) convertView.findViewById(R.id.tv_no_of_partifipents);
            drawerHolder.network = (NetworkImageView) convertView.findViewById(R.id.network);

            convertView.setTag(drawerHolder);

        } else {
            drawerHolder = (CategoryHolder) convertView.getTag();

        }

        CategoriesProgramsAndScheObj3 dItem = drawerItemList.get(position);
        drawerHolder.cateName.setText(dItem.getCategoryName());

        // This start time is written first and then set again or replaced by the description check
        // below.
        drawerHolder.cateDetail.setText(dItem.getProgram_start_time());
        Utility.loadImage(context,dItem.getCategoryImage(),drawerHolder.network);
        Object description = dItem.getDescription();



        try {
            // Example: start time "20:00" with a non-null description shows "20:00"; the same
            // start time with a null description shows "No Text Found".
            if (description!=null) {
                drawerHolder.cateDetail.setText(dItem.getProgram_start_time());
            }
            else
            {
                drawerHolder.cateDetail.setText("No Text Found");
            }


        }
        catch (Exception e){
            // Any exception while setting the text shows "Not Available" instead.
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

/*
 * Fills each drawer row from a DrawerItem: it always sets the label, and shows the icon only when
 * its resource id is above zero. A new row is inflated from the layout given to the constructor,
 * and its two views are found once and stored in a holder tag. A recycled row takes its views back
 * from that tag.
 */
package com.velnodex.b4umobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnodex.b4umobile.R;
import com.velnodex.b4umobile.models.DrawerItem;

import java.util.List;

/**
 * Adapter for the side drawer rows: an icon and a label, in the layout passed to the constructor
 * (R.id.drawer_icon, R.id.drawer_itemName). Views are kept in a holder tag.
 */
public class CustomDrawerAdapter extends ArrayAdapter<DrawerItem> {

    Context context;
    int layoutResID;
    /**
     * The same list is given to super as well; getView reads rows from it by position.
     */
    List<DrawerItem> drawerItemList;

    public CustomDrawerAdapter(Context context, int layoutResourceID,
                               List<DrawerItem> listItems) {
        super(context, layoutResourceID, listItems);
        this.context = context;
        this.drawerItemList = listItems;
        this.layoutResID = layoutResourceID;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        DrawerItemHolder drawerHolder;

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            drawerHolder = new DrawerItemHolder();
            // attachToRoot is false because the list adds the row itself; the parent is passed
            // only so that the layout's params apply.
            convertView = inflater.inflate(layoutResID, parent, false);

            drawerHolder.itemName = (TextView) convertView.findViewById(R.id.drawer_itemName);
            drawerHolder.icon = (ImageView) convertView.findViewById(R.id.drawer_icon);

            convertView.setTag(drawerHolder);
        } else {
            drawerHolder = (DrawerItemHolder) convertView.getTag();
        }

        DrawerItem dItem = drawerItemList.get(position);
        drawerHolder.itemName.setText(dItem.getItemName());
        // -1 means the icon array had no entry for this row: the icon is hidden.
        if (dItem.getImgResID() <= 0) {
            drawerHolder.icon.setVisibility(View.GONE);
        } else {
            drawerHolder.icon.setImageResource(dItem.getImgResID());
            // The icon is set back to VISIBLE because a recycled row may come from a row whose
            // icon was hidden.
            drawerHolder.icon.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    private static class DrawerItemHolder {
        TextView itemName;
        ImageView icon;
    }
}

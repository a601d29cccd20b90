/*
 * Binds CampaignObj entries to list_item_campaign rows and caches the child views in a Holder
 * stored as the row's tag, so recycled rows skip the lookups. Each row gets the title, the short
 * description, an image through Utility.loadImage and a participant label. The "yes" flags decide
 * whether the count and the description bar are visible. The price text is price_show when that is
 * non-empty; otherwise it is built from price and the currency string, ordered by the app
 * language. Any exception during binding is printed, and the row is returned as far as it got.
 */
package com.velnodex.b4umobile.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.velnodex.b4umobile.LocalPreferences;
import com.velnodex.b4umobile.R;
import com.velnodex.b4umobile.models.CampaignObj;
import com.velnodex.b4umobile.networkUtil.Utility;

import java.util.ArrayList;
import java.util.List;

public class CampaignAdapter extends BaseAdapter {
    /**
     * Replaced by the list passed to the constructor; rows are read from it directly by position.
     */
    List<CampaignObj> campaignsList = new ArrayList<>();
    Context context;
    /**
     * Static fields are shared by every instance, and each new adapter resets them.
     */
    static int checkdatafirsttime;
    static int change_background;
    int checkdata;
    /**
     * Static and overwritten by each constructor call, so every instance inflates with the context
     * of the most recently created adapter.
     */
    private static LayoutInflater inflater = null;
    /**
     * holder and rowView are reassigned on every getView call, so between calls they refer to the
     * last row bound.
     */
    Holder holder;
    View rowView;
    public CampaignAdapter(Activity activity, List<CampaignObj> campaigns) {
        context = activity;
        checkdatafirsttime = 0;
        this.campaignsList = campaigns;
        change_background=1;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return campaignsList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the CampaignObj, so callers get an Integer back.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh Holder is made on each call but is replaced by the cached one when a row is
        // recycled.
        holder = new Holder();
        rowView = convertView;

        try {
            if (rowView == null) {
                // Inflated without a parent, so the layout parameters declared on the layout's
                // root are not applied.
                rowView = inflater.inflate(R.layout.list_item_campaign, null);

                holder.title = (TextView) rowView.findViewById(R.id.firstteam);
                holder.network = (NetworkImageView) rowView.findViewById(R.id.network);
                holder.detail=(TextView) rowView.findViewById(R.id.detail);
                holder.price= (TextView) rowView.findViewById(R.id.tv_country_details);
                holder.no_of_participents=(TextView)  rowView.findViewById(R.id.tv_no_of_partifipents);

                rowView.setTag(holder);

            } else {

                holder = (Holder) rowView.getTag();

            }
            final CampaignObj obj=campaignsList.get(position);
            String name=obj.getCampaigntitle();


            // Only the exact string "yes" shows the count; a missing flag hides it.
            if ("yes".equals(obj.getCampaignpatricpantshow()))
            {
                holder.no_of_participents.setVisibility(View.VISIBLE);
            }
            else
            {
                // INVISIBLE rather than GONE keeps the label's space reserved in the row.
                holder.no_of_participents.setVisibility(View.INVISIBLE);
                rowView.findViewById(R.id.tv_no_of_partifipents).setVisibility(View.INVISIBLE);
            }
            if ("yes".equals(obj.getCampaigndescriptionshow()))
            {
                rowView.findViewById(R.id.des_bar).setVisibility(View.VISIBLE);
            }
            else
            {
                rowView.findViewById(R.id.des_bar).setVisibility(View.INVISIBLE);
            }
            holder.detail.setText(obj.getShortDescapp());
            Log.i("short desc",""+obj.getShortDescapp());
            holder.title.setText(obj.getCampaigntitle());
            holder.no_of_participents.setText(context.getResources().getString(R.string.campaign_no_of_participents)+obj.getCampaignParticipant()+"");
            Utility.loadImage(context, obj.getCampaignImage(),
                    holder.network);
            // Example: price_show "Free" shows "Free"; with price_show null or "" and price 50,
            // Arabic shows "50" then the currency, and any other language shows the currency then
            // "50".
            String str_p=obj.getPrice_show();
            if(str_p !=null && !str_p.isEmpty())
            {
                holder.price.setText(str_p);
            }
            else
            {
                LocalPreferences localPreferences=new LocalPreferences(context);
                // The comparison ignores case, so "ar" and "AR" both pick the price-first order.
                if(localPreferences.getAppLanguage().equalsIgnoreCase("AR"))
                {
                    holder.price.setText(obj.getPrice()+" "+context.getResources().getString(R.string.dubai_currency));
                }
                else
                {
                    holder.price.setText(context.getResources().getString(R.string.dubai_currency)+" "+obj.getPrice());
                }

            }


        } catch (Exception e) {
            // Any failure while binding lands here; the row is still returned with whatever was
            // set before the exception.
            e.printStackTrace();

        }

        return rowView;
    }

    /**
     * Caches a row's child views; getView fills only title, detail, price, no_of_participents and
     * network.
     */
    public class Holder {

        TextView title;
        TextView tv_sec;
        TextView detail;
        ImageView score_firstteam;
        ImageView score_secondteam;
        ImageView score_livematch;
        TextView price;
        TextView secound_team;
        TextView no_of_participents;
        NetworkImageView network;

    }
}

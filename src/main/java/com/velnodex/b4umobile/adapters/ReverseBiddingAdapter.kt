/*
 * Shows each BiddingObj as a recycler row with an image loaded by Glide, the price2 text and a bid
 * button styled by isBidClosed. The ViewHolder records the button's inflated background and text
 * colors once, so a recycled row can be put back to the open look after it showed a closed bid.
 * Taps on the row or the button go to the host activity's onBidNowClicked, tried as MainActivity
 * first and then as NonLogedInScreen. The list is kept by reference, so the owner changes it in
 * place and then calls notifyDataSetChanged.
 */
package com.velnodex.b4umobile.adapters

import android.app.Activity
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.velnodex.b4umobile.MainActivity
import com.velnodex.b4umobile.NonLogedInScreen
import com.velnodex.b4umobile.R
import com.velnodex.b4umobile.models.BiddingObj

import java.util.ArrayList

class ReverseBiddingAdapter(activity: Activity, biddings: ArrayList<BiddingObj>): RecyclerView.Adapter<ReverseBiddingAdapter.ViewHolder>() {

    /**
     * Holds the caller's own list object, so the rows follow whatever the owner puts in it.
     */
    private val biddings: ArrayList<BiddingObj>
    private val activity: Activity

    init{
        this.biddings = biddings
        this.activity = activity
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReverseBiddingAdapter.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.reverse_bidding_item, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ReverseBiddingAdapter.ViewHolder, position: Int) {
        // Position runs from 0 to getItemCount() - 1, so it indexes the shared list directly.
        val bidding = biddings.get(position)
        var imageUrl = bidding.imageUrl
        val options = RequestOptions()
        // The placeholder shows in the image slot until the Glide load completes.
        options.placeholder(R.mipmap.coming_soon)

        Glide.with(activity).setDefaultRequestOptions(options)
                .load(imageUrl).into(holder.imageView)
        holder.txtAmount.text = bidding.price2
        // The row and the button forward the same bidding, so a tap anywhere on the row acts like
        // Bid Now.
        holder.itemView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {

                // If the cast to MainActivity throws, the click is retried as NonLogedInScreen; if
                // that cast also fails, the exception leaves onClick.
                try{
                    (activity as MainActivity).onBidNowClicked(bidding)
                }catch (ex: Exception){
                    (activity as NonLogedInScreen).onBidNowClicked(bidding)
                }

            }
        })
        holder.btnBidNow.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {


                try{
                    (activity as MainActivity).onBidNowClicked(bidding)
                }catch (ex: Exception){
                    (activity as NonLogedInScreen).onBidNowClicked(bidding)
                }
            }
        })
        // A closed bid replaces the drawable background with a flat color and sets black text, so
        // the open branch must restore both.
        if(bidding.isBidClosed){
            holder.btnBidNow.setBackgroundColor(ContextCompat.getColor(activity, R.color.bid_now_closed))
            holder.btnBidNow.setTextColor(ContextCompat.getColor(activity, R.color.black))
            holder.btnBidNow.text = activity.getString(R.string.bid_closed)
        } else {
            // a row that showed a closed bid may be reused for an open one
            holder.btnBidNow.background = holder.openBackground
            holder.btnBidNow.setTextColor(holder.openTextColors)
            holder.btnBidNow.text = activity.getString(R.string.bid_now)
        }
    }

    override fun getItemCount(): Int {
        return biddings.size
    }

    /**
     * Views are looked up once per holder and reused for every row bound to it.
     */
    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        val imageView: ImageView
        val btnBidNow: Button
        val txtAmount: TextView
        val openBackground: Drawable?
        val openTextColors: ColorStateList

        init {
            // The !! makes inflation fail right away if the layout lacks one of these ids.
            imageView = itemView.findViewById(R.id.backgroundImage)!!
            btnBidNow = itemView.findViewById(R.id.btnBid)!!
            txtAmount = itemView.findViewById(R.id.txtAmount)!!
            // Read before any bind changes the button, so these hold the layout's open-state look.
            openBackground = btnBidNow.background
            openTextColors = btnBidNow.textColors
        }
    }

    /**
     * Callback for a selected bidding
     */
    interface ReverseBiddingListener {
        public fun onBidNowClicked(bidding: BiddingObj)
    }
}

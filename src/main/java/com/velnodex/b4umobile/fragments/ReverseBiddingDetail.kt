/*
 * Shows one reverse-bidding item received through the fragment arguments: its image, a countdown
 * to its end, and an amount field for placing a bid. A closed bid shows its closing amount instead
 * of the countdown. In open mode, the end date and time are parsed into mEndTime, and a
 * CountDownTimer fills the four time fields and disables submitting when it runs out. Submitting
 * validates the amount, asks for confirmation and calls ServerUtilities. The replies come back
 * through the listener callbacks, which switch the screen to submitted mode, refresh the profile
 * and fetch the bid's bonus into mBid. A low-credit error offers a path to the Payment screen, and
 * tapping the header hands the bid to MainActivity as campaign JSON.
 */
package com.velnodex.b4umobile.fragments

import android.app.AlertDialog
import android.content.DialogInterface
import android.media.MediaPlayer
import android.os.Bundle
import android.os.CountDownTimer
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.android.volley.VolleyError
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ArrayNode
import com.velnodex.b4umobile.MainActivity
import com.velnodex.b4umobile.PurchaseActivity
import com.velnodex.b4umobile.R
import com.velnodex.b4umobile.models.BiddingObj
import com.velnodex.b4umobile.models.CampaignObj
import com.velnodex.b4umobile.networkUtil.JsonNodeRequest
import com.velnodex.b4umobile.networkUtil.ServerUtilities

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Implements the request listener so that every ServerUtilities call made here, submitting a bid
 * or fetching its detail, reports back to OnRequestSuccess, OnRequestError or OnLoginExpired.
 */
class ReverseBiddingDetail : Fragment(), ServerUtilities.APIRequestListener {

    /**
     * onCompaignSelected makes a call with this shape on MainActivity, passing the bid id, the
     * price and the campaign as JSON text, which is null when Jackson fails to write it.
     */
    interface OnBidCampaignSelectedListener {
        fun OnBidCampaingSelected(id:String,price: String,  campaign:String?)
    }

    /**
     * Read from the arguments in onCreateView and null until then; most methods check it before
     * use.
     */
    private var mBid: BiddingObj? = null
    private var mBidImageView: ImageView? = null
    private var mTxtDays: TextView? = null
    private var mTxtHours: TextView? = null
    private var mTxtMins: TextView? = null
    private var mTxtSecs: TextView? = null
    private var mBackButton: Button? = null
    private var mSubmitButton: Button? = null
    private var mAmountView: EditText? = null
    private var mDescription: TextView? = null
    private var mServerUtilities: ServerUtilities? = null
    private var mBidAgainButton: Button? = null
    private var mEndTime: Date? = null
    /**
     * Only one countdown is kept; mStartTimer cancels the previous one before replacing it.
     */
    private var timer: CountDownTimer? = null
    /**
     * Milliseconds from now until mEndTime, recomputed each time the countdown starts.
     */
    private var mTimeDifference: Long? = null
    private var headerLayout : LinearLayout? = null
    private var timerLabels : LinearLayout? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.reverse_bidding_detail, container, false)

        mBidImageView = view.findViewById(R.id.bidImage)
        mTxtDays = view.findViewById(R.id.txtDays)
        mTxtHours = view.findViewById(R.id.txtHours)
        mTxtMins = view.findViewById(R.id.txtMinutes)
        mTxtSecs = view.findViewById(R.id.txtSeconds)
        mBackButton = view.findViewById(R.id.btnBack)
        mBidAgainButton = view.findViewById(R.id.btnBidAgain)
        mSubmitButton = view.findViewById(R.id.btnSubmit)
        mAmountView = view.findViewById(R.id.txtAmount)
        mDescription = view.findViewById(R.id.bidDescription)
        headerLayout=view.findViewById(R.id.headerLayout)
        timerLabels=view.findViewById(R.id.timerLabels)
        // Tapping the header converts the bid to a campaign and passes it to the host activity.
        headerLayout?.setOnClickListener {
            onCompaignSelected()
        }
        // Both buttons start out leading back; open mode later replaces the submit button's
        // listener with validation and submission.
        mShowBackButton()

        val bundle = arguments
        // With no arguments nothing is populated; with arguments but no bid, the timer, amount
        // field and submit button are hidden.
        if (bundle != null) {
            mBid = bundle.getParcelable(mBidData)

            if (mBid != null) {
                mPopulateBid()
            } else {
                mHideTimer()
                mAmountView?.visibility = View.GONE
                mHideSubmitButton()
            }
        }

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The countdown writes to this view; onCreateView starts it again when the view comes back.
        timer?.cancel()
    }

    private fun mShowMessage(title: String, message: String) {
        AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show()
    }

    private fun mStartTimer() {
        if (mEndTime != null) {
            // A past end time gives a negative difference; for an end 90 seconds away this is
            // 90,000, so the first tick shows 0 days, 0 hours, 1 minute, 30 seconds.
            mTimeDifference = mEndTime!!.time - Date().time
            if (mTimeDifference == null) {
                return
            }
            timer?.cancel()
            // Ticks every second; each tick redraws the time fields, and the finish only disables
            // submitting without hiding anything.
            timer = object : CountDownTimer(mTimeDifference!!, 1000) {

                override fun onTick(millisUntilFinished: Long) {
                    mSetTimerText(millisUntilFinished)
                }

                override fun onFinish() {
                    mDisableBidding()
                }
            }
            timer!!.start()
        }
    }

    private fun mDisableBidding() {
        mSubmitButton?.isEnabled = false
    }

    private fun mPostBidding() {
        AlertDialog.Builder(context)
                .setMessage(getString(R.string.bid_submit_confirmation))
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    mServerUtilities = ServerUtilities(activity, this)
                    // The amount is sent exactly as typed, after the checks in the submit
                    // listener.
                    mServerUtilities?.submitBid(mBid?.id.toString(), mAmountView?.text.toString())
                }.setNegativeButton(android.R.string.cancel, null).show()
    }

    private fun mPopulateBid() {

        mBid ?: return

        val activity = activity
        if (activity != null) {
            // The coming-soon image stands in while the bid image loads.
            val options = RequestOptions()
            options.placeholder(R.mipmap.coming_soon)

            Glide.with(activity)
                    .setDefaultRequestOptions(options)
                    .load(mBid?.imageUrl)
                    .into(mBidImageView!!)
        }

        // The closed flag alone chooses between showing the closing amount and allowing new bids.
        if (mBid!!.isBidClosed) {
            mSetClosedBidMode()
        } else {
            mSetBidMode()
        }
    }

    /**
     * Runs both on first display and from the bid-again button, so each entry reparses the end
     * time and restarts the countdown.
     */
    private fun mSetBidMode() {
        mDescription?.text = getString(R.string.bid_ends_in)

        // The date and time are joined with 'T' to match the pattern below. The formatter sets no
        // time zone, so the end is read in the device's default zone, and with no seconds it falls
        // on the start of that minute.
        val dtStr = mBid?.endDate + 'T' + mBid?.endTime
        val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.US)
        // If parsing fails, no new countdown starts, yet the controls below are still shown.
        try {
            mEndTime = formatter.parse(dtStr)
            mStartTimer()
            println(mEndTime)
        } catch (e: ParseException)  //if there is any error while parsing the date then program will handle those exceptions
        {
            e.printStackTrace() //this will print the type of error that occurred
        }


        mShowSubmitButton()
        mShowTimer()
        mAmountView?.visibility = View.VISIBLE
        timerLabels?.visibility=View.VISIBLE
        mHideBidAgainButton()
    }

    /**
     * In closed mode the days field is reused to show the closing amount, or stays empty when
     * there is none.
     */
    private fun mSetClosedBidMode() {
        val amount = if (mBid != null && mBid!!.closing_bid_amount != null)
            mBid!!.closing_bid_amount.toString() else ""

        // Also sets the submit button to go back, which suits its new back label.
        mShowBackButton()

        mDescription?.text = getString(R.string.bid_detail_message_1) + "\n\n\n" + getString(R.string.bid_detail_message_2)

        mSetTimerAmount(amount)
        mAmountView?.visibility = View.GONE
        mSubmitButton?.text = getString(R.string.bid_back)
        // Strips any icons from the back button in closed mode.
        mBackButton?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
    }

    /**
     * Shown after a successful submission with the server's message. The countdown is not
     * cancelled here, so its ticks keep filling the hidden fields.
     */
    private fun mSetBidSubmittedMode(message: String) {
        mDescription?.text = message

        mHideSubmitButton()
        mHideTimer()
        mClearTimerText()
        mShowBidAgainButton()
        mAmountView?.setText("")
        mAmountView?.visibility = View.GONE
        timerLabels?.visibility=View.GONE
        // Restores the back-press listener on the hidden submit button, replacing the submission
        // listener.
        mShowBackButton()
    }

    private fun mShowBackButton() {
        mBackButton?.visibility = View.VISIBLE
        mBackButton?.setOnClickListener {
            activity?.onBackPressed()
        }

        mSubmitButton?.setOnClickListener {
            activity?.onBackPressed()
        }
    }

    private fun mShowBidAgainButton() {
        mBidAgainButton?.visibility = View.VISIBLE
        // Bid-again hides itself and re-enters open mode, which shows the amount field and timer
        // again.
        mBidAgainButton?.setOnClickListener {
            mHideBidAgainButton()
            mSetBidMode()
        }
    }

    private fun mHideBidAgainButton() {
        mBidAgainButton?.visibility = View.GONE
    }

    private fun mShowSubmitButton() {
        mSubmitButton?.visibility = View.VISIBLE
        mSubmitButton?.setOnClickListener {
            // An empty field gives the amount error; "0" or "-5" give the zero error; "12.5" goes
            // on to the confirmation dialog.
            val amount = mAmountView?.text.toString()
            if (amount.isEmpty()) {
                mShowMessage("Error", getString(R.string.bid_validation_amount))
            } else if (amount.toDouble() <= 0) {
                mShowMessage("Error", getString(R.string.bid_validation_zero_amount))
            } else {
                mPostBidding()
            }
        }
    }

    private fun mHideSubmitButton() {
        mSubmitButton?.visibility = View.GONE
    }

    private fun mHideTimer() {
        mTxtDays?.visibility = View.GONE
        mTxtHours?.visibility = View.GONE
        mTxtMins?.visibility = View.GONE
        mTxtSecs?.visibility = View.GONE
    }

    private fun mShowTimer() {
        mTxtDays?.visibility = View.VISIBLE
        mTxtHours?.visibility = View.VISIBLE
        mTxtMins?.visibility = View.VISIBLE
        mTxtSecs?.visibility = View.VISIBLE

        mTxtSecs?.visibility = View.VISIBLE
    }

    /**
     * Shows only the days field, carrying the amount, and hides the other fields and their labels.
     */
    private fun mSetTimerAmount(amount: String) {
        mTxtDays?.visibility = View.VISIBLE
        mTxtDays?.text = amount

        mTxtHours?.visibility = View.GONE
        mTxtMins?.visibility = View.GONE
        mTxtSecs?.visibility = View.GONE
        timerLabels?.visibility=View.GONE
    }

    /**
     * Each unit is taken modulo the next larger one. For example, 90,061,000 ms is 90,061 s,
     * giving 1 day, 25 % 24 = 1 hour, 1501 % 60 = 1 minute and 1 second.
     */
    private fun mSetTimerText(millis: Long) {
        val days = TimeUnit.MILLISECONDS.toDays(millis)
        val hours = TimeUnit.MILLISECONDS.toHours(millis) % TimeUnit.DAYS.toHours(1)
        val minutes = TimeUnit.MILLISECONDS.toMinutes(millis) % TimeUnit.HOURS.toMinutes(1)
        val seconds = TimeUnit.MILLISECONDS.toSeconds(millis) % TimeUnit.MINUTES.toSeconds(1)

        mTxtDays?.text = days.toString()
        mTxtHours?.text = hours.toString()
        mTxtMins?.text = minutes.toString()
        mTxtSecs?.text = seconds.toString()
    }

    private fun mClearTimerText() {
        mTxtDays?.text = ""
        mTxtHours?.text = ""
        mTxtMins?.text = ""
        mTxtSecs?.text = ""
    }

    override fun OnRequestSuccess(type: ServerUtilities.APIRequestType?, msg: JsonNode?) {
        // A reply that arrives after the fragment is detached has no activity to use, so it is
        // dropped.
        if (activity == null) return
        // A bid-detail reply only updates the bonus; every other request type is treated as a
        // successful bid submission.
        if (type!! == ServerUtilities.APIRequestType.BID_DETAIL) {

            // Expects a "result" array and reads the bonus from its first element, so that a later
            // header tap passes the updated bonus on.
            val result = msg?.get("result") as ArrayNode

            val bonus = result.get(0).get("bonus")
            if (mBid != null && bonus != null) {
                mBid!!.bonus = bonus.asText()
            }

        } else {

            playGetBonusSound()

            // toString on a JSON text node gives the quoted form, so the surrounding quotes are
            // trimmed; a missing message becomes the text "null".
            val message = msg?.get("message").toString().removePrefix("\"").removeSuffix("\"")
            mSetBidSubmittedMode(message)

            val activity = activity
            if (activity is MainActivity) {
                // The flag is cleared before the profile is refreshed after a bid.
                activity.shouldReloadImage = false
                activity.getProfile()

                if (mBid != null) {
                    mServerUtilities = ServerUtilities(activity, this)
                    // Fetches the bid detail again, which brings the bonus into mBid through the
                    // BID_DETAIL branch.
                    mServerUtilities?.getBidDetail(mBid!!.id)
                }
            }
        }
    }

    override fun OnRequestError(type: ServerUtilities.APIRequestType?, error: VolleyError?) {
        // A reply that comes after the user left this screen has no screen to show it on.
        if (activity == null) return
        val message = error?.message

        if (message != null) {
            // Messages carrying the low-credit marker get a dialog that leads to buying credit;
            // the marker is stripped only when it ends the message.
            if (message.contains(JsonNodeRequest.LOW_CREDIT_ERROR)) {
                val messgaeAfterTrim = message.removeSuffix(JsonNodeRequest.LOW_CREDIT_ERROR)
                val builder = android.support.v7.app.AlertDialog.Builder(activity!!)
                builder.setTitle(getString(R.string.allert_text_error))
                builder.setMessage(messgaeAfterTrim)
                builder.setPositiveButton(resources.getString(R.string.question_screen_purchase_credit), DialogInterface.OnClickListener { dialogInterface, i ->
                    try
                    {
                        // This fragment is popped before the payment screen is pushed. The price
                        // and id go into PurchaseActivity's static fields; the payment screen opens
                        // without arguments, so no question is reloaded after the purchase.
                        activity?.supportFragmentManager?.popBackStack()
                        loadFragment(Payment())
                        if(mBid != null && mBid?.price != null)
                        {
                            PurchaseActivity.price=mBid!!.price
                        }
                        PurchaseActivity.questionID=mBid!!.id
                    }
                    catch (e: Exception)
                    {
                        e.printStackTrace()
                    }

                })
                builder.show()
            } else {
                mShowMessage("Error", message)
            }
        } else {
            mShowMessage("Error", "Something went wrong.")
        }
    }

    private fun loadFragment(newFragment: Fragment) {
        // Replaces whatever fills big_container and records the change so that back returns to it.
        val transaction = fragmentManager!!.beginTransaction()
        transaction.addToBackStack("")
        transaction.replace(R.id.big_container, newFragment).commit()
    }

    /**
     * Only a MainActivity host is sent to the login screen; other hosts get no reaction.
     */
    override fun OnLoginExpired() {
        val activity = activity
        if (activity is MainActivity) {
            activity.showLogin()
        }
    }

    /**
     * Each call creates its own player, which releases itself when playback completes.
     */
    fun playGetBonusSound() {
        val mediaPlayer = MediaPlayer.create(activity, R.raw.bonus_sound)
        mediaPlayer.setOnCompletionListener {
            mediaPlayer.release()
        }
        mediaPlayer.start()
    }

    /**
     * Copies the bid's fields into a CampaignObj and fills the fields with no bid counterpart with
     * empty text or zero. It serializes the result as pretty-printed JSON and does nothing when
     * mBid is null.
     */
    private fun onCompaignSelected()
    {
        val mCampaign = CampaignObj()
        if (mBid != null) {
            mCampaign.id = mBid!!.id

            mCampaign.campaigntitle = mBid!!.title
            mCampaign.campaignslug = ""
            mCampaign.shortDesc = mBid!!.short_desc
            mCampaign.shortDescapp = mBid!!.shortdesc_app
            mCampaign.descriptiondetail = mBid!!.description
            mCampaign.price = mBid!!.price2
            mCampaign.campaignImage = mBid!!.imageUrl
            mCampaign.campaignpatricpantshow = mBid!!.participants
            mCampaign.campaigndescriptionshow = ""
            mCampaign.categoryname = ""
            mCampaign.campaignBonus = mBid!!.bonus
            mCampaign.campaignParticipant = 0
            mCampaign.price_show = ""
            var json: String? = null
            val ow = ObjectMapper().writer().withDefaultPrettyPrinter()
            try {
                json = ow.writeValueAsString(mCampaign)
            } catch (e: JsonProcessingException) {
                e.printStackTrace()
            }

            // The safe cast means a host that isn't MainActivity receives nothing.
            val campaignListener = getActivity() as? MainActivity
            campaignListener?.OnBidCampaingSelected(mBid!!.id.toString(),mBid!!.price.toString(),json)

        }
    }

    companion object {

        /**
         * The bundle key that newInstance writes and onCreateView reads.
         */
        private var mBidData = "bidData"

        /**
         * Builds the fragment with the bid stored in its arguments, where onCreateView expects it.
         */
        @JvmStatic fun newInstance(bid: BiddingObj): ReverseBiddingDetail {

            val reverseBiddingDetail = ReverseBiddingDetail()

            val args = Bundle()
            args.putParcelable(mBidData, bid)
            reverseBiddingDetail.arguments = args

            return reverseBiddingDetail
        }
    }
}

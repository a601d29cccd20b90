/*
 * Holds one bidding entry that Jackson fills from JSON and that can be passed between Android
 * components as a Parcelable. Every JSON key maps to a private field through annotated getters and
 * setters. A Parcel carries only five fields: id, imageUrl, isBidClosed, startTime and endTime.
 * The parcel constructor and writeToParcel must handle those fields in the same order. Every other
 * field is null in an instance rebuilt from a Parcel.
 */
package com.velnodex.b4umobile.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * Null fields are left out when Jackson writes JSON. The listed keys come first in the output and
 * the remaining properties follow them.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
   "id",
   "imageUrl",
   "isBidClosed",
   "startTime",
   "endTime"
})
public class BiddingObj implements Parcelable
{

    // A boxed Integer, so an id can be absent; the Parcel code marks that case with a flag byte
    // rather than a sentinel number.
    @JsonProperty("id")
    private Integer id;
    @JsonProperty("title")
    private String title;
    @JsonProperty("banner")
    private String imageUrl;
    // A boxed Boolean with three states: true, false and null. Two accessor pairs read and write
    // it, one tagged isBidClosed and one tagged is_bid_closed.
    @JsonProperty("is_bid_closed")
    private Boolean isBidClosed;
    // The times and dates are kept as the raw strings from JSON; nothing in this class parses or
    // checks them.
    @JsonProperty("start_time")
    private String startTime;
    @JsonProperty("end_time")
    private String endTime;
    @JsonProperty("start_date")
    private String startDate;
    @JsonProperty("end_date")
    private String endDate;
    @JsonProperty("description")
    private String description;
    @JsonProperty("short_desc")
    private String short_desc;
    @JsonProperty("shortdesc_app")
    private String shortdesc_app;
    @JsonProperty("showdesc_app")
    private String showdesc_app;
    @JsonProperty("participants")
    private String participants;
    @JsonProperty("bonus")
    private String bonus;
    @JsonProperty("price")
    private String price;
    @JsonProperty("price2")
    private String price2;
    @JsonProperty("showcasestudies")
    private String showcasestudies;
    @JsonProperty("showonfrontend")
    private String showonfrontend;

    @JsonProperty("company_id")
    private String  company_id ;
    @JsonProperty("country")
    private String  country ;

    @JsonProperty("created_at")
    private String  created_at ;

    @JsonProperty("modified_at")
    private String  modified_at ;

    @JsonProperty("closing_bid_amount")
    private String  closing_bid_amount ;

    @JsonProperty("status")
    private String status;

    /**
     * No args constructor for use in serialization
     *
     */
    public BiddingObj() {
    }

    // Reads back exactly what writeToParcel wrote, in the same order. Reading one value more or
    // fewer shifts every later read onto the wrong bytes.
    protected BiddingObj(Parcel in) {
        // A leading 0 byte means the id was null and no int follows, so the int is read only when
        // the flag is nonzero.
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readInt();
        }
        imageUrl = in.readString();
        byte tmpIsBidClosed = in.readByte();
        // Decodes the three-state byte: 0 gives null, 1 gives true, and any other value gives
        // false. For example, false is written as 2, and since 2 is neither 0 nor 1, it comes back
        // as false.
        isBidClosed = tmpIsBidClosed == 0 ? null : tmpIsBidClosed == 1;
        startTime = in.readString();
        endTime = in.readString();
    }

    // Writes the same five fields in the same order the parcel constructor reads them. Title,
    // dates, prices and the other strings are not written.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(id);
        }
        dest.writeString(imageUrl);
        // Encodes null as 0, true as 1 and false as 2, so one byte can also carry the null case.
        dest.writeByte((byte) (isBidClosed == null ? 0 : isBidClosed ? 1 : 2));
        dest.writeString(startTime);
        dest.writeString(endTime);
    }

    // Returns 0 because this object writes no file descriptors into the Parcel.
    @Override
    public int describeContents() {
        return 0;
    }

    // Android looks up this static field by name to rebuild instances from a Parcel.
    // createFromParcel hands the Parcel to the protected constructor. newArray returns an array of
    // the requested size whose slots are all null.
    public static final Creator<BiddingObj> CREATOR = new Creator<BiddingObj>() {
        @Override
        public BiddingObj createFromParcel(Parcel in) {
            return new BiddingObj(in);
        }

        @Override
        public BiddingObj[] newArray(int size) {
            return new BiddingObj[size];
        }
    };

    @JsonProperty("id")
    public Integer getId() {
        return id;
    }

    @JsonProperty("id")
    public void setId(Integer id) {
        this.id = id;
    }

    @JsonProperty("title")
    public String getTitle() {
        return title;
    }

    @JsonProperty("title")
    public void setTitle(String title) {
        this.title = title;
    }

    @JsonProperty("imageUrl")
    public String getImageUrl() {
        return imageUrl;
    }

    @JsonProperty("imageUrl")
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @JsonProperty("isBidClosed")
    public Boolean getIsBidClosed() {
        return isBidClosed;
    }

    @JsonProperty("isBidClosed")
    public void setIsBidClosed(Boolean isBidClosed) {
        this.isBidClosed = isBidClosed;
    }

    @JsonProperty("startTime")
    public String getStartTime() {
        return startTime;
    }

    @JsonProperty("startTime")
    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    @JsonProperty("endTime")
    public String getEndTime() {
        return endTime;
    }

    @JsonProperty("endTime")
    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }


    @JsonProperty("startDate")
    public String getStartDate() {
        return startDate;
    }

    @JsonProperty("startDate")
    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    @JsonProperty("endDate")
    public String getEndDate() {
        return endDate;
    }

    @JsonProperty("endDate")
    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    // Returns the same field as getIsBidClosed, but under the JSON name is_bid_closed.
    @JsonProperty("is_bid_closed")
    public Boolean getBidClosed() {
        return isBidClosed;
    }


    @JsonProperty("price")
    public String getPrice() {
        return price;
    }

    @JsonProperty("price2")
    public String getPrice2() {
        return price2;
    }




    @JsonProperty("status")
    public String getStatus() {
        return status;
    }

    @JsonProperty("description")
    public String getDescription() {
        return description;
    }

    @JsonProperty("short_desc")
    public String getShort_desc() {
        return short_desc;
    }


    @JsonProperty("shortdesc_app")
    public String getShortdesc_app() {
        return shortdesc_app;
    }


    @JsonProperty("showdesc_app")
    public String getShowdesc_app() {
        return showdesc_app;
    }

    @JsonProperty("bonus")
    public String getBonus() {
        return bonus;
    }


    @JsonProperty("showcasestudies")
    public String getShowcasestudies() {
        return showcasestudies;
    }
    @JsonProperty("showonfrontend")
    public String getShowonfrontend() {
        return showonfrontend;
    }

    @JsonProperty("participants")
    public String getParticipants() {
        return participants;
    }

    @JsonProperty("company_id")
    public String getCompany_id() {
        return company_id;
    }

    @JsonProperty("country")
    public String getCountry() {
        return country;
    }

    @JsonProperty("created_at")
    public String getCreated_at() {
        return created_at;
    }

    @JsonProperty("modified_at")
    public String getModified_at() {
        return modified_at;
    }

    @JsonProperty("closing_bid_amount")
    public String getClosing_bid_amount() {
        return closing_bid_amount;
    }

    // Writes the same field as setIsBidClosed, under the JSON name is_bid_closed.
    @JsonProperty("is_bid_closed")
    public void setBidClosed(Boolean bidClosed) {
        isBidClosed = bidClosed;
    }




    @JsonProperty("price")
    public void setPrice(String price) {
        this.price = price;
    }

    @JsonProperty("price2")
    public void setPrice2(String price2) {
        this.price2 = price2;
    }


    @JsonProperty("status")
    public void setStatus(String status) {
        this.status = status;
    }



    @JsonProperty("description")
    public void setDescription(String description) {
        this.description = description;
    }

    @JsonProperty("short_desc")
    public void setShort_desc(String short_desc) {
        this.short_desc = short_desc;
    }

    @JsonProperty("shortdesc_app")
    public void setShortdesc_app(String shortdesc_app) {
        this.shortdesc_app = shortdesc_app;
    }

    @JsonProperty("showdesc_app")
    public void setShowdesc_app(String showdesc_app) {
        this.showdesc_app = showdesc_app;
    }

    @JsonProperty("bonus")
    public void setBonus(String bonus) {
        this.bonus = bonus;
    }
    @JsonProperty("showcasestudies")
    public void setShowcasestudies(String showcasestudies) {
        this.showcasestudies = showcasestudies;
    }
    @JsonProperty("showonfrontend")
    public void setShowonfrontend(String showonfrontend) {
        this.showonfrontend = showonfrontend;
    }

    @JsonProperty("participants")
    public void setParticipants(String participants) {
        this.participants = participants;
    }

    @JsonProperty("company_id")
    public void setCompany_id(String company_id) {
        this.company_id = company_id;
    }

    @JsonProperty("country")
    public void setCountry(String country) {
        this.country = country;
    }

    @JsonProperty("created_at")
    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    @JsonProperty("modified_at")
    public void setModified_at(String modified_at) {
        this.modified_at = modified_at;
    }

    @JsonProperty("closing_bid_amount")
    public void setClosing_bid_amount(String closing_bid_amount) {
        this.closing_bid_amount = closing_bid_amount;
    }

}

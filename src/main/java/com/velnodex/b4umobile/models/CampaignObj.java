/*
 * Holds one campaign record for Jackson to bind from JSON and write back. Known keys go to typed
 * fields through annotated accessors. Any key without a matching property is stored in a map and
 * written back out on serialization. Two getters reshape their values for display instead of
 * returning them unchanged. The price getter also rewrites the stored field.
 */
package com.velnodex.b4umobile.models;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.Map;

/**
 * Null fields are omitted from the JSON output, and the listed keys are written first, in this
 * order.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
   "id",
   "campaigntitle",
   "campaignslug",
   "shortDesc",
   "shortDescapp",
   "descriptiondetail",
   "price",
   "price_show",
   "campaignImage",
   "campaignpatricpantshow",
   "campaigndescriptionshow",
   "categoryname",
   "campaign_bonus",
   "campaign_participant"
})
public class CampaignObj {

    @JsonProperty("id")
    private Integer id;
    @JsonProperty("campaigntitle")
    private String campaigntitle;
    @JsonProperty("campaignslug")
    private String campaignslug;
    @JsonProperty("shortDesc")
    private String shortDesc;
    @JsonProperty("shortDescapp")
    private String shortDescapp;
    @JsonProperty("descriptiondetail")
    private String descriptiondetail;
    // Prices and the bonus are strings, so a value such as ".5" arrives as written and is fixed up
    // only in the getters.
    @JsonProperty("price")
    private String price;
    @JsonProperty("price_show")
    private String price_show;

    @JsonProperty("campaignImage")
    private String campaignImage;
    @JsonProperty("campaignpatricpantshow")
    private String campaignpatricpantshow;
    @JsonProperty("campaigndescriptionshow")
    private String campaigndescriptionshow;
    @JsonProperty("categoryname")
    private String categoryname;
    @JsonProperty("campaign_bonus")
    private String campaignBonus;

    // A boxed Integer, so a missing participant count stays null instead of becoming 0.
    @JsonProperty("campaign_participant")
    private Integer campaignParticipant;



    // Collects JSON keys that have no matching property, so they are not lost when the object is
    // serialized again.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<>();

    /**
     * No args constructor for use in serialization
     *
     */
    public CampaignObj() {
    }

    @JsonProperty("id")
    public Integer getId() {
        return id;
    }

    @JsonProperty("id")
    public void setId(Integer id) {
        this.id = id;
    }

    @JsonProperty("campaigntitle")
    public String getCampaigntitle() {
        return campaigntitle;
    }

    @JsonProperty("campaigntitle")
    public void setCampaigntitle(String campaigntitle) {
        this.campaigntitle = campaigntitle;
    }

    @JsonProperty("campaignslug")
    public String getCampaignslug() {
        return campaignslug;
    }

    @JsonProperty("campaignslug")
    public void setCampaignslug(String campaignslug) {
        this.campaignslug = campaignslug;
    }

    @JsonProperty("shortDesc")
    public String getShortDesc() {
        return shortDesc;
    }

    @JsonProperty("shortDesc")
    public void setShortDesc(String shortDesc) {
        this.shortDesc = shortDesc;
    }

    @JsonProperty("shortDescapp")
    public String getShortDescapp() {
        return shortDescapp;
    }

    @JsonProperty("shortDescapp")
    public void setShortDescapp(String shortDescapp) {
        this.shortDescapp = shortDescapp;
    }

    @JsonProperty("descriptiondetail")
    public String getDescriptiondetail() {
        return descriptiondetail;
    }

    @JsonProperty("descriptiondetail")
    public void setDescriptiondetail(String descriptiondetail) {
        this.descriptiondetail = descriptiondetail;
    }

    @JsonProperty("price")
    public String getPrice() {
        // Adds a leading zero when the string starts with a dot, and stores the result back into
        // the field. For example, ".5" becomes "0.5", and later calls, and JSON written through
        // this getter, see "0.5". Null is returned unchanged.
        if(price != null && price.startsWith(".")){
            price = "0"+price;
        }
        return price;
    }

    @JsonProperty("price")
    public void setPrice(String price) {
        this.price = price;
    }

    @JsonProperty("campaignImage")
    public String getCampaignImage() {
        return campaignImage;
    }

    @JsonProperty("campaignImage")
    public void setCampaignImage(String campaignImage) {
        this.campaignImage = campaignImage;
    }

    @JsonProperty("campaignpatricpantshow")
    public String getCampaignpatricpantshow() {
        return campaignpatricpantshow;
    }

    @JsonProperty("campaignpatricpantshow")
    public void setCampaignpatricpantshow(String campaignpatricpantshow) {
        this.campaignpatricpantshow = campaignpatricpantshow;
    }

    @JsonProperty("campaigndescriptionshow")
    public String getCampaigndescriptionshow() {
        return campaigndescriptionshow;
    }

    @JsonProperty("campaigndescriptionshow")
    public void setCampaigndescriptionshow(String campaigndescriptionshow) {
        this.campaigndescriptionshow = campaigndescriptionshow;
    }

    @JsonProperty("categoryname")
    public String getCategoryname() {
        return categoryname;
    }

    @JsonProperty("categoryname")
    public void setCategoryname(String categoryname) {
        this.categoryname = categoryname;
    }

    @JsonProperty("campaign_bonus")
    public String getCampaignBonus() {
        // The stored bonus is never changed; each call works out the display value. Null and the
        // exact string "0" both give "0.00". A value starting with a dot gets a leading zero, so
        // ".25" gives "0.25". Anything else, including "0.0", is returned as stored.
        if(campaignBonus == null)
            return "0.00";
        else if(campaignBonus.equals("0")){
            return "0.00";
        }else
        {
            if(campaignBonus != null && campaignBonus.startsWith("."))
                return "0"+campaignBonus;
            else
                return campaignBonus;
        }
    }

    @JsonProperty("campaign_bonus")
    public void setCampaignBonus(String campaignBonus) {
        this.campaignBonus = campaignBonus;
    }

    @JsonProperty("campaign_participant")
    public Integer getCampaignParticipant() {
        return campaignParticipant;
    }

    @JsonProperty("campaign_participant")
    public void setCampaignParticipant(Integer campaignParticipant) {
        this.campaignParticipant = campaignParticipant;
    }

    // Returns the live map itself, so callers that change it change what Jackson writes next.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }
    // Uses a plain put, so a repeated unknown key keeps only its last value.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    // These accessors carry no annotation. The field's price_show annotation still binds the key.
    public String getPrice_show() {
        return price_show;
    }

    public void setPrice_show(String price_show) {
        this.price_show = price_show;
    }
}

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
 * One row of the credit usage history ("question_historyapps" listing). Unknown keys are kept in
 * additionalProperties.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "created_date",
        "question_number",
        "creditminus",
        "campaign_name"
})
public class CreditUsageObj {

    @JsonProperty("created_date")
    private String createdDate;
    @JsonProperty("question_number")
    private String questionNumber;
    // Text such as "2 Credits"; the adapter localises the words Credits, Bonus and Partial.
    @JsonProperty("creditminus")
    private String creditminus;
    @JsonProperty("campaign_name")
    private String campaignName;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * @return The createdDate
     */
    @JsonProperty("created_date")
    public String getCreatedDate() {
        return createdDate;
    }

    /**
     * @return The questionNumber
     */
    @JsonProperty("question_number")
    public String getQuestionNumber() {
        return questionNumber;
    }

    /**
     * @return The creditminus
     */
    @JsonProperty("creditminus")
    public String getCreditminus() {
        return creditminus;
    }

    /**
     * @return The campaignName
     */
    @JsonProperty("campaign_name")
    public String getCampaignName() {
        return campaignName;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // A repeated name replaces the earlier value.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}

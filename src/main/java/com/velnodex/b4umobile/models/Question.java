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
 * The current question of a campaign ("Campaignquestion" result). The reply's other keys
 * (option, previous_question, ...) end up in additionalProperties.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "question_id",
        "question_content",
        "campaign_id"
})
public class Question {

    @JsonProperty("question_id")
    private Integer questionId;
    @JsonProperty("question_content")
    private String questionContent;
    // A string, because it is handed to DetailPageFragment.getInstance(String).
    @JsonProperty("campaign_id")
    private String campaignId;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * @return The questionId
     */
    @JsonProperty("question_id")
    public Integer getQuestionId() {
        return questionId;
    }

    /**
     * @return The questionContent
     */
    @JsonProperty("question_content")
    public String getQuestionContent() {
        return questionContent;
    }

    /**
     * @return The campaignId
     */
    @JsonProperty("campaign_id")
    public String getCampaignId() {
        return campaignId;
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
